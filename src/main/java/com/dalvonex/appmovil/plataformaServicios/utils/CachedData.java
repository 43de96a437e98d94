/*
 * Keeps app data such as the configuration, the client, vehicles, OBE lists and lookup strings
 * both in memory and in a named preference store inherited from SecurePreferencesHandler. All of
 * it is reached through one process-wide instance. Setters update the field and write the value to
 * the store, JSON-encoded with the inherited gson except for the two raw strings. Getters return
 * the field and, when it is null, first refill it from the stored string. Clear methods null the
 * field and remove its key, and clearPreferences wipes the store and swaps in a fresh instance.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;

import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CachedData extends SecurePreferencesHandler {

    private static final String APP_CONFIGURATION_KEY = "appConfiguration";
    private static final String CLIENT_KEY = "client";
    private static final String LAST_APP_CONFIGURATION_TIME_KEY = "lastAppConfigurationTime";
    private static final String NOTIFICATIONS_NUMBER_KEY = "notificationsNumber";
    private static final String OBES_KEY = "obes";
    private static final String OBE_CONFIGURATION_LIST_KEY = "obesConfiguration";
    private static final String PARKINGS_POPUP = "parkingsPopup";
    private static final String PENDING_CONDITIONS = "pendingConditions";
    private static final String PREFERENCES_NAME = "cachedDataPreferences";
    private static final String PROVINCIAS_KEY = "provincias";
    private static final String TIPOS_GASTO_KEY = "tiposGasto";
    private static final String TIPOS_VIA_KEY = "tiposVia";
    private static final String VEHICLES_KEY = "vehicles";

    /**
     * Shared singleton that clearPreferences replaces, so callers should fetch it through
     * getInstance rather than keep an old reference.
     */
    private static CachedData instance;

    /**
     * These fields act as a read-through cache of the stored values. Null means not loaded yet, so
     * a stored value that parses to null is read again on each get.
     */
    private AppConfiguration appConfiguration;
    private Client client;
    private Boolean displayParkingsPopup;
    private Long lastAppConfigurationTime;
    private Integer numNotifications;
    private List<Obe> obes;
    private List<ObeConfiguration> obesConfiguration;
    private DocumentVersionInfo pendingConditions;
    private String provincias;
    private List<TipoGasto> tiposGastos;
    private String tiposVia;
    private List<Vehicle> vehicles;

    private CachedData(Context context) {
        super(context, PREFERENCES_NAME);
    }

    /**
     * Not synchronized. The context from the first call is the one the instance keeps, and later
     * calls return the same object whatever context they pass.
     */
    public static CachedData getInstance(Context context) {
        if (instance == null) {
            instance = new CachedData(context);
        }
        return instance;
    }

    /**
     * Nulling the field matters as much as removing the key; otherwise getAppConfiguration would
     * keep returning the old cached object.
     */
    public void clearAppConfiguration() {
        appConfiguration = null;
        removePreference(APP_CONFIGURATION_KEY);
    }

    public void clearLastAppConfigurationTime() {
        lastAppConfigurationTime = null;
        removePreference(LAST_APP_CONFIGURATION_TIME_KEY);
    }

    public void clearObesConfigurationList() {
        obesConfiguration = null;
        removePreference(OBE_CONFIGURATION_LIST_KEY);
    }

    public void clearPendingConditions() {
        pendingConditions = null;
        removePreference(PENDING_CONDITIONS);
    }

    /**
     * super.clearPreferences empties the store but leaves this object's cached fields untouched,
     * so a new instance with empty fields replaces it. Anyone still holding this object keeps
     * getting the old cached values.
     */
    @Override
    public void clearPreferences() {
        super.clearPreferences();
        // Forzamos a recarga el singleton
        instance = new CachedData(context);
    }

    public void clearTiposGasto() {
        tiposGastos = null;
        removePreference(TIPOS_GASTO_KEY);
    }

    public void clearVehicles() {
        vehicles = null;
        removePreference(VEHICLES_KEY);
    }

    public AppConfiguration getAppConfiguration() {
        if (appConfiguration == null) {
            appConfiguration = gson.fromJson(loadPreference(APP_CONFIGURATION_KEY), AppConfiguration.class);
        }
        return appConfiguration;
    }

    public Client getClient() {
        if (client == null) {
            client = gson.fromJson(loadPreference(CLIENT_KEY), Client.class);
        }
        return client;
    }

    public Long getLastAppConfigurationTime() {
        if (lastAppConfigurationTime == null) {
            lastAppConfigurationTime = gson.fromJson(loadPreference(LAST_APP_CONFIGURATION_TIME_KEY), Long.class);
        }
        return lastAppConfigurationTime;
    }

    public Integer getNumNotifications() {
        if (numNotifications == null) {
            numNotifications = gson.fromJson(loadPreference(NOTIFICATIONS_NUMBER_KEY), Integer.class);
        }
        return numNotifications;
    }

    public List<Obe> getObes() {
        if (obes == null) {
            // The TypeToken keeps the element type at run time; with a plain List class, Gson
            // would build untyped maps instead of Obe objects.
            obes = gson.fromJson(loadPreference(OBES_KEY), new TypeToken<List<Obe>>() {}.getType());
        }
        return obes;
    }

    public List<ObeConfiguration> getObesConfigurationList() {
        if (obesConfiguration == null) {
            obesConfiguration = gson.fromJson(loadPreference(OBE_CONFIGURATION_LIST_KEY), new TypeToken<List<ObeConfiguration>>() {}.getType());
        }
        return obesConfiguration;
    }

    /**
     * Unlike the other getters, this parses the stored JSON on every call and never fills the
     * pendingConditions field, so each call returns a freshly parsed object.
     */
    public DocumentVersionInfo getPendingConditions() {
        return gson.fromJson(loadPreference(PENDING_CONDITIONS), DocumentVersionInfo.class);
    }

    public String getProvincias() {
        if (provincias == null) {
            // Stored as a raw string with no JSON step, matching setProvincias.
            provincias = loadPreference(PROVINCIAS_KEY);
        }
        return provincias;
    }

    public List<TipoGasto> getTiposGasto() {
        if (tiposGastos == null) {
            tiposGastos = gson.fromJson(loadPreference(TIPOS_GASTO_KEY), new TypeToken<List<TipoGasto>>() {}.getType());
        }
        return tiposGastos;
    }

    public String getTiposVia() {
        if (tiposVia == null) {
            tiposVia = loadPreference(TIPOS_VIA_KEY);
        }
        return tiposVia;
    }

    public List<Vehicle> getVehicles() {
        if (vehicles == null) {
            vehicles = gson.fromJson(loadPreference(VEHICLES_KEY), new TypeToken<List<Vehicle>>() {}.getType());
        }
        return vehicles;
    }

    /**
     * As with every setter here, the field keeps the caller's object itself while the store keeps
     * a JSON snapshot. Later changes to that object show up in the getters but reach storage only
     * on the next set.
     */
    public void setAppConfiguration(AppConfiguration appConfiguration) {
        this.appConfiguration = appConfiguration;
        savePreference(APP_CONFIGURATION_KEY, gson.toJson(appConfiguration));
    }

    public void setClient(Client client) {
        this.client = client;
        savePreference(CLIENT_KEY, gson.toJson(client));
    }

    /**
     * A null time is written as the JSON text null, which reads back as null and so looks the same
     * as never having been set.
     */
    public void setLastAppConfigurationTime(Long time) {
        this.lastAppConfigurationTime = time;
        savePreference(LAST_APP_CONFIGURATION_TIME_KEY, gson.toJson(time));
    }

    /**
     * The int is boxed into the Integer field, so after a set the getter no longer touches
     * storage.
     */
    public void setNumNotifications(int numNotifications) {
        this.numNotifications = numNotifications;
        savePreference(NOTIFICATIONS_NUMBER_KEY, gson.toJson(numNotifications));
    }

    public void setObes(List<Obe> obes) {
        this.obes = obes;
        savePreference(OBES_KEY, gson.toJson(obes));
    }

    public void setObesConfigurationList(List<ObeConfiguration> obesConfigurationList) {
        this.obesConfiguration = obesConfigurationList;
        savePreference(OBE_CONFIGURATION_LIST_KEY, gson.toJson(obesConfigurationList));
    }

    public void setPendingConditions(DocumentVersionInfo pendingConditions) {
        this.pendingConditions = pendingConditions;
        savePreference(PENDING_CONDITIONS, gson.toJson(pendingConditions));
    }

    public void setProvincias(String provincias) {
        this.provincias = provincias;
        savePreference(PROVINCIAS_KEY, provincias);
    }

    public void setTiposGasto(List<TipoGasto> tiposGasto) {
        this.tiposGastos = tiposGasto;
        savePreference(TIPOS_GASTO_KEY, gson.toJson(tiposGasto));
    }

    public void setTiposVia(String tiposVia) {
        this.tiposVia = tiposVia;
        savePreference(TIPOS_VIA_KEY, tiposVia);
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        savePreference(VEHICLES_KEY, gson.toJson(vehicles));
    }
}
