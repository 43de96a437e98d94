package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.utils.CardValidator;
import com.google.gson.Gson;

/**
 * Fragmento para gestionar los métodos de pago.
 */
public class BipPayRegisterPaymentsFragment extends Fragment {
    private static final String USE_PAYMENT_METHOD_KEY = "usePaymentMethod";

    private View view;                                              // vista principal del fragmento
    private ViewGroup paymentMethodAddLayout;                       // contenedor de la acción de añadir metodo de pago
    private TextView paymentMethodAddTitleTextView;                 // texto principal de la vista añadir método de pago
    private TextView paymentMethodAddSubtitleTextView;              // texto secundario de la vista de añadir método de pago
    private ViewGroup paymentMethodUseLayout;                       // contenedor del metodo de pago que se está usando activamente
    private ImageView paymentMethodUseImage;                        // logo de la tarjeta en el metodo de pago activo
    private ButtonByD paymentMethodUseButton;                       // botón para usar el método de pago
    private TextView paymentMethodUseTitleTextView;                 // título del método de pago usado
    private TextView paymentMethodUseSubtitleTextView;              // subtítulo del método de pago usado
    private PaymentMethod usePaymentMethod;                         // método de pago usado
    private Listener listener;                                      // listener para los eventos del fragmento

    /***************************** CONSTRUCTORES E INICIALIZADORES *****************************/

    /** Por defecto el constructor se necesita vacío. */
    public BipPayRegisterPaymentsFragment() {
        // public empty constructor
    }

    /**
     * Constructor por defecto.
     * @return Una nueva instancia del fragmento BipPayRegisterPaymentsFragment.
     */
    public static BipPayRegisterPaymentsFragment newInstance() {
        BipPayRegisterPaymentsFragment fragment = new BipPayRegisterPaymentsFragment();
        return fragment;
    }

    /**
     * Constructor para mostrar datos del método de pago activo.
     * @param usePaymentMethod Método de pago que se está usando activamente.
     * @return Nueva instancia del fragmento BipPayRegisterPaymentsFragment.
     */
    public static BipPayRegisterPaymentsFragment newInstance(PaymentMethod usePaymentMethod) {
        BipPayRegisterPaymentsFragment fragment = new BipPayRegisterPaymentsFragment();

        Bundle arguments = new Bundle();
        // serializamos nuestro objeto del metodo de pago
        arguments.putString(USE_PAYMENT_METHOD_KEY, new Gson().toJson(usePaymentMethod));
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the newInstance(PaymentMethod) factory sets this key. The no-argument factory
        // leaves usePaymentMethod null.
        if(getArguments() != null && getArguments().containsKey(USE_PAYMENT_METHOD_KEY)) {
            // sacamos los datos del json y lo deserializamos a un método de pago
            usePaymentMethod = new Gson().fromJson(getArguments().getString(USE_PAYMENT_METHOD_KEY), PaymentMethod.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view inflated earlier is reused, so the click listeners are set up only once.
        if(view != null) {
            return view;
        }

        // inflamos y sacamos las vistas del layout
        view = inflater.inflate(R.layout.fragment_bip_pay_register_payments, container, false);
        paymentMethodAddLayout = view.findViewById(R.id.add_payment_method_layout);
        paymentMethodAddTitleTextView = paymentMethodAddLayout.findViewById(R.id.title_textView);
        paymentMethodAddSubtitleTextView = paymentMethodAddLayout.findViewById(R.id.subtitle_textView);
        paymentMethodUseLayout = view.findViewById(R.id.use_payment_method_item_layout);
        paymentMethodUseImage = paymentMethodUseLayout.findViewById(R.id.imageView);
        paymentMethodUseButton = paymentMethodUseLayout.findViewById(R.id.button);
        paymentMethodUseTitleTextView = paymentMethodUseLayout.findViewById(R.id.title_textView);
        paymentMethodUseSubtitleTextView = paymentMethodUseLayout.findViewById(R.id.subtitle_textView);

        // configuramos el contenedor para añadir método de pago
        paymentMethodAddTitleTextView.setText(R.string.payment_method_add_method);
        paymentMethodAddSubtitleTextView.setText(R.string.payment_method_add_subtitle);
        paymentMethodAddLayout.setOnClickListener(v -> {
            if(listener != null) {
                listener.onAddButtonClick();
            }
        });

        // configuramos el linear para el método de pago usado
        paymentMethodUseImage.setAlpha(0.4f);
        paymentMethodUseTitleTextView.setAlpha(0.4f);
        paymentMethodUseSubtitleTextView.setAlpha(0.4f);
        paymentMethodUseButton.setText(R.string.use);
        paymentMethodUseButton.setOnClickListener(v -> {
            if(listener != null) {
                // The button passes whatever usePaymentMethod holds at click time, which is
                // updated by setUsePaymentMethod().
                listener.onUseButtonClick(usePaymentMethod);
            }
        });
        // A null method from the arguments hides the used-method row.
        setUsePaymentMethod(usePaymentMethod);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            String message = "Vinculando listener al fragment + " + this;
            // The host context must implement Listener. Any other context makes this throw
            // ClassCastException.
            listener = (Listener) context;
        } catch (Exception error) {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") +
                    " debe implementar la interfaz Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops callbacks to a detached host. Every callback site checks for
        // null.
        listener = null;
    }

    /****************************************** METODOS ******************************************/

    /**
     * Método que inicializa los campos de una tarjeta.
     * @param creditCardNumber Número de la tarjeta.
     * @param textView Texto donde se muestra el tipo y los últimos dígitos de la tarjeta.
     * @param imageView Imagen donde se muestra el logo de la tarjeta.
     */
    private void setCreditCardFields(String creditCardNumber, TextView textView, ImageView imageView) {
        // Only the first four digits go to the validator. For example "4111222233334444" gives
        // "4111". A null number or one shorter than four gives "".
        String bin = creditCardNumber != null && creditCardNumber.length() >= 4 ?
                creditCardNumber.substring(0, 4)
                :
                "";
        int cardType = new CardValidator().validate(bin);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        // Types 0, 1 and 2 show a brand name with the last four digits, for example "Visa (4444)".
        // Only the default branch checks the number's length.
        switch (cardType) {
            case 0:
                textView.setText("Visa (" + creditCardNumber.substring(creditCardNumber.length()-4) + ")");
                imageView.setImageResource(R.drawable.visa);
                break;
            case 1:
                textView.setText("Mastercard (" + creditCardNumber.substring(creditCardNumber.length()-4) + ")");
                imageView.setImageResource(R.drawable.master_card);
                break;
            case 2:
                textView.setText("American Express (" + creditCardNumber.substring(creditCardNumber.length()-4) + ")");
                imageView.setImageResource(R.drawable.american_express);
                break;
            default:
                if(creditCardNumber != null && creditCardNumber.length() >= 4 )
                    textView.setText("TARJETA (" + creditCardNumber.substring(creditCardNumber.length()-4) + ")");
                else
                    textView.setText(R.string.payment_methods_no_available_card);
                // An unrecognised type shows no logo, and the label falls back to a generic text
                // when there are no four digits.
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Permite actualizar el componente de método de pago usado, según sea la tarjeta de crédito o no.
     * @param paymentMethod Método de pago usado actualmente.
     */
    public void setUsePaymentMethod(PaymentMethod paymentMethod) {
        // This must be called only after onCreateView, since paymentMethodUseLayout is used
        // without a null check. A null method hides the row and keeps the previously stored
        // method.
        if(paymentMethod == null) {
            paymentMethodUseLayout.setVisibility(View.GONE);
            return;
        } else {
            paymentMethodUseLayout.setVisibility(View.VISIBLE);
        }

        // Storing the method here makes the Use button pass the latest method shown.
        this.usePaymentMethod = paymentMethod;
        if(paymentMethodUseTitleTextView != null && paymentMethodUseImage != null) {
            setCreditCardFields(paymentMethod.getCardNumber(), paymentMethodUseTitleTextView, paymentMethodUseImage);
        }
        String secondaryText = paymentMethod.getFormattedExpireDate();
        // The subtitle is hidden when there is no formatted expiry date.
        if(secondaryText != null) {
            paymentMethodUseSubtitleTextView.setText(secondaryText);
            paymentMethodUseSubtitleTextView.setVisibility(View.VISIBLE);
        } else {
            paymentMethodUseSubtitleTextView.setVisibility(View.GONE);
        }
    }

    /********************************************* INTERFACES ****************************************************/

    /** Interfaz escuchador para las interacciones de los elementos del fragmento. */
    public interface Listener {
        /**
         * Método que se ejecuta al clicar sobre la acción para añadir metodo de pago.
         */
        void onAddButtonClick();
        /**
         * Método que se ejecuta al clicar sobre la acción para usar un método de pago.
         * @param paymentMethod Método de pago que se quiere usar.
         */
        void onUseButtonClick(PaymentMethod paymentMethod);
    }
}
