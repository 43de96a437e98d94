/*
 * Describes a parking configuration read by Gson: a city code, a zone code and a list of
 * ParkingmeterSectionBSM entries. Identity is city plus zone, compared without regard to case and
 * with null treated as empty. hashCode folds case the same way, so instances can serve as map keys
 * or set members, and sections play no part in either. getCityValue and getZoneValue turn the
 * codes into localized labels, matching each code exactly and with case.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParkingmeterConfigBSM {

    /**
     * Zone codes recognized by getZoneValue; any other value maps to the unknown-zone label.
     */
    public static final String BSM_GREEN_ZONE_ID = "VD";
    public static final String BSM_BLUE_ZONE_ID = "AZ";
    public static final String BSM_RED_ZONE_ID = "RJ";

    public static final String BCN_ID = "BCN";

    @SerializedName("ciudad")
    private String city;

    @SerializedName("zona")
    private String zone;

    @SerializedName("tramos")
    private List<ParkingmeterSectionBSM> sections;

    public ParkingmeterConfigBSM() {
    }

    public ParkingmeterConfigBSM(String city, String zone, List<ParkingmeterSectionBSM> sections) {
        this.city = city;
        this.zone = zone;
        this.sections = sections;
    }


    @Override
    public boolean equals(Object obj) {
        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof ParkingmeterConfigBSM)) {
            return false;
        }

        // Null fields on both sides become empty strings so that equalsIgnoreCase can be called on
        // them.
        String thisCity = this.city != null ? this.city : "";
        String thisZone = this.zone != null ? this.zone : "";

        ParkingmeterConfigBSM obj_config = (ParkingmeterConfigBSM) obj;
        String otherCity = obj_config.getCity() != null ? obj_config.getCity() : "";
        String otherZone = obj_config.getZone() != null ? obj_config.getZone() : "";
        return thisCity.equalsIgnoreCase(otherCity) && thisZone.equalsIgnoreCase(otherZone);

    }

    @Override
    public int hashCode() {
        // For example, a null city with zone "AZ" or "az" hashes to 31 * 0 + 3129 = 3129.
        return 31 * caseInsensitiveHash(city) + caseInsensitiveHash(zone);
    }

    /**
     * Folds each character to upper and then lower case, the same per-character test that
     * equalsIgnoreCase applies, so strings that are equal ignoring case hash alike. Null yields 0,
     * the same as the empty string, matching how equals treats null as empty.
     */
    private static int caseInsensitiveHash(String value) {
        int hash = 0;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
            }
        }
        return hash;
    }

    public String getCity() {
        return city;
    }

    public String getCityValue(Context ctx) {
        // A switch on a null String throws NullPointerException, hence the empty-string fallback.
        // The match keeps case, so "bcn" gets the unknown-city label even though equals treats it
        // as "BCN".
        String city = this.city != null ? this.city : "";
        switch (city) {
            case BCN_ID:
                return ctx.getString(R.string.barcelona);
            default:
                return ctx.getString(R.string.unknown_city_text);
        }
    }

    public List<ParkingmeterSectionBSM> getSections() {
        return sections;
    }

    public String getZone() {
        return zone;
    }

    public String getZoneValue(Context ctx) {
        String startZoneId = this.zone != null ? this.zone : "";
        switch (startZoneId) {
            case BSM_BLUE_ZONE_ID:
                return ctx.getString(R.string.parkingmeter_zone_blue_text);
            case BSM_GREEN_ZONE_ID:
                return ctx.getString(R.string.parkingmeter_zone_green_text);
            case BSM_RED_ZONE_ID:
                return ctx.getString(R.string.parkingmeter_zone_red_text);
            default:
                return ctx.getString(R.string.parkingmeter_zone_unknown_text);
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSections(List<ParkingmeterSectionBSM> sections) {
        this.sections = sections;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    @Override
    public String toString() {
        return "ParkingmeterConfigBSM{" +
                "city='" + city + '\'' +
                ", zone='" + zone + '\'' +
                ", sections=" + sections +
                '}';
    }
}
