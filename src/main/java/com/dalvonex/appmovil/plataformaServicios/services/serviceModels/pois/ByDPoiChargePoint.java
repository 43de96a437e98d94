/*
 * Adds charge-point details to ByDPoi: a location type code and a connector list, both decoded
 * from JSON by Gson. getTypeChargePointString turns the code into a display label from Android
 * string resources, so a Context is needed only for that call. The other methods are plain
 * accessors.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ChargePointConnector;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ByDPoiChargePoint extends ByDPoi {

    /**
     * Location type as a numeric code in text form, such as "3", read from the JSON key
     * typeChargePoint.
     */
    @SerializedName("typeChargePoint")
    private String typeChargePoint;
    /**
     * Filled from the JSON key spelled "conectors"; a payload that uses "connectors" leaves this
     * field null.
     */
    @SerializedName("conectors")
    private List<ChargePointConnector> connectors;


    public List<ChargePointConnector> getConnectors() {
        return connectors;
    }

    public String getTypeChargePoint() {
        return typeChargePoint;
    }

    /**
     * Looks up a label for typeChargePoint. The context must be non-null, since every branch calls
     * context.getString.
     */
    public String getTypeChargePointString(Context context) {
        // Turns a null code into an empty string so the string switch does not throw. This writes
        // the field, so getTypeChargePoint returns "" afterwards instead of null.
        if (typeChargePoint == null)
            typeChargePoint = "";

        String returnString;
        // Codes "1" to "14" each pick their own resource; for example, "3" gives
        // charge_point_location_3. Any other text, such as "", "15" or " 3", falls through to the
        // default label.
        switch (typeChargePoint) {
            case "1":
                returnString = context.getString(R.string.charge_point_location_1);
                break;
            case "2":
                returnString = context.getString(R.string.charge_point_location_2);
                break;
            case "3":
                returnString = context.getString(R.string.charge_point_location_3);
                break;
            case "4":
                returnString = context.getString(R.string.charge_point_location_4);
                break;
            case "5":
                returnString = context.getString(R.string.charge_point_location_5);
                break;
            case "6":
                returnString = context.getString(R.string.charge_point_location_6);
                break;
            case "7":
                returnString = context.getString(R.string.charge_point_location_7);
                break;
            case "8":
                returnString = context.getString(R.string.charge_point_location_8);
                break;
            case "9":
                returnString = context.getString(R.string.charge_point_location_9);
                break;
            case "10":
                returnString = context.getString(R.string.charge_point_location_10);
                break;
            case "11":
                returnString = context.getString(R.string.charge_point_location_11);
                break;
            case "12":
                returnString = context.getString(R.string.charge_point_location_12);
                break;
            case "13":
                returnString = context.getString(R.string.charge_point_location_13);
                break;
            case "14":
                returnString = context.getString(R.string.charge_point_location_14);
                break;
            default:
                returnString = context.getString(R.string.charge_point_location_default);
                break;
        }
        return returnString;
    }


    public void setConnectors(List<ChargePointConnector> connectors) {
        this.connectors = connectors;
    }

    public void setTypeChargePoint(String typeChargePoint) {
        this.typeChargePoint = typeChargePoint;
    }

    /**
     * Debug text of the charge-point fields, followed by the inherited ByDPoi and MapPoi fields.
     */
    @Override
    public String toString() {
        return "ByDPoiChargePoint{" +
                "typeChargePoint='" + typeChargePoint + '\'' +
                ", connectors=" + connectors +
                ", marker='" + marker + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", type='" + type + '\'' +
                ", savings=" + savings +
                ", payments=" + payments +
                ", idStore='" + idStore + '\'' +
                ", idFlag='" + idFlag + '\'' +
                ", idStoreType='" + idStoreType + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
