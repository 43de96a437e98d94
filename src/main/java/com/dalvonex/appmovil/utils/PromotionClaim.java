/*
 * Shows a full-width dialog with a promotional claim built from the HTML text of a
 * PromotionalCodeContent. The promotion constructor stores the activity and the promotion, sizes
 * the window, sets the content and takes the decor view. It then calls loadView, which needs all
 * of these, and shows the dialog unless the activity is finishing. loadView fetches the first
 * image URL found in the HTML on a DownImgTask and turns up to four div blocks into styled text
 * for two text views. It also wires an upgrade button and a close button. getImage is a separate
 * image loader that uses Picasso.
 */
package com.dalvonex.appmovil.utils;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PromotionalCodeContent;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PromotionClaim extends Dialog {
    private Dialog dialog;
    public BaseActivity activity;
    public PromotionalCodeContent promocode;
    public View view;
    /**
     * Passed to setContentView by the promotion constructor; no constructor shown changes it.
     */
    public int layoutid = R.layout.promotional_code_claim_layout;



    /**
     * Reads activity, promocode and view, so they must be set first. When activity.personalizacion
     * is null, the title and buttons keep the layout's own colours.
     */
    private void loadView(){
        TextView title;
        TextView cancelButton;
        TextView txhtml;
        TextView txhtmlb;
        ImageView image;

        Button    selectSIM;
        title = view.findViewById(R.id.dialog_title);
        title.setText(promocode.getTitulo());
        if (activity.personalizacion!=null) {
            title.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        }
        txhtml = view.findViewById(R.id.txhtmlpromo);
        txhtmlb = view.findViewById(R.id.txhtmlpromob);
        image = view.findViewById(R.id.imageViepromo);
        // The upper text starts with one newline and the lower text starts empty. Both are
        // Editable, so styled div text can be appended with its spans kept.
        Editable c = Editable.Factory.getInstance().newEditable("\n");
        Editable cb = Editable.Factory.getInstance().newEditable("");

        String promoh = promocode.getTextoClaim();

        // Parse the promotional HTML into a document
        Element body = Jsoup.parse(promoh);
        ArrayList<Element> imgs = body.getElementsByTag("img");

        String srcImg;
        srcImg = "";
        // Only the first img that has a src attribute is used; if none has one, srcImg stays
        // empty.
        for (Element img: imgs) {
            if (img.hasAttr("src")){
                srcImg = img.attr("src");
                break;
            }
        }
        srcImg = srcImg.trim();
        // An empty or relative src makes new URL throw MalformedURLException. No download starts
        // then, and the image view keeps its layout visibility.
        try {
            URL url = new URL(srcImg);
            new DownImgTask(url,image).execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Index 0 is skipped and only indices 1 to 4 are placed in the text views; any later divs
        // are styled but not shown.
        ArrayList<Element> divs = body.getElementsByTag("div");
        for (int cnt=1; cnt< divs.size(); cnt++) {
            Element div = divs.get(cnt);
            // Collect the text of the div
            StringBuilder accum = new StringBuilder();
            accum.append(div.text());
            String value = accum.toString().trim();


            Editable d = Editable.Factory.getInstance().newEditable(value);

            // Each declaration is matched by substring, so the value left after removing the
            // property name must parse on its own, e.g. "color:#FF0000". Values that do not parse
            // are skipped.
            String[] style = div.attr("style").split(";");
            for (int i=0;i<style.length;i++){
                String st = style[i];

                // The value must be one Color.parseColor accepts, such as #FF0000 or red. Anything
                // else throws IllegalArgumentException and leaves that div uncoloured.
                if (st.trim().startsWith("color:")){
                    String s= st.trim().substring("color:".length()).trim();
                    try {
                        d.setSpan(new ForegroundColorSpan(Color.parseColor(s)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (st.contains("font-size:")){
                    // Sizes are read as px numbers; other values are skipped. Example:
                    // "font-size:14px" at density 2.0 gives 28, and the span is set to 30 px.
                    try {
                        float sf= Float.parseFloat(st.replace("font-size:","").replace("px","").trim()) * Resources.getSystem().getDisplayMetrics().density;
                        d.setSpan(new AbsoluteSizeSpan((int)sf+2),0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Matches only the exact text font-weight:bold with no spaces.
                if (st.contains("font-weight:bold")){
                    d.setSpan(new StyleSpan(Typeface.BOLD),0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Divs 1 and 2 go to the upper view and divs 3 and 4 to the lower one. With texts A,
            // B, C and D, the upper view holds newline A newline newline B newline, and the lower
            // holds newline C newline D newline.
            if (cnt==1){
                c.append(d);
                c.append("\n");
            }
           if (cnt==2){
               c.append("\n");
                c.append(d);
                c.append("\n");
            }
           if (cnt==3){
               cb.append("\n");
               cb.append(d);
            }
           if (cnt==4){
               cb.append("\n");
               cb.append(d);
               cb.append("\n");
           }

        }

        txhtml.setText(c);
        txhtmlb.setText(cb);
        selectSIM = view.findViewById(R.id.promotional_layout_send);
        selectSIM.setText( activity.getString(R.string.upgrade_to_contract));
        // The button colours use the same null check as the title.
        if (activity.personalizacion != null) {
            selectSIM.setTextColor(activity.personalizacion.getPopupsInformativos_textoBotonAcepta());
            GradientDrawable gdselect = new GradientDrawable();

            gdselect.setColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            gdselect.setShape(GradientDrawable.RECTANGLE);
            gdselect.setCornerRadius((float) 500);
            gdselect.setStroke(1, activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
            selectSIM.setBackground(gdselect);
        }
        // Hands the promotion code to the activity before opening the upgrade selection screen,
        // then closes the dialog.
        selectSIM.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.setPromoCode(promocode.getCodigoPromocional());

                NavigationHandler.startActivityAnimated(activity, UpgradePromotionsSelectionActivity.class, false);

                Client.isDoraOrLite(activity.getClient());

               dismiss();

            }
        });
        cancelButton = view.findViewById(R.id.promotional_layout_cancel);
        cancelButton.setText(activity.getString(R.string.cerrar));
        if (activity.personalizacion != null) {
            cancelButton.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    /**
     * Downloads one image off the main thread and shows it only on success. The view is hidden
     * from construction on, so a failed download leaves it hidden.
     */
    public class DownImgTask extends AsyncTask {
        private  final URL url;
        private final ImageView image;
        public DownImgTask(URL url,   ImageView  image) {
            this.url = url;
            this.image = image;
            image.setVisibility(View.GONE);

        }
        @Override
        public Object doInBackground(Object[] object) {
            Bitmap bm= null;
            try {
                URLConnection conn = url.openConnection();

                try (InputStream in = conn.getInputStream()) {
                    bm = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bm;
        }
        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            if (object!=null) {

                image.setImageBitmap((Bitmap) object);

                image.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Logs the request and does nothing more for a null or empty url. Otherwise Picasso loads the
     * image and sets it on img when it arrives; a failure is only logged.
     */
    public void getImage(String url,ImageView img){
        TrackableActivity.tolog("get img url" + url);

        TrackableActivity.tolog("get img img" + img);
        if (url==null || url.isEmpty()) {
            TrackableActivity.tolog("bitmap null");
        }else{
            Picasso.get().load(url)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedfrom) {

                            TrackableActivity.tolog("bitmap ok " );
                            img.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e,Drawable errorDrawable) {
                            TrackableActivity.tolog("bitmap ko");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });


        }
    }




    public PromotionClaim(BaseActivity activity) {
        this(activity,R.layout.promotional_code_claim_layout);
    }

    public PromotionClaim(BaseActivity activity,  int layoutid) {
        super(activity, layoutid);


    }

    /**
     * The window needs its content before the decor view is read, and activity, promocode and view
     * must all be set before loadView. With a null promo, loadView is skipped but the dialog is
     * still shown.
     */
    public PromotionClaim(BaseActivity activity, PromotionalCodeContent promo ) {
        this(activity);
        this.activity = activity;
        this.promocode = promo;

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(layoutid);
        if (getWindow().getDecorView() != null)
            view = getWindow().getDecorView();
        if (promo != null)
            loadView();
        // When the activity is finishing, the dialog is built but never displayed.
        if (!activity.isFinishing())
            show();


    }
}
