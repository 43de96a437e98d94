/*
 * Displays a themed dialog with a title, body text, confirm and cancel buttons and an optional
 * close icon, for subclasses that define onConfirmClick and onCancelClick. The constructor
 * inflates a layout and wires only the views it finds, so a layout may leave out any of them.
 * Styling is applied only when the context is a BaseActivity with personalization. Callers pass
 * texts to setMessages, which stores them and hands them to ViewUtils.setTextViewText. show
 * displays the dialog only while that activity exists and is not finishing.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;

import app.ui.dialogs.SimpleTextCancelClickListener;
import app.ui.dialogs.SimpleTextConfirmClickListener;
import app.ui.dialogs.SimpleTextDismissClickListener;

public abstract class SimpleTextDialog extends Dialog {
    private BaseActivity activity;
    private View view;
    /**
     * All view fields are final and set once in the constructor; any of them is null when the
     * layout has no view with the matching id.
     */
    private final ImageView closeImageView;
    private final TextView titleTextView;
    private final TextView contentTextView;
    private final Button confirmButton;
    private final Button cancelButton;
    private CharSequence titleMessage;
    private CharSequence contentMessage;
    private CharSequence confirmMessage;
    private CharSequence cancelMessage;

    public SimpleTextDialog(Context context) {
        this(context, R.layout.simple_text_dialog);
    }

    public SimpleTextDialog(Context context, int layoutResID) {
        super(context);
        if (context instanceof BaseActivity){
            activity = (BaseActivity)context;
        }

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(layoutResID);
        if(getWindow() != null && getWindow().getDecorView() != null)
            view = getWindow().getDecorView();

        // The window spans the full width, takes the height of its content and sits in the center
        // of the screen.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        closeImageView = findViewById(R.id.close_imageView);
        titleTextView = findViewById(R.id.title_textView);
        contentTextView = findViewById(R.id.content_textView);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        // Title, close icon and cancel styling read activity.personalizacion. They are skipped
        // without a BaseActivity context whose personalization is set.
        if (titleTextView != null && activity != null && activity.personalizacion != null) titleTextView.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new SimpleTextDismissClickListener(this));
            if (activity != null && activity.personalizacion != null)
                closeImageView.setBackgroundTintList(activity.personalizacion.getStatelist(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar()));

        }
        if (confirmButton != null) {
            // The confirm listener is attached whether or not personalization exists; only the
            // pill-shaped background and the text color depend on it.
            confirmButton.setOnClickListener(new SimpleTextConfirmClickListener(this));
            if(activity != null && activity.personalizacion != null) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(500f);
                shape.setStroke(1, activity.personalizacion.getPopupsInformativos_bordeBotonAceptar());
                confirmButton.setBackground(shape);
                confirmButton.setTextColor(activity.personalizacion.getPopupsInformativos_textoBotonAcepta());
            }
        }

        if (cancelButton != null) {
            if (activity != null && activity.personalizacion != null)
                cancelButton.setTextColor(activity.personalizacion.getPopupsInformativos_rellenoBotonAceptar());
            cancelButton.setOnClickListener(new SimpleTextCancelClickListener(this));

        }
        // Outside touches don't close the dialog, while the back key keeps the default Dialog
        // behavior, because onBackPressed is not overridden here.
        setCanceledOnTouchOutside(false);
    }

    public abstract void onConfirmClick();

    public abstract void onCancelClick();

    /**
     * Called only at the end of setMessages, and it writes all four texts each time, including
     * those still null.
     */
    private void updateViews() {
        ViewUtils.setTextViewText(titleTextView, titleMessage);
        ViewUtils.setTextViewText(contentTextView, contentMessage);
        ViewUtils.setTextViewText(confirmButton, confirmMessage);
        ViewUtils.setTextViewText(cancelButton, cancelMessage);
    }

    /**
     * true centers the body text horizontally and false aligns it left; it has no effect when the
     * layout has no content view.
     */
    public void centerContent(boolean center) {
        if (contentTextView != null) {
            contentTextView.setGravity(center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        }
    }

    /**
     * Each argument is either a string resource id (an Integer, looked up through getContext) or a
     * CharSequence; null leaves the stored text unchanged, so a label cannot be cleared here.
     * Unlike NotificationDialog.setMessages, it returns nothing and has no link option.
     */
    public void setMessages(Object titleMessage, Object contentMessage, Object confirmMessage, Object cancelMessage) {
        if (titleMessage != null) {
            this.titleMessage = titleMessage instanceof Integer ? getContext().getString((int) titleMessage)
                    : (CharSequence) titleMessage;
        }
        if (contentMessage != null) {
            this.contentMessage = contentMessage instanceof Integer ? getContext().getString((int) contentMessage)
                    : (CharSequence) contentMessage;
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
    }



    /**
     * Nothing is shown without a BaseActivity context or once it is finishing, and exceptions from
     * super.show are swallowed, so a failed show is silent.
     */
    @Override
    public void show() {
        try {
            if (activity != null && !activity.isFinishing()) {
                super.show();
            }
        } catch (Exception ignored) {
        } // No realiza ninguna acción
    }
}
