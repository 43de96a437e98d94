package com.telmeno.naosdk.fota.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.ICrashLogHelper;
import com.telmeno.naosdk.api.INAOBeaconConfClient;
import com.telmeno.naosdk.api.IUIHelper;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.gatt.GattManager;
import com.telmeno.naosdk.gatt.INAOGattListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.nao.tasks.SensorRequestHandler;

import java.util.List;

/**
 * Holds the site, cloud and listener values and hands them to the configuration service once
 * setBeaconConfService is called. Every forwarding method dereferences confService, so it must be
 * set before any of them is used.
 */
public class BeaconConfClient extends INAOBeaconConfClient {

    public GattManager gattManager;
    public ContextWrapper contextWrapper;
    public IBeaconConfService confService;
    public int siteId;
    public String cloudToken;
    public String cloudUrl;
    public IUIHelper uiHelper;
    public ICrashLogHelper crashLogHelper;
    public IBeaconConfListener beaconConfListener;
    public Handler mainHandler;

    public SensorRequestHandler sensorsListenerAdapter;

    public BeaconConfClient(Context context, int siteId,String cloudURL, String cloudToken, IUIHelper uiHelper, ICrashLogHelper crashLogHelper,IBeaconConfListener beaconConfListener) {

        this.contextWrapper = new ContextWrapper(context);
        this.siteId = siteId;
        this.cloudToken = cloudToken;
        this.cloudUrl = cloudURL;
        this.uiHelper = uiHelper;
        this.crashLogHelper = crashLogHelper;
        this.beaconConfListener = beaconConfListener;
        // Handler on the application's main looper. It is given to SensorRequestHandler in
        // registerClient.
        mainHandler = new Handler(contextWrapper.getApplicationContext().getMainLooper());
    }

    /**
     * Plain forward. It fails with a NullPointerException until a service has been set.
     */
    public void downloadMissions() {
        confService.downloadMissions();
    }

    public BeaconConfiguration getBeaconConf(int beaconId, int missionId) {
        return confService.getBeaconConfToSynchronize(beaconId, missionId);
    }

    public BeaconState getBeaconState(int beaconID, int missionId) {
        return confService.getBeaconState(beaconID, missionId);
    }

    public List<Beacon> getBeaconsFromMission(int missionId) {
        return confService.getBeaconsFromMission(missionId);
    }

    public BLESettings getBleSettings() {
        return confService.getBLESettings();
    }

    public void setBleSettings(BLESettings bleSettings) {
        confService.setBLESettings(bleSettings);
    }

    @Override
    public ICrashLogHelper getCrashLogHelper() {
        return crashLogHelper;
    }

    @Override
    public String getCloudURL() {
        return this.cloudUrl;
    }

    public MissionState getMissionState(int missionId) {
        return confService.getMissionState(missionId);
    }

    @Override
    public IUIHelper getUIHelper() {
        return uiHelper;
    }

    public void registerClient(String token, NAOSensorsListener listener) {
        // Each registration builds a new adapter, replacing the previous one in this field.
        sensorsListenerAdapter = new SensorRequestHandler(mainHandler, listener, contextWrapper);
        NaoServiceManager.getService().getNaoContext().serviceManager.registerBeaconConfSynchroClient(token, this, sensorsListenerAdapter);
    }

    public void unregisterClient() {
        NaoServiceManager.getService().getNaoContext().serviceManager.unregisterBeaconConfSynchroClient(this);
    }

    public void sendMissionReports() {
        confService.sendMissionsReports();
    }

    /**
     * Errors reported here are ignored.
     */
    @Override
    public void onError(NAOERRORCODE errorCode, String message) {
    }

    @Override
    public void setBeaconConfGattListener(INAOGattListener gattListener) {
        // Must run before setBeaconConfService, because gattManager is read there. If the order is
        // reversed, the service receives a null GATT interface.
        gattManager = new GattManager(contextWrapper, gattListener);
    }

    /**
     * Sets the configuration service and passes it the listener, the GATT interface, the cloud token and the site id.
     *
     * @param configService, the service to set
     */
    @Override
    public void setBeaconConfService(IBeaconConfService configService) {
        // The values pushed here are the ones held at this moment. Later changes to cloudToken or
        // siteId are not sent again unless the service is set again.
        this.confService = configService;
        this.confService.setBeaconConfListener(beaconConfListener);
        this.confService.setGattInterface(gattManager);
        this.confService.setCloudToken(cloudToken);
        this.confService.setSiteID(siteId);
    }

    /**
     * Method to start the synchronization of the Mission.
     *
     * @param missionId,   mission to start
     * @param isFinalSync, specify to start a final synchronization
     */
    public void startMission(int missionId, boolean isFinalSync) {
        confService.startMission(missionId, isFinalSync);
    }

    /**
     * Method to stop a mission.
     */
    public void stopMission() {
        confService.stopMission();
    }

    /**
     * Use to synchronize the configuration of the Beacon
     *
     * @param beacon, simple beacon with his configuration
     * @param beaconConf, configuration to apply to the beacon
     * @param bleSettings, settings to apply to the beacon
     */
    public void synchroConfiguration(Beacon beacon, BeaconConfiguration beaconConf, BLESettings bleSettings) {
        confService.synchronizeBeaconWithConf(beacon,beaconConf, bleSettings);
    }

    /**
     * Use to synchronize the encrypted configuration of the Beacon
     *
     * @param beacon,      Beacon with his configuration
     * @param bleSettings, settings to apply to the beacon
     */
    public void synchroEncryptConfiguration(Beacon beacon,BLESettings bleSettings) {
        confService.synchronizeEncryptBeaconWithConf(beacon,bleSettings);
    }
}
