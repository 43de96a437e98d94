/*
 * Keeps an ordered list of RecoItem objects plus an updatedAt timestamp, and keeps each item's
 * index equal to its position through forceAdd, reindex and sortAndReindex. parse reads the same
 * JSON shape that toJSON writes (an items array and updatedAt), and asList hands callers a capped
 * read-only view.
 */
package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.Recommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoList implements Iterable<RecoItem> {

    /**
     * Items are expected to carry an index equal to their position. setItems and direct edits
     * through getItems do not restore this, so call reindex after them.
     */
    private ArrayList<RecoItem> items;

    private long updatedAt;

    public RecoList() {
        items = new ArrayList<>();
        updatedAt = System.currentTimeMillis();
    }

    public static RecoList parse(JSONObject recoListData) throws JSONException {

        JSONArray itemsJson = recoListData.getJSONArray("items");
        int size = itemsJson.length();
        RecoList recoList = new RecoList(size);

        for (int i = 0; i < size; i++) {
            JSONObject recoItemData = itemsJson.getJSONObject(i);
            RecoItem recoItem = RecoItem.parse(recoItemData);
            recoList.forceAdd(recoItem);
        }

        // An absent updatedAt becomes 0, replacing the current time set by the constructor.
        recoList.setUpdatedAt(recoListData.optLong("updatedAt", 0));

        return recoList;
    }

    /**
     * Copies at most maxSize leading items into a new unmodifiable list; for example, 5 items with
     * maxSize 3 give items 0 to 2. A negative maxSize makes the ArrayList constructor throw.
     */
    public List<Recommendation> asList(int maxSize) {
        ArrayList<Recommendation> newList = new ArrayList<>(maxSize);
        for (int i = 0; i < items.size() && i < maxSize; i++) {
            newList.add(items.get(i));
        }

        return Collections.<Recommendation>unmodifiableList(newList);
    }

    public RecoList(int capacity) {
        items = new ArrayList<>(capacity);
        updatedAt = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecoList recoList = (RecoList) o;

        // Only the items are compared and updatedAt is ignored, so lists with the same items
        // fetched at different times are equal.
        return items.equals(recoList.items);
    }

    /**
     * Overwrites whatever index the item had with its new position; for example, adding to a
     * 3-item list sets index 3.
     */
    public void forceAdd(RecoItem recoItem) {
        int ix = items.size();
        items.add(recoItem);
        recoItem.setIndex(ix);
    }

    /**
     * Returns the backing list itself, so changes made through it affect this RecoList.
     */
    public List<RecoItem> getItems() {
        return items;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public Iterator<RecoItem> iterator() {
        return items.iterator();
    }

    /**
     * Update index to match the order in the list.
     */
    public void reindex() {
        int index = 0;
        for (RecoItem recoItem : items) {
            recoItem.setIndex(index++);
        }
    }

    public void setItems(List<RecoItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int size() {
        return items.size();
    }

    /**
     * Sorts the recommendations ascending by score.
     */
    public void sortAndReindex() {
        // Collections.sort is stable, so items with equal scores keep their current relative order
        // before reindex renumbers them.
        Collections.sort(items, new Comparator<RecoItem>() {
            @Override
            public int compare(RecoItem a, RecoItem b) {
                double scoreA = a.getScore();
                double scoreB = b.getScore();

                if (scoreA < scoreB) {
                    return -1;
                } else if (scoreA > scoreB) {
                    return 1;
                }

                return 0;
            }
        });

        reindex();
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("updatedAt", updatedAt);

        JSONArray items = new JSONArray();
        for (RecoItem item: this.items) {
            items.put(item.toJSON());
        }

        data.put("items", items);

        return data;
    }

    public String toJsonString() throws JSONException {
        return toJSON().toString();
    }
}
