/*
 * Pairs a charge id with the puerto and ip of an MQTT endpoint, read by Gson from the idRecarga
 * key and a nested mqtt object holding puerto and ip keys.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StateRecarga implements Serializable {

    @SerializedName("idRecarga")
    private String idRecarga;

    /**
     * Null when the JSON has no mqtt key; toString needs it to be set.
     */
    @SerializedName("mqtt")
    private Mqtt mqtt;

    public StateRecarga(String idRecarga, Mqtt mqtt) {
        this.idRecarga = idRecarga;
        this.mqtt = mqtt;
    }

    public String getIdRecarga() {
        return idRecarga;
    }

    public Mqtt getMqtt() {
        return mqtt;
    }

    public void setIdRecarga(String idRecarga) {
        this.idRecarga = idRecarga;
    }

    public void setMqtt(Mqtt mqtt) {
        this.mqtt = mqtt;
    }

    @Override
    public String toString() {
        // Unlike the other fields, mqtt is dereferenced here, so this throws NullPointerException
        // while mqtt is null.
        return "StateRecarga{" +
                "idRecarga='" + idRecarga + '\'' +
                ", mqtt=" + mqtt.toString() +
                '}';
    }

    /**
     * Non-static inner class, so code must create it from a StateRecarga instance, and each Mqtt
     * keeps a reference to that instance.
     */
    public class Mqtt implements Serializable {

        /**
         * Both puerto and ip are Strings, so a caller that opens a connection must convert puerto
         * to a number first.
         */
        @SerializedName("puerto")
        private String puerto;

        @SerializedName("ip")
        private String ip;

        public Mqtt(String puerto, String ip) {
            this.puerto = puerto;
            this.ip = ip;
        }

        public String getIp() {
            return ip;
        }

        public String getPuerto() {
            return puerto;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPuerto(String puerto) {
            this.puerto = puerto;
        }

        @Override
        public String toString() {
            return "Mqtt{" +
                    "puerto='" + puerto + '\'' +
                    ", ip='" + ip + '\'' +
                    '}';
        }
    }
}
