/*
 * Shows a pay banner image downloaded over HTTPS and opens a pay-related screen when clicked. One
 * of two setup calls picks the target size and the image URL: setActivity for the home banner,
 * built from RestClient.baseurl, or setActivityFromDialog for the tutorial, taken from
 * BaseActivity.payTutorialContent. Each writes the shared static urls and calls loadfromurl, which
 * starts a DownTask. The task downloads with a socket factory that trusts the app certificate from
 * RestClient. Its UI-thread callback scales the bitmap to ancho by alto and makes the view
 * visible. A click sends DORA and LITE collective clients to upgrade promotions and all other
 * clients to payment methods.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.TutorialPay;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class BannerPay  extends  AppCompatImageView implements View.OnClickListener {
    public BaseActivity activity;
    public int drawhome;
    public int drawtuto;
     private SessionData session;
    public Context context;
    public String tagban;
    public int deviceWidth;
    public int alto;
    public int ancho;
    public PayTutorialContent payTutorialContent;
    private  TutorialPay tutorialPay;
    /**
     * Static, so every BannerPay shares one value. Each setup method writes it and reads it back
     * at once through loadfromurl on the same thread.
     */
    private  static String urls;

    /**
     * Registers this view as its own click listener. Callers run this only with a non-null
     * activity, which onClick needs for getClient().
     */
    private void initevents() {

        session = SessionData.getInstance(activity);
        setOnClickListener(this);
    }


   /**
    * execute() is called without arguments, so the download uses the url field set in this
    * constructor, not the varargs.
    */
   public class DownTask extends AsyncTask<URL, Integer, Object> {
        public Bitmap pic;
        public URL url;



       public DownTask(URL url){
            this.url=url;
        }




        @Override
        public Object doInBackground(URL... urls) {

            X509TrustManager tmCert = RestClient.getDefaultTrustManager(RestClient.getDalvoNexCertificate(context));
            SSLSocketFactory ssf = null;
            try {
                ssf = RestClient.getDefaultSslSocketFactory(tmCert);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            try {




                // urls must be an https URL. Any other scheme gives a connection that fails this
                // cast with ClassCastException, which the IOException handler below does not
                // catch.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                try {
                    conn.setSSLSocketFactory(ssf);

                    InputStream is = conn.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode, and onPostExecute
                        // then ignores that result.
                        pic = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();

                tolog("  url down pic banner fail"+e.toString());
            }

            return pic;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A null result leaves the current image and visibility untouched.
            if (result!=null) {

                tolog("  url down pic banner OK");

                // The bitmap is scaled to ancho by alto as they stand when the download ends,
                // ignoring aspect ratio. On a 1080 px screen at density 2.625, the home banner
                // becomes 1038 by 231 px.
                Bitmap image=(Bitmap)result;

                // obtenemos en base al tamaño del banner las dimensiones de descarga
                Bitmap resizeImage=Bitmap.createScaledBitmap(image,ancho,alto, true);
                setImageBitmap(resizeImage);
setVisibility(VISIBLE);
            }
        }
    }






    public BannerPay(Context context) {
        super(context);
        this.context=context;


        setup();
    }

    public BannerPay(Context context, AttributeSet attrs) {
        super( context, attrs);
        this.context=context;
        setup();
    }
    public BannerPay(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr);
        this.context=context;
        setup();
    }

    private void loadImage(int id, int ancho, int alto)
    {

    Bitmap pic= BitmapFactory.decodeResource(context.getResources(), id);
    Bitmap scaledImage= Bitmap.createScaledBitmap(pic,ancho,alto, true);
    setImageBitmap(scaledImage);


    }

    public void setPersonalizacion(int color)
    {
        setBackgroundColor(color);

    }
    /**
     * Reads the display width in pixels once, at construction. Both setup methods reuse it for
     * ancho and the layout width.
     */
    private void setup()
    {

      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        Point screen = new Point();
        dis.getSize(screen);
        deviceWidth = screen.x;
      tagban=        (String)getTag();
        setScaleType(ScaleType.CENTER);
        setAdjustViewBounds(true);

        drawhome=R.drawable.pay_banner_home;
        drawtuto=R.drawable.pay_banner_instrucciones;

        // When the view is inflated inside a BaseActivity, the click listener is attached right
        // away, before any setup call.
        if  (context instanceof BaseActivity)
        {
           activity= ((BaseActivity)context);
           if(activity!=null)
           {
               initevents();


           }

       }
    }
  /**
   * Truncates toward zero: 16 dp at density 2.625 gives (int) 42.0 = 42 px, and 98 dp gives (int)
   * 257.25 = 257 px.
   */
  public   int getPxfromDp(int dp){
return (int)(dp* (getContext().getResources().getDisplayMetrics().density));}
    /**
     * A malformed urls is printed and no download starts. Otherwise the download runs
     * asynchronously and this method returns at once.
     */
    public   void loadfromurl()
    {

        try {
            URL url = new URL(urls);
            tolog("  url "+url);
            SSLContext context = null;
            try {
                context = SSLContext.getInstance("SSL");


                RestClient.getDalvoNexCertificate(activity);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            DownTask downtask=new DownTask(url);
            downtask.execute();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


    }

    public void setActivity(BaseActivity activity) {


        this.activity = activity;
        if(this.activity!=null)
        {
            initevents();


        }
        setScaleType(ScaleType.CENTER);
         tagban=        (String)getTag();


        // Home banner target: full width minus 16 dp, by 88 dp tall.
        ancho=deviceWidth;
        ancho-=getPxfromDp(16);
        alto=getPxfromDp(88);

// getLayoutParams() must be non-null, so the view must already have layout params, as it does when
// inflated from a layout.
getLayoutParams().width=deviceWidth;

urls=RestClient.baseurl+":8196/pay/banner_home.png";
loadfromurl();
        requestLayout();
        forceLayout();



        // This is read before the requested layout pass runs, so it reflects the previous layout;
        // it is only logged.
        int ancho_banner= getWidth() ;

        int padding_l=getPaddingLeft();
        int padding_r=getPaddingRight();



        tolog("  ancho pantalla "+deviceWidth);
        tolog("  ancho banner view "+ancho_banner);




    }
    /**
     * Tutorial setup: full device width by 98 dp, with the image taken from row 1 of
     * BaseActivity.payTutorialContent. Nothing loads when that content is null or url has fewer
     * than two rows.
     */
    public void setActivityFromDialog(TutorialPay dialog) {



        this.tutorialPay = dialog;
        // TutorialPay assigns its activity before calling loadView, so this is non-null on that
        // path.
        this.activity = tutorialPay.activity;
         payTutorialContent=BaseActivity.payTutorialContent;


        if(this.activity!=null)
        {
            initevents();


        }


        ancho=deviceWidth;
        alto=getPxfromDp(98);




        if (payTutorialContent != null)
        {





            urls=payTutorialContent.getUrlbanner();
loadfromurl();
// cargar la imagen del banner

        }


    }





    /**
     * The target screen opens first, and the tutorial dialog, if this banner belongs to one, is
     * dismissed after it.
     */
    @Override
    public void onClick(View v)

    { if (Client.checkClientColective(Client.AGRUPACION_DORA,activity.getClient()) ||   Client.checkClientColective(Client.AGRUPACION_LITE,activity.getClient()) )
        {
            NavigationHandler.startActivityAnimated(activity, UpgradePromotionsSelectionActivity.class, false);
            Intent intent = new Intent(activity, UpgradePromotionsSelectionActivity.class);

        }

        else
            {

              NavigationHandler.startActivityAnimated(activity, MyPaymentMethodsActivity.class, false);
               Intent intent = new Intent(activity, MyPaymentMethodsActivity.class);
        }
    if(tutorialPay!=null)
    {

        tutorialPay.dismiss();

    }


    }

 /**
  * The body is empty, so every message passed here is discarded.
  */
 public void  tolog (String msg)
 {
 }
}
