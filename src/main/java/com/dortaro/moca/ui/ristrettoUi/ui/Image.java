/*
 * Shows a remote image: render at once adds an empty ImageView with the scale mode's scale type,
 * then a background thread downloads and decodes the URL and posts the bitmap back to the view.
 * Failures are only logged and leave the view empty.
 */
package com.dortaro.moca.ui.ristrettoUi.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortaro.moca.ui.ristrettoUi.RistrettoContext;
import com.dortaro.moca.ui.ristrettoUi.style.Style;
import com.dortaro.moca.utils.logger.MLog;

import java.io.InputStream;
import java.net.URL;

/**
 * An image loaded from a URL and scaled by its scale mode.
 */
public class Image extends View {

    /**
     * Maps each mode to a platform scale type: AUTO fits the image inside and centres it, FILL
     * crops it to fill, STRETCH ignores its aspect ratio.
     */
    public enum ScaleMode {
        AUTO(ImageView.ScaleType.FIT_CENTER), FILL(ImageView.ScaleType.CENTER_CROP), STRETCH(ImageView.ScaleType.FIT_XY);

        private final ImageView.ScaleType scaleType;

        ScaleMode(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }

        /** Case-insensitive name; AUTO for anything else. */
        public static ScaleMode fromString(String value) {
            // A null value matches nothing and gives AUTO.
            for (ScaleMode m : values()) {
                if (m.name().equalsIgnoreCase(value)) return m;
            }
            return AUTO;
        }
    }

    private final ScaleMode scaleMode;
    private final String src;

    public Image(RistrettoContext context, String id, Style style, ScaleMode scaleMode, String src) {
        super(context, id, style);
        this.scaleMode = scaleMode;
        this.src = src;
    }

    @Override
    public void render(RistrettoContext context, LinearLayout parentLayout) {
        final ImageView view = new ImageView(parentLayout.getContext());
        view.setScaleType(scaleMode.scaleType);
        addStyled(view, parentLayout);
        // The download runs on a new thread for each render; setImageBitmap goes through post
        // because views are touched on the UI thread.
        new Thread(() -> {
            try (InputStream in = new URL(src).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                MLog.w("Cannot load image " + src + ": " + e.getMessage());
            }
        }, "ristretto-image").start();
    }
}
