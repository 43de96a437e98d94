package com.dortaro.moca.proximity.drivers.nao;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.proximity.LocationProvider;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.utils.logger.MLog;
import com.dortaro.moca.utils.reflection.ClassUtils;
import com.dortaro.moca.utils.reflection.ReflectionConsts;

import java.util.Collection;

/**
 * Nao related utility functions
 */
public class NaoUtils {

  /**
   * Cached across calls and data stores. Once set, later data stores are not scanned.
   */
  private static String accessKey;

  /**
   * @return true if the NAO sdk and the NAO helper service classes are available.
   */
  public static boolean isNaoAvailable() {
    // Both the NAO SDK class and the helper service class must be loadable.
    if( ClassUtils.existsClass(ReflectionConsts.NAO_SDK_CLASS)
        && ClassUtils.existsClass(ReflectionConsts.NAO_HELPER_CLASS)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Search for the Nao Access key and saves it for static use.
   * @param dataStore Current data store.
   * @return The Nao access key, or null.
   */
  public static String getAccessKey(MOCADataStore dataStore) {
    // Returns null before MOCA is initialized, even when a key is cached.
    if(!MOCA.initialized()) {
      return null;
    }

    String naoKey = NaoUtils.accessKey;

    if(naoKey != null && !"".equals(naoKey)) {
      return naoKey;
    }

    Collection<? extends MOCAPlace> places = dataStore.getPlaces();
    if(places == null) {
      return null;
    }

    for(MOCAPlace place : places) {

      // Every place is expected to be a Place. Places without a location provider are skipped.
      LocationProvider lp = ((Place) place).getLocationProvider();
      if(lp == null) {
        continue;
      }

      String placeLpKey = lp.getAccessKey();
      // A place with a provider but no key is logged and skipped.
      if(placeLpKey == null) {
        MLog.e("Check MOCA Place configuration. There is a place with indoor location enabled without Api key");
        continue;
      }

      naoKey = placeLpKey;

      if(NaoUtils.accessKey != null && ! naoKey.equals(NaoUtils.accessKey)) {
        MLog.w("Warning: Two or more different NAO Cloud keys found");
      }

      MLog.i("Nao Cloud Access Key: " + naoKey);
      NaoUtils.accessKey = naoKey;

      // The first place with a key wins, and the remaining places are not examined.
      return naoKey;
    }

    return null;
  }

}
