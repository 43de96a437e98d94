package com.dalvonex.appmovil.utils;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

public class ConstraintLayoutUtils {

    private static void addIdIfMissing(View view) {
        if (view != null && view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

    private static void checkAndAddLayoutMissingIds(ConstraintLayout constraintLayout) {
        addIdIfMissing(constraintLayout);
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            addIdIfMissing(constraintLayout.getChildAt(i));
        }
    }

    /**
     * If the first cs.clone call throws, every view lacking an id gets a generated one and the call is
     * retried once. A second exception propagates.
     */
    public static void safeClone(ConstraintSet cs, ConstraintLayout constraintLayout) {
        try {
            cs.clone(constraintLayout);
        } catch (Exception e) {
            int id = constraintLayout.getId();
            checkAndAddLayoutMissingIds(constraintLayout);
            cs.clone(constraintLayout);
        }
    }
}
