/*
 * Pairs the current token with its replacement for a token-update request. Build it empty and call
 * both setters, or pass both values to the two-argument constructor in the order current, new.
 */
package com.dalvonex.appmovil.model;

/**
 * UpdateGcmToken
 *
 * POJO para actualizar token MGP
 *
 */
public class UpdateGcmToken {
    private String tokenGCM;
    private String tokenGCMNuevo;

    public UpdateGcmToken(){
    }

    public String getTokenGCM() {
        return tokenGCM;
    }

    public String getTokenGCMNuevo() {
        return tokenGCMNuevo;
    }

    public void setTokenGCM(String tokenGCM) {
        this.tokenGCM = tokenGCM;
    }

    public void setTokenGCMNuevo(String tokenGCMNuevo) {
        this.tokenGCMNuevo = tokenGCMNuevo;
    }

    public UpdateGcmToken(String tokenGCM, String tokenGCMNuevo) {

        this.tokenGCM = tokenGCM;
        this.tokenGCMNuevo = tokenGCMNuevo;
    }
}
