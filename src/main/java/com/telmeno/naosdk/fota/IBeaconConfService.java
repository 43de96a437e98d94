/*
 * Declares the operations of a mission-based beacon configuration service. It is given a site id,
 * a cloud token, a GATT interface and a listener. It then downloads missions, reports mission and
 * beacon state, starts and stops a mission, pushes configurations to beacons and sends reports.
 * The nested CppProxy implements every operation by passing its stored native handle and the
 * arguments to a matching native method, so all behaviour lives on the native side. The handle is
 * released through destroy, which an AtomicBoolean limits to one native call, and finalize calls
 * destroy when the proxy is collected.
 */
package com.telmeno.naosdk.fota;

import com.telmeno.naosdk.gatt.GattInterface;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service to get Missions/Beacons Informations to configure.
 */
public abstract class IBeaconConfService {

    /**
     * BeaconConfClient passes its siteId here when the service is attached in
     * setBeaconConfService.
     */
    public abstract void setSiteID(int siteId);

    /**
     * Receives the client's cloudToken in the same attach step, right before the site id.
     */
    public abstract void setCloudToken(String token);

    /**
     * Receives the GattManager that BeaconConfClient builds in setBeaconConfGattListener, so that
     * method must run before the service is attached or this gets null.
     */
    public abstract void setGattInterface(GattInterface gattInterface);

    /**
     * BeaconConfClient hands the returned ArrayList on to its callers typed as a List.
     */
    public abstract ArrayList<Beacon> getBeaconsFromMission(int missionID);

    /**
     * Paired with setBLESettings below; the service wrappers expose both unchanged.
     */
    public abstract BLESettings getBLESettings();

    public abstract void setBLESettings(BLESettings bleSettings);

    /**
     * Call it to download the Missions.
     */
    public abstract void downloadMissions();

    /**
     * Get configuration from beaconID and missionID
     *
     * @param beaconID
     * @param missionID
     * @return configuration of the beacon
     */
    public abstract BeaconConfiguration getBeaconConfToSynchronize(int beaconID, int missionID);

    /**
     * Get informations about beacon
     *
     * @param beaconID
     * @param missionID
     * @return information about the beacon
     */
    public abstract BeaconState getBeaconState(int beaconID, int missionID);

    /**
     * Get the state of the mission
     *
     * @param missionID
     * @return state of the mission
     */
    public abstract MissionState getMissionState(int missionID);

    /**
     * Send the missions reports
     */
    public abstract void sendMissionsReports();

    /**
     * Stop Mission
     */
    public abstract void stopMission();

    /**
     * Set the Beacon Configuration Listener
     */
    public abstract void setBeaconConfListener(IBeaconConfListener beaconConfListener);


    /**
     * isFinalSync is passed through unchanged; NAOBeaconConfService reaches this through the
     * client on a newly started background thread.
     */
    public abstract void startMission(int missionId, boolean isFinalSync);

    /**
     * Synchronize Beacon With Configuration
     */
    public abstract void synchronizeBeaconWithConf(Beacon beacon, BeaconConfiguration beaconConfiguration,BLESettings bleSettings);

    /**
     * Synchronize Beacon With encrypted Configuration
     */
    public abstract void synchronizeEncryptBeaconWithConf(Beacon beacon,BLESettings bleSettings);

    /**
     * Java handle to a native implementation of the service; it holds no state beyond the handle
     * and the destroyed flag.
     */
    public static final class CppProxy extends com.telmeno.naosdk.fota.IBeaconConfService
    {
        /**
         * Opaque native handle passed as the first argument to every native method below.
         */
        private final long nativeRef;
        /**
         * Flips to true on the first destroy call; public, so callers can check whether the native
         * object has been released.
         */
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so only code in this class or native code through JNI can build a proxy; a zero
         * handle is rejected with a RuntimeException before it is stored.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old value atomically, so among repeated or concurrent calls
            // only the first sees false and calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            // Releases the native object if destroy was not called explicitly; after an earlier
            // destroy this call does nothing.
            destroy();
            super.finalize();
        }

        /**
         * Every override below prefixes its arguments with nativeRef, forwards them to a private
         * native method of the same shape and returns its result unchanged, with no checks or
         * conversion on the Java side.
         */
        @Override
        public void setSiteID(int siteId)
        {
            native_setSiteID(this.nativeRef,siteId);
        }
        private native void native_setSiteID(long _nativeRef, int site_id);


        @Override
        public void setCloudToken(String token)
        {
            native_setCloudToken(this.nativeRef,token);
        }
        private native void native_setCloudToken(long _nativeRef, String token);

        @Override
        public void setGattInterface(GattInterface gi)
        {
            native_setGattInterface(this.nativeRef,gi);
        }
        private native void native_setGattInterface(long _nativeRef, GattInterface gi);

        @Override
        public ArrayList<Beacon> getBeaconsFromMission(int missionID)
        {
            return native_getBeaconsFromMission(this.nativeRef,missionID);
        }
        private native ArrayList<Beacon> native_getBeaconsFromMission(long _nativeRef, int missionID);

        @Override
        public BLESettings getBLESettings()
        {
            return native_getBLESettings(this.nativeRef);
        }
        private native BLESettings native_getBLESettings(long _nativeRef);

        @Override
        public void setBLESettings(BLESettings bleSettings)
        {
            native_setBLESettings(this.nativeRef, bleSettings);
        }
        private native void native_setBLESettings(long _nativeRef, BLESettings bleSettings);

        @Override
        public void downloadMissions()
        {
            native_downloadMissions(this.nativeRef);
        }
        private native void native_downloadMissions(long _nativeRef);

        @Override
        public BeaconConfiguration getBeaconConfToSynchronize(int beaconID, int missionID)
        {
            return native_getBeaconConfToSynchronize(this.nativeRef,beaconID,missionID);
        }
        private native BeaconConfiguration native_getBeaconConfToSynchronize(long _nativeRef, int beaconID, int missionID);


        @Override
        public BeaconState getBeaconState(int beaconID, int missionID)
        {
            return native_getBeaconState(this.nativeRef, beaconID, missionID);
        }
        private native BeaconState native_getBeaconState(long _nativeRef, int beaconID, int missionID);


        @Override
        public MissionState getMissionState(int missionID)
        {
            return native_getMissionState(this.nativeRef, missionID);
        }
        private native MissionState native_getMissionState(long _nativeRef, int missionID);


        @Override
        public void sendMissionsReports()
        {
            native_sendMissionsReports(this.nativeRef);
        }
        private native void native_sendMissionsReports(long _nativeRef);


        @Override
        public void stopMission()
        {
            native_stopMission(this.nativeRef);
        }
        private native void native_stopMission(long _nativeRef);


        @Override
        public void setBeaconConfListener(IBeaconConfListener beaconConfListener)
        {
            native_setBeaconConfListener(this.nativeRef, beaconConfListener );
        }
        private native void native_setBeaconConfListener(long _nativeRef,IBeaconConfListener beaconConfListener);


        @Override
        public void startMission(int missionId,boolean isFinalSync)
        {
            native_startMission(this.nativeRef, missionId, isFinalSync);
        }
        private native void native_startMission(long _nativeRef,  int missionId, boolean isFinalSync );


        /**
         * Takes the configuration explicitly, while synchronizeEncryptBeaconWithConf below takes
         * only the beacon and the settings.
         */
        @Override
        public void synchronizeBeaconWithConf(Beacon beacon,BeaconConfiguration beaconConfiguration, BLESettings bleSettings)
        {
            native_synchronizeBeaconWithConf(this.nativeRef, beacon,  beaconConfiguration,  bleSettings );
        }
        private native void native_synchronizeBeaconWithConf(long _nativeRef,  Beacon beacon,BeaconConfiguration beaconConfiguration,BLESettings bleSettings );

        @Override
        public void synchronizeEncryptBeaconWithConf(Beacon beacon, BLESettings bleSettings)
        {
            native_synchronizeEncryptBeaconWithConf(this.nativeRef, beacon, bleSettings);
        }
        private native void native_synchronizeEncryptBeaconWithConf(long _nativeRef, Beacon beacon, BLESettings bleSettings);

    }
}
