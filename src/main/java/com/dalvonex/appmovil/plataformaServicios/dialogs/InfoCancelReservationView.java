/*
 * Full-screen confirmation popup for cancelling one reservation. The constructor sets up the
 * window, binds the two buttons, logs the reservation and shows itself unless the activity is
 * finishing. Accepting hands the reservation to the activity's doCancelReservationPk and then
 * closes the popup; declining only closes it.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ReservationPK;

public class InfoCancelReservationView extends Dialog {

    public ReservationsActivity activity;

    private View view;

    public ReservationPK itempk;

    private int layoutid = R.layout.reservation_cancel_pk_info;


    public InfoCancelReservationView(ReservationsActivity activity, ReservationPK itempk) {
        super(activity, R.style.Theme_Popup);
        this.activity = activity;
        this.itempk = itempk;
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.mgm_popup_back);
        }
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(layoutid);
        // loadView finds both buttons through this decor view, so it must be assigned before
        // loadView runs.
        if (getWindow().getDecorView() != null)
            view = getWindow().getDecorView();
        loadView();
        // itempk must not be null, because its toString is called for this log line.
        TrackableActivity.tolog("POPUP INFO RESERVA " + itempk.toString());
        if (!activity.isFinishing()) {
            show();
        }

    }


    private void loadView() {

        Button bt_cancelpk_ok = (Button) view.findViewById(R.id.bt_cancelpk_ok);
        //aqui el click del boton ok que haga doCancelreservation y cierre la vista
        bt_cancelpk_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity performs the cancellation; the popup closes right after the call
                // returns.
                activity.doCancelReservationPk(itempk);
                dismiss();
            }

        });

        Button bt_cancelpk_ko = (Button) view.findViewById(R.id.bt_cancelpk_ko);
        //aqui el click del boton nok que cierre la vista
        bt_cancelpk_ko.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining closes the popup without changing anything in the activity.
                dismiss();
            }

        });


    }


}
