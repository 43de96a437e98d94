/*
 * Splits an incoming MQTT text into a fixed-width code of five characters plus the rest as
 * content. It also reassembles code plus content into the text of a reply.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt.models;

public class MqttMessageInfo {
    private static final int CODE_LENGTH = 5;
    private String code;
    private String content;

    public MqttMessageInfo(String code, String content){
        this.code = code;
        this.content = content;
    }

    /**
     * Constructor que recibe el String de un mensaje Mqtt y lo separa en código y contenido
     * @param msg - String con el mensaje recibido
     */
    public MqttMessageInfo(String msg){
        // Requires a message of at least five characters. A shorter one makes substring throw
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException. For
        // example, "12345hello" gives code "12345" and content "hello".
        code = msg.substring(0, CODE_LENGTH);
        content = msg.substring(CODE_LENGTH);
    }

    public String getAsMqttResponse(){
        StringBuilder sb = new StringBuilder();

        // Null parts are skipped rather than written as null, so a message holding only a code
        // yields just the code.
        if (code != null)
            sb.append(code);

        if (content != null)
            sb.append(content);

        return sb.toString();
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MqttMessageInfo{" +
                "code='" + code + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
