/*
 * Drives a screen where a signed-in client picks a promotion, sees its price breakdown, confirms a
 * delivery address and requests new devices. onCreate binds the views and calls
 * do_user_communication, which caches the client and then either loads all data through
 * do_communications_and_fill_data or first shows a quantity picker in showEnterpriseClientLayout.
 * The network callbacks share the connections counter, and the progress dialog is stopped when
 * that counter drops to zero. Picking a promotion or entering a code runs
 * do_promotion_communication, which prices the match and sets selectedPromo. The request button
 * then validates the address and sends both through do_request_device_communication.
 */
package com.dalvonex.appmovil.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.api.CustomCallbackV2;
import com.dalvonex.appmovil.api.CustomCallbackV3;
import com.dalvonex.appmovil.customViews.FontCache;
import com.dalvonex.appmovil.model.AcquirePromotion;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.DialogNewProduct;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.IdDescriptionItem;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.DescuentoPromocion;
import com.dalvonex.appmovil.utils.Promocion;
import com.dalvonex.appmovil.utils.PromocionCliente;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for its own labels and buttons, and as the item listener for the
 * promotion, province and road spinners. The quantity spinner gets a separate anonymous listener
 * in showEnterpriseClientLayout.
 */
public class NewProductActivity extends TrackableActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Process-wide cache holding the client, the app configuration and the province and road-type
     * JSON. Several methods dereference getClient() without a check, so they depend on
     * do_user_communication having stored a client first.
     */
    private CachedData cache;
    private ProgressDialog custom_progress_diag;
    private SessionData session;
    private Spinner  sp_provinces, sp_types, sp_road, sp_num_products;
    private Button btn_request;
    private LinearLayout btn_promotional_code;
    /**
     * Set only when a promotion is applied by code. do_spinner_communication reads it after the
     * promotion list reloads to select the matching row.
     */
    private String id_promotion_selected;
    private EditText promotional_code_content;
    private Dialog dialog;
    private JSONArray arrayErrors;
    /**
     * Maps a province's display text to its server id. It is rebuilt in doProvincesCommunication
     * and read by copy_form_to_address, check_address_changes and, through a reverse lookup, by
     * fill_address_fields.
     */
    private HashMap <String, String > provinces_map;
    /**
     * Maps a road type's display text to its server id. It is filled by do_spinner_communication
     * or fill_spinner, and the spinner's placeholder row at position 0 has no entry in it.
     */
    private HashMap <String, String > road_map;
    private Properties properties;
    /**
     * Delivery address sent with the request. It is loaded from the server, or created in onClick
     * when the client has none, and then overwritten from the form by copy_form_to_address.
     */
    private Address del_address;
    private LinearLayout address_layout;
    /**
     * Stays true until updateAddressView shows a loaded address. While true, onClick takes the
     * new-address path, which needs the form to be opened and filled.
     */
    private boolean noAddress = true;
    private TextView lbl_price_annual, lbl_price_device, lbl_price_shipping, lbl_total_price, lbl_total_price_leyend;
    private EditText et_address, et_flat, et_stairs, et_door, et_number, et_locality, et_postal_code;
    /**
     * Spinner positions recorded by onItemSelected, fill_address_fields and
     * do_spinner_communication. check_fields uses sp_road_selected == 0 to detect that no road
     * type was chosen.
     */
    private int sp_provinces_selected, sp_types_selected, sp_road_selected;
    /**
     * Number of requests in flight. It is incremented before each enqueue and decremented in both
     * success and fail, so the progress dialog is stopped only when the last pending request
     * finishes.
     */
    private int connections = 0;
    /**
     * Requested device count. It starts at 1 and is replaced by the quantity spinner's position,
     * which for rows 1..N equals the quantity shown on that row.
     */
    private int sp_num_products_selected = 1;
    /**
     * False until the first onItemSelected event arrives. That event is consumed only to flip this
     * flag, whichever spinner sent it.
     */
    private boolean avoid_itemSelectedListener = false;
    /**
     * Promotion whose prices are on screen. It is null when none is chosen, and onClick refuses to
     * send a request while it is null.
     */
    private Promocion selectedPromo = null;

    private ArrayList<AsyncTask> tasksList;
    private TextView address_configuration_cancel_label;
    private TextView address_configuration_label;
    private TextView lbl_address;
    private ImageView imgBack;
    private LinearLayout layout_lbl_address;
    /**
     * True while the form holds an existing address that the user opened for editing. onClick then
     * validates and compares the form before sending, and the cancel label restores the fields.
     */
    private boolean address_modified = false;
    /**
     * Client promotions in the order they were added to sp_types. Spinner position p corresponds
     * to index p - 1 because row 0 is the prompt.
     */
    private ArrayList<PromocionCliente> promociones;
    /**
     * Set once a promotion has been applied by code. It makes do_spinner_communication select that
     * promotion after the list reloads, instead of the prompt row.
     */
    private boolean requesting_promotion = false;
    /**
     * Last handled sp_types position, compared in onItemSelected to skip repeated events.
     */
    private int lastSpinnerPosition=0;
    /**
     * Default price legend, tax text plus the yearly-total text. It is restored whenever the
     * promotion spinner goes back to position 0.
     */
    private String leyenda;


    /**
     * Shows the promotion's maintenance, activation and shipping amounts and their sum. Each
     * amount is formatted with two decimals; a positive value has its '.' replaced with ',', and a
     * zero or negative value is shown as "0". For example, 12.5 becomes "12,50", which is
     * displayed as "12,50€", or as "€12.50" when the session language is "en".
     */
    private void apply_promotion ( Promocion selectedPromo ){

        // The DescuentoPromocion holds the amounts to display, not the discounts themselves.
        // calculoDescuento fills each amount with either the full cost or the reduced one.
        DescuentoPromocion descuento =  calculoDescuento( selectedPromo );
        double total = calculoTotal( selectedPromo , descuento );


        // DecimalFormat built from a pattern uses the default locale's symbols, so on a
        // comma-decimal locale the replace calls below find no '.' to change.
        DecimalFormat df = new DecimalFormat("#0.00");

        String desc_mant = df.format( descuento.getDescuento_mantenimiento() );
        if ( descuento.getDescuento_mantenimiento() > 0 ) desc_mant = desc_mant.replace(".", ",");
        else desc_mant = "0";
        String desc_alta = df.format( descuento.getDescuento_alta() );
        if ( descuento.getDescuento_alta() > 0 ) desc_alta = desc_alta.replace(".", ",");
        else desc_alta = "0";
        String desc_envio = df.format( descuento.getDescuento_envio() );
        if ( descuento.getDescuento_envio() > 0 ) desc_envio = desc_envio.replace(".", ",");
        else desc_envio = "0";
        String total_str = df.format( total );
        if ( total > 0 ) total_str = total_str.replace(".", ",");
        else total_str = "0";


        // Only with a cached client does the layout depend on the language and the legend change.
        // Without a client, the euro sign always follows the number and the legend is left as it
        // was.
        if ( cache.getClient() != null ) {
            if ( "en".equals( session.getLanguage() ) ){
                // For English, the commas added above are turned back into dots and the currency
                // sign is placed first. The total label carries no currency sign in either branch.
                lbl_price_annual.setText( "\u20ac" +  desc_mant.replace(",",".")  );
                lbl_price_device.setText("\u20ac" +  desc_alta.replace(",",".")  );
                lbl_price_shipping.setText("\u20ac" +  desc_envio.replace(",",".")  );
                lbl_total_price.setText("" +  total_str.replace(",",".")  );
            }
            else {
                lbl_price_annual.setText( desc_mant + "\u20ac" );
                lbl_price_device.setText( desc_alta + "\u20ac" );
                lbl_price_shipping.setText( desc_envio + "\u20ac" );
                lbl_total_price.setText( "" + total_str );
            }

            String iva = getString(R.string.tax);
            // Combines the tax text with the promotion's own price legend. selectedPromo here is
            // the parameter, which shadows the field.
            lbl_total_price_leyend.setText( iva + "\n" + selectedPromo.getLeyenda_precio() );
        }
        else {
            lbl_price_annual.setText( desc_mant + "\u20ac" );
            lbl_price_device.setText( desc_alta + "\u20ac" );
            lbl_price_shipping.setText( desc_envio  + "\u20ac" );
            lbl_total_price.setText( "" + total_str );
        }
    }

    /**
     * Works out the amount to show for each of the three fees: maintenance, activation ("alta")
     * and shipping. With no fixed and no percentage discount, the base cost is stored and the
     * fee's flag stays false. Otherwise the flag is set and a nonzero fixed value is stored as the
     * amount itself, not subtracted from the cost. A nonzero percentage then overwrites it, so the
     * percentage wins when both are present.
     */
    private DescuentoPromocion calculoDescuento(Promocion promocion) {
        DescuentoPromocion precios = new DescuentoPromocion();


        if ( promocion.getDto_fijo_cuota_mant() ==  0 && promocion.getDto_porc_cuota_mant() == 0  )
            precios.setDescuento_mantenimiento( promocion.getCoste_mantenimiento() );
        else {
            precios.setBool_descuento_mantenimiento(true);
            if (promocion.getDto_fijo_cuota_mant() != 0 ) precios.setDescuento_mantenimiento(promocion.getDto_fijo_cuota_mant());
            // Example: coste_mantenimiento 50 with dto_porc_cuota_mant 20 gives 50 - 20 * 50 / 100
            // = 40. A dto_fijo_cuota_mant of 15 alone would store 15.
            if (promocion.getDto_porc_cuota_mant() != 0 ){
                precios.setDescuento_mantenimiento(calculoPorcentaje(promocion.getDto_porc_cuota_mant(), promocion.getCoste_mantenimiento()));
            }

        }
        if ( promocion.getDto_fijo_cuota_alta() ==  0  && promocion.getDto_porc_cuota_alta() == 0 )
        precios.setDescuento_alta( promocion.getCoste_actual() );
        else {
            precios.setBool_descuento_alta(true);
            if ( promocion.getDto_fijo_cuota_alta() != 0 ) precios.setDescuento_alta(promocion.getDto_fijo_cuota_alta());
            if ( promocion.getDto_porc_cuota_alta() != 0 ) {
                precios.setDescuento_alta(calculoPorcentaje(promocion.getDto_porc_cuota_alta(), promocion.getCoste_actual()));
            }

        }
        // Shipping follows the same rule: coste_envio 10 with a 20 percent discount gives 8, and
        // with only a fixed value of 5 it gives 5.
        if ( promocion.getDto_fijo_cuota_envio() ==  0   && promocion.getDto_porc_cuota_envio() == 0 )
            precios.setDescuento_envio( promocion.getCoste_envio() );
        else {
            precios.setBool_descuento_envio(true);
            if (promocion.getDto_fijo_cuota_envio() != 0)
                precios.setDescuento_envio(promocion.getDto_fijo_cuota_envio());
            if  (promocion.getDto_porc_cuota_envio() != 0)
                precios.setDescuento_envio(calculoPorcentaje(promocion.getDto_porc_cuota_envio(), promocion.getCoste_envio()));
        }
        return precios;
    }

    /**
     * Returns the cost reduced by a percentage: cost minus pct * cost / 100. For example, 20 on 50
     * gives 40, 100 gives 0, and a value above 100 gives a negative result. Both arguments are
     * unboxed, so a null Double throws NullPointerException.
     */
    private Double calculoPorcentaje(Double dto_porcentaje, Double coste_actual) {
        return ( (double)coste_actual - ((double)dto_porcentaje * (double)coste_actual) / 100 );
    }

    /**
     * Sums the three amounts. When a flag is false, calculoDescuento has already stored the base
     * cost, so both branches of each ternary give the same number. With the examples above, 40 +
     * an activation of 10 + 8 gives 58.
     */
    private Double calculoTotal(Promocion promocion, DescuentoPromocion precios) {
        double costeEnvio = precios.isBool_descuento_envio() ? precios.getDescuento_envio() : promocion.getCoste_envio();
        double costeMantenimiento = precios.isBool_descuento_mantenimiento() ? precios.getDescuento_mantenimiento() : promocion.getCoste_mantenimiento();
        double costeAlta = precios.isBool_descuento_alta() ? precios.getDescuento_alta() : promocion.getCoste_actual();
        return costeEnvio + costeMantenimiento + costeAlta;
    }

    /**
     * Returns true when the form differs from del_address, and always false when del_address is
     * null. The street name counts as changed on any difference. The other text fields count as
     * changed only when the form text is non-empty and differs, or when the stored value is null
     * and the form has text, so emptying a field is not a change. Province and road type compare
     * the stored id with the id mapped from the spinner's selected text.
     */
    private boolean check_address_changes() {
        if ( del_address != null ) {
            if (del_address.getNombre() != null ) { if ( (del_address.getNombre()).compareTo(et_address.getText().toString()) != 0 ) return true; }
            else if (! Common_operations.isEmpty(et_address) ) return true;

            String temp = del_address.getEscalera();
            temp = et_stairs.getText().toString();
            if (del_address.getEscalera() != null ) { if ( (del_address.getEscalera()).compareTo(et_stairs.getText().toString()) != 0 && !Common_operations.isEmpty(et_stairs)) return true;  }
            else if (! Common_operations.isEmpty(et_stairs) ) return true;

            if (del_address.getPuerta() != null ) { if ( (del_address.getPuerta()).compareTo(et_door.getText().toString()) != 0 && !Common_operations.isEmpty(et_door)) return true; }
            else if (! Common_operations.isEmpty(et_door) ) return true;

            if (del_address.getPiso() != null ) { if ( (del_address.getPiso()).compareTo(et_flat.getText().toString()) != 0 && !Common_operations.isEmpty(et_flat) ) return true; }
            else if (! Common_operations.isEmpty(et_flat) ) return true;

            if (del_address.getNumero() != null ) { if ( (del_address.getNumero()).compareTo(et_number.getText().toString()) != 0 && !Common_operations.isEmpty(et_number) ) return true; }
            else if (! Common_operations.isEmpty(et_number) ) return true;

            if (del_address.getCodigoPostal() != null ) { if ( (del_address.getCodigoPostal()).compareTo(et_postal_code.getText().toString()) != 0  && !Common_operations.isEmpty(et_postal_code) ) return true; }
            else if (! Common_operations.isEmpty(et_postal_code) ) return true;

            if (del_address.getPoblacion() != null ) { if ( (del_address.getPoblacion()).compareTo(et_locality.getText().toString()) != 0 && !Common_operations.isEmpty(et_locality) ) return true; }
            else if (! Common_operations.isEmpty(et_locality) ) return true;

            String prov = ( provinces_map.get( sp_provinces.getSelectedItem().toString() ) );
            prov = del_address.getProvincia();

            // The selected description is turned back into an id through provinces_map before
            // comparing, because del_address stores ids, not display text.
            if (del_address.getProvincia() != null ) { if ( (del_address.getProvincia()).compareTo( (this.provinces_map.get(sp_provinces.getSelectedItem().toString())) ) != 0 ) return true; }
            else if ( (this.provinces_map.get(sp_provinces.getSelectedItem().toString())).trim().length() > 0 ) return true;


            String tv = ( this.road_map.get(sp_road.getSelectedItem().toString() ) );
            tv = del_address.getTipoDireccion();

            // Same id comparison for the road type, through road_map.
            if (del_address.getTipoDireccion() != null ) { if ( (del_address.getTipoDireccion()).compareTo( (this.road_map.get(sp_road.getSelectedItem().toString())) ) != 0 ) return true; }
            else if ( (this.road_map.get(sp_road.getSelectedItem().toString())).trim().length() > 0 ) return true;
        }

        return false;
    }

    /**
     * Copies the address form into del_address, which must not be null.
     */
    private void copy_form_to_address() {
        del_address.setPuerta(et_door.getText().toString());
        del_address.setPiso(et_flat.getText().toString());
        del_address.setCodigoPostal(et_postal_code.getText().toString());
        del_address.setEscalera(et_stairs.getText().toString());
        del_address.setNumero(et_number.getText().toString());
        del_address.setNombre(et_address.getText().toString());
        del_address.setPoblacion(et_locality.getText().toString());


        // Stores the province id, not its display text. The province list has no prompt row, so
        // any selected entry has a key in provinces_map.
        String prov = sp_provinces.getSelectedItem().toString();
        del_address.setProvincia(this.provinces_map.get(prov));

        // Uses a fixed country id; the country spinner is disabled and holds a single entry.
        del_address.setPais("1efd3535-ec4a-e411-9409-005056b21773");



        // The road spinner's prompt at position 0 has no key in road_map. check_fields rules it
        // out beforehand by requiring sp_road_selected != 0.
        String via = sp_road.getSelectedItem().toString();

        del_address.setTipoDireccion(this.road_map.get(via));
    }

    /**
     * Returns true only when street, locality and a valid postal code are filled, a province is
     * selected and the road spinner is past position 0. Otherwise every failing text field gets an
     * inline error, and the spinner problems are joined into one toast, one line each.
     */
    private boolean check_fields() {
        // sp_provinces.getSelectedItem() is null only while the spinner has no items, for instance
        // when the provinces request failed or has not answered yet.
        if ( ! Common_operations.isEmpty(et_address)  && ! Common_operations.isEmpty(et_locality) && ! Common_operations.isEmpty(et_postal_code)
                                                && sp_provinces.getSelectedItem() != null && sp_road_selected != 0
                                                    && ! Common_operations.isInvalidPostalCode(et_postal_code.getText().toString()) )
            return true;

        else{
            String msg = "";

            if ( Common_operations.isEmpty(et_address) ) et_address.setError( getString(R.string.newproduct_address_empty) );
            if ( Common_operations.isEmpty(et_locality)  ) et_locality.setError( getString(R.string.newproduct_locality_empty) );
            if ( Common_operations.isEmpty(et_postal_code)  ) et_postal_code.setError( getString(R.string.newproduct_postal_code_empty) );
            // When the empty check and the invalid check both apply, this setError call replaces
            // the previous message on the postal code field.
            if ( Common_operations.isInvalidPostalCode(et_postal_code.getText().toString())  )  et_postal_code.setError (getString( R.string.newproduct_postal_code_invalid) );
            if ( sp_provinces.getSelectedItem() == null ) msg += "- " + getString( R.string.newproduct_choose_province_msg );
            // A newline is inserted only when the province line is already present, so a single
            // problem gives a single line with no trailing break.
            if ( sp_road_selected == 0 ) { if (msg.length() > 0) msg += "\n"; msg += "- " + getString( R.string.newproduct_choose_road_msg ); }

            if ( msg.length() > 0 ) Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Blanks every text field and resets the province spinner and both recorded positions. The
     * road spinner keeps its displayed row while sp_road_selected goes to 0.
     */
    private void clear_address_fields() {
        this.et_locality.setText("");
        this.et_postal_code.setText("");
        this.et_door.setText("");
        this.et_flat.setText("");
        this.et_number.setText("");
        this.et_stairs.setText("");
        this.et_address.setText("");
        this.sp_provinces.setSelection(0);
        this.sp_provinces_selected = 0;
        this.sp_road_selected = 0;
    }

    /**
     * Loads the delivery-address provinces for the session language. It rebuilds provinces_map as
     * description to id and fills sp_provinces with the descriptions in server order, without a
     * prompt row, so the first province is selected. With duplicate descriptions, both rows are
     * shown but the map keeps the id of the later one. On failure, the spinner stays disabled, as
     * onCreate left it.
     */
    private void doProvincesCommunication() {
        CrmAPIv2 crmAPI = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<IdDescriptionItem>> call = crmAPI.getProvincias(session.getLanguage(), Address.TYPE_DELIVERY);
        // Counted before enqueueing so that a faster parallel request cannot bring the counter to
        // zero and stop the dialog while this call is pending.
        connections++;
        call.enqueue(new BaseCallback<List<IdDescriptionItem>>(this) {
            @Override
            public void success(Call<List<IdDescriptionItem>> call, Response<List<IdDescriptionItem>> response) {
                connections--;
                if (connections == 0) Common_operations.stopLoadAnimation(custom_progress_diag);

                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    List<IdDescriptionItem> body = response.body();

                    // A new map replaces the old one, so a repeated call drops ids from an earlier
                    // response.
                    provinces_map = new HashMap<>();
                    String[] spinnerArray = new String[body.size()];
                    int i = 0;
                    for (IdDescriptionItem item : body) {
                        provinces_map.put(item.getDescription(), item.getId());
                        spinnerArray[i++] = item.getDescription();
                    }

                    // Gives dropdown rows a light typeface and the closed spinner a bold one, both
                    // in the hint colour. The casts rely on the platform dropdown item layout
                    // having a TextView as its root view.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewProductActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Lt.otf", NewProductActivity.this));
                            ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this, R.color.colorDefaultHintColor ));
                            return v;
                        }
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Bd.otf", NewProductActivity.this));
                            ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this, R.color.colorDefaultHintColor ));
                            return v;
                        }
                    };
                    sp_provinces.setAdapter(adapter);
                    sp_provinces.setEnabled(true);
                    sp_provinces.setSelection(0);
                }
            }

            @Override
            public void fail(Call<List<IdDescriptionItem>> call, Throwable t) {
                connections--;
                if (connections == 0) Common_operations.stopLoadAnimation(custom_progress_diag);
            }
        });
    }

    /**
     * Fetches the client's delivery address by the id in DireccionEnvio, so the cached client must
     * have one; do_communications_and_fill_data makes sure of this before calling. On success, the
     * JSON body is parsed with Gson into del_address and shown through updateAddressView. Any
     * exception while reading or parsing is passed to Crashlytics.logException.
     */
    private void do_address_communication() {

        CrmAPIv2 crmAPI = RestClient.get(RestClient.RestClientType.CRM_V2);

        Call<ResponseBody> call2 = crmAPI.getAddress( session.getToken() ,this.session.getLanguage(),  cache.getClient().getDireccionEnvio()  );
        connections++;
        call2.enqueue(new CustomCallbackV2<ResponseBody>(NewProductActivity.this, custom_progress_diag, 0) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {

                connections--;
                if ( connections == 0) Common_operations.stopLoadAnimation(custom_progress_diag);

                try {
                    String respuesta = "";
                    // An OkHttp ResponseBody can be read only once, so its text is taken into a
                    // local string before parsing.
                    if (response.body() != null ) respuesta = response.body().string();


                    if (response.errorBody() == null && response.isSuccessful()) {
                        // Gson returns null for an empty string. The exception that
                        // updateAddressView then throws is caught by the handler below.
                        del_address = new Gson().fromJson(respuesta, Address.class);
                        updateAddressView();
                    }
                    else {
                        overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.getMessage();

                }

            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                connections--;
                if ( connections == 0) Common_operations.stopLoadAnimation(custom_progress_diag);
            }
        });
    }

    /**
     * Asks the server for promotion details. With selection 0, it looks up the promotion grouping
     * code of the entry chosen in sp_types. With any other value, it sends the code typed in the
     * dialog together with the requested quantity. onItemSelected passes 0 and the code dialog
     * passes 1.
     */
    private void do_promotion_communication( int selection ) {

        CrmAPI crmAPI = RestClient.get(RestClient.RestClientType.CRM);


        Call<ServiceResponse<String >> call = null;

        if ( selection == 0 ) { //promociones por cliente
            // onItemSelected calls this only for position p > 0, and row p matches promociones[p -
            // 1] because row 0 is the prompt.
            String codigo_agrupador = promociones.get(sp_types_selected - 1).getCodigo_agrupador();
            call = crmAPI.getPromocionesCodigoAgrupador(session.getToken(), codigo_agrupador, this.session.getLanguage());
        }
        else { // Promocion por codigo
            String promotional_code = promotional_code_content.getText().toString();
            call = crmAPI.getPromocionesCodigoPromocional(session.getToken() ,promotional_code, sp_num_products_selected,
                                                                                                        this.session.getLanguage());
        }
        connections++;
        call.enqueue(new CustomCallback<ServiceResponse<String>>(NewProductActivity.this, custom_progress_diag, 0) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                connections--;
                if (connections == 0) Common_operations.stopLoadAnimation(custom_progress_diag);


                try{
                    // A missing body, a body flagged as an error, or a non-2xx status is handed to
                    // checkPromotionalErrorCode together with the code field. It receives the body
                    // text when there is one, or null.
                    if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) {

                        Common_operations.checkPromotionalErrorCode( NewProductActivity.this, response.body(), true, promotional_code_content, custom_progress_diag,  (response.body() != null ? response.body().toString() : null));
                        arrayErrors = null;
                        overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
                    } else {
                        JSONArray jsonPrmcl = null;
                        int promoman = 0;

                        // The grouping-code path can return several promotions. The first one
                        // whose device range contains the projected device count is applied, and
                        // the loop stops there.
                        if ( selection == 0 ) { //promociones por cliente


                            jsonPrmcl = new JSONArray(response.body().getRespuesta());


                            // RECORRO LA LISTA DE PRMOCIONES
                            for (int i = 0; i < jsonPrmcl.length(); i++) {
                                JSONObject jsonObj = jsonPrmcl.getJSONObject(i);
                                Promocion promocion = mapeoPromocion(jsonObj);

                                if ( promocion != null ){
                                    String nombre_promo = promocion.getNombre();
                                    // Depends on a cached client, which do_user_communication
                                    // stores before any promotion request can start.
                                    int numero_obes = cache.getClient().getNumObes();
                                    int max_obes = cache.getClient().getNumMaximoObes();

                                    // Projected count: with a maximum of 3 or less, one device is
                                    // added; otherwise the chosen quantity is added. For example,
                                    // 2 owned with a maximum of 3 gives 3, and 2 owned with a
                                    // maximum of 10 and a quantity of 4 gives 6. A promotion with
                                    // range 1..5 matches 3 but not 6.
                                    if (max_obes <= 3 ) { numero_obes++;  }
                                    else  numero_obes+= sp_num_products_selected;

                                    String numObes = String.valueOf( numero_obes );
                                    double rangoMinimo = promocion.getRango_minimo();
                                    double rangoMaximo = promocion.getRango_maximo();

                                    if ( rangoMinimo <= numero_obes && rangoMaximo >= numero_obes ) {
                                        nombre_promo = promocion.getNombre();
                                        apply_promotion( promocion );
                                        selectedPromo = promocion;
                                        promoman = 1;
                                        break;
                                    }
                                    else TrackableActivity.tolog( "HERE IS THE FAIL 712");
                                }
                            }

                            // With no matching range, the spinner goes back to the prompt. Because
                            // lastSpinnerPosition still holds the old row, onItemSelected handles
                            // position 0 and clears the prices and selectedPromo.
                            if ( promoman == 0 ){
                                sp_types.setSelection(0);
                                sp_types_selected = 0;
                            }
                        } else { // => promocion por codigo

                            // The code path returns a single promotion object rather than an
                            // array.
                            JSONObject jsonObj = new JSONObject(response.body().getRespuesta());
                            Promocion promocion = mapeoPromocion(jsonObj);
                            // Closes the code dialog before applying the result. Its send button
                            // has stored promotional_code_content, which this method read above.
                            if (selection == 1) NewProductActivity.this.dialog.dismiss();
                            if (promocion != null) {
                                apply_promotion(promocion);
                                selectedPromo = promocion;
                                id_promotion_selected = selectedPromo.getId_promocion();
                                String nombre_promo = id_promotion_selected;
                            }
                            // Empties the promotion spinner and list while the client promotions
                            // reload, so no stale row can be picked in the meantime.
                            sp_types.setAdapter(null);
                            promociones.clear();
                            Common_operations.startLoadAnimation(custom_progress_diag);
                            // Tells do_spinner_communication to select the promotion matching
                            // id_promotion_selected once the reloaded list arrives.
                            requesting_promotion = true;
                            // reload the client promotions so the selected one is shown in the spinner
                            Call<ServiceResponse<String>> clientPromotionsCall = crmAPI.getPromocionesCliente(session.getToken() ,  sp_num_products_selected, session.getLanguage());
                            // Reuses the local crmAPI and the current quantity. With a null map,
                            // only the "types" branch of do_spinner_communication can run safely
                            // for sp_types.
                            do_spinner_communication(clientPromotionsCall , sp_types, null);

                        }
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.getMessage();
                    Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, response.body().toString() );
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                // On transport failure, the counter is decremented and the error is handed to
                // checkServerErrorCode together with the progress dialog.
                connections--;
                Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, t.getMessage() );
            }
        });
    }


    /**
     * Sends the acquisition request: del_address is marked as a delivery-only address and wrapped
     * with the selected promotion's id and a device count. Both del_address and selectedPromo must
     * be non-null, which onClick guarantees before calling.
     */
    private void do_request_device_communication(boolean address_modified) {

        del_address.setDireccionFacturacion( false );
        del_address.setDireccionCliente( false );
        del_address.setDireccionEnvio( true );


        // The device count sent is 1 unless the client's maximum is above 3; in that case the
        // quantity chosen in sp_num_products is sent.
        int numobes = 1;
        // Example: with a maximum of 3 the count sent is 1, even if a quantity was picked. With a
        // maximum of 10 and quantity row 4, the count is 4.
        if ( cache.getClient().getNumMaximoObes() > 3 ) numobes = sp_num_products_selected;

        TrackableActivity.tolog( "numobes " + numobes  );
        TrackableActivity.tolog( "cache.getClient().getNumMaximoObes() " + cache.getClient().getNumMaximoObes()  );
        AcquirePromotion promotion = new AcquirePromotion();
        promotion.setAddress( del_address );
        promotion.setPromotionId( selectedPromo.getId_promocion() );
        promotion.setObesNumber(String.valueOf(numobes));

        CrmAPIv2 crmAPI = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = crmAPI.adquisicionPromocion( this.session.getToken(), this.session.getLanguage(), promotion);

        connections++;

        call.enqueue(new CustomCallbackV3<ResponseBody>(NewProductActivity.this, custom_progress_diag, 0) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                connections--;
                TrackableActivity.tolog( "RESPONSE NEEW PRODUCT " +    response.toString() );
                TrackableActivity.tolog( "RESPONSE NEEW PRODUCT body" + response.body() );


                if (connections == 0) Common_operations.stopLoadAnimation(custom_progress_diag);

                // On success, the screen result is set to RESULT_OK and the same added-device
                // message is shown both as an info message and in a DialogNewProduct.
                if (response.errorBody() == null && response.isSuccessful()) {
                    TrackableActivity.tolog( "RESPONSE NEEW PRODUCT response.errorBody() == null && response.isSuccessful()" + response.body() );
                    // Stopped again here, regardless of the counter, so the dialog goes away
                    // before the confirmation appears.
                    Common_operations.stopLoadAnimation(custom_progress_diag);
                    setResult(RESULT_OK);
                    Common_operations.makeInfoMessage(NewProductActivity.this, getResources().getString(R.string.newproduct_device_added_msg), true);
                    String message = getResources().getString(R.string.newproduct_device_added_msg);
                    new DialogNewProduct( NewProductActivity.this, message);
                } else {
                    TrackableActivity.tolog( "RESPONSE NEEW PRODUCT error body" + response.errorBody() );
                    // A non-2xx response is reported with the body's text when there is a body, or
                    // with null when there is not.
                    Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, (response.body() != null ? new String( response.body().toString() ) : null) );
                    overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                connections--;
                Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, t.getMessage() );
            }
        });

    }

    /**
     * Loads one spinner from a ServiceResponse whose payload is a JSON array, choosing the
     * behaviour from the spinner's tag. Row 0 is always a prompt and server item i goes to row i +
     * 1. The "types" tag builds promociones from the items. The "provinces" and "road" tags put
     * Descripcion to Id pairs into spinnerMap, which must be non-null for them, and cache the raw
     * array for fill_spinner.
     */
    private void do_spinner_communication (Call<ServiceResponse<String>> call,final Spinner sp,final HashMap spinnerMap ) {

        connections++;

        call.enqueue(new CustomCallback<ServiceResponse<String>>(this, custom_progress_diag, 0) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                connections--;
                if ( connections == 0 ) Common_operations.stopLoadAnimation(custom_progress_diag);

                try {
                    if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) {

                        overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
                    } else {

                        JSONArray jsonPrmcl = new JSONArray(response.body().getRespuesta() );
                        // One extra slot holds the prompt row, so three items give rows 0..3.
                        String[] spinnerArray = new String[jsonPrmcl.length() + 1 ];

                        switch (sp.getTag().toString()) {
                            case "types":

                                // A successful promotion load is what makes the promotion area,
                                // the spinner and the request button visible.
                                setVisibilityRequestProductLayout(View.VISIBLE);
                                spinnerArray[0] = getString(R.string.newproduct_spinner);
                                // A fresh list for every load, so the indices always line up with
                                // this adapter's rows.
                                promociones = new ArrayList<>();
                                break;
                            case "provinces":
                                spinnerArray[0] = getString(R.string.newproduct_address_sp_province);
                                break;
                            case "road":
                                spinnerArray[0] = getString(R.string.address_layout_select_road);
                                break;
                        }

                        PromocionCliente promocion_cliente;



                        for (int i = 0, k = 1; i < jsonPrmcl.length(); i++, k++) {
                            JSONObject jsonObj = new JSONObject(jsonPrmcl.getString(i));



                            if (sp.getTag().toString().compareTo("types") == 0) {

                                promocion_cliente = mapeoPromocionCliente(jsonObj);
                                // If mapping fails, the item is skipped in promociones and its row
                                // in spinnerArray stays null.
                                if (promocion_cliente != null) {
                                    promociones.add(promocion_cliente);
                                    spinnerArray[k] = jsonObj.getString("nombre");
                                }
                            }
                            else {
                                spinnerMap.put(jsonObj.getString("Descripcion"), jsonObj.getString("Id")  );
                                spinnerArray[k] = jsonObj.getString("Descripcion");
                            }
                        }


                        if ( spinnerMap != null ) spinnerMap.toString();



                        // Caching the raw array lets a later do_communications_and_fill_data call
                        // fill the road spinner through fill_spinner without a request.
                        if( sp.getTag().toString().compareTo("provinces") == 0 ) cache.setProvincias(jsonPrmcl.toString());
                        else if( sp.getTag().toString().compareTo("road") == 0 ) cache.setTiposVia(jsonPrmcl.toString());


                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewProductActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View v = super.getDropDownView(position, convertView, parent);
                                ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Lt.otf", NewProductActivity.this));
                                ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this,R.color.colorDefaultHintColor ));
                                return v;
                            }
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Bd.otf", NewProductActivity.this));
                                ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this,R.color.colorDefaultHintColor ));
                                return v;
                            }
                        };
                        sp.setAdapter(adapter);

                        sp.setEnabled(true);
                        // After a code promotion, the list is searched for its id. Row k + 1 is
                        // selected, and lastSpinnerPosition is set first so that the resulting
                        // onItemSelected event is taken as a repeat and does not request the
                        // promotion again.
                        if ( requesting_promotion ) {


                            if (id_promotion_selected != null ) {
                                for (int  k = 0; k < promociones.size(); k++)
                                {
                                    if (id_promotion_selected.equals(promociones.get(k).getId_promocion())) {

                                        String promo_varname = promociones.get(k).getNombre();
                                        lastSpinnerPosition = k+1;
                                        sp.setSelection(k+1);
                                        sp_types_selected = k+1;
                                        return;
                                    }
                                }
                            }
                            else  sp.setSelection(0);

                        }
                        else sp.setSelection(0);
                    }
                } catch (JSONException e) {

                    Crashlytics.logException(e);
                    e.getMessage();
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                // Only decrements the counter; the spinner keeps whatever it held before.
                connections--;
            }
        });


    }

    /**
     * Copies the non-null fields of del_address into the form, so a null field leaves the current
     * text in place; del_address itself must not be null. Stored ids are turned back into display
     * text through Common_operations.getKey. The spinner rows are then scanned without regard to
     * case to select the matching province and road type, and the recorded positions are kept in
     * step.
     */
    private void fill_address_fields() {
        if ( del_address.getPoblacion() != null) this.et_locality.setText( del_address.getPoblacion() );
        if ( del_address.getCodigoPostal() != null) this.et_postal_code.setText( del_address.getCodigoPostal() );
        if ( del_address.getPuerta() != null) this.et_door.setText( del_address.getPuerta() );
        if ( del_address.getPiso() != null ) this.et_flat.setText( del_address.getPiso() );
        if ( del_address.getEscalera() != null ) this.et_stairs.setText( del_address.getEscalera() );
        if ( del_address.getNombre() != null ) this.et_address.setText( del_address.getNombre() );
        if ( del_address.getNumero() != null ) this.et_number.setText( del_address.getNumero() );

        try {
            String temp = del_address.getTipoDireccion();
            temp = del_address.getTipoDireccion();

            if (del_address.getTipoDireccion() != null) {
                String road_key = del_address.getTipoDireccion();

                road_key = Common_operations.getKey(this.road_map, del_address.getTipoDireccion());
                int cant = sp_road.getCount();

                // The scan includes the prompt at row 0, which can only match when the reverse
                // lookup returns that same text.
                for (int i = 0; i < sp_road.getCount(); i++) {
                    String item = sp_road.getAdapter().getItem(i).toString();
                    if (item != null && item.equalsIgnoreCase(road_key)) {
                        sp_road.setSelection(i);
                        sp_road_selected = i;
                        break;
                    }
                }
            }
            if (del_address.getProvincia() != null) {
                String prov_key = del_address.getProvincia();

                prov_key = Common_operations.getKey(this.provinces_map, del_address.getProvincia());
                for (int i = 0; i < sp_provinces.getCount(); i++) {
                    String item = sp_provinces.getAdapter().getItem(i).toString();

                    if (item != null && item.equalsIgnoreCase(prov_key)) {
                        sp_provinces.setSelection(i);
                        sp_provinces_selected = i;
                        break;
                    }
                }
            }
        }catch (Exception e) {
                Crashlytics.logException(e);
                e.getMessage();
                Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, e.getMessage());
        }
    }

    /**
     * Fills a spinner from an already cached JSON array of Descripcion/Id objects, synchronously
     * and without a request. Its row layout matches do_spinner_communication: a prompt at row 0,
     * then item i at row i + 1. spinnerMap must be non-null, and the "types" tag leaves row 0
     * null. In this class it is called only with sp_road and road_map.
     */
    private void fill_spinner (Spinner sp, JSONArray jsonArray, HashMap<String, String> spinnerMap) throws JSONException {
        String[] spinnerArray = new String[jsonArray.length() + 1 ];

        switch (sp.getTag().toString()) {
            case "types":
                break;
            case "provinces":
                spinnerArray[0] = getString(R.string.newproduct_address_sp_province);
                break;
            case "road":
                spinnerArray[0] = getString(R.string.address_layout_select_road);
                break;
        }


        for (int i = 0, k = 1; i < jsonArray.length(); i++, k++) {
            JSONObject jsonObj = new JSONObject(jsonArray.getString(i));

                spinnerMap.put(jsonObj.getString("Descripcion"), jsonObj.getString("Id")  );
                spinnerArray[k] = jsonObj.getString("Descripcion");

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Lt.otf", NewProductActivity.this));
                ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this,R.color.colorDefaultHintColor ));
                return v;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Bd.otf", NewProductActivity.this));
                ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this,R.color.colorDefaultHintColor ));
                return v;
            }
        };
        sp.setAdapter(adapter);
        sp.setEnabled(true);
        sp.setSelection(0);
    }

    /**
     * Hides the address form only if it is visible, and clears focus so that no field inside it
     * keeps the keyboard.
     */
    private void hide_address() {
        if (address_layout.getVisibility() == View.VISIBLE) {
            address_layout.setVisibility(View.GONE);
            address_layout.clearFocus();
        }
    }

    /**
     * Builds an Address from snake_case JSON keys. Every key must be present: a missing key or a
     * wrong boolean throws JSONException, which is logged and reported before null is returned.
     */
    private Address mapeoDeliveryAddress(JSONObject direccion) {
        Address delivery_address = new Address();
        try {
            delivery_address.setCodigoPostal(direccion.getString("codigo_postal"));
            delivery_address.setDireccionCliente(direccion.getBoolean("direccion_cliente"));
            delivery_address.setDireccionEnvio(direccion.getBoolean("direccion_envio"));
            delivery_address.setDireccionFacturacion(direccion.getBoolean("direccion_facturacion"));
            delivery_address.setEscalera(direccion.getString("escalera"));
            delivery_address.setIdDireccion(direccion.getString("id_direccion"));
            delivery_address.setNombre(direccion.getString("nombre"));
            delivery_address.setNumero(direccion.getString("numero"));
            delivery_address.setPais(direccion.getString("pais"));
            delivery_address.setPiso(direccion.getString("piso"));
            delivery_address.setPoblacion(direccion.getString("poblacion"));
            delivery_address.setProvincia(direccion.getString("provincia"));
            delivery_address.setPuerta(direccion.getString("puerta"));
            delivery_address.setTipoDireccion(direccion.getString("tipo_direccion"));

            delivery_address.toString();
            return delivery_address;

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.getMessage();
            Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, e.getMessage());
        }
        return null;
    }

    /**
     * Builds a Promocion from the server JSON. Numeric fields go through getDouble, which in
     * org.json also accepts numeric strings. Any missing key or non-numeric value aborts the whole
     * mapping: the exception is reported and null is returned, which both callers check before
     * using the result.
     */
    private Promocion mapeoPromocion(JSONObject promocion_json) {

        Promocion promocion = new Promocion();

        try {

            promocion.setError(promocion_json.getString("Error"));
            promocion.setAgregador_maximo(promocion_json.getDouble("agregador_maximo"));
            promocion.setAgregador_minimo(promocion_json.getDouble("agregador_minimo"));
            promocion.setCodigo_promocion(promocion_json.getString("codigo_promocion"));
            promocion.setDescripcion(promocion_json.getString("descripcion"));
            promocion.setCoste_actual(promocion_json.getDouble("coste_actual"));
            promocion.setCoste_mantenimiento(promocion_json.getDouble("coste_mantenimiento"));
            promocion.setCoste_envio(promocion_json.getDouble("coste_envio"));

            promocion.setDto_fijo_cuota_alta(promocion_json.getDouble("dto_fijo_cuota_alta"));
            promocion.setDto_fijo_cuota_envio(promocion_json.getDouble("dto_fijo_cuota_envio"));
            promocion.setDto_fijo_cuota_mant(promocion_json.getDouble("dto_fijo_cuota_mant"));
            promocion.setDto_porc_cuota_alta(promocion_json.getDouble("dto_porc_cuota_alta"));
            promocion.setDto_porc_cuota_envio(promocion_json.getDouble("dto_porc_cuota_envio"));
            promocion.setDto_porc_cuota_mant(promocion_json.getDouble("dto_porc_cuota_mant"));

            promocion.setFecha_fin_aplicacion(promocion_json.getString("fecha_fin_aplicacion"));
            promocion.setFecha_inicio_aplicacion(promocion_json.getString("fecha_inicio_aplicacion"));
            promocion.setId_promo_fact(promocion_json.getString("id_promo_fact"));
            promocion.setId_promocion(promocion_json.getString("id_promocion"));
            promocion.setMensaje(promocion_json.getString("mensaje"));
            promocion.setNombre(promocion_json.getString("nombre"));
            promocion.setNum_max_usos(promocion_json.getDouble("num_max_usos"));
            promocion.setNum_usos(promocion_json.getDouble("num_usos"));
            promocion.setRango_maximo(promocion_json.getDouble("rango_maximo"));
            promocion.setRango_minimo(promocion_json.getDouble("rango_minimo"));
            promocion.setUrl_info(promocion_json.getString("url_info"));
            promocion.setLeyenda_precio(promocion_json.getString("leyenda_precio"));
            promocion.toString();

            return promocion;

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.getMessage();
            Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, e.getMessage());
        }
        return null;
    }

    /**
     * Builds the short promotion entry used to fill sp_types. The same missing-key rule applies,
     * returning null after reporting.
     */
    private PromocionCliente mapeoPromocionCliente(JSONObject promocion_json) {

        PromocionCliente promocion = new PromocionCliente();

        try {
            promocion.setError(promocion_json.getString("Error"));
            promocion.setCodigo_agrupador(promocion_json.getString("codigo_agrupador"));
            promocion.setId_promocion(promocion_json.getString("id_promocion"));
            promocion.setNombre(promocion_json.getString("nombre"));
            promocion.setUrl(promocion_json.getString("url"));
            promocion.toString();

            return promocion;

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.getMessage();
            Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, e.getMessage());
        }
        return null;
    }

    /**
     * Opens the address form and returns true only when it was hidden; if it was already open, it
     * returns false and does nothing. onClick relies on this: the first press of the request
     * button opens the form and a later press validates it. With isGestion false, a toast asks the
     * user to enter a new address.
     */
    private boolean open_address(boolean isGestion) {
        if (address_layout.getVisibility() == View.GONE) {
            address_layout.setVisibility(View.VISIBLE);
            address_layout.requestFocus();


            if (!isGestion) {
                Toast.makeText(getApplicationContext(), getString(R.string.newproduct_newaddress_msg), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the promotion area, its spinner and the request button together.
     */
    private void setVisibilityRequestProductLayout(int visibility) {
        ((LinearLayout) findViewById(R.id.newproduct_promo_content)).setVisibility(visibility );
        sp_types.setVisibility(visibility);
        btn_request.setVisibility(visibility);

    }

    /**
     * Shows a one-label summary of del_address, skipping any field that is null or holds the text
     * "null". For example, name "Main St", number "5", floor "2", door "B", postal code "12345"
     * and locality "Town" give "Main St Nº5, 2-B" followed by "12345 Town" on a new line. It also
     * clears noAddress and relabels the edit link, which switches onClick to the existing-address
     * path.
     */
    private void updateAddressView() {

        String address_string = "";

        if ( del_address.getNombre() != null && !del_address.getNombre().equalsIgnoreCase("null") ) address_string += del_address.getNombre();
        if ( del_address.getNumero() != null && !del_address.getNumero().equalsIgnoreCase("null") ) address_string += " Nº" + del_address.getNumero();
        if ( del_address.getPiso() != null && !del_address.getPiso().equalsIgnoreCase("null") ) address_string += ", " + del_address.getPiso();
        if ( del_address.getPuerta() != null && !del_address.getPuerta().equalsIgnoreCase("null")) address_string += "-" + del_address.getPuerta();
        if ( del_address.getCodigoPostal() != null && !del_address.getCodigoPostal().equalsIgnoreCase("null")) address_string += "\n" + del_address.getCodigoPostal();
        if ( del_address.getPoblacion() != null && !del_address.getPoblacion().equalsIgnoreCase("null")) address_string += " " + del_address.getPoblacion();

        lbl_address.setText( address_string );
        layout_lbl_address.setVisibility(View.VISIBLE);
        noAddress = false;
        address_configuration_label.setText( R.string.newproduct_lbl_modify_adress );
    }

    /**
     * Starts the data loads that run in parallel: client promotions for the current quantity,
     * provinces, road types (from the cache when present) and the delivery address. It runs after
     * the client is loaded, and again each time the quantity spinner picks an allowed row, so
     * every field it fills can be reloaded.
     */
    public void do_communications_and_fill_data () {

        //  Promociones
        CrmAPI crmAPI = RestClient.get(RestClient.RestClientType.CRM);
        do_spinner_communication( crmAPI.getPromocionesCliente(session.getToken(),  sp_num_products_selected, this.session.getLanguage() ), sp_types , null  );


        doProvincesCommunication();

        // Tipos Via
        if (this.cache.getTiposVia() == null ){

            // Without cached road types, they come from the server, and do_spinner_communication
            // stores them for the next call.
            do_spinner_communication( crmAPI.getTiposDireccion(session.getLanguage()), sp_road , road_map );

        }else{
            try {
                this.fill_spinner(sp_road, new JSONArray(this.cache.getTiposVia()), road_map);
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.getMessage();
                Common_operations.checkServerErrorCode(NewProductActivity.this, null, true, custom_progress_diag, e.getMessage());
            }
        }


        //  Direccion del cliente
        if ( this.cache.getClient() !=  null  ){


            String tets = this.cache.getClient().getDireccionEnvio();
            // The delivery address id is preferred. Otherwise the client's main address id is
            // copied into DireccionEnvio, so that do_address_communication, which reads only that
            // field, fetches it.
            if (cache.getClient().getDireccionEnvio() != null ) {
                do_address_communication();
            }
            else if (cache.getClient().getDireccionCliente() != null ) {
                cache.getClient().setDireccionEnvio( cache.getClient().getDireccionCliente() );
                do_address_communication();
            }
            else {
                Common_operations.makeInfoMessage(NewProductActivity.this, getString(R.string.toast_invalid_user), true);// INVALID DATA
            }
        }
    }

    /**
     * Fetches the client, stores it in CachedData and picks the next step. If the client owns
     * fewer devices than the maximum and has an address, one client type (matched against the
     * "tipo_particular_texto" property) goes straight to data loading and any other type gets the
     * quantity picker. At or over the limit, a dialog explains the limit. The session, cache and
     * custom_progress_diag parameters shadow the fields with the same names.
     */
    public void do_user_communication(final Activity activity1, final ProgressDialog custom_progress_diag) {

        Common_operations.startLoadAnimation(custom_progress_diag);

        final SessionData session = SessionData.getInstance(activity1);
        final CachedData cache = CachedData.getInstance(activity1);

        CrmAPIv2 crmApiV2API = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<Client> call = crmApiV2API.getCliente(session.getToken(), session.getLanguage());
        call.enqueue(new BaseCallback<Client>(activity1) {
            @Override
            public void success(Call<Client> call, Response<Client> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    Client client = response.body();
                    String clientstring = "CLIENTE: " + client;

                    if (cache != null) {

                        cache.setClient(client);
                    }
                    if (activity instanceof NewProductActivity) {

                        // This check guarantees that showEnterpriseClientLayout sees a maximum
                        // minus owned of at least 1.
                        if (client.getNumObes() < client.getNumMaximoObes()) {

                            if (client.getDireccionCliente() != null) {
                                String client_type = client.getTipoClienteTexto();
                                if (client_type.equals(Common_operations.getProperties(NewProductActivity.this).getProperty("tipo_particular_texto"))) {
                                    ((NewProductActivity) this.activity).do_communications_and_fill_data();
                                } else {
                                    ((NewProductActivity) this.activity).showEnterpriseClientLayout();
                                }
                            }
                            else {
                                Common_operations.stopLoadAnimation(custom_progress_diag);
                                Common_operations.makeInfoMessage(activity, activity.getResources().getString(R.string.toast_invalid_user), true);// INVALID DATA
                            }
                        } else {

                            Common_operations.stopLoadAnimation(custom_progress_diag);
                            String message = this.activity.getResources().getString(R.string.toast_max_contracted_products_limit);
                            new DialogNewProduct( NewProductActivity.this, message);


                        }
                    }
                } else {
                    // A non-2xx response or an empty body is reported with empty detail text.
                    Common_operations.checkServerErrorCode(this.activity, null, true, custom_progress_diag, "" );

                }
            }

            @Override
            public void fail(Call<Client> call, Throwable t) {
                t.getMessage();
                Common_operations.checkServerErrorCode(activity, null, true, custom_progress_diag, t.getMessage());
            }
        });
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.NewProductActivity_trackingName );
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open address form and only finishes the screen when the form is
        // already hidden.
        if (address_layout.getVisibility() == View.VISIBLE) address_layout.setVisibility( View.GONE );
        else {
            finish();
            overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
        }
    }

    /**
     * Dispatches by comparing the clicked view with the stored references; views that match none
     * are ignored.
     */
    @Override
    public void onClick(View view) {


        // Opens the form for editing. If an address is already loaded, the form is filled with it
        // and marked as modified, so the request path validates and compares the form.
        if ( view ==  address_configuration_label ) {

            open_address(true);
            if ( !noAddress ) {
                fill_address_fields();
                address_modified = true;
            }
        }
        else if  (address_configuration_cancel_label == view) { // HIDE
            hide_address();
            // Cancelling an edit restores the form from del_address, so a later edit starts from
            // the stored values.
            if ( address_modified ) {
                address_modified = false;
                fill_address_fields();
            }
        }
        else if ( view == imgBack ) {
            finish();
            overridePendingTransition(R.anim.no_change, android.R.anim.slide_out_right);
        }
        else if ( view == btn_request ) { // process and validation promotion request

            // Without a chosen promotion, there is nothing to request.
            if ( selectedPromo == null ) {

                Toast.makeText(NewProductActivity.this ,getString(R.string.newproduct_choosepromotion_msg),Toast.LENGTH_LONG).show();
                return;
            }


            // New-address path: the first press only opens the form. Once it is open, a valid form
            // creates del_address if needed, copies the fields into it and sends the request.
            if( noAddress ) {
                if ( ! open_address(false) )  {
                    // VALIDATE ADDRESS VALUES FOR NEW ADDRESS
                    if (check_fields() ) {
                        Common_operations.startLoadAnimation( custom_progress_diag);
                        if ( del_address == null ) del_address = new Address();
                        copy_form_to_address();
                        do_request_device_communication(true);
                    }
                }
            }
            else  {

                // Edited-address path: the form must validate. The form is copied into del_address
                // only when check_address_changes finds a difference; otherwise the loaded address
                // is sent unchanged.
                if ( address_modified ) {
                    if ( check_fields()  ) {
                        Common_operations.startLoadAnimation( custom_progress_diag);

                         if ( check_address_changes() ) {
                             copy_form_to_address();


                             do_request_device_communication(true);
                         }
                         else do_request_device_communication(false);
                    }
                } else {
                    // Untouched loaded address: it is sent as it is, with no validation.
                    Common_operations.startLoadAnimation( custom_progress_diag);
                    do_request_device_communication(address_modified);
                }
            }
        }
        else if ( view == btn_promotional_code ) {
            // Builds a new dialog on every press. promotional_code_content is rebound to this
            // dialog's field, which do_promotion_communication then reads.
            this.dialog = new Dialog(this);
            View v = getLayoutInflater().inflate(R.layout.promotional_code_layout, null);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            // Not cancelable, so only the cancel label or a successful code lookup closes it.
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            if (dialog.getWindow() != null) {
                lp.copyFrom(dialog.getWindow().getAttributes());
            }

            //Set the width and heights
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            Button btn_add = (Button) v.findViewById(R.id.promotional_layout_send);

            promotional_code_content = (EditText) v.findViewById(R.id.promotional_layout_et);

            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty code gets an inline error and nothing is sent.
                    if (Common_operations.isEmpty(promotional_code_content)) promotional_code_content.setError(getString(R.string.toast_emptyfield));
                    else {
                        String ip_servidor = properties.getProperty("ip_servidor");
                        String puerto_servicio_crm = properties.getProperty("puerto_servicio_crm");
                        String promociones_por_codigo_url = properties.getProperty("promociones_por_codigo_url");
                        do_promotion_communication(1);
                        Common_operations.startLoadAnimation(custom_progress_diag);



                    }
                }
            });

            TextView btn_cancel = (TextView) v.findViewById(R.id.promotional_layout_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // The full-width and wrap-height layout params are applied after show(), onto the
            // dialog's own attributes copied above.
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Binds views and listeners and starts the client request; everything else is loaded from its
     * callbacks. The spinner tags are set after that request is enqueued, but before its callbacks
     * run on the main thread, so do_spinner_communication always finds them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_new_product);

        // Kept so that onItemSelected can restore this legend when the promotion is cleared.
        this.leyenda = getString( R.string.tax  ) + "\n" + getString( R.string.total_year  );

        cache = CachedData.getInstance(this);
        session = SessionData.getInstance(this);

        TrackableActivity.tolog("New product activity");

        ((TextView)findViewById(R.id.toolbar_title)).setText( getResources().getString(R.string.title_products_activity));

        address_configuration_label =  (TextView)findViewById(R.id.newproduct_adress_lbl_modification);
        address_configuration_label.setOnClickListener(this);
        address_configuration_cancel_label = (TextView)findViewById(R.id.newproduct_address_lbl_cancel_modification);
        address_configuration_cancel_label.setOnClickListener(this);


        // With a cached client whose app configuration forbids changing the delivery address, the
        // edit link is hidden.
        if ( cache.getClient() != null && !cache.getAppConfiguration().canChangeDeliveryAddress() )
            address_configuration_label.setVisibility(View.GONE);


        lbl_price_annual = (TextView)findViewById(R.id.newproduct_lbl_price_anual);
        lbl_price_device = (TextView)findViewById(R.id.newproduct_lbl_price_device);
        lbl_price_shipping = (TextView)findViewById(R.id.newproduct_lbl_price_shipping);
        lbl_total_price = (TextView)findViewById(R.id.newproduct_lbl_total_price);
        lbl_total_price_leyend = (TextView)findViewById(R.id.newproduct_lbl_total_price_leyend);
        lbl_address = (TextView)findViewById(R.id.newproduct_lbl_address);
        layout_lbl_address = (LinearLayout)findViewById(R.id.newproduct_layout_lbl_address);
        address_layout = (LinearLayout)findViewById(R.id.newproduct_address_layout);

        tasksList = new ArrayList<>();

        imgBack = (ImageView)findViewById(R.id.toolbar_home_imageView);
        imgBack.setOnClickListener(this);

        lbl_total_price_leyend.setText( leyenda  );

        this.properties = Common_operations.getProperties(getApplicationContext());
        et_address = (EditText)findViewById(R.id.newproduct_layout_address);
        et_number = (EditText)findViewById(R.id.newproduct_layout_num);
        et_flat = (EditText)findViewById(R.id.newproduct_layout_flat);
        et_stairs = (EditText)findViewById(R.id.newproduct_layout_stairs);
        et_door = (EditText)findViewById(R.id.newproduct_layout_door);
        et_locality = (EditText)findViewById(R.id.newproduct_layout_locality);
        et_postal_code = (EditText)findViewById(R.id.newproduct_layout_postal_code);
        Spinner sp_countries = (Spinner) findViewById(R.id.newproduct_sp_country);

        sp_provinces = (Spinner) findViewById(R.id.newproduct_sp_province);
        sp_provinces.setOnItemSelectedListener(this);

        sp_types = (Spinner) findViewById(R.id.newproduct_product_type);
        sp_types.setOnItemSelectedListener(this);

        sp_road = (Spinner) findViewById(R.id.newproduct_sp_road);
        // Stays disabled until do_spinner_communication or fill_spinner gives it items.
        sp_road.setEnabled(false);
        sp_road.setOnItemSelectedListener(this);

        sp_num_products = ((Spinner) findViewById(R.id.newproduct_sp_num_products));

        btn_promotional_code = (LinearLayout) findViewById(R.id.newproduct_promotional_code_btn);
        btn_promotional_code.setOnClickListener(this);

        btn_request = (Button) findViewById(R.id.newproduct_request_button);
        btn_request.setOnClickListener(this);

        // Created before any request, because do_spinner_communication and fill_spinner put
        // entries into road_map.
        provinces_map = new HashMap<>();
        road_map = new HashMap<>();


        // The same dialog instance is started and stopped by every request in this screen.
        custom_progress_diag = new ProgressDialog(this, R.style.Translucent );
        do_user_communication(this, custom_progress_diag);

        sp_types.setTag("types");
        sp_provinces.setTag("provinces");
        sp_road.setTag("road");
        sp_types.setEnabled(false);
        sp_countries.setEnabled(false);
        sp_provinces.setEnabled(false);


       // The country spinner shows a single fixed entry, matching the fixed country id set in
       // copy_form_to_address.
       String [] spinnerArray = new String[1];
       spinnerArray[0] = getString( R.string.common_spain_name) ;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Lt.otf", NewProductActivity.this));
                ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this,R.color.colorDefaultHintColor ));
                return v;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Bd.otf", NewProductActivity.this));
                ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this,R.color.colorDefaultHintColor ));
                return v;
            }
        };
        sp_countries.setAdapter(adapter);

    }

    /**
     * Shared handler for the province, promotion and road spinners. The first event from any of
     * them is swallowed. The promotion spinner ignores an event for the position it last handled.
     * A promotion row above 0 requests that promotion's details, while the prompt row clears the
     * prices and selectedPromo.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // the first selection event is fired while the spinners are being set up
        if (! avoid_itemSelectedListener ) {
            avoid_itemSelectedListener = true;
        }
        else{

            // lastSpinnerPosition tracks only the promotion type spinner. An event from it at the
            // same position as the last one recorded is ignored.
            if ( parent.getId() == R.id.newproduct_product_type ) {
                // This filter also swallows the event caused by do_spinner_communication
                // reselecting a code promotion, because that method sets lastSpinnerPosition
                // beforehand.
                if ( lastSpinnerPosition == pos ) {
                    return;
                }

                lastSpinnerPosition = pos;
            }

            TrackableActivity.tolog(" onItemSelected pos " + pos  );
            TrackableActivity.tolog(" onItemSelected parent.getId() "  + parent.getId() );

            switch (parent.getId()) {
                case R.id.newproduct_sp_province:
                    sp_provinces_selected = pos;
                    break;
                case R.id.newproduct_product_type:

                    if ( pos > 0 ){
                        TrackableActivity.tolog(" onItemSelected selectedPromo ok pos " + pos);
                        this.sp_types_selected = pos;

                        String ip_servidor = this.properties.getProperty("ip_servidor");
                        String puerto_servicio_crm = this.properties.getProperty("puerto_servicio_crm");
                        String promociones_codigo_url = this.properties.getProperty("promociones_codigo_url");

                        // Starts the request before the loading animation;
                        // do_promotion_communication reads sp_types_selected, which was set just
                        // above.
                        do_promotion_communication(0);
                        Common_operations.startLoadAnimation(custom_progress_diag);


                    }
                    else{
                        // Zero prices and the default legend; selectedPromo null makes the request
                        // button ask for a promotion again.
                        lbl_price_annual.setText( "0\u20ac" );
                        lbl_price_device.setText("0\u20ac" );
                        lbl_price_shipping.setText("0\u20ac" );
                        lbl_total_price.setText("0" );
                        lbl_total_price_leyend.setText(  leyenda  );
                        this.selectedPromo = null;

                        TrackableActivity.tolog( " onItemSelected selectedPromo = null ");
                    }


                    break;
                case R.id.newproduct_sp_road:
                    sp_road_selected = pos;
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Shows a quantity spinner limited by the remaining allowance: a prompt, then rows 1..N with N
     * = maximum minus owned, then a final "Más de N" row. For example, a maximum of 5 with 2 owned
     * gives N = 3 and rows 0..4. do_user_communication calls this only when N is at least 1.
     */
    public void showEnterpriseClientLayout() {
        Common_operations.stopLoadAnimation(custom_progress_diag);

        LinearLayout  layout_num_products = (LinearLayout) findViewById(R.id.newproduct_layout_num_devices);
        layout_num_products.setVisibility(View.VISIBLE);


        if (cache.getClient() != null ){

            final Client client = cache.getClient();

            // The list's capacity covers the prompt, the N numbered rows and the final row, N + 2
            // in all.
            final int allowed_obes_action = client.getNumMaximoObes() - client.getNumObes();
            ArrayList<String> array_obes = new ArrayList<>( 2 + allowed_obes_action);


            array_obes.add(getResources().getString(R.string.newproduct_select_num_products));
            for ( int i = 1; i <= allowed_obes_action; i++ ){
                array_obes.add(String.valueOf(i));
            }
            array_obes.add( "Más de " + allowed_obes_action );

            ArrayAdapter<String> numObesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, array_obes){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Lt.otf", NewProductActivity.this));
                    ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this, R.color.colorDefaultHintColor ));
                    return v;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTypeface( FontCache.getTypeface("fonts/HelveticaNeueLTStd-Bd.otf", NewProductActivity.this));
                    ((TextView) v).setTextColor( ContextCompat.getColor( NewProductActivity.this, R.color.colorDefaultHintColor ));
                    return v;
                }
            };

            sp_num_products.setAdapter(numObesAdapter);
            sp_num_products.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    // Rows 1..N carry their own quantity, so the position is the quantity. The
                    // prompt and the final row also overwrite the field, with 0 and N + 1.
                    sp_num_products_selected = pos;
                    if ( pos > 0 ){

                        int nres = sp_num_products_selected;

                        // last entry is the "more than" option
                        if ( pos == allowed_obes_action + 1 ) {
                            Common_operations.makeInfoMessage(NewProductActivity.this, getResources().getString(R.string.toast_max_contracted_products), true);
                        }
                        else {
                            int obes = cache.getClient().getNumObes();
                            // Owned plus the picked quantity never exceeds the maximum for rows
                            // 1..N, so this branch reloads all data for the new quantity.
                            if (obes + sp_num_products_selected <= cache.getClient().getNumMaximoObes()  ){
                                Common_operations.startLoadAnimation(custom_progress_diag);
                                do_communications_and_fill_data();
                            }
                            else {

                                Common_operations.makeInfoMessage(NewProductActivity.this, getResources().getString(R.string.toast_max_contracted_products), true);
                            }

                        }

                    }
                    else{
                        // The prompt row hides the promotion area and the request button until a
                        // quantity is chosen.
                        setVisibilityRequestProductLayout(View.GONE );
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }
}
