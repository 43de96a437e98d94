/*
 * Collects the personal data for a client upgrade form and turns it into an UpgradeClient. The
 * selected identity document drives the form: it picks which nationality list the nationality
 * spinner shows, relabels the name field and decides which surname fields appear. The nationality
 * list arrives later through updateNationalitiesSpinner, which builds three filtered maps from it;
 * until then a loading entry is shown. Initial data can come from the arguments, an UpgradeClient
 * or a Client, and is kept in the static upgradeClient so that data given before the view exists
 * is applied when onCreateView runs. getContent validates every field and the child address
 * fragment, then builds a fresh UpgradeClient from the form.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.Nationality;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.AddressInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeClient;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.PhoneValidator;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.gson.Gson;

import androidx.transition.AutoTransition;

import java.util.LinkedHashMap;
import java.util.List;

public class UpgradeProcessUserDataFragment extends RegistrationFragment {

    private SpinnerByD nationalitySpinner;
    private SpinnerByD identityDocumentSpinner;
    private EditText nameEditText;
    private EditText surnamesEditText;
    private EditText firstSurnameEditText;
    private EditText secondSurnameEditText;
    private EditText identityNumberEditText;
    private EditText phoneEditText;
    /**
     * Holds every nationality from the last list received, keyed by id; before that it holds the
     * single loading placeholder.
     */
    private LinkedHashMap nationalitiesMap;
    /**
     * Nationalities offered for NIF (and DNI): only the entry whose id matches the fixed id in
     * updateNationalitiesSpinner.
     */
    private LinkedHashMap nationalitiesMapNif;
    /**
     * Nationalities offered for CIF: the fixed-id entry first, then every other nationality.
     */
    private LinkedHashMap nationalitiesMapCif;
    /**
     * Nationalities offered for NIE: every nationality except the fixed-id entry.
     */
    private LinkedHashMap nationalitiesMapNie;
    private FormSpinnerAdapter identityDocumentAdapter;

    private TextView nameTextView;
    private TextView surnamesTextView;
    private TextView firstSurnameTextView;
    private TextView secondSurnameTextView;
    private TextView identityNumberTextView;
    private TextView phoneTextView;
    private TextView privacyPolicyLongTextView;
    private FormSpinnerAdapter nationalityAdapter;

    private AddressInfoFragment addressInfoFragment;
    private TextView termsAndConditionsCompleteTextView;

    private static final String INITIAL_CLIENT_INFO_KEY = "initialClientInfoKey";
    private View view;

    /**
     * This field is static, so one value is shared by every instance of this fragment and outlives
     * each of them. A new instance starts it empty, so no earlier instance's data is shown.
     */
    private static UpgradeClient upgradeClient;
    /**
     * True when the initial data already carried surnames; the form then shows the single surnames
     * field instead of the first and second surname fields, and keeps the stored surnames.
     */
    private boolean surnamesAlreadyFilled;

    private SessionData session;
    /**
     * Nationality id taken from the client; setNationalityfromActivity uses it to preselect the
     * nationality spinner.
     */
    private String client_nacionality;

    public UpgradeProcessUserDataFragment() {
        // Required empty public constructor
        upgradeClient = new UpgradeClient();
    }

    public static UpgradeProcessUserDataFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The initial data travels as Gson JSON in the arguments. With null, no key is written, and
     * fillFieldsWithInitialInfo(Bundle) then falls back to the stored UpgradeClient.
     */
    public static UpgradeProcessUserDataFragment newInstance(UpgradeClient initialInfo) {
        // The constructor replaces the shared static upgradeClient, so a newly built fragment does
        // not pick up stored data.
        UpgradeProcessUserDataFragment fragment = new UpgradeProcessUserDataFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();

        // With null initialInfo the key is left out rather than written as null.
        if (initialInfo != null) {
            args.putString(INITIAL_CLIENT_INFO_KEY, gson.toJson(initialInfo));
        }

        fragment.setArguments(args);

        return fragment;
    }
    private Client clientdata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = SessionData.getInstance(getContext());
        // clientdata is dereferenced on the next line, so this assumes the cache already holds a
        // client.
        clientdata = CachedData.getInstance(getContext()).getClient();

        client_nacionality = clientdata.getNacionalidad();

        // Reset here; fillFieldsWithInitialInfo recomputes it from the surnames it receives.
        surnamesAlreadyFilled = false;

        if (upgradeClient == null) {
            upgradeClient = new UpgradeClient();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so returning to this fragment keeps the
        // fields, their values and their listeners.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_upgrade_process_user_data, container, false);

        nameTextView = (TextView) view.findViewById(R.id.name_textView);
        nameEditText = (EditText) view.findViewById(R.id.name_editText);
        surnamesTextView = (TextView) view.findViewById(R.id.surnames_textView);
        surnamesEditText = (EditText) view.findViewById(R.id.surnames_editText);
        firstSurnameTextView = (TextView) view.findViewById(R.id.first_surname_textView);
        firstSurnameEditText = (EditText) view.findViewById(R.id.first_surname_editText);
        secondSurnameTextView = (TextView) view.findViewById(R.id.second_surname_textView);
        secondSurnameEditText = (EditText) view.findViewById(R.id.second_surname_editText);
        identityNumberTextView = (TextView) view.findViewById(R.id.identity_number_textView);
        identityNumberEditText = (EditText) view.findViewById(R.id.identity_number_editText);
        phoneTextView = (TextView) view.findViewById(R.id.phone_number_textView);
        phoneEditText = (EditText) view.findViewById(R.id.phone_number_editText);

        identityDocumentSpinner = (SpinnerByD) view.findViewById(R.id.identity_document_spinner);
        identityDocumentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A null selection maps to the empty string so the switch never runs on null; the
                // name label changes to the company-name title only for CIF, and each branch swaps
                // in the matching nationality list.
                switch ((identityDocumentSpinner.getSelectedItem() != null) ? (String) identityDocumentSpinner.getSelectedItem() : "") {
                    case "DNI":
                        nameTextView.setText(R.string.registration_user_data_name_title);
                        getNationalitieToNif();
                        break;
                    case "NIF":
                        nameTextView.setText(R.string.registration_user_data_name_title);
                        getNationalitieToNif();
                        break;
                    case "NIE":
                        nameTextView.setText(R.string.registration_user_data_name_title);
                        getNationalitieToNie();
                        break;
                    case "CIF":
                        nameTextView.setText(R.string.registration_user_data_social_reason_title);
                        getNationalitieToCif();
                        break;
                }
                changeSurnamesVisibility((String) identityDocumentSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Fills the document spinner; its selection listener was set just above.
        updateIdentityDocumentSpinner(inflater.getContext());

        nationalitySpinner = (SpinnerByD) view.findViewById(R.id.nationality_spinner);
        nationalitiesMap = new LinkedHashMap<String, String>();
        nationalitiesMapNif = new LinkedHashMap<String, String>();
        nationalitiesMapCif = new LinkedHashMap<String, String>();
        nationalitiesMapNie = new LinkedHashMap<String, String>();

        // The loading entry must be in place before updateNationalitiesSpinner replaces it with
        // the real list.
        nationalitiesSpinnerLoadingView();

        addressInfoFragment = (AddressInfoFragment)getChildFragmentManager()
                .findFragmentById(R.id.address_fragment);

        privacyPolicyLongTextView = (TextView) view.findViewById(R.id.privacy_policy_long_textView);
        configurePrivacyPolicyLongTextView();

        termsAndConditionsCompleteTextView = (TextView) view.findViewById(R.id.terms_and_conditions_complete_textView);
        configureTermsAndConditionsCompleteText();

        // Applies any enabled state set before the view existed.
        setEnabledContent(isEnabled);
        // Runs last, when every view and adapter it touches has been created.
        fillFieldsWithInitialInfo(getArguments());

        return view;
    }


    /**
     * Shows one of three layouts: CIF hides every surname field; stored surnames show only the
     * single surnames field; otherwise the first and second surname fields show, with the second
     * marked mandatory for NIF and optional for anything else (for example NIE).
     */
    private void changeSurnamesVisibility(String documentType) {
        // Si el usuario ha escogido CIF
        if ("CIF".equalsIgnoreCase(documentType)) {
            surnamesTextView.setVisibility(View.GONE);
            surnamesEditText.setVisibility(View.GONE);
            firstSurnameTextView.setVisibility(View.GONE);
            firstSurnameEditText.setVisibility(View.GONE);
            secondSurnameTextView.setVisibility(View.GONE);
            secondSurnameEditText.setVisibility(View.GONE);
        } else if (surnamesAlreadyFilled) {
            // Si los apellidos ya estaban añadidos
            surnamesTextView.setVisibility(View.VISIBLE);
            surnamesEditText.setVisibility(View.VISIBLE);
            firstSurnameTextView.setVisibility(View.GONE);
            firstSurnameEditText.setVisibility(View.GONE);
            secondSurnameTextView.setVisibility(View.GONE);
            secondSurnameEditText.setVisibility(View.GONE);
        } else {
            surnamesTextView.setVisibility(View.GONE);
            surnamesEditText.setVisibility(View.GONE);
            firstSurnameTextView.setVisibility(View.VISIBLE);
            firstSurnameEditText.setVisibility(View.VISIBLE);
            secondSurnameTextView.setVisibility(View.VISIBLE);
            secondSurnameEditText.setVisibility(View.VISIBLE);

            // Si el usuario ha escogido NIF
            if ("NIF".equalsIgnoreCase(documentType)) {
                secondSurnameTextView
                        .setText(R.string.registration_user_data_second_surname_title);
            } else {
                secondSurnameTextView
                        .setText(R.string.registration_user_data_second_surname_optional_title);
            }
        }

        // Animates the visibility changes over 200 ms on the fragment's root view.
        TransitionManager.beginDelayedTransition((ViewGroup)view,
                new AutoTransition().setDuration(200));
    }

    private void configurePrivacyPolicyLongTextView() {
        String fullPrivacyPolicyLongText = getString(R.string.privacy_policy_long_text);
        String privacyPolicyText = getString(R.string.privacy_policy);
        // Searches case-insensitively, so the link is found even if the two strings differ in
        // capitalisation; the span then covers privacyPolicyIndex up to privacyPolicyIndex plus
        // the link text's length.
        int privacyPolicyIndex =
                fullPrivacyPolicyLongText.toLowerCase().indexOf(privacyPolicyText.toLowerCase());

        SpannableString spannableString = new SpannableString(fullPrivacyPolicyLongText);

        // If the link text is not in the full text, the text is shown plain with no clickable
        // part.
        if (privacyPolicyIndex != -1) {
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Cancels input events still pending on the text view before the document
                    // opens.
                    widget.cancelPendingInputEvents();
                    UserConditionsHandler userConditionsHandler = new UserConditionsHandler(
                            getActivity(),
                            UserConditionsHandler.PRIVACY_POLICY,
                            UserConditionsHandler.PREMIUM);
                    userConditionsHandler.startPdfActivity();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Link color
                    super.updateDrawState(ds);

                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyPolicyLongTextView.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan react to taps.
        privacyPolicyLongTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void configureTermsAndConditionsCompleteText() {
        String fullTermsAndConditionsText =
                getString(R.string.upgrade_show_terms_and_conditions_text);
        String termsAndConditionsText =
                getString(R.string.upgrade_show_terms_and_conditions_text_linkable);
        // Same case-insensitive lookup as the privacy policy text; without a match the text stays
        // plain.
        int termsAndConditionsTextIndex =
                fullTermsAndConditionsText.toLowerCase().indexOf(termsAndConditionsText.toLowerCase());

        SpannableString spannableString = new SpannableString(fullTermsAndConditionsText);

        if (termsAndConditionsTextIndex != -1) {
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    widget.cancelPendingInputEvents();
                    UserConditionsHandler userConditionsHandler = new UserConditionsHandler(
                            getActivity(),
                            UserConditionsHandler.GENERAL_CONDITIONS,
                            UserConditionsHandler.PREMIUM);
                    // Opens the general conditions for the premium level, where the privacy link
                    // opens the privacy policy.
                    userConditionsHandler.startPdfActivity();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Link color
                    super.updateDrawState(ds);

                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            }, termsAndConditionsTextIndex, termsAndConditionsTextIndex + termsAndConditionsText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        termsAndConditionsCompleteTextView.setText(spannableString);
        termsAndConditionsCompleteTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Rebuilds the nationality maps from the received list and then reapplies the list that fits
     * the current document type.
     */
    public void updateNationalitiesSpinner(List<Nationality> nationalities) {
        String id;
        Nationality itemselected=null;
        // Clearing also drops the loading placeholder added by nationalitiesSpinnerLoadingView.
        nationalitiesMap.clear();

        if (nationalities != null && !nationalities.isEmpty()) {
            for (Nationality nationality : nationalities) {
                nationalitiesMap.put(nationality.getId(), nationality.getDescripcion());
                id = nationality.getId();

                // For a list [A, B, C] where A has the fixed id: the NIF map gets A, the NIE map
                // becomes {B, C} and the CIF map becomes {A, B, C}, with A first.
                if (id.contentEquals("1efd3535-ec4a-e411-9409-005056b21773")){
                    nationalitiesMapNif.put(nationality.getId(), nationality.getDescripcion());
                    itemselected=nationality;
                }
            }
        }

        // Copied from the full map so that removing the fixed id does not alter nationalitiesMap.
        nationalitiesMapNie = new LinkedHashMap<>(nationalitiesMap);
        nationalitiesMapNie.remove("1efd3535-ec4a-e411-9409-005056b21773");

        // A new map, so earlier entries are dropped; itemselected goes in first and keeps first
        // place because LinkedHashMap keeps insertion order.
        nationalitiesMapCif = new LinkedHashMap<>();
        if (itemselected != null) {
            nationalitiesMapCif.put(itemselected.getId(), itemselected.getDescripcion());
        }
        if (nationalities != null && !nationalities.isEmpty()) {
            for (Nationality nationality : nationalities) {
                id = nationality.getId();
                if (!id.contentEquals("1efd3535-ec4a-e411-9409-005056b21773")) {
                    nationalitiesMapCif.put(nationality.getId(), nationality.getDescripcion());
                }
            }
        }

        // Spinner adapters need a context; if the fragment is detached, the maps are updated but
        // the spinner is left as it is.
        if (getContext() != null) {
            switch ((identityDocumentSpinner.getSelectedItem() != null) ? (String) identityDocumentSpinner.getSelectedItem() : "") {
                case "DNI":
                    getNationalitieToNif();
                    break;
                case "NIF":
                    getNationalitieToNif();
                    break;
                case "NIE":
                    getNationalitieToNie();
                    break;
                case "CIF":
                    getNationalitieToCif();
                    break;
            }
        }
    }

    /**
     * The keys are the Client document ids and the labels are the texts the selection listener and
     * validateContent switch on.
     */
    private void updateIdentityDocumentSpinner(Context context) {

        LinkedHashMap<String, String> identityDocuments = new LinkedHashMap<String, String>();
        identityDocuments.put(Client.NIF_ID,
                "NIF");

        identityDocuments.put(Client.NIE_ID,
                "NIE");

        identityDocuments.put(Client.CIF_ID,
                "CIF");

        identityDocumentAdapter = new FormSpinnerAdapter(context, identityDocuments);
        identityDocumentSpinner.setAdapter(identityDocumentAdapter);
    }


    /**
     * Puts the NIF nationality list in the spinner, then tries to reselect the client's
     * nationality in it.
     */
    private void getNationalitieToNif() {

        if (getContext() != null) {
            if (nationalitiesMapNif != null) {
                nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalitiesMapNif);
                nationalitySpinner.setAdapter(nationalityAdapter);
            }
        }

        // Runs even when no context is available, and then reuses the adapter already in place.
        setNationalityfromActivity();
    }

    /**
     * Same steps as getNationalitieToNif, using the NIE list.
     */
    private void getNationalitieToNie() {

        if (getContext() != null) {
            if (nationalitiesMapNie != null) {
                nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalitiesMapNie);
                nationalitySpinner.setAdapter(nationalityAdapter);
            }
        }

        setNationalityfromActivity();
    }

    /**
     * Same steps as getNationalitieToNif, using the CIF list.
     */
    private void getNationalitieToCif() {

        if (getContext() != null) {
            if (nationalitiesMapCif != null) {
                nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalitiesMapCif);
                nationalitySpinner.setAdapter(nationalityAdapter);
            }
        }

        setNationalityfromActivity();
    }


    public void setNationalityfromActivity(){

        if (client_nacionality != null){

            tolog("CLIENTE NACIONALIDAD set "+ client_nacionality);
            // Looks up the client's nationality id among the current adapter's keys; the range
            // check below makes sure the position is inside the current list before it is
            // selected.
            int natpos =  nationalityAdapter.getKeyPosition(client_nacionality);

            tolog("CLIENTE NACIONALIDAD set position"+ natpos);

            if(natpos>=0 && natpos<nationalitySpinner.getCount()){
                nationalitySpinner.setSelection(natpos);
            }

            } else {
                tolog("CLIENTE NACIONALIDAD NULL setNationalityfromActivity");}
    }




    public void nationalitiesSpinnerLoadingView() {

        // A null key with a loading label stands in as the only entry until
        // updateNationalitiesSpinner clears it.
        nationalitiesMap.put(null, getString(R.string.loading_dots));
        if (getContext() != null) {
            nationalityAdapter = new FormSpinnerAdapter(getContext(), nationalitiesMap);
            nationalitySpinner.setAdapter(nationalityAdapter);
        }
    }

    public static void tolog(String msg) {
        // Logging disabled
    }

    /**
     * The surname check runs first, so its field errors are set even when the name check later
     * fails; the remaining checks then run in order and stop at the first failure.
     */
    private  boolean validateContent() {
        boolean areAllFieldsFilled = false;
        boolean areSurnamesFilled;

        if (!surnamesAlreadyFilled) {
            // NIE needs only the first surname, NIF needs both, CIF needs none; with no document
            // selected both surname fields get an error and validation fails.
            switch ((identityDocumentSpinner.getSelectedItem() != null) ?
                    (String) identityDocumentSpinner.getSelectedItem() : "") {
                case "NIE":
                    areSurnamesFilled = hasContentEditText(firstSurnameTextView, firstSurnameEditText
                            , getString(R.string.toast_emptyfield));
                    break;
                case "NIF":
                    areSurnamesFilled = hasContentEditText(firstSurnameTextView, firstSurnameEditText
                            , getString(R.string.toast_emptyfield))
                            && hasContentEditText(secondSurnameTextView, secondSurnameEditText,
                            getString(R.string.toast_emptyfield));
                    break;
                case "CIF":
                    surnamesEditText.setError(null);
                    areSurnamesFilled = true;
                    break;
                default:
                    firstSurnameEditText.setError(getString(R.string.toast_emptyfield));
                    secondSurnameEditText.setError(getString(R.string.toast_emptyfield));
                    areSurnamesFilled = false;
                    break;
            }
        } else {
            areSurnamesFilled = true;
        }

        // Stops at the first invalid field
        if (hasContentEditText(nameTextView, nameEditText, getString(R.string.toast_emptyfield))
                && areSurnamesFilled
                && hasContentEditText(identityNumberTextView, identityNumberEditText,
                getString(R.string.toast_emptyfield))
                && hasContentEditText(phoneTextView, phoneEditText,
                getString(R.string.toast_emptyfield))
                && hasValidPhoneNumber(phoneTextView, phoneEditText,
                getString(R.string.validator_incorrect_phone_generic))) {
            // The form is valid only if the address fragment exists and also validates.
            if (addressInfoFragment != null && addressInfoFragment.validateContentChanges()) {
                areAllFieldsFilled = true;
            }
        }

        return areAllFieldsFilled;
    }

    /**
     * Sets an error, scrolls to the label and focuses the field when the text is empty or does not
     * match Android's email pattern; returns true only for a non-empty match.
     */
    private boolean hasValidEmailFormat(TextView textview, EditText v, String errorMessage) {

        if (v != null) {
            if (v.getText().toString().isEmpty() ||
                    !Patterns.EMAIL_ADDRESS.matcher(v.getText().toString()).matches()) {
                v.setError(errorMessage);
                scrollToView(textview);
                v.requestFocus();
            } else {
                v.setError(null);
                return true;
            }
        }

        return false;
    }


    /**
     * Same error handling as hasValidEmailFormat, with PhoneValidator deciding whether the number
     * is valid.
     */
    private  boolean hasValidPhoneNumber(TextView textview, EditText v, String errorMessage) {

        if (v != null) {

            PhoneValidator phoneValidator = new PhoneValidator(1);
            String phoneContent = v.getText().toString();
            if (phoneContent.isEmpty() || !phoneValidator.validate(phoneContent)) {
                v.setError(errorMessage);
                scrollToView(textview);
                v.requestFocus();
            } else {
                v.setError(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new UpgradeClient from the current form values; the local variable hides the static
     * field, so the stored initial data is not changed.
     */
    private UpgradeClient buildUpgradeClientBasedOnForm() {
        Client clientData = CachedData.getInstance(getContext()).getClient();
        UpgradeClient upgradeClient = new UpgradeClient();
        // Turns the selected label back into its document id, such as "CIF" into Client.CIF_ID.
        upgradeClient.setDocumentType(identityDocumentAdapter.getKey(
                (String) identityDocumentSpinner.getSelectedItem()));

        // A CIF makes the client a company and stores the name field as the business name; any
        // other document makes a private client with a personal name and surnames.
        if (Client.CIF_ID.equalsIgnoreCase(upgradeClient.getDocumentType())) {
            upgradeClient.setType(Client.EMPRESA_ID);
        } else {
            upgradeClient.setType(Client.PARTICULAR_ID);
        }

        if (Client.CIF_ID.equalsIgnoreCase(upgradeClient.getDocumentType())) {
            upgradeClient.setBusinessName(nameEditText.getText().toString());
        } else {
            upgradeClient.setName(nameEditText.getText().toString());
        }

        if (!Client.CIF_ID.equalsIgnoreCase(upgradeClient.getDocumentType())) {
            // Stored surnames come from the cached client instead of the hidden first and second
            // surname fields.
            if (surnamesAlreadyFilled && clientData != null) {
                upgradeClient.setSurnames(clientData.getApellidos());
            } else {
                upgradeClient.setSurnames(
                        Client.concatenateSurnames(firstSurnameEditText.getText().toString(),
                                secondSurnameEditText.getText().toString()));
            }
        }

        upgradeClient.setDocumentNumber(identityNumberEditText.getText().toString());
        upgradeClient.setPhone(phoneEditText.getText().toString());

        // Uses whichever nationality adapter is currently in the spinner, so the key matches the
        // list on screen.
        upgradeClient.setNationality(nationalityAdapter.getKey((String) nationalitySpinner.getSelectedItem()));
        upgradeClient.setLanguage(session.getLanguage().toLowerCase());

        Address address;
        if (addressInfoFragment != null) {
            address = addressInfoFragment.getViewsContent();
        } else {
            address = new Address();
        }

        // The one address is marked as the client, billing and shipping address.
        address.setDireccionCliente(true);
        address.setDireccionFacturacion(true);
        address.setDireccionEnvio(true);

        upgradeClient.setAddress(address);

        return upgradeClient;

    }

    /**
     * Keeps the address in the shared upgradeClient and pushes it to the address fragment if that
     * fragment is already available.
     */
    public void fillAddressFieldsWithInitialInfo(Address initialAddress) {
        upgradeClient.setAddress(initialAddress);
        if (addressInfoFragment != null) {
            addressInfoFragment.setContent(upgradeClient.getAddress());
        }
    }

    /**
     * Stores the data and the surname flag before the view check, so a call made before the view
     * exists is replayed later from onCreateView through the stored upgradeClient.
     */
    public void fillFieldsWithInitialInfo(UpgradeClient initialInfo) {
        upgradeClient = initialInfo;
        surnamesAlreadyFilled = initialInfo.getSurnames() != null
                && !initialInfo.getSurnames().isEmpty();

        if (view == null) {
            return;
        }

        // For CIF the name field shows the business name and surnames are not filled; otherwise
        // name and the combined surnames are filled.
        if (Client.CIF_ID.equalsIgnoreCase(initialInfo.getDocumentType())) {
            nameEditText.setText(initialInfo.getBusinessName());
        } else {
            nameEditText.setText(initialInfo.getName());
            surnamesEditText.setText(initialInfo.getSurnames());
        }

        // Selects the document type; the nationality list and name label for that type are then
        // set by the spinner's selection listener.
        identityDocumentSpinner.setSelection(
                identityDocumentAdapter.getKeyPosition(initialInfo.getDocumentType()));

        if(client_nacionality != null){
            setNationalityfromActivity();
            tolog("CLIENTE NACIONALIDAD from activity load "+ client_nacionality);

        }

        // Called directly so the surname fields match the selection and the newly computed
        // surnamesAlreadyFilled flag.
        changeSurnamesVisibility((String)identityDocumentSpinner.getSelectedItem());
        identityNumberEditText.setText(initialInfo.getDocumentNumber());
        phoneEditText.setText(initialInfo.getPhone());
    }


    /**
     * Updates the client nationality only for a non-null client, then merges the client into the
     * shared upgradeClient and fills the form from it.
     */
    public void fillFieldsWithInitialInfo(Client initialInfo) {
        if (initialInfo != null) {
            clientdata = initialInfo;
            client_nacionality = initialInfo.getNacionalidad();
        }
        upgradeClient.setClientInfo(initialInfo);
        fillFieldsWithInitialInfo(upgradeClient);
    }

    /**
     * Prefers the JSON stored by newInstance; without it the shared upgradeClient is used.
     */
    private void fillFieldsWithInitialInfo(Bundle arguments) {
        UpgradeClient initialInfo = null;

        if (arguments != null && arguments.containsKey(INITIAL_CLIENT_INFO_KEY)) {
            Gson gson = new Gson();
            String jsonUpgradeClient = arguments.getString(INITIAL_CLIENT_INFO_KEY);
            initialInfo = gson.fromJson(jsonUpgradeClient, UpgradeClient.class);
        }

        // Without arguments the stored UpgradeClient is used, so data received before the view
        // existed is shown.
        fillFieldsWithInitialInfo(initialInfo == null ? upgradeClient : initialInfo);
    }

    @Override
    public void setEnabledContent(boolean enabled) {
        // The flag is stored even without a view, so onCreateView can apply it later.
        this.isEnabled = enabled;

        if (view == null) {
            return;
        }

        nameEditText.setEnabled(enabled);
        surnamesEditText.setEnabled(enabled);
        firstSurnameEditText.setEnabled(enabled);
        secondSurnameEditText.setEnabled(enabled);
        identityNumberEditText.setEnabled(enabled);
        phoneEditText.setEnabled(enabled);

        identityDocumentSpinner.setEnabled(enabled);
        nationalitySpinner.setEnabled(enabled);

        if (addressInfoFragment != null) {
            addressInfoFragment.setEnableContent(enabled);
        }
    }

    /**
     * Returns the built UpgradeClient when every check passes, or null when any check fails, after
     * marking the failing field.
     */
    @Override
    public Object getContent() {
        if (validateContent()) {
            return buildUpgradeClientBasedOnForm();
        }

        return null;
    }
}
