/*
 * Acts as the root container of a parsed Ristretto UI and as the entry point for drawing it.
 * render() builds a wrapper LinearLayout sized to the display in pixels, passes it to the
 * inherited renderChildViews, and then attaches the wrapper to the context's activity with
 * addContentView. The two-argument render used for nested views always throws, because the root
 * has no parent layout.
 */
package com.dortaro.moca.ui.ristrettoUi;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.dortaro.moca.ui.ristrettoUi.style.Style;
import com.dortaro.moca.ui.ristrettoUi.ui.Container;
import com.dortaro.moca.ui.ristrettoUi.ui.View;

import java.util.List;

public class RistrettoInternalView extends Container implements RistrettoUi {
    private final RistrettoContext ristrettoContext;
    private final WindowFormat windowFormat;
    private LinearLayout rootLayout;

    public enum WindowFormat {
        FULLSCREEN,
        POP_UP;

        /**
         * Only the exact lowercase string "fullscreen" gives FULLSCREEN; anything else, including
         * "Fullscreen" or an empty string, gives POP_UP, and a null value throws
         * NullPointerException.
         */
        public static WindowFormat fromString(String value) {
            if(value.equals("fullscreen")) {
                return FULLSCREEN;
            } else {
                return POP_UP;
            }
        }
    }

    private LinearLayout initRootLayout(Context parentContext) throws RistrettoException {
        LinearLayout wrapper = new LinearLayout(parentContext);
        wrapper.setId(getAndroidViewId());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        DisplayMetrics displayMetrics = parentContext.getResources().getDisplayMetrics();

        // A null metrics object becomes a RistrettoException rather than a NullPointerException
        // when the height is read.
        if(displayMetrics != null) {
            params.height = displayMetrics.heightPixels;
            params.width = displayMetrics.widthPixels;
            wrapper.setLayoutParams(params);
        } else {
            throw new RistrettoException("Unable to get display metrics");
        }

        return wrapper;
    }

    public RistrettoInternalView(String id, RistrettoContext context, WindowFormat windowFormat, StackOrientation stackOrientation, List<View> items, Style style) {
        super(context, id, items, style, stackOrientation);

        this.ristrettoContext = context;
        this.windowFormat = windowFormat;
    }

    @Override
    public void render(RistrettoContext context, LinearLayout layout) throws RistrettoException {
        throw new RistrettoException("This is the root view. Its `render(context, parentLayout)` method should never be called");
    }

    public void render() throws RistrettoException {
        Activity targetActivity = ristrettoContext.getTargetActivity();

        // The wrapper must exist before the children render because they are rendered into it; it
        // is attached to the activity last, once its children have been rendered.
        LinearLayout rootLayout = this.rootLayout = this.initRootLayout(targetActivity);
        this.renderChildViews(this.ristrettoContext, rootLayout);
        targetActivity.addContentView(rootLayout, rootLayout.getLayoutParams());
    }
}
