/*
 * Declares the accessors for everything held about one application user: two tag collections, wish
 * and favourite item sets, a cart, four property containers, the last Android Location, and
 * purchase and view histories. It declares only getters, so how these values are filled in and
 * kept current is up to implementations.
 */
package com.dortaro.moca.core;

import android.location.Location;

import com.dortaro.moca.cart.Cart;
import com.dortaro.moca.core.history.PurchaseHistory;
import com.dortaro.moca.core.history.TagCollection;
import com.dortaro.moca.core.history.ViewHistory;

/**
 * The profile defines the user of the application.
 * Includes: tags, history, wishlist, ...
 */
public interface Profile {

    TagCollection getTags();

    TagCollection getCloudTags();

    ItemSet getWishList();

    ItemSet getFavList();

    Cart getCart();

    PropertyContainer getCustomProperties();

    PropertyContainer getCrmProperties();

    Location getLastKnownLocation();

    PurchaseHistory getPurchaseHistory();

    ViewHistory getViewHistory();

    PropertyContainer getAutoProperties();

    PropertyContainer getAllProperties();
}
