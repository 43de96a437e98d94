/*
 * Builds a form text field whose text size, color style, padding, and compound drawable tint and
 * size come from XML attributes, applied in a fixed order by the constructor. Padding can be
 * derived from text size through auto padding, but setEnabled also resets padding to a bottom
 * inset only, so whichever runs last wins. Errors are shown with a tinted, fixed-size warning
 * icon. Compound drawables can be scaled to a target size and inset by a padding.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dalvonex.appmovil.R;

import androidx.appcompat.widget.AppCompatEditText;

@SuppressWarnings("unused")
public class EditTextByD extends AppCompatEditText {

    private Styles colorsStyleValue;

    private float paddingRatio;
    private float paddingScale;
    private boolean autoPadding;
    private float textSize;

    private ColorStateList drawableTintList;
    private int drawablePadding;
    private int drawableSize;

    private Drawable emptyBackground;
    private Drawable background;

    public EditTextByD(Context context) {
        this(context, null);
    }

    public EditTextByD(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle attribute keeps the standard EditText defaults as the
        // base that these attributes adjust.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * The text size is in pixels and
     * defaults to edittext_form_font_size. Auto padding is off and the style is NO_STYLE unless
     * set.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.EditTextByD);
        // Read as whole pixels, which is why the constructor applies it with COMPLEX_UNIT_PX
        // rather than as sp.
        textSize = values.getDimensionPixelSize(R.styleable.EditTextByD_android_textSize, context.getResources().getDimensionPixelSize(R.dimen.edittext_form_font_size));
        // The colorsStyle integer indexes Styles by ordinal. Without the attribute, NO_STYLE
        // leaves the theme colors untouched.
        colorsStyleValue = Styles.values()[values.getInt(R.styleable.EditTextByD_colorsStyle, Styles.NO_STYLE.ordinal())];

        emptyBackground = values.getDrawable(R.styleable.EditTextByD_emptyBackground);
        autoPadding = values.getBoolean(R.styleable.EditTextByD_autoPadding, false);
        paddingRatio = values.getFloat(R.styleable.EditTextByD_paddingRatio, 1.5f);
        paddingScale = values.getFloat(R.styleable.EditTextByD_paddingScale, 1.0f);
        drawableTintList = values.getColorStateList(R.styleable.EditTextByD_drawableTint);
        drawablePadding = processDimensionTypedValue(values, R.styleable.EditTextByD_drawablePadding);
        drawableSize = processDimensionTypedValue(values, R.styleable.EditTextByD_drawableSize);
        values.recycle();
    }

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
     * Uses the sizes read from attributes. Both are 0 when absent, which keeps the intrinsic size
     * and adds no inset.
     */
    public Drawable resizeDrawable(Drawable drawable) {
        return resizeDrawable(drawable, drawableSize, drawablePadding);
    }
    public void setAutoPadding(boolean autoPadding) {
        this.autoPadding = autoPadding;
        if (this.autoPadding)
            setPaddingBasedOnTextSize();
    }

    /**
     * Styles with an empty branch, and COLOR_BUTTON_LIST_LIGHT and NO_STYLE through default,
     * change nothing, so text, hint and background stay as the theme set them. Only
     * COLOR_DARK_GREY_STYLE gives the hint a different color from the text.
     */
    public void setCustomStyle(Styles customStyle) {
        switch (customStyle) {
            case COLOR_DARK_STYLE:
                setTextColor(getResources().getColorStateList(R.color.edittext_text));
                setHintTextColor(getResources().getColorStateList(R.color.edittext_text));
                setBackgroundResource(R.drawable.edittext_background);
                break;
            case COLOR_LIGHT_STYLE:
                setTextColor(getResources().getColorStateList(R.color.edittext_text_light));
                setHintTextColor(getResources().getColorStateList(R.color.edittext_text_light));
                setBackgroundResource(R.drawable.edittext_background_light);
                break;
            case COLOR_BORDER_STYLE:
                break;
            case COLOR_BORDER_LIGHT_STYLE:
                setTextColor(getResources().getColorStateList(R.color.edittext_text_border_light));
                setHintTextColor(getResources().getColorStateList(R.color.edittext_text_border_light));
                setBackgroundResource(R.drawable.edittext_background_border_light);
                break;
            case COLOR_BIP_PAY_STYLE:
                break;
            case COLOR_BUTTON_NO_BACKGROUND_STYLE:
                break;
            case COLOR_DARK_GREY_STYLE:
                setTextColor(getResources().getColorStateList(R.color.edittext_text_grey));
                setHintTextColor(getResources().getColorStateList(R.color.medium_grey));
                setBackgroundResource(R.drawable.edittext_background_grey);
                break;
            default:
                break;
        }
    }

    /**
     * Insets the current bounds by the padding on all four sides; for example, bounds 0,0,48,48
     * with padding 4 become 4,4,44,44. Each call shrinks them again, and a null drawable is
     * returned as is.
     */
    public Drawable setDrawablePadding(Drawable d, int drawablePadding) {
        if (d == null)
            return d;
        Rect bounds = d.getBounds();
        bounds.set(bounds.left + drawablePadding,
                bounds.top + drawablePadding,
                bounds.right - drawablePadding,
                bounds.bottom - drawablePadding);
        d.setBounds(bounds);
        return d;
    }

    /**
     * The returned drawables are not needed, since resizing changes each drawable's bounds in
     * place. Null entries pass through.
     */
    public void setDrawablesSize(Drawable[] drawables, int drawableSize, int drawablePadding) {
        for (Drawable drawable : drawables)
            resizeDrawable(drawable, drawableSize, drawablePadding);
    }

    public void setDrawablesTint(Drawable[] drawables, ColorStateList colorStateList) {
        if (colorStateList == null)
            return;
        for (Drawable drawable : drawables)
            if (drawable != null)
                drawable.setTintList(colorStateList);
    }

    /**
     * Captures the background present at call time, so it must run after the color style has set
     * its background.
     */
    public void setEmptyBackground(Drawable emptyBackground) {
        this.emptyBackground = emptyBackground;
        this.background = getBackground();
    }

    /**
     * Disabled fields are drawn bold and enabled ones normal. Padding is reset to a bottom inset
     * only, which replaces any auto padding applied earlier.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int verticalBottomPadding = getResources().getDimensionPixelSize(R.dimen.section_content_vertical_padding);
        setTypeface(Typeface.create("sans-serif", enabled ? Typeface.NORMAL : Typeface.BOLD));
        setPadding(0, 0, 0, verticalBottomPadding);
    }

    /**
     * A null error clears both the message and the icon. Otherwise the warning icon is tinted with
     * SRC_ATOP, which recolors its opaque pixels. It is given square small-icon bounds because the
     * two-argument setError draws the icon at the bounds it already has.
     */
    @Override
    public void setError(CharSequence error) {
        if (error == null) {
            setError(null, null);
        } else {
            Drawable errorIcon = getResources().getDrawable(R.drawable.warning_icon_1_5);
            errorIcon.setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
            errorIcon.setBounds(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.icon_size_small),
                    getResources().getDimensionPixelSize(R.dimen.icon_size_small));
            setError(error, errorIcon);
        }
    }
    public void setPaddingRatio(float paddingRatio) {
        this.paddingRatio = paddingRatio;
        setAutoPadding(this.autoPadding);
    }
    public void setPaddingScale(float paddingScale) {
        this.paddingScale = paddingScale;
        setAutoPadding(this.autoPadding);
    }
    /**
     * Recomputes auto padding from the new size. The two-argument setTextSize that the constructor
     * uses is not overridden, so the constructor calls setAutoPadding itself.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        setAutoPadding(autoPadding);
    }
    /**
     * Returns 0 when the attribute is absent or of another type. A reference with a zero id falls
     * back to defaultValue; otherwise the reference, like a plain dimension, is converted to whole
     * pixels.
     */
    public int processDimensionTypedValue(TypedArray values, int styleableId, int defaultValue) {
        TypedValue tv = values.peekValue(styleableId);
        if (tv == null)
            return 0;

        if (tv.type == TypedValue.TYPE_REFERENCE) {
            final int resourceId = values.getResourceId(styleableId, 0);
            return resourceId != 0 ? getResources().getDimensionPixelSize(resourceId) : defaultValue;
        } else if (tv.type == TypedValue.TYPE_DIMENSION) {
            return values.getDimensionPixelSize(styleableId, defaultValue);
        }
        return 0;
    }
    /**
     * @param d                    The Drawable to resize
     * @param width                The new desired size
     * @param drawableRightPadding The new desired padding
     * @return The resized (and padded) Drawable
     */

    public Drawable resizeDrawable(Drawable d, int width, int drawableRightPadding) {
        if (d == null)
            return setDrawablePadding(d, drawableRightPadding);

        Rect bounds = d.getBounds();
        float scale = 1;
        if (width != 0) {
            float bigestSide = (d.getIntrinsicWidth() > d.getIntrinsicHeight()) ? d.getIntrinsicWidth() : d.getIntrinsicHeight();
            scale = (bigestSide != 0) ? (width / bigestSide) : 0;
        }
        bounds.set(
                bounds.left,
                bounds.top,
                bounds.left + (int) (d.getIntrinsicWidth() * scale),
                bounds.top + (int) (d.getIntrinsicHeight() * scale));

        d.setBounds(bounds);
        return setDrawablePadding(d, drawableRightPadding);
    }

    /**
     * Order matters here. Text size comes before auto padding because padding derives from it. The
     * style runs before setEmptyBackground so the captured background is the styled one.
     * setEnabled runs before setAutoPadding so auto padding, when on, replaces the bottom-only
     * padding setEnabled applies. Tint and size affect only drawables present at construction.
     */
    public EditTextByD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setCustomStyle(colorsStyleValue);
        setEmptyBackground(emptyBackground);
        setEnabled(isEnabled());
        setAutoPadding(autoPadding);
        setDrawablesTint(getCompoundDrawables(), drawableTintList);
        setDrawablesSize(getCompoundDrawables(), drawableSize, drawablePadding);
    }

    /**
     * Ordinals are the colorsStyle attribute values, so the order must match the XML definitions.
     * It lists the same constants in the same order as ButtonByD.Styles.
     */
    public enum Styles {
        COLOR_DARK_STYLE,
        COLOR_LIGHT_STYLE,
        COLOR_BORDER_STYLE,
        COLOR_BORDER_LIGHT_STYLE,
        COLOR_BIP_PAY_STYLE,
        COLOR_BUTTON_NO_BACKGROUND_STYLE,
        COLOR_BUTTON_LIST_LIGHT,
        NO_STYLE,
        COLOR_DARK_GREY_STYLE
    }
}
