/*
 * Turns a map of service keys to configuration states into clickable home-menu entries, resolving
 * each key through parallel switch lookups for its title, icon, target activity and intent extras.
 * buildHomeMenu drives those lookups and wraps each kept key in an anonymous MenuItem whose click
 * opens the target and then records an analytics event through triggerMenuItemClickEvent.
 * buildServicesMenu reads the services map from the cached app configuration, builds the full menu
 * and keeps only items whose state is among the states it receives. findItem then looks an entry
 * up by id. A new service key needs a case in each lookup to appear and behave fully.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The string constants are the service keys expected in the configuration map; every lookup below
 * switches on them, and getItemTargetExtras reuses the same values as the map screen's filter.
 */
public class HomeMenuHandler {
    public static final String GASOLINERAS = "gasolineras";
    public static final String GASINERAS = "gasineras";
    public static final String PUNTOS_RECARGA_ELECTRICA = "puntos_recarga_electrica";
    public static final String LAVADOS = "lavados";
    public static final String MGM = "";
    public static final String PARQUIMETROS = "parquimetros";
    public static final String PARKINGS = "parkings";
    public static final String AREAS_SERVICIO = "restauracion";
    public static final String AUTOPISTAS = "autopistas";
    public static final String ITV = "itvs";

    /**
     * Construye todos los servicios necesarios para el MenuHome
     */
    public static List<MenuItem> buildHomeMenu(final Activity activity, Map<String, AppConfiguration.ConfigStates> servicesState) {
        List<MenuItem> menuItems = new ArrayList<>();

        // A null map gives an empty, non-null list, so callers can iterate without checking.
        if (servicesState == null) return menuItems;

        // Meter cada servicio en la lista
        for (final String itemId : servicesState.keySet()) {
            String stateText = getItemStateText(activity, servicesState.get(itemId));
            String title = getItemTitle(activity, itemId);
            // An INCOMING state puts its localized text and a newline in front of the title, e.g.
            // "<incoming text>\n<service title>", so the label spans two lines.
            title = stateText + title;
            int icon = getItemIcon (itemId);
            final Class targetActivity = getItemTarget(itemId);
            final Bundle targetActivityExtras = getItemTargetExtras(itemId);

            // An unknown key gets a null title, which concatenates to the text "null" rather than
            // an empty string, so the icon check is what drops it: "foo" gives title "null" and
            // icon 0, and is skipped.
            if (title.isEmpty() || icon == 0){
                continue;
            }
            // The item keeps the raw state from the map so buildServicesMenu can filter on it.
            menuItems.add(new MenuItem(itemId,title, icon, servicesState.get(itemId)) {
                @Override
                public void onClick() {
                    // A key with no target makes the click do nothing, and no event is tracked.
                    if (targetActivity == null) {
                        return;
                    }
                    // Navigation is issued first and the event tracked after it; a key with no
                    // case in triggerMenuItemClickEvent navigates without any event.
                    NavigationHandler.startActivityAnimated(activity, targetActivity, targetActivityExtras);
                    triggerMenuItemClickEvent(itemId);
                }
            });
        }

        return menuItems;
    }

    /**
     * Keys not listed here fall through the switch and track nothing.
     */
    public static void triggerMenuItemClickEvent(final String itemId) {
        switch (itemId) {
            case GASOLINERAS:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_FUEL);
                break;
            case GASINERAS:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_GAS);
                break;
            case PUNTOS_RECARGA_ELECTRICA:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_ELECTRIC);
                break;
            case LAVADOS:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_WASH);
                break;
            case PARQUIMETROS:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_PARKINGMETER);
                break;
            case PARKINGS:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_PARKINGS);
                break;
            case AREAS_SERVICIO:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_SERVICE_AREAS);
                break;
            case AUTOPISTAS:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_HIGHWAYS);
                break;
            case ITV:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MAP_ITV);
                break;
        }
    }

    /**
     * Devuelve el título de cada uno de los items del Menú Home
     */
    public static String getItemTitle(Context context, String key) {
        switch (key) {
            case GASOLINERAS: {
                return context.getString(R.string.home_menu_item_fuel_stations);
            }
            case GASINERAS: {
                return context.getString(R.string.home_menu_item_car_gas_station);
            }
            case PUNTOS_RECARGA_ELECTRICA: {
                return context.getString(R.string.home_menu_item_recharge_points);
            }
            case LAVADOS: {
                return context.getString(R.string.home_menu_item_washing);
            }
            case PARQUIMETROS: {
                return context.getString(R.string.home_menu_item_parkingmeters);
            }
            case PARKINGS: {
                return context.getString(R.string.home_menu_item_parkings);
            }
            case AREAS_SERVICIO: {
                return context.getString(R.string.home_menu_item_service_areas);
            }
            case AUTOPISTAS: {
                return context.getString(R.string.home_menu_item_highway);
            }
            case ITV: {
                return context.getString(R.string.home_menu_item_itv);
            }
        }
        // Keys outside the cases above get null rather than an empty string.
        return null;
    }

    /**
     * Devuelve el icono de cada uno de los items del Menú Home
     */
    public static int getItemIcon (String key){
        switch (key) {
            case GASOLINERAS: {
                return R.drawable.fuel_station_icon_1_5;
            }
            case PUNTOS_RECARGA_ELECTRICA: {
                return R.drawable.charge_point_icon_1_5;
            }
            case LAVADOS: {
                return R.drawable.ic_wash_svg;
            }
            case GASINERAS: {
                return R.drawable.gas_station_icon;
            }
            case PARQUIMETROS: {
                return R.drawable.parking_meter_icon_1_5;
            }
            case PARKINGS: {
                return R.drawable.parking_icon_1_5;
            }
            case AREAS_SERVICIO: {
                return R.drawable.areas_of_service_icon;
            }
            case AUTOPISTAS: {
                return R.drawable.highway_icon_1_5;
            }
            case ITV: {
                return R.drawable.itv_icon;
            }


        }
        return 0;
    }

    /**
     * Devuelve el componente que actua como target de cada uno de los items del Menú Home
     */
    public static Class getItemTarget (String key) {
        // Every listed key except PARQUIMETROS opens the around-me map; the parking meter key
        // opens its own map screen. Unknown keys get null.
        switch (key) {
            case GASOLINERAS:
            case GASINERAS:
                return MapsAroundMeActivity.class;
            case PUNTOS_RECARGA_ELECTRICA:
                return MapsAroundMeActivity.class;
            case LAVADOS:
                return MapsAroundMeActivity.class;
            case PARQUIMETROS:
                return MapsParkingMeterActivity.class;
            case PARKINGS:
                return MapsAroundMeActivity.class;
            case AREAS_SERVICIO:
                return MapsAroundMeActivity.class;
            case AUTOPISTAS:
                return MapsAroundMeActivity.class;
            case ITV:
                return MapsAroundMeActivity.class;
        }
        return null;
    }

    /**
     * Devuelve los extras asociados a cada uno de los items del Menu Home
     */
    public static Bundle getItemTargetExtras (String key) {
        // A new Bundle is built on each call, so each menu item holds its own extras. The key
        // itself is the filter value, e.g. LAVADOS stores "lavados" under POIS_FILTER_KEY.
        Bundle extras = new Bundle();
        switch (key) {
            case GASOLINERAS:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,GASOLINERAS);
                return extras;
            case GASINERAS:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,GASINERAS);
                return extras;
            case PUNTOS_RECARGA_ELECTRICA:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,PUNTOS_RECARGA_ELECTRICA);
                return extras;
            case LAVADOS:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,LAVADOS);
                return extras;
            case PARKINGS:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,PARKINGS);
                return extras;
            case AREAS_SERVICIO:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,AREAS_SERVICIO);
                return extras;
            case AUTOPISTAS:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,AUTOPISTAS);
                return extras;
            case ITV:
                extras.putString(MapsAroundMeActivity.POIS_FILTER_KEY,ITV);
                return extras;
        }
        // PARQUIMETROS has no case here, so its item starts MapsParkingMeterActivity with null
        // extras, as does any unknown key.
        return null;
    }

    /**
     * Devuelve el texto que indica si un item es 'coming soon'
     */
    public static String getItemStateText(Activity activity, AppConfiguration.ConfigStates itemState) {
        // Only INCOMING adds text; every other state gives an empty string and leaves the title
        // unchanged.
        switch(itemState) {
            case INCOMING: return activity.getString(R.string.config_state_incoming_text) + "\n";
        }

        return "";
    }

    /**
     * Keeps the items whose state is one of itemStates, e.g. passing only INCOMING returns just
     * the coming-soon entries. Passing no states returns an empty list.
     */
    public static List<MenuItem> buildServicesMenu(final Activity activity, AppConfiguration.ConfigStates... itemStates) {
        List<MenuItem> menuItems = new ArrayList<>();
        // A missing activity or configuration is logged through Crashlytics as a non-fatal
        // exception and yields an empty list.
        if(activity == null || CachedData.getInstance(activity).getAppConfiguration() == null) {
            Crashlytics.logException(new Throwable("Error al obtener la configuración de la app para construir el menú de servicios."));
            return menuItems;
        }
        Map<String, AppConfiguration.ConfigStates> servicesMap = CachedData.getInstance(activity).getAppConfiguration().getServicesMap();

        List<MenuItem> allMenuItems = HomeMenuHandler.buildHomeMenu(activity, servicesMap);
        List<AppConfiguration.ConfigStates> states = Arrays.asList(itemStates);

        if(allMenuItems == null) {
            return menuItems;
        }

        for(MenuItem item : allMenuItems) {
            // Filtering keeps the order that buildHomeMenu produced.
            if(!states.isEmpty() && states.contains(item.getState())) {
                menuItems.add(item);
            }
        }

        return menuItems;
    }


    /**
     * Matches the id ignoring case and returns the first hit; a null or empty list, or no match,
     * gives null.
     */
    public static MenuItem findItem(List<MenuItem> menuItems, String id) {
        if(menuItems == null || menuItems.isEmpty()) {
            return null;
        }

        for(MenuItem item : menuItems) {
            if(item.getId().equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }
}
