/*
 * Chooses a variant subclass from the "@type" field inside the node's config and delegates parsing
 * to that subclass's fromJson, passing the full params object.
 */
package com.dortaro.moca.campaigns.variant;

import android.content.Context;

import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class VariantNodeFactory {

    private static final String RANDOM_VARIANT = "RandomVariant";
    private static final String SIMPLE_VARIANT = "SimpleVariant";
    private static final String TYPE = "@type";

    public static VariantNode variantFromJson(JSONObject params, Context context, Campaign parentCampaign) throws JSONException {

        JSONObject config = params.getJSONObject("config");
        String type = config.getString(TYPE);
        VariantNode result = null;

        switch (type) {
            case SIMPLE_VARIANT:
                result = SimpleVariant.fromJson(parentCampaign, context, params);
                break;
            case RANDOM_VARIANT:
                result = RandomVariant.fromJson(parentCampaign, context, params);
                break;
            default:
                // Unknown types are logged and produce null; AnyVariant is not built here. Callers
                // must therefore expect a null node, which Journey.addNode ignores.
                MLog.e("Variant node of type " + type + " not supported by this version of SDK");
        }

        return result;
    }

}
