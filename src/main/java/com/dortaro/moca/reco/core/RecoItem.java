/*
 * Holds one recommended item (id, score, position and optional display name) and converts it to
 * and from a JSON object. RecoList builds and serializes lists of these, and the same object
 * serves as both the recommendation and its item.
 */
package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.Item;
import com.dortaro.moca.reco.Recommendation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoItem implements Recommendation, Item {
    private String itemId;
    private String name;
    private double score;

    private int index;

    /**
     * itemId and score are required, and getString/getDouble throw JSONException when either is
     * absent. A missing index becomes 0, and a missing or JSON-null name leaves name null.
     */
    public static RecoItem parse(JSONObject json) throws JSONException {
        RecoItem recoItem = new RecoItem();

        recoItem.setItemId(json.getString("itemId"));
        recoItem.setScore(json.getDouble("score"));

        recoItem.setIndex(json.optInt("index"));

        if (json.has("name") && !json.isNull("name")) {
            recoItem.setName(json.getString("name"));
        }

        return recoItem;
    }

    /**
     * Equality and hashCode use itemId, score and index but ignore name, so two items that differ
     * only in name are equal. itemId must be non-null for both methods.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecoItem recoItem = (RecoItem) o;

        if (Double.compare(recoItem.score, score) != 0) return false;
        if (!itemId.equals(recoItem.itemId)) return false;
        return index == recoItem.index;

    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getScore() {
        return score;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = itemId.hashCode();
        temp = Double.doubleToLongBits(score);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + index;
        return result;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * name is written only when set, matching parse, so a round trip keeps an unset name absent
     * instead of storing JSON null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("itemId", itemId);
        json.put("score", score);
        json.put("index", index);

        if (name != null) {
            json.put("name", name);
        }

        return json;
    }

    @Override
    public RecoItem getItem() {
        return this;
    }

    @Override
    public Map<String, Object> getProperties() {
        return null;
    }
}
