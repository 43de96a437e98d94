/*
 * Stores per-user values, a parked car location and two popup flags, in a preferences store named
 * after the client's getClaveUnica value, through SecurePreferencesHandler. One cached instance is
 * reused while its store name matches the given client ignoring case; otherwise a new one is
 * built. The car location and one popup flag go through Gson JSON, while the parkings popup flag
 * is written directly to SharedPreferences as a boolean.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;

import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;

public class UserPersistentData extends SecurePreferencesHandler {

    private static final String CAR_LOCATION_KEY = "carLocation";
    private static final String PARKINGS_POPUP = "parkingsPopup";

    private static final String SHOW_PARKINGMETER_CAR_LOCATION_POPUP_KEY = "showParkingmeterCarLocationPopup";


    private static UserPersistentData instance;

    private CarLocation carLocation;
    private Boolean showParkingmeterCarLocationPopup;
    private String preferencesName;

    private UserPersistentData(Context context, String preferencesName) {
        super(context, preferencesName);
        this.preferencesName = preferencesName;
    }

    /**
     * A null user always builds a new instance with an empty name; otherwise the instance is
     * reused when the names match ignoring case, so "ABC" followed by "abc" reuses one instance.
     */
    public static UserPersistentData getInstance(Context context, Client user) {
        if (instance == null || user == null || !instance.getPreferencesName().equalsIgnoreCase(user.getClaveUnica())) {
            instance = new UserPersistentData(context, user != null ? user.getClaveUnica() : "");
        }
        return instance;
    }

    /**
     * Rebuilds with the same name so that cached fields are dropped; references to the old object
     * keep their values.
     */
    @Override
    public void clearPreferences() {
        super.clearPreferences();
        instance = new UserPersistentData(context, preferencesName);
    }

    public void clearShowParkingmeterCarLocationPopup() {
        showParkingmeterCarLocationPopup = null;
        removePreference(SHOW_PARKINGMETER_CAR_LOCATION_POPUP_KEY);
    }

    public void clearCarLocation() {
        carLocation = null;
        removePreference(CAR_LOCATION_KEY);
    }

    public String getPreferencesName() {
        return preferencesName;
    }

    public CarLocation getCarLocation() {
        if (carLocation == null) {
            String json = loadPreference(CAR_LOCATION_KEY);
            carLocation = gson.fromJson(json, CarLocation.class);
        }
        return carLocation;
    }

    /**
     * A missing key parses to null, so the result defaults to true and the store is read again on
     * the next call; a stored false gives false.
     */
    public boolean getShowParkingmeterCarLocationPopup() {
        if (this.showParkingmeterCarLocationPopup == null) {
            String json = loadPreference(SHOW_PARKINGMETER_CAR_LOCATION_POPUP_KEY);
            showParkingmeterCarLocationPopup = gson.fromJson(json, Boolean.class);
        }
        return this.showParkingmeterCarLocationPopup != null ? showParkingmeterCarLocationPopup : true;
    }

    public void setCarLocation(CarLocation carLocation) {
        this.carLocation = carLocation;
        savePreference(CAR_LOCATION_KEY, gson.toJson(carLocation));
    }

    /**
     * Updates only this field, which getInstance compares and clearPreferences uses to rebuild the
     * instance.
     */
    public void setPreferencesName(String preferencesName) {
        this.preferencesName = preferencesName;
    }

    public void setShowParkingmeterCarLocationPopup(Boolean showParkingmeterCarLocationPopup) {
        this.showParkingmeterCarLocationPopup = showParkingmeterCarLocationPopup;
        savePreference(SHOW_PARKINGMETER_CAR_LOCATION_POPUP_KEY, gson.toJson(showParkingmeterCarLocationPopup));
    }

    /**
     * Reads PARKINGS_POPUP as a plain boolean rather than JSON, giving true when it was never set.
     */
    public boolean loadSavehowPopUpPreferences() {
        preferences.getBoolean(PARKINGS_POPUP, true);
        return preferences.getBoolean(PARKINGS_POPUP, true);
    }

    /**
     * commit() writes synchronously; a null argument throws when it is unboxed for putBoolean.
     */
    public void saveShowPopUpPreferences(Boolean showPopUpPreferences) {
        preferences.edit().putBoolean(PARKINGS_POPUP, showPopUpPreferences).commit();
        String s = "saveShowPopUpPreferences :  " + showPopUpPreferences;
    }
}
