package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;

import app.common.base.strings.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * La grafica seleccion directa ayuda a configurar el tiempo y muestra informacion.
 * La posicion del texto del thumb del seekbar no coincide con el propio valor
 * por lo que la vista debe gestionarlo.
 */
public class SeleccionDirectaPanel implements SeekBar.OnSeekBarChangeListener{
    public SeekBar bar;

    public PurchaseConfigActivityOra activity;

    public int maxtimeminutes;
    public int mintimeminutes;


    private boolean isUserAction;
    public float widthtext;

    public float initpositionbar;
    public  View v;
    public TextView txmaxTime;
    public TextView txtimeselected;
    public TextView txhorafin;
    public TextView txmintime;
    public String tithfin;

    public int maxestacionamiento=0;
    private void tolog(String entra) {
        DebugLog.log("  PANEL SELECCION DIRECTA   ",entra);

    }


    public SeleccionDirectaPanel(PurchaseConfigActivityOra activitycreadora)
    {
        this.activity=activitycreadora;
        tolog("init");
        // The activity layout must already contain seleccion_directa, or the lookups below fail.
        v=this.activity.findViewById(R.id.seleccion_directa);

        bar=(SeekBar)v.findViewById(R.id.seekBardirecta);
        txmaxTime=(TextView)v.findViewById(R.id.txmaxtime);
        txtimeselected=(TextView)v.findViewById(R.id.txtimeselected);
        txmintime=(TextView)v.findViewById(R.id.txmintime);
        txhorafin=(TextView)v.findViewById(R.id.txhorafin);
        tithfin=this.activity.getString(R.string.pksel_horafin);

        tolog(DebugLog.concat(" ZONA max date formatv ", this.activity.tarifaInfoZone.getMaxtimezonehhmm()));

        int maxtime= this.activity.tarifaInfoZone.getMaxTimeMinutes();
        tolog(DebugLog.concatInt(" ZONA max time minutes ", maxtime));



        // tarifafin define el maximo de la barra
        if (this.activity.tarifafin!=null)
        {
            maxtimeminutes=this.activity.tarifafin.getMaxTimeMinutes();
            tolog(DebugLog.builder(" ZONA max time minutes TARIFA ")
                    .append(maxtimeminutes).toString());
            bar.setMax(maxtimeminutes);
            // The label truncates the duration: "2.5" shows as 2 followed by the unit in lower
            // case.
            double maximo = Double.parseDouble(this.activity.tarifafin.getDuracion());

            txmaxTime.setText(DebugLog.builderWithInt("", (int)maximo, "")
                    .append(this.activity.tarifafin.getUnidad().toLowerCase()).toString());

        }
        else
        {
            tolog(DebugLog.concatInt( " ZONA max time minutes ",maxtime));
        }

        // Registered before the setProgress below, so that call reaches onProgressChanged with
        // fromUser false.
        bar.setOnSeekBarChangeListener(this);



         if (this.activity.tarifaini!=null)
        {
            mintimeminutes=this.activity.tarifaini.getMaxTimeMinutes();
            tolog(DebugLog.builder(" ZONA min time minutes TARIFA ")
                    .append( mintimeminutes ).toString() );
            double minimo = Double.parseDouble(this.activity.tarifaini.getDuracion());
            txmintime.setText(DebugLog.builderWithInt("", (int)minimo, "")
                    .append(this.activity.tarifaini.getUnidad().toLowerCase()).toString());


            // setMin exists only from API 26. On older devices the bar can go below the minimum,
            // and onProgressChanged filters that out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 bar.setMin(mintimeminutes);
            }
            bar.setProgress(mintimeminutes);

        }

        // Before layout getWidth returns 0, so widthtext can stay 0 until setProgresTx recomputes
        // it. Integer division halves first: width 75 gives 37.
        widthtext=txtimeselected.getWidth()/2;
        initpositionbar=bar.getX()+widthtext;

        tolog(DebugLog.builder("bar init tX whidth").append(widthtext).toString());
        tolog(DebugLog.builder("bar init ancho").append(bar.getWidth()).toString());
        tolog(DebugLog.builder("bar init X").append(bar.getX()).toString());

        txtimeselected.setX(initpositionbar);

    }

    /**
     * Actualiza el texto y solo notifica a la actividad los cambios del usuario
     * que no bajan del minimo.
     */
@Override
public void onProgressChanged(SeekBar tarifabar, int progress, boolean fromUser) { // Called when the progress changes (slide the slider).
        isUserAction=fromUser;
    tolog(DebugLog.concatInt("cambio progreso bar ", progress));
    tolog(DebugLog.builder("cambio progreso bar from user ").append(isUserAction).toString());


    setProgresTx(progress);

    // Only user moves at or above the minimum reach the activity. Changes made by code just
    // refresh the text.
    if (isUserAction) {
        if (progress>=   mintimeminutes)
        {
                        tolog(DebugLog.concatInt("bar cambio progreso from user",progress));
            activity.OnSelectionChanged(progress);
        }
    }
    else {
        tolog(DebugLog.concatInt(" NUEVO PROGRESO FROM SET TARIFA ",progress));
        bar.setProgress(progress);
    }
}

    public void setProgresTx(int progress ) {
        tolog(DebugLog.concatInt("setProgresTx ", progress));
        txtimeselected.invalidate();
        txtimeselected.setText(progress+"m");
            widthtext=txtimeselected.getWidth()/2;

        int ancho = bar.getWidth()-(bar.getPaddingLeft()+bar.getPaddingRight()); // total ancho seleccionable del bar
        // Maps progress onto the track without padding; a max equal to the minimum keeps it at the start. Width 500 with
        // padding 20 on each side gives 460. Progress 60 of max 240 gives 115, and the left
        // padding brings it to 135.
        int minbar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? bar.getMin() : 0;
        int pos = bar.getMax()>minbar ? (bar.getProgress()-minbar)*ancho/(bar.getMax()-minbar) : 0;
        int incl = bar.getPaddingLeft(); // los bordes del seekba no son seleccionables por lo que debe hacerse el calculo excluyendolos

        pos=pos+incl;


        tolog(DebugLog.builder("bar timetext widthtext").append(widthtext).toString());
        int refposition = (int)(pos+widthtext);
        txtimeselected.setX(refposition); // text dibuja a partir de la izq

        tolog("txtime X "+txtimeselected.getX());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { // Called when the user stops sliding.

    }





    /**
     * True for a later day in the same month, for any later month or for any later year. The same day gives false.
     */
    private boolean checkday( Date date) {

        boolean si=false;
        int dayis= date.getDate();
        int dayhoy =new Date().getDate();

        int monthis= date.getMonth();
        int monthouy =new Date().getMonth();
        int yearis= date.getYear();
        int yearhoy =new Date().getYear();

        if (yearhoy<yearis || (yearhoy==yearis && monthouy<monthis)) // no acaba el mes
            si=true;
        else if (yearhoy==yearis && monthouy==monthis) // dia superior
        {
            if (dayis>dayhoy)
                si=true;
            else
                si=false;
        }
        return si;

    }

    /**
     * devuelve la fecha y hora completas
     */
    private String getTime(Date dateout) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateFormat.format(dateout);

    }


    private String getTimehm(Date dateout) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(dateout);

    }

    public void setDateout(Date dateout)

    {
        String hoytx=this.activity.getString(R.string.pksel_hoy);


        String fechaout=getTime( dateout);
        // A later day shows the full date; otherwise the today text and HH:mm.
        if (checkday( dateout))
        {
            txhorafin.setText(tithfin +" "+fechaout);
        }
        else
        {
            txhorafin.setText(tithfin +" "+hoytx+" "+ getTimehm(dateout));

        }

    }





    /**
     * coloca en el bar los minutos maximos de la tarifa si estan dentro del rango
     */
    public void setTarifaSection(TarifaSection tarifaSect) {


            int maxsetear=tarifaSect.getMaxTimeMinutes();
            tolog(DebugLog.concatInt(" SET  TARIFA TO PROGRESS DURACION maxtime minutes",maxsetear));
            // Values outside 0..max leave the bar unchanged. An accepted new value reaches
            // onProgressChanged as a non-user change, so the activity is not notified again.
            if (maxsetear >=0 && maxsetear <=bar.getMax() )
                bar.setProgress(maxsetear);
    }


}
