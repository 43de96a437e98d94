/*
 * Builds a themed confirm/cancel dialog whose title and button labels are set after construction
 * and hidden while unset. The constructor inflates and colors the layout only for a BaseActivity
 * context, and subclasses supply onConfirmClick and onCancelClick. setMessages stores the texts
 * and calls updateViews, which puts them on the views and makes the window height wrap its
 * content. show displays the dialog only while the activity exists and is not finishing.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.utils.PersonalizationApp;

import app.ui.dialogs.NotificationCancelClickListener;
import app.ui.dialogs.NotificationConfirmClickListener;

public abstract class NotificationDialog extends Dialog {
    public BaseActivity activity;
    public PersonalizationApp personalizacion;
    public TextView titleTextView;
    public Button confirmButton;
    public Button cancelButton;
    public CharSequence titleMessage;
    public CharSequence confirmMessage;
    public CharSequence cancelMessage;
    public boolean linkableTitle;

    public NotificationDialog(Context context) {
        this(context, R.layout.notification_dialog);
    }

    public NotificationDialog(Context context, int layoutResID) {
        super(context);
        if (context instanceof BaseActivity){
            activity = (BaseActivity)context;
            personalizacion = ((BaseActivity)context).personalizacion;
        }
        // Without a BaseActivity context the constructor stops here, so no layout is set and every
        // view field stays null; updateViews checks each view for null, and show refuses to
        // display.
        if (activity == null) return;
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(layoutResID);

        titleTextView = findViewById(R.id.title_textView);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        // The title text, the confirm fill and the cancel text share the accept-fill color, while
        // the confirm border and the confirm text use their own personalization colors.
        if(personalizacion != null) {
            titleTextView.setTextColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());


            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            shape.setShape(GradientDrawable.RECTANGLE);
            // A radius larger than half the button height rounds both short ends fully, which
            // gives a pill shape.
            shape.setCornerRadius(500f);
            shape.setStroke(1, personalizacion.getPopupsInformativos_bordeBotonAceptar());
            confirmButton.setBackground(shape);

            confirmButton.setTextColor(personalizacion.getPopupsInformativos_textoBotonAcepta());

            cancelButton.setTextColor(personalizacion.getPopupsInformativos_rellenoBotonAceptar());

        }
        confirmButton.setOnClickListener(new NotificationConfirmClickListener(this));
        cancelButton.setOnClickListener(new NotificationCancelClickListener(this));
        setCanceledOnTouchOutside(false);
    }

    public abstract void onConfirmClick();

    public abstract void onCancelClick();

    /**
     * The back key never dismisses the dialog by itself. It runs onCancelClick only when a cancel
     * label is set and the cancel button is enabled, so a dialog without a cancel option, or one
     * whose cancel is disabled while loading, ignores back.
     */
    @Override
    public void onBackPressed() {
        if (cancelMessage != null && cancelButton.isEnabled()) {
            onCancelClick();
        }
    }

    public NotificationDialog setMessages(Object titleMessage, Object confirmMessage, Object cancelMessage) {
        return setMessages(false, titleMessage, confirmMessage, cancelMessage);
    }

    /**
     * Each argument is a string resource id (an Integer, resolved through getContext) or a
     * CharSequence; any other type fails the cast. A null argument keeps the stored text, so a
     * label cannot be cleared here. Returning this allows chaining, e.g. dialog.setMessages(title,
     * confirm, null).show().
     */
    public NotificationDialog setMessages(boolean linkableTitle, Object titleMessage, Object confirmMessage, Object cancelMessage) {
        this.linkableTitle = linkableTitle;

        if (titleMessage != null) {
            this.titleMessage = titleMessage instanceof Integer ? getContext().getString((int) titleMessage)
                    : (CharSequence) titleMessage;
        }
        if (confirmMessage != null) {
            this.confirmMessage = confirmMessage instanceof Integer ? getContext().getString((int) confirmMessage)
                    : (CharSequence) confirmMessage;
        }
        if (cancelMessage != null) {
            this.cancelMessage = cancelMessage instanceof Integer ? getContext().getString((int) cancelMessage)
                    : (CharSequence) cancelMessage;
        }
        updateViews();
        return this;
    }

    @Override
    public void show() {
        // Nothing is shown without a BaseActivity or once it is finishing, and any exception from
        // super.show is swallowed, so callers get no signal that the dialog stayed hidden.
        try {
            if (activity != null && !activity.isFinishing()) {
                super.show();
            }
        } catch (Exception ignored) {
        } // No realiza ninguna acción
    }

    public void updateViews() {
        if (titleTextView != null) {
            if (titleMessage != null) {
                titleTextView.setText(titleMessage);
                // Links in the title respond to taps only when linkableTitle is true; passing null
                // removes a movement method left by an earlier linkable title.
                titleTextView.setMovementMethod(linkableTitle ? LinkMovementMethod.getInstance() : null);
                titleTextView.setVisibility(View.VISIBLE);
            } else titleTextView.setVisibility(View.GONE);
        }
        if (confirmButton != null) {
            if (confirmMessage != null) {
                confirmButton.setText(confirmMessage);
                confirmButton.setVisibility(View.VISIBLE);
            } else confirmButton.setVisibility(View.GONE);
        }
        if (cancelButton != null) {
            if (cancelMessage != null) {
                cancelButton.setText(cancelMessage);
                cancelButton.setVisibility(View.VISIBLE);
            } else cancelButton.setVisibility(View.GONE);
        }
        // This replaces the full-screen height set in the constructor, so from the first update on
        // the window is only as tall as its content.
        if (getWindow() != null) getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);;
    }
}
