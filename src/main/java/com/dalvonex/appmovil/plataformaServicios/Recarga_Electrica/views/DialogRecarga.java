/*
 * Shows a one-message popup over a BaseActivity, using the activity's personalizacion colours when
 * they exist. The five-argument constructor sets up the window, inflates the layout, binds the
 * title and buttons through loadView, and shows the dialog itself, so callers only construct it.
 * The send button dismisses the dialog and then, depending on the isnotification and exit flags,
 * notifies the activity or navigates back.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public class DialogRecarga extends Dialog {

    public BaseActivity activity;
    public View view;
    /**
     * Defaults to the promotional-code layout. The BaseActivity constructor never changes this
     * field, so that constructor always inflates this layout.
     */
    private int vistanumber = R.layout.promotional_code_claim_layout;
    public boolean isnotification;
    public boolean exit;

    /**
     * Stores only the theme and the layout id. It does not inflate content, bind buttons or show
     * the dialog, and it leaves activity null.
     */
    public DialogRecarga(Context context, int themeResId, int vistanumber) {
        super(context, themeResId);
        this.vistanumber = vistanumber;
    }

    private void loadView(String texto){
        TextView title = view.findViewById(R.id.dialog_title);
        title.setTextSize(15);
        title.setText(texto);
        if(activity.personalizacion != null)title.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        TextView imagen = view.findViewById(R.id.txhtmlpromo);

        Button send = view.findViewById(R.id.promotional_layout_send);
        send.setText(activity.getString(R.string.cerrar));
        if(activity.personalizacion != null) {
        send.setTextColor(activity.personalizacion.getPopupsInformativos_textoBotonAcepta());
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar()); //background color
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A 500 px radius rounds the short sides completely, giving a pill shape for any button up
        // to 1000 px tall.
        drawable.setCornerRadius(500);
        drawable.setStroke(1, activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
        send.setBackground(drawable);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then runs the optional callbacks in order. With both flags
                // true, the activity gets OnNotificationMapClosed and then onBackPressed.
                dismiss();
                if(isnotification)activity.OnNotificationMapClosed();
                if(exit) activity.onBackPressed();
            }
        });
        // Botón de cancelar: retira el consentimiento del usuario y queda oculto
        TextView cancel = view.findViewById(R.id.promotional_layout_cancel);
        cancel.setText(activity.getString(R.string.cerrar));
        if(activity.personalizacion != null)cancel.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.settUserConsentMC(false);
                dismiss();
            }
        });
        cancel.setVisibility(View.GONE);
    }

    public DialogRecarga(BaseActivity a, int themeResId, String texto, boolean isnotification, boolean exit) {
        super(a, themeResId);
        activity = a;
        this.isnotification = isnotification;
        this.exit = exit;
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        int displayWidth = LayoutParams.MATCH_PARENT;
        int displayHeight = LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(displayWidth, displayHeight);
        setContentView(vistanumber);

        if (getWindow().getDecorView() != null) {
            view = getWindow().getDecorView();
        }
        loadView(texto);
        // Skips show() while the activity is finishing, so the dialog is not attached to a window
        // that is being torn down.
        if (!a.isFinishing()) {
            show();
        }
    }
}
