/*
 * Supplies the quick-tariff rows. Each row shows the duration with a singular or plural unit, the
 * end time (the zone's start date plus the tariff's minutes) and the price with two decimals and a
 * euro sign. Rows come from tarifaInfoZone.getTarifasRapidasList(), read in the constructor and
 * again in Update. The selected index lives in positionselected: setSelection writes it and
 * getView reads it to check the radio button. Label texts are loaded once from string resources in
 * the constructor.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;

import app.common.base.strings.DebugLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelecionRapidaAdapter extends BaseAdapter {


    public PurchaseConfigActivityOra activity;
    public ArrayList<TarifaSection> datos;
    public TarifasInfoOra tarifaInfoSelected;
    /**
     * -1 means no row is selected, because getView compares it with each position and no position
     * is negative.
     */
    private int positionselected=-1;
    public String thasta;
    public String hoy;
    public String thoras;
    public String tminutos;
    public String tminuto;
    public String thora;

    /**
     * Parses the text as a double and formats it with two decimals, so "1.5" gives "1.50" using
     * the default locale's separator; text that is not a number throws NumberFormatException.
     */
    public String formatPrice(String data){
        DecimalFormat formatter = new DecimalFormat("#0.00");
        Double val = Double.valueOf(data);
        return formatter.format(val);
    }

    public SelecionRapidaAdapter(PurchaseConfigActivityOra activitypadre)
    {
        this.activity=activitypadre;
        datos=new ArrayList<TarifaSection>();
        // Update reads from this stored reference, not from activity.tarifaInfoZone, so a later
        // replacement of the activity's object is not seen here.
        tarifaInfoSelected=this.activity.tarifaInfoZone;
        if (tarifaInfoSelected!=null)
        {
            TrackableActivity.tolog(DebugLog.builder("ADAPTER datos pre ")
            .append(tarifaInfoSelected.getTarifasRapidasList()).toString());
            // When the zone info is null the empty list stays and getCount returns 0.
            datos=tarifaInfoSelected.getTarifasRapidasList();
            TrackableActivity.tolog(DebugLog.builder("ADAPTER datos ")
                    .append(datos.size()).toString());
        }
        hoy=activitypadre.getString(R.string.pksel_hoy);
        thasta=activitypadre.getString(R.string.pksel_adapter_hasta);
        thoras=activitypadre.getString(R.string.pksel_adapter_horas);
        tminutos=activitypadre.getString(R.string.pksel_adapter_minutos);

        thora=activitypadre.getString(R.string.pksel_adapter_hora);
        tminuto=activitypadre.getString(R.string.pksel_adapter_minuto);

    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int position) {
        return datos.get(position);
    }

    private Date getHoraIni ( ) {

        if (this.activity.tarifaInfoZone != null){
            return  this.activity.tarifaInfoZone.getDateIni();

        }
        else
            return null;

    }

    /**
     * devuelve la hora y minutos de la fecha
     */
    private String getTime( Date dateout) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(dateout);

    }

    private String getTimeTotal( Date dateout) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateFormat.format(dateout);

    }

    /**
     * calcula tiempo de fin  hora de entrada mas los minutos de la tarifa
     */
    private String  getTimeOut(int minutosmax) {
        // For example, a start of 10:15 with 90 minutes gives 11:45. Calendar carries over the
        // day, so 23:30 plus 60 gives 00:30 of the next day, shown here only as hours and minutes.
        Date entrada = getHoraIni();
        Date salida = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(entrada);
        calendar.add(Calendar.MINUTE, minutosmax);
        salida = calendar.getTime();


        return (getTime(salida));
    }

    // devuelve true si la fecha es mañana en adelante
    private boolean checkday( Date date) {

        boolean mastarde=false;
        int dayis= date.getDate();
        int dayhoy =new Date().getDate();

        int monthis= date.getMonth();
        int monthouy =new Date().getMonth();

        int yearis= date.getYear();
        int yearhoy =new Date().getYear();

        // Date.getYear counts years since 1900 and getMonth starts at 0, but both sides use the
        // same scale, so the comparison holds. Today 31 January against 1 February is a later
        // month and gives true. A date earlier than today gives false, the same as today.
        if (yearhoy<yearis) // año siguiente
            mastarde=true;
        else if (yearhoy==yearis && monthouy<monthis) // no acaba el mes
            mastarde=true;
        else if (yearhoy==yearis && monthouy==monthis) // dia superior
        {
            if (dayis>dayhoy)
                mastarde=true;
            else
                mastarde=false;
        }
        return mastarde;

    }



    @Override
    public long getItemId(int position) {
        return position;

    }

    public void resetselection (){
        // Only the index is cleared and notifyDataSetChanged is not called, so the radio buttons
        // change the next time getView runs.
        if (positionselected>=0)
        {


            positionselected=-1;

        }
    }

    public void setSelection (int posselected){

        positionselected=posselected;
        TrackableActivity.tolog(DebugLog.builder("SELECTED POSITION ")
        .append(positionselected).toString());

        // Makes the visible rows rebind so that only the new position shows as checked.
        this.notifyDataSetChanged();

    }

    public void Update () {
        TrackableActivity.tolog(" UPDATE ADAPTER");
        // The list is started empty first, so a null zone info leaves no rows.
        datos=new ArrayList<TarifaSection>();
        if (tarifaInfoSelected!=null)
        {
            TrackableActivity.tolog(DebugLog.builder("UPDATE ADAPTER datos pre ")
                    .append(tarifaInfoSelected.getTarifasRapidasList()).toString());

            datos=tarifaInfoSelected.getTarifasRapidasList();
            TrackableActivity.tolog(DebugLog.builder("UPDATE ADAPTER datos ")
                    .append(datos.size()).toString());
        }
        this.notifyDataSetChanged();
    }

    /**
     * Dibuja cada item de la lista
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused. Every field is set below on every call, so nothing from a
        // row's previous tariff stays visible.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ora_seleccion_rapida_item, null);
        }

        TextView titulo=(TextView)convertView.findViewById(R.id.txtitleoratarifa);
        TextView subtitulo=(TextView)convertView.findViewById(R.id.txsubtitleoratarifa);
        TextView importe=(TextView)convertView.findViewById(R.id.txamount_ora_tramo);
        RadioButton radio=(RadioButton)convertView.findViewById(R.id.radioButton_ora);

        TarifaSection tarifaSec= datos.get(position);

        TrackableActivity.tolog("ADAPTER unidad");

        radio.setChecked(positionselected==position);
        radio.setTag(position);

        // The duration text is parsed as a number, so "2" becomes 2.0, and the replace below turns
        // it back into "2"; "1.5" is shown unchanged.
        Double duracion=Double.valueOf(tarifaSec.getDuracion());
        String durac2=duracion+"";
        String unidad="";

        // The unit label comes from the letters in the unit code. If the code holds both H and M,
        // M wins because it is checked second, and if it holds neither the label stays empty. The
        // plural is used only above 1, so 1 and 0.5 take the singular.
        if (tarifaSec.getUnidad().contains("H"))
          {
              if (duracion>1)
                  unidad=thoras;
              else
                  unidad=thora;



          }
        if (tarifaSec.getUnidad().contains("M"))
        {
            if (duracion>1)
                unidad=tminutos;
            else
                unidad=tminuto;

        }

        durac2=durac2.replace(".0","");

        String tiemporeserv=durac2+" "+unidad;

        titulo.setText(tiemporeserv);


        int maxminutos= tarifaSec.getMaxTimeMinutes();


        // The end time is the zone's start date plus the tariff's minutes. A later day is shown
        // with its full date. Otherwise the "today" label is used with hours and minutes from
        // getTimeOut, which computes the same end time again.
        Date  fin=getHoraIni();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fin);
        calendar.add(Calendar.MINUTE, maxminutos);
        fin= calendar.getTime();

        if(checkday(fin))
            subtitulo.setText (thasta+" "+getTimeTotal(fin));
        else
            subtitulo.setText (thasta+" "+hoy+" "+ getTimeOut(maxminutos));

        importe.setText (formatPrice(tarifaSec.getPrecio())+" "+"€");


        // SeleccionRapidaPanel.onItemClick reads this tag back to learn which tariff was tapped.
        convertView.setTag(tarifaSec);


        return convertView;
    }
}
