package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.UserConditionsHandler;

/**
 * Fragmento con las condiciones que hay que aceptar para activar el servicio BIP!pay.
 */
public class BipPayRegisterConditionsFragment extends Fragment {
    private View view;                                      // vista principal del fragmento
    private EmptyScreenInfoFragment emptyScreenInfoFragment;// fragmento con la información de la vista principal
    private CheckBox checkBox;                              // check para validar los términos y condiciones
    private Button activateButton;                          // boton para activar el servicio
    private Listener listener;                              // listener para los eventos del fragmento
    private boolean activateButtonEnabled = false;          // habilitar botón activar

    /***************************** CONSTRUCTORES E INICIALIZADORES *****************************/

    public BipPayRegisterConditionsFragment() {
        // required public empty constructor
    }

    /**
     * Inflamos el fragmento de contenido dentro de este fragmento.
     */
    private void inflateChildFragment() {
        // getChildFragmentManager() throws while the fragment is not attached, as when
        // setContent() runs from newInstance(). The exception is swallowed here, and onAttach()
        // retries.
        try {
            // The child is added only when there are no children yet, so repeated attach calls do
            // not add it twice.
            if(getChildFragmentManager().getFragments().isEmpty()) {
                if(emptyScreenInfoFragment != null) {
                    FragmentManager manager = getChildFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.empty_screen_info_fragment, emptyScreenInfoFragment);
                    transaction.commit();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Constructor por defecto.
     * @return Una nueva instancia del fragmento BipPayRegisterConditionsFragment.
     */
    public static BipPayRegisterConditionsFragment newInstance(int iconResId,
                                                               String title, String subtitle,
                                                               int textIconResId1, String description1,
                                                               int textIconResId2, String description2,
                                                               int textIconResId3, String description3) {
        BipPayRegisterConditionsFragment fragment = new BipPayRegisterConditionsFragment();

        // The content is kept in a field and not in the arguments bundle.
        fragment.setContent(iconResId, title, subtitle, textIconResId1, description1, textIconResId2, description2, textIconResId3, description3);

        return fragment;
    }

    /** Inicializador del contenido del fragmento. */
    private void setContent(int iconResId,
                            String title, String subtitle,
                            int textIconResId1, String description1,
                            int textIconResId2, String description2,
                            int textIconResId3, String description3) {
        if(emptyScreenInfoFragment == null) {
            emptyScreenInfoFragment = EmptyScreenInfoFragment.newInstance(iconResId, title, subtitle, textIconResId1, description1, textIconResId2, description2, textIconResId3, description3);
            inflateChildFragment();
        } else {
            // An existing child fragment is updated in place with the gradient background instead
            // of being replaced.
            emptyScreenInfoFragment.setContent(R.drawable.background_gradient, iconResId, title, subtitle, textIconResId1, description1, textIconResId2, description2, textIconResId3, description3);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is the retry point for adding the child fragment, now that the fragment is attached
        // and the child manager is available.
        inflateChildFragment();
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view inflated earlier is reused, so the span and listeners are set up only once.
        if(view != null) {
            return view;
        }

        // inflamos y sacamos vistas del layout
        view = inflater.inflate(R.layout.fragment_bip_pay_register_conditions, container, false);
        checkBox = view.findViewById(R.id.conditions_section_checkbox);

        // texto de la condiciones e interacción
        String message = getString(R.string.conditions_section_checkbox_not_accepted_text);
        String linkableSubstring = getString(R.string.conditions_linkable_text);
        // The match ignores case. The index from the lower-cased text is applied to the original
        // text, which assumes lower-casing does not change its length.
        int startIndex = message.toLowerCase().indexOf(linkableSubstring.toLowerCase());
        SpannableString spannableString = new SpannableString(message);
        // If the link text is not found, the checkbox shows the plain message with no clickable
        // part.
        if(startIndex != -1) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // creamos un manejador de la activity para lanzar nuestro pdf de condiciones.
                    // enviamos al manejador el nombre del producto y el tipo para que el manejador
                    // creado escoja que pdf cargar.
                    if(Client.checkClientColective(Client.AGRUPACION_CAIXA, CachedData.getInstance(getContext()).getClient())){
                        new UserConditionsHandler(getActivity(),UserConditionsHandler.BDPAY,UserConditionsHandler.CAIXA).startPdfActivity();
                    }
                    else{
                        new UserConditionsHandler(getActivity(),UserConditionsHandler.BDPAY,UserConditionsHandler.PREMIUM).startPdfActivity();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            };
            spannableString.setSpan(clickableSpan, startIndex, startIndex + linkableSubstring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        checkBox.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan does not receive taps inside the checkbox
        // text.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(listener != null) {
                listener.onCheckBoxCheckClick(isChecked);
            }
        });

        // configuramos el botón de activar
        activateButton = view.findViewById(R.id.send_button);
        activateButton.setOnClickListener(view -> {
            if(listener != null) {
                listener.onActivateButtonClick();
            }
        });
        // The stored state is applied again, because setActivateButtonEnabled() may have been
        // called before the button existed.
        setActivateButtonEnabled(activateButtonEnabled);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops callbacks to a detached host. Every callback site checks for
        // null.
        listener = null;
    }

    /**
     * Permite habilitar o deshabilitar el boton de activar.
     * @param enabled Estado de activo y habilitado del botón de activar.
     */
    public BipPayRegisterConditionsFragment setActivateButtonEnabled(boolean enabled) {
        // The state is stored even without a button, so onCreateView can apply it later.
        this.activateButtonEnabled = enabled;

        if(activateButton != null) {
            activateButton.setEnabled(enabled);
        }
        return this;
    }

    /********************************************* INTERFACES ****************************************************/

    /** Interfaz escuchador para las interacciones de los elementos del fragmento. */
    public interface Listener {
        /** Método que se ejecuta cuando se acepta los términos y condiciones. */
        void onCheckBoxCheckClick(boolean checked);
        /** Método que se ejecuta cuando se activa el servicio. */
        void onActivateButtonClick();
    }
}
