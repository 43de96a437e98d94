/*
 * String codes carried in MQTT message bodies: hello, cancel, PIN exchange, operation results and
 * RECARGA_ start and stop states.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt;

/**
 * Codes travel and compare as strings. Direction comes from the name, not the leading digit: both
 * LORLAVAN server codes begin with 2.
 */
public class MqttMessageCodes {

	/**
	 * Paired codes share their low digits: hello is 10001 and 20001, cancel is 10002 and 20002.
	 */
	public static final String CLIENT_HELLO              = "20001";
	public static final String SERVER_HELLO              = "10001";

	public static final String CLIENT_CANCEL_OPERATION   = "20002";
	public static final String SERVER_CANCEL_OPERATION   = "10002";

	/**
	 * The PIN exchange is the 1001x block from the server, answered by 20010 from the client.
	 */
	public static final String SERVER_REQUEST_PIN        = "10010";
	public static final String SERVER_PIN_OK             = "10011";
	public static final String SERVER_PIN_KO             = "10012";
	public static final String SERVER_PIN_BLOCKED        = "10013";
	public static final String CLIENT_SEND_PIN           = "20010";

	public static final String SERVER_OPERATION_OK       = "10020";
	public static final String SERVER_OPERATION_OK_LORLAVAN= "20040";
	public static final String SERVER_OPERATION_KO       = "10021";
	public static final String SERVER_OPERATION_KO_AUTH  = "10022";
	public static final String SERVER_OPERATION_KO_LORLAVAN= "20050";

	/**
	 * 99999 lies outside both five-digit blocks used above.
	 */
	public static final String CLIENT_CHANGE_PAYMENT_METHOD = "99999";

	/**
	 * The only negative code; it belongs to neither side.
	 */
	public static final String CONNECTION_CLOSED         = "-1";

	/**
	 * Each RECARGA_ step has a KO counterpart four higher: 10101 pairs with 10105, 10102 with
	 * 10106, 10103 with 10107 and 10104 with 10108.
	 */
	public static final String RECARGA_START_CONFIRMATED    = "10101";
	public static final String RECARGA_ACTIVE    			= "10102";
	public static final String RECARGA_STOP_CONFIRMATED    	= "10103";
	public static final String RECARGA_STOP_OK   			= "10104";
	public static final String RECARGA_START_CONFIRMATEDKO	= "10105";
	public static final String RECARGA_ACTIVE_KO			= "10106";
	public static final String RECARGA_STOP_CONFIRMATEDKO	= "10107";
	public static final String RECARGA_STOP_KO				= "10108";
}
