/*
 * Asks the user a fixed yes/no question about vehicle registration, taking every text from string
 * resources, and reports the answer to the owning BaseActivity through
 * OnConfirmationVehicleRegistration before dismissing. The constructor inflates the layout, then
 * styles and fills it in loadView, and shows the dialog at once unless the activity is finishing,
 * so creating an instance is enough to display it.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.utils.PersonalizationApp;

public class RegistrationVehiclesDialog extends Dialog {
    private BaseActivity activity;
    public View view;
    /**
     * Field initializers run after super(context) and before the constructor body, so layoutid
     * already holds this layout when setContentView reads it.
     */
    public int layoutid = R.layout.notification_dialog_vehicle ;
    public PersonalizationApp personalizacion;

    public RegistrationVehiclesDialog(BaseActivity context)
    {
        super(context);
        activity = context;
        if (context instanceof BaseActivity){
            personalizacion = context.personalizacion;
        }
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layoutid);
        // loadView finds every view through this decor view, so it must be assigned before
        // loadView runs.
        if(getWindow() != null && getWindow().getDecorView() != null)
            view = getWindow().getDecorView();
        loadView();

        if (!activity.isFinishing()){
            show();
        }
    }

    private void loadView() {
        String title =activity.getResources().getString(R.string.vehicle_registration_popup_tit);
        String msgYes =activity.getResources().getString(R.string.vehicle_registration_popup_ok);
        String msgNo =activity.getResources().getString(R.string.vehicle_registration_popup_ko);
        String subtitle =activity.getResources().getString(R.string.vehicle_registration_popup_subtit);

        TextView titleTextView = view.findViewById(R.id.title_textView);
        Button  confirmButton = view.findViewById(R.id.confirm_button);
        Button  cancelButton =  view.findViewById(R.id.cancel_button);
        TextView subtitleTextView =  view.findViewById(R.id.subtitle_textView);
        if(personalizacion != null) {
            titleTextView.setTextColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(500f);
            shape.setStroke(1, personalizacion.getPopupsInformativos_bordeBotonAceptar());
            confirmButton.setBackground(shape);
            // Clearing the tint keeps a background tint from the theme from recoloring the custom
            // shape.
            confirmButton.setBackgroundTintList(null);

            confirmButton.setTextColor(personalizacion.getPopupsInformativos_textoBotonAcepta());
            cancelButton.setTextColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());


        }
        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
        confirmButton.setText(msgYes);
        cancelButton.setText(msgNo);

        // The answer goes to the activity first and then the dialog closes: true for confirm,
        // false for cancel.
        confirmButton.setOnClickListener(v -> {
            activity.OnConfirmationVehicleRegistration(true);
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            activity.OnConfirmationVehicleRegistration(false);
            dismiss();
        });
        // Outside touches are ignored, but the back key still cancels through the default Dialog
        // behavior, with no call to OnConfirmationVehicleRegistration.
        setCanceledOnTouchOutside(false);
    }
}
