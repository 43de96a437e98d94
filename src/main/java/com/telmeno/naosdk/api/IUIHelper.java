/*
 * Abstract UI hook for feedback to the user: toasts, popups, notifications, and a waiting screen
 * with a timed variant in milliseconds. A progress bar can be shown, updated by step and hidden.
 * The alert, selection and progress dialogs each take an ICallback.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;

public abstract class IUIHelper {
    public abstract void dismissWaitingScreen();

    public abstract void hideProgressBar();

    public abstract void showAlertDialog(String title, String message, ICallback callback);

    public abstract void showNotification(String title, String message, int notificationId);

    public abstract void showPopup(String title, String message);

    public abstract void showProgressBar(String title, String message, boolean showCancel, ICallback callback, boolean showAsProgress);

    public abstract void showSelectionDialog(String title, ArrayList<String> items, ICallback callback);

    public abstract void showToast(String message);

    public abstract void showWaitingScreen(String message);

    public abstract void showWaitingScreenWithTimeOut(String message, int timeInMilliseconds);

    public abstract void updateProgressBar(int progressStep);
}
