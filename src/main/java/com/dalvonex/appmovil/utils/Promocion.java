/*
 * Stores one promotion's values with plain getters and setters and turns them into a JSON object
 * string. getJSON lines up a fixed label array with a value array in the same order and passes
 * both to toJSONFormat. toJSONFormat writes each label and value pair, quoting and escaping each
 * value through escaparJSON. Every value therefore reaches the JSON as a string or as null, never
 * as a JSON number. The error field is left out of the JSON and appears only in toString.
 */
package com.dalvonex.appmovil.utils;

public class Promocion {
    /**
     * Kept only for toString: getJSON has no label for it, so an error never reaches the JSON
     * output.
     */
    private String error;

    private String id_promocion;
    private String nombre;
    private String mensaje;
    private String codigo_promocion;
    private Double num_usos;
    private Double num_max_usos;
    private String id_promo_fact;
    /**
     * These three costs are primitive doubles, so an instance that never had them set still writes
     * 0.0 for each. The Double fields can stay null and come out as JSON null.
     */
    private double coste_actual;
    private double coste_mantenimiento;
    private double coste_envio;
    private Double dto_fijo_cuota_alta;
    private Double dto_porc_cuota_alta;
    private Double dto_fijo_cuota_mant;
    private Double dto_porc_cuota_mant;
    private Double dto_fijo_cuota_envio;
    private Double dto_porc_cuota_envio;
    private String fecha_inicio_aplicacion;
    private String fecha_fin_aplicacion;
    private String descripcion;
    private String url_info;
    private Double rango_minimo;
    private Double rango_maximo;
    private Double agregador_minimo;
    private Double agregador_maximo;
    private String leyenda_precio;

    /**
     * Pairs labels[i] with values[i] for every index of values, so both arrays must have the same
     * length and order. If labels is shorter, an ArrayIndexOutOfBoundsException is thrown; if it
     * is longer, its extra entries are ignored.
     */
    private String toJSONFormat(String[] labels, String[] values){
        String cadena = "{";
        for(int i=0; i<values.length; i++){
            // A value that is null or equals the text null is written bare, so it reads as JSON
            // null. Every other value, numbers included, is quoted and escaped; for example,
            // coste_envio 4.5 comes out as "coste_envio":"4.5".
            if(values[i] == null || values[i].compareTo("null") == 0)
                cadena += "\""+labels[i]+"\":" + values[i] + "";
            else
                cadena += "\""+labels[i]+"\":\"" + escaparJSON(values[i]) + "\"";
            // Commas go only between entries, never after the last one, so two pairs give
            // {"a":"1","b":"2"} and empty arrays give {}.
            if (i!=values.length-1) cadena += ",";
        }
        cadena += "}";
        return cadena;
    }

    /**
     * Escapes one value for use inside a JSON string literal: a quote or backslash gets a leading
     * backslash, and newline, carriage return and tab get their short escapes.
     */
    private static String escaparJSON(String s){
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    public Double getAgregador_maximo() {
        return agregador_maximo;
    }

    public Double getAgregador_minimo() {
        return agregador_minimo;
    }

    public String getCodigo_promocion() {
        return codigo_promocion;
    }

    public double getCoste_actual() {
        return coste_actual;
    }

    public double getCoste_envio() {
        return coste_envio;
    }

    public double getCoste_mantenimiento() {
        return coste_mantenimiento;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Double getDto_fijo_cuota_alta() {
        return dto_fijo_cuota_alta;
    }

    public Double getDto_fijo_cuota_envio() {
        return dto_fijo_cuota_envio;
    }

    public Double getDto_fijo_cuota_mant() {
        return dto_fijo_cuota_mant;
    }

    public Double getDto_porc_cuota_alta() {
        return dto_porc_cuota_alta;
    }

    public Double getDto_porc_cuota_envio() {
        return dto_porc_cuota_envio;
    }

    public Double getDto_porc_cuota_mant() {
        return dto_porc_cuota_mant;
    }

    public String getError() {
        return error;
    }

    public String getFecha_fin_aplicacion() {
        return fecha_fin_aplicacion;
    }

    public String getFecha_inicio_aplicacion() {
        return fecha_inicio_aplicacion;
    }

    public String getId_promo_fact() {
        return id_promo_fact;
    }

    public String getId_promocion() {
        return id_promocion;
    }

    /**
     * Builds the JSON object from every field except error, in the fixed label order below, and
     * returns it as one string.
     */
    public String getJSON(){
        String[] etiquetas = {
                "id_promocion",
                "nombre",
                "mensaje",
                "codigo_promocion",
                "num_usos",
                "num_max_usos",
                "id_promo_fact",
                "coste_actual",
                "coste_mantenimiento",
                "coste_envio",
                "dto_fijo_cuota_alta",
                "dto_porc_cuota_alta",
                "dto_fijo_cuota_mant",
                "dto_porc_cuota_mant",
                "dto_fijo_cuota_envio",
                "dto_porc_cuota_envio",
                "fecha_inicio_aplicacion",
                "fecha_fin_aplicacion",
                "descripcion",
                "url_info",
                "rango_minimo",
                "rango_maximo",
                "agregador_minimo",
                "agregador_maximo",
                "leyenda_precio"
        };

        // Entries must stay index-aligned with etiquetas. Appending "" turns a null field into the
        // text null and a number into its Double text, such as 3.0 for three uses. The fields
        // listed without it pass a real null, which toJSONFormat writes the same way.
        String[] valores = {
                id_promocion,
                nombre+"",
                mensaje+"",
                codigo_promocion+"",
                num_usos+"",
                num_max_usos+"",
                id_promo_fact,
                coste_actual+"",
                coste_mantenimiento+"",
                coste_envio+"",
                dto_fijo_cuota_alta+"",
                dto_porc_cuota_alta+"",
                dto_fijo_cuota_mant+"",
                dto_porc_cuota_mant+"",
                dto_fijo_cuota_envio+"",
                dto_porc_cuota_envio+"",
                fecha_inicio_aplicacion,
                fecha_fin_aplicacion,
                descripcion,
                url_info,
                rango_minimo+"",
                rango_maximo+"",
                agregador_minimo+"",
                agregador_maximo+"",
                leyenda_precio+""
        };

        return this.toJSONFormat(etiquetas,valores);
    }

    public String getLeyenda_precio() {
        return leyenda_precio;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getNombre() {
        return nombre;
    }

    public Double getNum_max_usos() {
        return num_max_usos;
    }

    public Double getNum_usos() {
        return num_usos;
    }

    public Double getRango_maximo() {
        return rango_maximo;
    }

    public Double getRango_minimo() {
        return rango_minimo;
    }

    public String getUrl_info() {
        return url_info;
    }

    public void setAgregador_maximo(Double agregador_maximo) {
        this.agregador_maximo = agregador_maximo;
    }

    public void setAgregador_minimo(Double agregador_minimo) {
        this.agregador_minimo = agregador_minimo;
    }

    public void setCodigo_promocion(String codigo_promocion) {
        this.codigo_promocion = codigo_promocion;
    }

    public void setCoste_actual(double coste_actual) {
        this.coste_actual = coste_actual;
    }

    public void setCoste_envio(double coste_envio) {
        this.coste_envio = coste_envio;
    }

    public void setCoste_mantenimiento(double coste_mantenimiento) {
        this.coste_mantenimiento = coste_mantenimiento;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDto_fijo_cuota_alta(Double dto_fijo_cuota_alta) {
        this.dto_fijo_cuota_alta = dto_fijo_cuota_alta;
    }

    public void setDto_fijo_cuota_envio(Double dto_fijo_cuota_envio) {
        this.dto_fijo_cuota_envio = dto_fijo_cuota_envio;
    }

    public void setDto_fijo_cuota_mant(Double dto_fijo_cuota_mant) {
        this.dto_fijo_cuota_mant = dto_fijo_cuota_mant;
    }

    public void setDto_porc_cuota_alta(Double dto_porc_cuota_alta) {
        this.dto_porc_cuota_alta = dto_porc_cuota_alta;
    }

    public void setDto_porc_cuota_envio(Double dto_porc_cuota_envio) {
        this.dto_porc_cuota_envio = dto_porc_cuota_envio;
    }

    public void setDto_porc_cuota_mant(Double dto_porc_cuota_mant) {
        this.dto_porc_cuota_mant = dto_porc_cuota_mant;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFecha_fin_aplicacion(String fecha_fin_aplicacion) {
        this.fecha_fin_aplicacion = fecha_fin_aplicacion;
    }

    public void setFecha_inicio_aplicacion(String fecha_inicio_aplicacion) {
        this.fecha_inicio_aplicacion = fecha_inicio_aplicacion;
    }

    public void setId_promo_fact(String id_promo_fact) {
        this.id_promo_fact = id_promo_fact;
    }

    public void setId_promocion(String id_promocion) {
        this.id_promocion = id_promocion;
    }

    public void setLeyenda_precio(String leyenda_precio) {
        this.leyenda_precio = leyenda_precio;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNum_max_usos(Double num_max_usos) {
        this.num_max_usos = num_max_usos;
    }

    public void setNum_usos(Double num_usos) {
        this.num_usos = num_usos;
    }

    public void setRango_maximo(Double rango_maximo) {
        this.rango_maximo = rango_maximo;
    }

    public void setRango_minimo(Double rango_minimo) {
        this.rango_minimo = rango_minimo;
    }

    public void setUrl_info(String url_info) {
        this.url_info = url_info;
    }

    @Override
    public String toString() {
        // Unlike getJSON, this includes error and prints numbers unquoted.
        return "Promocion{" +
                "error='" + error + '\'' +
                ", id_promocion='" + id_promocion + '\'' +
                ", nombre='" + nombre + '\'' +
                ", mensaje='" + mensaje + '\'' +
                ", codigo_promocion='" + codigo_promocion + '\'' +
                ", num_usos=" + num_usos +
                ", num_max_usos=" + num_max_usos +
                ", id_promo_fact='" + id_promo_fact + '\'' +
                ", coste_actual=" + coste_actual +
                ", coste_mantenimiento=" + coste_mantenimiento +
                ", coste_envio=" + coste_envio +
                ", dto_fijo_cuota_alta=" + dto_fijo_cuota_alta +
                ", dto_porc_cuota_alta=" + dto_porc_cuota_alta +
                ", dto_fijo_cuota_mant=" + dto_fijo_cuota_mant +
                ", dto_porc_cuota_mant=" + dto_porc_cuota_mant +
                ", dto_fijo_cuota_envio=" + dto_fijo_cuota_envio +
                ", dto_porc_cuota_envio=" + dto_porc_cuota_envio +
                ", fecha_inicio_aplicacion='" + fecha_inicio_aplicacion + '\'' +
                ", fecha_fin_aplicacion='" + fecha_fin_aplicacion + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", url_info='" + url_info + '\'' +
                ", rango_minimo=" + rango_minimo +
                ", rango_maximo=" + rango_maximo +
                ", agregador_minimo=" + agregador_minimo +
                ", agregador_maximo=" + agregador_maximo +
                ", leyenda_precio=" + leyenda_precio +
                '}';
    }
}
