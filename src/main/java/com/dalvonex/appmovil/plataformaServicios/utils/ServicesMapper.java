/*
 * Maps a movement type code to a drawable resource and to a localized label, matching it against
 * the type constants of Movement. Both methods turn a null type into an empty string and
 * upper-case the type before matching. The two charge-point types share one result in each method.
 * An unmatched type gives 0 from the icon lookup and null from the label lookup.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Movement;

public class ServicesMapper {

    /**
     * Returns the professional drawable when isProfessional is true and the standard one
     * otherwise; both charge-point types map to the same pair.
     */
    public static int getIconResource(String type, boolean isProfessional) {
        // A null type is replaced so that toUpperCase cannot throw; the value then goes through
        // the same matching as any other type.
        if (type == null) {
            type = "";
        }
        // The no-argument toUpperCase follows the JVM default Locale, which
        // SessionData.setLanguage changes.
        switch (type.toUpperCase()) {
            case Movement.TYPE_CHARGE_POINT_REEL:
            case Movement.TYPE_CHARGE_POINT:
                return isProfessional ? R.drawable.charge_point_professional_icon : R.drawable.charge_point_icon_1_5;
            case Movement.TYPE_WASH:
                return isProfessional ? R.drawable.washing_professional_icon : R.drawable.ic_wash_svg;
            case Movement.TYPE_EESS:
                return isProfessional ? R.drawable.fuel_station_professional_icon_1_5 : R.drawable.fuel_station_icon_1_5;
            case Movement.TYPE_HIGHWAY:
                return isProfessional ? R.drawable.highway_professional_icon : R.drawable.highway_icon_1_5;
            case Movement.TYPE_SERVICE_AREAS:
                return isProfessional ? R.drawable.areas_of_service_professional_icon : R.drawable.areas_of_service_icon;
            case Movement.TYPE_PARKINGMETER:
                return isProfessional ? R.drawable.parking_meter_professional_icon : R.drawable.parking_meter_icon_1_5;
            case Movement.TYPE_DISCOUNT:
                return isProfessional ? R.drawable.discount_professional_icon : R.drawable.discount_icon;
            case Movement.TYPE_PARKING:
                return isProfessional ? R.drawable.parking_professional_icon_1_5 : R.drawable.parking_icon_1_5;
            case Movement.TYPE_ITV:
                return isProfessional ? R.drawable.itv_professional_icon : R.drawable.itv_icon;
            // 0 is not a valid resource id, so callers need to check for it before using the
            // result as a drawable.
            default:
                return 0;
        }
    }

    public static String getTypeLabel(Context context, String type) {
        // Without a Context no string can be resolved, so an empty string is returned here,
        // whereas an unknown type returns null below.
        if (context == null) {
            return "";
        }
        if (type == null) {
            type = "";
        }
        switch (type.toUpperCase()) {
            case Movement.TYPE_CHARGE_POINT_REEL:
            case Movement.TYPE_CHARGE_POINT:
                return context.getString(R.string.home_menu_item_recharge_points);
            case Movement.TYPE_WASH:
                return context.getString(R.string.home_menu_item_washing);
            case Movement.TYPE_EESS:
                return context.getString(R.string.home_menu_item_fuel_stations);
            case Movement.TYPE_HIGHWAY:
                return context.getString(R.string.home_menu_item_highway);
            case Movement.TYPE_SERVICE_AREAS:
                return context.getString(R.string.home_menu_item_service_areas);
            case Movement.TYPE_PARKINGMETER:
                return context.getString(R.string.home_menu_item_parkingmeters);
            case Movement.TYPE_DISCOUNT:
                return context.getString(R.string.movimiento_descuento);
            case Movement.TYPE_PARKING:
                return context.getString(R.string.home_menu_item_parkings);
            case Movement.TYPE_ITV:
                return context.getString(R.string.home_menu_item_itv);
            default:
                return null;
        }
    }
}
