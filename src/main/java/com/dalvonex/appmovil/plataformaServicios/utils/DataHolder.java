/*
 * Holds a movements configuration, a last known location and a notification count in static fields
 * shared across the whole process. Nothing is persisted, so the values are lost when the process
 * ends.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import com.dalvonex.appmovil.model.ConfiguracionMovimientos;
import com.google.android.gms.maps.model.LatLng;

public class DataHolder {

    /**
     * The object fields are null and the count is zero until a setter runs, and access is not
     * synchronized.
     */
    private static ConfiguracionMovimientos configuracionMovimientos;
    private static LatLng last_location;
    private static int notifications;

    public static ConfiguracionMovimientos getConfiguracionMovimientos() {
        return configuracionMovimientos;
    }

    public static LatLng getLast_location() {
        return last_location;
    }

    public static int getNotifications() {
        return notifications;
    }

    public static void setConfiguracionMovimientos(ConfiguracionMovimientos configuracionMovimientos) {
        DataHolder.configuracionMovimientos = configuracionMovimientos;
    }

    public static void setLast_location(LatLng last_location) {
        DataHolder.last_location = last_location;
    }

    public static void setNotifications(int notifications) {
        DataHolder.notifications = notifications;
    }

}
