/*
 * Stand-in for takusemba Spotlight 1.x (renamed lib.spotlight.core in this tree; the library is not
 * served). A tutorial overlay: it dims the window, cuts each target's shape out of the dim layer and
 * shows the target's overlay view, one target after another. Only the members the app calls; the
 * app itself adds the SpotlightView to the decor view and fades it in (ShowcaseManager).
 */
package lib.spotlight.core;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import lib.spotlight.core.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Spotlight {

    public static WeakReference<SpotlightView> spotlightViewReference;
    private static WeakReference<Activity> contextReference;

    public int backgroundColorRes;
    public long duration;
    public TimeInterpolator interpolator;
    public ArrayList<Target> targets;
    public SpotlightListener listener;

    public Spotlight(Activity activity) {
        contextReference = new WeakReference<>(activity);
    }

    public static Context getContext() {
        return contextReference != null ? contextReference.get() : null;
    }

    public static SpotlightView getSpotlightView() {
        return spotlightViewReference != null ? spotlightViewReference.get() : null;
    }

    /** The view has faded in: the tutorial starts with its first target. */
    void start() {
        if (listener != null) {
            listener.onStarted();
        }
        showFirstTarget();
    }

    /** The current target is done: the next one shows, or the tutorial ends after the last. */
    void next() {
        if (targets != null && !targets.isEmpty()) {
            targets.remove(0);
        }
        showFirstTarget();
    }

    private void showFirstTarget() {
        while (targets != null && !targets.isEmpty() && targets.get(0) == null) {
            targets.remove(0);
        }
        SpotlightView view = getSpotlightView();
        if (view == null || targets == null || targets.isEmpty()) {
            dismiss();
        } else {
            view.show(targets.get(0));
        }
    }

    /** Ends the whole tutorial: the view leaves the window and the listener is told. */
    public void dismiss() {
        SpotlightView view = getSpotlightView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            spotlightViewReference = null;
            if (listener != null) {
                listener.onEnded();
            }
        }
    }
}
