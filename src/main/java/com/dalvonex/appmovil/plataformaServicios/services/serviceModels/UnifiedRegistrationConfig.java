/*
 * Holds the consent flags and client group that Gson sends with a registration, under Spanish JSON
 * keys. It is a plain holder with no logic, filled through the constructor or the setters before
 * serialization.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * {@link Object} serializado por Gson que contiene la configuración por parte del cliente de su alta en la plataforma de servicios.<br>
 *
 * @see UnifiedRegistrationClient
 */
public class UnifiedRegistrationConfig {

    //*******     ATTRIBUTES       *******//
    @SerializedName ("aceptaCondiciones")
    private Boolean generalConditions = true;
    /**
     * Boxed so it can be left null; with Gson's default settings a null field is left out of the
     * JSON rather than sent as false.
     */
    @SerializedName ("comunicacionComercial")
    private Boolean commercialCommunication;
    @SerializedName ("agrupacion")
    private Integer clientGroup;

    //*******     CONSTRUCTORS     *******//
    public UnifiedRegistrationConfig() {}
    /**
     * Neither constructor touches generalConditions, so it stays true and is sent as
     * aceptaCondiciones true unless setGeneralConditions changes it.
     */
    public UnifiedRegistrationConfig(Boolean commercialCommunication, Integer clientGroup) {
        this.commercialCommunication = commercialCommunication;
        this.clientGroup = clientGroup;
    }

    //*******     GETTERS      *******//
    public Integer getClientGroup() {
        return clientGroup;
    }
    public Boolean getCommercialCommunication() {
        return commercialCommunication;
    }
    public Boolean getGeneralConditions() {
        return generalConditions;
    }

    //*******     SETTERS      *******//
    public void setClientGroup(Integer clientGroup) {
        this.clientGroup = clientGroup;
    }
    public void setCommercialCommunication(Boolean commercialCommunication) {
        this.commercialCommunication = commercialCommunication;
    }
    public void setGeneralConditions(Boolean generalConditions) {
        this.generalConditions = generalConditions;
    }

    //*******     OVERRIDDEN METHODS       *******//
    @Override
    public String toString() {
        // Prints only commercialCommunication and clientGroup; generalConditions does not appear
        // in the output.
        return "UnifiedRegistrationConfig{" +
                "commercialCommunication=" + commercialCommunication +
                ", clientGroup=" + clientGroup +
                '}';
    }
}
