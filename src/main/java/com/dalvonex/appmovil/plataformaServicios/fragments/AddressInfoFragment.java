/*
 * Shows a postal address form with free-text fields plus province, road-type and fixed country
 * spinners, and converts it to and from an Address model. onCreateView inflates the form once and
 * calls fillSpinners, which requests provinces from the CRM v2 API and takes road types from
 * cached JSON or from the CRM v1 API. Each result goes through a fillSpinner overload that records
 * description-to-id pairs in provincesMap or roadMap, puts a title entry first and preselects the
 * loaded address's id. Callers then use setContent, getViewsContent, checkContentChanges and
 * validateContentChanges. The last two read the spinner positions and maps filled earlier, so
 * their results depend on the network replies having arrived.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.IdDescriptionItem;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The retained view, the maps and the selected positions below are the state shared between the
 * asynchronous spinner callbacks and the public getters and checks.
 */
public class AddressInfoFragment extends Fragment {


    /**
     * Each tag is set on its spinner view and also passed to the network callbacks, so fillSpinner
     * and the callbacks can tell which spinner and map a result belongs to.
     */
    private static final String PROVINCES_TAG = "provinces";
    private static final String ROAD_TAG = "road";
    private static final String COUNTRIES_TAG = "countries";

    /**
     * Keys read from each object of the road-type or province JSON array; an object missing either
     * key is skipped by fillSpinner.
     */
    private static final String JSON_OBJECT_ID = "Id";
    private static final String JSON_OBJECT_DESCRIPTION = "Descripcion";
    private static final String MAP_ID = "Id";
    private static final String MAP_DESCRIPTION = "Descripcion";

    /**
     * Inflated once and reused, so a second onCreateView returns the same views with their text
     * and selections.
     */
    private View rootView; //Vista inflada del fragmento
    private CachedData cachedData;
    private SessionData sessionData;
    /**
     * Sent as a parameter of the provinces request; it comes from the layout attribute or from
     * setAddressType and must be set before fillSpinners runs.
     */
    private String typeAddress;

    /**
     * The address shown in the form; it supplies the ids preselected in the spinners, the text
     * written by updateViews and the reference values for checkContentChanges.
     */
    private Address address;
    /**
     * Kept so that a setVisibility call made before the view exists is applied at the end of
     * onCreateView.
     */
    private boolean isVisible = true;//Sirve para mostrar y ocultar la vista actual
    /**
     * Last value passed to setEnableContent, returned by hasEnabledContent.
     */
    private boolean enableContent = true;

    private EditText streetNameEditText;
    private EditText streetNumberEditText;
    private EditText flatEditText;
    private EditText stairsEditText;
    private EditText doorEditText;
    private EditText populationEditText;
    private EditText postalCodeEditText;
    private Spinner roadTypeSpinner;
    private Spinner provincesSpinner;
    private Spinner countriesSpinner;
    /**
     * Spinner positions written by the selection listeners and by fillSpinner; position 0 is the
     * title entry, so 0 means no real choice and validateContentChanges rejects it.
     */
    private int provinceSpinnerSelected;
    private int roadSpinnerSelected;
    /**
     * Map each label shown in a spinner to its id and are read when turning a selection back into
     * an id. Entries are added on each fill and never removed, and a repeated label keeps the id
     * of its last occurrence.
     */
    private HashMap<String, String> provincesMap;
    private HashMap<String, String> roadMap;

    /**
     * Returns a fragment with no address type; call setAddressType before it is shown so the
     * provinces request carries one.
     */
    public static AddressInfoFragment newInstance() {
        return new AddressInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are fetched here because fillSpinners, called from onCreateView, needs the
        // language and the cached road types.
        cachedData = CachedData.getInstance(getContext());
        sessionData = SessionData.getInstance(getContext());
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // The addressType attribute only applies
        // when the fragment is declared in a layout; otherwise call setAddressType before the view
        // is created, because fillSpinners reads typeAddress.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddressInfoFragment);
        typeAddress = a.getString(R.styleable.AddressInfoFragment_addressType);
        // The TypedArray from obtainStyledAttributes must be recycled once read so it can be
        // reused.
        a.recycle();
    }


    /**
     * Metodo que crea la vista del fragmento y lanza la carga de los spinners
     * @param inflater variable que infla la vista de android con el layout
     * @param container parámetro instanciado donde se cargan las vistas
     * @return la vista definitiva
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //region Los inputs
        // Inflate the layout for this fragment
        if (rootView != null) {
            // Returning the saved view keeps earlier input and avoids creating the listeners and
            // requests again.
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_my_data_address_info, container, false);

        streetNameEditText = (EditText) rootView.findViewById(R.id.address_editText);
        streetNumberEditText = (EditText) rootView.findViewById(R.id.number_editText);
        flatEditText = (EditText) rootView.findViewById(R.id.flat_editText);
        stairsEditText = (EditText) rootView.findViewById(R.id.stairs_editText);
        doorEditText = (EditText) rootView.findViewById(R.id.door_editText);
        populationEditText = (EditText) rootView.findViewById(R.id.locality_editText);
        postalCodeEditText = (EditText) rootView.findViewById(R.id.postal_code_editText);

        countriesSpinner = (Spinner) rootView.findViewById(R.id.country_spinner);

        // Stays disabled because setEnableContent does not touch it, so the single country can't
        // be changed.
        countriesSpinner.setEnabled(false);
        countriesSpinner.setTag(COUNTRIES_TAG);

        provincesSpinner = (Spinner) rootView.findViewById(R.id.province_spinner);
        provincesSpinner.setTag(PROVINCES_TAG);
        provincesSpinner.setEnabled(false);

        // Only stores the position; the label is turned into an id later through provincesMap.
        provincesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                provinceSpinnerSelected = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // vacio
            }
        });

        roadTypeSpinner = (Spinner) rootView.findViewById(R.id.road_spinner);
        roadTypeSpinner.setTag(ROAD_TAG);
        roadTypeSpinner.setEnabled(false);

        roadTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                roadSpinnerSelected = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // vacio
            }
        });
        //endregion

        provincesMap = new HashMap();
        // The maps must exist before fillSpinners runs, since the spinner fills and its callbacks
        // write into them.
        roadMap = new HashMap();


        // El único país disponible es España
        String[] array = {getString(R.string.common_spain_name)};
        FormSpinnerAdapter dataAdapter = new FormSpinnerAdapter(getContext(), array);
        countriesSpinner.setAdapter(dataAdapter);
        countriesSpinner.setSelection(0);

        // The provinces spinner fills only when its reply arrives, while road types may fill at
        // once from the cache.
        fillSpinners();
        // Applies any visibility requested before the view existed.
        setVisibility(isVisible);

        return rootView;
    }

    public AddressInfoFragment() {

    }

    /**
     * Metodo para comprobar si el texto del editext difiere del valor guardado
     * @param item - el que se comprobará
     * @param customerAddress - valor guardado en la dirección
     * @return un boolean indicando si ha cambiado o no
     */
    private boolean checkEditTextChanges(EditText item, String customerAddress, String itemDescription){

        // The comparison ignores case and treats a null stored value as empty, so a stored null
        // with an empty field is no change, and a stored "Sol" with a typed "SOL" also counts as
        // unchanged.
        String newAddress = item.getText().toString();
        if(customerAddress == null){
            customerAddress = "";
        }
        if(!newAddress.equalsIgnoreCase(customerAddress)){
            return true;
        }
        return false;
    }

    /**
     * Limpia los errores de los input
     */
    private void clearErrors() {
        // Only the text fields carry inline errors; missing spinner choices are reported by toast
        // in validateContentChanges.
        streetNameEditText.setError(null);
        streetNumberEditText.setError(null);
        flatEditText.setError(null);
        stairsEditText.setError(null);
        doorEditText.setError(null);
        populationEditText.setError(null);
        postalCodeEditText.setError(null);
    }

    /**
     * Llenar los spinners de las provincias y de los tipos de vía
     */
    private void fillSpinners() {
        // Provinces always come from the v2 API, keyed by language and typeAddress, while road
        // types use the raw JSON kept in CachedData when present, so the v1 request is skipped
        // once a reply has been cached.
        CrmAPI crmAPI = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);
        CrmAPIv2 crmAPIv2 = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);

        Call<List<IdDescriptionItem>> callProvincesProductID = crmAPIv2.getProvincias(sessionData.getLanguage(), typeAddress);

        doSpinnerCommunicationV2(callProvincesProductID, PROVINCES_TAG);

        // The cache branch also needs a context for the title string; without one it falls back to
        // the request.
        if(cachedData.getTiposVia() != null && getContext() != null){
            fillSpinner(roadMap, roadTypeSpinner, cachedData.getTiposVia(),
                    getContext().getResources().getString(R.string.address_layout_select_road));
        } else {
            Call<ServiceResponse<String>> callRoadTypeProductID = crmAPI.getTiposDireccion(sessionData.getLanguage());

            doSpinnerCommunication(callRoadTypeProductID, ROAD_TAG);
        }
    }

    /**
     * Método que hace la llamada al API para llenar el spinner indicado por la etiqueta
     * @param call - la llamada al API
     * @param id - etiqueta del spinner a llenar
     */
    private void doSpinnerCommunication(Call<ServiceResponse<String>> call, final String id) {
        CallHandler.getInstance().startCall(call);

        call.enqueue(new BaseCallback<ServiceResponse<String>>(getActivity()) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {


                // Only a successful reply with a body is used; an error reply or the fail callback
                // leaves the spinner without entries.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    try {
                        ServiceResponse<String> serviceResponse = response.body();

                        // getRespuesta holds the list as JSON text, parsed here into an array; the
                        // context is checked because the reply can come after the fragment is
                        // detached.
                        if(serviceResponse.getRespuesta() != null && AddressInfoFragment.this.getContext() != null){

                            JSONArray jsonArray = new JSONArray(response.body().getRespuesta());

                            if (id.equalsIgnoreCase(PROVINCES_TAG)) {
                                fillSpinner(provincesMap, provincesSpinner, jsonArray,
                                        AddressInfoFragment.this.getContext().getResources().getString(R.string.newproduct_address_sp_province));
                            } else if (id.equalsIgnoreCase(ROAD_TAG)) {
                                fillSpinner(roadMap, roadTypeSpinner, jsonArray,
                                        AddressInfoFragment.this.getContext().getResources().getString(R.string.address_layout_select_road));
                                // Only road types are cached, as the raw JSON text, which later
                                // feeds the string overload of fillSpinner.
                                cachedData.setTiposVia(response.body().getRespuesta());
                            }
                        }

                    } catch (JSONException e) {
                        // A reply that is not a JSON array is dropped and the spinner stays as it
                        // was.
                        e.getMessage();
                    }


                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                // failed
            }
        });
    }

    /**
     * Llena el spinner a partir de un json en texto
     * @return true si el json se pudo leer
     */
    private boolean fillSpinner(Map<String, String> map, Spinner spinner, String json, String title) {
        // Returns false when the cached text can't be parsed, leaving the spinner and map
        // unchanged.
        try {
            fillSpinner(map, spinner, new JSONArray(json), title);
            return true;
        } catch (JSONException e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Builds the label list with the title first, so real items start at position 1, then selects
     * the loaded address's road type or province according to the spinner tag.
     */
    private void fillSpinner(Map<String, String> map, Spinner spinner, JSONArray jsonArray, String title) {

        ArrayList<String> arrayList = new ArrayList<>();

        // Without an activity the adapter can't be built, so nothing is written, not even to the
        // map.
        if(getActivity() == null){
            return;
        }
        arrayList.add(title);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                // Example: the object {"Id":"7","Descripcion":"Calle"} adds the map entry Calle→7
                // and the label Calle at the next position.
                map.put(object.getString(JSON_OBJECT_DESCRIPTION), object.getString(JSON_OBJECT_ID));
                arrayList.add(object.getString(JSON_OBJECT_DESCRIPTION));
            } catch (JSONException e) {
                // se ignora el elemento que no se pudo leer
            }
        }

        FormSpinnerAdapter dataAdapter = new FormSpinnerAdapter(getActivity(), arrayList);

        spinner.setAdapter(dataAdapter);

        String spinnerTag = (String) spinner.getTag();

        // The cast relies on the maps passed in being the HashMaps created in onCreateView.
        if (spinnerTag.equalsIgnoreCase(ROAD_TAG)) {
            roadSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, address != null ? address.getTipoDireccion() : null);
        } else {
            provinceSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, address != null ? address.getProvincia() : null);
        }
    }

    /**
     * Same flow as doSpinnerCommunication, but Retrofit already delivers typed items, so no JSON
     * parsing is needed; only the provinces tag is handled.
     */
    private void doSpinnerCommunicationV2(Call<List<IdDescriptionItem>> call, final String id) {
        CallHandler.getInstance().startCall(call);

        call.enqueue(new BaseCallback<List<IdDescriptionItem>>(getActivity()) {
            @Override
            public void success(Call<List<IdDescriptionItem>> call, Response<List<IdDescriptionItem>> response) {


                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    List<IdDescriptionItem> responseList = response.body();

                    // The activity is checked because the title string and the adapter need it and
                    // the fragment may be detached by the time the reply arrives.
                    if (AddressInfoFragment.this.getActivity() != null) {
                        if (id.equalsIgnoreCase(PROVINCES_TAG)) {
                            fillSpinner(provincesMap, provincesSpinner, responseList,
                                    AddressInfoFragment.this.getActivity().getResources().getString(R.string.newproduct_address_sp_province));
                        }
                    }
                }
            }

            @Override
            public void fail(Call<List<IdDescriptionItem>> call, Throwable t) {
                // failed
            }
        });
    }

    /**
     * Método que llena el spinner con los elementos recibidos y guarda la relación descripción-id en el mapa
     * @param map - relación descripción-id de los elementos
     * @param spinner - el spinner a llenar
     * @param items - elementos que se mostrarán
     * @param title - el título del texto que contendrá el spinner
     */
    private void fillSpinner(Map<String, String> map, Spinner spinner, List<IdDescriptionItem> items, String title) {

        ArrayList<String> arrayList = new ArrayList<>();

        if(getActivity() == null){
            return;
        }
        arrayList.add(title);

        for (int i = 0; i < items.size(); i++) {
            IdDescriptionItem item = items.get(i);
            map.put(item.getDescription(), item.getId());
            arrayList.add(item.getDescription());
        }

        FormSpinnerAdapter dataAdapter = new FormSpinnerAdapter(getActivity(), arrayList);

        spinner.setAdapter(dataAdapter);

        String spinnerTag = (String) spinner.getTag();

        // Same preselection as the JSON overload, so both sources leave the selected position in
        // the same field.
        if (spinnerTag.equalsIgnoreCase(ROAD_TAG)) {
            roadSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, address != null ? address.getTipoDireccion() : null);
        } else {
            provinceSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, address != null ? address.getProvincia() : null);
        }
    }

    /**
     * Método para seleccionar en el spinner el elemento cuyo id coincide con el recibido
     * @param spinner
     * @param map
     * @param selectedItem - id del elemento a seleccionar
     * @return posición seleccionada del spinner
     */
    private int setSpinnerSelectedItem(Spinner spinner, HashMap<String, String> map, String selectedItem) {

        // The id is turned into a key with Common_operations.getKey, then the adapter is scanned
        // for a label equal to it ignoring case; for example, id 7 stored for Calle selects the
        // first position labelled Calle, such as 1.
        if (selectedItem != null) {
            String key = Common_operations.getKey(map, selectedItem);
            //Si el valor que devuelve el json coincide con el item que hemos recibido, entonces seteamos ese item
            for (int i = 0; i < spinner.getCount(); i++) {
                String spinnerText = spinner.getAdapter().getItem(i).toString();
                if (spinnerText != null && spinnerText.equalsIgnoreCase(key)) {
                    spinner.setSelection(i);
                    return i;
                }
            }
        }

        // No id, or no matching label, falls back to the title at position 0, which
        // validateContentChanges treats as no choice.
        spinner.setSelection(0);


        return 0;
    }

    public void clearContent() {
        // An empty Address blanks the text fields through updateViews and refills the spinners,
        // which select the title when the address has no matching id.
        setContent(new Address());
    }

    public void setContent(Address address){
        // fillSpinners runs again so the spinners preselect this address's ids; it needs the views
        // from onCreateView and issues a new provinces request on each call.
        this.address = address;
        fillSpinners();
        updateViews();
    }

    public void setAddressType(String type) {
        // Only affects later provinces requests, so it must come before the view is created or
        // before setContent.
        this.typeAddress = type;
    }

    public Address getContent(){
        // Returns the stored address, not the form's current input; getViewsContent or
        // updateContentFromViews give that.
        return address;
    }



    /**
     * Método que se encarga de pasar la información que está en el formulario
     * @return la clase Address, con toda su información
     */
    public Address getViewsContent() {

        // Starts from a copy of the loaded address so fields the form does not show carry over,
        // then overwrites the ones it does.
        Address calle = new Address();

        if(this.address != null){
            this.address.copyTo(calle);
        }

        // Optional fields become an empty string when blank, while street name, postal code and
        // locality are copied as typed.
        calle.setPuerta(!Common_operations.isEmpty(doorEditText) ? doorEditText.getText().toString() : "");
        calle.setPiso(!Common_operations.isEmpty(flatEditText) ? flatEditText.getText().toString() : "");
        calle.setCodigoPostal(postalCodeEditText.getText().toString());
        calle.setEscalera(!Common_operations.isEmpty(stairsEditText) ? stairsEditText.getText().toString() : "");
        calle.setNumero(!Common_operations.isEmpty(streetNumberEditText) ? streetNumberEditText.getText().toString() : "");
        calle.setNombre(streetNameEditText.getText().toString());
        calle.setPoblacion(populationEditText.getText().toString());

        String selectedProvince = provincesSpinner.getSelectedItem() != null ? provincesSpinner.getSelectedItem().toString() : null;
        // The selected label is mapped back to its id; the title entry normally has no map entry,
        // so an unselected spinner gives a null id.
        calle.setProvincia(provincesMap.get(selectedProvince));

        String selectedRoad = roadTypeSpinner.getSelectedItem() != null ? roadTypeSpinner.getSelectedItem().toString() : null;
        calle.setTipoDireccion(roadMap.get(selectedRoad));

        // only spain
        calle.setPais("1efd3535-ec4a-e411-9409-005056b21773");

        return calle;
    }

    private boolean hasValidPostalCodeFormat(EditText postalCodeEditText, String errorMessage) {

        if (postalCodeEditText != null) {

            String postalCode = postalCodeEditText.getText().toString();

            // isDigitsOnly runs before Integer.valueOf so parsing can't throw. It accepts five
            // digits whose value is between 1000 and 52999: "28001" passes, "00999" fails as 999
            // is not above 999, and "53000" fails the upper bound.
            if (postalCode.length() == 5 && TextUtils.isDigitsOnly(postalCode) && Integer.valueOf(postalCode) > 999 && Integer.valueOf(postalCode) < 53000) {
                postalCodeEditText.setError(null);
                return true;
            } else {
                postalCodeEditText.setError(errorMessage);
                // Focus moves to the field so its error is shown to the user.
                postalCodeEditText.requestFocus();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean hasEnabledContent() {
        return enableContent;
    }

    /**
     * Establece la visibilidad de los elementos visuales
     * @param visible bolean para decir si la vista está visible u oculta
     */
    public void setVisibility(boolean visible) {
        isVisible = visible;
        if (rootView != null) {
            // GONE removes the form from the layout rather than only hiding it.
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The views must exist, so this can only be called after onCreateView; the country spinner is
     * left disabled.
     */
    public void setEnableContent(boolean enableContent, boolean updateContent) {
        this.enableContent = enableContent;

        streetNameEditText.setEnabled(enableContent);
        streetNumberEditText.setEnabled(enableContent);
        flatEditText.setEnabled(enableContent);
        stairsEditText.setEnabled(enableContent);
        doorEditText.setEnabled(enableContent);
        populationEditText.setEnabled(enableContent);
        postalCodeEditText.setEnabled(enableContent);
        roadTypeSpinner.setEnabled(enableContent);
        provincesSpinner.setEnabled(enableContent);

        // Errors are dropped when disabling so a locked form shows no stale messages.
        if(!enableContent){
            clearErrors();
        }

        // With updateContent the text fields are reset to the stored address, discarding edits.
        if (address != null && updateContent) {
            updateViews();
        }
    }

    public void setEnableContent(boolean enableContent) {
        // Changes only the enabled state and keeps the current input.
        setEnableContent(enableContent, false);
    }

    private void clearAddressFields(){

        populationEditText.setText("");
        postalCodeEditText.setText("");
        doorEditText.setText("");
        flatEditText.setText("");
        streetNumberEditText.setText("");
        stairsEditText.setText("");
        streetNameEditText.setText("");

        // Positions are reset along with the spinners so validateContentChanges sees them as
        // unchosen.
        provincesSpinner.setSelection(0);
        provinceSpinnerSelected = 0;
        roadTypeSpinner.setSelection(0);
        roadSpinnerSelected = 0;

        populationEditText.setError(null);
        postalCodeEditText.setError(null);
        streetNameEditText.setError(null);
    }

    public void updateViews(){
        // Nothing to show before setContent; spinners are not touched here and get their selection
        // from fillSpinner.
        if(address == null){
            return;
        }

        populationEditText.setText(address.getPoblacion() != null ? address.getPoblacion() : "");
        postalCodeEditText.setText(address.getCodigoPostal() != null ? address.getCodigoPostal() : "");
        doorEditText.setText(address.getPuerta() != null ? address.getPuerta() : "");
        flatEditText.setText(address.getPiso() != null ? address.getPiso() : "");
        stairsEditText.setText(address.getEscalera() != null ? address.getEscalera() : "");
        streetNameEditText.setText(address.getNombre() != null ? address.getNombre() :"");
        streetNumberEditText.setText(address.getNumero() != null ? address.getNumero() : "");
    }

    public void updateContentFromViews(){
        // Replaces the stored address with the form's values, so a later checkContentChanges
        // compares against this input.
        address = getViewsContent();
    }

    public boolean checkContentChanges() {

        if (address == null){
            // A missing address becomes an empty one, so any filled field or chosen spinner counts
            // as a change.
            address = new Address();
        }


        // Returns at the first changed field; text fields are checked first, then spinner ids.
        if (checkEditTextChanges(streetNameEditText, address.getNombre(), "la dirección")) return true;

        if(checkEditTextChanges(stairsEditText, address.getEscalera(), "la escalera")) return true;

        if(checkEditTextChanges(doorEditText, address.getPuerta(), "la puerta")) return true;

        if(checkEditTextChanges(flatEditText, address.getPiso(), "el piso")) return true;

        if(checkEditTextChanges(streetNumberEditText, address.getNumero(), "el número")) return true;

        if(checkEditTextChanges(postalCodeEditText, address.getCodigoPostal(), "el código postal")) return true;

        if(checkEditTextChanges(populationEditText, address.getPoblacion(), "la localidad")) return true;

        /*PROVINCIA*/
        if(checkSpinnerChanges(provincesSpinner, provincesMap, address.getProvincia(), "la provincia")) return true;

        /*VIA*/
        if(checkSpinnerChanges(roadTypeSpinner, roadMap, address.getTipoDireccion(), "la vía")) return true;

        return false;
    }

    /**
     *
     * @param spinnerProvince - spinner a comprobar
     * @param map - relación descripción-id de los elementos del spinner
     * @param addressProvinceId - Id sacado de la dirección
     * @return true si se modificó el spinner.
     */
    private boolean checkSpinnerChanges(Spinner spinnerProvince, Map<String, String> map, String addressProvinceId, String spinnerDescription){

        // Example: stored id 7 with the selected label Calle mapping to 7 is no change; stored
        // null with the title selected gives a null id and is no change; stored null with Calle
        // selected is a change.
        String selectName = spinnerProvince.getSelectedItem() != null ? spinnerProvince.getSelectedItem().toString() : null;

        String IdProvincia = map.get(selectName);


        if(addressProvinceId != null) {
            if (!addressProvinceId.equals(IdProvincia)){
                return true; // el id del spinner no es igual que el id cargado de address
            }
        }else {
            if(IdProvincia != null && IdProvincia.trim().length() > 0){
                return true; // El id del spinner tiene un valor pero de dirección no tiene nada.
            }
        }

        return false;

    }

    public boolean validateContentChanges() {

        // Spinner messages are collected for a single toast, while empty text fields get inline
        // errors.
        String msg ="";

        // The postal code format is checked only when the four required fields are filled, because
        // || stops at the first true; when it runs it sets its own error and takes focus.
        if(Common_operations.isEmpty(streetNameEditText) || Common_operations.isEmpty(streetNumberEditText) || Common_operations.isEmpty(populationEditText) || Common_operations.isEmpty(postalCodeEditText)
                ||  !hasValidPostalCodeFormat(postalCodeEditText, getString(R.string.newproduct_postal_code_invalid))
                || provinceSpinnerSelected == 0 || roadSpinnerSelected == 0){

            if(Common_operations.isEmpty(streetNameEditText) && getActivity() != null){
                streetNameEditText.setError(getActivity().getString(R.string.newproduct_address_empty));
            }

            if(Common_operations.isEmpty(streetNumberEditText)){
                streetNumberEditText.setError(getActivity().getString(R.string.newproduct_num_empty));
            }

            if(Common_operations.isEmpty(populationEditText)){
                populationEditText.setError(getActivity().getString(R.string.newproduct_locality_empty));
            }

            if(Common_operations.isEmpty(postalCodeEditText)){
                postalCodeEditText.setError(getString(R.string.newproduct_postal_code_invalid));
            }

            // Example: with neither spinner chosen the toast has two lines, each starting with a
            // dash.
            if(provinceSpinnerSelected == 0){
                msg = msg + "- " + getActivity().getString(R.string.newproduct_choose_province_msg);
            }

            if(roadSpinnerSelected == 0){
                if(msg.length() > 0){msg = msg + "\n";}
                msg = msg + "- " + getActivity().getString(R.string.newproduct_choose_road_msg);
            }

            // No toast is shown when only text fields failed, since those show inline errors.
            if(msg.length() > 0){Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();}
            return false;
        } else {
            return true;
        }
    }
}
