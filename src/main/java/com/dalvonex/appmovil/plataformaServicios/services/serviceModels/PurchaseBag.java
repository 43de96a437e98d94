/*
 * Collects the items of a purchase, each pairing an id with an optional Promotion. addObeId and
 * addObeIds keep a single item per id by replacing a match found through PurchaseBagItem.equals,
 * which ignores case. add and addObes append without that check. isFilled reports whether every
 * item has a promotion.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseBag {

    /**
     * May be null after setItems or the list constructor; add, remove and addObeId then throw
     * NullPointerException, while getItemsSize, getObesIds and isFilled treat it as empty.
     */
    private List<PurchaseBagItem> items;

    public PurchaseBag() {
        this(new ArrayList<>());
    }

    public PurchaseBag(List<PurchaseBagItem> items) {
        this.items = items;
    }

    public void add(PurchaseBagItem item) {
        items.add(item);
    }

    public void addObeId(String obeId) {
        addObeId(obeId, null);
    }

    /**
     * With an item "abc" present, adding "ABC" replaces it in place, so the bag keeps one entry,
     * now holding the new spelling and promotion.
     */
    public void addObeId(String obeId, Promotion promotion) {
        PurchaseBagItem newItem = new PurchaseBagItem(obeId, promotion);
        if (!items.isEmpty() && items.contains(newItem))
            items.set(items.indexOf(newItem), newItem);
        else
            items.add(newItem);
    }

    public void addObeIds(List<String> obeIds, Promotion promotion) {
        if (obeIds != null && !obeIds.isEmpty())
            for (String obeId : obeIds)
                addObeId(obeId, promotion);
    }

    /**
     * An Obe whose promotion id is not in the map gets an item with no promotion; promotionMap
     * must be non-null whenever obes is non-empty.
     */
    public void addObes(List<Obe> obes, Map<String, Promotion> promotionMap) {
        if (obes != null && !obes.isEmpty())
            for (Obe obe : obes)
                items.add(new PurchaseBagItem(obe.getId(), promotionMap.get(obe.getPromotionId())));
    }

    public List<PurchaseBagItem> getItems() {
        return items;
    }

    public int getItemsSize() {
        return items != null ? items.size() : 0;
    }

    public List<String> getObesIds() {
        List<String> list = new ArrayList<>();
        if (items != null && !items.isEmpty())
            for (PurchaseBagItem item : items)
                list.add(item.getObeId());
        return list;
    }

    /**
     * An empty or null bag counts as not filled.
     */
    public boolean isFilled() {
        if (items != null && !items.isEmpty()) {
            for (PurchaseBagItem item : items)
                if (item.getPromotion() == null)
                    return false;
            return true;
        }
        return false;
    }

    public void remove(PurchaseBagItem item) {
        items.remove(item);
    }

    public void setItems(List<PurchaseBagItem> items) {
        this.items = items;
    }
}
