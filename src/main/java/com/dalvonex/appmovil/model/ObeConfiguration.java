/*
 * Holds four String settings, nombrePlan, pan, alias and url_image, filled either through the
 * positional constructor or through the no-arg constructor and setters.
 */
package com.dalvonex.appmovil.model;

public class ObeConfiguration {

	/**
	 * Order is nombrePlan, pan, alias, url_image; all are Strings, so swapped arguments compile
	 * without warning.
	 */
	public ObeConfiguration(String nombrePlan, String pan, String alias, String url_image) {
		this.nombrePlan = nombrePlan;
		this.pan = pan;
		this.alias = alias;
		this.url_image = url_image;
	}

	public ObeConfiguration() {
	}

	private String nombrePlan;
	private String pan;
	private String alias;
	private String url_image;

	public String getAlias() {
		return alias;
	}

	public String getNombrePlan() {
		return nombrePlan;
	}

	public String getPan() {
		return pan;
	}

	public String getUrl_image() {
		return url_image;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setNombrePlan(String nombrePlan) {
		this.nombrePlan = nombrePlan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setUrl_image(String url_image) {
		this.url_image = url_image;
	}

	/**
	 * Each value is wrapped in single quotes, so a null field prints as 'null', the same as the
	 * text "null".
	 */
	@Override
	public String toString() {
		return "ObeConfiguration{" +
				"nombrePlan='" + nombrePlan + '\'' +
				", pan='" + pan + '\'' +
				", alias='" + alias + '\'' +
				", url_image='" + url_image + '\'' +
				'}';
	}
}
