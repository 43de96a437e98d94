/*
 * Reports, for one document type and subtype, the latest version number and the accepted version
 * number. The values are read from JSON under the keys tipoDocumento, subtipoDocumento,
 * ultimaVersion and versionAceptada.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class DocumentVersionInfo {

    @SerializedName("tipoDocumento")
    private String type;

    @SerializedName("subtipoDocumento")
    private String subtype;

    /**
     * Both versions are primitive ints, so a key missing from the JSON leaves them at 0 rather
     * than null. A missing key therefore cannot be told apart from an explicit zero.
     */
    @SerializedName("ultimaVersion")
    private int lastVersion;

    @SerializedName("versionAceptada")
    private int  acceptedVersion;

    public DocumentVersionInfo() {
    }

    public DocumentVersionInfo(String type, String subtype, int lastVersion, int acceptedVersion) {
        this.type = type;
        this.subtype = subtype;
        this.lastVersion = lastVersion;
        this.acceptedVersion = acceptedVersion;
    }

    public int getAcceptedVersion() {
        return acceptedVersion;
    }

    public int getLastVersion() {
        return lastVersion;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public void setAcceptedVersion(int acceptedVersion) {
        this.acceptedVersion = acceptedVersion;
    }

    public void setLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints the two ints wrapped in quotes, for example lastVersion='3'.
     */
    @Override
    public String toString() {
        return "DocumentVersionInfo{" +
                "type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", lastVersion='" + lastVersion + '\'' +
                ", acceptedVersion='" + acceptedVersion + '\'' +
                '}';
    }
}
