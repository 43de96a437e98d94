/*
 * Extends NotificationDialog with a phone-number field that must pass validation before
 * onConfirmClick runs. It adds a loading state that locks the field and the cancel button and
 * shows a progress bar on the confirm button. setLoadingViews toggles that state, and updateViews
 * applies the parent's message update only when not loading.
 */
package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.PhoneValidator;

public abstract class UpgradeContactDialog extends NotificationDialog {
    private final EditText phoneNumberEditText;

    private boolean loading;
    private ProgressBar progressBar;

    public UpgradeContactDialog(Context context) {
        this(context, R.layout.upgrade_contact_dialog);
    }

    public UpgradeContactDialog(Context context, int layoutResID) {
        super(context, layoutResID);
        phoneNumberEditText = findViewById(R.id.phone_number_editText);
        if (phoneNumberEditText != null) {
            phoneNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* No implementado */ }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int count, int after) {
                    if (confirmButton != null) {
                        // Confirm stays enabled for any non-empty raw text, even spaces alone; the
                        // format is checked only on click.
                        confirmButton.setEnabled(!phoneNumberEditText.getText().toString().isEmpty());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { /* No implementado */ }
            });
        }
        confirmButton.setEnabled(false);
        // This replaces the listener set by the parent constructor, so confirm always goes through
        // validation first.
        confirmButton.setOnClickListener(view -> {
            final String phoneNumber = phoneNumberEditText.getText().toString().replace(" ", "");
            // The number with spaces removed is accepted if either PhoneValidator configuration
            // accepts it; otherwise an error shows on the field and onConfirmClick is not called.
            if (!new PhoneValidator(1).validate(phoneNumber) && !new PhoneValidator(0).validate(phoneNumber)) {
                phoneNumberEditText.setError(context.getResources().getString(R.string.validator_incorrect_phone_generic));
            } else {
                onConfirmClick();
                phoneNumberEditText.setError(null);
            }
        });
    }

    /**
     * Returns the text as typed, spaces included, unlike the space-free value that was validated.
     */
    public String getPhoneNumber() {
        return phoneNumberEditText.getText().toString();
    }

    public void setLoadingViews(boolean loading) {
        this.loading = loading;
        updateViews();
    }

    @Override
    public void updateViews() {
        // While loading, super.updateViews is skipped, so texts set through setMessages stay
        // off-screen until loading ends; the confirm button keeps its enabled state.
        if (loading) {
            phoneNumberEditText.setEnabled(false);
            progressBar = Common_operations.attachPlaceHolderProgressBar(confirmButton, R.color.agua_marina,
                    48, 8);
            cancelButton.setEnabled(false);
        } else {
            phoneNumberEditText.setEnabled(true);
            Common_operations.removePlaceHolderProgressBar(progressBar);
            cancelButton.setEnabled(true);
            super.updateViews();
        }
    }
}
