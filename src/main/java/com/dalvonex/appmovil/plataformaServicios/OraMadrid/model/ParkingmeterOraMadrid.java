/*
 * Wraps one parking period (Estacionamiento) with its start text and extension value from the
 * JSON. It also carries a vehicle, a zone and a map location that are set only through setters.
 * Its main job is turning the period's text fields into display values. getDate parses the
 * timestamps, and the remaining-time methods subtract the current time and split the result into
 * hours, minutes and seconds. getTiempoAdquirido turns the duration text into minutes. The Date
 * fields dateEnd and dateini are overwritten on every call of the methods that use them, so they
 * only hold the last computed value.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ParkingmeterOraMadrid implements Serializable {
    @SerializedName ("fechaIni")
    public String fechaIni;
    public String fechaEndFormato;
    @SerializedName("ampliacion")
    private String ampliacion;
    @SerializedName("estacionamiento")
    private Estacionamiento estacionamiento;
    private Vehicle vehicle;
    private ParkingmeterZoneORA zone;
    private LatLng location;

    /**
     * Scratch values. Each remaining-time method overwrites dateEnd, and getFechaIniFormated
     * overwrites dateini.
     */
    private Date dateEnd;
    private Date dateini;

    /**
     * Typed as Object, so setInit accepts any value without a cast.
     */
    private Object estacionamientoinited;

    /**
     * Minutes bought. It is rewritten whenever getTiempoAdquirido parses a duration, and otherwise
     * keeps its last value, which is 0 until something sets it.
     */
    public int tiempoAdquirido;



    public ParkingmeterOraMadrid() {
    }

    public ParkingmeterOraMadrid( String fechaIni, Estacionamiento estacionamiento, String ampliacion) {

        this.fechaIni = fechaIni;
        this.estacionamiento = estacionamiento;
        this.ampliacion = ampliacion;
    }

    /**
     * Formats in the device's default time zone and shows only hours and minutes. A null date
     * makes SimpleDateFormat.format throw.
     */
    public String formatdatehm(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }




    public String getAmpliacion() {
        return ampliacion;
    }

    /**
     * Returns null instead of throwing when the text does not parse. An empty string, which the
     * callers pass when estacionamiento is null, also gives null. Callers test for null to choose
     * their fallback.
     */
    public  Date getDate(String localDate){
        Date usDate = null;

        // The quoted 'z' is matched as a literal letter, not as a zone. The time is therefore read
        // in the device's default time zone. A new formatter is built on every call.
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'z'");

        try {
            usDate = sdf3.parse(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  usDate;
    }


    public Estacionamiento getEstacionamiento() {
        return estacionamiento;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    /**
     * Formats fechaFin, not fechaIni, for example "10:58 h". Without estacionamiento or a
     * parseable fechaFin it is empty.
     */
    public String getFechaIniFormated() {
        // Writes the parsed end time into the dateini field as a side effect.
        dateini = getDate(estacionamiento!= null?estacionamiento.fechaFin:"");
        if (dateini == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(dateini)+ " h";
    }


    public LatLng getLocation() {
        return location;
    }


    /**
     * Without estacionamiento, returns a fixed fallback string in the same timestamp format rather
     * than null.
     */
    public String getStartDate(){
        if(estacionamiento!= null){
            return estacionamiento.fechaIni;
        }
        return "2020-08-12T10:58:17z";
    }


    /**
     * The body is empty, so every tolog call below has no output. Its argument strings are still
     * built on each call.
     */
    public static void tolog(String s) {
    }




    /**
     * Parses an ISO-8601-style duration into whole minutes. "PT1H30M" becomes "1H30M", splits on
     * "H" into "1" and "30M", and gives 60 + 30 = 90. "PT2H" gives 120 and "PT45M" gives 45. Text
     * with neither H nor M leaves the field as it was.
     */
    public int getTiempoAdquirido() {
        if(estacionamiento!= null){
            String tiempoAdq = estacionamiento.getTiempoAdquirido().replace("PT","");
            if(tiempoAdq.contains("H")&&tiempoAdq.contains("M")){
                String [] parts = tiempoAdq.split("H");
                // The length checks default a missing part to 0 minutes instead of indexing past
                // the array.
                int horas = parts.length> 0? Integer.parseInt(parts[0].toString())*60:0;
                int minutos =parts.length> 1? Integer.parseInt(parts[1].replace("M","").toString()): 0;
                tiempoAdquirido = horas + minutos;
            } else{
                // Reached only when H and M are not both present, so at most one of these two
                // blocks changes the field.
                if(tiempoAdq.contains("H")){
                    int horas = Integer.parseInt(tiempoAdq.replace("H","").toString())*60;
                    tiempoAdquirido = horas;
                }
                if(tiempoAdq.contains("M")){
                    int horas = Integer.parseInt(tiempoAdq.replace("M","").toString());
                    tiempoAdquirido=horas;
                }
            }

        }
        return tiempoAdquirido;
    }


    /**
     * Computes the time from now to fechaFin and splits it into hours, minutes and seconds; the %
     * 24 drops whole days. The parts are set on today's Calendar only so they can be formatted:
     * 1h05m30s gives "01:05 h", 5m30s gives "05:30 m" and 40s gives "00:40 s". Without
     * estacionamiento or a parseable fechaFin, this and the other remaining-time texts are empty.
     */
    public String getTiempoRestante(){
        dateEnd = getDate(estacionamiento!= null?estacionamiento.fechaFin:"");
        if (dateEnd == null) return "";
        tolog("Date dateend " + dateEnd.toString());
        Date dateahora = new Date();
        tolog("Date dateahora " + dateahora.toString());
        // The difference is in milliseconds. Each part comes from integer division followed by %.
        // For example, 3,930,000 ms gives 30 s, 5 min and 1 h. Once fechaFin has passed the
        // difference is negative, and so are the parts, because Java's % keeps the dividend's
        // sign.
        long total= (int) (dateEnd.getTime() - dateahora.getTime() );
        int seconds = (int)(total/1000) % 60 ;
        int minutes = (int)((total/(1000*60)) % 60);
        int hours   = (int)((total/(1000*60*60)) % 24);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        Date date = calendar.getTime();
        tolog("Date exit " + date.toString());
        tolog( "HORAS TOTAL  hours" + hours);

        if(hours>0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(date)+ " h";
        } else if (minutes==0) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            return sdf.format(date)+ " s";
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            return sdf.format(date)+ " m";
        }


    }
    /**
     * Same computation and output formats as getTiempoRestante, but counts from now to
     * estacionamiento.fechaIni. It also stores that start time in dateEnd.
     */
    public String getTiempoRestanteInicio(){
        dateEnd = getDate(estacionamiento!= null?estacionamiento.fechaIni:"");
        if (dateEnd == null) return "";
        tolog("Date dateend " + dateEnd.toString());
        Date dateahora = new Date();
        tolog("Date dateahora " + dateahora.toString());
        long total= (int) (dateEnd.getTime() - dateahora.getTime() );
        int seconds = (int)(total/1000) % 60 ;
        int minutes = (int)((total/(1000*60)) % 60);
        int hours   = (int)((total/(1000*60*60)) % 24);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        Date date = calendar.getTime();
        tolog("Date exit " + date.toString());
        tolog( "HORAS TOTAL  hours" + hours);

        if(hours>0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(date)+ " h";
        } else if (minutes==0) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            return sdf.format(date)+ " s";
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            return sdf.format(date)+" m";
        }


    }


    /**
     * Returns the remaining parts summed into seconds, for example 1h05m30s gives 3930. Whole days
     * beyond 24 hours are not counted. Without a parseable fechaFin it is 0, so the parking is
     * not taken as ended.
     */
    public int getTiempoRestanteSegundos(){
        dateEnd = getDate(estacionamiento!= null?estacionamiento.fechaFin:"");
        if (dateEnd == null) return 0;
        tolog("Date dateend " + dateEnd.toString());
        Date dateahora = new Date();
        tolog("Date dateahora " + dateahora.toString());
        long total= (int) (dateEnd.getTime() - dateahora.getTime() );
        int seconds = (int)(total/1000) % 60 ;
        int minutes = (int)((total/(1000*60)) % 60);
        int hours   = (int)((total/(1000*60*60)) % 24);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        // Sums the same three parts as getTiempoRestante. A fechaFin already past gives negative
        // or zero parts, so the result is then at most 0.
        return (int)((minutes*60) + (hours*60*60) + (double) seconds);
    }


    /**
     * Uses the same parts as getTiempoRestante but always shows hours, minutes and seconds with an
     * " h" suffix. For example, 5m30s gives "00:05:30 h".
     */
    public String getTiempoRestantehhmmss(){
        dateEnd = getDate(estacionamiento!= null?estacionamiento.fechaFin:"");
        if (dateEnd == null) return "";
        tolog("Date dateend " + dateEnd.toString());
        Date dateahora = new Date();
        tolog("Date dateahora " + dateahora.toString());
        long total= (int) (dateEnd.getTime() - dateahora.getTime() );
        int seconds = (int)(total/1000) % 60 ;
        int minutes = (int)((total/(1000*60)) % 60);
        int hours   = (int)((total/(1000*60*60)) % 24);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        Date date = calendar.getTime();
        tolog("Date exit " + date.toString());
        tolog( "HORAS TOTAL  hours" + hours);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            return sdf.format(date)+ " h";
    }


    public Vehicle getVehicle() {
        return vehicle;
    }

    public ParkingmeterZoneORA getZone() {
        return zone;
    }

    public void setAmpliacion(String ampliacion) {
        this.ampliacion = ampliacion;
    }

    public void setEstacionamiento(Estacionamiento estacionamiento) {
        this.estacionamiento = estacionamiento;
    }


    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    /**
     * Stores the given object in estacionamientoinited. Its type is not checked.
     */
    public void setInit(Object init) {
        this.estacionamientoinited = init;
    }


    public void setLocation( LatLng locacion) {
        this.location = locacion;
    }

    /**
     * Overwritten again the next time getTiempoAdquirido parses a duration from estacionamiento.
     */
    public void setTiempoAdquirido(int tiempoAdquirido) {
        this.tiempoAdquirido = tiempoAdquirido;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void setZone(ParkingmeterZoneORA zone) {
        this.zone = zone;
    }
}
