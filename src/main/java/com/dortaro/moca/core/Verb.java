package com.dortaro.moca.core;

/**
 * Enumeration of predefined verbs which may be associated with event transactions. Verbs may be
 * used to enrich events with additional information about the action performed in the application.
 */
public enum Verb {

    /**
     * Like an item.
     */
    LIKE("like"),
    /**
     * Reverses LIKE.
     */
    UNLIKE("unlike"),

    /**
     * Recommendation details.
     * This is an action of user viewing recommendation details.
     */
    RECO_VIEW("reco_view"),

    /**
     * Search view of search results.
     * This is an action of user viewing details of search result item.
     */
    SEARCH_VIEW("search_view"),

    /**
     * Add product to wish list.
     */
    ADD_TO_WISHLIST("wish"),

    /**
     * Remove product from wish list.
     */
    REMOVE_FROM_WISHLIST("unwish"),

    /**
     * Remove all products from wishlist.
     */
    CLEAR_WISHLIST("clear_wishlist"),

    /**
     * Add product to favorites list.
     */
    ADD_TO_FAVLIST("fav"),

    /**
     * Remove product from favorites list.
     */
    REMOVE_FROM_FAVLIST("unfav"),

    /**
     * Remove all products from favlist.
     */
    CLEAR_FAVLIST("clear_favlist"),
    /**
     * Add product to cart.
     */
    ADD_TO_CART("add_to_cart"),
    /**
     * Remove product from cart.
     */
    REMOVE_FROM_CART("remove_from_cart"),
    /**
     * Remove all products from cart.
     */
    CLEAR_CART("clear_cart"),
    /**
     * Start checkout.
     */
    START_CHECKOUT("start_checkout"),
    /**
     * Complete checkout.
     */
    COMPLETE_CHECKOUT("complete_checkout"),
    /**
     * Wire names can differ from constant names. For example, PURCHASE is sent as "buy" and
     * ADD_TO_WISHLIST as "wish".
     */
    PURCHASE("buy"),
    SHARE("share"),
    RATE("rate");

    private final String name;

    private Verb(String name) {
        this.name = name;
    }

    /**
     * Returns the wire string, not name(). For example, PURCHASE.getName() is "buy", while
     * PURCHASE.name() is "PURCHASE".
     */
    public String getName() {
        return name;
    }

}
