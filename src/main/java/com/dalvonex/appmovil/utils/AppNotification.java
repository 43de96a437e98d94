package com.dalvonex.appmovil.utils;

import com.google.gson.annotations.SerializedName;

/**
 * One of the client's notifications, as the CRM service lists them (HistoricoNotificacion).
 */
public class AppNotification {

    @SerializedName("id")
    private String id;

    /**
     * Day, month and year as eight digits (ddMMyyyy).
     */
    @SerializedName("fecha")
    private String date;

    @SerializedName("texto")
    private String description;

    @SerializedName("leida")
    private boolean read;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
