package com.telmeno.naosdk.managers;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import app.common.util.PermissionUtils;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;

/**
 * Bound service hosting the NaoContext. Binding, the bound owner and the wake lock are kept in
 * static fields shared by the whole process.
 */
public abstract class NaoServiceManager extends Service {

    private static NaoServiceManager service = null;
    private static String logTag = NaoServiceManager.class.getName();
    private static PowerManager.WakeLock wakeLock;

    // Binder given to clients
    public final IBinder binder = new ServiceBinder();

    private static boolean bound = false;
    private static Context appContext = null;

    /**
     * Binder handed to clients; gives access to the owning service.
     */
    public class ServiceBinder extends Binder {
        public NaoServiceManager getOwner() {
            return NaoServiceManager.this;
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // Cast the IBinder to get the service instance
            Log.alwaysWarn(this.getClass().getName(), "onServiceConnected --> " + className.getPackageName() + " : " + className.getShortClassName());
            // The cast only works when the binder is this class's ServiceBinder, i.e. the service
            // runs in the same process.
            service = ((ServiceBinder) serviceBinder).getOwner();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.alwaysWarn(this.getClass().getName(), "onServiceDisconnected --> " + className.getPackageName() + " : " + className.getShortClassName());
            // The service reference and the binding are kept here; only stopService() clears them.
        }
    };

    /**
     * Acquires a partial wake lock, if wake locks are enabled for background use.
     */
    public static void acquireWakeLock(Context context) {
        // Wake locks are used only with the WAKE_LOCK permission and the geofencing service
        // declared in the manifest.
        if (!isWakeLockEnabledForBackground(context))
            return;

        if (wakeLock == null)
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAO_SDK_PARTIAL_WAKE_LOCK");
        // Acquiring only when not held keeps at most one acquisition, so a single
        // releaseWakeLock() balances it. No timeout is given; the lock stays held until released.
        if (wakeLock != null && !wakeLock.isHeld()) {
            Log.writeToLog(logTag, "acquireWakeLock");
            wakeLock.acquire();
            if (!wakeLock.isHeld())
                Log.writeToLog(logTag, "Unable to hold wakeLock.");
        }
    }

    /** method for clients */
    public static NaoServiceManager getService() {
        // Null until onServiceConnected has run, and again after stopService().
        return service;
    }

    public static boolean isWakeLockEnabledForBackground(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.WAKE_LOCK) &&
            PermissionUtils.isServiceDeclared(context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.writeToLog(logTag, "releaseWakeLock");
            wakeLock.release();
            if (wakeLock.isHeld())
                Log.writeToLog(logTag, "Unable to release wakeLock.");
        }
    }


    public static void startService(Context context, Class<?> cls) {
        // The application context is used so the binding does not depend on the caller's lifetime;
        // BIND_AUTO_CREATE creates the service if needed.
        appContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, cls);
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    public static void stopService () {

        // Does nothing unless a bind was asked for; an unbind rejected by the system is only
        // logged, and the state is cleared either way.
        if(appContext != null && bound) {
            try {
                appContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.alwaysWarn(logTag, "can't unbind nao service : " + e.toString());
            }
            service = null;
            bound = false;
        }
    }



    private NaoContext naoContext;

    public NaoContext getNaoContext(){
        return naoContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.alwaysWarn(this.getClass().getName(), "onCreate service ............. ");

    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.alwaysWarn(this.getClass().getName(), "onBind service ............. ");
        // Each onBind call creates a new NaoContext, replacing any previous one.
        naoContext = new NaoContext(this);

        //register this service to pref
        PrefHelper.put(this.getApplicationContext(), "[logger]service_name", this.getClass().getName());

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning false means onRebind() is never called for later binds.
        return (false);
    }

    /**
     * Records this service's class name in the preferences.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.alwaysWarn(this.getClass().getName(), "onStartCommand service ............. START_STICKY");
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        //register this service to pref
        PrefHelper.put(this.getApplicationContext(), "[logger]service_name", this.getClass().getName());

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
