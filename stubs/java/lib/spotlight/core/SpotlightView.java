/*
 * Stand-in for takusemba Spotlight 1.x: the layer over the window. It fills itself with the
 * background colour, cuts the current target's shape out of it and holds the target's overlay.
 */
package lib.spotlight.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lib.spotlight.core.target.Target;

public class SpotlightView extends FrameLayout {

    private final Paint backgroundPaint = new Paint();
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Target target;

    public SpotlightView(Context context, int backgroundColorRes, OverlayClickHandler clickHandler) {
        super(context);
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundPaint.setColor(context.getResources().getColor(backgroundColorRes));
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(clickHandler);
    }

    void show(Target target) {
        this.target = target;
        removeAllViews();
        if (target.getOverlay() != null) {
            addView(target.getOverlay());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        if (target != null) {
            // The cut-out is always drawn at full size (1f); the Spotlight library instead
            // animates it, passing the animator's current value as the scale.
            target.getShape().draw(canvas, target.getPoint(), 1f, shapePaint);
        }
    }
}
