/*
 * Builds a styled button from XML attributes. The constructor first parses attributes into fields,
 * then applies a cached typeface, a color style, padding derived from text size, gravity,
 * HTML-parsed text and a tint for compound drawables. Padding is recomputed whenever text size,
 * padding ratio or padding scale change, but only while auto padding is on. Compound drawables are
 * retinted with the attribute tint every time they are replaced, so that tint still applies to
 * drawables set after construction.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;

import com.dalvonex.appmovil.R;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonByD extends AppCompatButton {

    private static final int DRAWABLLE_CONSTRAINT_TEXT = 0;
    private static final int DRAWABLLE_CONSTRAINT_BORDER = 1;

    /**
     * Integer values of the typeface attribute. createTypeface maps each one to a system
     * sans-serif family and rejects any other value.
     */
    private static final int LIGHT = 0;
    private static final int NORMAL = 1;
    private static final int BOLD = 2;
    private static final int ROUNDED = 3;
    private static final int MEDIUM = 4;
    /**
     * Static cache keyed by typeface value and shared by every ButtonByD, so a typeface created
     * for one button is reused by later ones.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(4);
    private Styles colorsStyleValue;
    private int typefaceValue;
    private float paddingRatio;
    private float paddingScale;
    private int gravity;
    private boolean autoPadding;
    private ColorStateList drawableTintList;
    private int drawablePadding;
    private int drawableSize;
    private int colortextopersonalizado;

    public ButtonByD(Context context) {
        this(context, null);
    }

    /**
     * ROUNDED has no family of its own and yields the same bold sans-serif as BOLD. A value
     * outside 0 to 4 throws IllegalArgumentException, which aborts the constructor.
     */
    private Typeface createTypeface(int style) throws IllegalArgumentException {
        Typeface tf;
        switch (style) {
            case LIGHT: {
                tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
                break;
            }
            case NORMAL: {
                tf = Typeface.create("sans-serif", Typeface.NORMAL);
                break;
            }
            case MEDIUM: {
                tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                break;
            }
            case BOLD:
            case ROUNDED: {
                tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown 'typeface' attribute value " + style);
        }
        return tf;
    }

    /**
     * Looks the style up in the shared cache, and on a miss creates it and stores it. The context
     * parameter is not read.
     */
    private Typeface obtaintTypeface(Context context, int style) throws IllegalArgumentException {
        Typeface typeface = mTypefaces.get(style);
        if (typeface == null) {
            typeface = createTypeface(style);
            mTypefaces.put(style, typeface);
        }
        return typeface;
    }

    /**
     * Defaults: all caps, BOLD, dark style, ratio 1.5, scale 1.0, auto
     * padding on, centered.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.ButtonByD);

        setAllCaps(values.getBoolean(R.styleable.ButtonByD_android_textAllCaps, true));
        typefaceValue = values.getInt(R.styleable.ButtonByD_typeface, BOLD);
        // The colorsStyle integer is used as an ordinal of Styles, so XML values must follow the
        // enum order. A value past the last constant throws ArrayIndexOutOfBoundsException.
        colorsStyleValue = Styles.values()[values.getInt(R.styleable.ButtonByD_colorsStyle, Styles.COLOR_DARK_STYLE.ordinal())];
        paddingRatio = values.getFloat(R.styleable.ButtonByD_paddingRatio, 1.5f);
        paddingScale = values.getFloat(R.styleable.ButtonByD_paddingScale, 1.0f);
        autoPadding = values.getBoolean(R.styleable.ButtonByD_autoPadding, true);
        drawableTintList = values.getColorStateList(R.styleable.ButtonByD_drawableTint);
        drawablePadding = processDimensionTypedValue(values, R.styleable.ButtonByD_drawablePadding);
        drawableSize = processDimensionTypedValue(values, R.styleable.ButtonByD_drawableSize);
        gravity = values.getInt(R.styleable.ButtonByD_android_gravity, Gravity.CENTER);
        // The TypedArray must not be read after this recycle, so every attribute has to be copied
        // into a field above.
        values.recycle();
    }

    /**
     * Example: 40 px text with scale 1.0 and ratio 1.5 gives 60 px left and right and 40 px top
     * and bottom. Any side that has a compound drawable takes drawablePadding instead, which is 0
     * when that attribute is absent.
     */
    private void setPaddingBasedOnTextSize() {
        float textSizeScaled = getTextSize() * paddingScale;
        int horizontalPadding = (int) (paddingRatio * textSizeScaled);
        int verticalPadding = (int) textSizeScaled;

        // left, top, right, bottom
        Drawable[] drawables = getCompoundDrawables();

        setPadding(
                drawables[0] == null ? horizontalPadding : drawablePadding,
                drawables[1] == null ? verticalPadding : drawablePadding,
                drawables[2] == null ? horizontalPadding : drawablePadding,
                drawables[3] == null ? verticalPadding : drawablePadding);
    }

    public int processDimensionTypedValue(TypedArray values, int styleableId) {
        return processDimensionTypedValue(values, styleableId, 0);
    }

    /**
     * Turning auto padding off only records the flag. Padding already applied stays until
     * something else changes it.
     */
    public void setAutoPadding(boolean autoPadding) {
        this.autoPadding = autoPadding;
        if (this.autoPadding)
            setPaddingBasedOnTextSize();
    }

    /**
     * Each named style sets the text color and the drawable tint from the same color list, plus a
     * background. NO_STYLE and COLOR_DARK_GREY_STYLE fall to the default branch, which only sets
     * an empty background and keeps the current text color. The tint applied here reaches only the
     * drawables present now; drawables set later get drawableTintList instead.
     */
    public void setColorStyle(Styles customStyle) {
        switch (customStyle) {
            case COLOR_DARK_STYLE:
                setTextColor(getResources().getColorStateList(R.color.button_text_1_5));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_1_5));
                setBackgroundResource(R.drawable.button_background_1_5);
                break;
            case COLOR_LIGHT_STYLE:
                setTextColor(getResources().getColorStateList(R.color.button_text_light_1_5));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_light_1_5));
                setBackgroundResource(R.drawable.button_background_light_1_5);
                break;
            case COLOR_BORDER_STYLE:

                setTextColor(getResources().getColorStateList(R.color.button_text_border_1_5));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_border_1_5));
                setBackgroundResource(R.drawable.button_background_border_1_5);
                break;
            case COLOR_BORDER_LIGHT_STYLE:

                setTextColor(getResources().getColorStateList(R.color.button_text_border_light_1_5));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_border_light_1_5));
                setBackgroundResource(R.drawable.button_background_border_light_1_5);
                break;
            case COLOR_BIP_PAY_STYLE:
                setTextColor(getResources().getColorStateList(R.color.button_text_bip_pay_1_5));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_bip_pay_1_5));
                setBackgroundResource(R.drawable.button_background_bip_pay_1_5);
                break;
            case COLOR_BUTTON_NO_BACKGROUND_STYLE:
                setTextColor(getResources().getColorStateList(R.color.button_text_light_1_5));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_light_1_5));
                setBackgroundResource(R.drawable.empty_icon);
                break;
            case COLOR_BUTTON_LIST_LIGHT:
                setTextColor(getResources().getColorStateList(R.color.button_text_button_list_light));
                setDrawablesTint(getResources().getColorStateList(R.color.button_text_button_list_light));
                setBackgroundResource(R.drawable.button_background_button_list_light);
                break;
            default:
                setBackgroundResource(R.drawable.empty_icon);
                break;
        }
    }

    /**
     * Re-applies the attribute tint so replaced drawables match. While drawableTintList is still
     * null, for example before parseAttributes has run, the new drawables stay untinted.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        setDrawablesTint(drawableTintList);
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        setDrawablesTint(drawableTintList);
    }

    /**
     * A null list returns early and leaves any tint already on the drawables unchanged.
     */
    public void setDrawablesTint(ColorStateList colorStateList) {
        if (colorStateList == null)
            return;
        for (Drawable drawable : getCompoundDrawables())
            if (drawable != null)
                drawable.setTintList(colorStateList);
    }

    /**
     * The ratio is stored even when auto padding is off and takes effect the next time auto
     * padding is enabled.
     */
    public void setPaddingRatio(float paddingRatio) {
        this.paddingRatio = paddingRatio;
        setAutoPadding(this.autoPadding);

    }

    public void setPaddingScale(float paddingScale) {
        this.paddingScale = paddingScale;
        setAutoPadding(this.autoPadding);

    }

    /**
     * Takes a packed color value, not a resource id, and replaces the style's per-state color list
     * with one color for every state.
     */
    @SuppressWarnings("WeakerAccess")
    public void setPersonalizacionTexto(int colortextopersonalizado) {
        setTextColor(colortextopersonalizado);
    }

    /**
     * Padding depends on getTextSize, so it is recomputed after the size changes. Only this
     * one-argument overload is overridden.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        setAutoPadding(autoPadding);
    }

    public ButtonByD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns 0, not defaultValue, when the attribute is absent or holds neither a reference nor a
     * dimension. A reference is resolved through the resource id in tv.data, and both cases are
     * converted to whole pixels.
     */
    public int processDimensionTypedValue(TypedArray values, int styleableId, int defaultValue) {
        TypedValue tv = values.peekValue(styleableId);
        if (tv == null)
            return 0;

        if (tv.type == TypedValue.TYPE_REFERENCE) {
            final int resourceId = tv.data;
            return values.getResources().getDimensionPixelSize(resourceId);
        } else if (tv.type == TypedValue.TYPE_DIMENSION) {
            return values.getDimensionPixelSize(styleableId, defaultValue);
        }
        return 0;
    }

    /**
     * Order matters here. parseAttributes fills the fields every later step reads, and the
     * drawable tint runs after setColorStyle so the attribute tint, when given, overrides the
     * style's tint on existing drawables.
     */
    public ButtonByD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        setTypeface(obtaintTypeface(context, typefaceValue));
        setColorStyle(colorsStyleValue);
        setAutoPadding(autoPadding);
        setGravity(gravity);
        // Re-reads the text as HTML, so markup such as <b> becomes bold and &amp; becomes &. Any
        // spans already on the text are dropped by toString.
        setText(Html.fromHtml(getText().toString()));
        setDrawablesTint(drawableTintList);
        if (drawablePadding != 0 && !autoPadding)
            setCompoundDrawablePadding(drawablePadding);
    }
    public static void tolog(String msg) {
    }
    /**
     * Ordinals are the integer values of the colorsStyle attribute, so reordering or inserting
     * constants changes which style XML layouts get.
     */
    public enum Styles {
        COLOR_DARK_STYLE,
        COLOR_LIGHT_STYLE,
        COLOR_BORDER_STYLE,
        COLOR_BORDER_LIGHT_STYLE,
        COLOR_BIP_PAY_STYLE,
        COLOR_BUTTON_NO_BACKGROUND_STYLE,
        COLOR_BUTTON_LIST_LIGHT,
        NO_STYLE, COLOR_DARK_GREY_STYLE
    }
}
