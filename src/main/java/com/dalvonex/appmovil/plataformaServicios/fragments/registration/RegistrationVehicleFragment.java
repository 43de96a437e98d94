/*
 * Collects a vehicle's registration number, type and fuel type during registration and turns them
 * into a Vehicle object. onCreateView binds the views, fills the two spinners and turns parts of
 * the legal-conditions text into links. getContent then validates the form and either builds the
 * Vehicle or returns null after marking the first invalid field. One link opens a dialog whose
 * text is fetched from the content service, and the other opens the privacy policy document
 * through UserConditionsHandler.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.registration;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.UserConditionsHandler;

import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragmento de registro de vehículo.
 *
 * Datos a introducir del vehículo
 * <ul>
 * <li>Número de matrícula</li>
 * <li>Marca</li>
 * <li>Modelo</li>
 * <li>Tipo de vehículo</li>
 * <li>Tipo de combustible</li>
 * </ul>
 */
public class RegistrationVehicleFragment extends RegistrationFragment {

    /** Main view. */
    private View view;

    private TextView registrationTextView;
    private EditText registrationEditText;

    private TextView brandTextView;
    private EditText brandEditText;
    private TextView modelTextView;
    private EditText modelEditText;

    private TextView legalConditionsInfoTextView;

    private TextView vehicleTypeTextView;
    private SpinnerByD vehicleTypeSpinner;
    private FormSpinnerAdapter vehicleTypeAdapter;

    private TextView fuelTypeTextView;
    private SpinnerByD fuelTypeSpinner;
    private FormSpinnerAdapter fuelTypeAdapter;

    public RegistrationVehicleFragment() {
    }

    public static RegistrationVehicleFragment newInstance() {
        return new RegistrationVehicleFragment();
    }

    /** Opens the legal conditions popup dialog. */
    private void openLegalConditionsPopup() {
        // getContent validates the form, so the dialog only opens once the registration number is
        // filled and a vehicle type with a non-empty key is chosen. Otherwise the failing field
        // gets its error and is scrolled to.
        if (getContent() == null) return;

        // Create the popup.
        final SimpleTextDialog dialog = new SimpleTextDialog(getContext()) {
            @Override
            public void onConfirmClick() {
                dismiss();
            }

            @Override
            public void onCancelClick() {
            }
        };
        // The dialog shows loading text at once; the callback below replaces its title and message
        // with the fetched content or an error.
        dialog.setMessages("Cargando contenido...", "Recuperando datos del servidor...", getString(R.string.accept), null);
        dialog.show();

        // Get the content of the dialog.
        String code = "vehicleEntity";
        String entityTypeString = "g11";

        String currentLanguageIso = SessionData.getInstance(getContext()).getLanguage();

        ContentAPI api = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);
        // Asks the content service for slides matching this code, entity type and the session
        // language.
        Call<List<ScreenSlideInfo>> call = api.getScreenSlidesInfo(code, entityTypeString, currentLanguageIso);
        call.enqueue(new BaseCallback<List<ScreenSlideInfo>>(getActivity()) {
            @Override
            public void success(Call<List<ScreenSlideInfo>> call, Response<List<ScreenSlideInfo>> response) {
                // Any error body, unsuccessful status, missing body or empty list is treated as a
                // failure, so get(0) below always has an element.
                if (response.errorBody() != null || !response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                    dialog.setMessages("Error", "No se ha podido recuperar el listado de entidades", getString(R.string.accept), null);
                    return;
                }

                // Only the first returned slide is shown; its title and description fill the
                // dialog.
                ScreenSlideInfo screenSlideInfo = response.body().get(0);

                dialog.setMessages(screenSlideInfo.getTitle(), screenSlideInfo.getDescription(), getString(R.string.accept), null);
            }

            @Override
            public void fail(Call<List<ScreenSlideInfo>> call, Throwable error) {
                // A failed call shows the same error text as an unusable response.
                dialog.setMessages("Error", "No se ha podido recuperar el listado de entidades", getString(R.string.accept), null);
            }
        });
    }

    /** Configures the legal conditions text view. */
    private void configureLegalConditionsInfoTextView() {
        String webText = getString(R.string.vehicle_legal_conditions_complete_text);
        String webTermsText = getString(R.string.privacy_policy);
        String webAlbaranText = getString(R.string.vehicle_legal_conditions_first_link);

        // Builds a spannable from the HTML-rendered text so clickable spans can be attached to
        // ranges of it.
        SpannableString ss = new SpannableString(Html.fromHtml(webText));
        ClickableSpan termsClickableSpan, albaranClickableSpan;

        // Finds the first occurrence of the first link phrase, case-sensitive. If it starts at 12
        // and is 9 characters long, the span covers indices 12 through 20. When the phrase is
        // absent, no link is added.
        int termsInicio = webText.indexOf(webAlbaranText);
        if (termsInicio != -1) {
            albaranClickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }

                @Override
                public void onClick(View widget) {
                    // Open the legal conditions popup dialog.
                    openLegalConditionsPopup();
                }

            };
            ss.setSpan(albaranClickableSpan, termsInicio, termsInicio + webAlbaranText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The privacy policy phrase is matched case-insensitively by lowercasing both strings,
        // while the span length comes from the original phrase.
        termsInicio = webText.toLowerCase().indexOf(webTermsText.toLowerCase());
        if (termsInicio != -1) {
            termsClickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }

                @Override
                public void onClick(View widget) {
                    // Cancels the TextView's pending input events, such as a queued click, so only
                    // this span's action runs.
                    widget.cancelPendingInputEvents();

                    String user_type = UserConditionsHandler.PREMIUM;
                    // Opens the privacy policy document for the premium user type.
                    UserConditionsHandler userConditionsHandler = new UserConditionsHandler(getActivity(), UserConditionsHandler.PRIVACY_POLICY, user_type);
                    userConditionsHandler.startPdfActivity();
                }

            };
            ss.setSpan(termsClickableSpan, termsInicio,
                    termsInicio + webTermsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        legalConditionsInfoTextView.setLinkTextColor(getResources().getColor(R.color.agua_marina));
        legalConditionsInfoTextView.setText(ss);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        legalConditionsInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Updates the spinner of vehicle types. */
    private void updateVehicleTypeSpinner() {
        // LinkedHashMap keeps insertion order, so the spinner lists the types in the order they
        // are put here.
        LinkedHashMap<String, String> items = new LinkedHashMap<>();

        items.put(Vehicle.TYPE_TOURISM, "Turismo");
        items.put(Vehicle.TYPE_MOTORCYCLE, "Moto");
        items.put(Vehicle.TYPE_VAN, "Vehículo ligero menor de 3500 kg");

        vehicleTypeAdapter = new FormSpinnerAdapter(getContext(), items);

        vehicleTypeSpinner.setAdapter(vehicleTypeAdapter);

        // Position 0 preselects Turismo, so a vehicle type is chosen by default.
        vehicleTypeSpinner.setSelection(0);
    }

    /** Updates the spinner of fuel types. */
    private void updateFuelTypeSpinner() {
        LinkedHashMap<String, String> items = new LinkedHashMap<>();

        // The first entry maps a null key to "-", meaning no fuel type. LinkedHashMap accepts a
        // null key, and choosing this entry yields a null fuel type in the built Vehicle.
        items.put(null, "-");
        items.put(Vehicle.FUEL_TYPE_DIESEL, "Diesel");
        items.put(Vehicle.FUEL_TYPE_ELECTRIC, "Eléctrico");
        items.put(Vehicle.FUEL_TYPE_GASOLINE, "Gasolina");
        items.put(Vehicle.FUEL_TYPE_HYBRID, "Hibrido");

        fuelTypeAdapter = new FormSpinnerAdapter(getContext(), items);

        fuelTypeSpinner.setAdapter(fuelTypeAdapter);

        fuelTypeSpinner.setSelection(0);
    }

    /**
     * Indica si los campos estan bien rellenados.
     * @return Si los campos estan bien rellenados.
     */
    private boolean validateContent() {
        // Only the registration number and vehicle type are checked; fuel type, brand and model
        // are not validated.
        boolean result = hasContentEditText(registrationTextView, registrationEditText, getString(R.string.toast_emptyfield));

        // The && short-circuits, so when the registration number is empty the spinner is not
        // checked and only the first error is shown and scrolled to.
        result = result && hasValidContentSpinner(vehicleTypeTextView, vehicleTypeSpinner, vehicleTypeAdapter, getString(R.string.vehicle_details_required_vehicle_type_text));

        return result;
    }

    /** Returns the {@link Vehicle} representing the form. */
    private Vehicle buildVehicleBasedOnForm() {
        // Reads the registration number and the adapter keys of both selected spinner items; brand
        // and model are not copied into the Vehicle.
        Vehicle vehicle = new Vehicle();

        vehicle.setRegistration(registrationEditText.getText().toString());

        vehicle.setType(vehicleTypeAdapter.getKey((String) vehicleTypeSpinner.getSelectedItem()));

        vehicle.setFuelType(fuelTypeAdapter.getKey((String) fuelTypeSpinner.getSelectedItem()));

        return vehicle;
    }

    @Override
    public Object getContent() {
        // Returns null when validation fails, after the failing field has been marked.
        return validateContent() ? buildVehicleBasedOnForm() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view, so bindings and spinner setup run once per fragment instance.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_registration_vehicle, container, false);

        // Assigning the inherited scrollView lets the base validation helpers scroll to a failing
        // field.
        scrollView = view.findViewById(R.id.scrollView);

        registrationTextView = view.findViewById(R.id.registration_number_textView);
        registrationEditText = view.findViewById(R.id.registration_number_editText);

        brandTextView = view.findViewById(R.id.brand_textView);
        brandEditText = view.findViewById(R.id.brand_editText);
        modelTextView = view.findViewById(R.id.model_textView);
        modelEditText = view.findViewById(R.id.model_editText);

        legalConditionsInfoTextView = view.findViewById(R.id.legal_conditions_info_textView);
        // Must follow the text view lookup, since it sets text on that view.
        configureLegalConditionsInfoTextView();

        vehicleTypeTextView = view.findViewById(R.id.vehicle_type_textView);
        vehicleTypeSpinner = view.findViewById(R.id.vehicle_type_spinner);
        updateVehicleTypeSpinner();

        fuelTypeTextView = view.findViewById(R.id.fuel_type_textView);
        fuelTypeSpinner = view.findViewById(R.id.fuel_type_spinner);
        updateFuelTypeSpinner();

        return view;
    }

    @Override
    public void setEnabledContent(boolean enable) {
        // Requires onCreateView to have run, since these fields are bound there; enables or
        // disables all five inputs together.
        registrationEditText.setEnabled(enable);
        brandEditText.setEnabled(enable);
        modelEditText.setEnabled(enable);
        vehicleTypeSpinner.setEnabled(enable);
        fuelTypeSpinner.setEnabled(enable);
    }

}
