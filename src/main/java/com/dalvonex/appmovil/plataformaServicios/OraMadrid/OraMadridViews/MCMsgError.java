/*
 * Shows an error text with a single close button. On close it can also tell the activity that a
 * notification map was closed, leave the screen, or both, as the isNoti and isExit flags choose.
 * The constructor taking the message builds the dialog as MCMsg does, but shows it only while the
 * activity is not finishing. The constructor taking a theme and a layout id only stores the layout
 * and runs no setup.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public class MCMsgError extends Dialog {
    public BaseActivity activity;
    public View view;
    /**
     * Read only when the close button is tapped, so a change made after construction still takes
     * effect.
     */
    public boolean exit;
    public boolean isnotification;
    private int vistanumber = R.layout.promotional_code_claim_layout;

    public MCMsgError(Context context, int themeResId, int vistanumero) {
        super(context, themeResId);
        this.vistanumber = vistanumero;
    }

    private void loadView(String msgErr) {
        TextView txmsg = (TextView) view.findViewById(R.id.dialog_title);
        // setTextSize(float) takes scaled pixels, so the message is 15 sp.
        txmsg.setTextSize(15);
        txmsg.setText(msgErr);
        if(activity.personalizacion!= null) {
            txmsg.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        }
        TextView txcode = (TextView) view.findViewById(R.id.txhtmlpromo);
        Button claimButton = (Button) view.findViewById(R.id.promotional_layout_send);
        claimButton.setText(activity.getString(R.string.cerrar));
        if(activity.personalizacion!= null) {
            claimButton.setTextColor(activity.personalizacion.getPopupsInformativos_textoBotonAcepta());
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(500);
            shape.setStroke(1,activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
            claimButton.setBackground(shape);
        }

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is dismiss, then the notification callback, then onBackPressed. With
                // both flags set, the activity learns the notification map closed before it
                // navigates back.
                dismiss();
                if(isnotification){
                    activity.OnNotificationMapClosed();
                }
                if(exit) {
                    activity.onBackPressed();
                }
            }
        });
        // This button is wired to record refused consent but is hidden at the end of this method,
        // so the close button is the only visible action.
        TextView cancelButton = (TextView) view.findViewById(R.id.promotional_layout_cancel);
        cancelButton.setText(activity.getString(R.string.cerrar));
        if(activity.personalizacion!= null) {
            cancelButton.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.settUserConsentMC(false);
                dismiss();
            }
        });
        cancelButton.setVisibility(View.GONE);
    }
    public MCMsgError(BaseActivity activity, int themeResId, String msgErr, boolean isNoti, boolean isExit) {
        super(activity);

        this.activity = activity;
        isnotification = isNoti;
        exit = isExit;

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(vistanumber);
        if (getWindow().getDecorView() != null) {
            view = getWindow().getDecorView();
        }

        loadView(msgErr);

        // Showing a dialog on a finishing activity can throw BadTokenException. An error raised on
        // a closing screen is therefore built but never shown.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
