package com.dalvonex.appmovil.utils;

import android.app.ProgressDialog;
import android.widget.ScrollView;

/**
 * Gives callers access to a screen's progress dialog and scroll view.
 */
public interface FragmentUtilsInterface {
    /**
     * returns the progress dialog
     *
     * @return ProgressDialog
     */
    ProgressDialog getProgressDialog();

    /**
     * returns the scroll view
     *
     * @return ScrollView
     */
    ScrollView getScrollView();
}
