package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;

import com.dalvonex.appmovil.R;

public class ServicesMapper {

    /**
     * Codes match case-insensitively, and a null type is treated as empty, so it falls through to
     * the default.
     */
    public static int getIconResource(String type, boolean isProfessional) {
        if (type == null) {
            type = "";
        }
        switch (type.toUpperCase()) {
            // REEL and CHA share the same charge point icons.
            case "REEL":
            case "CHA":
                return isProfessional ? R.drawable.charge_point_professional_icon : R.drawable.charge_point_icon_1_5;
            case "LVD":
                return isProfessional ? R.drawable.washing_professional_icon : R.drawable.ic_wash_svg;
            case "EESS":
                return isProfessional ? R.drawable.fuel_station_professional_icon_1_5 : R.drawable.fuel_station_icon_1_5;
            case "TRA":
                return isProfessional ? R.drawable.highway_professional_icon : R.drawable.highway_icon_1_5;
            case "REST":
                return isProfessional ? R.drawable.areas_of_service_professional_icon : R.drawable.areas_of_service_icon;
            case "ORA":
                return isProfessional ? R.drawable.parking_meter_professional_icon : R.drawable.parking_meter_icon_1_5;
            case "DES":
                return isProfessional ? R.drawable.discount_professional_icon : R.drawable.discount_icon;
            case "PAR":
                return isProfessional ? R.drawable.parking_professional_icon_1_5 : R.drawable.parking_icon_1_5;
            case "ITV":
                return isProfessional ? R.drawable.itv_professional_icon : R.drawable.itv_icon;
            // Unknown codes return 0, which Android never assigns to a resource, so callers must
            // check for it before using the id.
            default:
                return 0;
        }
    }

    /**
     * A null context yields an empty string, but an unknown type yields null, so callers must
     * handle both results.
     */
    public static String getTypeLabel(Context context, String type) {
        if (context == null) {
            return "";
        }
        if (type == null) {
            type = "";
        }
        switch (type.toUpperCase()) {
            // REEL and CHA share one label, as they do in getIconResource.
            case "REEL":
            case "CHA":
                return context.getString(R.string.home_menu_item_recharge_points);
            case "LVD":
                return context.getString(R.string.home_menu_item_washing);
            case "EESS":
                return context.getString(R.string.home_menu_item_fuel_stations);
            case "TRA":
                return context.getString(R.string.home_menu_item_highway);
            case "REST":
                return context.getString(R.string.home_menu_item_service_areas);
            case "ORA":
                return context.getString(R.string.home_menu_item_parkingmeters);
            case "DES":
                return context.getString(R.string.movimiento_descuento);
            case "PAR":
                return context.getString(R.string.home_menu_item_parkings);
            case "ITV":
                return context.getString(R.string.home_menu_item_itv);
            default:
                return null;
        }
    }
}
