/*
 * Abstract MQTT client in which the other calls name a broker by string: connect with a URL and
 * credentials, then send bytes to a topic, subscribe, unsubscribe or query the connection; status
 * changes go to the callback set here.
 */
package com.telmeno.naosdk.api;

public abstract class IMqttBroker {
    public abstract void connect(String brokerUrl, String userName, String passWord);

    public abstract boolean send(String broker, String topic, byte[] bytes);

    public abstract void disconnect(String broker);

    public abstract boolean isConnected(String broker);

    public abstract void setCallback(IMqttCallback callback);

    public abstract void subsrcibe(String broker, String topic);

    public abstract void unsubsrcibe(String broker, String topic);
}
