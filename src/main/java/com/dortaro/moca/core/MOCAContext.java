/*
 * Declares the accessors through which library components reach shared services: the Application,
 * app key and secret, configuration and data store. It also covers the event and profile trackers,
 * the geo, indoor, proximity, journey, recommendation, push and segment managers, the current
 * instance and profile, and the switchboard. Besides the getters, it declares only a registration
 * method for region event observers.
 */
package com.dortaro.moca.core;

import android.app.Application;

import com.dortaro.moca.campaigns.ProximityDriverManager;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.proximity.indoor.IndoorManager;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.reco.core.RecoManager;
import com.dortaro.moca.remotepushnotifications.RemotePushNotificationsService;
import com.dortaro.moca.segments.SegmentService;
import com.dortaro.moca.switches.Switchboard;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.trackers.ProfileTracker;

/**
 * Context used to pass application and segment manager through library and factory objects. You
 * should not use this object directly in your code.
 */
public interface MOCAContext {

  void addRegionEventsObserver(final MOCARegion.RegionEventsObserver o);

  String getAppKey();

  String getAppSecret();

  Application getApplication();

  MOCAConfig getConfig();

  MOCADataStore getDataStore();

  EventTracker getEventTracker();

  GeoManager getGeoManager();

  IndoorManager getIndoorManager();

  MOCAInstance getInstance();

  JourneyManager getJourneyManager();

  Profile getProfile();

  ProfileTracker getProfileTracker();

  ProximityDriverManager getProximityDriverManager();

  RecoManager getRecoManager();

  RemotePushNotificationsService getRemotePushNotificationsService();

  SegmentService getSegmentService();

  Switchboard switchboard();
}
