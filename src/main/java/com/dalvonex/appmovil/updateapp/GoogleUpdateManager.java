/*
 * Checks for and launches in-app updates through the Play Core library, steered by two Firebase
 * Remote Config flags. The constructor fetches the config, and when the fetch completes
 * getUpdateParams chooses an immediate update if UPDATE_FORCED is set and a flexible one
 * otherwise. It calls forceupdateApk only when SHOW_USER_UPDATE is set and no decline is recorded.
 * This object is also the install-state listener: a finished flexible download shows a snackbar
 * that completes the install. declined, failUpdate and onFailure unregister the listener and close
 * the activity when the update is forced.
 */
package com.dalvonex.appmovil.updateapp;

import android.content.IntentSender;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.FirebaseConfigKeys;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class GoogleUpdateManager implements InstallStateUpdatedListener, OnFailureListener {

    /**
     * Static, so a decline is seen by every instance until the next constructor resets it;
     * getUpdateParams skips the update query while it is true.
     */
    private static boolean isDeclined = false;
    private final TrackableActivity activity;
    private final boolean logisvisual = false;
    private final StringBuilder msgst = new StringBuilder();
    private final AppUpdateManager appUpdateManager;
    private final int versioncode;
    private final String versionname;
    private boolean updateforced;
    private boolean showInfo;
    private int updatetype;
    /**
     * Set true once the flow is launched, when Play reports no update, or after the info request
     * fails; failUpdate closes the activity for a forced update only while it is true.
     */
    public boolean statelaunch;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    public static final int MY_REQUEST_CODE = 987;


    public GoogleUpdateManager(TrackableActivity activity) {
        this.activity = activity;
        isDeclined = false;
        tolog(" GoogleUpdateManager create ");
        statelaunch = false;

        firebaseRemoteConfig = activity.getfirebaseRemoteConfig();
        versioncode = 2021070711;
        versionname = "2021.06.001";
        // Must exist before checkUpdate runs, since the config callback reaches forceupdateApk,
        // which uses appUpdateManager.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        checkUpdate();
    }

    private void forceupdateApk() {
        // Registered before the query so onStateUpdate receives the progress of a flexible update
        // launched below; a failed query goes to onFailure, which records a decline.
        appUpdateManager.registerListener(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnFailureListener(this);
        appUpdateInfoTask.addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (info.isUpdateTypeAllowed(updatetype)) {
                    try {
                        // If launching throws, statelaunch is cleared and a forced update closes
                        // the activity.
                        appUpdateManager.startUpdateFlowForResult(info, updatetype, activity, MY_REQUEST_CODE);
                        statelaunch = true;
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        statelaunch = false;
                        if (updateforced) {
                            activity.finish();
                        }
                    }
                }


            }
            int st = info.updateAvailability();

            if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                statelaunch = true;
            }

            st = info.updateAvailability();

        });
    }


    /**
     * Runs from the fetchAndActivate completion callback. With no Remote Config instance nothing
     * is set, so updatetype keeps its default int value and no query is made.
     */
    private void getUpdateParams() {
        if (firebaseRemoteConfig != null) {
            updateforced = firebaseRemoteConfig.getBoolean(FirebaseConfigKeys.UPDATE_FORCED);

            showInfo = firebaseRemoteConfig.getBoolean(FirebaseConfigKeys.SHOW_USER_UPDATE);

            if (updateforced) {
                updatetype = AppUpdateType.IMMEDIATE;
            } else {
                updatetype = AppUpdateType.FLEXIBLE;
            }
            if (showInfo) {
                if (!isDeclined) {
                    forceupdateApk();
                }
            }
        }
    }


    /**
     * If no Remote Config is available yet, asks the activity to set it up and reads it again; if
     * it is still null the check ends silently. The completion listener fires on success and on
     * failure alike, so getUpdateParams reads whatever values are active.
     */
    public void checkUpdate() {

        if (firebaseRemoteConfig == null) {
            activity.getFirebaseConfiguration();
            firebaseRemoteConfig = activity.getfirebaseRemoteConfig();
        }
        if (firebaseRemoteConfig != null) {
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                getUpdateParams();
            });
        }
    }


    /**
     * Records the decline so getUpdateParams stops querying until a new instance is built,
     * unregisters the listener, and closes the activity when the update is forced.
     */
    public void declined(boolean failed) {
        isDeclined = true;
        finish();
        if (updateforced) {
            activity.finish();
        }
    }

    public void failUpdate() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        if (statelaunch) {
            if (updateforced) {
                // Clearing statelaunch first makes a repeated call leave the activity alone.
                statelaunch = false;
                activity.finish();
            }
        }
    }

    public void finish() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // declined already unregisters and may close the activity; statelaunch is then set so a
        // later failUpdate on a forced update also finishes.
        declined(true);
        finish();
        statelaunch = true;
    }


    public void onResume() {
        if (updatetype == AppUpdateType.FLEXIBLE)
            // a flexible update that finished downloading while paused still needs the restart prompt
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate();
                }
            });
        else
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // An immediate flow left while still in progress is started again so the user
                // returns to the update screen.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updatetype, activity, MY_REQUEST_CODE);

                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * The snackbar stays until its action is tapped, which calls completeUpdate for the downloaded
     * flexible update. It anchors to the first child of the content view, which must exist and be
     * a ViewGroup or the cast fails.
     */
    public void popupSnackbarForCompleteUpdate() {
        Snackbar snackbar =
                Snackbar.make(
                        (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
                        "Se acaba de descargar una actualización.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
                "INICIAR",
                view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.button_text_1_5));
        snackbar.show();
    }

    public void tolog(String msg) {
        // logisvisual is false, so messages go to TrackableActivity.tolog.
        if (logisvisual) {
            this.msgst.append("\n" + msg + "\n");
            Toast.makeText(this.activity.getApplicationContext(), new StringBuilder("").append(this.msgst).toString(), Toast.LENGTH_LONG).show();
        } else {
            TrackableActivity.tolog(msg);
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        if (updatetype == AppUpdateType.FLEXIBLE && state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    }
}
