/*
 * A user of the app whose data includes a property container, an id, birth date, email, tags,
 * favourite and wish lists, a cart and login state, with logout and a save that reports completion
 * through a MOCACallback.
 */
package com.dortaro.moca.core;

import com.dortaro.moca.cart.MOCACart;
import com.dortaro.moca.common.MOCACallback;

import java.util.Date;
import java.util.Set;

public interface MOCAUser extends MOCAPropertyContainer {
    Set<MOCATag> getTags();

    String getId();

    Date getBirthDate();

    void setBirthDate(Date dt);

    String getEmail();

    void setEmail(String email);

    boolean isLoggedIn();

    MOCAItemSet getFavList();

    MOCAItemSet getWishList();

    MOCACart getCart();

    void logout();

    void save(MOCACallback<MOCAUser> complete);
}
