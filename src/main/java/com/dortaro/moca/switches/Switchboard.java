/*
 * Builds one switch per library service from the managers held by the library context, and hands
 * each out typed as the base Switch. initServices starts only the switches whose isEnabled check
 * passes, in a fixed order (event tracking first, recommendations last), and then logs every
 * status line. shutdownServices calls safeStop on the same six services in the reverse order,
 * without checking whether each one is enabled. The WiFi-only and notifications switches are built
 * here but are never started, stopped or reported by this class.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

public class Switchboard {

    private RemotePushSwitch remotePush;
    private GeoTrackingSwitch geoTracking;
    private ProximitySwitch proximity;
    private RecoSwitch reco ;
    private EventTrackingSwitch eventTracking;
    private WiFiOnlySwitch wifiOnly;
    /**
     * Unlike the other switch fields, this one is final, and it is constructed without any manager
     * from the context.
     */
    private final NotificationsSwitch notifications;
    private IndoorAnalyticsSwitch indoor;

    public Switchboard(MOCA.LibContext moContext) {
        remotePush = new RemotePushSwitch(moContext.getRemotePushNotificationsService());
        geoTracking = new GeoTrackingSwitch(moContext.getGeoManager());
        proximity = new ProximitySwitch(moContext.getProximityDriverManager());
        reco = new RecoSwitch(moContext.getRecoManager());
        eventTracking = new EventTrackingSwitch(moContext.getEventTracker());
        // Takes no service from the context, because this switch has nothing to start or stop.
        wifiOnly = new WiFiOnlySwitch();
        notifications = new NotificationsSwitch();
        indoor = new IndoorAnalyticsSwitch(moContext.getIndoorManager());
    }

    public Switch eventTracking() {
        return eventTracking;
    }

    public Switch geoTracking() {
        return geoTracking;
    }

    public Switch indoorAnalytics() {
        return indoor;
    }

    /**
     * Each switch is started only when its isEnabled check passes; disabled ones are skipped, not
     * stopped.
     */
    public void initServices() {
        if (eventTracking.isEnabled())
            eventTracking.safeStart();
        if (remotePush.isEnabled())
            remotePush.safeStart();
        if (geoTracking.isEnabled())
            geoTracking.safeStart();
        if (proximity.isEnabled())
            proximity.safeStart();
        if (indoor.isEnabled())
            indoor.safeStart();
        if (reco.isEnabled())
            reco.safeStart();
        // Runs after every start attempt, so the log shows the state each service ended up in.
        reportStatus();
    }

    public Switch notifications() {
        return notifications;
    }

    public Switch proximity() {
        return proximity;
    }

    public Switch reco() {
        return reco;
    }

    public Switch remotePush() {
        return remotePush;
    }

    /**
     * Writes six lines, one per started service, with the status upper-cased; the WiFi-only and
     * notifications switches are left out.
     */
    public void reportStatus() {
        MLog.i("\t  Event Tracking  : [%s]", eventTracking.getStatusString().toUpperCase());
        MLog.i("\t  Remote Push     : [%s]", remotePush.getStatusString().toUpperCase());
        MLog.i("\t  Geo Tracking    : [%s]", geoTracking.getStatusString().toUpperCase());
        MLog.i("\t  Proximity       : [%s]", proximity.getStatusString().toUpperCase());
        MLog.i("\t  Indoor Analytics: [%s]", indoor.getStatusString().toUpperCase());
        MLog.i("\t  Recommendations : [%s]", reco.getStatusString().toUpperCase());
    }

    /**
     * Stops in exactly the reverse of the initServices order, calling safeStop even on switches
     * that were never started.
     */
    public void shutdownServices() {
        reco.safeStop();
        indoor.safeStop();
        proximity.safeStop();
        geoTracking.safeStop();
        remotePush.safeStop();
        eventTracking.safeStop();
    }

    public Switch wifiOnly() {
        return wifiOnly;
    }
}
