/*
 * Represents one section of a parking configuration: a configuration id plus segment, schedule and
 * price catalogue items, read by Gson. Equality and hashing rest only on the configuration id,
 * compared without regard to case. Two sections with the same id but a different segment, schedule
 * or price are therefore equal.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import com.google.gson.annotations.SerializedName;

public class ParkingmeterSectionBSM {

    /**
     * The only field that takes part in equals and hashCode.
     */
    @SerializedName("idConfiguracion")
    private String configurationId;
    @SerializedName("segmento")
    private CatalogueItemBSM segment;
    @SerializedName("horario")
    private CatalogueItemBSM schedule;
    /**
     * The price is held as a catalogue item, not as a number.
     */
    @SerializedName("precio")
    private CatalogueItemBSM amount;

    public ParkingmeterSectionBSM() { }

    public ParkingmeterSectionBSM(String configurationId, CatalogueItemBSM segment, CatalogueItemBSM schedule, CatalogueItemBSM amount) {
        this.configurationId = configurationId;
        this.segment = segment;
        this.schedule = schedule;
        this.amount = amount;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ParkingmeterSectionBSM)) return false;

        // A null id on this side is compared as the empty string.
        String thisConfigurationId = this.configurationId != null ? this.configurationId : "";

        return thisConfigurationId.equalsIgnoreCase(((ParkingmeterSectionBSM) obj).getConfigurationId());
    }

    @Override
    public int hashCode() {
        // Folds case per character, as equalsIgnoreCase does, so equal sections share a hash.
        String id = this.configurationId != null ? this.configurationId : "";
        int hash = 0;
        for (int i = 0; i < id.length(); i++) {
            // For example, ids "ab" and "AB" both hash to 31 * 97 + 98 = 3105, and a null id
            // hashes to 0.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return hash;
    }

    public CatalogueItemBSM getAmount() {
        return amount;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public CatalogueItemBSM getSchedule() {
        return schedule;
    }

    public CatalogueItemBSM getSegment() {
        return segment;
    }

    public void setAmount(CatalogueItemBSM amount) {
        this.amount = amount;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public void setSchedule(CatalogueItemBSM schedule) {
        this.schedule = schedule;
    }

    public void setSegment(CatalogueItemBSM segment) {
        this.segment = segment;
    }

    @Override
    public String toString() {
        return "ParkingmeterSectionBSM{" +
                "configurationId='" + configurationId + '\'' +
                ", segment=" + segment +
                ", schedule=" + schedule +
                ", amount=" + amount +
                '}';
    }

}
