/*
 * Starts app screens through a set of static methods. Every launch first checks whether the cached
 * client's group may open the target screen, and opens the upgrade promotions screen instead when
 * it may not. Otherwise the launch records an analytics event, builds an Intent with any extras,
 * and starts it with a scene transition made from the calling window's views that carry transition
 * names. A static list of activities, kept through addToHistory and removeFromHistory, is emptied
 * and its activities finished when a launch asks to clear the stack. App links are resolved by
 * their last path segment into a target class plus, for map screens, a Bundle from
 * HomeMenuHandler.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.dalvonex.appmovil.activities.MovimientoConfigurationActivity;
import com.dalvonex.appmovil.activities.PrivateZoneActivity;
import com.dalvonex.appmovil.activities.RuleConfigurationActivity;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseMapActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ItvFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LocateMyCarActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyDalvoNexPlansActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProductsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfileActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ParkingmeterComplainActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ParkingmeterPurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseProductsFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles navigation within activities using the Activity.startActivity method.
 * Also supports postponed activity finish.
 * @see #startActivityAnimated(Context, Class, boolean)
 */
public class NavigationHandler
{
    /**
     * Each value is matched against the last path segment in appLinkTargetActivity and
     * appLinkTargetActivityExtras. Map segments must appear in both switches: a map segment
     * missing from the second switch opens the map with null extras.
     */
    public static final String APPLINK_PATH_HOME = "home";
    public static final String APPLINK_PATH_PLANES = "planesDalvoNex";
    public static final String APPLINK_PATH_PROFILE = "myProfile";
    public static final String APPLINK_PATH_RESERVATIONS = "reservations";
    public static final String APPLINK_PATH_EXPENSES = "expenses";
    public static final String APPLINK_VEHICULOS = "vehiculos";
    public static final String APPLINK_MEDIOS_PAGO = "mediosPago";
    public static final String APPLINK_UPGRADE = "procesoUpgrade";
    public static final String APPLINK_PATH_MAP_PARKINGS = "parkingMap";
    public static final String APPLINK_PATH_MAP_PARKINGMETER = "parkingmeterMap";
    public static final String APPLINK_PATH_MAP_FUEL = "fuelMap";
    public static final String APPLINK_PATH_MAP_GAS = "gasMap";
    public static final String APPLINK_PATH_MAP_HIGHWAYS = "highwayMap";
    public static final String APPLINK_PATH_MAP_ELECTRIC = "electricMap";
    public static final String APPLINK_PATH_MAP_WASH = "washMap";
    public static final String APPLINK_PATH_MAP_ITV = "itvMap";
    public static final String APPLINK_PATH_MAP_AREAS = "areasMap";

    /**
     * Activities are kept in the order addToHistory added them and held until removeFromHistory or
     * clearHistory drops them; clearHistory handles the last entry differently from the rest.
     */
    private static final List<Activity> historyList = new ArrayList<>();

    /**
     * Both lists hold fully qualified class names and are compared with activityClass.getName().
     * The Dora list calls getLiteRestrictedActivities() directly rather than reading
     * liteRestrictedActivities, because static fields initialise in textual order and that field
     * is still null when this line runs.
     */
    private static final List<String> doraRestrictedActivities = getDoraRestrictedActivities();
    private static final List<String> liteRestrictedActivities = getLiteRestrictedActivities();
    
    /**
     * Duplicates are allowed: adding the same activity twice stores it twice, and
     * removeFromHistory then drops only the first copy.
     */
    public static void addToHistory(Activity activity)
    {
        historyList.add(activity);
    }

    /**
     * Never returns null. An empty path leaves lastSegment as "", which falls to the default,
     * MenuActivity, as does any unknown or differently cased segment. For example, segments ["x",
     * "fuelMap"] give "fuelMap" and MapsAroundMeActivity. All map segments except parkingmeterMap
     * share that class and differ only in their extras.
     */
    public static Class<? extends Activity> appLinkTargetActivity(Uri link)
    {
        List<String> pathSegments = link.getPathSegments();
        String lastSegment = "";
        if (pathSegments != null && !pathSegments.isEmpty()) {
            lastSegment = pathSegments.get(pathSegments.size()-1);
        }
        tolog("NAVHANDLER Link lastSegment"+ lastSegment);
        switch (lastSegment) {
            case APPLINK_PATH_HOME:
                return MenuActivity.class;
            case APPLINK_PATH_PROFILE:
                return MyProfileActivity.class;
            case APPLINK_PATH_RESERVATIONS:
                return ReservationsActivity.class;
            case APPLINK_PATH_EXPENSES:
                return ExpensesActivity.class;
            case APPLINK_PATH_PLANES:
                return MyDalvoNexPlansActivity.class;
            case APPLINK_VEHICULOS:
                return MyVehiclesActivity.class;
            case APPLINK_MEDIOS_PAGO:
                return MyPaymentMethodsActivity.class;
            case APPLINK_UPGRADE:
                return UpgradePromotionsSelectionActivity.class;
            case APPLINK_PATH_MAP_PARKINGS:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_PARKINGMETER:
                return MapsParkingMeterActivity.class;
            case APPLINK_PATH_MAP_FUEL:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_GAS:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_HIGHWAYS:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_ELECTRIC:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_WASH:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_ITV:
                return MapsAroundMeActivity.class;
            case APPLINK_PATH_MAP_AREAS:
                return MapsAroundMeActivity.class;
            default:
                return MenuActivity.class;
        }
    }
    /**
     * Uses the same last-segment rule as appLinkTargetActivity and returns the HomeMenuHandler
     * extras for the matching map item. Every non-map or unknown segment returns null, so callers
     * must treat the Bundle as optional.
     */
    public static Bundle appLinkTargetActivityExtras(Uri link)
    {
        List<String> pathSegments = link.getPathSegments();
        String lastSegment = "";
        if (pathSegments != null && !pathSegments.isEmpty()) {
            lastSegment = pathSegments.get(pathSegments.size()-1);
        }
        switch (lastSegment) {
            case APPLINK_PATH_MAP_PARKINGS:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.PARKINGS);
            case APPLINK_PATH_MAP_PARKINGMETER:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.PARQUIMETROS);
            case APPLINK_PATH_MAP_FUEL:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.GASOLINERAS);
            case APPLINK_PATH_MAP_GAS:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.GASINERAS);
            case APPLINK_PATH_MAP_HIGHWAYS:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.AUTOPISTAS);
            case APPLINK_PATH_MAP_ELECTRIC:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA);
            case APPLINK_PATH_MAP_WASH:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.LAVADOS);
            case APPLINK_PATH_MAP_ITV:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.ITV);
            case APPLINK_PATH_MAP_AREAS:
                return HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.AREAS_SERVICIO);
            default:
                return null;
        }
    }
    /**
     * Returns at once when the list is empty. Otherwise the most recently added activity is
     * removed and handed to FinishActivityDelayedHandler rather than finished here. Each older
     * entry gets finish() immediately, and the list is emptied, so historyCount() is 0 afterwards.
     */
    public static void clearHistory( )
    {
        if (historyList.isEmpty()) {
            return;
        }
        Activity toFinish = historyList.remove(historyList.size()-1);
        new FinishActivityDelayedHandler(toFinish);
        for (Activity activity : historyList) {
                tolog("Finishing " + activity.getClass().getSimpleName());
                activity.finish();
        }
        historyList.clear();
    }
    /**
     * Six Dora-only screens followed by every Lite screen, so the Dora list is a superset of the
     * Lite list.
     */
    private static List<String> getDoraRestrictedActivities() {
        List<String> doraRestrictedActivities = new ArrayList<>();
        doraRestrictedActivities.add(ParkingmeterComplainActivity.class.getName());
        doraRestrictedActivities.add(ParkingmeterPurchaseDetailsActivity.class.getName());
        doraRestrictedActivities.add(MyPaymentMethodsActivity.class.getName());
        doraRestrictedActivities.add(MovimientoConfigurationActivity.class.getName());
        doraRestrictedActivities.add(PrivateZoneActivity.class.getName());
        doraRestrictedActivities.add(RuleConfigurationActivity.class.getName());
        doraRestrictedActivities.addAll(getLiteRestrictedActivities());
        return doraRestrictedActivities;
    }
    private static List<String> getLiteRestrictedActivities() {
        List<String> liteRestrictedActivities = new ArrayList<>();
        liteRestrictedActivities.add(MyProductsActivity.class.getName());
        liteRestrictedActivities.add(ItvFilterActivity.class.getName());
        liteRestrictedActivities.add(BipPayQRCodeActivity.class.getName());
        liteRestrictedActivities.add(BipPayPinActivity.class.getName());
        liteRestrictedActivities.add(PurchaseDetailsActivity.class.getName());
        liteRestrictedActivities.add(WashPurchaseDetailsActivity.class.getName());
        liteRestrictedActivities.add(WashPurchaseProductsFilterActivity.class.getName());
        liteRestrictedActivities.add(BipPayRegisterActivity.class.getName());
        liteRestrictedActivities.add(BipPayConfigurationActivity.class.getName());
        return liteRestrictedActivities;
    }
    /**
     * Walks the view tree depth-first and pairs each view that has a non-null, non-empty
     * transition name with that name. A child ViewGroup's descendants are added before the child
     * itself, so a named layout holding a named button yields the button's pair first. A root with
     * no children gives an empty list.
     */
    public static List<Pair<View, String>> getSharedElements(ViewGroup root) {
        List<Pair<View, String>> sharedElements = new ArrayList<>();
        for (int i=0; i<root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                sharedElements.addAll(getSharedElements((ViewGroup)child));
            }
            if (child.getTransitionName() != null && !child.getTransitionName().isEmpty()) {
                sharedElements.add(new Pair<>(child, child.getTransitionName()));
                // This only affects logging: main_menu_bip_button is still added here, and only
                // startActivityAnimatedFromMenu takes it out again.
                if (!child.getTransitionName().contentEquals("main_menu_bip_button")) {
                    tolog("getSharedElements child.getTransitionName() " + child.getTransitionName());
                }
            }
        }
        return sharedElements;
    }
    public static int historyCount() {
        return historyList!=null ? historyList.size() : 0;
    }
    /**
     * Returns true after starting UpgradePromotionsSelectionActivity when a Dora client asks for a
     * class on the Dora list, or a Lite client for one on the Lite list. Otherwise it returns
     * false and starts nothing. The redirect re-enters startActivityAnimated, which runs this
     * check on UpgradePromotionsSelectionActivity; that class is on neither list, which is what
     * ends the recursion, so adding it to one would loop for those clients.
     */
    public static boolean interceptDoraOrLiteRestrictedActivities(Context context, Class<? extends Activity> activityClass) {
        Client client = CachedData.getInstance(context).getClient();
        if ( (Client.checkClientColective(Client.AGRUPACION_DORA, client) && doraRestrictedActivities.contains(activityClass.getName())) ||
                (Client.checkClientColective(Client.AGRUPACION_LITE, client) && liteRestrictedActivities.contains(activityClass.getName()))) {
            startActivityAnimated(context, UpgradePromotionsSelectionActivity.class, false); //this line goes to SelectionActivity
            return true;
        }
        return false;
    }

    /**
     * Same test, but the redirect goes through startActivityAnimatedFromMenu; this is the check
     * that method runs first.
     */
    public static boolean interceptDoraOrLiteRestrictedActivitiesMenu(Context context, Class<? extends Activity> activityClass) {
        Client client = CachedData.getInstance(context).getClient();
        if ( (Client.checkClientColective(Client.AGRUPACION_DORA, client) && doraRestrictedActivities.contains(activityClass.getName())) ||
                (Client.checkClientColective(Client.AGRUPACION_LITE, client) && liteRestrictedActivities.contains(activityClass.getName()))) {
            startActivityAnimatedFromMenu(context, UpgradePromotionsSelectionActivity.class, null,false,false,0); //This goes to SELECTION ACTIVITY
            return true;
        }
        return false;
    }
    /**
     * Same test again, but the redirect passes a Bundle with WASH_KEY set, so the upgrade screen
     * receives that key in its extras.
     */
    public static boolean interceptDoraOrLiteRestrictedActivitiesWash(Context context, Class<? extends Activity> activityClass) {
        Client client = CachedData.getInstance(context).getClient();
        if ( (Client.checkClientColective(Client.AGRUPACION_DORA, client) && doraRestrictedActivities.contains(activityClass.getName())) ||
                (Client.checkClientColective(Client.AGRUPACION_LITE, client) && liteRestrictedActivities.contains(activityClass.getName()))) {
            Bundle extras = new Bundle();
            extras.putString(UpgradePromotionsSelectionActivity.WASH_KEY, "whas");
            startActivityAnimated(context, UpgradePromotionsSelectionActivity.class, extras, false); //This goes to SELECTION ACTIVITY
            return true;
        }
        return false;
    }
    /**
     * Removes the first entry equal to the activity; does nothing if it was never added.
     */
    public static void removeFromHistory(Activity activity)
    {
        historyList.remove(activity);
    }


    /**
     * Starts an activity animated.
     * @see #startActivityAnimated(Context, Class, boolean)
     */
    public static void startActivityAnimated(Context context, Class<? extends Activity> activityClass)
    {
        startActivityAnimated(context, activityClass, null, false, false);
    }
    /**
     * Mirrors the six-argument startActivityAnimated, with two differences: it runs the menu
     * restriction check, and it leaves main_menu_bip_button out of the shared-element transition.
     * resultCode is used as the request code of startActivityForResult.
     */
    public static void startActivityAnimatedFromMenu(Context context, Class<? extends Activity> activityClass, Bundle extras, boolean clearStack, boolean resultBack, int resultCode)
    {
        // When the target is restricted, the upgrade screen has already been started, so nothing
        // more happens, not even the analytics event for the requested class.
        if (interceptDoraOrLiteRestrictedActivitiesMenu(context, activityClass)) return;
        AnalyticsManager.trackNavigationEvent(activityClass);
        Intent intent = new Intent(context, activityClass);
        // Clearing the stack empties the pending CallHandler calls and starts the new activity in
        // a fresh task that replaces the current one. It also finishes the tracked activities
        // through clearHistory.
        if (clearStack) {
            CallHandler.getInstance().clearAll();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            clearHistory();
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            tolog("INIT ACTIVITY FROM ACTIVITY");

            List<Pair<View, String>> sharedElements =
                    getSharedElements((ViewGroup) (activity.getWindow().getDecorView()));

            // Removes the main_menu_bip_button pair found during the scan, so that view takes no
            // part in the transition.
            for (int i=0; i<sharedElements.size(); i++) {
                if (sharedElements.get(i).second.contentEquals("main_menu_bip_button")) {
                    sharedElements.remove(i);
                }
            }

            // Building or applying the transition options can throw. The catch then starts the
            // same Intent without options, so the screen still opens, only without the animation.
            try {
                ActivityOptionsCompat activityOptions;
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && activity instanceof BaseMapActivity) {
                    // No shared elements for map screens below API level 23
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity);
                } else {
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            sharedElements.toArray(new Pair[0]));
                }
                // With resultBack, the calling activity gets the outcome in onActivityResult under
                // resultCode.
                if (resultBack) {
                    ((Activity)context).startActivityForResult(intent, resultCode,
                            activityOptions.toBundle());
                } else {
                    context.startActivity(intent, activityOptions.toBundle());
                }
            } catch (Exception e) {
                if (resultBack) {
                    activity.startActivityForResult(intent, resultCode);
                } else {
                    context.startActivity(intent);
                }
            }

        } else {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for Android to start an
            // activity. On this path there is no transition, and resultBack is ignored.
            tolog("INIT ACTIVITY FROM CONTEXT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the car-location flow without an inherited map camera.
     */
    public static void startMyCarLocationActivity(Context context) {
        startMyCarLocationActivity(context, null);
    }

    /**
     * Reads the saved CarLocation for the cached client. If its type is TYPE_ORA, the
     * parking-meter target from HomeMenuHandler opens with its own extras and mapPosition is
     * dropped. Otherwise, including when CarLocation is null, LocateMyCarActivity opens, receiving
     * mapPosition under INHERITED_MAP_POSITION when it is non-null.
     */
    public static void startMyCarLocationActivity(Context context, CameraPosition mapPosition) {
        UserPersistentData perData = UserPersistentData.getInstance(context, CachedData.getInstance(context).getClient());
        CarLocation carLocation = perData.getCarLocation();
        Bundle extras = new Bundle();
        if (mapPosition != null) {
            extras.putParcelable(LocateMyCarActivity.INHERITED_MAP_POSITION, mapPosition);
        }
        if (carLocation!=null && carLocation.getType()== CarLocation.TYPE_ORA) {
            startActivityAnimated(context, HomeMenuHandler.getItemTarget(HomeMenuHandler.PARQUIMETROS), HomeMenuHandler.getItemTargetExtras(HomeMenuHandler.PARQUIMETROS));
        } else {
            startActivityAnimated(context, LocateMyCarActivity.class, extras);
        }
    }

    public static void startActivityAnimated(Context context, Class<? extends Activity> activityClass, boolean clearStack)
    {
        startActivityAnimated(context, activityClass, null, clearStack, false);
    }

    /**
     * Launches with extras, keeping the stack and not asking for a result.
     */
    public static void startActivityAnimated(Context context, Class<? extends Activity> activityClass, Bundle extras)
    {
        startActivityAnimated(context, activityClass, extras, false, false);
    }

    /**
     * Starts an activity animated.
     * @param clearStack if true, empties the calls to be performed and clears the history of activities, finishing the current one.
     * @see CallHandler
     */
    public static void startActivityAnimated(Context context, Class<? extends Activity> activityClass, Bundle extras, boolean clearStack)
    {
        startActivityAnimated(context, activityClass, extras, clearStack, false);
    }
    /**
     * Supplies request code 1, which matters only when resultBack is true.
     */
    public static void startActivityAnimated(Context context, Class<? extends Activity> activityClass, Bundle extras, boolean clearStack, boolean resultBack)
    {
        startActivityAnimated(context, activityClass, extras, clearStack, resultBack, 1);
    }
    /**
     * Every other startActivityAnimated overload ends here. The order is fixed: the restriction
     * check may redirect and stop; then the analytics event is recorded; then the Intent is built,
     * clearing the stack if asked; then it is launched. Unlike the menu variant, the transition
     * uses every named view in the caller's window, main_menu_bip_button included.
     */
    public static void startActivityAnimated(Context context, Class<? extends Activity> activityClass, Bundle extras, boolean clearStack, boolean resultBack, int resultCode)
    {
        if (interceptDoraOrLiteRestrictedActivities(context, activityClass)) return;
        AnalyticsManager.trackNavigationEvent(activityClass);
        Intent intent = new Intent(context, activityClass);
        if (clearStack) {
            CallHandler.getInstance().clearAll();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            clearHistory();
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            tolog("INIT ACTIVITY FROM ACTIVITY");

            List<Pair<View, String>> sharedElements =
                    getSharedElements((ViewGroup) (activity.getWindow().getDecorView()));

            try {
                ActivityOptionsCompat activityOptions;
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && activity instanceof BaseMapActivity) {
                    // No shared elements for map screens below API level 23
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activity);
                } else {
                    activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            sharedElements.toArray(new Pair[0]));
                }
                if (resultBack) {
                    ((Activity)context).startActivityForResult(intent, resultCode,
                            activityOptions.toBundle());
                } else {
                    context.startActivity(intent, activityOptions.toBundle());
                }
            } catch (Exception e) {
                if (resultBack) {
                    activity.startActivityForResult(intent, resultCode);
                } else {
                    context.startActivity(intent);
                }
            }

            } else {
            tolog("INIT ACTIVITY FROM CONTEXT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    /**
     * Has an empty body, so tolog calls in this class write nothing.
     */
    private static void tolog(String message)
    {
    }

}
