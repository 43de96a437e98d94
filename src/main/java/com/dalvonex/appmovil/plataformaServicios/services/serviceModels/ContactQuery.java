/*
 * Builds the JSON body of a contact query for one client. Callers supply the client id, name,
 * description and grouping type, and the public constructor fills the class, type and subtype
 * fields from the three fixed identifiers declared here. The private constructor does the field
 * assignment, so every instance made through the public constructor starts with those same three
 * codes. The setters can still replace them afterwards.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class ContactQuery {

    /**
     * Fixed identifiers sent as clase, tipo and subtipo. They are opaque strings passed through
     * unchanged.
     */
    public static final String QUERY_CLASS = "8D3CF812-E7E2-E611-8102-005056B011BB";
    public static final String QUERY_TYPE = "34C584B2-E8E2-E611-8102-005056B011BB";
    public static final String QUERY_SUBTYPE = "B0204280-9489-E811-810F-005056B011BB";

    @SerializedName("id_cliente")
    private String clientId;
    @SerializedName("nombre")
    private String name;
    @SerializedName("descripcion")
    private String description;
    /**
     * Serialized under clase. Its getter and setter keep the m in their names, as getmClass and
     * setmClass.
     */
    @SerializedName("clase")
    private String mClass;
    @SerializedName("tipo")
    private String type;
    @SerializedName("subtipo")
    private String subtype;
    @SerializedName("tipoAgrupacion")
    private String groupType;

    /**
     * Delegates to the private constructor with QUERY_CLASS, QUERY_TYPE and QUERY_SUBTYPE in the
     * argument order class, type, subtype. Swapping them would send the wrong code under each key.
     */
    public ContactQuery(String clientId, String name, String description, String groupType) {
        this(clientId, name, description, QUERY_CLASS, QUERY_TYPE, QUERY_SUBTYPE, groupType);
    }

    private ContactQuery(String clientId, String name, String description, String mClass, String type, String subtype, String groupType) {
        this.clientId = clientId;
        this.name = name;
        this.description = description;
        this.mClass = mClass;
        this.type = type;
        this.subtype = subtype;
        this.groupType = groupType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getName() {
        return name;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public String getmClass() {
        return mClass;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setmClass(String mClass) {
        this.mClass = mClass;
    }

    @Override
    public String toString() {
        return "ContactQuery{" +
                "clientId='" + clientId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", mClass='" + mClass + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", groupType='" + groupType + '\'' +
                '}';
    }
}
