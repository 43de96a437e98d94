package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
* Clase modelo para las credenciales de login
*/
public class LoginContent {
    /**
     * Values for loginType. The four-argument constructor always sets GENERIC; any other value has
     * to come through setLoginType.
     */
    public static final String GENERIC = "generico";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    /**
     * Token type expected in tokenType. getTokenWithType puts it in front of the access token.
     */
    public static final String TYPE_BEARER = "Bearer";
    public static final String CAIXA = "caixa";

    @SerializedName("accessToken")
    private String accessToken = null;
    @SerializedName("refreshToken")
    private String refreshToken = null;
    @SerializedName("tokenType")
    private String tokenType = null;
    /**
     * The JSON key is expiresIn, but the value is kept as text. Nothing here turns it into a
     * number or a point in time.
     */
    @SerializedName("expiresIn")
    private String expireTimestamp = null;
    /**
     * This field has no SerializedName, so Gson maps it by the field name loginType. It stays null
     * when the response lacks that key and no constructor set it.
     */
    private String loginType = null;

    /**
     * Constructor.
     */
    public LoginContent() {}

    /**
     * Constructor.
     * @param accessToken Access Token
     * @param refreshToken  Refresh Token
     * @param tokenType Tipo de token (Bearer, ...)
     * @param expireTimestamp Timestamp de expiración del Access Token
     */
    public LoginContent(String accessToken, String refreshToken, String tokenType, String expireTimestamp) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.expireTimestamp = expireTimestamp;
        this.loginType = GENERIC;
    }

    /**
     * Getter para accessToken
     * @return El campo accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Getter para expireTimestamp
     * @return El campo expireTimestamp
     */
    public String getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * Getter para loginType
     * @return El campo loginType
     */
    public String getLoginType() {
        return loginType;
    }

    /**
     * Getter para refreshToken
     * @return El campo refreshToken
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Getter para tokenType
     * @return El campo tokenType
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     * Getter para el access token precedido de su tipo
     * @return El tipo de token y el access token separados por un espacio
     */
    public String getTokenWithType() {
        // With tokenType "Bearer" and accessToken "abc" this returns "Bearer abc". A null in
        // either field is written as the text "null".
        return tokenType + " " + accessToken;
    }

    /**
     * Setter para accessToken
     * @param accessToken El valor para accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Setter para expireTimestamp
     * @param expireTimestamp El valor para expireTimestamp
     */
    public void setExpireTimestamp(String expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    /**
     * Setter para loginType
     * @param loginType El valor para loginType
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Setter para refreshToken
     * @param refreshToken El valor para refreshToken
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Setter para tokenType
     * @param tokenType El valor para tokenType
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Método toString
     * @return Nuestro objeto convertido a String
     */
    @Override
    public String toString() {
        return "LoginContent{" +
                "accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expireTimestamp='" + expireTimestamp + '\'' +
                ", loginType='" + loginType + '\'' +
                '}';
    }
}
