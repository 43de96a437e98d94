/*
 * Models a parking meter session as Gson reads it from JSON: identifiers, the vehicle, start, end
 * and maximum end times as strings, a status, a regulator, base and total amounts, a city and a
 * Location. Beyond plain accessors it offers two derived views. getLocationAsLatLng turns the
 * Location into a Maps LatLng. getDateRangeString parses the start and end strings with
 * DATE_FORMAT_IN and renders them with DATE_FORMAT_OUT and a localized separator. Most fields are
 * public and ParkingmeterBSM reads them directly, while the two amounts are private and reached
 * only through accessors.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Parkingmeter {

    /**
     * Input pattern for the time strings; the quoted 'Z' is matched as a literal letter, so the
     * zone comes from whatever the parser is set to.
     */
    public static final String DATE_FORMAT_IN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Display pattern, day first with a 24-hour clock, applied in the device's default time zone.
     */
    public static final String DATE_FORMAT_OUT = "dd/MM/yyyy - HH:mm:ss";

    @SerializedName("id")
    public String id;
    @SerializedName("usuario")
    public String clientId;
    @SerializedName("vehiculo")
    public Vehicle vehicle;
    @SerializedName("horaInicio")
    public String startDate;
    @SerializedName("horaFin")
    public String endDate;
    @SerializedName("horaMaxima")
    public String maxEndDate;
    @SerializedName("estado")
    public String status;
    @SerializedName("regulador")
    public String regulator;
    /**
     * Primitive doubles, so a missing JSON key leaves 0.0 rather than null.
     */
    @SerializedName("importeBase")
    private double baseAmount;
    @SerializedName("importeTotal")
    private double totalAmount;
    @SerializedName("ciudad")
    public String city;
    @SerializedName("localizacion")
    public Location location;

    public Parkingmeter() {}

    public Parkingmeter(String id, String clientId, Vehicle vehicle, String startDate, String endDate, String maxEndDate, String status, String regulator, double baseAmount, double totalAmount, String city, Location location) {
        this.id = id;
        this.clientId = clientId;
        this.vehicle = vehicle;
        this.startDate = startDate;
        this.endDate = endDate;
        this.maxEndDate = maxEndDate;
        this.status = status;
        this.regulator = regulator;
        this.baseAmount = baseAmount;
        this.totalAmount = totalAmount;
        this.city = city;
        this.location = location;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public String getCity() {
        return city;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Returns "-" unless both the start and end strings are present and parse. Otherwise it
     * returns the formatted start, a space, the localized separator, a line break and the
     * formatted end, giving a two-line label. The Context is needed only to read the separator
     * resource.
     */
    public String getDateRangeString(Context ctx) {
        String separator = "-";

        String initialDateString = getStartDate();
        String endDateString = getEndDate();
        if (initialDateString != null && endDateString != null) {

            // Setting the parser to UTC is what makes the literal 'Z' suffix count as UTC; without
            // it the strings would be read as device-local time and shown shifted by the zone
            // offset. The output formatter keeps the default zone, so the displayed times are
            // local.
            SimpleDateFormat from = new SimpleDateFormat(DATE_FORMAT_IN);
            from.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat to = new SimpleDateFormat(DATE_FORMAT_OUT);

            // A string that does not match DATE_FORMAT_IN throws ParseException and leaves "-" as
            // the result, for example one without the milliseconds part.
            try {
                Date initialDate = from.parse(getStartDate());
                Date endDate = from.parse(getEndDate());

                if (initialDate != null && endDate != null) {
                    String initialDateStringFormated = to.format(initialDate);
                    String endDateStringFormated = to.format(endDate);

                    separator = initialDateStringFormated + " " + ctx.getString(R.string.parkingmeter_date_range_separator) + "\n" + endDateStringFormated;
                }

            } catch (ParseException e) {

                e.getMessage();
            }
        }

        return separator;

    }

    public String getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns null rather than a LatLng when no location is set, so callers must check before
     * using it on a map.
     */
    public LatLng getLocationAsLatLng() {
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    public String getMaxEndDate() {
        return maxEndDate;
    }

    public String getRegulator() {
        return regulator;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMaxEndDate(String maxEndDate) {
        this.maxEndDate = maxEndDate;
    }

    public void setRegulator(String regulator) {
        this.regulator = regulator;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public String toString() {
        return "Parkingmeter{" +
                "id='" + id + '\'' +
                ", clientId='" + clientId + '\'' +
                ", vehicle=" + vehicle +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", maxEndDate='" + maxEndDate + '\'' +
                ", status='" + status + '\'' +
                ", regulator='" + regulator + '\'' +
                ", baseAmount=" + baseAmount +
                ", totalAmount=" + totalAmount +
                ", city='" + city + '\'' +
                ", location=" + location +
                '}';
    }
}
