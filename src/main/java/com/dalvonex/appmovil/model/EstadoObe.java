package com.dalvonex.appmovil.model;

public class EstadoObe {

	private String color;
	private String descripcion;
	private String estadoActual;
	private String estadoLogistico;
	/**
	 * A primitive int, so it reads 0 until set and is never null.
	 */
	private int icono;
	/**
	 * UI expansion state kept on the model. Every new instance starts collapsed.
	 */
	private boolean isDescriptionExpanded = false;

	public EstadoObe() {
		super();
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * @return the estadoActual
	 */
	public String getEstadoActual() {
		return estadoActual;
	}

	/**
	 * @return the estadoLogistico
	 */
	public String getEstadoLogistico() {
		return estadoLogistico;
	}

	public int getIcono() {
		return icono;
	}

	public boolean isDescriptionExpanded() {
		return isDescriptionExpanded;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @param descripcion
	 *            the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * @param estadoActual
	 *            the estadoActual to set
	 */
	public void setEstadoActual(String estadoActual) {
		this.estadoActual = estadoActual;
	}

	/**
	 * @param estadoLogistico
	 *            the estadoLogistico to set
	 */
	public void setEstadoLogistico(String estadoLogistico) {
		this.estadoLogistico = estadoLogistico;
	}

	public void setIcono(int icono) {
		this.icono = icono;
	}

	/**
	 * The setter name keeps the "Is" prefix while the getter is isDescriptionExpanded().
	 */
	public void setIsDescriptionExpanded(boolean isDescriptionExpanded) {
		this.isDescriptionExpanded = isDescriptionExpanded;
	}

}
