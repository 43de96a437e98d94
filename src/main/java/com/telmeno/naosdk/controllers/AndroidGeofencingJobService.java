package com.telmeno.naosdk.controllers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.telmeno.helpers.PrefHelper;

import app.coverage.GeofenceExitHandler;

/**
 * The geofence transitions run as a job: on an "exit" job the SDK fetches the geofences around
 * the new location.
 */
public class AndroidGeofencingJobService extends JobService {

    public final String logTag = AndroidGeofencingJobService.class.getSimpleName();

    public static boolean isInsideGeofence(Context context) {
        return PrefHelper.get(context, PrefHelper.PREF_INSIDE_GEOFENCE_AREA, false);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String[] geofences = params.getExtras().getStringArray("geofences");
        if ("exit".equals(params.getExtras().getString("event")) && geofences != null) {
            new GeofenceExitHandler(this, this, geofences).run();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
