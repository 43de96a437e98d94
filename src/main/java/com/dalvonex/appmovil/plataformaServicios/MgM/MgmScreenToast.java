/*
 * Runs a toast-like banner view inside an MgMDiscountsActivity. setContent sets the text as HTML
 * or plain text, plus the icon and colors, then calls show. show makes the banner visible and
 * schedules a hide after delaytime. Each preset sets delaytime before calling setContent, and that
 * order matters because show reads delaytime when it posts the hide.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;

public class MgmScreenToast {

    /**
     * Read by show when it posts the hide; the confirmation preset sets it to 7000 and the other
     * presets reset it to 5000.
     */
    public long delaytime = 5000;
    public MgMDiscountsActivity activity;
    public  View mgm_descuentos_toast;
    public  ImageView imgtoast_mgm;
    public  TextView tx_mgm_toast;
    /**
     * Holds the last posted hide so the next show can cancel it.
     */
    private Runnable pendingHide;

    public MgmScreenToast(MgMDiscountsActivity activity) {
        this.activity = activity;
        mgm_descuentos_toast = activity.findViewById(R.id.mgm_descuentos_toast);
        imgtoast_mgm = (ImageView) mgm_descuentos_toast.findViewById(R.id.imgtoast_mgm);
        tx_mgm_toast = (TextView) mgm_descuentos_toast.findViewById(R.id.tx_mgm_toast);
    }

    /**
     * The colors must be strings that Color.parseColor accepts, such as "#f8fbf0"; anything else
     * makes it throw IllegalArgumentException before show runs.
     */
    public void setContent(String content, int imgresource,String background, String textcolor,boolean format) {

        if(format){
            View view = activity.findViewById(R.id.toast_mgm_layout);
            // Padding is set only when format is true and never reset, so a later plain call keeps
            // the 40/20 px horizontal padding.
            view.setPadding(40, 0, 20, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tx_mgm_toast.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tx_mgm_toast.setText(Html.fromHtml(content));
            }
        }else {
            tx_mgm_toast.setText(content);
        }

        imgtoast_mgm.setImageResource(imgresource);
        tx_mgm_toast.setTextColor(Color.parseColor(textcolor));
        mgm_descuentos_toast.setBackgroundColor(Color.parseColor(background));
        show();
    }

    public void show(){
        mgm_descuentos_toast.setVisibility(View.VISIBLE);
        // Cancels the hide from the previous show, so the banner stays visible for the full delay
        // after the latest call.
        mgm_descuentos_toast.removeCallbacks(pendingHide);
        pendingHide = new Runnable() {
            public void run() {

                mgm_descuentos_toast.setVisibility(View.GONE);


            }
        };
        mgm_descuentos_toast.postDelayed(pendingHide, delaytime);
    }
    /**
     * Content is parsed as HTML and stays on screen for 7000 ms.
     */
    public void showConfirmationContent(String content) {

        delaytime = 7000;
        setContent(content,
                R.drawable.ic_check_circle,
                "#f8fbf0",
                "#3b5700",
                true);
    }
    public void showCopyContent() {
        delaytime = 5000;
        setContent(activity.getResources().getString(R.string.toast_mgm_copy_text),
                R.drawable.ic_check_circle,
                "#f8fbf0",
                "#3b5700",
                false);
    }

    /**
     * Uses the same error string as the activity's confirmation failure toast, with the error icon
     * and red tones.
     */
    public void showErrorContent() {
        delaytime = 5000;
        setContent(
                activity.getResources().getString(R.string.mgm_error_confirmation_code),
                R.drawable.ic_mgm_error,
                "#f9e5e1",
                "#95181a",
                false);
    }
}
