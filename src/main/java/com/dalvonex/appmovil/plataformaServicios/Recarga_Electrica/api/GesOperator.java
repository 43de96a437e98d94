/*
 * Drives one charging session for a connector detail screen by combining REST calls with MQTT
 * messaging. doStartRecarga and doStopRecarga send their requests through ElectroMapsApi. A
 * successful response is stored as stateRecarga and used to open an MQTT connection to the broker
 * it names, subscribed to the charge's id. Incoming MQTT messages reach this class as local
 * broadcasts, which the receiver built in the constructor decodes and turns into callbacks on the
 * activity. finish() closes the connection and unregisters the receiver, and must run before the
 * activity goes away.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.util.ArrayMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ChargePointConnectorInfo;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.StateRecarga;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ElectroMapsApi;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttConnectionHandler;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttMessageCodes;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttConnectionInfo;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttMessageInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.google.gson.Gson;

import app.common.base.strings.DebugLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GesOperator {
    private final ElectroMapsApi electroMapsApi;
    private final String token;
    private final String language;
    public Recarga_Detail_Conector_Activity activity;
    private CountDownTimer cancelPaymentTimer;
    private StateRecarga stateRecarga;
    private MqttConnectionHandler connectionHandler;
    private final Gson gson;
    private final BroadcastReceiver mqttMessageReceiver;
    /**
     * Each flag is set to true only when the matching hello code arrives, and nothing in this
     * class resets it to false.
     */
    private boolean serverOK, clientOK;
    /**
     * Set to true on SERVER_HELLO and back to false on CONNECTION_CLOSED.
     */
    private boolean stateMqttConection;
    /**
     * This field is static, so it is shared by every GesOperator and holds the most recent
     * active-charge query result.
     */
    private static RecargaActiva recargaActiva;

    public GesOperator(Recarga_Detail_Conector_Activity activity, String language, String token) {
        this.activity = activity;
        this.language = language;
        this.token = token;
        gson = new Gson();
        serverOK = false;
        clientOK = false;
        stateMqttConection = false;
        electroMapsApi = (ElectroMapsApi) RestClient.get(RestClient.RestClientType.ELECTROMAPS);
        mqttMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The empty-string default keeps the string switch from throwing when the intent
                // or its action is null; such broadcasts match no case and are ignored.
                String intentAction = "";
                if (intent != null && intent.getAction() != null) {
                    intentAction = intent.getAction();
                }
                switch (intentAction) {
                    case MqttConnectionHandler.MQTT_MESSAGE_INTENT:
                        String message = intent.getStringExtra(MqttConnectionHandler.MQTT_MESSAGE_KEY);
                        if (message != null) {
                            proccessMqttMessage(new MqttMessageInfo(message));
                        }
                        break;
                    case MqttConnectionHandler.MQTT_CONNECTION_INTENT:
                        // Every connection broadcast is reported to the activity as a failure,
                        // whatever error code it carries.
                        int errorCode = intent.getIntExtra(MqttConnectionHandler.MQTT_CONNECTION_ERROR_KEY, 0);
                        GesOperator.this.activity.onConectMQTTfail();
                        break;
                }
            }
        };
        // Register for MQTT message and connection broadcasts
        IntentFilter mqttFilter = new IntentFilter(MqttConnectionHandler.MQTT_MESSAGE_INTENT);
        mqttFilter.addAction(MqttConnectionHandler.MQTT_CONNECTION_INTENT);
        // This registration is tied to the activity's context and stays in place until finish()
        // unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mqttMessageReceiver, mqttFilter);
        connectionHandler = MqttConnectionHandler.getInstance(activity.getApplicationContext());
    }

    /**
     * Reads the connector and selected POI straight from the activity, so both must be set before
     * doStartRecarga runs.
     */
    private Map<String, Object> getJsonStart() {
        ArrayMap<String, Object> map = new ArrayMap();
        String uid = activity.conector.getEvseId();
        map.put("location_id", activity.selectedPoiId.getIdStore());
        map.put("evse_uid", uid);
        return map;
    }

    /**
     * The session id comes from the static BaseActivity.recargaActiva, not from this class's own
     * recargaActiva, so that static must already hold the active charge.
     */
    private Map<String, Object> getJsonStop() {
        ArrayMap<String, Object> map = new ArrayMap();
        map.put("session_id", BaseActivity.recargaActiva.getSession_id());
        return map;
    }

    private void onfailStart() {
        tolog("ONFAILSTART CALL");
        activity.onConectMQTTfail();
    }

    /**
     * Maps each message code to an activity callback or a state flag; any code not listed here is
     * silently dropped.
     */
    private void proccessMqttMessage(MqttMessageInfo message) {
        switch (message.getCode()) {
            case MqttMessageCodes.SERVER_HELLO:
                stateMqttConection = true;
                serverOK = true;
                break;
            case MqttMessageCodes.CLIENT_HELLO:
                clientOK = true;
                break;
            // After notifying the activity, it re-queries the server, and the fresh record arrives
            // later through setRecargaActive.
            case MqttMessageCodes.RECARGA_ACTIVE:
                activity.onRecargaActive();
                doGetRecargaActiva();
                break;
            case MqttMessageCodes.RECARGA_ACTIVE_KO:
                activity.onRecargaActiveKO();
                break;
            // A confirmed start switches the activity from its confirmation wait to its activation
            // timer; the stop case below follows the same pattern.
            case MqttMessageCodes.RECARGA_START_CONFIRMATED:
                activity.onRecargaStartConfirmated();
                activity.setTimerStartActivation();
                break;
            case MqttMessageCodes.RECARGA_START_CONFIRMATEDKO:
                activity.onRecargaStartConfirmatedKO();
                break;
            case MqttMessageCodes.RECARGA_STOP_OK:
                activity.onRecargaStopOK();
                break;
            case MqttMessageCodes.RECARGA_STOP_CONFIRMATED:
                activity.onRecargaStopConfirmated();
                activity.setTimerStopActivation();
                break;
            case MqttMessageCodes.RECARGA_STOP_CONFIRMATEDKO:
                activity.onRecargaStopConfirmatedKO();
                break;
            case MqttMessageCodes.RECARGA_STOP_KO:
                activity.onRecargaStoptKO();
                break;

            case MqttMessageCodes.CONNECTION_CLOSED:
                stateMqttConection = false;
                break;
        }
    }

    /**
     * The broker address comes from the REST response. If there is no cached client, or finish()
     * has already cleared the handler, it returns without connecting.
     */
    private void startMqttService(StateRecarga stateRecarga) {
        MqttConnectionInfo connectionInfo = new MqttConnectionInfo(stateRecarga.getMqtt().getIp(),
                stateRecarga.getMqtt().getPuerto());
        Client client = CachedData.getInstance(activity).getClient();
        if (client == null || connectionHandler == null) {
            return;
        }
        String clientId = client.getClaveUnica();
        connectionHandler.startConnection(connectionInfo, clientId, false);
        connectionHandler.subscribeTo(stateRecarga.getIdRecarga(), 1);
        // The hello is published on the same topic just subscribed to, which is the charge's id.
        connectionHandler.publish(stateRecarga.getIdRecarga(), new MqttMessageInfo(MqttMessageCodes.CLIENT_HELLO, null).getAsMqttResponse(), true);
    }

    /**
     * Publishes a bare code on the current charge's topic, so a start or stop call must have
     * succeeded first for stateRecarga to be set.
     */
    private void zpublishmqtt(String message) {
        MqttMessageInfo messageInfo = new MqttMessageInfo(message, null);
        connectionHandler.publish(stateRecarga.getIdRecarga(), messageInfo.getAsMqttResponse(), true);
    }

    /**
     * Any network failure, non-2xx status or error body yields null, which is still passed to the
     * activity so it can treat it as "no active charge".
     */
    public void doGetRecargaActiva() {
        electroMapsApi.getRecargaActiva(language, token).enqueue(new Callback<RecargaActiva>() {

            @Override
            public void onFailure(Call<RecargaActiva> call, Throwable t) {
                recargaActiva = null;
                activity.setRecargaActive(recargaActiva);
            }

            @Override
            public void onResponse(Call<RecargaActiva> call, Response<RecargaActiva> response) {
                int c = response.raw().code();
                if (response.isSuccessful()
                        && null == response.errorBody()
                        && response.raw().code() != 403) {
                    recargaActiva = response.body();
                } else {
                    recargaActiva = null;
                }
                activity.setRecargaActive(recargaActiva);
            }
        });
    }

    public void doStartRecarga() {
            electroMapsApi.startRecarga(token, "application/json", getJsonStart()).enqueue(new Callback<StateRecarga>() {
            @Override
            public void onFailure(Call<StateRecarga> call, Throwable t) {
                activity.onRecargaStartKO();
            }

            @Override
            public void onResponse(Call<StateRecarga> call, Response<StateRecarga> response) {
                int c = response.raw().code();
                // A 493 is not 2xx, so the else branch skips onRecargaStartKO for it.
                if (c == 493) {
                    activity.onRecargaStartKO();
                }
                // On success, the confirmation timer starts before the MQTT connection opens, so
                // the timer is already running when confirmation codes arrive on the charge topic.
                if (response.isSuccessful()
                        && null == response.errorBody()
                        && response.raw().code() != 403) {
                    stateRecarga = response.body();
                    activity.onRecargaStartOK(stateRecarga);
                    activity.setTimerStartConfirmation();
                    startMqttService(stateRecarga);
                } else {
                    //Aqui error
                    if (c != 493) {
                        activity.onRecargaStartKO();
                    }
                    // Builds the generic error text followed by the server body with quotes
                    // removed; for example, a body of "busy" in quotes becomes busy appended to
                    // the generic string.
                    String err;
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append(activity.getResources().getString(R.string.pkgenericError));
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody != null) {
                        try {
                            err = responseBody.string().replace("\"", "");
                            errorMessage.append(err);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // stateRecarga is cleared only when an error body exists; without one, the
                        // previous state is kept.
                        stateRecarga = null;
                    }
                }
            }
        });
    }

    /**
     * Mirrors the start flow. A successful stop reconnects MQTT using the broker in the new
     * response, then starts the stop-confirmation timer, and the stop codes then drive the rest.
     */
    public void doStopRecarga() {
        electroMapsApi.stopRecarga(token,
                "application/json",
                getJsonStop()).enqueue(new Callback<StateRecarga>() {
            @Override
            public void onResponse(Call<StateRecarga> call, Response<StateRecarga> response) {
                String err;
                int c = response.raw().code();
                if (response.isSuccessful()
                        && null == response.errorBody()
                        && response.raw().code() != 403) {
                    stateRecarga = response.body();
                    activity.onRecargaStopCallOK(stateRecarga);
                    startMqttService(stateRecarga);
                    activity.setTimerStopConfirmation();
                } else {
                    //Aqui error
                    activity.onRecargaStopCallKO();
                    StringBuilder errorMessage = new StringBuilder();
                    errorMessage.append(activity.getResources().getString(R.string.pkgenericError));

                    ResponseBody responseBody = response.errorBody();
                    if (responseBody != null) {
                        try {
                            err = responseBody.string().replace("\"", "");
                            errorMessage.append(err);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        stateRecarga = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<StateRecarga> call, Throwable t) {
                activity.onRecargaStopCallKO();
            }
        });
    }

    /**
     * Tears down in a fixed order: it announces CONNECTION_CLOSED to every subscription before
     * clearing them and closing, because publishing after the close would have no connection.
     */
    public void finish() {
        if (cancelPaymentTimer != null) {
            cancelPaymentTimer.cancel();
        }
        if (connectionHandler != null) {
            connectionHandler.publishToAll(MqttMessageCodes.CONNECTION_CLOSED);
            connectionHandler.clearSubscriptions();
            connectionHandler.closeConnection();
            // After this, startMqttService returns early and zpublishmqtt would dereference null,
            // so zpublishmqtt may not run after finish().
            connectionHandler = null;
        }
        // The receiver is created once in the constructor and is never replaced, so this
        // unregisters the same instance that was registered there.
        if (mqttMessageReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mqttMessageReceiver);
        }
    }

    /**
     * Looks up connector details using ids held on the activity. The result is applied only when a
     * body is present and there is no error body; failures change nothing on screen.
     */
    public void getDataConector() {
        electroMapsApi.getDataConector(language, activity.connector_id, activity.evse_uid, activity.location_id)
                .enqueue(new Callback<ChargePointConnectorInfo>() {
                    @Override
                    public void onResponse(Call<ChargePointConnectorInfo> call, Response<ChargePointConnectorInfo> response) {
                        if (response != null && response.errorBody() == null && response.body() != null) {
                            ChargePointConnectorInfo body = response.body();
                            activity.conectorInfo = body;
                            activity.showDataConnector();
                        }
                    }

                    @Override
                    public void onFailure(Call<ChargePointConnectorInfo> call, Throwable t) {
                    }
                });

    }

    public void tolog(String msg) {
        DebugLog.log("GESOPERATOR ", msg);
    }

    /**
     * Sends a code through the same local broadcast the MQTT handler uses, so proccessMqttMessage
     * can be exercised without a broker.
     */
    public void xtestmqttsendcode(String msgCode) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(MqttConnectionHandler.MQTT_MESSAGE_INTENT);
        messageIntent.putExtra(MqttConnectionHandler.MQTT_MESSAGE_KEY, msgCode);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(messageIntent);
    }
}
