/*
 * Groups a registration into one Gson payload, with the client under "cliente", a list of
 * addresses under "direcciones" and the registration settings under "variablesAlta". The fields
 * are public and also exposed through getters and setters, so both paths read and write the same
 * state. The address list is stored by reference, not copied.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnifiedRegistration {

    @SerializedName("cliente")
    public UnifiedRegistrationClient client;
    @SerializedName("direcciones")
    public List<UnifiedRegistrationAddress> addresses;
    @SerializedName("variablesAlta")
    public UnifiedRegistrationConfig config;

    public UnifiedRegistration() {

    }

    public List<UnifiedRegistrationAddress> getAddresses() {
        return addresses;
    }

    public UnifiedRegistrationClient getClient() {
        return client;
    }

    public UnifiedRegistrationConfig getConfig() {
        return config;
    }

    public void setAddresses(List<UnifiedRegistrationAddress> addresses) {
        this.addresses = addresses;
    }

    public void setClient(UnifiedRegistrationClient client) {
        this.client = client;
    }

    public void setConfig(UnifiedRegistrationConfig config) {
        this.config = config;
    }

    /**
     * No argument is checked, so a null list is kept as null and left out of Gson output by
     * default.
     */
    public UnifiedRegistration(UnifiedRegistrationClient client, List<UnifiedRegistrationAddress> addresses, UnifiedRegistrationConfig config) {
        this.client = client;
        this.addresses = addresses;
        this.config = config;
    }
}
