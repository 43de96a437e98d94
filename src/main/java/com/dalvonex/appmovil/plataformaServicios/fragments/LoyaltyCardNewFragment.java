/*
 * Lets the user add a loyalty card, either by buying a new one or by entering the number of an
 * existing card. A view mode, passed as an argument or set later with setViewMode, decides this.
 * The hosting activity must implement Listener; onAttach binds it and the send button reports
 * through it. Typing in the number field and toggling the conditions checkbox both recompute
 * whether the send button is enabled. The mode decides whether the number field is shown, the
 * button label, and whether a number is sent.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;

public class LoyaltyCardNewFragment extends Fragment {

    //region Propiedades
    // - Listener

    private Listener listener;

    // - Modos de vista

    public static final String NEW_CARD = "newCard";
    /**
     * Mode values, always compared ignoring case.
     */
    public static final String EXISTING_CARD = "existingCard";

    /**
     * Bundle key under which newInstance stores the mode.
     */
    private static final String VIEW_MODE = "viewMode";

    private String viewMode;

    // - Vista

    private View view;

    private Group cardNumberGroup;
    private TextView cardNumberTextView;
    private EditText cardNumberEditText;

    private CheckBox conditionsCheckBox;
    private Button sendButton;
    //endregion


    //region Listener

    public interface Listener {

        /**
         * Receives null for a new-card purchase, or the text typed in the number field otherwise.
         */
        void onConfirmButtonClick(String cardNumber);
    }
    //endregion


    //region Lifecycle
    public static LoyaltyCardNewFragment newInstance(String viewMode) {

        Bundle args = new Bundle();
        args.putString(VIEW_MODE, viewMode);

        LoyaltyCardNewFragment fragment = new LoyaltyCardNewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Como la clase implementa el Listener lo añadimos.
            String message = "Vinculando listener al fragment + " + this;
            // A context that does not implement Listener ends in a ClassCastException, so the host
            // activity must implement it.
            listener = (Listener) context;
        } catch (Exception ClassCastException) {
            // El contexto no implementa el Listener
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instanciando propiedades
        if (getArguments() != null && getArguments().containsKey(VIEW_MODE)) {
            viewMode = getArguments().getString(VIEW_MODE);
        } else {
            if (viewMode == null) {
                viewMode = NEW_CARD;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again, so listeners are registered only once.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_loyalty_card_new, container, false);

        cardNumberGroup = view.findViewById(R.id.card_number_group);
        cardNumberTextView = view.findViewById(R.id.card_number_textView);

        cardNumberEditText = view.findViewById(R.id.card_number_editText);
        cardNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                updateSendButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        conditionsCheckBox = view.findViewById(R.id.conditions_checkbox);
        conditionsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateSendButtonState());
        conditionsCheckBox.setOnClickListener(view -> conditionsCheckBox.requestFocus());

        sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(clickedView -> {

            // Clicks do nothing once onDetach has cleared the listener, or while the conditions
            // are unchecked.
            if (listener != null && conditionsCheckBox.isChecked()) {
                if (NEW_CARD.equalsIgnoreCase(viewMode)) {
                    listener.onConfirmButtonClick(null);
                } else {
                    listener.onConfirmButtonClick(cardNumberEditText.getText().toString());
                }
            }
        });

        updateSendButtonState();
        updateViews();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops later clicks from calling into a detached host.
        listener = null;
    }
    //endregion


    //region Gestión de la lógica

    public void setViewMode(String viewMode) {

        // Safe to call before the view exists, since updateViews skips all work until onCreateView
        // has run.
        this.viewMode = viewMode;
        updateViews();
    }

    private void updateViews() {

        if (view == null) return;

        // Mostrar campo de número de tarjeta
        if (EXISTING_CARD.equalsIgnoreCase(viewMode)) {

            cardNumberGroup.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.add);
        } else {
            cardNumberGroup.setVisibility(View.GONE);
            sendButton.setText(R.string.purchase);
        }

        updateSendButtonState();
    }

    private void updateSendButtonState() {

        // Enabled only when the conditions are accepted and either a number has been typed or the
        // mode is NEW_CARD; for example, EXISTING_CARD with an empty field stays disabled even
        // when the box is checked. Needs the views created and viewMode non-null.
        sendButton.setEnabled(
                conditionsCheckBox.isChecked() &&
                        (!cardNumberEditText.getText().toString().isEmpty() || viewMode.equalsIgnoreCase(NEW_CARD)));
    }
    //endregion
}
