/*
 * Holds a broker host and port as text and joins them with a scheme chosen by the caller into a
 * connection URL. The two constants supply the scheme names tcp and ssl.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt.models;

public class MqttConnectionInfo {
    public static final String PROTOCOL_TCP = "tcp";
    public static final String PROTOCOL_SSL = "ssl";

    private String ip;
    private String puerto;

    public MqttConnectionInfo(String ip, String puerto){
        this.ip = ip;
        this.puerto = puerto;
    }

    public String getConnectionURL(String protocol){
        StringBuilder sb = new StringBuilder();
        sb.append(protocol);
        sb.append("://");
        sb.append(ip);
        sb.append(":");
        sb.append(puerto);

        return sb.toString();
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
        return "MqttConnectionInfo{" +
                "ip='" + ip + '\'' +
                ", puerto='" + puerto + '\'' +
                '}';
    }
}
