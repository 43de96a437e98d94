/*
 * Base screen that every app activity extends. It loads the session, cache and persistent-data
 * singletons and builds the app personalization in onCreate, then wires the toolbar and bottom
 * menu when the subclass calls setContentView. On each resume it highlights the selected
 * bottom-menu option. It also handles back navigation, the confirmed logout flow, the optional Bip
 * Pay menu button and fetching notification screens. Static fields (location, active recharge,
 * parking meter, promo code, consent flag) are shared by every open activity. Subclasses must call
 * setContentView after super.onCreate, because menu wiring reads the personalization and the cache
 * that onCreate prepares; the many empty methods are hooks that subclasses override.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.api.LoginAPI;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivity;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.api.RecargaActivaController;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.TitledImageByD;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.BipPayOptionsFragment;
import com.dalvonex.appmovil.plataformaServicios.notifications.NotificationsHandler;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.LoginAPIv2;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradePromotion;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.FinishActivityDelayedHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.plataformaServicios.utils.UserPersistentData;
import com.dalvonex.appmovil.updateapp.GoogleUpdateManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;
import com.dalvonex.appmovil.utils.NotificationScreen;
import com.dalvonex.appmovil.utils.PersonalizationApp;
import com.google.android.gms.maps.model.LatLng;

import java.util.Properties;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener for the bottom-menu buttons and Transition.TransitionListener so
 * subclasses get onScreenAnimationFinish when the window enter transition ends or is cancelled.
 */
public abstract class BaseActivity extends TrackableActivity implements View.OnClickListener, Transition.TransitionListener {

    //Class data
    public static boolean isshowtutorialpay = false;
    public static boolean showpaybanner = false;
    public static PayTutorialContent payTutorialContent = null;
    /**
     * Set in onCreate and read by most methods, so those methods must run after onCreate.
     */
    public CachedData cache;                                           //!< App terminal cache
    /**
     * @brief Temp current location
     * Temp current location
     */
    public static LatLng currentLocation;
    /**
     * Static, so one value is shared by every activity instance until something reassigns it.
     */
    public static RecargaActiva recargaActiva;
    /**
     * Static and shared across screens; endSession sets it to null before logging out.
     */
    public static ParkingmeterOraMadrid parkingmeterOraMadrid;
    public static ParkingmeterZoneORA zoneOra;
    public static String mgmCode;
    /**
     * Written only by changeBipPayItemsVisibility, so it reflects the last visibility applied to
     * the Bip button.
     */
    public boolean hasBTPayVisible = false; //!< Boleana control de si existe el boton de pay disponible y visible o no.
    /**
     * Static, yet onCreate and onDestroy both set it to false, so creating or destroying any
     * activity resets the value for all of them.
     */
    public static boolean consentuserMC;
    /**
     * Computed once in onCreate from the cached configuration; it is false when no configuration
     * is cached, and later configuration changes are not reread here.
     */
    public boolean hasBipPayEnabled; //!< Enabled services data
    /**
     * Static, so a code set through one activity is returned by getPromoCode on any other.
     */
    private static String promoCode;
    /**
     * Null until addBipButtonMenuOption inflates it; changeBipPayItemsVisibility checks for null
     * before using it.
     */
    public View bottomBipButtonItem; //!< Main menu Bip button view

    //Base Data
    public UserPersistentData persistentData;                   //!< User persistent data (generated codes, last used params, etc)
    public Properties properties;                                       //!< App properties
    public GoogleUpdateManager googleUpdateManager;                  //!< Manager de actualizaciones de la App
    public RecargaActivaController recargaActivaController;       //!< Controler de la recarga activa

    //Screens
    public SessionData session; //!< Gestion datos Session
    /**
     * Found in setContentView and left null when the layout has no R.id.toolbar_layout; toolbar
     * methods check for that.
     */
    public ViewGroup toolbarLayout; //!< Cabecera
    public ImageView backImageView; //!< Imagen back en cabecera
    private TextView toolbarTextView; //!< Titulo de la cabecera
    public ViewGroup bottomMenuLayout; //!< Menú inferior
    public ViewGroup bottomBipButtonLayout; //!< Layout del boton Bip
    /**
     * onCreate sets it to HOME; a subclass that sets another value before onResume gets that
     * option highlighted instead.
     */
    public MenuOptions selectedMenuOption; //!< Menú con opciones que existen
    public TitledImageByD bottomMenuHomeView; //!< Boton ir al home
    public TitledImageByD bottomMenuReservationView; //!< Boton ir reservas
    public TitledImageByD bottomMenuExpensesView; //!< Boton ir a gastos
    public TitledImageByD bottomMenuProfileView; //!< Boton ir a usuario

    /**
     * Makes onFirstLoadCompleted run once per instance, on the first onResume, and not on later
     * resumes.
     */
    private boolean firstLoad = true;

    /*
     *	--------------------------------------
     *	EVENTS
     *	--------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new screen starts without the consent flag, whatever an earlier screen set.
        consentuserMC = false;
        //Historial de navegacion
        NavigationHandler.addToHistory(this);
        //Instancia sessionData

        session = SessionData.getInstance(this);
        // The cache must be obtained before the next line, because persistent data is keyed by the
        // cached client.
        cache = CachedData.getInstance(this);
        persistentData = UserPersistentData.getInstance(this, cache.getClient());
        // Guards against a missing configuration, so a fresh install with nothing cached gets
        // false rather than a crash.
        hasBipPayEnabled = cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled();
        tolog("  CLIENT cache hasBipPayEnabled" + (hasBipPayEnabled));
        //Ficheros de propiedades
        properties = Common_operations.getProperties(this);
        //Opción seleccionada
        selectedMenuOption = MenuOptions.HOME;
        //Personalizacion
        getPersonalization();
        // Built after the session is loaded, so it receives the current language and token.
        recargaActivaController = new RecargaActivaController(this, session.getLanguage(), session.getToken());
    }

    @Override
    public void onDestroy() {
        consentuserMC = false;
        // Takes the screen out of navigation history, which historyCount in onBackPressed relies
        // on; it runs before super.onDestroy.
        NavigationHandler.removeFromHistory(this);
        // Detaches this activity from the enter transition so the transition no longer holds it as
        // a listener.
        removeScreenAnimationListener();
        closeKeyboardIfOpen();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (firstLoad) {
            firstLoad = false;
            // firstLoad is cleared before the hook runs, so the hook fires only once even if it
            // triggers another resume.
            onFirstLoadCompleted();
        }

        // Reapplied on every resume, so a screen reached again through back shows its own option
        // selected.
        updateSelectedMenuOption(selectedMenuOption);
    }

    /**
     * @brief añade la opcion de BIP Pay
     */
    public void addBipButtonMenuOption() {
        // The button is positioned with a ConstraintSet on the menu's parent, so the method exits
        // early unless that parent exists and is a ConstraintLayout.
        if (bottomMenuLayout == null || bottomMenuLayout.getParent() == null ||
                !(bottomMenuLayout.getParent() instanceof ConstraintLayout))
            return;
        ConstraintLayout menuLayout = (ConstraintLayout) bottomMenuLayout.getParent();
        try {
            // A tap opens the pay options or the upgrade screen, depending on the client's group.
            View.OnClickListener onClickListener = v -> showBipPayOptionsFragment();

            // Inflated without attaching, so the id can be set before the view is added at the
            // addView call below.
            bottomBipButtonItem = LayoutInflater.from(this).inflate(R.layout.bottom_main_menu_bip_button_item, menuLayout, false);
            // ConstraintSet addresses views by id, so the inflated view needs this fixed id before
            // connect is called.
            bottomBipButtonItem.setId(R.id.main_menu_bip_button);
            // The shared-element transition name is set only when Bip Pay is enabled in the cached
            // configuration; otherwise it is null.
            bottomBipButtonItem.setTransitionName(cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled() ? "main_menu_bip_button" : null);
            bottomBipButtonItem.setOnClickListener(onClickListener);
            // Added hidden; changeBipPayItemsVisibility decides later whether to show it.
            bottomBipButtonItem.setVisibility(View.GONE);
            menuLayout.addView(bottomBipButtonItem);
            bottomBipButtonLayout.setVisibility(View.GONE);

            //Positioning
            ConstraintSet constraintSet = new ConstraintSet();
            // Starts from the layout's current constraints, so existing children keep their
            // placement when the set is applied.
            ConstraintLayoutUtils.safeClone(constraintSet, menuLayout);
            int baseMargin = getResources().getDimensionPixelSize(R.dimen.section_content_vertical_padding_long);

            // Connecting both start and end to the parent centres the button horizontally.
            constraintSet.connect(bottomBipButtonItem.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            constraintSet.connect(bottomBipButtonItem.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            // Anchors the button to the parent bottom with the long vertical padding as its
            // margin.
            constraintSet.connect(bottomBipButtonItem.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, baseMargin);

            constraintSet.applyTo(menuLayout);
            menuLayout.setConstraintSet(null);

        } catch (Exception e) {
            // Any failure while adding or positioning removes the inflated view, so a
            // half-configured button is not left in the menu.
            if (bottomBipButtonItem != null && menuLayout != null) {
                menuLayout.removeView(bottomBipButtonItem);
                menuLayout.removeView(null);
            }
            e.getMessage();
        }
    }

    /**
     * @brief Convierte dp a pixeles
     */
    public int getPxfromDP(int dp) {
        // Example: 16 dp at density 2.0 gives 32.0, which returns 32; at density 1.33 it gives
        // 21.28, and the int cast truncates that to 21.
        Resources r = getResources();
        /*Basado en la medida correspondiente al nº de dp indicado,
        según las características físicas del dispositivo (densidad)
        el nº de píxeles correspondiente*/
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated before the toolbar and menu views below can be looked up.
        super.setContentView(layoutResID);
        //Toolbar
        toolbarLayout = (ViewGroup) findViewById(R.id.toolbar_layout);
        if (toolbarLayout != null) {
            toolbarTextView = toolbarLayout.findViewById(R.id.toolbar_title);
            backImageView = toolbarLayout.findViewById(R.id.toolbar_home_imageView);
            // The back arrow reuses onBackPressed, so it follows the same logged-in and history
            // rules as the system back key.
            if (backImageView != null) backImageView.setOnClickListener(v -> onBackPressed());
        }

        //Menu
        bottomMenuLayout = (ViewGroup) findViewById(R.id.bottom_main_menu);
        if (bottomMenuLayout != null) {
            bottomMenuHomeView = bottomMenuLayout.findViewById(R.id.home_button);
            bottomMenuExpensesView = bottomMenuLayout.findViewById(R.id.expenses_button);
            bottomMenuReservationView = bottomMenuLayout.findViewById(R.id.reservation_button);
            bottomMenuProfileView = bottomMenuLayout.findViewById(R.id.profile_button);
            bottomBipButtonLayout = bottomMenuLayout.findViewById(R.id.bip_button_layout);
            // personalizacion is built in onCreate, so a subclass that calls setContentView after
            // super.onCreate gets colored buttons here; if it is null the buttons keep the
            // layout's default styling.
            if (personalizacion != null) {
                // Once the bottom menu exists, the home, expenses and reservation buttons are
                // expected in it; only the profile button is null-checked.
                bottomMenuHomeView.setPersonalization(personalizacion.getColorMenu(), personalizacion.getStatelist(personalizacion.getColorMenu()));
                bottomMenuExpensesView.setPersonalization(personalizacion.getColorMenu(), personalizacion.getStatelist(personalizacion.getColorMenu()));
                bottomMenuReservationView.setPersonalization(personalizacion.getColorMenu(), personalizacion.getStatelist(personalizacion.getColorMenu()));
                if(bottomMenuProfileView != null) {
                    bottomMenuProfileView.setPersonalization(personalizacion.getColorMenu(), null);
                    // Hidden here, though checkEmergencyMode just below may show it again as an
                    // exit or discounts button.
                    bottomMenuProfileView.setVisibility(View.GONE);
                }
            }
            bottomMenuHomeView.setOnClickListener(this);
            bottomMenuExpensesView.setOnClickListener(this);
            bottomMenuReservationView.setOnClickListener(this);
            checkEmergencyMode();
        }
    }

    /**
     * @brief Metodo que comprueba si está en el estado emergencia y hace una modificación en visibilidad
     */
    public void checkEmergencyMode() {
        // When the configuration is BSM-only, expenses and reservations are disabled and the
        // profile slot becomes an exit button.
        if (AppConfiguration.isOnlyBSM(cache.getAppConfiguration())) {
            if (bottomMenuExpensesView != null) {
                bottomMenuExpensesView.setEnabled(false);
            }
            if (bottomMenuReservationView != null) {
                bottomMenuReservationView.setEnabled(false);
            }
            if (bottomMenuProfileView != null) {
                bottomMenuProfileView.setImage(getResources().getDrawable(R.drawable.exit_icon));
                if (personalizacion != null) {
                    bottomMenuProfileView.setPersonalization(personalizacion.getColorMenu(), personalizacion.getStatelist(personalizacion.getColorMenu()));
                }
                bottomMenuProfileView.setVisibility(View.VISIBLE);
                bottomMenuProfileView.setText(getString(R.string.exit));
                // In this mode the fourth button logs out through the same confirmation dialog as
                // doLogout.
                bottomMenuProfileView.setOnClickListener(v -> doLogout());
            }
        } else {
            if (bottomMenuExpensesView != null) {
                bottomMenuExpensesView.setEnabled(true);
            }
            if (bottomMenuReservationView != null) {
                bottomMenuReservationView.setEnabled(true);
            }
            if (bottomMenuProfileView != null) {
                // Outside BSM-only mode, the fourth slot shows discounts only when Bip Pay is
                // enabled; otherwise it is hidden.
                if(cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled()) {
                    bottomMenuProfileView.setPicture(R.drawable.ic_icono_menu_descuentos);
                    bottomMenuProfileView.setText(getString(R.string.bottom_main_menu_descuentos));
                    bottomMenuProfileView.setPersonalization(personalizacion.getColorMenu(), null);
                    bottomMenuProfileView.setVisibility(View.VISIBLE);
                    bottomMenuProfileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BaseActivity.this, MgMDiscountsActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the discounts screen the only
                            // activity in its task, so back from it does not return to this
                            // screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    bottomMenuProfileView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs from the first onResume only, after layout and menu wiring, so subclasses can start
     * work that needs the views.
     */
    public void onFirstLoadCompleted() {
        // Intended for overriding
    }


    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // End and cancel both call the hook, so subclasses get it whether the enter animation
        // completes or is interrupted.
        onScreenAnimationFinish();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        onScreenAnimationFinish();
    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }

    /**
     * @brief Muestra u oculta el boton de BIP Pay del menú inferior
     *
     * @param visible
     */
    public void changeBipPayItemsVisibility(boolean visible) {
        // Requires bottomMenuLayout to be set and its parent to be a ConstraintLayout, as
        // addBipButtonMenuOption arranges; otherwise this cast or getParent throws.
        ConstraintLayout menuLayout = (ConstraintLayout) bottomMenuLayout.getParent();
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayoutUtils.safeClone(constraintSet, menuLayout);

        if (bottomBipButtonItem != null) {
            boolean hasBIPPayVisible = cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled();
            // The item is shown only when the caller asks for it and Bip Pay is enabled. For
            // example, visible=true with no cached configuration gives GONE.
            constraintSet.setVisibility(bottomBipButtonItem.getId(), visible && hasBIPPayVisible ? View.VISIBLE : View.GONE);
            constraintSet.applyTo(menuLayout);
            if (bottomBipButtonLayout != null) {
                // The flag follows the visibility applied to the item.
                hasBTPayVisible = bottomBipButtonItem.getVisibility() == View.VISIBLE;
                // The wrapper layout copies the item's resulting visibility, so both are shown or
                // hidden together.
                bottomBipButtonLayout.setVisibility(bottomBipButtonItem.getVisibility());
            }
        } else if (bottomBipButtonLayout != null) {
            // With no inflated button there is nothing to show, so the flag and wrapper are forced
            // to hidden.
            hasBTPayVisible = false;
            bottomBipButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Minimise / maximise bottom menu
     *
     * @param visible
     */
    public void changeBottomMenuVisibility(boolean visible) {
        if (bottomMenuLayout != null) {
            // Sets the height to the menu dimension or to 0 rather than changing visibility;
            // requestLayout is needed for the new height to take effect.
            bottomMenuLayout.getLayoutParams().height = visible ? getResources().getDimensionPixelSize(R.dimen.bottom_main_menu_height) : 0;
            bottomMenuLayout.requestLayout();
        }
    }


    @Override
    public void onBackPressed() {
        tolog("BASE ON BACK ");
        closeKeyboardIfOpen();


        // A logged-in user on a main-menu screen, or on the only screen left in history, does not
        // go back normally. MenuActivity closes the whole app, and any other such screen opens
        // MenuActivity. For example, back on ExpensesActivity opens the menu rather than the
        // previous screen.
        if (session.getToken() != null && (isMenuActivity() || NavigationHandler.historyCount() == 1)) {
            if (this instanceof MenuActivity) {
                tolog("BASE ON BACK A");
                finishAffinity();
            } else {
                tolog("BASE ON BACK B");
                NavigationHandler.startActivityAnimated(this, MenuActivity.class, true);
            }
        } else {
            // No session token, or a non-menu screen with earlier history, uses the standard back
            // behaviour.
            tolog("BASE ON BACK C");
            super.onBackPressed();
            new FinishActivityDelayedHandler(this);
            tolog("BASE ON BACK D");
        }
    }

    @Override
    public void onClick(View view) {
        // The tapped button is highlighted before navigating, so it appears selected even while
        // the transition runs.
        updateSelectedMenuView(view);

        // Each branch is skipped when the user is already on that screen; tapping home inside
        // MenuActivity only updates the highlight.
        if (view == bottomMenuHomeView && !(this instanceof MenuActivity)) {
            NavigationHandler.startActivityAnimatedFromMenu(this, MenuActivity.class, null, true, false, 0);
        } else if (view == bottomMenuExpensesView && !(this instanceof ExpensesActivity)) {
            NavigationHandler.startActivityAnimated(this, ExpensesActivity.class, true);
        } else if (view == bottomMenuReservationView && !(this instanceof ReservationsActivity)) {
            NavigationHandler.startActivityAnimated(this, ReservationsActivity.class, true);
        } else if (view == bottomMenuProfileView && !(this instanceof MgMDiscountsActivity)) {
            NavigationHandler.startActivityAnimated(this, MgMDiscountsActivity.class, false);
        }
    }

    /*
     *	--------------------------------------
     *	INTERFACE METHODS
     *	--------------------------------------
     */

    /**
     * Set the title for the top view
     *
     * @param titleResource Text to set as the title
     */
    public void setToolbarTitle(String titleResource) {
        if (toolbarTextView != null) {
            toolbarTextView.setText(titleResource);
        }
    }

    /**
     * Asks for confirmation first. On confirm it calls the new logout API when login content
     * exists and the old one otherwise, clears the tracking identifiers, and returns to
     * LandingActivity.
     */
    public void doLogout() {
        NotificationDialog dialog = new NotificationDialog(BaseActivity.this) {

            @Override
            public void onCancelClick() {
                dismiss();
            }

            @Override
            public void onConfirmClick() {
                if (session.getLoginContent() != null) {
                    tolog("DO LOGOUT A");
                    doLogoutCommunication();
                } else {
                    tolog("DO LOGOUT B");
                    doOldLogoutCommunication();
                }

                try {
                    // Tracking identifiers are blanked so later events are not tied to the
                    // logged-out user; an IllegalStateException is logged and does not stop the
                    // logout.
                    Crashlytics.setUserEmail(""); //Borramos el email del usuario
                    AppsFlyerLib.getInstance().setCustomerUserId("");
                    AppsFlyerLib.getInstance().setUserEmails("");
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
                dismiss();
                // The server call was only enqueued, so local cleanup and navigation go ahead
                // without waiting for its response.
                cache.clearObesConfigurationList();
                Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
                // CLEAR_TOP removes activities above LandingActivity if it is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseActivity.this.startActivity(intent);
                finish();
            }
        };
        dialog.setMessages(getString(R.string.close_session_lbl_question),
                getString(R.string.close_session_btn_close),
                getString(R.string.close_session_lbl_cancel));
        dialog.show();
    }

    /**
     * Builds and enqueues a request for the given screen's notification. The asynchronous response
     * is routed to one of the overridable show hooks, or to OnNotificationMapClosed when there is
     * nothing to show. It expects cache.getClient() to be non-null.
     */
    public void getNotificationsToScren(String idPantalla, final String idNoticacion) {
        final BaseActivity mybase = BaseActivity.this;
        String tipoAgrupacion = cache.getClient().getTipoAgrupacion();
        // A client without a grouping type is sent as "0".
        if (tipoAgrupacion == null) tipoAgrupacion = "0";
        Call<NotificationScreen> call;
        ContentAPI contentAPI = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENTv3);

        // This is a substring test, so an id such as "133" also takes this branch. That branch
        // uses the other endpoint, which also receives the Bip Pay flag and so needs a cached
        // configuration.
        if (idPantalla.contains("33")) {
            call = contentAPI.getNotificationsScreen3(session.getLanguage(), idPantalla, tipoAgrupacion, "g11", idNoticacion,
                    cache.getAppConfiguration().hasBipPayEnabled());
        } else {
            call = contentAPI.getNotificationsScreen(session.getLanguage(), idPantalla, tipoAgrupacion, "g11", idNoticacion);
        }
        tolog("NOTIFICATION SCREEN PRE " + idNoticacion);
        tolog("NOTIFICATION SCREEN PRE lencua " + session.getLanguage());

        call.enqueue(new Callback<NotificationScreen>() {
            @Override
            public void onResponse(Call<NotificationScreen> call, final Response<NotificationScreen> response) {

                tolog("NOTIFICATION SCREEN RESPONSE " + response);

                final NotificationScreen r = response.body();
                // A missing body, such as a non-2xx response, is treated like a failure and closes
                // the notification flow.
                if(null != r) {

                    // Ids containing "33" are tested first, so an id that contains both "33" and
                    // "34" goes to the MgM hook.
                    if (r.getId_pantalla().contains("33")) {
                        showNotificationMgM(r);
                    } else if (r.getId_pantalla().contains("34") || r.getId_pantalla().contains("35") || r.getId_pantalla().contains("36")) {
                        showLocationNotification(r);
                    } else {
                        // Any other screen id is shown as an error message using the first text of
                        // the response.
                        new MCMsgError(mybase, 996, r.getTextos()[0], true, false);
                    }

                } else {
                    mybase.OnNotificationMapClosed();
                }

            }

            @Override
            public void onFailure(Call<NotificationScreen> call, Throwable t) {

                tolog("NOTIFICATION SCREEN ONFAIL " + t.getLocalizedMessage());
                mybase.OnNotificationMapClosed();
            }

        });
    }

    /**
     * Empty hook; subclasses that request such notification screens override it to display them.
     */
    public void showNotificationMgM(NotificationScreen notificationScreen) {
    }

    public void OnNotificationMapClosed() {

    }

    public void showLocationNotification(NotificationScreen notificationScreen) {
    }

    /**
     * Reads the static code, so it returns whatever the last setPromoCode call on any instance
     * stored.
     */
    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String pcode) {
        this.promoCode = pcode;
    }

    /**
     * Empty hooks for parking and fee updates; subclasses that show those screens override them.
     */
    public void setNewParquimeter(ParkingmeterBSM parkingmeterBSM) {
    }

    public void setNewParquimeterMad(ParkingmeterOraMadrid pmadrid) {

    }

    public void SetTarifaInfoOra(TarifasInfoOra tarifasInfoOra) {

    }

    public void UpdateParkingAmpliation(ParkingmeterOraMadrid pmadrid) {

    }

    public void SetTarifaInfoOraAmpliation(TarifasInfoOra tarifasInfoOra) {

    }

    /**
     * Empty hook; a subclass overrides it to react to the vehicle-registration confirmation
     * result.
     */
    public void OnConfirmationVehicleRegistration(boolean response) {

    }

    /*
     *	--------------------------------------
     *	HELPER METHODS
     *	--------------------------------------
     */

    public void onScreenAnimationFinish() {
        // Intended for overriding
    }

    /**
     * Crea la personalizacion de la App a partir de la configuracion cacheada
     */
    private void getPersonalization() {
        // Built only once and only when a configuration is cached; otherwise personalizacion stays
        // null, and the menu and status-bar code fall back to defaults where they check for null.
        if (cache != null && personalizacion == null && cache.getAppConfiguration() != null) {
            personalizacion = new PersonalizationApp(this, cache.getAppConfiguration().getPersonalizacion());
        }
    }

    /**
     * Fija la opción del menú principal seleccionada
     *
     * @param option
     */
    private void updateSelectedMenuOption(MenuOptions option) {
        updateSelectedMenuView(getMenuOptionView(option));
    }

    /**
     * Retorna la vista correspondiente a la opción de menú
     *
     * @param option
     * @return
     */
    private View getMenuOptionView(MenuOptions option) {
        // A null option is mapped to NOONE, which returns a null view, so no button ends up
        // selected.
        if (option == null) {
            option = MenuOptions.NOONE;
        }

        switch (option) {
            case HOME:
                return bottomMenuHomeView;
            case EXPENSES:
                return bottomMenuExpensesView;
            case RESERVATION:
                return bottomMenuReservationView;
            case PROFILE:
                return bottomMenuProfileView;
            default:
                return null;
        }
    }

    /**
     * Selecciona una u otra vista como la opción del menú seleccionada
     *
     * @param selectedView Vista seleccionada
     */
    private void updateSelectedMenuView(View selectedView) {
        // Clears every button before selecting one, so at most one stays highlighted; the profile
        // button is optional and is null-checked.
        if (bottomMenuLayout != null) {
            bottomMenuHomeView.setSelected(false);
            bottomMenuExpensesView.setSelected(false);
            bottomMenuReservationView.setSelected(false);
            if (bottomMenuProfileView != null) {
                bottomMenuProfileView.setSelected(false);
            }

            if (selectedView != null) {
                selectedView.setSelected(true);
            }
        }
    }

    /**
     * Indica si la actividad es una de las pantallas de menú principal
     *
     * @return
     */
    private boolean isMenuActivity() {
        // These four screens are treated as main-menu screens by onBackPressed.
        return this instanceof MenuActivity ||
                this instanceof ExpensesActivity ||
                this instanceof ReservationsActivity ||
                this instanceof MyProfileActivity;
    }

    /**
     * Cierra el teclado si está abierto
     */
    private void closeKeyboardIfOpen() {
        try {
            // Hide the keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when a view has focus and the input method is accepting
            // text, since the window token comes from the focused view.
            if (inputManager != null && getCurrentFocus() != null && inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    /**
     * Cierra la sesión del usuario mediante una llamada al API
     */
    private void doLogoutCommunication() {

        // The refresh token is read before cleanSharedData clears the session. Local data is
        // cleared right after the request is enqueued, so the user is logged out locally even if
        // the server call fails.
        Call<ServiceResponse<String>> s_call;
        //Conexion API
        LoginAPIv2 loginAPI = (LoginAPIv2) RestClient.get(RestClient.RestClientType.LOGIN_V2);
        //Log out call del API
        s_call = loginAPI.logout(session.getLoginContent().getRefreshToken(), LoginServicesHandler.getUserAgent());
        // Removes the app notification with id 0 so nothing from the old session stays in the
        // tray.
        NotificationsHandler.cancelNotification(this, 0);
        cache.clearPreferences();
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_LOGOUT);
        s_call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // On this API the analytics session is cleared only for a successful response
                // without an error body; a network failure also clears it through fail.
                if (response.errorBody() == null && response.isSuccessful()) {
                    AnalyticsManager.clearUserSession();
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                AnalyticsManager.clearUserSession();
            }

        });

        // Runs straight after enqueue and does not wait for the callback.
        cleanSharedData();
    }

    public void endSession() {
        // Clears the shared ORA Madrid meter, then shows the same confirmation dialog as a manual
        // logout.
        tolog("DO LOGOUT endSession() " + session.toString());
        parkingmeterOraMadrid = null;
        doLogout();
    }

    /**
     * Cierra la sesión del usuario mediante una llamada al API antiguo
     */
    private void doOldLogoutCommunication() {
        LoginAPI loginAPI = (LoginAPI) RestClient.get(RestClient.RestClientType.LOGIN);
        // Token, language and GCM token are read here, before cleanSharedData empties the session
        // at the end of the method.
        Call<ServiceResponse<String>> call = loginAPI.logout(session.getToken(), session.getLanguage(), session.getGcmToken());
        NotificationsHandler.cancelNotification(this, 0);

        cache.clearPreferences();
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_LOGOUT);

        call.enqueue(new CustomCallback<ServiceResponse<String>>(this, null, 0) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // Unlike the new API, the old flow clears the analytics session on any response,
                // whatever its content.
                AnalyticsManager.clearUserSession();
                if (response.isSuccessful() && response.body() != null && !response.body().isHayError()) {

                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                AnalyticsManager.clearUserSession();
            }
        });
        cleanSharedData();
    }

    /**
     * Vacía datos de sesión
     */
    private void cleanSharedData() {
        // Clears only the user-session fields of SessionData; the cache preferences were cleared
        // earlier in each logout method.
        session.clearUserSessionData();
        tolog("DO LOGOUT CLEAN SESSION " + session.toString());
    }

    public void onRecargaActive(RecargaActiva recargaActiva) {

    }

    /**
     * Lets content draw under the status bar and tints it with the personalization header color,
     * or makes it transparent without one.
     */
    public void setTransparentStatusBar() {
        final WindowManager.LayoutParams winParams = getWindow().getAttributes();
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays content out beneath the status bar while
        // keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // FLAG_TRANSLUCENT_STATUS is cleared because setStatusBarColor has no effect while that
        // flag is set.
        getWindow().getAttributes().flags &= ~bits;
        if (BaseActivity.this.personalizacion != null) {
            getWindow().setStatusBarColor(BaseActivity.this.personalizacion.getColorCabecera());
        } else {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Applies the window attributes again so the cleared flag takes effect.
        getWindow().setAttributes(winParams);
    }

    public Client getClient() {
        return cache.getClient();
    }

    /**
     * Writes the static field, so the value is seen by every activity until the next onCreate or
     * onDestroy resets it.
     */
    public void settUserConsentMC(boolean consentuserMC) {
        this.consentuserMC = consentuserMC;
    }

    public void notPKActives() {

    }

    /**
     * Define the possible menu views as an enumerated list
     */
    public enum MenuOptions {
        /**
         * NOONE means no bottom-menu button is highlighted.
         */
        HOME,
        RESERVATION,
        EXPENSES,
        PROFILE,
        NOONE
    }

    public void removeScreenAnimationListener() {
        try {
            // Guarded and wrapped in a catch because it runs from onDestroy, where the window or
            // its transition may be missing.
            if (getWindow() != null && getWindow().getEnterTransition() != null) {
                getWindow().getEnterTransition().removeListener(this);
            }
        } catch (Exception e) {
        }
    }

    public void addScreenAnimationListener() {
        try {
            // With no enter transition, getEnterTransition returns null and addListener throws;
            // the catch then calls the finish hook right away, so subclasses waiting for it still
            // continue.
            getWindow().getEnterTransition().addListener(this);
        } catch (Exception e) {
            onScreenAnimationFinish();
        }

    }

    /**
     * The selected point of interest is kept in SessionData, so other screens can read it through
     * getsavepoi.
     */
    public void savepoi(ByDPoi ByDPoi) { session.setPoiSelected(ByDPoi); }

    public ByDPoi getsavepoi() {
        return session.getPoiSelected();
    }

    public String getlengua() {
        return session.getLanguage();
    }

    //--------------------------------------------------------------------------------------------------------------------

    /**
     * Method to show the BipPayOptionsFragment to pay
     */
    private void showBipPayOptionsFragment() {
        // Clients in the DORA or LITE groups are sent to upgrade promotions instead of the pay
        // options.
        if (Client.checkClientColective(Client.AGRUPACION_DORA, cache.getClient()) || Client.checkClientColective(Client.AGRUPACION_LITE, cache.getClient())){
            NavigationHandler.startActivityAnimated(BaseActivity.this, UpgradePromotionsSelectionActivity.class, false);
        } else {
            // The fragment is looked up by tag so repeated taps do not stack a second options
            // dialog.
            final Fragment dialog = getSupportFragmentManager().findFragmentByTag(BipPayOptionsFragment.TAG);
            if (dialog == null) {
                BipPayOptionsFragment bipPayOptionsFragment = new BipPayOptionsFragment();
                bipPayOptionsFragment.show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Empty hook; a subclass overrides it to check the promotional code for the given request
     * code.
     */
    public void doVerifypromotionalcode(String code, UpgradePromotion upgradePromotion, int reqcode)
    {

    }

    public void showErrorCodePromotion(String message) {

    }
}
