/*
 * Carries the four String values of a login request, each bound by Gson to a JSON key of the same
 * name, filled either through the empty constructor and setters or through the full constructor.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

public class LoginCredentials {

	/**
	 * The annotation pins the JSON key, so renaming this or any other field here leaves the
	 * serialized name unchanged.
	 */
	@SerializedName("username")
	private String username;

	@SerializedName("password")
	private String password;
    @SerializedName("idioma")
    private String idioma;
    @SerializedName("tokenGCM")
	private String tokenGCM;

    public LoginCredentials() {

    }

    /**
     * Argument order is username, password, idioma, tokenGCM; all are Strings, so a swapped pair
     * still compiles.
     */
    public LoginCredentials(String username, String password, String idioma, String tokenGCM) {
        this.username = username;
        this.password = password;
        this.idioma = idioma;
        this.tokenGCM = tokenGCM;
    }

    public String getIdioma() {
        return idioma;
    }

    public String getPassword() {
        return password;
    }

    public String getTokenGCM() {
        return tokenGCM;
    }

    public String getUsername() {
        return username;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTokenGCM(String tokenGCM) {
        this.tokenGCM = tokenGCM;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
	public String toString() {
		return "LoginCredentials{" +
				"username='" + username + '\'' +
				", password='" + password + '\'' +
				", idioma='" + idioma + '\'' +
				", tokenGCM='" + tokenGCM + '\'' +
				'}';
	}
}
