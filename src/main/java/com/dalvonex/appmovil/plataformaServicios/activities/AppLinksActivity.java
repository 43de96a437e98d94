/*
 * Takes an incoming app link, routes it to a destination screen and then closes itself. On
 * creation and on each new intent, handleIntent reads the intent's URI and picks the signed-in or
 * anonymous route, depending on the cached session state, before calling finish. Links whose text
 * contains "/mgm" are parsed by path segment for a code and sent to MgMDiscountsActivity. Other
 * links go to the target that NavigationHandler derives from the URI. Every anonymous launch
 * passes through LandingActivity, while signed-in users are sent straight to the target.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.List;

public class AppLinksActivity extends TrackableActivity {

    /**
     * Marker for MgM links, matched as a substring both against the whole URI text and against the
     * extracted path segment.
     */
    public static final String APPLINK_PATH_MGM = "mgm";

    private void handleIntent(Intent intent) {
        tolog("AppLinksActivity handleIntent ");

        if (intent != null && intent.getData() != null) {

            SessionData sessionData = SessionData.getInstance(this);
            CachedData cachedData = CachedData.getInstance(this);
            tolog("AppLinksActivity handleIntent " + "Data()" + intent.getData().toString());

            // All three of token, cached client and app configuration must be present for the
            // signed-in route; if any one is missing, the link goes down the anonymous route.
            if (sessionData.getToken() != null && cachedData.getClient() != null && cachedData.getAppConfiguration() != null) {
                handleUserSignedInIntent(this, intent.getData());
            } else {
                handleUserAnonymousIntent(this, intent.getData());
            }
        }

        // Runs even for a null intent or one without data, so this screen only dispatches and
        // never stays open.
        finish();
    }

    /**
     * Routes a link for a user without a full session; the real destination travels to
     * LandingActivity under TARGET_ACTIVITY and TARGET_ACTIVITY_EXTRAS.
     */
    private void handleUserAnonymousIntent(Context context, Uri appLinkData) {

        tolog("AppLinksActivity handleUserAnonymousIntent appLinkData " + appLinkData);
        Bundle landingActivityExtras = new Bundle();
        String code = null;

        // The second test alone decides, since any text containing "/mgm/" also contains "/mgm";
        // because the whole URI string is searched, a path like "/promo/mgmx" also enters this
        // branch.
        if (appLinkData.toString().contains("/" + APPLINK_PATH_MGM + "/") || appLinkData.toString().contains("/" + APPLINK_PATH_MGM)) {

            List<String> POS = appLinkData.getPathSegments();
            int size = POS.size();
            tolog("POS size " + size);
            String mgm = null;
            // Only one or two segments are parsed: "/mgm" gives mgm "mgm" and code "", and
            // "/mgm/ABC" gives mgm "mgm" and code "ABC"; any other count leaves both null, which
            // later selects the generic target.
            if (size == 1) {
                if (!POS.isEmpty()) mgm = POS.get(POS.size() - 1);
                else mgm = "";
                code = "";
            }
            if (size == 2) {
                if (!POS.isEmpty()) code = POS.get(POS.size() - 1);
                else code = "";
                if (!POS.isEmpty()) mgm = POS.get(POS.size() - 2);
                else mgm = "";

            }

            // The generic link target is started through LandingActivity only when the segment
            // check below does not match. When it matches, LandingActivity is started once with this
            // same bundle, its target and extras now replaced by the MgM ones.
            landingActivityExtras.putSerializable(LandingActivity.TARGET_ACTIVITY, NavigationHandler.appLinkTargetActivity(appLinkData));
            landingActivityExtras.putBundle(LandingActivity.TARGET_ACTIVITY_EXTRAS, NavigationHandler.appLinkTargetActivityExtras(appLinkData));
            // For "/promo/mgmx", mgm is "promo", so the generic target starts here and the MgM
            // block below is skipped.
            if (mgm == null || !mgm.contains(APPLINK_PATH_MGM)) {
                NavigationHandler.startActivityAnimated(context, LandingActivity.class, landingActivityExtras, true);
            }


            // Reaching this block means one or two segments were parsed, so code is not null: it
            // is "" for a bare "/mgm" path.
            if (mgm != null && mgm.contains(APPLINK_PATH_MGM)) {
                Bundle mgmExtras = new Bundle();
                mgmExtras.putString(MgMDiscountsActivity.CODELINKKEY, code);
                landingActivityExtras.putSerializable(LandingActivity.TARGET_ACTIVITY, MgMDiscountsActivity.class);
                landingActivityExtras.putBundle(LandingActivity.TARGET_ACTIVITY_EXTRAS, mgmExtras);

                NavigationHandler.startActivityAnimated(context, LandingActivity.class, landingActivityExtras, true);

            }
        } else {
            // Links without the marker go to LandingActivity with the target and extras derived
            // from the URI.
            landingActivityExtras.putSerializable(LandingActivity.TARGET_ACTIVITY, NavigationHandler.appLinkTargetActivity(appLinkData));
            landingActivityExtras.putBundle(LandingActivity.TARGET_ACTIVITY_EXTRAS, NavigationHandler.appLinkTargetActivityExtras(appLinkData));
            NavigationHandler.startActivityAnimated(context, LandingActivity.class, landingActivityExtras, true);

        }

    }

    /**
     * Handles app link in case an user has signed in
     *
     * @param context calling context
     * @param appLinkData {@link Intent} data
     */
    private void handleUserSignedInIntent(Context context, Uri appLinkData) {

        tolog("AppLinksActivity handleUserSignedInIntent appLinkData " + appLinkData);
        String code = null;
        String mgm = null;

        // Uses the same segment parsing as the anonymous route, but targets start directly with no
        // LandingActivity; when the text matches but the segment check fails (for example
        // "/promo/mgmx" or a three-segment path), nothing is started and the activity just
        // finishes.
        if (appLinkData.toString().contains("/" + APPLINK_PATH_MGM + "/") || appLinkData.toString().contains("/" + APPLINK_PATH_MGM)) {
            List<String> POS = appLinkData.getPathSegments();
            int size = POS.size();
            tolog("POS size " + size);
            String mgm2 = null;
            if (size == 1) {
                if (!POS.isEmpty()) mgm2 = POS.get(POS.size() - 1);
                else mgm2 = "";
                code = "";
            }
            if (size == 2) {
                if (!POS.isEmpty()) code = POS.get(POS.size() - 1);
                else code = "";
                if (!POS.isEmpty()) mgm2 = POS.get(POS.size() - 2);
                else mgm2 = "";

            }

             mgm = mgm2;
            tolog("NAVHANDLER Link codemgm" + code);
            tolog("NAVHANDLER Link uri" + appLinkData.toString());

            if (mgm != null && mgm.contains(APPLINK_PATH_MGM)) {
                Bundle mgmExtras = new Bundle();
                mgmExtras.putString(MgMDiscountsActivity.CODELINKKEY, code);
                // Goes through launchlinkActivity so an MgMDiscountsActivity already in the task
                // is reused rather than stacked again.
                launchlinkActivity(context, mgmExtras, MgMDiscountsActivity.class);
                tolog(" AppLinksActivity DESTINO LANZADO H");
            }

        } else {
            // Non-MgM links start the derived target directly, using the overload without the
            // LandingActivity flag.
            Class<? extends Activity> targetActivity = NavigationHandler.appLinkTargetActivity(appLinkData);
            Bundle targetArguments = NavigationHandler.appLinkTargetActivityExtras(appLinkData);

            NavigationHandler.startActivityAnimated(context, targetActivity, targetArguments);
        }

    }

/**
 * Supplies the label that onStart reports to AnalyticsManager.
 */
@Override
public String getTrackableScreenName() {
    return getString(R.string.AppLinksActivity_trackingName);
}

    /**
     * Starts the given activity with the given extras, bringing an existing instance to the front.
     *
     * @param context             {@link Context} used to start the activity
     * @param bundleForRootTarget extras for the started activity, may be null
     * @param activity            activity to start
     */
    public void launchlinkActivity(Context context, Bundle bundleForRootTarget, Class<? extends Activity> activity) {

        Intent intent = new Intent(context, activity);

        // With SINGLE_TOP and CLEAR_TOP, an instance already in the task has the activities above
        // it cleared and receives this intent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Null extras are allowed, and the intent is then sent with none.
        if (bundleForRootTarget != null) {
            intent.putExtras(bundleForRootTarget);
        }
        if (context instanceof Activity) {
            androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context);
        }
        context.startActivity(intent);
    }


    /**
     * Asks Firebase Dynamic Links for link data attached to the launching intent, with listeners
     * registered against this activity; the result is only logged and plays no part in routing,
     * which works from the intent URI.
     */
    public void getDeeplinks (){

        tolog( "getDeeplink" );
            FirebaseDynamicLinks.getInstance().getDynamicLink( getIntent() )
                    .addOnSuccessListener( this, new OnSuccessListener< PendingDynamicLinkData >() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Uri deepLink = null;
                            // The data is null when no dynamic link is attached, which leaves
                            // deepLink null.
                            if( pendingDynamicLinkData != null ) {
                                tolog( "pendingDynamicLinkData " + pendingDynamicLinkData.toString() );
                                tolog( "pendingDynamicLinkData extensions" +pendingDynamicLinkData.getExtensions());
                                tolog( "pendingDynamicLinkData link" +pendingDynamicLinkData.getLink());
                                deepLink = pendingDynamicLinkData.getLink();
                            }
                            tolog( "deep link" + deepLink);
                        }
                    } )
                    .addOnFailureListener( this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            tolog( "getDynamicLink:onFailure" + e );
                        }
                    } );
    }

    @Override
public void onStart() {
    super.onStart();

    String screenTrackingLabel = getTrackableScreenName();

    // Reported on every start, so a restarted instance counts again.
    AnalyticsManager.trackScreenView(this, screenTrackingLabel);

    tolog("AppLinksActivity onStart()");
}

    @Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_links);

    tolog("AppLinksActivity");

    // The lookup is asynchronous and is started before handleIntent, which finishes the activity
    // within this same call.
    getDeeplinks();

    handleIntent(getIntent());
}

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tolog("AppLinksActivity onNewIntent");
        // A reused instance routes a later link the same way and finishes again.
        handleIntent(intent);
    }


    @Override
    public void onDestroy() {
        tolog(" AppLinksActivity ondestroy");
        super.onDestroy();


    }


}
