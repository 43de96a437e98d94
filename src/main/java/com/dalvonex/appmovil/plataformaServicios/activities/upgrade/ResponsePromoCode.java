/*
 * Serializable holder for one promo-code record, filled by Gson through the SerializedName keys or
 * built directly with the constructor. Every field, including consumido and fechaFin, is kept as a
 * raw string, so callers do any parsing of flags or dates themselves.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.upgrade;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponsePromoCode implements Serializable {

	@SerializedName("claveUnica")
	private String claveUnica;

	@SerializedName("promocion")
	private String promocion;

	@SerializedName("codigo")
	private String codigo;

	@SerializedName("consumido")
	private String consumido;

	@SerializedName("fechaFin")
	private String fechaFin;

	/**
	 * This JSON key is snake_case, unlike the other keys, and the field and its accessors keep
	 * that exact spelling.
	 */
	@SerializedName("nombre_promocion")
	private String nombre_promocion;

	/**
	 * Gson does not use this constructor when parsing. Without a no-argument constructor, it
	 * allocates the object and sets the fields directly, so logic added here runs only for objects
	 * built in code.
	 */
	public ResponsePromoCode(String claveUnica, String promocion, String codigo, String consumido, String fechaFin, String nombre_promocion) {

		this.claveUnica = claveUnica;
		this.promocion = promocion;
		this.codigo = codigo;
		this.consumido = consumido;
		this.fechaFin = fechaFin;
		this.nombre_promocion = nombre_promocion;

	}

	public String getClaveUnica() {
		return claveUnica;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getConsumido() {
		return consumido;
	}

	public String getFechaFin() {
		return fechaFin;
	}

	public String getNombre_promocion() {
		return nombre_promocion;
	}

	public String getPromocion() {
		return promocion;
	}

	public void setClaveUnica(String claveUnica) {
		this.claveUnica = claveUnica;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setConsumido(String consumido) {
		this.consumido = consumido;
	}

	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}

	public void setNombre_promocion(String nombre_promocion) {
		this.nombre_promocion = nombre_promocion;
	}

	public void setPromocion(String promocion) {
		this.promocion = promocion;
	}

	/**
	 * Prints every field in declaration order with each value quoted; a null field appears as the
	 * text null inside the quotes.
	 */
	@Override
	public String toString() {
		return "ResponsePromoCode{" +
				"claveUnica='" + claveUnica + '\'' +
				", promocion='" + promocion + '\'' +
				", codigo='" + codigo + '\'' +
				", consumido='" + consumido + '\'' +
				", fechaFin='" + fechaFin + '\'' +
				", nombre_promocion='" + nombre_promocion + '\'' +
				'}';
	}

}
