/*
 * Declares the public face of the install-scoped anonymous user: typed properties inherited from
 * MOCAPropertyContainer, cart and item lists, session count, matching segments, deprecated tag
 * calls, login and cloud save.
 */
package com.dortaro.moca.core;

import android.location.Location;

import com.dortaro.moca.cart.MOCACart;
import com.dortaro.moca.common.MOCACallback;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The instance represents an anonymous user of the application who uses at least one device. Moca
 * creates the instance in your app.
 */
public interface MOCAInstance extends MOCAPropertyContainer {

  void addListener(Listener listener);

  @Deprecated
  void addTag(final String tag);

  @Deprecated
  void addTag(final String tag, final String customValue);

  @Deprecated
  boolean containsTag(final String tag);

  Date getBirthDay();

  MOCACart getCart();

  MOCAItemSet getFavList();

  String getId();

  List<String> getMatchingSegments();

  long getSessionNumber();

  @Deprecated
  Double getTagValue(final String key);

  @Deprecated
  Set<MOCATag> getTags();

  MOCAUser getUser();

  MOCAItemSet getWishList();

  MOCAUser login(final String userId);

  void removeListener(Listener listener);

  @Deprecated
  void removeTag(final String tag);

  void save(final MOCACallback<MOCAInstance> callback);

  /**
   * Instance calls onAfterLogin once a new User is set and onBeforeLogout while the User is still
   * set; setLastLocation triggers onLocationChanged.
   */
  interface Listener {

    void onAfterLogin(MOCAInstance instance, MOCAUser user);

    void onBeforeLogout(MOCAInstance instance, MOCAUser user);

    void onLocationChanged(MOCAInstance instance, Location location);
  }
}
