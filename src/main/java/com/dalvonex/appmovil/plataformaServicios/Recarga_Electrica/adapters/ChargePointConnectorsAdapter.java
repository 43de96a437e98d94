/*
 * Binds charge point connectors into a RecyclerView of fixed-width cards on the map screen, and
 * opens the connector detail screen when a card is tapped. onCreateViewHolder sizes each card from
 * the screen width and the current item count. ViewHolder.update fills the image, type, physical
 * reference and state text, then stores the item as the card's tag. onClick reads that tag back to
 * build the navigation bundle. The adapter keeps a reference to the list it is given, so the
 * caller and the adapter work on the same items.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ChargePointConnector;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to read and show charge point connectors
 */

public class ChargePointConnectorsAdapter  extends RecyclerView.Adapter<ChargePointConnectorsAdapter.ViewHolder> implements View.OnClickListener {

    private final List<ChargePointConnector> items;
    private final int viewId;
    public MapsAroundMeActivity activity;
    /**
     * Screen width in pixels. It is read once in the constructor and used to size every card.
     */
    public int ancho;
    private int width_view=0;

    public ChargePointConnectorsAdapter(MapsAroundMeActivity activity) {
        this(activity, new ArrayList<ChargePointConnector>());
    }

    public ChargePointConnectorsAdapter(MapsAroundMeActivity activity, List<ChargePointConnector> items) {
        this(activity, R.layout.charge_point_connector_list_item, items);
    }

    public ChargePointConnectorsAdapter(MapsAroundMeActivity activity, int viewId, List<ChargePointConnector> items) {
        this.activity = activity;
        this.viewId = viewId;
        this.items = items;

        ancho = activity.getWindowManager().getDefaultDisplay().getWidth();

        // More than three connectors gives each card two sevenths of the screen width; otherwise
        // each card takes a third. On a 1080 pixel screen, 1080/7 is 154 by integer division,
        // giving 308 pixels, versus 360 for three or fewer.
        if(items!=null&&items.size()>3)
            width_view = (ancho/7)*2;
        else
            width_view = ancho/3;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items!=null ? this.items.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(this.activity).inflate(this.viewId, parent, false);

        ChargePointConnectorsAdapter.tolog(" on create view holder ");


        // The width is recomputed for every new card because the shared list may have changed size
        // since construction. A null list gets the one-third width.
        if(items!=null&&items.size()>3)
            width_view = (ancho/7)*2;
        else
            width_view = ancho/3;

        // Replaces the layout params from inflation with the computed width and a wrap-content
        // height.
        view.setLayoutParams(new ViewGroup.LayoutParams(width_view, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter itself is the one listener for every card. It tells cards apart through the
        // tag set in update.
        view.setOnClickListener(this);

        return new ViewHolder(view);
    }

    @Override
    public void onClick(View view) {

        // Saves the selected point of interest before leaving the map screen. The bundle then
        // carries the tapped connector as a Serializable, operation 0, and the selected point
        // serialized to JSON by Gson.
        activity.savepoi(activity.getpoiSelectedId());
        // The tag is the ChargePointConnector that update stored on this card.
        ChargePointConnector filterType = (ChargePointConnector)view.getTag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterType", filterType);
        bundle.putInt("operacion",0);
        bundle.putString("poirecarga",new Gson().toJson(activity.getpoiSelectedId()));

        NavigationHandler.startActivityAnimated(activity, Recarga_Detail_Conector_Activity.class, bundle, false, true, 4);

    }

    /**
     * Maps a state code to a localized label: 1 is available, 2 not available, 3 out of service,
     * and any other code returns null. The code must be non-null, because a switch on a null
     * String throws.
     */
    private String getStateDescription(String estado){

        String data = null;

        switch (estado){

            case "1":
                data = activity.getString(com.dalvonex.appmovil.R.string.recarga_conector_state_available);
                break;
            case "2":
                data = activity.getString(com.dalvonex.appmovil.R.string.recarga_conector_state_not_available);
                break;
            case "3":
                data = activity.getString(R.string.recarga_conector_state_out_service);
                break;

            default:
                break;
        }
        return data;
    }

    /**
     * Must cover the same codes as getStateDescription. update passes a non-null result to
     * Color.parseColor, so every code that gets a label also needs a color here.
     */
    private String getColorState(String estado){

        String data = null;

        switch (estado){

            case "1":
                data = "#4caf50";
                break;
            case "2":
                data = "#d32f2f";
                break;
            case "3":
                data = "#909090";
                break;

            default:
                break;
        }
        return data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View vista;

        public ImageView imageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView txstate;
        /**
         * Kept in a field because Picasso holds a Target only weakly. Without this strong
         * reference the callback could be collected before the bitmap arrives.
         */
        private Target imageTarget;

        public ViewHolder(View vista) {
            super(vista);

            this.imageView = (ImageView)vista.findViewById(R.id.imageView);
            this.titleTextView = (TextView)vista.findViewById(R.id.title_textView);
            this.subtitleTextView = (TextView)vista.findViewById(R.id.subtitle_textView);
            this.txstate = (TextView)vista.findViewById(R.id.tx_conector_state_textView);
            this.vista = vista;
        }

        public void update(final ChargePointConnector item) {

            // A null item leaves the holder showing whatever it was last bound to, tag included.
            if (item==null) {
                return;
            }

            if (this.imageView!=null) {

                // The image is shown only when there is an activity and a non-empty URL; otherwise
                // it is GONE and takes no space. The texts below use INVISIBLE instead, so they
                // keep their space.
                if ((ChargePointConnectorsAdapter.this.activity != null)&&(item.getImageUrl() != null) && !item.getImageUrl().isEmpty()) {
                    ViewHolder.this.imageTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            ViewHolder.this.imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // fall back to the default image for this url
                            Picasso.get().load(Common_operations.defaultImagePathUrl(item.getImageUrl())).into(ViewHolder.this.imageView,null);

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    // The load is asynchronous, so the view is made visible here before
                    // onBitmapLoaded sets the bitmap.
                    Picasso.get().load(item.getImageUrl()).into(ViewHolder.this.imageTarget);

                    this.imageView.setVisibility(View.VISIBLE);

                } else {
                    this.imageView.setVisibility(View.GONE);
                }
            }

            if (this.titleTextView !=null) {
                if ( (item.getType()!= null) && !item.getType().isEmpty()) {

                    // Underlines the whole type text by spanning the UnderlineSpan from 0 to its
                    // length.
                    SpannableString content = new SpannableString(item.getType());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                    this.titleTextView.setText(content);
                    this.titleTextView.setVisibility(View.VISIBLE);

                } else {
                    this.titleTextView.setVisibility(View.INVISIBLE);
                }
            }

            if (this.subtitleTextView !=null) {
                if ((item.getPhysicalReference()!=null)&&!item.getPhysicalReference().isEmpty()) {

                    this.subtitleTextView.setText(item.getPhysicalReference());
                    this.subtitleTextView.setVisibility(View.VISIBLE);

                } else {
                    this.subtitleTextView.setVisibility(View.INVISIBLE);
                }
            }

            if (this.txstate !=null) {
                if (item.getEstado()!=null && !item.getEstado().isEmpty()) {

                    // The label is also written back onto the item, so the connector that onClick
                    // sends to the detail screen carries it. An unknown code stores and shows
                    // null.
                    String description = getStateDescription(item.getEstado());
                    item.setStateDescription(description);

                    this.txstate.setText(description);
                    String colorStr = getColorState(item.getEstado());
                    // An unknown code has no colour, so the text keeps the colour it already had.
                    if (colorStr != null) {
                        int color = Color.parseColor(colorStr);
                        this.txstate.setTextColor(color);
                    }
                    this.txstate.setVisibility(View.VISIBLE);

                } else {
                    this.txstate.setVisibility(View.INVISIBLE);
                }
            }

            // onClick reads this tag back, so it is set on every bind.
            this.vista.setTag(item);
        }
    }

    public static void tolog(String data){
    }
}
