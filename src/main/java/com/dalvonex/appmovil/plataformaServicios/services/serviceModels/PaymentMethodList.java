/*
 * Groups payment methods read from JSON into a professional list and a personal list, plus a flag
 * stored with them, all mapped through Gson keys. The no-argument constructor starts both lists
 * empty, and the getters return a fresh empty list whenever a field is null, so callers can
 * iterate without null checks.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodList {

    @SerializedName("profesionales")
    private List<PaymentMethod> professionalList;
    @SerializedName("personales")
    private List<PaymentMethod> personalList;
    @SerializedName("replicaMedioPago")
    private boolean replicaMedioPago;

    /**
     * Starting empty means that a JSON payload without either list key leaves an empty list rather
     * than null.
     */
    public PaymentMethodList() {
        professionalList = new ArrayList<>();
        personalList = new ArrayList<>();
    }

    public List<PaymentMethod> getPersonalList() {
        // The empty list returned for a null field is new on each call and is not stored, so items
        // added to it are lost; the field stays null until a setter replaces it.
        return personalList == null ? new ArrayList<>() : personalList;
    }

    public List<PaymentMethod> getProfessionalList() {
        return professionalList == null ? new ArrayList<>() : professionalList;
    }

    public boolean isReplicaMedioPago() {
        return replicaMedioPago;
    }

    public void setPersonalList(List<PaymentMethod> personalList) {
        this.personalList = personalList;
    }

    public void setProfessionalList(List<PaymentMethod> professionalList) {
        this.professionalList = professionalList;
    }

    public void setReplicaMedioPago(boolean replicaMedioPago) {
        this.replicaMedioPago = replicaMedioPago;
    }

    @Override
    public String toString() {
        return "PaymentMethodList{" +
                "professionalList=" + professionalList +
                ", personalList=" + personalList +
                ", replicaMedioPago=" + replicaMedioPago +
                '}';
    }

    /**
     * Unlike the no-argument constructor, this stores the lists as passed, so null arguments stay
     * null and only the getters cover them.
     */
    public PaymentMethodList(List<PaymentMethod> professionalList, List<PaymentMethod> personalList) {
        this.professionalList = professionalList;
        this.personalList = personalList;
    }

    public PaymentMethodList(List<PaymentMethod> professionalList, List<PaymentMethod> personalList, boolean replicaMedioPago) {
        this.professionalList = professionalList;
        this.personalList = personalList;
        this.replicaMedioPago = replicaMedioPago;
    }
}
