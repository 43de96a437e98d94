/*
 * Screen for editing a client's postal address. It reads the client and an optional address as
 * JSON extras, fills the text fields, and loads province and road-type lists into two spinners.
 * Provinces always come from the v2 CRM service as id/description items. Road types come from the
 * cache when present, otherwise from the older service as a JSON string that is then cached. Each
 * spinner keeps a description-to-id map beside its adapter, and after each load the spinner is
 * moved to the row matching the address's stored value.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.IdDescriptionItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateAdressActivity extends BaseActivity implements CallHandler.CallHandlerListener {
    /**
     * Both extras hold JSON strings that Gson turns into Client and Address in onCreate.
     */
    public static final String CLIENT_KEY = "clientKey";
    public static final String ADDRESS_KEY = "addressKey";
    private NotificationDialog dialog;

    // etiquetas del json que utilizaremos para cargar los datos en los elementos
    private static final String COUNTRIES_TAG = "countries";
    private static final String PROVINCES_TAG = "provinces";
    private static final String ROAD_TAG = "road";
    /**
     * Every object in a road-type array must carry both of these keys, or it is skipped when the
     * spinner is filled.
     */
    private static final String JSON_OBJECT_ID = "Id";
    private static final String JSON_OBJECT_DESCRIPTION = "Descripcion";
    private static final String MAP_ID = "Id";
    private static final String MAP_DESCRIPTION = "Descripcion";

    private CallHandler callHandler;
    private Gson gson;
    private Client client;
    private Spinner countriesSpinner;

    private Spinner provincesSpinner;
    private Spinner roadSpinner;
    /**
     * Positions include the hint row, so 0 means nothing real is chosen.
     */
    private int provincesSpinnerSelected;
    private int roadSpinnerSelected;

    /**
     * Maps a shown description to its id; when two items share a description, the later id wins.
     */
    private HashMap<String, String> provincesMap;
    private HashMap<String, String> roadMap;
    private String addressType;

    //Valores iniciales
    public EditText editDireccion,editLocalidad,editCp,editNum,editPiso,editPuerta,editEscalera;

    public String pais,provincia, tipoVia;
    private Address address;

    @Override
    public String getTrackableScreenName() {
        return this.getLocalClassName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_address_activity);

        // This literal is the address-type argument sent with the province request.
        addressType = "addressType";
        provincesMap = new HashMap<>();
        roadMap = new HashMap<>();

        // iniciamos el elemento para las llamadas
        callHandler = CallHandler.getInstance();
        // Registered with the shared handler here and removed in onDestroy.
        callHandler.addCallHandlerListener(this);

        gson = new Gson();

        editDireccion = (EditText) findViewById(R.id.etx_adresse);
        editLocalidad = (EditText) findViewById(R.id.etx_Localidad);
        editCp = (EditText) findViewById(R.id.etx_cp);
        editNum = (EditText) findViewById(R.id.etx_numero);
        editPiso = (EditText) findViewById(R.id.etx_piso);
        editPuerta = (EditText) findViewById(R.id.etx_puerta);
        editEscalera = (EditText) findViewById(R.id.etx_escalera);

        roadSpinner = (Spinner) findViewById(R.id.spin_via);
        // fillSpinner branches on this String tag to decide which address field and which
        // selection counter it uses.
        roadSpinner.setTag(ROAD_TAG);

        // Both spinners are turned back on at the end of onCreate, once the loads have been
        // started.
        roadSpinner.setEnabled(false);

        roadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the user's latest pick, overwriting the position set when the list was
                // loaded.
                roadSpinnerSelected= position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        provincesSpinner = (Spinner) findViewById(R.id.spin_provincia);
        provincesSpinner.setTag(PROVINCES_TAG);

        provincesSpinner.setEnabled(false);

        provincesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                provincesSpinnerSelected= position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A client extra is required: Gson returns null for the empty default, and the log call
        // below then dereferences client. A missing address extra just leaves address null.
        client = gson.fromJson(getIntent().getExtras().getString(CLIENT_KEY,""), Client.class);
        address = gson.fromJson(getIntent().getExtras().getString(ADDRESS_KEY,""), Address.class);
        tolog("UPDATE DIR CLIENT "+client.toString());


        // address is already set at this point, so each fill can preselect from it; the cached
        // road path fills at once, while the province and uncached road lists fill when their
        // responses arrive.
        fillSpinners();
        // Fields are blanked first, so without an address the form stays empty.
        clearInfo();

        roadSpinner.setEnabled(true);
        provincesSpinner.setEnabled(true);

        if (address != null) {
            setInfoView(address);
        }

    }

    private void clearInfo() {
        editDireccion.setText("");
        editLocalidad.setText("");
        editCp.setText("");
        editNum.setText("");
        editPiso.setText("");
        editPuerta.setText("");
        editEscalera.setText("");
    }



    /**
     * Copies the text fields and keeps the raw country, province and road-type values; spinner
     * rows are chosen separately in fillSpinner from the address field.
     */
    private void setInfoView(final Address address) {
        editDireccion.setText(address.getNombre());
        editLocalidad.setText(address.getPoblacion());
        editCp.setText(address.getCodigoPostal());
        editNum.setText(address.getNumero());
        editPiso.setText(address.getPiso());
        editPuerta.setText(address.getPuerta());
        editEscalera.setText(address.getEscalera());

        pais = address.getPais();
        provincia=address.getProvincia();
        tipoVia=address.getTipoDireccion();

        tolog( " datos tipo via "+ tipoVia);
        tolog( " datos tipo pais "+ pais);
        tolog( " datos tipo provincia "+ provincia);

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the shared handler lets go of this screen.
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();

    }



    /**
     * A null message makes the dialog show the generic error title.
     */
    private void showCloseErrorMessage(Class targetActivity) {
        showCloseErrorMessage(null, targetActivity);
    }

    /**
     * Any open dialog is dismissed before the new one replaces it, so at most one is showing.
     * Confirm closes it and navigates to targetActivity; cancel does nothing.
     */
    private void showCloseErrorMessage(String message, final Class targetActivity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new NotificationDialog(UpdateAdressActivity.this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                NavigationHandler.startActivityAnimated(UpdateAdressActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() {
            }
        };
        dialog.setMessages((message == null || message.isEmpty()) ?
                        getString(R.string.error_message_generic_title) : message,
                getString(R.string.accept),
                null);
        dialog.show();
    }

    /****** **Communications ******** **/

    /**
     * Fills the provinces and road spinners
     */
    private void fillSpinners() {
        // This older client is needed only when road types are not cached.
        CrmAPI crmCallple = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);
        Call<List<IdDescriptionItem>> callProvincias_v2 = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2))
                .getProvincias(session.getLanguage(), addressType);
        // Provinces have no cache, so this request is sent on every opening.
        doSpinnerCommunicationV2(callProvincias_v2, PROVINCES_TAG);
        // The boolean result of the String overload is ignored, so a cached value that is not a
        // JSON array leaves the road spinner without an adapter and sends no request.
        if (cache.getTiposVia() != null) {
            fillSpinner(roadMap, roadSpinner, cache.getTiposVia(),
                    getResources().getString(R.string.address_layout_select_road));
        } else {
            Call<ServiceResponse<String>> callTiposDireccion = crmCallple.getTiposDireccion(session.getLanguage());
            doSpinnerCommunication(callTiposDireccion, ROAD_TAG);
        }
    }

    /**
     * Executes spinner call
     ** @param call */
    private void doSpinnerCommunication(Call<ServiceResponse<String>> call, String tag) {
        // The call is registered with the shared handler before it is queued, so listeners hear
        // that it started.
        CallHandler.getInstance().startCall(call);
        call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // Only a successful response with a body and a non-null respuesta string fills a
                // spinner; anything else, or a string that is not a JSON array, leaves the spinner
                // as it was.
                if (response.errorBody() == null && response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONArray jsonArray = null;
                            if (response.body().getRespuesta() != null) {
                                jsonArray = new JSONArray(response.body().getRespuesta());
                                if (tag.equalsIgnoreCase(PROVINCES_TAG)) {
                                    fillSpinner(provincesMap, provincesSpinner, jsonArray,
                                            getResources().getString(R.string.newproduct_address_sp_province));
                                } else if (tag.equalsIgnoreCase(ROAD_TAG)) {
                                    fillSpinner(roadMap, roadSpinner, jsonArray,
                                            getResources().getString(R.string.address_layout_select_road));
                                    // The raw string is cached only after it parsed as an array,
                                    // so later openings of the screen skip this request.
                                    cache.setTiposVia(response.body().getRespuesta());
                                }
                            }
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }
                }

            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable error) {
            }
        });
    }

    private void doSpinnerCommunicationV2(Call<List<IdDescriptionItem>> call, final String tag) {
        // Same registration as the older path, but the body arrives already mapped to items, with
        // no JSON parsing.
        CallHandler.getInstance().startCall(call);
        call.enqueue(new BaseCallback<List<IdDescriptionItem>>(this) {
            @Override
            public void success(Call<List<IdDescriptionItem>> call, Response<List<IdDescriptionItem>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // Only the provinces tag is handled here; any other tag's response is dropped.
                    if (response.body() != null && tag.equalsIgnoreCase(PROVINCES_TAG)) {
                        fillSpinner(provincesMap, provincesSpinner, response.body(),
                                getResources().getString(R.string.newproduct_address_sp_province));
                    }
                }

            }

            @Override
            public void fail(Call<List<IdDescriptionItem>> call, Throwable error) {
            }
        });
    }

    /**** *** *** Filling methods*** *** ****/

    /**
     * Fills a spinner giving the data on the JSON and a hint text
     * @param spinner the spinner to be charged
     * @param data the data as string
     *  @param hint the initial text
     * */
    private boolean fillSpinner(Map<String, String> map, Spinner spinner, String data, String hint) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);
            fillSpinner(map, spinner, jsonArray, hint);
            // True means only that the string was an array; objects inside it may still have been
            // skipped.
            return true;
        } catch (JSONException e) {
            e.getMessage();
        }
        // False means the string was not a JSON array and the spinner was left untouched.
        return false;
    }

    /**
     * Fills a spinner giving the data on the JSON and a hint text
     * @param map
     * @param spinner the spinner to be charged
     * @param data the data as JSONArray
     * @param hint the initial text
     * */
    private void fillSpinner(Map<String, String> map, Spinner spinner, JSONArray data, String hint) {
        List<String> values = new ArrayList<String>();
        // The hint sits at position 0, so the item at array index i shows at position i+1; for
        // example, [{"Id":"1","Descripcion":"Calle"}] yields rows [hint, "Calle"] and map
        // {"Calle":"1"}.
        values.add(hint);

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsonObject = data.getJSONObject(i);
                // Both keys are read before put, so an object missing either one throws and is
                // skipped whole, from both the map and the rows.
                map.put(jsonObject.getString(JSON_OBJECT_DESCRIPTION), jsonObject.getString(JSON_OBJECT_ID));
                values.add(jsonObject.getString(JSON_OBJECT_DESCRIPTION));
            } catch (JSONException j) {
            }
        }
        FormSpinnerAdapter formSpinnerAdapter = new FormSpinnerAdapter(this, values);
        spinner.setAdapter(formSpinnerAdapter);
        String spinnerValue = null;
        // The tag set in onCreate picks which stored field drives the preselection and which
        // counter receives the result.
        if (((String) spinner.getTag()).equalsIgnoreCase(ROAD_TAG)) {
            if (address!=null) spinnerValue = address.getTipoDireccion();
            tolog(" spinnerValue road " + spinnerValue);
            // The cast holds because callers pass the HashMap fields roadMap and provincesMap.
            roadSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, spinnerValue);
        } else {
            if (address!=null) spinnerValue = address.getProvincia();
            tolog( " spinnerValue provincia " + spinnerValue);
            provincesSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, spinnerValue);
        }

    }

    /**
     * Fills a spinner giving the data on the list and a hint text
     * @param map
     * @param spinner the spinner to be charged
     * @param data the data as a list of items
     * @param hint the initial text
     * */
    private void fillSpinner(Map<String, String> map, Spinner spinner, List<IdDescriptionItem> data, String hint) {
        List<String> values = new ArrayList<String>();
        values.add(hint);

        for (int i = 0; i < data.size(); i++) {
            IdDescriptionItem item = data.get(i);
            // A repeated description overwrites the earlier id in the map but still adds a second
            // row.
            map.put(item.getDescription(), item.getId());
            values.add(item.getDescription());
        }

        FormSpinnerAdapter formSpinnerAdapter = new FormSpinnerAdapter(this, values);
        spinner.setAdapter(formSpinnerAdapter);
        String spinnerValue = null;
        if (((String) spinner.getTag()).equalsIgnoreCase(ROAD_TAG)) {
            if (address!=null) spinnerValue = address.getTipoDireccion();
            roadSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, spinnerValue);
        } else {
            if (address!=null) spinnerValue = address.getProvincia();
            provincesSpinnerSelected = setSpinnerSelectedItem(spinner, (HashMap<String, String>) map, spinnerValue);
            tolog( " spinnerValue provincia " + spinnerValue);

        }

    }



    /**
     * Returns the position it selects: 0, the hint, when there is no stored value or no row
     * matches.
     */
    private int setSpinnerSelectedItem(Spinner spinner, HashMap<String, String> spinnerValuelist, String spinnerValueString) {
        if (spinnerValueString != null) {
            tolog( " spinnerValuelist value " + spinnerValueString);
            // The key found for the stored value is compared against row texts, which are the
            // map's description keys.
            String spinnerKey = Common_operations.getKey(spinnerValuelist, spinnerValueString);
            tolog( " spinnerValuelist key " + spinnerKey);
            for (int i = 0; i < spinner.getCount(); i++) {
                // Rows are compared ignoring case; with rows [hint, "Madrid"], a key of "madrid"
                // selects and returns 1.
                String spinnerItem = spinner.getAdapter().getItem(i).toString();
                tolog(" spinnerValuelist spinnerItem "+i+"  "+spinnerItem);
                if (spinnerItem != null) {
                    if (spinnerItem.equalsIgnoreCase(spinnerKey)) {
                        spinner.setSelection(i);
                        return i;
                    }
                }
            }
        }
        // Fallback when nothing matched: the hint row.
        spinner.setSelection(0);
        return 0;
    }

    /**** *** *** CallHandlerListener callbacks *** *** ****/
    @Override
    public void startedCall(Call call) {

    }

    /**
     * Notifications from the shared handler are accepted but change nothing on this screen.
     */
    @Override
    public void finishedCall(Call call) {

    }

    @Override
    public void cancelledCall(Call call) {

    }

    private void updateAddressSectionAndModel(Address address) {

    }

    /**** *** *** Service responses *** *** ****/


    private void doGetAddressCommunication(String addressId) {
        // Fetches one address by id using the session token. An error body, a failed status, an
        // empty body or a transport failure shows an error dialog whose confirm opens
        // MenuActivity.
        CrmAPIv2 crmCallMapped = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2));
        Call<Address> callAddress = crmCallMapped.getAddressMapped(session.getToken(), session.getLanguage(), addressId);
        callHandler.startCall(callAddress);
        callAddress.enqueue(new BaseCallback<Address>(this) {
            @Override
            public void success(Call<Address> call, Response<Address> response) {
                if (response.errorBody() != null || !response.isSuccessful() || response.body() == null) {
                    showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
                    return;
                }
                // This local shadows the address field, so the field keeps its value; only
                // updateAddressSectionAndModel receives the response.
                Address address = response.body();
                updateAddressSectionAndModel(address);
            }
            @Override
            public void fail(Call<Address> call, Throwable error) {
                showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
            }
        });
    }

}
