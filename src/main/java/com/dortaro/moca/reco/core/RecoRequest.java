/*
 * Carries the parameters of one recommendation request and serializes them to a JSON body with
 * toJSON. A new request asks for 10 items with the time filter on.
 */
package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.RecoMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoRequest {
    private String userId;
    private String itemType;
    /**
     * Must be set before toJSON, which writes method.name().
     */
    private RecoMethod method;
    private int limit;
    private boolean timeFilter;

    private String locType;
    private String locValue;
    private boolean resolve = false;

    public RecoRequest() {
        this.limit = 10;
        this.timeFilter = true;
    }

    public String getItemType() {
        return itemType;
    }

    public int getLimit() {
        return limit;
    }

    public String getLocType() {
        return locType;
    }

    public String getLocValue() {
        return locValue;
    }

    public RecoMethod getMethod() {
        return method;
    }

    public boolean getTimeFilter() {
        return timeFilter;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isResolve() {
        return resolve;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public void setLocValue(String locValue) {
        this.locValue = locValue;
    }

    public void setMethod(RecoMethod method) {
        this.method = method;
    }

    public void setResolve(boolean resolve) {
        this.resolve = resolve;
    }

    public void setTimeFilter(boolean timeFilter) {
        this.timeFilter = timeFilter;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();

        // org.json's put drops the key when the value is null, so an unset userId or itemType is
        // left out of the output.
        json.put("userId", userId);
        json.put("itemType", itemType);
        json.put("method", method.name());
        json.put("limit", limit);
        json.put("timeFilter", timeFilter);

        // resolve appears only when true, and locValue is written only together with a non-null
        // locType.
        if (resolve) {
            json.put("resolve", resolve);
        }

        if (locType != null) {
            json.put("locType", locType);
            json.put("locValue", locValue);
        }

        return json;
    }

    public String toJsonString() throws JSONException {
        return toJSON().toString();
    }
}
