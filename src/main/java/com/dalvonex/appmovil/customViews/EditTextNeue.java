/*
 * An edit field whose font is selected by the "typeface" attribute from the TextViewNeue
 * styleable. Attribute-taking constructors read the value, fetch or create the matching sans-serif
 * Typeface through a static cache, and set it on the view.
 */
package com.dalvonex.appmovil.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalvonex.appmovil.R;

public class EditTextNeue extends AppCompatEditText {

    /**
     * Class-wide cache keyed by the attribute value 0 to 4. Every EditTextNeue with the same value
     * gets the same Typeface object.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<>(4);
    private static final int LIGHT = 0;
    private static final int NORMAL = 1;
    private static final int BOLD = 2;
    private static final int ROUNDED = 3;
    private static final int MEDIUM = 4;

    /**
     * Without attributes, parseAttributes is never called and the default typeface stays.
     */
    public EditTextNeue(Context context) {
        super(context);
    }

    public EditTextNeue(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    @SuppressLint("CustomViewStyleable")
    public EditTextNeue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // The layout editor preview skips the font lookup entirely.
        if (isInEditMode()) {
            return;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TextViewNeue);
        // Falls back to 0, which is LIGHT, when the attribute is not set in XML.
        int typefaceValue = values.getInt(R.styleable.TextViewNeue_typeface, 0);
        // The styled attributes are returned to the system once the int is held.
        values.recycle();
        setTypeface(obtaintTypeface(context, typefaceValue));
    }

    private Typeface obtaintTypeface(Context context, int typefaceValue) throws IllegalArgumentException {
        Typeface typeface = mTypefaces.get(typefaceValue);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceValue);
            mTypefaces.put(typefaceValue, typeface);
        }
        return typeface;
    }

    private Typeface createTypeface(Context context, int typeface) throws IllegalArgumentException {
        Typeface tf;
        // Values 2 (BOLD) and 3 (ROUNDED) produce the same bold sans-serif. Anything outside 0 to
        // 4 throws IllegalArgumentException during inflation.
        switch (typeface) {
            case LIGHT:
                tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
                break;
            case MEDIUM:
                tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                break;
            case BOLD:
            case ROUNDED:
                tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case NORMAL:
                tf = Typeface.create("sans-serif", Typeface.NORMAL);
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + typeface);
        }
        return tf;
    }
}
