/*
 * Parses a recommendation response: an optional userId, the item list and updatedAt read by
 * RecoList.parse from the same object, and a required execMs.
 */
package com.dortaro.moca.reco.core;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoResponse {

    private RecoList items;

    private long execMs;

    private String userId;

    public static RecoResponse parse(JSONObject responseData) throws JSONException {
        RecoResponse response = new RecoResponse();

        if (responseData.has("userId") && !responseData.isNull("userId")) {
            response.setUserId(responseData.getString("userId"));
        }

        RecoList recoList = RecoList.parse(responseData);
        // Renumbers indexes by position, overriding any index values carried in the JSON.
        recoList.reindex();

        response.setItems(recoList);

        // getLong throws JSONException when execMs is absent, so a response without it fails to
        // parse.
        response.setExecMs(responseData.getLong("execMs"));

        return response;
    }

    public long getExecMs() {
        return execMs;
    }

    public RecoList getItems() {
        return items;
    }

    public String getUserId() {
        return userId;
    }

    public void setExecMs(long execMs) {
        this.execMs = execMs;
    }

    public void setItems(RecoList items) {
        this.items = items;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
