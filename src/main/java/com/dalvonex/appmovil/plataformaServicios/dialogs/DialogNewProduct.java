/*
 * Full-screen popup that shows a message under a single accept button, tinted with the activity's
 * personalization colors when the activity has them. Everything happens in the constructor: it
 * sets up the window, inflates the layout, binds the views in loadView, writes a log line, and
 * shows itself unless the activity is finishing. Pressing accept makes the activity go back and
 * then closes the popup.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.NewProductActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.utils.PersonalizationApp;

public class DialogNewProduct extends Dialog {

    public NewProductActivity activity;

    private View view;

    private int layoutid = R.layout.dialog_new_product;

    public String msg;


    public DialogNewProduct(NewProductActivity activity,String msg) {
        super(activity, R.style.Theme_Popup);
        this.activity = activity;
        this.msg=msg;
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.mgm_popup_back);
        }
        // The window fills the whole screen, so the popup background covers the activity behind
        // it.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(layoutid);
        // loadView looks up every child through this decor view, so it has to be set before
        // loadView runs.
        if(getWindow().getDecorView()!=null)
            view = getWindow().getDecorView();
        loadView();
        TrackableActivity.tolog(" NUEVO PRODUCTO AÑADIDO MOSTRADO ");
        // Skips showing while the activity is closing, because a dialog window cannot be attached
        // to a finishing activity.
        if (!activity.isFinishing()) {
            show();
        }

    }


    private void loadView() {
        String okLabel = activity.getResources().getString(R.string.accept);
        Button bt_cancelpk_ok = (Button) view.findViewById(R.id.bt_cancelpk_ok);
        bt_cancelpk_ok.setText(okLabel);
        //aqui el click del boton ok que vuelva atras y cierre la vista
        bt_cancelpk_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity handles back navigation first, and only then is the popup itself
                // dismissed.
                activity.onBackPressed();
                dismiss();
            }

        });


        TextView text_product=(TextView)view.findViewById(R.id.textView7);
        text_product.setText(this.msg);



        //PERSONALIZACION
        PersonalizationApp personalizationApp = this.activity.personalizacion;
        // Without personalization the text and button keep the colors defined in the layout.
        if (personalizationApp != null) {
            text_product.setTextColor(this.activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar()); //el color del texto es el mismo que el color del boton.

            GradientDrawable gdDefault = new GradientDrawable();
            gdDefault.setColor(this.activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            gdDefault.setShape(GradientDrawable.RECTANGLE);
            // A radius of 500 px rounds the ends fully for any button shorter than 1000 px, giving
            // a pill shape.
            gdDefault.setCornerRadius(500);
            gdDefault.setStroke(1, this.activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());


            bt_cancelpk_ok.setBackground(gdDefault);
            // Clearing the tint keeps it from recoloring the drawable built above.
            bt_cancelpk_ok.setBackgroundTintList(null);

            //texto del boton ok
            bt_cancelpk_ok.setTextColor(this.activity.personalizacion.getPopupsInformativos_textoBotonAcepta());

        }
        //FIN DE LA CARGA DE LAS PERSONALIZACIONES
    }


}
