/*
 * Serializable wrapper that tracks one validation form field, the value entered for it and two
 * flags; the field itself is a ParkingValidationResponse.DataFormularioPK.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import java.io.Serializable;

/**
    Class checking verification of incoming menu
 */
public class ItemsChecking implements Serializable {


    /**
     * Every new item starts enabled, not verified and with no value.
     */
    public ItemsChecking(ParkingValidationResponse.DataFormularioPK itemDates) {
        this.item = itemDates;
        this.enabled = true;
        this.verification  = false;
        this.value = null;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public ParkingValidationResponse.DataFormularioPK getItem() {
        return item;
    }

    public String getValue() {
        return value;
    }

    public Boolean getVerification() {
        return verification;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setItem(ParkingValidationResponse.DataFormularioPK item) {
        this.item = item;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVerification(Boolean verification) {
        this.verification = verification;
    }

    /**
     * These fields are public as well as exposed through accessors, so state can change either
     * way; Java serialization needs item to be Serializable, which DataFormularioPK is.
     */
    public ParkingValidationResponse.DataFormularioPK item;
    public Boolean verification;
    public Boolean enabled;
    public String value;

    @Override
    public String toString() {
        return "ItemsChecking{" +
                "item=" + item +
                ", verification=" + verification +
                ", enabled=" + enabled +
                ", value='" + value + '\'' +
                '}';
    }
}
