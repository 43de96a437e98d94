/*
 * Carries a zone's fare information: the maximum stay as an ISO 8601 duration text, a start time,
 * an authorization id, and two untyped fare lists as Gson leaves them. Accessors work out values
 * on demand rather than at load time. getMaxTimeMinutes and getMaxtimezonehhmm recompute from
 * tiempoMaximo, getDateIni reparses fechaIni, and getTarifasList and getTarifasRapidasList convert
 * the raw map entries into TarifaSection objects. Several of these getters also overwrite public
 * or cached fields as they run, so those fields reflect the last getter call rather than the JSON.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class TarifasInfoOra implements Serializable {
    @SerializedName("tiempoMaximo")
    private String tiempoMaximo;
    @SerializedName("factor")
    private String factor;
    @SerializedName("tarifas")
    private List<Object> tarifas;
    @SerializedName("tarifasSeleccionadas")
    private List<Object> tarifasSeleccionadas;
    @SerializedName("bonificadorText")
    private String bonificadorText;
    /**
     * Within this class, written only by the long constructor and read only by toString.
     */
    public String maxtimezone;
    public String maxtimezonehhmm;
    public int maxTimeMinutes =0;
    public int duracion =0;
    /**
     * Cache for getDateIni; it holds the result of the last parse and may be null.
     */
    private Date fechaIniDAte;
    @SerializedName("fechaIni")
    public String fechaIni;
    @SerializedName("authId")
    private String authId;

    public TarifasInfoOra() {
    }


    public TarifasInfoOra(String maxtimezone, String maxtimezonehhmm, int maxTimeMinutes, int duracion, String fechaIni, String authId, String tiempoMaximo, String factor, List<Object> tarifas, List<Object> tarifasSeleccionadas, String bonificadorText, Date fechaIniDAte) {
        this.maxtimezone = maxtimezone;
        this.maxtimezonehhmm = maxtimezonehhmm;
        this.maxTimeMinutes = maxTimeMinutes;
        this.duracion = duracion;
        this.fechaIni = fechaIni;
        this.authId = authId;
        this.tiempoMaximo = tiempoMaximo;
        this.factor = factor;
        this.tarifas = tarifas;
        this.tarifasSeleccionadas = tarifasSeleccionadas;
        this.bonificadorText = bonificadorText;
        this.fechaIniDAte = fechaIniDAte;
    }

    // parses a duration such as "PT2H30M" into minutes
    private int getMaxTimeZone(String tiempoMaximo) {

        // Strips "PT", splits on "H" and adds hours times 60 to the minutes. "PT2H30M" gives
        // ["2","30M"], so 120 + 30 = 150. "PT45M" gives ["45M"], read as 45 minutes. "PT2H" gives
        // ["2"] because split drops the trailing empty part, so 120. A null argument throws
        // NullPointerException at replaceAll, and a seconds part such as "PT30S" fails in
        // Integer.parseInt.
        int max_minutes = 0;
        int max_hours = 0;
        int min_hours = 0;
        tiempoMaximo=tiempoMaximo.replaceAll("PT","");
        // Also leaves the stripped text, such as "2H30M", in maxtimezonehhmm as a side effect of
        // getMaxTimeMinutes.
        maxtimezonehhmm=tiempoMaximo;
        this.setMaxtimezonehhmm(maxtimezonehhmm+"");
        String[] times = tiempoMaximo.split("H");
        if (times.length > 0) {
            if (times[0].contains("M")) {
                min_hours = Integer.parseInt(times[0].replace("M", ""));
            } else {
                max_hours = Integer.parseInt(times[0]) * 60;
            }
        }
        if (times.length > 1) {
            max_minutes = Integer.parseInt(times[1].replace("M", ""));

        }

        return max_hours + (times.length > 1 ? max_minutes : min_hours);
    }

    public String getAuthId() {
        return authId;
    }

    public String getBonificadorText() {
        return bonificadorText;
    }
    public Date getDate(String fecha) {
        // The pattern ends in a quoted lowercase z, which is matched as a literal letter rather
        // than a time zone, so the text is read in the JVM's default time zone. Text not in this
        // shape prints a stack trace and yields null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'z'");
        Date date = null;
        try {
            date = sdf.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  date;
    }
    /**
     * Reparses fechaIni on every call and caches the result in fechaIniDAte; returns null when
     * parsing fails.
     */
    public Date getDateIni() {

        fechaIniDAte= getDate(fechaIni);

        return fechaIniDAte;
    }

    public String getFactor() {
        return factor;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    /**
     * Recomputes from tiempoMaximo each time and also updates maxTimeMinutes and maxtimezonehhmm;
     * tiempoMaximo must be non-null.
     */
    public int getMaxTimeMinutes() {
        maxTimeMinutes = getMaxTimeZone(tiempoMaximo);
        return maxTimeMinutes;
    }

    public String getMaxtimezonehhmm() {
        // Unlike getMaxTimeMinutes, this accepts a null or empty tiempoMaximo and returns "0m";
        // otherwise "PT1H30M" becomes "1H30M".
        if(tiempoMaximo!=null && tiempoMaximo.length()>0){
            maxtimezonehhmm=tiempoMaximo.replaceAll("PT","");
        }else{
            maxtimezonehhmm="0m";
        }


        return maxtimezonehhmm;
    }

    public List<Object> getTarifas() {
        return tarifas;
    }
    public ArrayList<TarifaSection> getTarifasList() {
        ArrayList<TarifaSection> tarifaSections=new ArrayList<>();
        // The cast needs the list to be an ArrayList, as Gson builds for List<Object>; a null list
        // throws at size().
        List lista_tarifas= (ArrayList<Object>) tarifas;
        ArrayList<Object> array_tarifas = new ArrayList<>();

        // the "tarifas" lists of all entries are joined
        for(int i=0;i<lista_tarifas.size();i++){

            Object obj_item=lista_tarifas.get(i);
            if(obj_item instanceof LinkedTreeMap) {
                LinkedTreeMap mapa_tarifa = (LinkedTreeMap<String, Object>) obj_item;
                Object grupo = mapa_tarifa.get("tarifas");
                if (grupo != null) array_tarifas.addAll((ArrayList<Object>) grupo);

            }else{
                // Entries that are not LinkedTreeMap are cast to LinkedHashMap, so any other type
                // throws ClassCastException.
                LinkedHashMap mapa_tarifa = (LinkedHashMap<String, Object>) obj_item;
                Object grupo = mapa_tarifa.get("tarifas");
                if (grupo != null) array_tarifas.addAll((ArrayList<Object>) grupo);

            }

        }
        // Empty when the outer list is empty or no entry has a "tarifas" key; the result is
        // then empty.
        if(array_tarifas !=null) {
            for (int j = 0; j < array_tarifas.size(); j++) {
               Object obj_tarifa=array_tarifas.get(j);
                String duracion ="";
                String precio ="";
                String comision  ="";
                String unidad ="";
                if(obj_tarifa instanceof LinkedTreeMap){

                    LinkedTreeMap object_tarifa =(LinkedTreeMap<String, Object>) obj_tarifa;
                    // Each fare map needs all four keys, or toString throws NullPointerException.
                    // Gson reads untyped JSON numbers as Double, so a duration of 30 arrives as
                    // "30.0", which TarifaSection.getMaxTimeMinutes still parses.
                    duracion = object_tarifa.get("duracion").toString();
                    precio = object_tarifa.get("precio").toString();
                    comision = object_tarifa.get("comision").toString();
                    unidad = object_tarifa.get("unidad").toString();

                }else{
                    LinkedHashMap object_tarifa =(LinkedHashMap<String, Object>) obj_tarifa;
                    duracion = object_tarifa.get("duracion").toString();
                    precio = object_tarifa.get("precio").toString();
                    comision = object_tarifa.get("comision").toString();
                    unidad = object_tarifa.get("unidad").toString();

                }

                    tarifaSections.add(new TarifaSection(duracion, precio, comision, unidad));

            }
        }

        return tarifaSections;
    }

    /**
     * Converts tarifasSeleccionadas entry by entry with the same key rules as getTarifasList, but
     * without the grouping level; the list must be a non-null ArrayList.
     */
    public ArrayList<TarifaSection> getTarifasRapidasList() {
        ArrayList<TarifaSection> nueva_tarifas= new ArrayList<>();
        List lista_tarifas= (ArrayList<Object>) tarifasSeleccionadas;

        for(int j=0;j<lista_tarifas.size();j++){
                Object obj_tarifa=lista_tarifas.get(j);
                String duracion ="";
                String precio ="";
                String comision  ="";
                String unidad ="";
                if(obj_tarifa instanceof LinkedTreeMap){
                    LinkedTreeMap object_tarifa =(LinkedTreeMap<String, Object>) obj_tarifa;
                    duracion = object_tarifa.get("duracion").toString();
                    precio = object_tarifa.get("precio").toString();
                    comision = object_tarifa.get("comision").toString();
                    unidad = object_tarifa.get("unidad").toString();
                }else{
                    LinkedHashMap object_tarifa =(LinkedHashMap<String, Object>) obj_tarifa;
                    duracion = object_tarifa.get("duracion").toString();
                    precio = object_tarifa.get("precio").toString();
                    comision = object_tarifa.get("comision").toString();
                    unidad = object_tarifa.get("unidad").toString();
                }
                nueva_tarifas.add( new TarifaSection(duracion,precio,comision,unidad));
        }
        return nueva_tarifas;
    }
    public List<Object> getTarifasSeleccionadas() {
        return tarifasSeleccionadas;
    }

    public String getTiempoMaximo() {
        return tiempoMaximo;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setBonificadorText(String bonificadorText) {
        this.bonificadorText = bonificadorText;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setMaxtimezonehhmm(String maxtimezonehhmm) {
        this.maxtimezonehhmm = maxtimezonehhmm;
    }

    public void setTarifas(List<Object> tarifas) {
        this.tarifas = tarifas;
    }

    public void setTarifasSeleccionadas(List<Object> tarifasSeleccionadas) {
        this.tarifasSeleccionadas = tarifasSeleccionadas;
    }

    public void setTiempoMaximo(String tiempoMaximo) {
        this.tiempoMaximo = tiempoMaximo;
    }

    @Override
    public String toString() {
        return "TarifasInfoOra{" +
                "maxtimezone='" + maxtimezone + '\'' +
                ", maxtimezonehhmm='" + maxtimezonehhmm + '\'' +
                ", maxTimeMinutes=" + maxTimeMinutes +
                ", duracion=" + duracion +
                ", fechaIni='" + fechaIni + '\'' +
                ", authId='" + authId + '\'' +
                ", tiempoMaximo='" + tiempoMaximo + '\'' +
                ", factor='" + factor + '\'' +
                ", tarifas=" + tarifas +
                ", tarifasSeleccionadas=" + tarifasSeleccionadas +
                ", bonificadorText='" + bonificadorText + '\'' +
                ", fechaIniDAte=" + fechaIniDAte +
                '}';
    }
}
