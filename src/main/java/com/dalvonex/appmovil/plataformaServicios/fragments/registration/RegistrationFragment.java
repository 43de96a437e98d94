package com.dalvonex.appmovil.plataformaServicios.fragments.registration;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;

/**
 * Base class for the registration steps. Each check helper returns true when valid. Otherwise it
 * marks the field with an error, scrolls to it and returns false.
 */
public abstract class RegistrationFragment extends Fragment {

    public boolean isEnabled;

    /** ScrollView al que se movera cuando los campos no cumpla con los requisitos. */
    public ScrollView scrollView;

    /**
     * A null editText returns false without showing any error. Whitespace-only text counts as
     * content, since only isEmpty is checked.
     */
    public boolean hasContentEditText(TextView textViewError, EditText editText, String textErrorMessage) {
        if (editText != null) {
            if (!editText.getText().toString().isEmpty()) {
                editText.setError(null);
                return true;
            } else {
                editText.setError(textErrorMessage);
                scrollToView(textViewError);
                editText.requestFocus();
            }
        }
        return false;
    }

    /**
     * A null checkbox returns false silently. An unchecked box shows the error and scrolls, but
     * does not request focus.
     */
    public boolean hasCheckBoxAccepted(CheckBox checkBox, String textErrorMessage) {
        if (checkBox != null) {
            if (checkBox.isChecked()) {
                checkBox.setError(null);
                return true;
            } else {
                checkBox.setError(textErrorMessage);
                scrollToView(checkBox);
            }
        }

        return false;
    }

    public boolean hasValidContentSpinner(TextView textViewError, SpinnerByD spinner, FormSpinnerAdapter spinnerAdapter, String textErrorMessage) {
        // If the selected item's key is null, this returns false without setting an error or
        // scrolling. Only a non-null empty key reaches the error branch below.
        if (textViewError != null && spinnerAdapter.getKey((String) spinner.getSelectedItem()) != null) {

            if (spinnerAdapter.getKey((String) spinner.getSelectedItem()) != null && !spinnerAdapter.getKey((String) spinner.getSelectedItem()).isEmpty()) {
                textViewError.setError(null);
                return true;
            } else {
                textViewError.setError(textErrorMessage);
                scrollToView(textViewError);
                spinner.requestFocus();
            }

        }

        return false;
    }

    /**
     * Valida que coincida el contenido de los campos de entrada; Por
     * ejemplo, para confirmar una contraseña.
     *
     * @param textViewError Vista hasta la que desplazarse si no coinciden.
     * @param editText1 Primer campo de entrada.
     * @param editText2 Segundo campo de entrada.
     * @param textErrorMessage Mensaje de error.
     * @return Si coinciden los campos de entrada.
     */
    public boolean matchEditTexts(TextView textViewError, EditText editText1, EditText editText2, String textErrorMessage) {
        // The comparison is case-sensitive, so "Abc" and "aBC" do not match.
        if (editText1.getText().toString().equals(editText2.getText().toString())) {
            editText1.setError(null);
            editText2.setError(null);
            return true;
        } else {
            editText1.setError(textErrorMessage);
            editText2.setError(textErrorMessage);
            scrollToView(textViewError);
            editText1.requestFocus();
        }
        return false;
    }

    /**
     * Scrolls to the desired view.
     *
     * @param view Vista hasta la que desplazarse.
     */
    public void scrollToView(View view) {
        if (scrollView != null && view != null) {
            // getTop is the offset within the view's own parent. The scroll lands on the view only
            // when that parent starts at the top of the scrolled content.
            scrollView.smoothScrollTo(0, view.getTop());
        }
    }

    abstract public Object getContent();

    abstract public void setEnabledContent(boolean enable);

}
