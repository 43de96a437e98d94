/*
 * Reads an action's overlay format from its dictionary, with full screen as the default.
 */
package com.dortaro.moca.campaigns.action.utils;

import com.dortaro.moca.campaigns.action.ActionConstants;
import com.dortaro.moca.campaigns.action.types.MOCAOverlayFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtils {

    public static MOCAOverlayFormat overlayFormatFromActionDictionary(JSONObject jsonObject) {
        try {
            final JSONObject content = jsonObject.getJSONObject(ActionConstants.MOCA_ACTION_CONTENT_KEY);
            // The format inside the content object wins; only when it is absent or empty is the
            // top-level key read, which defaults to "fullscreen".
            String overlayFormatJson = content.optString(ActionConstants.MOCA_OVERLAY_FORMAT_KEY, "");
            if (overlayFormatJson.isEmpty()) {
                overlayFormatJson = jsonObject.optString(ActionConstants.MOCA_OVERLAY_FORMAT_KEY, "fullscreen");
            }
            return MOCAOverlayFormat.fromString(overlayFormatJson);
        } catch (JSONException ex) {
            // Reached when the content object is missing or is not an object, giving the same
            // result as an absent format.
            return MOCAOverlayFormat.FULLSCREEN;
        }
    }
}
