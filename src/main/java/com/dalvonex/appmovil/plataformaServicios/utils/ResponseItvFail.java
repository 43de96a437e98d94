/*
 * Holds a reservation id, a Vehicle and a nested payment response as a Gson-mapped object. The
 * JSON key of each field is its SerializedName, so renaming a Java field keeps the JSON format,
 * while editing an annotation changes it. Getters and setters read and replace the fields with no
 * checks, so any field may be null, including after the constructor.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.google.gson.annotations.SerializedName;

public class ResponseItvFail {

    @SerializedName("idReserva")
    private String idReserva;
    @SerializedName("vehiculo")
    private Vehicle vehiculo;

    @SerializedName("respuestaSAE")
    private RespuestaSae respuestaSAE;

    public ResponseItvFail(String idReserva, Vehicle v, RespuestaSae respuestaSAE) {
        this.idReserva = idReserva;
        this.vehiculo = v;
        this.respuestaSAE = respuestaSAE;
    }

    public String getIdReserva() {
        return idReserva;
    }

    public ResponseItvFail.RespuestaSae getRespuestaSAE() {
        return respuestaSAE;
    }

    public Vehicle getVehiculo() {
        return vehiculo;
    }

    public void setIdReserva(String idReserva) {
        this.idReserva = idReserva;
    }

    public void setRespuestaSAE(ResponseItvFail.RespuestaSae respuestaSAE) {
        this.respuestaSAE = respuestaSAE;
    }

    public void setVehiculo(Vehicle vehiculo) {
        this.vehiculo = vehiculo;
    }

    /**
     * Prints all three fields; the vehicle and the nested response appear through their own
     * toString methods.
     */
    @Override
    public String toString() {
        return "ResponseItvFail{" +
                "idReserva='" + idReserva + '\'' +
                ", vehiculo=" + vehiculo +
                ", respuestaSAE=" + respuestaSAE +
                '}';
    }

    /**
     * A non-static inner class, so code that creates one needs an enclosing ResponseItvFail
     * instance, as in outer.new RespuestaSae(...). Every field, importe included, is a String, so
     * numeric use of the amount requires parsing it first.
     */
    public class RespuestaSae {
        @SerializedName("idOperacion")
        private String idOperacion;

        @SerializedName("merchantCode")
        private String merchantCode;

        @SerializedName("tokenTarjeta")
        private String tokenTarjeta;

        @SerializedName("importe")
        private String importe;


        public RespuestaSae(String idOperacion, String merchantCode, String tokenTarjeta, String importe) {
            this.idOperacion = idOperacion;
            this.merchantCode = merchantCode;
            this.tokenTarjeta = tokenTarjeta;
            this.importe = importe;
        }

        public String getIdOperacion() {
            return idOperacion;
        }

        public String getImporte() {
            return importe;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public String getTokenTarjeta() {
            return tokenTarjeta;
        }

        public void setIdOperacion(String idOperacion) {
            this.idOperacion = idOperacion;
        }

        public void setImporte(String importe) {
            this.importe = importe;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public void setTokenTarjeta(String tokenTarjeta) {
            this.tokenTarjeta = tokenTarjeta;
        }

        /**
         * Quotes each of the four fields as it stands, tokenTarjeta included.
         */
        @Override
        public String toString() {
            return "RespuestaSae{" +
                    "idOperacion='" + idOperacion + '\'' +
                    ", merchantCode='" + merchantCode + '\'' +
                    ", tokenTarjeta='" + tokenTarjeta + '\'' +
                    ", importe='" + importe + '\'' +
                    '}';
        }
    }
}
