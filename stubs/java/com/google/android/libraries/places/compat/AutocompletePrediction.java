/*
 * Stand-in for Google Places' AutocompletePrediction (see Places): one predicted place, as the
 * back end sends it; the given style marks where the typed text matches.
 */
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

import java.util.Locale;

public final class AutocompletePrediction implements Freezable<AutocompletePrediction> {
    private String placeId;
    private String primaryText;
    private String secondaryText;
    transient String query = "";

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(secondaryText == null || secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText, matchStyle);
    }

    /**
     * Styles only the first case-insensitive occurrence of the whole query, whereas Google Places
     * styles the ranges its service reports as matching.
     */
    private CharSequence styled(String text, CharacterStyle matchStyle) {
        if (text == null) return "";
        int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (matchStyle == null || query.isEmpty() || start < 0) return text;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Returns this object, not a frozen copy as Google Places does.
     */
    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
