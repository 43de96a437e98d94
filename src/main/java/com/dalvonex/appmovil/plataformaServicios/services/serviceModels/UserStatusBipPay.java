/*
 * Wraps the user status integer read from the JSON key estadoUsuario, with named constants for its
 * known values.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class UserStatusBipPay {
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_BLOCKED = 3;
    public static final int STATUS_NO_CONDITIONS = 5;
    public static final int STATUS_NO_PIN = 2;
    public static final int STATUS_REQUESTING_TO_SERVICE = -100;
    public static final int STATUS_SUPERBLOCKED = 4;
    public static final int STATUS_UNDEFINED = -1;
    @SerializedName("estadoUsuario")
    private Integer status;

    public UserStatusBipPay() {

    }

    /**
     * Returns STATUS_UNDEFINED (-1) when the key was absent or null in the JSON, since the boxed
     * field then stays null and unboxing it would throw.
     */
    public int getStatus() {
        return status != null ? status : STATUS_UNDEFINED;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UserStatusBipPay{" +
                "status=" + status +
                '}';
    }

    public UserStatusBipPay(int status) {
        this.status = status;
    }
}
