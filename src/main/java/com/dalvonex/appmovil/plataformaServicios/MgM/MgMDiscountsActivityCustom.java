/*
 * Builds a discounts screen from content fetched over the network and lets the user copy, share
 * and validate a promotion code. onCreate hides the root view, attaches a placeholder progress bar
 * and starts the content request. On a good answer showdata parses the texts with MgmParserData,
 * fills the views and wires the click handlers, then reveals the root and drops the bar. On any
 * other answer only the reveal and bar removal happen. The fetched MgmContent stays in a field for
 * the later clicks. As Html.ImageGetter, the activity gives each img tag a placeholder drawable
 * that LoadImage swaps for the decoded bitmap.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as the ImageGetter to Html.fromHtml, so getDrawable below is called once for each img tag
 * in the share HTML.
 */
public class MgMDiscountsActivityCustom extends BaseActivity implements Html.ImageGetter {

    /**
     * Null while no placeholder bar is attached: showbar creates one only when this is null, and
     * showbaroff removes it and resets the field.
     */
    private ProgressBar progressBar;
    private View rootView;

    /**
     * Set only by a 200 answer with no error body; the copy and validate handlers that read its
     * code are attached in showdata only when it is non-null.
     */
    private MgmContent mgmContent;

    /**
     * Picasso keeps Target instances only weakly, so this field holds the strong reference that
     * keeps the image callback alive until the load ends.
     */
    private Target backgroundTarget;

    /**
     * Only logs the HTTP status; the caller reveals the screen and removes the bar itself.
     */
    private void controlErrors(Response<MgmContent> request)
    {
        tolog("mgm error code "+ request.code());
    }

    /**
     * Posts the stored promotion code with the session token and language to the CRM v2
     * confirmation endpoint; the inline bar stays visible until either callback runs.
     */
    private void doValidationCode() {

        String code = mgmContent.getCodigo_promocion();

        Call<MgMConfirmation> call = ((CrmAPIv2)RestClient.get(RestClient.RestClientType.CRM_V2)).getMgMDiscountsConfirmation(session.getToken(),
                session.getLanguage(),
                code
                );
        final ProgressBar pbar_mgm_confirmation = (ProgressBar) findViewById(R.id.pbar_mgm_confirmation);
        pbar_mgm_confirmation.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<MgMConfirmation>() {
            @Override
            public void onResponse(Call<MgMConfirmation> request, Response<MgMConfirmation> response) {
                // Any non-200, an error body or a null response counts as a failure and shows the
                // long error toast.
                if(response == null || response.code() != 200 || response.errorBody() != null)
                {
                    //error call
                    String message = getResources().getString(R.string.mgm_error_confirmation_code);
                    Toast.makeText(MgMDiscountsActivityCustom.this, message, Toast.LENGTH_LONG).show();

                }else {
                    tolog("MGM CONFIRMACION "+response.toString());
                    tolog("MGM CONFIRMACION " + response.body());
                    tolog("MGM CONFIRMACION "+ response.message());
                    tolog("MGM CONFIRMACION " + response.headers());
                    // A 200 with an empty body leaves conf null, and then only the earlier logs
                    // run.
                    MgMConfirmation conf  = response.body();
                    if(conf!=null) {
                        tolog("MGM CONFIRMACION result" + conf.getTextosPromocion());
                    }
                }
                // Runs after both branches, so the inline bar is hidden whether or not the
                // confirmation worked.
                pbar_mgm_confirmation.setVisibility(View.INVISIBLE);

            }


            @Override
            public void onFailure(Call<MgMConfirmation> call, Throwable t) {
                tolog("MGM CONFIRMACION fail "+t.toString());
                // Network or conversion failures only log and hide the bar, with no toast.
                pbar_mgm_confirmation.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Loads urlimg into imgview, resized to the view's measured size at call time if it has one. A
     * null or empty URL leaves the view untouched.
     */
    private void getImage(String urlimg,final ImageView imgview){

        if(urlimg==null||urlimg.isEmpty()){
            return;
        }

        int wi = imgview.getMeasuredWidth();
        int he = imgview.getMeasuredHeight();

        tolog("IMAGEN FONDO   "+wi+" "+he);

        RequestCreator req = Picasso.get().load(urlimg);
        // Before the view is measured both values are 0, and the image then keeps its own size.
        if (wi > 0 && he > 0) req.resize(wi,he);


        // Storing the anonymous Target in the field keeps it reachable; on failure the view keeps
        // whatever it showed before.
        req.into(backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                tolog("IMAGEN FONDO ok ");
                imgview.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                tolog("IMAGEN FONDO ko ");

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });


    }

    /**
     * Fetches the screen content. Only a 200 with no error body is stored and rendered; any other
     * answer is logged and the screen is revealed without content.
     */
    private void getPromoDescuentos() {

        // This API takes language first and token second, the reverse of the order used for the
        // CRM confirmation call.
        Call<MgmContent> call = ((ContentAPI)RestClient.get(RestClient.RestClientType.CONTENT)).getMgMDiscountsScreen(session.getLanguage(),session.getToken());


        call.enqueue(new Callback<MgmContent>() {
            @Override
            public void onResponse(Call<MgmContent> request, Response<MgmContent> response) {

                tolog("MGM CONTENIDO" + response.toString());
                tolog("MGM CONTENIDO" + response.body());

                // Both checks must pass; a 200 whose body parsed to null still reaches showdata,
                // which then skips all view setup but still reveals the screen.
                if (response.errorBody() == null && response.code() == 200) {

                    mgmContent = response.body();
                    showdata();

                }else{

                    // Non-200 answers end here: the screen becomes visible with its layout
                    // defaults and the bar is removed.
                    controlErrors(response);
                    rootView.setVisibility(View.VISIBLE);
                    showbaroff();
                }
            }



            @Override
            public void onFailure(Call<MgmContent> call, Throwable t) {
                tolog("MGM CONTENIDO" + t);
                rootView.setVisibility(View.VISIBLE);
                showbaroff();
            }
        });

    }


    public static final Uri getUriToDrawable(Context context,
                                             int drawableId) {
        Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId) );
        return imageUri;
    }

    /**
     * Must run after mgmContent is set; every step that reads content is inside the null check,
     * while the reveal and bar removal at the end run in every case.
     */
    private void showdata() {

        if(mgmContent!=null) {


            // The parser picks text groups by name and texts by position; a getter whose text was
            // not found returns null.
            final MgmParserData mgmParserData   = new MgmParserData(mgmContent);

            ImageView imgamigos = (ImageView) findViewById(R.id.imgamigos);

            getImage(mgmContent.getUrl_imagen(),imgamigos);

            ImageView imgcopymgm = (ImageView) findViewById(R.id.imgcopymgm);
            // Each tap shows the banner view and posts its own 5000 ms hide; the code goes into
            // the static BaseActivity.mgmCode only when that hide runs, not at tap time.
            imgcopymgm.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {


                    final View toast_mgm = findViewById(R.id.mgm_descuentos_toast);
                    toast_mgm.setVisibility(View.VISIBLE);

                    toast_mgm.postDelayed( new Runnable() {
                        public void run() {
                            toast_mgm.setVisibility(View.GONE);
                            BaseActivity.mgmCode = mgmContent.getCodigo_promocion();
                        }
                    }, 5000);

                }
            });

            TextView txa = (TextView) findViewById(R.id.tx_mgm_a);
            TextView txb = (TextView) findViewById(R.id.tx_mgm_b);
            TextView txc= (TextView) findViewById(R.id.tx_mgm_c);


            TextView txinvita= (TextView) findViewById(R.id.tx_mgm_invitar);
            TextView txe = (TextView) findViewById(R.id.tx_mgm_e);

            TextView edittx_mgm_code = (TextView) findViewById(R.id.edittx_mgm_code);
            TextView txvalidar = (TextView) findViewById(R.id.tx_mgm_validar);


            TextView txinstvalidarcode = (TextView) findViewById(R.id.tx_dto_introcodetittle);

            TextView tx_mgm_code = (TextView) findViewById(R.id.tx_mgm_code);
            tx_mgm_code.setText(mgmContent.getCodigo_promocion());

            final String strcompartir = mgmParserData.getStringCompartir();

            final StringBuilder sb_share = new StringBuilder();
            Uri uri = getUriToDrawable(this,R.drawable.ic_check_circle);
            tolog("path img uri "+uri.toString());
            sb_share.append("<html>");
            sb_share.append("<img src='"+uri+"'/><br />");
            sb_share.append(strcompartir);
            sb_share.append("</html>");


            // Html.FROM_HTML_MODE_COMPACT exists only from API 24; older versions use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txa.setText(Html.fromHtml(mgmParserData.getTitScreen(),Html.FROM_HTML_MODE_COMPACT));
                // On API 24 and up txc shows the share HTML with the icon; txa keeps the title.
                txc.setText(Html.fromHtml(sb_share.toString(),this,null));

                txb.setText(Html.fromHtml(mgmParserData.getSubTitScreen(),Html.FROM_HTML_MODE_COMPACT));
                txe.setText(Html.fromHtml(mgmParserData.getTitCodeSaldo(),Html.FROM_HTML_MODE_COMPACT));
                txinstvalidarcode.setText(Html.fromHtml(mgmParserData.getDesCodeSaldo(),Html.FROM_HTML_MODE_COMPACT));
            } else {
                txa.setText(Html.fromHtml(mgmParserData.getTitScreen()));
                txb.setText(Html.fromHtml(mgmParserData.getSubTitScreen()));
                txe.setText(Html.fromHtml(mgmParserData.getTitCodeSaldo()));
                txinstvalidarcode.setText(Html.fromHtml(mgmParserData.getDesCodeSaldo()));
            }
            // Builds the same icon-plus-text HTML again at tap time, then opens a chooser for an
            // ACTION_SEND with type text/html.
            txinvita.setOnClickListener(new View.OnClickListener() {




                @Override
                public void onClick(View v) {

                    Intent sendingIntent = new Intent(Intent.ACTION_SEND);
                    String strcompartir = mgmParserData.getStringCompartir();


                    final StringBuilder sb_share = new StringBuilder();
                    Uri uri = getUriToDrawable(MgMDiscountsActivityCustom.this,R.drawable.ic_check_circle);
                    tolog("path img uri "+uri.toString());
                    sb_share.append("<html>");
                    sb_share.append("<img src='"+uri+"'/><br />");
                    sb_share.append(strcompartir);
                    sb_share.append("</html>");

                    sendingIntent.setType("text/html");
                    tolog("SALIDA TEXT    "+ sb_share.toString());

                    // Used only as the chooser title; parsing it with this activity as ImageGetter
                    // starts another LoadImage for the icon.
                    Spanned salida = Html.fromHtml(sb_share.toString(),MgMDiscountsActivityCustom.this,null);

                    // The resource URI is sent as the stream extra, and
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
                    sendingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendingIntent.putExtra(Intent.EXTRA_SUBJECT, "APP&GO");
                    sendingIntent.putExtra(Intent.EXTRA_TEXT, "https://links.example/home");

                    sendingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    tolog("TEST 2");
                    startActivity(Intent.createChooser(sendingIntent, salida));

                }
            });

            txvalidar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    doValidationCode();

                }
            });
        }
        // Runs even when mgmContent is null, so the screen never stays hidden behind the bar after
        // showdata.
        rootView.setVisibility(View.VISIBLE);
        showbaroff();
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());



        // Argument order matters: doInBackground casts args[0] to String and args[1] to
        // LevelListDrawable.
        new LoadImage().execute(source, d);

        return d;
    }

    @Override
    public String getTrackableScreenName() {
        return getLocalClassName();
    }

    /**
     * The root is hidden before the request starts and shown only from showdata or the error
     * paths, so the bar covers the screen until content or failure arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgmdiscountsactivity);

        rootView = findViewById(R.id.root_view_mgm_descuentos);
        rootView.setVisibility(View.INVISIBLE);

        setToolbarTitle(getString(R.string.bottom_main_menu_descuentos));
        showbar();
        getPromoDescuentos();

    }

    /**
     * Loads one img source off the main thread and fills the placeholder drawable it was given.
     */
    public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            try {


                // android.resource URIs are opened with the ContentResolver; anything else goes
                // through URL.openStream, so a source with no URL scheme throws
                // MalformedURLException and yields null.
                InputStream is = ContentResolver.SCHEME_ANDROID_RESOURCE.equals(Uri.parse(source).getScheme())
                        ? getContentResolver().openInputStream(Uri.parse(source))
                        : new URL(source).openStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    // Closes the stream after decoding, even when decodeStream throws.
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any caught exception ends here; decodeStream also returns null for undecodable data.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the placeholder at level 0 showing the launcher icon.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                // The bounds are reset to the bitmap's pixel size before switching to level 1.
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
            }
        }
    }

    public void showbar(){

        if(progressBar==null){
            // The bar is attached over backImageView; the repeated null check means back-to-back
            // calls attach only one bar.
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina,52,10);
        }

    }

    public void showbaroff(){
        Common_operations.removePlaceHolderProgressBar(progressBar);
        // Reset to null so that a later showbar attaches a new bar.
        progressBar=null;
    }

}
