/*
 * Builds and launches spotlight tutorials over an Activity. Each public show method first asks
 * ShowcaseStateHandler whether its key was already viewed, returning early unless force is true.
 * It then turns every ShowcaseItem into a CircleWithShadow shape and a CircleTarget whose inflated
 * text overlay is placed above or below the target view. startShowcase adds a SpotlightView to the
 * window's decor view and fades it in. When the spotlight starts, the key is marked viewed and a
 * click on the content root dismisses it; when it ends, that click listener is removed.
 */
package com.dalvonex.appmovil.plataformaServicios.showcaseViews;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.shapes.CircleWithShadow;

import lib.spotlight.core.OverlayClickHandler;
import lib.spotlight.core.SpotlightAnimatorListener;
import lib.spotlight.core.Spotlight;
import lib.spotlight.core.SpotlightView;
import lib.spotlight.core.SpotlightListener;
import lib.spotlight.core.target.CircleTarget;
import lib.spotlight.core.target.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowcaseManager {

    /**
     * Preference keys that record whether a showcase was already viewed; showSavingShowcase always
     * uses SAVING_VALUE_SHOWCASE_KEY.
     */
    public static final String HOME_VALUE_SHOWCASE_KEY = "homeValueShowcaseKey";
    public static final String SAVING_VALUE_SHOWCASE_KEY = "savingValueShowcaseKey";

    /**
     * Añade el listener de click para cuando se presiona la vista completa del showcase para
     * finalizarlo.
     *
     * @param layout     Vista raiz del activity.
     * @param spotlight  Options de spotlight para el tutorial.
     */
    public static void attachClickListener(final View layout, final Spotlight spotlight) {
        // With a null layout nothing is attached.
        if (layout == null)
            return;

        // A click anywhere on the root dismisses the whole spotlight, not only the current target.
        layout.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                spotlight.dismiss();
            }
        });
    }

    /**
     * Default shape used by the circular showcase: a 15% dark fill and a 15% light shadow, with
     * the shadow starting on the circle's edge.
     */
    private static CircleWithShadow buildCircleShape(Activity activity, View targetView) {
        return buildCircleShape(activity, targetView, R.color.translucent_dark_15p,
                R.color.translucent_light_15p, true);
    }

    /**
     * Measures the target view in window coordinates, inflates a title/description overlay, and
     * places and pads it against the screen bounds before wrapping everything in a CircleTarget;
     * returns null if any step throws.
     */
    private static Target buildCircularTarget(final Activity activity, final ShowcaseItem showcaseItem,
                                              final CircleWithShadow circularShape) {
        final View view = showcaseItem.getTargetView();
        Target target = null;
        try {

            final ViewGroup rootView = activity.findViewById(android.R.id.content);
            final DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            final int[] viewCoords = new int[2];
            view.getLocationInWindow(viewCoords);
            // Despite its name, this holds the space from the view's right edge to the screen's
            // right edge and from its bottom edge to the screen's bottom edge; for example, a
            // screen 1080 wide with a view at x=100 that is 200 wide gives 1080-100-200=780.
            final int[] leftTopCoord = new int[] {
                    displaymetrics.widthPixels - viewCoords[0] - view.getWidth(),
                    displaymetrics.heightPixels - viewCoords[1] - view.getHeight()
            };

            CircleTarget.Builder builder = new CircleTarget.Builder(activity);
            // A null shape throws here and is caught below, so the method returns null instead of
            // propagating the exception.
            if (circularShape == null) {
                throw new IllegalArgumentException("Shape cannot be null");
            }
            builder.shape = circularShape;
            // The reversed layout, placed above the target, is used when there is more room above
            // the view than below it; for example, with a 1920-high screen and a 100-high view at
            // y=1500, the space above is 1500 and the space below is 320, so the overlay goes
            // above.
            final boolean reverseShow = viewCoords[1] > leftTopCoord[1];
            View overlay;
            if (reverseShow) {
                overlay = LayoutInflater.from(activity).inflate(R.layout.reverse_showcase_saving_value_overlay, rootView,
                        false);
            } else {
                overlay = LayoutInflater.from(activity).inflate(R.layout.showcase_saving_value_overlay, rootView,
                        false);
            }
            final TextView title = overlay.findViewById(R.id.title_textView);
            final TextView description = overlay.findViewById(R.id.description_textView);

            ViewUtils.setTextViewText(title, showcaseItem.getTitle());
            ViewUtils.setTextViewText(description, showcaseItem.getDescription());

            final View startImage = overlay.findViewById(R.id.start_imageView);
            final View endImage = overlay.findViewById(R.id.end_imageView);
            // The pointer image follows the half of the screen holding the view's center: a view
            // at x=100 that is 200 wide has its center at 200, which is less than 540 on a
            // 1080-wide screen, so the start image shows.
            if ((viewCoords[0] + (view.getWidth() / 2)) < (displaymetrics.widthPixels / 2)) {
                startImage.setVisibility(View.VISIBLE);
                endImage.setVisibility(View.GONE);
            } else {
                startImage.setVisibility(View.GONE);
                endImage.setVisibility(View.VISIBLE);
            }

            final int minOverlayWidth = activity.getResources().getDimensionPixelSize(R.dimen.showcase_overlay_min_width);
            int horizontalPadding;
            // Padding uses the smaller of the left and right margins so the text block is centered
            // and keeps the nearer edge's distance on both sides; margins of 100 and 780 give 100.
            if (viewCoords[0] < leftTopCoord[0]) {
                horizontalPadding = viewCoords[0];
            } else {
                horizontalPadding = leftTopCoord[0];
            }
            // If that padding leaves less than the minimum overlay width, it is shrunk so the
            // content is exactly the minimum width; for example, width 1080 with padding 400
            // leaves 280, so with a 400 minimum the padding becomes (1080-400)/2=340.
            if (displaymetrics.widthPixels - (horizontalPadding * 2) < minOverlayWidth) {
                horizontalPadding = (displaymetrics.widthPixels - minOverlayWidth) / 2;
            }

            overlay.setPadding(horizontalPadding, overlay.getPaddingTop(), horizontalPadding, overlay.getPaddingBottom());

            // The overlay has not been laid out yet, so it is measured here to learn its height
            // before its bottom is placed just above the circle and its shadow.
            if (reverseShow) {
                overlay.measure(View.MeasureSpec.makeMeasureSpec(displaymetrics.widthPixels, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(displaymetrics.heightPixels, View.MeasureSpec.AT_MOST));

                // Bottom edge sits at the view's center minus the radius and shadow width; for
                // example, center 1550, radius 48, shadow 16 and height 300 give y=1186. The
                // result is clamped to 0 so the text never starts above the window.
                overlay.setY(
                        viewCoords[1] + (view.getHeight() / 2f) - circularShape.getRadius() - circularShape.getShadowWidth() -
                                overlay.getMeasuredHeight());
                if (overlay.getY() < 0) {
                    overlay.setY(0);
                }
            } else {
                // Without reversal, the overlay's top starts just below the circle and its shadow.
                overlay.setY(
                        viewCoords[1] + (view.getHeight() / 2f) + circularShape.getRadius() + circularShape.getShadowWidth());
            }

            builder.overlay = overlay;

            final int[] location = new int[2];
            view.getLocationInWindow(location);
            // The spotlight center is the view's midpoint; the halves use integer division, so a
            // 201-wide view at x=100 gives 200, not 200.5.
            final PointF point = new PointF(location[0] + view.getWidth() / 2,
                    location[1] + view.getHeight() / 2);
            builder.point = point;
            builder.duration = 300L;
            final DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);
            builder.interpolator = interpolator;
            target = new CircleTarget(builder.shape, builder.point, builder.overlay, builder.duration, interpolator,
                    null, null);
        } catch (Exception e) {
            Crashlytics.log("ShowcaseManager", "Error al generar la vista de la librería de tutoriales (Sección de ahorro).");
            Crashlytics.logException(e);
        }

        return target;
    }

    /**
     * Elimina el listener de click del showcase completo.
     *
     * @param showcaseView  Layout que contiene el showcase.
     */
    public static void removeClickListener(final View showcaseView) {
        // Does nothing on null; otherwise it clears whatever click listener the root has,
        // including the dismiss listener set when the spotlight started.
        if (showcaseView == null)
            return;
        showcaseView.setOnClickListener(null);
    }

    /**
     * Same flow as the saving showcase but under the caller's key, with the light fill variant:
     * 30% light fill, 10% light shadow, and the shadow not starting on the edge.
     */
    public static void showCircularFilledShowcase(final Activity activity, boolean force, String showcaseKey,
                                                  final ShowcaseItem... showcaseItems) {
        final ShowcaseStateHandler showcaseHandler = ShowcaseStateHandler.getInstance(activity);
        if (!force && showcaseHandler.isViewedShowcase(showcaseKey)) {
            return;
        }
        final List<Target> targets = new ArrayList<>();
        CircleWithShadow circle;// The {@link Shape} that will be used to describe the specific shape of the {@link Target}.
        Target circularTarget;
        for (ShowcaseItem item : showcaseItems) {
            circle = buildCircleShape(activity, item.getTargetView(),
                    R.color.translucent_light_30p, R.color.translucent_light_10p, false);
            circularTarget = buildCircularTarget(activity, item, circle);
            targets.add(circularTarget);
        }
        startShowcase(activity, showcaseKey, targets.toArray(new Target[0]));
    }

    /**
     * Uses the key "DEFAULT" and does not force, so it shows only once per stored state.
     */
    public static void showCircularShowcase(final Activity activity, final ShowcaseItem... showcaseItems) {
        showCircularShowcase(activity, "DEFAULT", showcaseItems);
    }

    /**
     * Does not force, so it is skipped once the saving key is marked viewed.
     */
    public static void showSavingShowcase(final Activity activity, final ShowcaseItem... showcaseItems) {
        showSavingShowcase(activity, false, showcaseItems);
    }

    /**
     * Configures a Spotlight with an 80% dark background, 300 ms timing and the given targets,
     * then adds its view to the decor view and fades it in.
     */
    private static void startShowcase(final Activity activity, String showcaseKey, Target... targets) {
        final ViewGroup layout = activity.findViewById(android.R.id.content);
        final ShowcaseStateHandler showcaseHandler = ShowcaseStateHandler.getInstance(activity);
        final Spotlight spotlight = new Spotlight(activity);
        spotlight.backgroundColorRes = R.color.translucent_dark_80p;
        spotlight.duration = 300L;
        spotlight.interpolator = new DecelerateInterpolator(1f);
        // Copied into a mutable list rather than handed the fixed-size Arrays.asList view.
        spotlight.targets = new ArrayList<>(Arrays.asList(targets));
        spotlight.listener = new SpotlightListener() {
            @Override
            public void onStarted() {
                // The showcase is marked viewed as soon as it starts, so leaving it half-way still
                // counts as seen.
                showcaseHandler.setViewedShowcase(showcaseKey);
                ShowcaseManager.attachClickListener(layout, spotlight);
            }

            @Override
            public void onEnded() {
                ShowcaseManager.removeClickListener(layout);
            }
        };
        // The static Spotlight context must be present and is cast to Activity below; otherwise
        // the showcase fails with a RuntimeException.
        if (Spotlight.getContext() == null) {
            throw new RuntimeException("context is null");
        }
        // Agrega la vista del spotlight a la decor view y la muestra con un fundido.
        View decorView = ((Activity) Spotlight.getContext()).getWindow().getDecorView();
        SpotlightView spotlightView = new SpotlightView(Spotlight.getContext(), spotlight.backgroundColorRes,
                new OverlayClickHandler(spotlight));
        // The new view is stored in Spotlight's static weak reference before being added to the
        // decor view.
        Spotlight.spotlightViewReference = new WeakReference<>(spotlightView);
        ((ViewGroup) decorView).addView(spotlightView);
        if (Spotlight.getSpotlightView() != null) {
            SpotlightView currentView = Spotlight.getSpotlightView();
            long duration = spotlight.duration;
            TimeInterpolator interpolator = spotlight.interpolator;
            SpotlightAnimatorListener animatorListener = new SpotlightAnimatorListener(spotlight);
            // Fades the spotlight view's alpha from 0 to 1 over the spotlight's duration, with
            // SpotlightAnimatorListener receiving the animation events for this spotlight.
            ObjectAnimator animator = ObjectAnimator.ofFloat(currentView, "alpha", new float[]{0f, 1f});
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addListener(animatorListener);
            animator.start();
        }
    }

    /**
     * Build the shape of a circle with shadow for the target view.
     */
    private static CircleWithShadow buildCircleShape(Activity activity, View targetView,
                                                     int backgroundColor, int shadowColor, boolean shadowStartsOnEdge) {
        // The circle radius is taken from the section content horizontal padding dimension, in
        // pixels, and is the same for every target.
        int radius = activity.getResources().getDimensionPixelSize(R.dimen.section_content_horizontal_padding);
        return new CircleWithShadow(activity.getResources(), targetView, radius, backgroundColor, shadowColor, shadowStartsOnEdge);
    }


    /**
     * Method to start the showcase of the targeted views.
     */
    public static void showCircularShowcase(final Activity activity, String showcaseKey, final ShowcaseItem... showcaseItems) {
        showCircularShowcase(activity, false, showcaseKey, showcaseItems);
    }

    /**
     * Uses the fixed saving key and the light fill variant; force true ignores the viewed state.
     */
    public static void showSavingShowcase(final Activity activity, final boolean force,
                                          final ShowcaseItem... showcaseItems) {
        final ShowcaseStateHandler showcaseHandler = ShowcaseStateHandler.getInstance(activity);
        if (!force && showcaseHandler.isViewedShowcase(SAVING_VALUE_SHOWCASE_KEY)) {
            return;
        }
        final List<Target> targets = new ArrayList<>();
        CircleWithShadow circle;// The {@link Shape} that will be used to describe the specific shape of the {@link Target}.
        Target circularTarget;
        for (ShowcaseItem item : showcaseItems) {
            circle = buildCircleShape(activity, item.getTargetView(),
                    R.color.translucent_light_30p, R.color.translucent_light_10p, false);
            circularTarget = buildCircularTarget(activity, item, circle);
            targets.add(circularTarget);
        }
        startShowcase(activity, SAVING_VALUE_SHOWCASE_KEY, targets.toArray(new Target[0]));
    }

    /**
     * Uses the default dark-fill shape for each item; items are shown in the order given.
     */
    public static void showCircularShowcase(final Activity activity, final boolean force, String showcaseKey,
                               final ShowcaseItem... showcaseItems) {
        final ShowcaseStateHandler showcaseHandler = ShowcaseStateHandler.getInstance(activity);
        if (!force && showcaseHandler.isViewedShowcase(showcaseKey)) {
            return;
        }
        final List<Target> targets = new ArrayList<>();
        CircleWithShadow circle;// The {@link Shape} that will be used to describe the specific shape of the {@link Target}.
        Target circularTarget;
        for (ShowcaseItem item : showcaseItems) {
            circle = buildCircleShape(activity, item.getTargetView());
            circularTarget = buildCircularTarget(activity, item, circle);
            targets.add(circularTarget);
        }
        startShowcase(activity, showcaseKey, targets.toArray(new Target[0]));
    }
}
