/*
 * Implements the SDK's UI hooks for one activity in two layers: the outer helper posts each call
 * to a main-looper Handler, so callers on any thread reach the inner ActivityUiHelper only on the
 * UI thread, in posting order. The inner helper builds toasts, waiting and progress dialogs,
 * alerts, selection lists and notifications. It keeps one ProgressDialog field that the waiting
 * screen, progress bar and timeout check all share. Button and cancel events go to the small
 * listener classes in this package, which report back through ICallback.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.IUIHelper;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class UiHelper extends IUIHelper {
    /**
     * Created once with the activity; all dialog state lives in this inner helper, not in the
     * outer class.
     */
    public ActivityUiHelper activityHelper;
    /**
     * Bound to the main looper rather than the caller's looper, so the constructor works even on a
     * thread without one.
     */
    public Handler handler;

    public UiHelper(Activity mActivity) {
        handler = new Handler(Looper.getMainLooper());
        activityHelper = new ActivityUiHelper(mActivity);
    }

    @Override
    public void dismissWaitingScreen() {
        // Because every call goes through the same handler, a dismiss runs after any show posted
        // before it and so cannot overtake the dialog it should close.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.dismissWaitingScreen();
            }
        });
    }

    @Override
    public void hideProgressBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.hideProgressBar();
            }
        });
    }

    @Override
    public void showAlertDialog(final String t, final String m, final ICallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showAlertDialog(t, m, callback);
            }
        });
    }

    @Override
    public void showNotification(final String title, final String message, final int notificationId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showNotification(title, message, notificationId);
            }
        });
    }

    @Override
    public void showPopup(final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showPopup(title, message);
            }
        });
    }

    @Override
    public void showProgressBar(final String title, final String message, final boolean showCancel, final ICallback callback, final boolean progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showProgressBar(title, message, showCancel, callback, progress);
            }
        });
    }

    @Override
    public void showSelectionDialog(final String title, final ArrayList<String> itemList, final ICallback callback) {
        // The list is read only when the posted task runs, so changes made to it before then show
        // up in the dialog.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showSelectionDialog(title, itemList, callback);
            }
        });
    }

    @Override
    public void showToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showToast(message);
            }
        });
    }

    @Override
    public void showWaitingScreen(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showWaitingScreen(message);
            }
        });
    }

    @Override
    public void showWaitingScreenWithTimeOut(final String message, final int timeout) {
        // timeout is passed on as milliseconds to the delayed cancel in the inner helper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showWaitingScreenWithTimeOut(message, timeout);
            }
        });
    }

    @Override
    public void updateProgressBar(final int progressStep) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.updateProgressBar(progressStep);
            }
        });
    }

    /**
     * Does the actual UI work and must run on the main thread, which the outer helper ensures. As
     * a non-static inner class, each instance holds a reference to its UiHelper.
     */
    public class ActivityUiHelper extends IUIHelper {
        public Activity activity;
        /**
         * The single dialog used by the waiting screen and the progress bar. It is null after
         * dismissWaitingScreen, and the timeout check compares against it to see whether its
         * dialog is still current.
         */
        public ProgressDialog progressDialog;

        public ActivityUiHelper(Activity mActivity) {
            this.activity = mActivity;
            // Starts as an unshown dialog, so hideProgressBar and updateProgressBar have a target
            // before any show call.
            progressDialog = new ProgressDialog(mActivity);
        }

        @Override
        public void showToast(String message) {
            // A finishing activity cannot host new UI, so the request is dropped silently.
            if (activity.isFinishing()) return;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showWaitingScreen(String message) {
            if (activity.isFinishing()) return;
            // Dismisses any dialog already held in the field before replacing it.
            dismissWaitingScreen();
            // Each call makes a fresh non-cancelable dialog, so back presses and outside taps do
            // not close it; only dismissWaitingScreen, hideProgressBar or a later show call ends
            // it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(message);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        public void showWaitingScreenWithTimeOut(String message, int timeInMilliseconds) {
            if (activity.isFinishing()) return;
            dismissWaitingScreen();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(message);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            // The listener is set after show, yet cancel() from the timeout still reaches it:
            // setCancelable(false) only blocks cancels by the user.
            progressDialog.setOnCancelListener(new CancelToastListener(this));
            final TimeoutCancelRunnable toastRunnable = new TimeoutCancelRunnable(this);
            // Records which dialog this timer belongs to, for the identity check when the delay
            // ends.
            final ProgressDialog shownDialog = progressDialog;
            // A Handler with no looper argument binds to the current thread, which is the main
            // thread here. For example, 5000 cancels this dialog after five seconds unless
            // it was dismissed or replaced first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reference check: if the field was cleared by dismissWaitingScreen or
                    // replaced by a later show call, the timer does nothing, so it never cancels a
                    // newer dialog or shows the toast for it.
                    if (progressDialog == shownDialog) {
                        toastRunnable.run();
                    }
                }
            }, timeInMilliseconds);
        }

        @Override
        public void dismissWaitingScreen() {
            // The null check makes repeated calls do nothing. Clearing the field tells pending
            // timeout checks and updateProgressBar that no dialog is current.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void updateProgressBar(final int progressStep) {
            if (progressDialog != null) {
                // This only shows on the horizontal style from showProgressBar, whose maximum is
                // 100; for example, 40 fills 40 of 100.
                progressDialog.setProgress(progressStep);
            }
        }

        @Override
        public void hideProgressBar() {
            // Dismisses without clearing the field. A null field left by dismissWaitingScreen
            // throws NullPointerException here; the catch prints the stack trace and nothing else
            // happens.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showNotification(String title, String message, int notificationId) {
            Intent intent = new Intent(activity, activity.getClass());
            // The intent targets this activity's own class; CLEAR_TOP with SINGLE_TOP brings an
            // existing instance forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A time-based action makes each intent differ, so getActivity creates a distinct
            // PendingIntent instead of reusing one with the same request code 0.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(activity, 0, intent, 0);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(activity, (String) null);

            notificationBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);
            notificationBuilder.setContentTitle( title);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentText( message);
            // Tapping the notification opens the activity but leaves the notification in place.
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same notificationId replaces the earlier notification instead
            // of adding another.
            notificationManager.notify( notificationId, notificationBuilder.build());
        }

        @Override
        public void showProgressBar(String title, String message, boolean showCancel, ICallback callback, boolean showAsProgress) {
            if (activity.isFinishing()) {
                return;
            }
            // Overwrites the field without dismissing the dialog it held before, unlike
            // showWaitingScreen.
            progressDialog = new ProgressDialog(activity);
            // set title
            progressDialog.setTitle(title);
            // set message
            progressDialog.setMessage(message);
            // showCancel governs both user cancels and the Cancel button. A back-press cancel
            // bypasses ProgressCancelListener, so the callback hears only the button.
            progressDialog.setCancelable(showCancel);
            if (showCancel) {
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ProgressCancelListener(callback));
            }
            if (showAsProgress) {
                // The horizontal style with a maximum of 100 makes updateProgressBar steps read as
                // percent; without it the dialog shows an indeterminate spinner.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
            }
            progressDialog.show();
        }

        @Override
        public void showPopup(String title, String message) {
            if (activity.isFinishing()) {
                return;
            }
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 ms before the popup appears. The popup is not stored in the field,
            // so dismissWaitingScreen never closes it.
            vibrator.vibrate(500L);
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }

        @Override
        public void showSelectionDialog(String title, ArrayList<String> items, ICallback callback) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
            builderSingle.setTitle(title);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_singlechoice);
            // Rows keep list order, so the position passed to ListItemClickListener maps back to
            // the list; an empty list gives a dialog with only the cancel button.
            for (String str : items) {
                arrayAdapter.add(str);
            }

            // Cancel reports failure and dismisses, while a row tap reports the chosen string as
            // success. A back press or outside tap closes the dialog without calling the callback.
            builderSingle.setNegativeButton("cancel", new ListCancelListener(callback));

            builderSingle.setAdapter(arrayAdapter, new ListItemClickListener(arrayAdapter, callback));
            builderSingle.show();
        }

        @Override
        public void showAlertDialog(String title, String message, final ICallback callback) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(title)
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_info);
            alert.setPositiveButton("OK", new PositiveClickListener(callback));
            // With a null callback the alert gets only OK, and PositiveClickListener then reports
            // nothing.
            if (callback != null) {
                alert.setNegativeButton("Cancel", new NegativeClickListener(callback));
            }
            alert.show();
        }
    }
}
