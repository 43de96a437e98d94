/*
 * Abstract full-screen dialog that switches between loading, error and success modes. setMessages
 * stores the text and the mode, and updateViews then shows the progress bar in loading mode, or a
 * status image and the close icon in the other modes. The dialog appears only when built with an
 * Activity that is not finishing. The back button and touches outside cannot close it, so the
 * close icon, which is hidden while loading, is the only way out. Subclasses implement
 * onConfirmClick.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ProgressBarByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;

import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import app.ui.dialogs.LoadingProcessConfirmClickListener;

/**
 * Clase abstracta que es usada como 'interfaz' usada para lanzar una ventanita de carga que tiene
 * en el medio de la misma una progressbar (customizada por 'ProgressBarByD').
 */

public abstract class LoadingProcessDialog extends Dialog {
    /**
     * Loading mode is matched ignoring case, but the error and success cases in the switch are
     * case-sensitive.
     */
    public static final String MODE_LOADING = "loadingMode";
    public static final String MODE_ERROR = "errorMode";
    public static final String MODE_SUCCESS = "successMode";
    public Activity activity;
    public ImageView closeImageView;
    public ViewGroup rootView;
    public TextView infoTextView;
    public CharSequence infoMessage;
    public ImageView errorImageView;
    public ProgressBarByD progressBar;
    public String viewMode = MODE_LOADING;

    public LoadingProcessDialog(Context context) {
        this(context, R.layout.loading_process_dialog);
    }

    public LoadingProcessDialog(Context context, int layoutId) {
        super(context, R.style.AppTheme_FullScreenDialog);
        // activity stays null for any context that is not an Activity, and then show() never
        // displays the dialog.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // requestFeature must run before setContentView, otherwise the window rejects it.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        this.setContentView(layoutId);

        // Any of these views may be missing from a custom layout; updateViews checks each one for
        // null before using it.
        this.rootView = (ViewGroup) this.findViewById(R.id.rootLayout);
        this.closeImageView = (ImageView) this.findViewById(R.id.close_imageView);
        this.errorImageView = (ImageView) this.findViewById(R.id.error_imageView);
        this.progressBar = (ProgressBarByD) this.findViewById(R.id.progressBar);
        this.infoTextView = (TextView) this.findViewById(R.id.info_textView);

        if (this.closeImageView != null) {
            this.closeImageView.setOnClickListener(new LoadingProcessConfirmClickListener (this));
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the transparent, full-size window when the dialog starts.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Avoid back button
    }

    public abstract void onConfirmClick();

    /**
     * Establece el mensaje recibido como el 'infoMessage' que se mostrara en la popup y tambien
     * cambiara que 'View' se mostrara para reflejar el mensaje ('successView', 'errorView' o 'loadingView').
     */
    public LoadingProcessDialog setMessages(Object messages, String mark) {
        // An Integer is read as a string resource id, and anything else is cast to CharSequence. A
        // null message keeps the previous text, but the mode is still replaced.
        if (messages != null) {
            infoMessage = messages instanceof Integer
                    ? getContext().getString((int) messages)
                    : (CharSequence) messages;
        }
        viewMode = mark;
        updateViews();
        return this;
    }

    @Override
    public void show() {
        try {
            if (this.activity != null && !this.activity.isFinishing()) {
                super.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Each show helper sets its mode and shows the dialog only if it is hidden, so calling
     * showLoadingView(R.string.x) and then showSuccessView("Done") updates the same window.
     */
    public LoadingProcessDialog showErrorView(Object message) {
        this.setMessages(message, MODE_ERROR);
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public LoadingProcessDialog showLoadingView(Object message) {
        this.setMessages(message, MODE_LOADING);
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public LoadingProcessDialog showSuccessView(Object message) {
        this.setMessages(message,MODE_SUCCESS);
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public void updateViews() {
        ViewUtils.setTextViewText(infoTextView,infoMessage);

        // When this is true the progress bar shows and the close icon is hidden, so the user
        // cannot leave while loading.
        boolean actionsEnabled = MODE_LOADING.equalsIgnoreCase(viewMode);
        if (progressBar != null) {
            progressBar.setVisibility(actionsEnabled ? View.VISIBLE : View.GONE);
        }

        if (errorImageView != null) {
            // A null mode falls through to the default branch: the image becomes invisible, the
            // progress bar is hidden and the close icon is shown.
            switch (viewMode != null ? viewMode: "") {
                case MODE_ERROR:
                    errorImageView.setImageResource(R.drawable.dialog_error_image);
                    errorImageView.setVisibility(View.VISIBLE);
                    break;
                case MODE_SUCCESS:
                    errorImageView.setImageResource(R.drawable.dialog_success_image);
                    errorImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // INVISIBLE instead of GONE keeps the image's space, so the layout does not
                    // shift between modes.
                    errorImageView.setVisibility(View.INVISIBLE);
            }
        }
        if (closeImageView != null) {
            closeImageView.setVisibility(actionsEnabled ? View.INVISIBLE : View.VISIBLE);
        }

        TransitionManager.beginDelayedTransition(rootView);
    }
}
