/*
 * Holds one movement record as 44 private fields, each with a plain getter and setter, filled
 * either by the positional constructor or by the no-arg constructor followed by setters.
 * Thirty-four values are Strings, five Double, three Integer and two Boolean, all reference types,
 * so any field may be null. getTotal is the only derived value: it combines impuesto, importeBase
 * and importeBonificacion on every call and caches nothing, so setter changes show at once.
 * toString renders every field in constructor order.
 */
package com.dalvonex.appmovil.model;

public class Movimiento {

    /**
     * Takes all 44 fields positionally, in an order that does not match the field declarations
     * below. Long runs of adjacent String parameters, such as entrada, idSalida, salida, detalle,
     * fecha and hora, mean a swapped pair compiles without error, so check names when adding or
     * reordering a parameter.
     */
    public Movimiento(String idMovimiento, String tipoEvento, String tipoEventoDescripcion, String tipoMovimiento,
					  String tipoMovimientoDescripcion, String idPan, String idEntrada, String entrada, String idSalida,
					  String salida, String detalle, String fecha, String hora, Double impuesto, Double importeBase,
					  Double importeBonificacion, String idFactura, String idConcesionaria, String nombreConcesionaria,
					  Integer estado, String estadoDescripcion, Integer diaSemana, String dia, String tipoGasto,
					  String aliasObe, String autopista, String color, String image, Boolean profesional, Integer tipoFacturacion,
					  String facturacion, String fechaModificacion, String origenModificaicon, Boolean movible,
					  String numeroOfuscado, String codBandera, String descripcionBandera, String numComercio,
					  Double descuentoSumarBolsa, String numOperacion, String descripcionComercio, String checkDetalle,
					  Double importeServicio, String numAutorizacion) {
        // Each argument is stored as given, with no null, format or range check.
        this.idMovimiento = idMovimiento;
        this.tipoEvento = tipoEvento;
        this.tipoEventoDescripcion = tipoEventoDescripcion;
        this.tipoMovimiento = tipoMovimiento;
        this.tipoMovimientoDescripcion = tipoMovimientoDescripcion;
        this.idPan = idPan;
        this.idEntrada = idEntrada;
        this.entrada = entrada;
        this.idSalida = idSalida;
        this.salida = salida;
        this.detalle = detalle;
        this.fecha = fecha;
        this.hora = hora;
        // impuesto, importeBase and importeBonificacion are the three values getTotal needs;
        // passing null for any of them makes getTotal return 0.0.
        this.impuesto = impuesto;
        this.importeBase = importeBase;
        this.importeBonificacion = importeBonificacion;
        this.idFactura = idFactura;
        this.idConcesionaria = idConcesionaria;
        this.nombreConcesionaria = nombreConcesionaria;
        this.estado = estado;
        this.estadoDescripcion = estadoDescripcion;
        this.diaSemana = diaSemana;
        this.dia = dia;
        this.tipoGasto = tipoGasto;
        this.aliasObe = aliasObe;
        this.autopista = autopista;
        this.color = color;
        this.image = image;
        this.profesional = profesional;
        this.tipoFacturacion = tipoFacturacion;
        this.facturacion = facturacion;
        this.fechaModificacion = fechaModificacion;
        this.origenModificaicon = origenModificaicon;
        this.movible = movible;
        this.numeroOfuscado = numeroOfuscado;
        this.codBandera = codBandera;
        this.descripcionBandera = descripcionBandera;
        this.numComercio = numComercio;
        this.descuentoSumarBolsa = descuentoSumarBolsa;
        this.numOperacion = numOperacion;
        this.descripcionComercio = descripcionComercio;
        this.checkDetalle = checkDetalle;
        this.importeServicio = importeServicio;
        this.numAutorizacion = numAutorizacion;
    }

    /**
     * Leaves every field null, so getTotal returns 0.0 until importeBase, importeBonificacion and
     * impuesto have all been set.
     */
    public Movimiento() {

    }

    public String getAliasObe() {
        return aliasObe;
    }

    public String getAutopista() {
        return autopista;
    }

    public String getCheckDetalle() {
        return checkDetalle;
    }

    public String getCodBandera() {
        return codBandera;
    }

    public String getColor() {
        return color;
    }

    public String getDescripcionBandera() {
        return descripcionBandera;
    }

    public String getDescripcionComercio() {
        return descripcionComercio;
    }

    /**
     * Like every Double, Integer and Boolean getter here, this returns the boxed value, which is
     * null when never set; unboxing it into a primitive throws NullPointerException.
     */
    public Double getDescuentoSumarBolsa() {
        return descuentoSumarBolsa;
    }

    public String getDetalle() {
        return detalle;
    }

    public String getDia() {
        return dia;
    }

    /**
     * No range is enforced on this value, and nothing ties it to dia.
     */
    public Integer getDiaSemana() {
        return diaSemana;
    }

    public String getEntrada() {
        return entrada;
    }

    public Integer getEstado() {
        return estado;
    }

    public String getEstadoDescripcion() {
        return estadoDescripcion;
    }

    public String getFacturacion() {
        return facturacion;
    }

    /**
     * Kept as an unparsed String, so no date format is checked on get or set.
     */
    public String getFecha() {
        return fecha;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }

    /**
     * Same as getFecha: a String with no format check.
     */
    public String getHora() {
        return hora;
    }

    public String getIdConcesionaria() {
        return idConcesionaria;
    }

    public String getIdEntrada() {
        return idEntrada;
    }

    public String getIdFactura() {
        return idFactura;
    }

    /**
     * Identifiers are Strings, so numeric-looking values keep any leading zeros.
     */
    public String getIdMovimiento() {
        return idMovimiento;
    }

    public String getIdPan() {
        return idPan;
    }

    public String getIdSalida() {
        return idSalida;
    }

    public String getImage() {
        return image;
    }

    /**
     * Raw value, before importeBonificacion is subtracted and impuesto applied in getTotal.
     */
    public Double getImporteBase() {
        return importeBase;
    }

    public Double getImporteBonificacion() {
        return importeBonificacion;
    }

    /**
     * Not read by getTotal, so it never affects the computed total.
     */
    public Double getImporteServicio() {
        return importeServicio;
    }

    /**
     * Read by getTotal as a percentage: a value of 21 scales the net amount by 1.21.
     */
    public Double getImpuesto() {
        return impuesto;
    }

    /**
     * A null Boolean used directly as a condition, as in if (m.getMovible()), throws
     * NullPointerException; Boolean.TRUE.equals(m.getMovible()) treats null as false.
     */
    public Boolean getMovible() {
        return movible;
    }

    public String getNombreConcesionaria() {
        return nombreConcesionaria;
    }

    public String getNumAutorizacion() {
        return numAutorizacion;
    }

    public String getNumComercio() {
        return numComercio;
    }

    public String getNumOperacion() {
        return numOperacion;
    }

    public String getNumeroOfuscado() {
        return numeroOfuscado;
    }

    public String getOrigenModificaicon() {
        return origenModificaicon;
    }

    /**
     * Same null caution as getMovible.
     */
    public Boolean getProfesional() {
        return profesional;
    }

    public String getSalida() {
        return salida;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }

    public String getTipoEventoDescripcion() {
        return tipoEventoDescripcion;
    }

    /**
     * Kept alongside the String facturacion; neither is derived from the other here.
     */
    public Integer getTipoFacturacion() {
        return tipoFacturacion;
    }

    public String getTipoGasto() {
        return tipoGasto;
    }

    public String getTipoMovimiento() {
        return tipoMovimiento;
    }

    public String getTipoMovimientoDescripcion() {
        return tipoMovimientoDescripcion;
    }

    /**
     * Returns a boxed Double that is never null: either the computed value or 0.0.
     */
    public Double getTotal() {
        // All three inputs must be non-null, otherwise the zero branch runs. Example: impuesto 21,
        // importeBase 10, importeBonificacion 2 gives (0.21 + 1) * (10 - 2), about 9.68 in double
        // arithmetic. A bonificacion larger than the base makes the result negative: impuesto 10,
        // base 5, bonificacion 8 gives 1.1 * -3, about -3.3.
        if (importeBase != null && importeBonificacion != null && impuesto != null) {
            // net amount with the tax percentage applied
            return ((impuesto / 100) + 1) * (importeBase - importeBonificacion);
        } else {
            // Missing inputs and a genuine zero total both come back as 0.0, so callers cannot
            // tell them apart from this value alone.
            return 0.00;
        }

    }

    public void setAliasObe(String aliasObe) {
        this.aliasObe = aliasObe;
    }

    public void setAutopista(String autopista) {
        this.autopista = autopista;
    }

    public void setCheckDetalle(String checkDetalle) {
        this.checkDetalle = checkDetalle;
    }

    public void setCodBandera(String codBandera) {
        this.codBandera = codBandera;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDescripcionBandera(String descripcionBandera) {
        this.descripcionBandera = descripcionBandera;
    }

    public void setDescripcionComercio(String descripcionComercio) {
        this.descripcionComercio = descripcionComercio;
    }

    public void setDescuentoSumarBolsa(Double descuentoSumarBolsa) {
        this.descuentoSumarBolsa = descuentoSumarBolsa;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setDiaSemana(Integer diaSemana) {
        this.diaSemana = diaSemana;
    }

    public void setEntrada(String entrada) {
        this.entrada = entrada;
    }

    /**
     * Does not touch estadoDescripcion; each of the two changes only when it is set.
     */
    public void setEstado(Integer estado) {
        this.estado = estado;
    }

    public void setEstadoDescripcion(String estadoDescripcion) {
        this.estadoDescripcion = estadoDescripcion;
    }

    public void setFacturacion(String facturacion) {
        this.facturacion = facturacion;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFechaModificacion(String fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setIdConcesionaria(String idConcesionaria) {
        this.idConcesionaria = idConcesionaria;
    }

    public void setIdEntrada(String idEntrada) {
        this.idEntrada = idEntrada;
    }

    public void setIdFactura(String idFactura) {
        this.idFactura = idFactura;
    }

    public void setIdMovimiento(String idMovimiento) {
        this.idMovimiento = idMovimiento;
    }

    public void setIdPan(String idPan) {
        this.idPan = idPan;
    }

    public void setIdSalida(String idSalida) {
        this.idSalida = idSalida;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Changing importeBase, importeBonificacion or impuesto changes the next getTotal result;
     * setting any of them to null makes getTotal return 0.0.
     */
    public void setImporteBase(Double importeBase) {
        this.importeBase = importeBase;
    }

    /**
     * Subtracted from importeBase before the tax factor is applied, so it lowers the taxed amount
     * too.
     */
    public void setImporteBonificacion(Double importeBonificacion) {
        this.importeBonificacion = importeBonificacion;
    }

    public void setImporteServicio(Double importeServicio) {
        this.importeServicio = importeServicio;
    }

    /**
     * Read as a percentage, not a fraction: 0.21 here would scale by 1.0021 instead of 1.21.
     */
    public void setImpuesto(Double impuesto) {
        this.impuesto = impuesto;
    }

    public void setMovible(Boolean movible) {
        this.movible = movible;
    }

    public void setNombreConcesionaria(String nombreConcesionaria) {
        this.nombreConcesionaria = nombreConcesionaria;
    }

    public void setNumAutorizacion(String numAutorizacion) {
        this.numAutorizacion = numAutorizacion;
    }

    public void setNumComercio(String numComercio) {
        this.numComercio = numComercio;
    }

    public void setNumOperacion(String numOperacion) {
        this.numOperacion = numOperacion;
    }

    public void setNumeroOfuscado(String numeroOfuscado) {
        this.numeroOfuscado = numeroOfuscado;
    }

    public void setOrigenModificaicon(String origenModificaicon) {
        this.origenModificaicon = origenModificaicon;
    }

    public void setProfesional(Boolean profesional) {
        this.profesional = profesional;
    }

    public void setSalida(String salida) {
        this.salida = salida;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public void setTipoEventoDescripcion(String tipoEventoDescripcion) {
        this.tipoEventoDescripcion = tipoEventoDescripcion;
    }

    public void setTipoFacturacion(Integer tipoFacturacion) {
        this.tipoFacturacion = tipoFacturacion;
    }

    public void setTipoGasto(String tipoGasto) {
        this.tipoGasto = tipoGasto;
    }

    public void setTipoMovimiento(String tipoMovimiento) {
        this.tipoMovimiento = tipoMovimiento;
    }

    public void setTipoMovimientoDescripcion(String tipoMovimientoDescripcion) {
        this.tipoMovimientoDescripcion = tipoMovimientoDescripcion;
    }

    /**
     * Lists all 44 fields in constructor order; String values are wrapped in single quotes and
     * numbers and Booleans are not, so a null String prints as 'null' and a null number as null.
     */
    @Override
    public String toString() {
        return "Movimiento{" +
                "idMovimiento='" + idMovimiento + '\'' +
                ", tipoEvento='" + tipoEvento + '\'' +
                ", tipoEventoDescripcion='" + tipoEventoDescripcion + '\'' +
                ", tipoMovimiento='" + tipoMovimiento + '\'' +
                ", tipoMovimientoDescripcion='" + tipoMovimientoDescripcion + '\'' +
                ", idPan='" + idPan + '\'' +
                ", idEntrada='" + idEntrada + '\'' +
                ", entrada='" + entrada + '\'' +
                ", idSalida='" + idSalida + '\'' +
                ", salida='" + salida + '\'' +
                ", detalle='" + detalle + '\'' +
                ", fecha='" + fecha + '\'' +
                ", hora='" + hora + '\'' +
                ", impuesto=" + impuesto +
                ", importeBase=" + importeBase +
                ", importeBonificacion=" + importeBonificacion +
                ", idFactura='" + idFactura + '\'' +
                ", idConcesionaria='" + idConcesionaria + '\'' +
                ", nombreConcesionaria='" + nombreConcesionaria + '\'' +
                ", estado=" + estado +
                ", estadoDescripcion='" + estadoDescripcion + '\'' +
                ", diaSemana=" + diaSemana +
                ", dia='" + dia + '\'' +
                ", tipoGasto='" + tipoGasto + '\'' +
                ", aliasObe='" + aliasObe + '\'' +
                ", autopista='" + autopista + '\'' +
                ", color='" + color + '\'' +
                ", image='" + image + '\'' +
                ", profesional=" + profesional +
                ", tipoFacturacion=" + tipoFacturacion +
                ", facturacion='" + facturacion + '\'' +
                ", fechaModificacion='" + fechaModificacion + '\'' +
                ", origenModificaicon='" + origenModificaicon + '\'' +
                ", movible=" + movible +
                ", numeroOfuscado='" + numeroOfuscado + '\'' +
                ", codBandera='" + codBandera + '\'' +
                ", descripcionBandera='" + descripcionBandera + '\'' +
                ", numComercio='" + numComercio + '\'' +
                ", descuentoSumarBolsa=" + descuentoSumarBolsa +
                ", numOperacion='" + numOperacion + '\'' +
                ", descripcionComercio='" + descripcionComercio + '\'' +
                ", checkDetalle='" + checkDetalle + '\'' +
                ", importeServicio=" + importeServicio +
                ", numAutorizacion='" + numAutorizacion + '\'' +
                '}';
    }

    /**
     * Declaration order here differs from the constructor and toString order and has no effect on
     * either.
     */
    private String idMovimiento;
    private String tipoEvento;
    private String tipoEventoDescripcion;
    private String idFactura;
    private String idConcesionaria;
    private String dia;
    private String tipoGasto;
    private String aliasObe;
    private String autopista;
    private String color;
    private String image;
    private Boolean profesional;
    private String fechaModificacion;
    private String origenModificaicon;
    private Boolean movible;
    private String codBandera;
    private String numComercio;
    /**
     * A Double like the amount fields, but not read by getTotal.
     */
    private Double descuentoSumarBolsa;
    private String numOperacion;
    private String descripcionComercio;
    private String checkDetalle;
    private Double importeServicio;
    private String numAutorizacion;

    /**
     * This group includes the three fields getTotal reads, impuesto, importeBase and
     * importeBonificacion, next to descriptive ones.
     */
    private String nombreConcesionaria;
    private Integer estado;
    private String estadoDescripcion;
    private Integer diaSemana;
    private Integer tipoFacturacion;
    private String facturacion;
    private String numeroOfuscado;
    private String descripcionBandera;
    private String fecha;
    private String detalle;
    private String hora;
    /**
     * Percentage used by getTotal; null makes getTotal return 0.0.
     */
    private Double impuesto;
    private Double importeBase;
    private String entrada;
    private String salida;
    /**
     * May exceed importeBase, which makes getTotal negative.
     */
    private Double importeBonificacion;
    /**
     * tipoMovimiento and tipoMovimientoDescripcion are separate fields with no link enforced
     * between them.
     */
    private String tipoMovimiento;
    private String tipoMovimientoDescripcion;
    private String idPan;
    private String idEntrada;
    private String idSalida;

}
