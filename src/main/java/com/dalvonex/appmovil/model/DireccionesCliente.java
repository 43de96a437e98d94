/*
 * Groups three Address objects, for invoicing, customer and delivery. With no constructor
 * declared, all three start null until set. Getters return the stored instances rather than
 * copies, and toString nests each address's own toString, printing null for any that is missing.
 */
package com.dalvonex.appmovil.model;

public class DireccionesCliente {
    private Address direccionFacturacion;
    private Address direccionCliente;
    private Address direccionEnvio;

    public Address getDireccionCliente() {
        return direccionCliente;
    }

    public Address getDireccionEnvio() {
        return direccionEnvio;
    }

    public Address getDireccionFacturacion() {
        return direccionFacturacion;
    }

    public void setDireccionCliente(Address direccionCliente) {
        this.direccionCliente = direccionCliente;
    }

    public void setDireccionEnvio(Address direccionEnvio) {
        this.direccionEnvio = direccionEnvio;
    }

    public void setDireccionFacturacion(Address direccionFacturacion) {
        this.direccionFacturacion = direccionFacturacion;
    }

    @Override
    public String toString() {
        return "DireccionesCliente{" +
                "direccionFacturacion=" + direccionFacturacion +
                ", direccionCliente=" + direccionCliente +
                ", direccionEnvio=" + direccionEnvio +
                '}';
    }
}
