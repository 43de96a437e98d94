/*
 * Gson-mapped model of one fuel dispenser. Each field is read from the JSON key named in its
 * SerializedName, so Java names can differ from the key names. Every value is kept as a String,
 * including estado, which the grid adapter parses as an integer to filter and colour entries. The
 * hoses of the dispenser are held as a list of Mangueras entries, which use the same key mapping.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FuelStationInfo implements Serializable {

    /**
     * Shown as the text of the dispenser's grid cell.
     */
    @SerializedName("surtidorDomsId")
    private String surtidorDomsId;
    @SerializedName("idSurtidor")
    private String idSurtidor;
    /**
     * A numeric code stored as text. The adapter keeps 1 to 7 and 11, and only 2 can be selected
     * there.
     */
    @SerializedName("estado")
    private String estado;
    @SerializedName("estadoNombre")
    private String estadoNombre;
    @SerializedName("mangueras")
    private List<Mangueras> mangueras;
    /**
     * An array rather than a list. The getter and setter hand over the same array object, so edits
     * made through either are seen here.
     */
    @SerializedName("importesDefinidos")
    private String[] importesDefinidos;
    /**
     * An amount kept as text; no numeric check is made here.
     */
    @SerializedName("importeMaximo")
    private String importeMaximo;

    /**
     * Stores every argument as given, with no copying or null checks.
     */
    public FuelStationInfo(String surtidorDomsId, String idSurtidor, String estado, String estadoNombre, List<Mangueras> mangueras, String[] importesDefinidos, String importeMaximo) {
        this.surtidorDomsId = surtidorDomsId;
        this.idSurtidor = idSurtidor;
        this.estado = estado;
        this.estadoNombre = estadoNombre;
        this.mangueras = mangueras;
        this.importesDefinidos = importesDefinidos;
        this.importeMaximo = importeMaximo;
    }

    public String getEstado() {
        return estado;
    }

    public String getEstadoNombre() {
        return estadoNombre;
    }

    public String getIdSurtidor() {
        return idSurtidor;
    }

    public String getImporteMaximo() {
        return importeMaximo;
    }

    public String[] getImportesDefinidos() {
        return importesDefinidos;
    }

    public List<Mangueras> getMangueras() {
        return mangueras;
    }

    public String getSurtidorDomsId() {
        return surtidorDomsId;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setEstadoNombre(String estadoNombre) {
        this.estadoNombre = estadoNombre;
    }

    public void setIdSurtidor(String idSurtidor) {
        this.idSurtidor = idSurtidor;
    }

    public void setImporteMaximo(String importeMaximo) {
        this.importeMaximo = importeMaximo;
    }

    public void setImportesDefinidos(String[] importesDefinidos) {
        this.importesDefinidos = importesDefinidos;
    }

    public void setMangueras(List<Mangueras> mangueras) {
        this.mangueras = mangueras;
    }

    public void setSurtidorDomsId(String surtidorDomsId) {
        this.surtidorDomsId = surtidorDomsId;
    }

    @Override
    public String toString() {
        // Uses Arrays.toString so the array's contents print; the list prints through each
        // Mangueras.toString. The adapter logs this string for every cell it draws.
        return "FuelStationInfo{" +
                "surtidorDomsId='" + surtidorDomsId + '\'' +
                ", idSurtidor='" + idSurtidor + '\'' +
                ", estado='" + estado + '\'' +
                ", estadoNombre='" + estadoNombre + '\'' +
                ", mangueras=" + mangueras +
                ", importesDefinidos=" + Arrays.toString(importesDefinidos) +
                ", importeMaximo='" + importeMaximo + '\'' +
                '}';
    }

    /**
     * One hose of the dispenser, holding product, tariff, price per litre and display data, all as
     * strings. Because it is an inner class declared without static, each instance belongs to an
     * enclosing FuelStationInfo.
     */
    public class Mangueras{
        @SerializedName("idManguera")
        private String idManguera;

    @SerializedName("idProducto")
    private String  idProducto;

    @SerializedName("producto")
    private String  producto;

    @SerializedName("idTarifa")
    private String  idTarifa;

    /**
     * A price kept as text, so any arithmetic needs parsing by the caller.
     */
    @SerializedName("precioPorLitro")
    private String   precioPorLitro;

    /**
     * A colour value kept as received; its format is not checked here.
     */
    @SerializedName("color")
    private String   color;

    /**
     * The JSON key urlImagen maps onto this differently named field, which is exposed through
     * getUrl_imagen.
     */
    @SerializedName("urlImagen")
    private String   url_imagen;

    @SerializedName("titulo")
    private String  titulo;

    @SerializedName("subTitulo")
    private String subTitulo;

        public Mangueras(String idManguera, String idProducto, String producto, String idTarifa, String precioPorLitro, String color, String url_imagen, String titulo, String subTitulo) {
            this.idManguera = idManguera;
            this.idProducto = idProducto;
            this.producto = producto;
            this.idTarifa = idTarifa;
            this.precioPorLitro = precioPorLitro;
            this.color = color;
            this.url_imagen = url_imagen;
            this.titulo = titulo;
            this.subTitulo = subTitulo;
        }

        public String getColor() {
            return color;
        }

        public String getIdManguera() {
            return idManguera;
        }

        public String getIdProducto() {
            return idProducto;
        }

        public String getIdTarifa() {
            return idTarifa;
        }

        public String getPrecioPorLitro() {
            return precioPorLitro;
        }

        public String getProducto() {
            return producto;
        }

        public String getSubTitulo() {
            return subTitulo;
        }

        public String getTitulo() {
            return titulo;
        }

        public String getUrl_imagen() {
            return url_imagen;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setIdManguera(String idManguera) {
            this.idManguera = idManguera;
        }

        public void setIdProducto(String idProducto) {
            this.idProducto = idProducto;
        }

        public void setIdTarifa(String idTarifa) {
            this.idTarifa = idTarifa;
        }

        public void setPrecioPorLitro(String precioPorLitro) {
            this.precioPorLitro = precioPorLitro;
        }

        public void setProducto(String producto) {
            this.producto = producto;
        }

        public void setSubTitulo(String subTitulo) {
            this.subTitulo = subTitulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public void setUrl_imagen(String url_imagen) {
            this.url_imagen = url_imagen;
        }

        @Override
        public String toString() {
            // Prints all nine fields, with url_imagen under its Java name rather than its JSON
            // key.
            return "Mangueras{" +
                    "idManguera='" + idManguera + '\'' +
                    ", idProducto='" + idProducto + '\'' +
                    ", producto='" + producto + '\'' +
                    ", idTarifa='" + idTarifa + '\'' +
                    ", precioPorLitro='" + precioPorLitro + '\'' +
                    ", color='" + color + '\'' +
                    ", url_imagen='" + url_imagen + '\'' +
                    ", titulo='" + titulo + '\'' +
                    ", subTitulo='" + subTitulo + '\'' +
                    '}';
        }
    }
}
