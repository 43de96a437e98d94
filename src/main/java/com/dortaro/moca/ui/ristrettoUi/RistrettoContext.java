/*
 * Gives parsed views the activity they render into and a by-name method dispatcher. The dispatcher
 * is built from an empty list, so every run call logs a missing runnable and returns null.
 */
package com.dortaro.moca.ui.ristrettoUi;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class RistrettoContext {
    private Activity targetActivity;
    private RistrettoMethodService methodsService = new RistrettoMethodService(Collections.emptyList());

    public RistrettoContext(Activity targetActivity) {
        this.targetActivity = targetActivity;
    }

    public Activity getTargetActivity() {
        return targetActivity;
    }

    public String run(String name, Map<String, String> args) {
        return this.methodsService.run(name, args);
    }
}
