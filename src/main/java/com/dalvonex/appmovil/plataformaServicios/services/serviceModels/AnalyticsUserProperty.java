/*
 * Pairs a string key with a value of any type, mapped by Gson to clave and valor.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class AnalyticsUserProperty {
	@SerializedName("clave")
	private String key;
	@SerializedName("valor")
	private Object value;

	public AnalyticsUserProperty(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public AnalyticsUserProperty() {
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Returns the value's toString text, or null when no value is set. When Gson fills the Object
	 * field, a JSON number arrives as a Double, so 3 reads back as "3.0".
	 */
	public String getValueAsString() {
		return value != null ? value.toString() : null;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "AnalyticsUserProperty{" +
			"key='" + key + '\'' +
			", value=" + value +
			'}';
	}
}
