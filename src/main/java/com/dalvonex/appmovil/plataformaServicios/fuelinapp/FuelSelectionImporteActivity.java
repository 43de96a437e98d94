/*
 * Lets the user choose how much fuel money to dispense at a chosen pump and hose, then hands the
 * choice to FuelResumeActivity. onCreate rebuilds the station, pump and hose from JSON extras,
 * builds a two-column grid of preset amounts when a pump is present, and wires three competing
 * choices: the full toggle, a typed amount and a preset passed to importefromadapter. These share
 * importeseleccionado, where -1 means full and 0 means nothing chosen, together with fullimport;
 * each choice resets the other two, and a successful one ends in checkbtStatus. The purchase click
 * compares the amount with importemaximo and either shows an error or forwards the three objects
 * as JSON with the amount as text.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters.GridAdapterImportes;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FuelSelectionImporteActivity extends FuelBaseActivity {

    /**
     * Checks the text already in the field (dest), not the text the edit would produce: returning
     * null keeps the edit and returning "" drops it. Because the check runs one step behind, the
     * pattern is built with one digit fewer on each side; a deletion also passes through here, but
     * replacing an empty source with "" changes nothing, so deleting always works.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        public Pattern mPattern;


        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            DecimalFormatSymbols currentLocale = new DecimalFormatSymbols(Locale.getDefault());
            String decimalSeparator = currentLocale.getDecimalSeparator() + "";
            // With (5, 2) this reads up to 4 integer digits, optionally '.' and up to 1 decimal,
            // or an empty string, or a lone '.'. Trace: "1234" matches, so a fifth digit gives
            // "12345", which no longer matches, so later insertions are dropped; "12.3" likewise
            // accepts "12.34" and then stops. Only '.' is matched as separator.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\."+"[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\."+")?");
        }//end DecimalDigitsInputFilter

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher;
            matcher=mPattern.matcher(dest);
            if(!matcher.matches()){
                return "";
            }
            return null;
        }
    }



    public ByDPoiGasolinera poiGasolinera;
    private FuelStationInfo surtidor;
    private FuelStationInfo.Mangueras dataManguera;

    private RecyclerView gridimportes;
    private GridLayoutManager gridmanager;
    private GridAdapterImportes importesadapter;
    private EditText editTextimporteuser;

    private TextView tx_full;
    private Button purchaseButton;
    /**
     * Positive for a typed or preset value, -1 while full is on, 0 when nothing is chosen;
     * checkbtStatus and the purchase click branch on these cases.
     */
    private double importeseleccionado = 0;
    /**
     * Read from the pump in onCreate; stays 0 when no pump extra arrives, so any positive amount
     * then fails the purchase check.
     */
    private double importemaximo=0;
    private boolean fullimport = false;

    private ProgressBar pbarprocess;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuelselectionimporteactivity);
        selectedMenuOption= BaseActivity.MenuOptions.HOME;
        setToolbarTitle(getString(R.string.fuel_activity_selection_importe_title));

        pbarprocess=(ProgressBar)findViewById(R.id.pbarfuel);
        pbarprocess.setProgress(65);


        // Each extra is optional and parsed on its own; a missing key leaves its field null, which
        // Gson later writes as the JSON text "null" when forwarding.
        if (getIntent()!=null && getIntent().getExtras()!=null) {
            Bundle bundle = getIntent().getExtras();
            Gson gson = new Gson();
            if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA)){
                this.poiGasolinera= gson.fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA,""), ByDPoiGasolinera.class);
                if (this.poiGasolinera!=null){
                    TrackableActivity.tolog("FUEL IN APP GASOLINERA  poi" + this.poiGasolinera.toString());
                }
            }

            if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR)){
                this.surtidor= new Gson().fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR,""), FuelStationInfo.class);
                if (this.surtidor!=null){
                    TrackableActivity.tolog("FUEL IN APP GASOLINERA  surtidor " + this.surtidor.toString());
                    // The grid exists only when the pump parsed, so importesadapter may stay null,
                    // which is why every reset path checks it.
                    getDataImportes();
                    // Double.parseDouble throws on null or non-numeric text, so the pump's maximum
                    // must be a number written with '.' as separator, such as "75.00".
                    importemaximo=Double.parseDouble(this.surtidor.getImporteMaximo());
                }
            }

            if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA)){
                this.dataManguera= new Gson().fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA,""), FuelStationInfo.Mangueras.class);
                if (this.dataManguera!=null){
                    TrackableActivity.tolog("FUEL IN APP GASOLINERA  SELECTION MANGUERA" + this.dataManguera.toString());
                }
            }
        }//end if


        tx_full= (TextView) findViewById(R.id.tx_full);
        tx_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning full off clears importeseleccionado and repaints the toggle.
                if (fullimport){fullimport = false; importeseleccionado = 0; checkbtStatus();}
                else{
                    fullimport = true;
                    if (importesadapter != null) {
                        importesadapter.reset();
                    }
                    resetUserselection();
                    // -1 is the full sentinel: it passes checkbtStatus and the purchase branch
                    // without being a real amount, and is forwarded as "-1.0".
                    importeseleccionado = -1;
                    checkbtStatus();
                }

                setState(fullimport);
            }
        });

        // The initial paint uses white where setState uses the f2f2f2 grey for the off state, so
        // the toggle looks different before and after it is first switched off.
        setStateInit(fullimport); //pinta el completo por defecto

        editTextimporteuser = (EditText)findViewById(R.id.edtx_importe_user);
        int vibColor=Color.parseColor("#dedede");
        editTextimporteuser.getBackground().setColorFilter(vibColor, PorterDuff.Mode.SRC_IN);

        DecimalFormatSymbols.getInstance(Locale.getDefault());

        // 5 and 2 allow at most five integer digits and two decimals, as traced in the filter's
        // pattern.
        editTextimporteuser.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        editTextimporteuser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TrackableActivity.tolog("edit test on focus "+ hasFocus);
                // Gaining focus wipes the typed text but not importeseleccionado, so an amount
                // confirmed earlier stays selected until Done confirms a new one or another choice
                // replaces it.
                if (!hasFocus){
                    editTextimporteuser.setCursorVisible(false);
                }else{
                    editTextimporteuser.setText("");
                    editTextimporteuser.setCursorVisible(true);
                }

            }
        });

        editTextimporteuser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only Done is handled; other actions, and Done with an empty or non-positive
                    // value, fall through to return false so default handling still runs.
                    case EditorInfo.IME_ACTION_DONE:
                        if (editTextimporteuser.getText() != null && editTextimporteuser.getText().length() > 0) {
                            double valintroduc;
                            try {
                                // Double.parseDouble reads only '.' as decimal separator; text it
                                // cannot parse becomes 0, and the field is then cleared below.
                                valintroduc = Double.parseDouble(editTextimporteuser.getText().toString());
                            } catch (NumberFormatException e) {
                                valintroduc = 0;
                            }
                            TrackableActivity.tolog("VALINTRO "+valintroduc);

                            // '#.00' always prints two decimals with the default locale's
                            // separator and no leading zero: 7.5 gives "7.50" or "7,50", and 0.5
                            // gives ".50" or ",50".
                            DecimalFormat decimalFormat = new DecimalFormat("#.00");
                            if (valintroduc > 0) {

                               String sdouble= decimalFormat.format(valintroduc);
                                String visor=sdouble;
                                // For app language "en" a comma from a comma-using locale is
                                // turned back into a dot for display; the stored amount is the
                                // parsed double, not this text.
                                if (session.getLanguage().equals("en")) {visor=sdouble.replace(",",".");}

                                editTextimporteuser.setText("" + visor);
                                importeseleccionado = valintroduc;
                                // Turns full off and calls the grid adapter's reset before the
                                // button check, so only the typed amount stays selected.
                                resetValuesfromUserSelection();

                                checkbtStatus();

                                // Hiding the keyboard and clearing focus end the edit; returning
                                // true marks Done as handled.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                editTextimporteuser.clearFocus();
                                return true; //consume the event
                            } else{editTextimporteuser.setText("");}
                        } //end non empty edttext

                }
                // Return false , so the default handling happens as well
                return false;
            }
        });





        purchaseButton = (Button) findViewById(R.id.bt_surtidor_selection_importe);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The maximum is checked here, not in checkbtStatus: with importemaximo 50, a
                // typed 60 enables the button, but clicking clears the field and shows the error
                // while importeseleccionado keeps 60.
                if (importeseleccionado> importemaximo){
                    editTextimporteuser.setText("");
                    String importemax = Common_operations.formatAmount(importemaximo, session.getLanguage());
                    // The resource text holds a "%@" placeholder, replaced by the maximum
                    // formatted by Common_operations.formatAmount for the session language.
                    String mensaje = FuelSelectionImporteActivity.this.getResources().getString(R.string.fuel_error_maximo_importe).replace("%@", importemax);
                    MCMsgError mensajehard = new MCMsgError(FuelSelectionImporteActivity.this, 996, mensaje, false, false);
                    mensajehard = null;
                }
                else if (importeseleccionado > 0 || importeseleccionado==-1 ){
                    // Reached for a positive amount within the maximum, or for full (-1), which is
                    // never above a non-negative maximum; an amount of 0 does nothing.
                    Bundle data= new Bundle();
                    Gson gson=new Gson();
                    data.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA,gson.toJson(poiGasolinera));
                    data.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR,gson.toJson(surtidor));
                    data.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA,gson.toJson(dataManguera));
                    // The amount travels as the text of the double, e.g. 20 becomes "20.0" and
                    // full becomes "-1.0".
                    data.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_IMPORTE,""+importeseleccionado);
                    NavigationHandler.startActivityAnimated(FuelSelectionImporteActivity.this, FuelResumeActivity.class ,data ,false, false, 100101);
                }
            }//end onclic
        });

        // Runs with importeseleccionado still 0, so the button starts disabled.
        checkbtStatus();


    }//end oncreate

    /**
     * checkbtStatus
     * Comprueba si se han seleccionado el importe y en caso positivo lo activa para continúar con el proceso
     */
    private void checkbtStatus(){
        // The second test holds whenever the amount is -1 and importemaximo is at least -1, so
        // full enables the button for any non-negative maximum; positive amounts enable it
        // whatever the maximum.
        if ((importeseleccionado>0) ||  (importeseleccionado==-1 && importeseleccionado<=importemaximo) ){
            purchaseButton.setEnabled(true);
            purchaseButton.requestFocus();
        }
        else {
            purchaseButton.setEnabled(false);
        }
    }

    /**
     * getDataImportes
     * Instancia el componente de Recycleview y se le asigna el adapter para que muestre toda la información
     */
    private void getDataImportes(){
        gridimportes = (RecyclerView) findViewById(R.id.grid_fuel_importes);
        gridimportes.setHasFixedSize(true);
        // Two columns; the adapter gets the whole pump object.
        gridmanager = new GridLayoutManager(this, 2);
        gridimportes.setLayoutManager(gridmanager);
        importesadapter = new GridAdapterImportes(this, surtidor);
        gridimportes.setAdapter(importesadapter);

    }


    /**
     * Clears the typed text without touching importeseleccionado; each caller sets that value
     * itself.
     */
    private void resetUserselection(){
        if (editTextimporteuser!=null){
            editTextimporteuser.setText("");
            editTextimporteuser.clearFocus();
        }
    }

    private void resetValuesfromUserSelection(){
        fullimport=false;
        setState(fullimport);
        if (this.importesadapter!=null){
            importesadapter.reset();
        }
    }


    /**
     * setState
     * Cambia el mismo boton dependiendo del estado dle mismo
     */
    private void setState(boolean state) {
        // Off uses f2f2f2 for fill and stroke with grey text, on uses agua_marina for both with
        // white text, so the stroke never shows as a separate colour.
        int bgcolour = Color.parseColor("#f2f2f2");
        int color=bgcolour;
        if (state) {
            color= getResources().getColor(R.color.agua_marina) ;
            bgcolour = color;
            tx_full.setTextColor((Color.WHITE));
        }
        else {
            color=Color.parseColor("#f2f2f2");
            bgcolour = color;
            tx_full.setTextColor(Color.parseColor("#969696"));
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgcolour); // Changes this drawbale to use a single color instead of a gradient
        gd.setShape(GradientDrawable.RECTANGLE);
        // Corner radius and stroke width are in pixels, so they do not scale with screen density.
        gd.setCornerRadius(10);
        gd.setStroke(1, color);       //STROKE
        tx_full.setBackground(gd);
    }

    private void setStateInit(boolean state) {
        int bgcolour = getResources().getColor(R.color.white);
        int color=bgcolour;
        if (state) {
            color= getResources().getColor(R.color.agua_marina) ;
            bgcolour = color;
            tx_full.setTextColor((Color.WHITE));
        }
        else {
            color=bgcolour;
            bgcolour = color;
            tx_full.setTextColor(Color.parseColor("#969696"));
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgcolour); // Changes this drawbale to use a single color instead of a gradient
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(10);
        gd.setStroke(1, color);       //STROKE
        tx_full.setBackground(gd);
    }

    @Override
    public String getTrackableScreenName() {
        // getLocalClassName gives the class name relative to the application package, used as the
        // tracked screen name.
        return this.getLocalClassName();
    }

    /**
     * importefromadapter
     *
     * @param valor
     *
     * se activa cuando se ha selecccionado desde el adapter un valor deseado. Además  se  resetea la opcion escogida por el usuario de su propio valor
     */
    public void importefromadapter(String valor){
        fullimport=false;
        setState(fullimport);
        resetUserselection();
        // Double.parseDouble throws on non-numeric text; the full toggle and typed text are
        // already reset by then.
        double amount = Double.parseDouble(valor);
        // A zero or negative value leaves importeseleccionado as it was, including a -1 from full
        // mode, and skips the button check.
        if (amount > 0)
        {
            importeseleccionado = amount;
            checkbtStatus();
        }
    }




}//end clase
