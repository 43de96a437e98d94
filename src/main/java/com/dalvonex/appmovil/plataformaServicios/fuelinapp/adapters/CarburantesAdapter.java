/*
 * Shows a station's hoses (data.getMangueras()) as a single-choice list for FuelSelectionActivity
 * and reports the chosen one. getView binds each row from its hose, tags the row with its position
 * and registers the adapter as its click listener. onClick stores that position in posselected,
 * enables the activity's button and redraws, so the chosen row is painted with the agua_marina
 * background and white text. getSeleccion turns posselected back into a hose for the activity.
 * Product images load through Picasso in getImage, which keeps one pending Target per ImageView so
 * that a recycled row cancels a stale load.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class CarburantesAdapter extends BaseAdapter implements View.OnClickListener {


    public FuelSelectionActivity activity;
    public FuelStationInfo data;
    /**
     * Index of the selected hose, where -1 means none; getView and getSeleccion both treat any
     * value outside the list as no selection.
     */
    public int posselected=-1;
    public String language;

    public CarburantesAdapter(FuelSelectionActivity act, FuelStationInfo data) {

        activity = act;
        // Read once here; getView formats prices in English style only when this is exactly "en".
        language = activity.getlengua();
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getMangueras().size();
    }


    @Override
    public Object getItem(int position) {
        return data.getMangueras().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Downloads a bitmap from a URL off the main thread and shows it in the given ImageView, which
     * stays hidden from construction until the bitmap arrives.
     */
    public  class DownImgTask extends AsyncTask {
        private final URL url;
        private final ImageView image;

        public DownImgTask(URL url, ImageView image){
            this.url = url;
            this.image = image;
            image.setVisibility(View.GONE);
        }

        @Override
        public Object doInBackground(Object[] params) {
            Bitmap bitmap = null;
            try {
                InputStream is = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null on IOException or when the stream cannot be decoded, and onPostExecute then
            // leaves the image hidden.
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                image.setImageBitmap((Bitmap) o);
                image.setVisibility(View.VISIBLE);
                activity.tolog("imagen cargada "+url);
                notifyDataSetChanged();

            }

        }
    }


    /**
     * The tag is the row position set in getView, so a click makes that row the only selected one;
     * notifyDataSetChanged repaints every visible row so the previous selection loses its
     * highlight.
     */
    @Override
    public void onClick(View view) {

        // desmarco y marco (solo una selección)
        posselected = (Integer)view.getTag();
        // cuando pulse sobre un icono que indique que coja el combustible...
        activity.enableBt();
        notifyDataSetChanged();

    }

    /**
     * Returns the hose at posselected, or null when nothing is selected or the index no longer
     * fits the list, e.g. posselected 3 with only 2 hoses.
     */
    public FuelStationInfo.Mangueras getSeleccion ()
    {
        if (( data.getMangueras() != null)&&(posselected>= 0)&&(posselected<data.getMangueras().size() ))
            return data.getMangueras().get(posselected);
        else return null;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        View vi = contentView;

        // A recycled row is reused as it is; every widget below is set again, so nothing from the
        // row's previous position is meant to survive.
        if (vi == null) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.list_adapter_fuel_surtidores_view, null);

        }
        // onClick reads this tag back, so it must be refreshed on every bind, not only when the
        // row is inflated.
        vi.setTag(position);
        vi.setOnClickListener(this);


        TextView tx_precio = (TextView)vi.findViewById(R.id.tx_precio);
        TextView tx_precio_units = (TextView)vi.findViewById(R.id.tx_precio_units);
        TextView tx_fuel_title = (TextView)vi.findViewById(R.id.tx_fuel_title);
        TextView tx_fuel_title_des = (TextView)vi.findViewById(R.id.tx_fuel_type);
        TextView tx_fuel_des = (TextView)vi.findViewById(R.id.tx_fuel_des);

        int backtexto = activity.getResources().getColor(R.color.black);



        FuelStationInfo.Mangueras manguera = data.getMangueras().get(position);
        if (manguera.getColor() != null)
        {
            // The hose colour must be a string Color.parseColor accepts, such as "#RRGGBB", or
            // this throws.
            backtexto = Color.parseColor(manguera.getColor());
        }


        GradientDrawable gdw = new GradientDrawable();
        gdw.setColor(backtexto);
        gdw.setShape(GradientDrawable.RECTANGLE);
        // A radius far larger than the label height gives the product badge fully round ends.
        gdw.setCornerRadius(500);
        gdw.setStroke(1, activity.getResources().getColor(R.color.white));

        tx_fuel_title.setText(data.getMangueras().get(position).getProducto());
        tx_fuel_title.setBackground(gdw);
        // The badge keeps its space while hidden; getImage sets it to GONE once the image has
        // loaded.
        tx_fuel_title.setVisibility(View.INVISIBLE);
        tx_fuel_title_des.setText(manguera.getTitulo());
        tx_fuel_des.setText(manguera.getSubTitulo());

        int agua = activity.getResources().getColor(R.color.agua_marina);
        int negro_soft = Color.parseColor("#969696");
        int grey = activity.getResources().getColor(R.color.white);


        // va en función de la parte seleccionada
        if(position==posselected)
        {
            int back = activity.getResources().getColor(R.color.agua_marina);


            tx_fuel_des.setTextColor(activity.getResources().getColor(R.color.white));
            tx_fuel_title_des.setTextColor(activity.getResources().getColor(R.color.white));
            tx_precio.setTextColor(activity.getResources().getColor(R.color.white));
            tx_precio_units.setTextColor(activity.getResources().getColor(R.color.white));
            // grey becomes the row background below, so the selected row turns agua_marina while
            // the others stay white.
            grey =back;

        }
        else
        {

            tx_fuel_des.setTextColor(negro_soft);
            tx_fuel_title_des.setTextColor(activity.getResources().getColor(R.color.black));
            tx_precio.setTextColor(activity.getResources().getColor(R.color.black));
            tx_precio_units.setTextColor(negro_soft);

        }

        GradientDrawable gd = new GradientDrawable();
// Add Color and Stroke
        gd.setColor(grey);
// Set Corner Radius
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(20);
// Set Border
        gd.setStroke(1,  grey);
        vi.setBackground(gd);


        final ImageView img_combustible = (ImageView)vi.findViewById(R.id.img_combustible);
        // aqui debería coger la imagen de internet si existe.
         String imgUrl = manguera.getUrl_imagen();
        // Clears the bitmap left by a recycled row before the new load starts.
        img_combustible.setImageBitmap(null);
        getImage(imgUrl, img_combustible,tx_fuel_title);

        // The price string must parse as a double or this throws. The pattern rounds to three
        // decimals, e.g. 1.4592 becomes 1.459, shown as €1.459 for "en" and otherwise as 1,459€
        // once the dot is swapped for a comma.
        double preciodouble = Double.parseDouble(manguera.getPrecioPorLitro());
        DecimalFormat df = new DecimalFormat("0.000");

        if (language.contentEquals("en"))
            tx_precio.setText("€"+df.format(preciodouble));
        else
        tx_precio.setText((df.format(preciodouble) + "€").replace(".", ","));


        return vi;
    }

    /**
     * Cancels any load still aimed at this ImageView. For a non-empty URL it then loads into a new
     * Target kept in the view's tag under R.id.img_combustible, which holds the Target while
     * Picasso works and lets the next bind of this view cancel it. A null or empty URL leaves the
     * image blank.
     */
    public void getImage (String urlpath,ImageView img,TextView tx_fuel_title)
    {
        Object previous = img.getTag(R.id.img_combustible);
        if (previous instanceof Target) Picasso.get().cancelRequest((Target) previous);
        Picasso.get().cancelRequest(img);
        if ((urlpath==null)||(urlpath.isEmpty()))
        {
        }
        else {
            Target target = new Target() {
                                              @Override
                                              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                                  tx_fuel_title.setVisibility(View.GONE);
                                                  img.setImageBitmap(bitmap);
                                              }

                                              @Override
                                              public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                                  // On failure, a fallback URL derived from the
                                                  // original by Common_operations.defaultImagePathUrl
                                                  // is loaded straight into the view, and the list is
                                                  // redrawn.
                                                  Picasso.get().load(Common_operations.defaultImagePathUrl(urlpath)).into(img, null);
                                                  notifyDataSetChanged();
                                              }

                                              @Override
                                              public void onPrepareLoad(Drawable placeHolderDrawable) {

                                              }
                                          };
            img.setTag(R.id.img_combustible, target);
            Picasso.get().load(urlpath).into(target);
        }
    }

}
