/*
 * Runs a two-step client-data flow for a parking booking inside one activity by swapping layouts.
 * The first layout shows the client's name and phone and reads the parking place and validation
 * response from the intent as JSON. If any form entry of that response is visible, its continue
 * button switches to a second layout built field by field from the form list. Every edit, spinner
 * pick or checkbox change there re-runs checkStates, which writes values into ItemsChecking
 * records shared between each view's tag and a map keyed by field name, and enables the final
 * button only when every enabled record is verified. Either path passes the place, the response
 * and that map to ParkimeterReservationResumeActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ItemsChecking;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.SelectorHoras;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Acts as the text watcher for every shown EditText and as the check-change listener for both
 * rental checkboxes, so all those callbacks end in the same checkStates pass.
 */
public class ParkimeterDataClientActivity
        extends BaseActivity
        implements
        TextWatcher,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Belongs to the first layout; loadAditionalData clears its listener once the second layout
     * has replaced the screen.
     */
    private Button bt_pk_data_selection;
    /**
     * Final continue button of the second layout; it starts disabled and only checkStates turns it
     * on, using the result of chekingAllFormStates.
     */
    private Button bt_pk_dataaditional_selection;

    /**
     * Step indicator, rebound on each layout: loadUserData sets it to 65 and loadAditionalData to
     * 70.
     */
    private  ProgressBar pbarprocess;
    /**
     * Keyed by each form entry's campo; each value is the same ItemsChecking object set as the
     * matching view's tag. It is replaced with a new map on each visit to the second layout, or at
     * the first continue when no entry is visible, and is sent to the summary screen as a
     * Serializable extra.
     */
    private HashMap<String , ItemsChecking> mapitemsCheckings;


    //DATOS DEL VEHICULO
    public CheckBox checkrentalcar;
    /**
     * Mutually exclusive with checkrentalcar; while either is ticked, plate, model and colour stop
     * counting as required.
     */
    public CheckBox checkdeetails;
    public EditText tx_data_registration_plate;
    public TextView tx_title_registration_plate;
    public TextView tx_title_passengers_number;
    public SpinnerByD tx_data_passengers_number;
    public TextView tx_title_vehicle_model;
    public EditText tx_data_vehicle_model;
    public TextView tx_title_vehicle_color;
    public EditText tx_data_vehicle_color;
    //DATOS DE VIAJE
    public TextView tx_title_departure_hour;
    public SpinnerByD tx_data_departure_hour;
    public TextView tx_title_arrival_hour;
    public SpinnerByD tx_data_arrival_hour;
    public TextView tx_title_departure_terminal;
    public EditText tx_data_departure_terminal;
    public TextView tx_title_arrival_terminal;
    public EditText tx_data_arrival_terminal;
    public TextView tx_title_departure_flight;
    public EditText tx_data_departure_flight;
    public TextView tx_title_arrival_flight;
    public EditText tx_data_arrival_flight;
    public TextView tx_title_special_requests;
    public EditText tx_data_special_requests;

    public TextView tx_title_vessel_name;
    public EditText tx_data_vessel_name;

    //DATOS APLIMERTADOS
    public String matricula = null;
    /**
     * Together with matricula above, these hold the last values gathered from the widgets:
     * passengers_number is set by the spinner listener, the rest by checkStates. Plate, model and
     * colour hold "rental_car" instead while a checkbox is ticked.
     */
    public String passengers_number = null;
    public String vehicle_model = null;
    public String vehicle_color = null;
    public String departure_hour = null;
    public String arrival_hour  = null;
    public String departure_terminal  = null;
    public String arrival_terminal = null;
    public String vessel_name = null;
    public String departure_flight  = null;
    public String arrival_flight = null;
    public String special_requests = null;
    // DATA PARKING

    private ParkingValidationResponse parkingValidationResponse;
    /**
     * Parsed from the "poipk" extra and only turned back into JSON for the summary screen.
     */
    private ByDPoiParking poiparking;

    /**
     * True while the second layout is shown; the back arrow then returns to the first layout
     * instead of leaving the activity.
     */
    private Boolean modeexit;
    /**
     * Set by loadUserData to true when at least one form entry is visible. It stays null when the
     * intent has no "in" extra, but parkingValidationResponse is then null too, so the continue
     * click never reads it.
     */
    private Boolean hasrequiredFields;

    /**
     * Returns true only when the trimmed, upper-cased plate matches one of seven whole-string
     * formats made of letters A-Z and digits.
     */
    private boolean checkRegistration( String matricula ) {
        // The alternatives are one or two letters, four digits, then one or two letters; one or
        // two letters then six digits; or four digits then three letters. For example "M1234AB"
        // matches the first form and "1234BCD" the last, while "12345BC" fails all seven because a
        // fifth digit follows the first four.
        String regMatricula = "((^[A-Z]\\d{4}[A-Z]{2}$)|(^[A-Z]\\d{4}[A-Z]$)|(^[A-Z]{2}\\d{4}[A-Z]{2}$)|(^[A-Z]{2}\\d{4}[A-Z]$)|(^[A-Z]\\d{6}$)|(^[A-Z]{2}\\d{6}$)|(^\\d{4}[A-Z]{3}$))";
        boolean valido = Boolean.FALSE;
        // This local copy is trimmed and upper-cased. The caller normalizes the stored text the
        // same way, so " 1234bcd " passes here and is saved as "1234BCD".
        matricula = matricula.trim();
        matricula = matricula.toUpperCase();
        TrackableActivity.tolog( "VEHICLE REGISTRATION CHECK "+matricula);

        if(matricula.matches(regMatricula)){
            TrackableActivity.tolog( "VEHICLE REGISTRATION Matrícula B válida" );
            valido = Boolean.TRUE;
        }else
        {
            TrackableActivity.tolog( "VEHICLE REGISTRATION Matrícula B inválida" );
            valido= Boolean.FALSE;
        }
        return valido;
    }

    /**
     * Walks every tracked record and returns false if any is enabled but not verified. A disabled
     * record passes whatever its verification flag says, which is how plate, model and colour stop
     * blocking the form while a rental checkbox is ticked. An empty map returns true.
     */
    private boolean chekingAllFormStates ( ) {
        Boolean correctItems = Boolean.TRUE;
        TrackableActivity.tolog(" chekingAllFormStates  size " + mapitemsCheckings.entrySet().size() );
        for (Map.Entry<String, ItemsChecking> item:mapitemsCheckings.entrySet()) {
            TrackableActivity.tolog(" chekingAllFormStates Key = "+ item.getKey() + ", Value = " + item.getValue());
            ItemsChecking itemdata = item.getValue();

            TrackableActivity.tolog(" chekingAllFormStates item "+ itemdata.toString());

            // Example: a plate record with enabled true and verification false makes the whole
            // result false; the same record with enabled false, as checkStates sets it while a
            // checkbox is ticked, counts as fine.
            if(itemdata.getEnabled() && !itemdata.getVerification() ){
                correctItems = Boolean.FALSE;
                TrackableActivity.tolog(" chekingAllFormStates item invalid " + itemdata.toString());

                if(item.getKey().contentEquals("rental_car")){

                }
            }else {
                TrackableActivity.tolog(" chekingAllFormStates item OK" + itemdata.toString());
            }
        }
        return correctItems;
    }

    /**
     * Re-reads every shown field, writes its enabled flag, verified flag and value into its
     * ItemsChecking record through updateInfoTag, then recomputes whether the final button may be
     * pressed. Hidden fields are skipped and never enter the map, since initViews tags only
     * visible entries. Each branch relies on the view carrying the record that setItemTag
     * attached.
     */
    public void checkStates(){
        Boolean correctItem = Boolean.FALSE;

        // Visibility here mirrors the entry's visible flag as applied by initViews.
        if (tx_data_registration_plate.getVisibility() == View.VISIBLE) {

            // Stored already normalized, so the value sent onward matches what checkRegistration
            // tested; validity needs non-empty text that passes that pattern.
            matricula = tx_data_registration_plate.getText().toString().trim().toUpperCase();

            correctItem = matricula != null && !matricula.isEmpty() && checkRegistration(matricula);

            // A ticked checkbox makes the plate optional: the asterisk is removed, the stored
            // value becomes "rental_car" and the record is disabled so chekingAllFormStates
            // ignores it. correctItem still reflects the typed text.
            if(checkdeetails.isChecked() || checkrentalcar.isChecked()){
                tx_title_registration_plate.setText( tx_title_registration_plate.getText().toString().replace(" *",""));
                matricula = "rental_car";
                updateInfoTag(tx_data_registration_plate, Boolean.FALSE, correctItem,matricula );
            }else{
                // The contains check keeps the asterisk from being appended again on every
                // keystroke.
                if(!tx_title_registration_plate.getText().toString().contains(" *")){
                    tx_title_registration_plate.setText( tx_title_registration_plate.getText().toString().concat(" *"));
                }
                updateInfoTag(tx_data_registration_plate, Boolean.TRUE, correctItem,matricula );
            }


        }

        // passengers_number is not read from the spinner here. It comes from the spinner listener,
        // stays null until a selection is reported, and onNothingSelected resets it to null.
        if (tx_data_passengers_number.getVisibility() == View.VISIBLE) {
            correctItem = passengers_number != null && !passengers_number.isEmpty() ;
            updateInfoTag(tx_data_passengers_number, Boolean.TRUE, correctItem,passengers_number );
        }


        // Same rental handling as the plate, but any non-empty text counts as valid, with no
        // format check.
        if (tx_data_vehicle_model.getVisibility() == View.VISIBLE) {
            vehicle_model = tx_data_vehicle_model.getText().toString();
            correctItem = vehicle_model != null && !vehicle_model.isEmpty();

            if(checkdeetails.isChecked() || checkrentalcar.isChecked()){
                tx_title_vehicle_model.setText( tx_title_vehicle_model.getText().toString().replace(" *",""));
                vehicle_model = "rental_car";
                updateInfoTag(tx_data_vehicle_model, Boolean.FALSE, correctItem,vehicle_model );
            }else{
                if(!tx_title_vehicle_model.getText().toString().contains(" *")){
                    tx_title_vehicle_model.setText( tx_title_vehicle_model.getText().toString().concat(" *"));
                }
                updateInfoTag(tx_data_vehicle_model, Boolean.TRUE, correctItem,vehicle_model );
            }
        }

        // Same as the model branch: non-empty text is enough, and a ticked checkbox disables the
        // record with "rental_car" as its value.
        if (tx_data_vehicle_color.getVisibility() == View.VISIBLE) {
            vehicle_color= tx_data_vehicle_color.getText().toString();
            correctItem = vehicle_color!= null && !vehicle_color.isEmpty();
            if(checkdeetails.isChecked() || checkrentalcar.isChecked()){
                tx_title_vehicle_color.setText( tx_title_vehicle_color.getText().toString().replace(" *",""));
                vehicle_color = "rental_car";
                updateInfoTag(tx_data_vehicle_color, Boolean.FALSE, correctItem,vehicle_color );
            }else{
                if(!tx_title_vehicle_color.getText().toString().contains(" *")){
                    tx_title_vehicle_color.setText( tx_title_vehicle_color.getText().toString().concat(" *"));
                }
                updateInfoTag(tx_data_vehicle_color, Boolean.TRUE, correctItem,vehicle_color );
            }

        }

        // The hour comes from the spinner's selected item cast to String; a null selection counts
        // as not filled in.
        if (tx_data_departure_hour.getVisibility() == View.VISIBLE) {
            departure_hour = (String)tx_data_departure_hour.getSelectedItem();
            TrackableActivity.tolog("HORA SALIDA " + departure_hour);
            correctItem = departure_hour != null && !departure_hour.isEmpty();
            updateInfoTag(tx_data_departure_hour, Boolean.TRUE, correctItem,departure_hour );
        }

        if (tx_data_arrival_hour.getVisibility() == View.VISIBLE) {
            arrival_hour = (String) tx_data_arrival_hour.getSelectedItem();
            TrackableActivity.tolog("HORA LLEGADA " + arrival_hour);
            correctItem = arrival_hour != null && !arrival_hour.isEmpty();
            updateInfoTag(tx_data_arrival_hour, Boolean.TRUE, correctItem,arrival_hour );
        }

        // Vessel, terminals, flights and special requests are required whenever shown. Any
        // non-empty text verifies them, and the checkboxes have no effect on them.
        if(tx_data_vessel_name.getVisibility() == View.VISIBLE){
            vessel_name = tx_data_vessel_name.getText().toString();
            correctItem = vessel_name != null && !vessel_name.isEmpty();
            updateInfoTag(tx_data_vessel_name, Boolean.TRUE, correctItem,vessel_name );
        }


        if(tx_data_departure_terminal.getVisibility() == View.VISIBLE){
            departure_terminal  = tx_data_departure_terminal.getText().toString();
            correctItem = departure_terminal  != null && !departure_terminal .isEmpty();
            updateInfoTag(tx_data_departure_terminal, Boolean.TRUE, correctItem,departure_terminal  );
        }

        if(tx_data_arrival_terminal.getVisibility() == View.VISIBLE){
            arrival_terminal = tx_data_arrival_terminal.getText().toString();
            correctItem = arrival_terminal != null && !arrival_terminal.isEmpty();
            updateInfoTag(tx_data_arrival_terminal, Boolean.TRUE, correctItem,arrival_terminal );
        }


        if(tx_data_departure_flight.getVisibility() == View.VISIBLE){
            departure_flight = tx_data_departure_flight.getText().toString();
            correctItem = departure_flight != null && !departure_flight.isEmpty();
            updateInfoTag(tx_data_departure_flight, Boolean.TRUE, correctItem,departure_flight );
        }

        if(tx_data_arrival_flight.getVisibility() == View.VISIBLE){
            arrival_flight = tx_data_arrival_flight.getText().toString();
            correctItem = arrival_flight != null && !arrival_flight.isEmpty();
            updateInfoTag(tx_data_arrival_flight, Boolean.TRUE, correctItem,arrival_flight );
        }



        // Special requests follow the same rule, so an empty box keeps the final button disabled
        // while the field is shown.
        if (tx_data_special_requests.getVisibility() == View.VISIBLE) {
            special_requests = tx_data_special_requests.getText().toString();
            correctItem = special_requests != null && !special_requests.isEmpty();
            updateInfoTag(tx_data_special_requests, Boolean.TRUE, correctItem,special_requests );
        }

        // Runs last so the button state reflects every record updated above.
        bt_pk_dataaditional_selection.setEnabled( chekingAllFormStates( ) );
    }

    /**
     * Copies the flags and value onto the view's tag and, when the field's campo is in the map,
     * onto the mapped record as well. setItemTag stores one instance in both places, so both
     * writes normally touch the same object.
     */
    private  void updateInfoTag ( View item , Boolean enabled ,Boolean check ,String value){
        ItemsChecking temp = (ItemsChecking) item.getTag();
        temp.setEnabled(enabled);
        temp.setVerification(check);
        temp.setValue( value );

        // The key comes from the form entry wrapped by the record, which is the same key
        // setItemTag used.
        String key = temp.getItem().getCampo();

        if(mapitemsCheckings.containsKey(key)){
            ItemsChecking itemdata = mapitemsCheckings.get(key);
            itemdata.setEnabled(enabled);
            itemdata.setVerification( check );
            itemdata.setValue(value);
        }
    }
    /**
     * Applies one form entry from the validation response by matching its campo name to a title
     * and input pair. A visible entry shows both views and registers listeners and an
     * ItemsChecking record; a hidden one sets them to GONE. Names not listed in the switch fall
     * through with no effect.
     */
    private void initViews( ParkingValidationResponse.DataFormularioPK  dataForm  ){
        switch (dataForm.getCampo()){
            case "registration_plate":

                if(dataForm.getVisible() ){
                    tx_title_registration_plate.setVisibility(View.VISIBLE);
                    tx_data_registration_plate.setVisibility(View.VISIBLE);
                    // Every text field shares this activity as its watcher, so typing in any of
                    // them re-validates the whole form.
                    tx_data_registration_plate.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_registration_plate);
                }else{
                    tx_title_registration_plate.setVisibility(View.GONE);
                    tx_data_registration_plate.setVisibility(View.GONE);
                }
                break;
            case "passengers_number":

                if(dataForm.getVisible() ){
                    tx_title_passengers_number.setVisibility(View.VISIBLE);
                    tx_data_passengers_number.setVisibility(View.VISIBLE);
                    // Fixed choices of one to eight passengers; the field counts as valid as soon
                    // as any of them is selected.
                    String[] spinnerItems = { "1","2","3","4","5","6","7","8"};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.form_spinner_item, spinnerItems);
                    adapter.setDropDownViewResource
                            (R.layout.form_spinner_dropdown_item);
                    tx_data_passengers_number.setAdapter(adapter);
                    tx_data_passengers_number.setEnabled(true);

                    // A selection writes passengers_number directly and then re-runs checkStates,
                    // because spinner changes don't reach the text watcher.
                    tx_data_passengers_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                            passengers_number =tx_data_passengers_number.getSelectedItem().toString();
                            TrackableActivity.tolog("SPINNER PASSENGER POSITION " + passengers_number);
                            checkStates();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            passengers_number= null;
                        }

                    });
                    setItemTag(dataForm , tx_data_passengers_number);
                }else{
                    tx_title_passengers_number.setVisibility(View.GONE);
                    tx_data_passengers_number.setVisibility(View.GONE);
                }
                break;
            case "vehicle_model":

                if(dataForm.getVisible() ){
                    tx_title_vehicle_model.setVisibility(View.VISIBLE);
                    tx_data_vehicle_model.setVisibility(View.VISIBLE);
                    tx_data_vehicle_model.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_vehicle_model);
                }else{
                    tx_title_vehicle_model.setVisibility(View.GONE);
                    tx_data_vehicle_model.setVisibility(View.GONE);
                }
                break;
            case "vehicle_color":

                if(dataForm.getVisible() ){
                    tx_title_vehicle_color.setVisibility(View.VISIBLE);
                    tx_data_vehicle_color.setVisibility(View.VISIBLE);
                    tx_data_vehicle_color.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_vehicle_color);
                }else{
                    tx_title_vehicle_color.setVisibility(View.GONE);
                    tx_data_vehicle_color.setVisibility(View.GONE);
                }
                break;
            case "vessel_name":

                if(dataForm.getVisible() ){
                    tx_title_vessel_name.setVisibility(View.VISIBLE);
                    tx_data_vessel_name.setVisibility(View.VISIBLE);
                    tx_data_vessel_name.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_vessel_name);
                }else{
                    // Only the vessel entry also hides its enclosing group when it is not visible.
                    findViewById(R.id.vessel_group).setVisibility(View.GONE);
                    tx_title_vessel_name.setVisibility(View.GONE);
                    tx_data_vessel_name.setVisibility(View.GONE);
                }
                break;
            case "arrival_hour" :

                if(dataForm.getVisible() ){
                    tx_title_arrival_hour.setVisibility(View.VISIBLE);

                    tx_data_arrival_hour.setVisibility(View.VISIBLE);
                    // Hour spinners are handed to SelectorHoras together with their title instead
                    // of getting an adapter here; checkStates later reads the selected item as a
                    // String.
                    new SelectorHoras( this ,  tx_data_arrival_hour, tx_title_arrival_hour);

                    setItemTag(dataForm ,tx_data_arrival_hour);
                }else{
                    tx_title_arrival_hour.setVisibility(View.GONE);
                    tx_data_arrival_hour.setVisibility(View.GONE);
                }
                break;
            case "departure_hour" :

                if(dataForm.getVisible() ){
                    tx_title_departure_hour.setVisibility(View.VISIBLE);

                    tx_data_departure_hour.setVisibility(View.VISIBLE);


                    new SelectorHoras( this ,  tx_data_departure_hour, tx_title_departure_hour);

                    setItemTag(dataForm ,tx_data_departure_hour);
                }else{
                    tx_title_departure_hour.setVisibility(View.GONE);
                    tx_data_departure_hour.setVisibility(View.GONE);
                }
                break;
            case "arrival_terminal" :
                if(dataForm.getVisible()  ){
                    tx_title_arrival_terminal.setVisibility(View.VISIBLE);
                    tx_data_arrival_terminal.setVisibility(View.VISIBLE);
                    tx_data_arrival_terminal.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_arrival_terminal);
                }else{
                    tx_title_arrival_terminal.setVisibility(View.GONE);
                    tx_data_arrival_terminal.setVisibility(View.GONE);
                }
                break;
            case "departure_terminal" :

                if(dataForm.getVisible() ){
                    tx_title_departure_terminal.setVisibility(View.VISIBLE);
                    tx_data_departure_terminal.setVisibility(View.VISIBLE);
                    tx_data_departure_terminal.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_departure_terminal);
                }else{
                    tx_title_departure_terminal.setVisibility(View.GONE);
                    tx_data_departure_terminal.setVisibility(View.GONE);
                }
                break;
            case "arrival_flight" :

                if(dataForm.getVisible() ){
                    tx_title_arrival_flight.setVisibility(View.VISIBLE);
                    tx_data_arrival_flight.setVisibility(View.VISIBLE);
                    tx_data_arrival_flight.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_arrival_flight);
                }else{
                    tx_title_arrival_flight.setVisibility(View.GONE);
                    tx_data_arrival_flight.setVisibility(View.GONE);
                }
                break;
            case "departure_flight" :

                if(dataForm.getVisible() ){
                    tx_title_departure_flight.setVisibility(View.VISIBLE);
                    tx_data_departure_flight.setVisibility(View.VISIBLE);
                    tx_data_departure_flight.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_departure_flight);
                }else{
                    tx_title_departure_flight.setVisibility(View.GONE);
                    tx_data_departure_flight.setVisibility(View.GONE);
                }
                break;
            case "special_requests" :
                if(dataForm.getVisible() ){
                    tx_title_special_requests.setVisibility(View.VISIBLE);
                    tx_data_special_requests.setVisibility(View.VISIBLE);
                    tx_data_special_requests.addTextChangedListener(this);
                    setItemTag(dataForm ,tx_data_special_requests);
                }else{
                    tx_title_special_requests.setVisibility(View.GONE);
                    tx_data_special_requests.setVisibility(View.GONE);
                }
                break;
            // The rental entry has no input of its own and gets no ItemsChecking record, so it
            // never appears in the map. Its checkboxes only change how checkStates treats plate,
            // model and colour.
            case "rental_car" :
                View rentalCarGroup = findViewById(R.id.checkrentalcar_group);
                View checkDetailsGroup = findViewById(R.id.checkdetails_group);
                if(dataForm.getVisible() ){
                    checkrentalcar.setVisibility(View.VISIBLE);
                    checkdeetails.setVisibility(View.VISIBLE);
                    // These tags let onCheckedChanged tell the two boxes apart.
                    checkrentalcar.setTag("rental");
                    checkdeetails.setTag("details");
                    checkrentalcar.setOnCheckedChangeListener(this);
                    checkdeetails.setOnCheckedChangeListener(this);
                }else{
                        // Both the groups and the boxes are hidden, so neither box can be ticked
                        // and plate, model and colour stay required.
                        rentalCarGroup.setVisibility(View.GONE);
                        checkDetailsGroup.setVisibility(View.GONE);
                        checkrentalcar.setVisibility(View.GONE);
                        checkdeetails.setVisibility(View.GONE);


                }
                break;



        }
    }

    /**
     * Appends " *" to each title except the registration plate's, which checkStates adds or
     * removes itself. It runs right after setContentView because a re-inflated layout restores the
     * titles. Calling it twice on the same layout would append a second marker.
     */
    private void setAllRequired ( ) {
        String title = tx_title_registration_plate.getText().toString();
        title = title.replace(" *","");
        title = tx_title_passengers_number.getText().toString();
        title = title.concat(" *");
        tx_title_passengers_number.setText(title);
        title = tx_title_vehicle_model.getText().toString();
        title = title.concat(" *");
        tx_title_vehicle_model.setText(title);
        title = tx_title_vehicle_color.getText().toString();
        title = title.concat(" *");
        tx_title_vehicle_color.setText(title);
        title = tx_title_departure_hour.getText().toString();
        title = title.concat(" *");
        tx_title_departure_hour.setText(title);
        title = tx_title_arrival_hour.getText().toString();
        title = title.concat(" *");
        tx_title_arrival_hour.setText(title);
        title = tx_title_vessel_name.getText().toString();
        title = title.concat(" *");
        tx_title_vessel_name.setText(title);
        title = tx_title_departure_terminal.getText().toString();
        title = title.concat(" *");
        tx_title_departure_terminal.setText(title);
        title = tx_title_arrival_terminal.getText().toString();
        title = title.concat(" *");
        tx_title_arrival_terminal.setText(title);
        title = tx_title_departure_flight.getText().toString();
        title = title.concat(" *");
        tx_title_departure_flight.setText(title);
        title = tx_title_arrival_flight.getText().toString();
        title = title.concat(" *");
        tx_title_arrival_flight.setText(title);
        title = tx_title_special_requests.getText().toString();
        title = title.concat(" *");
        tx_title_special_requests.setText(title);


    }

    /**
     * Creates the record for a visible entry, keys it by campo in the map and sets it as the
     * view's tag, so both references point to one object. A repeated campo replaces the earlier
     * map entry.
     */
    private void setItemTag (ParkingValidationResponse.DataFormularioPK  dataForm , View item ) {
        ItemsChecking temitem =  new ItemsChecking( dataForm );
        mapitemsCheckings.put( dataForm.getCampo() , temitem );
        item.setTag( temitem);
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {

    }

    /**
     * Fires for whichever EditText changed; the whole form is re-checked, not only the edited
     * field.
     */
    @Override
    public void afterTextChanged(Editable etext) {
        checkStates();
    }

    @Override
    public String getTrackableScreenName() {
        // Reports the activity's class name, relative to its package, as the tracking name.
        return getLocalClassName();
    }

    /**
     * Unchecking the other box from inside this callback re-enters it with b false, which only
     * runs checkStates again. The final call below then sees both boxes in their settled state.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // The two checkboxes exclude each other
        if(compoundButton.getTag().toString().contentEquals("rental")){
            if(b) {
                checkdeetails.setChecked(false);
            }
        }else{
            if(b) {
                checkrentalcar.setChecked(false);
            }
        }
        checkStates();
    }

    /**
     * Switches to the second layout: it rebinds every view, marks titles as required, rebuilds the
     * map from the form list, and wires the final button and the back arrow. It is reached only
     * from the first layout's button, after parkingValidationResponse has been parsed.
     */
    private void loadAditionalData (){
        modeexit= Boolean.TRUE;
        setContentView(R.layout.pk_aditional_data_layout);
        setToolbarTitle(getString(R.string.parking_data_aditional_activity_title_client));
        pbarprocess = (ProgressBar) findViewById(R.id.pbarparkingprocess);
        // Higher than the 65 shown on the first step.
        pbarprocess.setProgress( 70 );

        bt_pk_dataaditional_selection = (Button) findViewById(R.id.bt_pk_dataaditional_selection );


        //DATOS DEL VEHICULO
        checkrentalcar = (CheckBox) findViewById(R.id.checkrentalcar );
        checkdeetails = (CheckBox) findViewById(R.id.checkdetails);
        tx_title_registration_plate=(TextView) findViewById(R.id.tx_title_registration_plate );
        tx_data_registration_plate = (EditText) findViewById(R.id.tx_data_registration_plate);
        tx_title_passengers_number = (TextView) findViewById(R.id.tx_title_passengers_number );
        tx_data_passengers_number = (SpinnerByD) findViewById(R.id.tx_data_passengers_number);
        tx_title_vehicle_model = (TextView) findViewById(R.id.tx_title_vehicle_model);
        tx_data_vehicle_model = (EditText) findViewById(R.id.tx_data_vehicle_model);
        tx_title_vehicle_color = (TextView) findViewById(R.id.tx_title_vehicle_color);
        tx_data_vehicle_color = (EditText) findViewById(R.id.tx_data_vehicle_color);
        //DATOS DE VIAJE
        tx_title_departure_hour = (TextView) findViewById(R.id.tx_title_departure_hour );
        tx_data_departure_hour = (SpinnerByD) findViewById(R.id.tx_data_departure_hour );
        tx_title_arrival_hour = (TextView) findViewById(R.id.tx_title_arrival_hour);
        tx_data_arrival_hour = (SpinnerByD) findViewById(R.id.tx_data_arrival_hour);
        tx_title_departure_terminal = (TextView) findViewById(R.id.tx_title_departure_terminal);
        tx_data_departure_terminal = (EditText) findViewById(R.id.tx_data_departure_terminal);
        tx_title_arrival_terminal = (TextView) findViewById(R.id.tx_title_arrival_terminal );
        tx_data_arrival_terminal = (EditText) findViewById(R.id.tx_data_arrival_terminal);
        tx_title_departure_flight = (TextView) findViewById(R.id.tx_title_departure_flight);
        tx_data_departure_flight = (EditText) findViewById(R.id.tx_data_departure_flight);
        tx_title_arrival_flight = (TextView) findViewById(R.id.tx_title_arrival_flight );
        tx_data_arrival_flight = (EditText) findViewById(R.id.tx_data_arrival_flight);
        tx_title_special_requests = (TextView) findViewById(R.id.tx_title_special_requests);
        tx_data_special_requests = (EditText) findViewById(R.id.tx_data_special_requests);
        tx_title_vessel_name = (TextView) findViewById(R.id.tx_title_vessel_name);
        tx_data_vessel_name  = (EditText) findViewById(R.id.tx_data_vessel_name);

        setAllRequired();

        // Always non-null on the only path here, since the first layout's button checks it before
        // calling this method.
        if( parkingValidationResponse   != null ) {
            TrackableActivity.tolog("parkingValidationResponse "+parkingValidationResponse.toString());
            // A new map on each visit, so records from an earlier visit to this layout do not
            // carry over.
            mapitemsCheckings = new HashMap<String , ItemsChecking>();
            ListIterator itrForm = parkingValidationResponse.getFormulario().listIterator();
            while (itrForm.hasNext()) {

                initViews((ParkingValidationResponse.DataFormularioPK) itrForm.next());

            }
        }
        // After setContentView this button belongs to the replaced layout; clearing its listener
        // stops the old reference from starting the first step's action.
        bt_pk_data_selection.setOnClickListener(null );
        // Stays disabled until a checkStates pass finds every enabled record verified.
        bt_pk_dataaditional_selection.setEnabled(false);
        bt_pk_dataaditional_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The place and response travel as JSON strings under the same keys loadUserData
                // reads, and the map travels as a Serializable under "mapdataclieent".
                Gson g = new Gson();
                Bundle bundle = new Bundle();
                bundle.putString("poipk", g.toJson(poiparking));
                bundle.putString("in", g.toJson(parkingValidationResponse));
                bundle.putSerializable("mapdataclieent", mapitemsCheckings );
                Intent intent = new Intent(ParkimeterDataClientActivity.this, ParkimeterReservationResumeActivity.class);
                intent.putExtras(bundle);
                NavigationHandler.startActivityAnimated(ParkimeterDataClientActivity.this, ParkimeterReservationResumeActivity.class,bundle, false, false);
            }
        });
        // Resetting the listener each time a layout loads leaves a single back action, and that
        // action decides by modeexit.
        backImageView.setOnClickListener(  null);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackableActivity.tolog("onClick modeexit "+modeexit);
                // From the second layout this rebuilds the first one, which re-reads the extras,
                // instead of leaving; from the first layout it falls back to the normal back
                // behaviour.
                if(modeexit ){
                    loadUserData();
                }else{
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Shows the first layout with the client's name and phone, parses the intent extras, and
     * decides whether the continue button leads to the extra form or straight to the summary. It
     * runs from onCreate and again when backing out of the second layout, so each call re-parses
     * the extras and replaces parkingValidationResponse.
     */
    private void loadUserData (  ) {

        modeexit = Boolean.FALSE;
        setContentView(R.layout.parkimeterdataclientactivity);
        setToolbarTitle(getString(R.string.parking_data_activity_title_client));
        selectedMenuOption = MenuOptions.HOME;

        pbarprocess = (ProgressBar) findViewById(R.id.pbarparkingprocess);
        pbarprocess.setProgress( 65 );
        bt_pk_data_selection = (Button) findViewById(R.id.bt_pk_dataclient_selection );
        TextView tv_pk_client_name = (TextView) findViewById(R.id.tx_pk_client_name);
        TextView tv_pk_client_phone =(TextView) findViewById(R.id.tx_pk_client_phone);
        tv_pk_client_name.setText(getClient().getNombre() + " "+getClient().getApellidos());
        tv_pk_client_phone.setText(getClient().getTelefonoMovil());

        if (getIntent() != null && getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();
            Gson g = new Gson();

            // Gson turns each JSON string back into its model class. A missing key leaves the
            // earlier value in place.
            if(extras.containsKey("poipk")){
                poiparking = g.fromJson(extras.getString("poipk",""), ByDPoiParking.class);
            }
            if(extras.containsKey("in")){
                parkingValidationResponse = g.fromJson(extras.getString("in",""), ParkingValidationResponse.class);
                // Example: a form list whose entries are all hidden leaves this false, so continue
                // skips the second layout; one visible entry, such as the registration plate, sets
                // it to true.
                hasrequiredFields =Boolean.FALSE;
                ListIterator itrForm = parkingValidationResponse.getFormulario().listIterator();
                while (itrForm.hasNext()) {

                    ParkingValidationResponse.DataFormularioPK   existdata = (ParkingValidationResponse.DataFormularioPK) itrForm .next();
                    if(existdata.getVisible()  )hasrequiredFields =Boolean.TRUE ;

                }
            }

        }

        TrackableActivity.tolog("hasrequiredFields "+hasrequiredFields);

        bt_pk_data_selection.setOnClickListener(  null) ;

        bt_pk_data_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a parsed response the button does nothing.
                if(parkingValidationResponse  != null){
                    if(hasrequiredFields){
                        loadAditionalData (  );
                    }else{
                        // With no visible fields there is nothing to collect, so an empty map is
                        // sent with the same extras the second layout sends.
                        mapitemsCheckings = new HashMap<String , ItemsChecking>();
                        Gson g = new Gson();
                        Bundle bundle = new Bundle();
                        bundle.putString("poipk", g.toJson(poiparking));
                        bundle.putString("in", g.toJson(parkingValidationResponse));
                        bundle.putSerializable("mapdataclieent", mapitemsCheckings );
                        Intent intent = new Intent(ParkimeterDataClientActivity.this, ParkimeterReservationResumeActivity.class);
                        intent.putExtras(bundle);
                        NavigationHandler.startActivityAnimated(ParkimeterDataClientActivity.this, ParkimeterReservationResumeActivity.class,bundle, false, false);
                    }
                }
            }

        });
        backImageView.setOnClickListener(  null);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackableActivity.tolog("onClick modeexit "+modeexit);
                // modeexit is false while this layout is shown, so the back arrow here leaves
                // through onBackPressed.
                if(modeexit ){
                    loadUserData();
                }else{
                    onBackPressed();
                }
            }
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity always starts on the first layout; the second one is reached only through
        // its continue button.
        loadUserData (  );
    }
}
