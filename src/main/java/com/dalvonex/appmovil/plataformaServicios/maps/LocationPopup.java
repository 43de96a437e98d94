/*
 * Shows a full-screen dialog that explains a location permission request, using texts from a
 * NotificationScreen and the activity's personalization colors. The constructor builds the dialog
 * and shows it. The OK button asks the activity to request location permissions and dismisses; the
 * other button only dismisses. Above API level Q that second button is shown as a deny option,
 * while on older levels the OK button reads as continue and the second button stays hidden.
 */
package com.dalvonex.appmovil.plataformaServicios.maps;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseMapActivity;
import com.dalvonex.appmovil.utils.NotificationScreen;

public class LocationPopup extends Dialog {
    public BaseMapActivity activity;
    public View view;
    public int layoutid;
    public NotificationScreen notification;

    public LocationPopup(BaseMapActivity activity, NotificationScreen notification) {
        super(activity);
        this.layoutid = R.layout.maps_location_popup_layout;
        this.activity = activity;
        this.notification = notification;

        // A transparent window background lets the layout draw its own card over the full-screen
        // window.
        if (this.getWindow() != null) this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.setContentView(this.layoutid);

        // loadView looks its views up through the decor view, so it must run after setContentView.
        if (this.getWindow().getDecorView() != null) {
            this.view = this.getWindow().getDecorView();
        }

        this.loadView();

        // For a finishing activity the dialog is still built but never displayed.
        if (!this.activity.isFinishing()) this.show();

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void loadView() {
        TextView dialogTitle = this.view.findViewById(R.id.dialog_title);
        TextView dialogMessage = this.view.findViewById(R.id.txhtmlpromo);
        Button okButton = this.view.findViewById(R.id.promotional_layout_send);
        final GradientDrawable okButton_rectangulo = new GradientDrawable();
        okButton_rectangulo.setColor(this.activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        okButton_rectangulo.setShape(GradientDrawable.RECTANGLE);
        // A 500 px radius exceeds half of any normal button height, so both ends come out fully
        // round.
        okButton_rectangulo.setCornerRadius(500);
        okButton_rectangulo.setStroke(1, this.activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
        okButton.setBackground(okButton_rectangulo);

        TextView cancelButton = this.view.findViewById(R.id.promotional_layout_cancel);
        // Hidden by default; only the branch above Q makes it visible.
        cancelButton.setVisibility(View.INVISIBLE);
        final GradientDrawable cancelButton_rectangulo = new GradientDrawable();
        cancelButton_rectangulo.setColor(Color.TRANSPARENT);
        cancelButton_rectangulo.setShape(GradientDrawable.RECTANGLE);
        cancelButton_rectangulo.setCornerRadius(500);
        cancelButton_rectangulo.setStroke(1, this.activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
        cancelButton.setBackground(cancelButton_rectangulo);
        cancelButton.setTextColor(this.activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());

        // get data
        String texto = this.notification.getTextos()[0];
        // The first text becomes the title and must exist, since index 0 is read unconditionally;
        // the flag-taking overload of Html.fromHtml exists only from N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dialogTitle.setText(Html.fromHtml(texto , Html.FROM_HTML_MODE_COMPACT));
        } else {
            dialogTitle.setText(Html.fromHtml(texto));
        }

        // A second text fills the message; with only one text the message keeps whatever the
        // layout gives it.
        if (this.notification.getTextos().length > 1) {
            texto = this.notification.getTextos()[1];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dialogMessage.setText(Html.fromHtml(texto , Html.FROM_HTML_MODE_COMPACT));
            } else {
                dialogMessage.setText(Html.fromHtml(texto));
            }
        }

        String okText = this.activity.getResources().getString(R.string.bt_location_ok);
        String cancelText = this.activity.getResources().getString(R.string.cerrar);
        // A level above Q means API 30 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            cancelText = this.activity.getResources().getString(R.string.deny_back_permision_bt);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            okText = this.activity.getResources().getString(R.string.continue_text);
        }
        okButton.setText(okText);
        // Captured because inside the listeners this refers to the listener, not the dialog.
        final LocationPopup instance = this;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requestAllPermissionLocation();
                instance.dismiss();
            }
        });

        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
    }
}
