package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Clase implementada desde la actividad {@link PurchaseConfigActivityOra} para el
 * panel de seleccion de precio y tiempo
 * es el panel visible en {@link PurchaseConfigActivityOra}*/
public class PriceTimePanel {
     public Date dateout;
    private int duracion;
    public Double importe;
    public TextView txtime;
    public TextView txamount;
    public TextView txtimedayendinfo;
    public PurchaseConfigActivityOra activity;
    private TarifaSection tarifaselection;
    private ArrayList<TarifaSection> tarifas;
    private TarifasInfoOra tarifasInfoOraselected;
    public Date mytiempo;
    public View v;

    public PriceTimePanel(PurchaseConfigActivityOra activity ) {

        this.activity=activity;
        tolog("init");
        importe = 0.0;

        v=this.activity.findViewById(R.id.importe_panel);
        txtime = v.findViewById(R.id.txtime);
        txamount= v.findViewById(R.id.tximporte);
        txtimedayendinfo= v.findViewById(R.id.txtimedayendinfo);

        ParkingmeterOraMadrid parkingmeterOraMadrid = BaseActivity.parkingmeterOraMadrid;
        if(parkingmeterOraMadrid!=null){
            tolog("PANEL INICIO AMPLIACION "+ parkingmeterOraMadrid.getAmpliacion());

        }
    }

    /**
     * initDate must run before addMinute, because addMinute adds to mytiempo. Each call starts
     * again from the start date, so durations never add up. For example, start 10:00 plus 90 gives
     * 11:30.
     */
    public void setTimeMinutes(int duracion) {

        this.duracion = duracion;
        tolog(" SET TIME "+duracion);
        initDate();
        addMinute(this.duracion);
    }

    /**
     * Toma la fecha de inicio o toma la fecha actual y la pasa a Date
     * */
    public void initDate() {

        // A null start date from the activity means the parking starts now.
        mytiempo =activity.getFechaIni();

        tolog("PANEL INICIO TARIFA INFO ZONE "+activity.tarifaInfoZone);

        if(mytiempo==null) mytiempo= new Date();

        tolog("PANEL INICIO FECHA inicio "+ mytiempo);

        if(checkday()) {
            txtimedayendinfo.setText(getDateIniFormat());
        } else {
            txtimedayendinfo.setText("");
        }
    }

    /** Obtiene la fecha de inicio como String con formato dd/MM/yyyy */
    private String getDateIniFormat() {
        // The trailing space in the pattern appears in the shown text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy ");
        return simpleDateFormat.format(mytiempo);
    }

    /** Verifica si el dia de la fecha de inicio es posterior al dia actual,
     * en ese caso se muestra la fecha sobre el panel */
    private boolean checkday() {
        Calendar ini = Calendar.getInstance();
        ini.setTime(mytiempo);
        Calendar hoy = Calendar.getInstance();
        // Year and day of year are compared, so any later calendar day counts.
        if(ini.get(Calendar.YEAR)>hoy.get(Calendar.YEAR)) return true;
        if(ini.get(Calendar.YEAR)==hoy.get(Calendar.YEAR)
                && ini.get(Calendar.DAY_OF_YEAR)>hoy.get(Calendar.DAY_OF_YEAR)) return true;
        return false;
    }

    /** Asigna la tarifa seleccionada desde {@link PurchaseConfigActivityOra}
     * y realiza inicio a los componentes visuales del panel */
    public void setTarifaSection(TarifaSection tarifa) {

        // A null tarifa is ignored and the panel is left as it is.
        if (tarifa != null) {

            tolog("SET TARIFA duracion" + tarifa.getDuracion());
            this.tarifaselection = tarifa;
            // The end time uses getMaxTimeMinutes. getDuracion is only logged.
            this.duracion = tarifa.getMaxTimeMinutes();

            tolog("SET TARIFA duracion " + duracion);
            TarifasInfoOra mitarifa = activity.tarifaInfoZone;
            // A null tarifaInfoZone keeps the info selected earlier.
            if (mitarifa != null) {

                this.tarifasInfoOraselected = mitarifa;
            }

            setTimeMinutes(this.duracion);
        }


    }

    /**
     * Calcula la fecha de finalizacion sumando los minutos indicados a la fecha de inicio,
     * la muestra en el TextView txtime del panel y actualiza el importe
     * */
    private void addMinute(int mimute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mytiempo);
        // Calendar moves into the next day when needed. For example, 23:30 plus 60 minutes gives
        // 00:30, and getTime shows only HH:mm.
        calendar.add(Calendar.MINUTE, mimute);
        dateout = calendar.getTime();
        tolog(" TIME out "+dateout);
        txtime.setText(getTime(dateout));
        updateAmount();
    }
    /**
     * Retorna un String de tipo en formato HH:mm para mostrarlo sobre el
     * el elemnto de vista TextView
     * */
    private String getTime(Date dateout) {
        return new SimpleDateFormat("HH:mm").format(dateout);
    }
    /**
     * Formatea el precio con dos decimales
     * */
    public String formatPrice(String myprice) {

        // DecimalFormat uses the default locale's symbols. For example, "1.5" shows as "1,50"
        // under a Spanish locale.
        DecimalFormat formatprice = new DecimalFormat("#0.00");
        return formatprice.format(Double.valueOf(myprice));
    }

    /**
     * Toma el precio de la tarifa seleccionada en la actividad y actualiza
     * el importe mostrado en el panel
     * */
    private void updateAmount() {
        tolog("update PRICE " + this.importe);
        // The price comes from the activity's tarifaselection, not this panel's field. It is the
        // section's flat price, whatever the minutes. With no selection, importe and the amount
        // text keep their old values.
        if(activity.tarifaselection!=null) {

            final TarifaSection t = activity.tarifaselection;
            tolog("update PRICE tarifa " + t.getPrecio());

            // getPrecio must be a number with a dot as the decimal mark, or parseDouble throws
            // NumberFormatException.
            double amount = Double.parseDouble(t.getPrecio());

            tolog("update PRICE tarifa double " + amount);
            tolog("update PRICE tarifa duracion " + t.getDuracion());

            this.importe = amount;
             txamount.setText("" + formatPrice(t.getPrecio()));
        }
    }

    /** Reinicia la fecha y muestra la hora de inicio y el importe actual en el panel */
    private void resetValues() {

        initDate();

        txtime.setText(getTime(mytiempo));
        txamount.setText(""+formatPrice(""+this.importe));

    }

    public void tolog (String msg)
    {
        Log.d("  PANEL PRICESTIMES   ", msg);
    }
}
