/*
 * Shows a fixed Ora Madrid notice and reports the user's choice to the hosting activity. Accepting
 * calls settUserConsentMC(true), closing calls it with false, and either one then dismisses the
 * dialog. The constructor taking an activity and a zone does all the work: it sizes the window,
 * inflates the default layout, wires the buttons and shows the dialog at once. The constructor
 * taking a theme and a layout id only stores the layout; it sets neither activity nor view and
 * runs no setup.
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
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public class MCMsg extends Dialog {


    public BaseActivity activity;
    public View view;

    private int vistanumber = R.layout.pkmt_layout_popup;
    /**
     * Static, so one stored zone is shared by every instance. The constructor derives nedshow from
     * it, and nedshow is false whenever no zone is stored.
     */
    private static ParkingmeterZoneORA zoneOra;
    private Boolean nedshow = true;

    public MCMsg(Context context, int themeResId, int viewnumber) {
        super(context, themeResId);
        this.vistanumber = viewnumber;
    }
    /**
     * Needs activity and view to be set first. The layout must contain promotional_layout_send and
     * promotional_layout_cancel, because those lookups are used without null checks.
     */
    private void loadView() {
        String mctext = activity.getString(R.string.pk_mad_centralmsg);
        TextView txtit = (TextView) view.findViewById(R.id.dialog_title);
        String mctitle = activity.getString(R.string.pk_tit_oramad);
        // Text and colour are applied together only here, so without personalizacion the title
        // keeps the layout's own text.
        if(txtit!=null && activity.personalizacion!=null) {
            txtit.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            txtit.setText(mctext);
        }
        TextView txmsg = (TextView) view.findViewById(R.id.txhtmlpromo);
        Button claimButton = (Button) view.findViewById(R.id.promotional_layout_send);
        claimButton.setText(activity.getString(R.string.accept));
        // Without personalizacion the button keeps the layout's default styling.
        if (activity.personalizacion != null) {
            claimButton.setTextColor(activity.personalizacion.getPopupsInformativos_textoBotonAcepta());
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(500);
            shape.setStroke(1,activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
            claimButton.setBackground(shape);
        }
        claimButton.setTag("mcclick");
        //boton para aceptar
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.settUserConsentMC(true);
                dismiss();
            }
        });
        TextView txcanel = (TextView) view.findViewById(R.id.promotional_layout_cancel);
        txcanel.setText(activity.getString(R.string.cerrar));
        if (activity.personalizacion != null) {
            txcanel.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        }
        //boton para cancelar
        txcanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.settUserConsentMC(false);
                dismiss();
            }
        });
    }


    public MCMsg(BaseActivity activity, ParkingmeterZoneORA zone) {
        super(activity);


        this.activity = activity;
        if (zoneOra == null) {
            nedshow = false;
        }else {
            nedshow = !(zoneOra.getName() == zone.getName());
        }

        // A transparent window background replaces the dialog theme's frame behind the layout.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The window fills the screen width and wraps the layout's height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(vistanumber);
        if (getWindow().getDecorView() != null) {
            // loadView searches from the decor view, the window's top view, so its lookups reach
            // every view of the inflated layout.
            view = getWindow().getDecorView();
        }

        loadView();
        show();

    }


}
