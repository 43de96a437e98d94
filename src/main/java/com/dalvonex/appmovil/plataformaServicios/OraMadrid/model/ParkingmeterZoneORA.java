/*
 * Holds one parking zone and its fare choices. Gson can fill it from JSON, where the
 * @SerializedName keys "ciudad", "barrio" and "tramos" map onto fields, or callers can fill it
 * through setters. The zone's raw schedule is kept as an untyped object and is turned into display
 * text only when getHorario is called. The chosen tariff, fare info and fare section are plain
 * references that callers set and read back. Both tariff setters are named setTarifas but write
 * different fields, and tolog has an empty body, so the log calls along the schedule path print
 * nothing.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParkingmeterZoneORA implements Serializable {
    /**
     * getTarifas reads this list and setTarifas(ArrayList) writes it; it has no serialized name,
     * so Gson fills it only from a JSON key named tarifasOra.
     */
    public ArrayList<TarifasOra> tarifasOra;
    @SerializedName("ciudad")
    private String city;
    @SerializedName("barrio")
    private String barrio;//nombre
    @SerializedName("tramos")
    private String codigoBarrio;
    private String geozona;
    private String coordenadas;
    private String color;
    private String tarifas;


    private TarifasOra tarifaseleccion;
    private TarifasInfoOra tarifasInfoOra;

    /**
     * Raw schedule: getHorario casts it to ArrayList, so it must be a list, as Gson builds for an
     * untyped JSON array, or that call throws ClassCastException.
     */
    private Object horario;
    private String iscentral;
    private TarifaSection tarifaSectionSelected;


    public Object getBarrioCode() {
        return codigoBarrio;
    }

    public String getGeocode() {
        return geozona;
    }

    /**
     * Builds schedule text by walking the list of day entries: it appends " day" for each entry,
     * then " start end" and a newline when that entry's hours are a one-element list. Example:
     * [{dia=L-V, horasMAD=[{horaIni=09:00, horaFin=21:00}]}] gives " L-V 09:00 21:00\n". A map
     * entry without a "dia" key throws NullPointerException when toString is called on the missing
     * value.
     */
    public Object getHorario() {

        StringBuilder horario_ok=new StringBuilder();
        tolog("HORARIO "+horario.toString());
        Gson gson = new Gson();

        ArrayList lista_horario = ((ArrayList<Object>)horario);
        tolog(  "object personalization lista val size "+lista_horario.size());
        String dia="";
        for (int i=0;i<lista_horario.size();i++){
            Object obj_item=lista_horario.get(i);

            Object horas= 0 ;
            // Gson turns untyped JSON objects into LinkedTreeMap, LinkedHashMap covers maps built
            // elsewhere, and any other item is read from its text.
            if(obj_item instanceof LinkedTreeMap){
                LinkedTreeMap map = (LinkedTreeMap<String, Object>) obj_item;
                dia = map.get("dia").toString();
                horas = map.get("horasMAD");
            }else{
                tolog( "HORARIO FALLO +"+obj_item);
                if(obj_item instanceof  LinkedHashMap){
                    LinkedHashMap map = (LinkedHashMap<String, Object>) obj_item;
                    dia = map.get("dia").toString();
                    horas = map.get("horasMAD");
                }else{
                    // plain text form: "{dia=..., horaIni='...', horaFin='...'}"
                    dia=obj_item.toString().split(",")[0].toString().replace("{dia=","").replaceAll("'","");
                    tolog(" DIAS SIMPLES "+dia);
                    horas=obj_item;
                    tolog(" horas SIMPLES "+horas);
                }
            }

            horario_ok.append(" "+dia);
            tolog("HORARIO DIAS "+dia);

            // A missing "horasMAD" key gives null here, so only the day is written for that entry,
            // with no newline.
            if(horas!=null){

                if (horas instanceof ArrayList) {

                    ArrayList listahora = ((ArrayList<Object>)horas);
                    tolog(  "HORAs listahora  "+listahora.size());
                    // Lists with zero or several ranges add nothing, so only days with a single
                    // range show times.
                    if (listahora.size() == 1) {
                        Map mapa = (Map<String, Object>) listahora.get(0);
                        String horaIni = mapa.get("horaIni").toString();
                        tolog(  "HORAs ini  "+horaIni);
                        horario_ok.append(" "+horaIni);
                        String horaFin = mapa.get("horaFin").toString();
                        tolog(  "HORAs fin  "+horaFin);
                        horario_ok.append(" "+horaFin+"\n");
                    }

                }else{


                    // Text form: takes what follows "horaIni='" and strips quotes, commas and
                    // brackets. This throws ArrayIndexOutOfBoundsException when "horaIni='" is
                    // absent. The stripped text, which runs on past the start time, is appended as one line.
                    String horaini=horas.toString().split("horaIni='")[1].toString().replace("'","").replace(",","").replace("]","");
                    // Worked through: "...horaIni='09:00', horaFin='21:00'}" gives "09:00',
                    // horaFin='21:00'}" after the split and "09:00 21:00" after both rounds of
                    // stripping.
                    horaini=horaini.replace("horaFin=","").replace("{","").replace("}","");

                    String horafin=horas.toString().split("horaFin='")[1].toString().replace("'","").replace("horaFin=","").replace("{","").replace("}","");
                    horario_ok.append(" "+horaini+"\n");

                }
            }




                tolog(  "HORAs mad  "+horas);

        }


        // Removes every occurrence of the word "Horario" from the joined text, wherever it
        // appears.
        String allHorario=horario_ok.toString().replaceAll("Horario","");
        return allHorario;

    }


    /**
     * Returns the schedule object unchanged, as deserialized or as last passed to setHorario.
     */
    public Object getHorarioinit() {
        return horario;
    }

    /**
     * Returns the value read from the JSON key "barrio" or set by setName.
     */
    public String getName() {
        return barrio;
    }


    public TarifaSection getTarifaSectionSelected() {
        return tarifaSectionSelected;
    }

    public ArrayList<TarifasOra> getTarifas() {
        return tarifasOra;
    }

    public TarifasInfoOra getTarifasInfoOra() {
        return tarifasInfoOra;
    }

    public TarifasOra getZoneOraTarifasSeleccion() {
        return tarifaseleccion;
    }

    /**
     * Returns the same field as getName.
     */
    public String getZoneValue() {
        return barrio;
    }

    /**
     * True for any stored text containing "true". The field must be set first, since calling
     * contains on null throws NullPointerException.
     */
    public boolean iscentral() {
        return iscentral.contains("true");
    }

    public void setCentral(String s) {
        iscentral=s;
    }

    public void setCodigoBarrio(String codigobarrio) {
        this.codigoBarrio=codigobarrio;
    }

    public void setCodigoGeoZona(String geocode) {
        this.geozona=geocode;

    }

    public void setColor(String color) {
        this.color=color;
    }

    public void setCoordenadas(String coord) {
        this.coordenadas=coord;
    }

    public void setHorario(Object object) {
        this.horario =object;
    }

    public void setName(String name) {
        this.barrio=name;
    }

    public void setTarifaSection(TarifaSection tarifaSection) {
        tarifaSectionSelected=tarifaSection;
    }

    /**
     * Writes the plain string tarifas, which only toString reads; the ArrayList overload below
     * writes tarifasOra, the list that getTarifas returns.
     */
    public void setTarifas(String tarif) {
        tarifas=tarif;

    }
    public void setTarifas(ArrayList<TarifasOra> tarifasOra) {
        this.tarifasOra=tarifasOra;

    }

    public void setTarifasInfo(TarifasInfoOra tarifasInfoOra) {
        this.tarifasInfoOra=tarifasInfoOra;
    }

    public void setZoneOraTarifaSelection(TarifasOra tarifa) {
        this.tarifaseleccion=tarifa;
    }

    @Override
    public String toString() {
        return "ParkingmeterZoneORA{" +
                "tarifasOra=" + tarifasOra +
                ", city='" + city + '\'' +
                ", barrio='" + barrio + '\'' +
                ", codigoBarrio='" + codigoBarrio + '\'' +
                ", geozona='" + geozona + '\'' +
                ", coordenadas='" + coordenadas + '\'' +
                ", color='" + color + '\'' +
                ", tarifas='" + tarifas + '\'' +
                ", tarifaseleccion=" + tarifaseleccion +
                ", tarifasInfoOra=" + tarifasInfoOra +
                ", horario=" + horario +
                ", iscentral='" + iscentral + '\'' +
                ", tarifaSectionSelected=" + tarifaSectionSelected +
                '}';
    }

    /**
     * Empty body, so every message passed here is discarded.
     */
    public static void tolog(String msg){
    }
}
