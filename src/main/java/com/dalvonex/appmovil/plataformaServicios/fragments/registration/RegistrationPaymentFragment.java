/*
 * Shows the payment step of registration, where the credit card is the only option offered.
 * onCreateView inflates the layout once, labels the included credit card row and fixes its radio
 * button as checked. getContent always returns a new non-null object and setEnabledContent does
 * nothing, so this step holds no form data.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvonex.appmovil.R;

/**
 * Pantalla de tipos de pago del registro; por ahora solo muestra la
 * tarjeta de crédito, seleccionada y no editable.
 */
public class RegistrationPaymentFragment extends RegistrationFragment {

    private View view;

    private ViewGroup newCreditCardLayout;

    private TextView newCreditCardTextView;

    private RadioButton newCreditCardRadioButton;

    private RadioButton newBankAccountRadioButton;

    public RegistrationPaymentFragment() {
    }

    public static RegistrationPaymentFragment newInstance() {
        return new RegistrationPaymentFragment();
    }

    @Override
    public Object getContent() {
        return new Object();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view already inflated, so the setup below runs once per fragment instance.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_registration_payment, container, false);

        newCreditCardLayout = view.findViewById(R.id.credit_card_layout);
        // The title and radio button are looked up inside the credit card row rather than in the
        // whole view.
        newCreditCardTextView = newCreditCardLayout.findViewById(R.id.title_textView);
        newCreditCardRadioButton = newCreditCardLayout.findViewById(R.id.radioButton);

        // Añadir tarjeta.
        newCreditCardTextView.setText(R.string.credit_card_title);
        newCreditCardRadioButton.setChecked(true);
        // Disabling the button keeps the credit card selected, so the user cannot clear the only
        // choice.
        newCreditCardRadioButton.setEnabled(false);

        return view;
    }

    @Override
    public void setEnabledContent(boolean enable) {
    }

}
