/*
 * Runs the home screen: it builds the toolbar and side drawer, applies the colors and images in
 * the personalization object, and shows a greeting, the savings amount and the pay banner in the
 * header. onCreate finds every header view before setPersonalizacion and
 * processCacheAndPreferences use them. It then starts several network calls whose callbacks update
 * those views, plus the shared cache and the drawer control. Pending conditions are handled before
 * the split-activation prompt. updateContent first paints cached state and then, after a short
 * delay, refreshes the configuration at most every 30 seconds. A change to the language preference
 * recreates the activity.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMPopupHome;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.ParkimeterController;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.ConditionsNotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.CircularMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.TutorialPay;
import com.dalvonex.appmovil.plataformaServicios.pay.views.BannerPay;
import com.dalvonex.appmovil.plataformaServicios.perfil.BdNavigationViewControl;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionPost;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.SavingsBag;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UserStatusBipPay;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.utils.DayTime;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.updateapp.GoogleUpdateManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.CustomImgBack;
import com.dalvonex.appmovil.utils.NotificationScreen;
import com.dalvonex.appmovil.utils.PersonalizationApp;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.listeners.MenuSavingsListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MenuActivity extends BaseActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Key in the per-client preferences file. It reads as true by default, and the split dialog's
	 * cancel button writes false, so that client never sees the dialog again.
	 */
	public static final String SHOW_ACTIVATE_SPLIT_DIALOG = "showActivateSplitDialog";
	/**
	 * Thirty seconds in milliseconds: the shortest gap between configuration requests, unless the
	 * cached configuration is BSM-only.
	 */
	private static final long CONFIGURATION_REQUEST_INTERVAL = 30 * 1000;

	/**
	 * Computed once in onCreate from the current hour. It picks the greeting text and whether the
	 * day or night header image is used. Resuming later does not recompute it.
	 */
	private DayTime.Times dayTime;

	private DrawerLayout drawer;
	private Toolbar toolbar;
	private CircularMenuFragment homeMenuFragment;
	private CustomImgBack headerGreetingImageView;
	private TextView headerGreetingTimeTextView;
	private TextView headerGreetingUsernameTextView;
	private ImageView headerCarLocationDotImageView;
	private ImageView headerCarLocationImageView;
	/**
	 * Set INVISIBLE in onCreate. It becomes visible only when the savings call answers, showing
	 * the balance, or zero on a reported error.
	 */
	public TextView headerBipYouAmountTextView;
	private ViewGroup headerBipYouLayout;

	private BannerPay banner;
	private TextView preproductionTextView;
	/**
	 * Preferences file named after the client's unique key. It stays null without a token or
	 * cached client, and then the split dialog cannot be shown.
	 */
	private SharedPreferences userPreferences;
	private SimpleTextDialog activateSplitDialog;
	public ParkimeterController parkimeterController;
	public static boolean isDraweropen = false;
	/**
	 * Static, so it is shared by all instances. Each onCreate resets it to false; the header image
	 * callback sets true on load and false on failure.
	 */
	private static Boolean imgbackloaded;
	// Keep the image targets alive while they load: Picasso holds them only weakly
	private Target logoImageTarget, headerImageTarget;
	private MgMPopupHome mgpPopup;
	private BdNavigationViewControl navigationViewControl;

	@Override
	public String getTrackableScreenName() {
		return getString(R.string.MenuActivity_trackingName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before loadDrawer looks up the toolbar, drawer and
		// navigation view.
		setContentView(R.layout.activity_menu_drawer);
		loadDrawer();
		mocaTrackScreen("bd_screen_home", this);
		mgpPopup = new MgMPopupHome(this);
		parkimeterController = new ParkimeterController(this,session);
		imgbackloaded = false;
		addBipButtonMenuOption();
		setTransparentStatusBar();
		addScreenAnimationListener();
		dayTime = DayTime.getDayTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		selectedMenuOption = MenuOptions.HOME;
		// Views
		homeMenuFragment = (CircularMenuFragment) getSupportFragmentManager().findFragmentById(R.id.circular_menu_fragment);
		headerGreetingImageView = findViewById(R.id.header_background_imageView);
		headerGreetingTimeTextView = findViewById(R.id.header_greeting_time_textView);
		headerGreetingUsernameTextView = findViewById(R.id.header_greeting_username_textView);
		headerCarLocationDotImageView = findViewById(R.id.header_car_location_dot_imageView);
		headerCarLocationImageView = findViewById(R.id.header_car_location_imageView);
		headerBipYouLayout = findViewById(R.id.header_bip_you_layout);
		headerBipYouAmountTextView = findViewById(R.id.header_bip_you_amount_textView);
		headerBipYouLayout.setOnClickListener(new MenuSavingsListener(this));
		TrackableActivity.tolog("CLIENT  "+ getClient().toString());
		// Tapping the car icon opens the car location screen.
		headerCarLocationImageView.setOnClickListener(new SlowClickListener() {
			@Override
			public void onSlowClick(View v) {
				NavigationHandler.startMyCarLocationActivity(MenuActivity.this);
			}
		});
		preproductionTextView = findViewById(R.id.preproduction_label_textView);
		// The label may be missing from the layout, hence the null check. When present it is
		// always hidden here.
		if (preproductionTextView != null) {
			preproductionTextView.setBackgroundColor(personalizacion.getColorCabecera());
			preproductionTextView.setVisibility(View.GONE);
		}
		setPersonalizacion();
		// Stays hidden until doSumDiscountCommunication has an answer.
		headerBipYouAmountTextView.setVisibility(View.INVISIBLE);

		// Paints cached content and loads the per-client preferences before any network refresh.
		// The split check below needs those preferences.
		processCacheAndPreferences();

		// Pending conditions take priority. The split dialog is only considered when none are
		// pending, so onCreate never stacks the two dialogs.
		if (cache.getPendingConditions() != null) {
			UserConditionsHandler conditionsHandler = new UserConditionsHandler(this, cache.getPendingConditions());
			conditionsHandler.showPendingConditionsPopup(new ConditionsNotificationDialog(this) {
				@Override
				public void onCancelClick() {
					// Declining the conditions logs the user out and returns to the landing
					// screen.
					Common_operations.doLogoutCommunication(MenuActivity.this, false, null);
					NavigationHandler.startActivityAnimated(MenuActivity.this, LandingActivity.class);
				}

				@Override
				public void onConfirmClick() {
					// setLoadingViews here is the dialog's own method. The dialog stays open and
					// shows loading until the accept call answers.
					setLoadingViews(true);
					doAcceptConditionsService(this);
				}
			});
		} else {
			checkSplitStatus();
		}
		// Asks for screen notifications using fixed codes. getMgmNotification does the same with
		// the MgM code.
		getNotificationsToScren("32", "0,0");
		checkActiveParkimeters();
		checkActiveRecarga();
		getMgmNotification();
		// Pay status is only requested when pay is enabled. true allows the tutorial to be fetched
		// if it applies.
		if (hasBipPayEnabled){
		doUserStatusCommunication(true);
		}
		// The savings amount is requested only for clients outside the collective tested here. For
		// the others the amount stays invisible.
		if (!Client.checkClientColective(Client.AGRUPACION_CAIXA, cache.getClient())){
			doSumDiscountCommunication();
		}

	}

	/**
	 * Accepts the pending conditions and closes the dialog when the service answers successfully
	 */
	private void doAcceptConditionsService(final ConditionsNotificationDialog dialog) {
		// A null cached document sends an empty post with no type or subtype.
		CrmAPIv2 service = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
		DocumentVersionPost post = new DocumentVersionPost();
		DocumentVersionInfo pendingConditions = cache.getPendingConditions();
		if (pendingConditions != null) {
			post.setType(pendingConditions.getType());
			post.setSubtype(pendingConditions.getSubtype());
		}
		service.acceptDocument(session.getToken(), session.getLanguage(), post)
				.enqueue(new BaseCallback<ResponseBody>(this, 0, Collections.singletonList(400)) {
					@Override
					public void informError(int codError, String message) {
						super.informError(codError, message);
						dialog.setLoadingViews(false);
					}

					@Override
					public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
						// The dialog is closed, and the pending conditions cleared from the cache,
						// only on a clean successful response. Otherwise it stays open.
						if (response.errorBody() == null && response.isSuccessful() && dialog != null) {
							cache.clearPendingConditions();
							dialog.setLoadingViews(false);
							dialog.dismiss();
						}
					}

					@Override
					public void fail(Call<ResponseBody> call, Throwable t) {

					}
				});
	}

	/**
	 * Check savings status to place the bip value on home
	 */
	private void doSumDiscountCommunication() {

		// The start date is six months before today, in yyyyMMdd form. Month 9 gives month 3, and
		// month 2 rolls back into month 8 of the previous year.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.MONTH, -6);
		String startDate = format.format(instance.getTime());

		session.getToken();
		Call<SavingsBag> call = ((FacturadorAPIv2) RestClient.get(RestClient.RestClientType.FACTURADOR_V2)).getBolsaAhorro(session.getToken(), startDate, null);
		CallHandler.getInstance().startCall(call);
		call.enqueue(new BaseCallback<SavingsBag>(this, 0, ServiceCodes.getErrorsList()) {
			@Override
			public void success(Call<SavingsBag> call, Response<SavingsBag> response) {
				SavingsBag body = response.body();
				// A missing or zero balance leaves the amount hidden. A nonzero balance is
				// formatted in the session language and copied to the drawer.
				if (body != null && body.getSavingBagBalance() != null && body.getSavingBagBalance() != 0) {
					headerBipYouAmountTextView.setText(Common_operations.formatAmount(body.getSavingBagBalance(), session.getLanguage()));
					headerBipYouAmountTextView.setVisibility(View.VISIBLE);
					if (navigationViewControl !=null) {
						navigationViewControl.setAhorroAmount(headerBipYouAmountTextView.getText());

					}

				}
			}
			@Override
			public void fail(Call<SavingsBag> call, Throwable t) {

			}

			@Override
			public void informError(int codError, String message) {
				super.informError(codError, message);
				// On a reported error the header shows a formatted zero instead of staying hidden.
				headerBipYouAmountTextView.setText(Common_operations.formatAmount(0.0, session.getLanguage()));
				headerBipYouAmountTextView.setVisibility(View.VISIBLE);
			}
		});

	}

	//Calling user status to check if user should display bip pay tutorial
	private void doUserStatusCommunication(final boolean showTutorial) {
		PaymentsAPI service = RestClient.get(RestClient.RestClientType.PAGOS);

		// A null body, a failure and an error all change nothing, so the banner and header keep
		// their current state.
		service.estadoUsuario(session.getToken(), session.getLanguage())
				.enqueue(new BaseCallback<UserStatusBipPay>(this) {

					@Override
					public void success(Call<UserStatusBipPay> call, Response<UserStatusBipPay> response) {

						tolog("TUTORIAL  USER STATUS PAY " + response.body());

						UserStatusBipPay body = response.body();
						if (body != null) {
							tolog("TUTORIAL  USER STATUS PAY " + body.toString());
							// showTutorial is passed through: true from onCreate, false from
							// onRestart.
							showPayTutorial(body, showTutorial);
						}
					}

					@Override
					public void fail(Call<UserStatusBipPay> call, Throwable t) {

					}

					@Override
					public void informError(int codError, String message) {

					}
				});

	}
	private void processCacheAndPreferences() {
		// Only a logged-in session with a cached client gets the per-client preferences file and
		// the early content paint.
		if (session.getToken() != null && cache.getClient() != null) {
			userPreferences = getSharedPreferences(cache.getClient().getClaveUnica(), MODE_PRIVATE);
			// Update home views based on current status before server call
			updateContent();
		}
		// Registered in every case. onDestroy removes the same listener from the same session
		// preferences.
		session.getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only otherwise leaves the screen.
		// navigationViewControl is created in loadDrawer, which runs in onCreate.
		if (navigationViewControl.isOpen()) {
			navigationViewControl.closed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		session.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Releases the update manager that onRestart may have created.
		if (googleUpdateManager != null) {
			googleUpdateManager.finish();
			googleUpdateManager = null;

		}

	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. On first start these calls follow the same calls already made in
		// onCreate.
		checkActiveRecarga();
		checkActiveParkimeters();
		getMgmNotification();
		// Content is refreshed only while the drawer is closed.
		if (!navigationViewControl.isOpen()) {
			updateContent();

		}
	}

	private void loadDrawer() {
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.navigation_drawer_open);
		setSupportActionBar(toolbar);
		// Shows only the custom toolbar view, so the default title is not displayed.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_toolbar);
		Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
		// A negative start inset shifts the custom view 10 pixels left, and removes the extra gap
		// next to the navigation icon.
		parent.setContentInsetsAbsolute(-10, 0);
		parent.setContentInsetStartWithNavigation(0);
		drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(actionBarDrawerToggle);
		// The transparent scrim and the zero background alpha below keep the home content undimmed
		// while the drawer is open.
		drawer.setScrimColor(Color.TRANSPARENT);

		// Makes the toggle icon match the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

		navigationViewControl = new BdNavigationViewControl(this, navigationView, drawer);
		drawer.getBackground().setAlpha(0);

		// Icono lateral
		if (personalizacion != null) {
			// Tints the navigation icon with the header text color so it matches the greeting
			// text.
			int iconColor = personalizacion.getHome_colorTextosCabecera();
			Drawable drawable = parent.getNavigationIcon();
			TrackableActivity.tolog("ICONO TOOL " + drawable.getState());
			drawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP));
			toolbar.setNavigationIcon(drawable);
		}
	}

	/**
	 * Returns true when the dialog is shown. That needs a client whose personal-client state is
	 * "2", the flag still true, and no fromError extra on the launching intent.
	 */
	private boolean checkSplitStatus() {

		// Show popup asking user to activate split product.
		if (cache.getClient() != null
				&& cache.getClient().getPersonalClient() != null
				&& "2".equals(cache.getClient().getPersonalClient().getEstado())
				&& userPreferences != null
				&& userPreferences.getBoolean(SHOW_ACTIVATE_SPLIT_DIALOG, true)
				&& (!getIntent().getBooleanExtra("fromError", false))) {
			activateSplitDialog = new SimpleTextDialog(this) {
				@Override
				public void onCancelClick() {
					if (userPreferences != null) {
						// commit writes synchronously, so the opt-out is stored before the dialog
						// closes.
						userPreferences.edit().putBoolean(SHOW_ACTIVATE_SPLIT_DIALOG, false).commit();
					}
					dismiss();
				}

				@Override
				public void onConfirmClick() {
					// Confirming opens the private data screen but leaves the flag true. The
					// dialog can therefore appear again on the next onCreate.
					NavigationHandler.startActivityAnimated(MenuActivity.this, MyPrivateDataActivity.class, false);
					dismiss();
				}
			};
			activateSplitDialog.setMessages(getString(R.string.configure_my_private_zone),
					getString(R.string.configure_now_dialog_content_message),
					getString(R.string.configure_now_dialog_ok_button),
					getString(R.string.dismiss_dialog_forever_message));
			activateSplitDialog.show();

			return true;
		}
		return false;
	}

	private void showShowcaseIfApply() {
		if (cache.getPendingConditions() == null && activateSplitDialog != null) {
		}
	}

	private void updateCarLocationViews() {
		if (headerCarLocationDotImageView != null) {
			// The dot is visible only while a car location is stored.
			headerCarLocationDotImageView.setVisibility(persistentData.getCarLocation() != null ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Greeting and car views update at once. After 500 ms the cached configuration is applied and
	 * a refresh may be requested; about 100 ms after that the showcase check runs, unless the
	 * activity is finishing or destroyed.
	 */
	private void updateContent() {
		updateGreetingTextView();
		updateCarLocationViews();
		new Handler().postDelayed(() -> {
			if (cache.getAppConfiguration() != null) {
				updateContentBasedOnStatus(cache.getAppConfiguration());
			}
			new Handler().postDelayed(() -> {
				if (!isFinishing() && !isDestroyed()) {
					showShowcaseIfApply();
				}
			}, 100);
			doConfigurationCommunicationIfNeeded();
		}, 500);
	}

	private void doConfigurationCommunicationIfNeeded() {
		// Check if we have to do the service call or user already did a call less than 30 seconds ago
		long currentTime = System.currentTimeMillis();
		// The timestamp is stored before the request, so a failed call also throttles. With last
		// 10,000 and now 35,000, 40,000 is not below 35,000 and nothing is sent; at 41,000 a
		// request goes out.
		if ( cache.getLastAppConfigurationTime() == null ||
				(cache.getLastAppConfigurationTime() + CONFIGURATION_REQUEST_INTERVAL) < currentTime ||
				AppConfiguration.isOnlyBSM(cache.getAppConfiguration())) {
			cache.setLastAppConfigurationTime(currentTime);
			session.getToken();
			CrmAPIv3 service = RestClient.get(RestClient.RestClientType.CRM_V4);
			Call<AppConfiguration> call = service.getConfiguracion(session.getToken(), "g11");
			call.enqueue(new BaseCallback<AppConfiguration>(this) {

				@Override
				public void success(Call<AppConfiguration> call, Response<AppConfiguration> response) {
					// Unsuccessful responses are ignored. A successful one is assumed to have a
					// body.
					if (response.errorBody() != null || !response.isSuccessful()) {
						return;
					}
					AppConfiguration body = response.body();
					// Rebuilds the personalization from the response. Later greeting updates read
					// it, while setPersonalizacion is called only from onCreate.
					personalizacion = new PersonalizationApp(MenuActivity.this, body.getPersonalizacion());
					// If the app stops being BSM only, restart from the landing screen
					if (AppConfiguration.isOnlyBSM(cache.getAppConfiguration()) && !AppConfiguration.isOnlyBSM(body)) {
						NavigationHandler.startActivityAnimated(MenuActivity.this, LandingActivity.class, true);
					} else {
						updateContentBasedOnStatus(body);
					}
					cache.setAppConfiguration(body);
					// Runs after the cache holds the new configuration. It receives only the
					// activity, not the response body.
					cache.setTiposGasto(TipoGasto.getTiposGastosFromConfiguration(MenuActivity.this));
				}

				@Override
				public void fail(Call<AppConfiguration> call, Throwable t) {

				}
			});
		}
	}

	private void updateContentBasedOnStatus(final AppConfiguration status) {
		// Rebuilds the circular menu from the configured services, then shows or hides the pay
		// items and checks emergency mode.
		homeMenuFragment.updateContent(HomeMenuHandler.buildHomeMenu(this, status.getServicesMap()));
		changeBipPayItemsVisibility(status.hasBipPayEnabled());
		checkEmergencyMode();
	}

	private void updateGreetingTextView() {

		String url="";
		String texto="";
		// Morning, afternoon and evening use the day image. Night and any other value use the
		// night image. The same text is also kept for the drawer.
		switch (dayTime) {
			case MORNING:
				texto=getResources().getString(R.string
						.home_greeting_text_morning_generic);
				ViewUtils.setTextViewText(headerGreetingTimeTextView, getString(R.string
						.home_greeting_text_morning_generic));
				url=personalizacion.getHomeurlimagedia();
				break;
			case AFTERNOON:
				texto=getResources().getString(R.string.home_greeting_text_afternoon_generic);
				ViewUtils.setTextViewText(headerGreetingTimeTextView, getString(R
						.string.home_greeting_text_afternoon_generic));
				url=personalizacion.getHomeurlimagedia();
				break;
			case EVENING:
				texto=getResources().getString(R.string
						.home_greeting_text_evening_generic);
				ViewUtils.setTextViewText(headerGreetingTimeTextView, getString(R
						.string.home_greeting_text_evening_generic));
				url=personalizacion.getHomeurlimagedia();
				break;
			case NIGHT:
				texto=getResources().getString(R.string
						.home_greeting_text_night_generic);
				ViewUtils.setTextViewText(headerGreetingTimeTextView, getString(R
						.string.home_greeting_text_night_generic));
				url=personalizacion.getHomeurlimagenoche();
				break;
			default:
				 texto=getResources().getString(R.string.home_greeting_text_generic);
				ViewUtils.setTextViewText(headerGreetingTimeTextView, getString(R.string.home_greeting_text_generic));
				url=personalizacion.getHomeurlimagenoche();
				break;
		}

		// An empty or null URL loads no header image and leaves the drawer image unchanged.
		if (url != null && ! url.isEmpty()) {
			//cargamos imagen cabecera
		    getImageFondo(url, headerGreetingImageView);
			if (navigationViewControl !=null) {
				navigationViewControl.setDataGreatings(url);
			}
		}
		if (texto !=null && ! texto.isEmpty()) {
			if (navigationViewControl !=null) {
				navigationViewControl.setTextGreatings(texto);
			}
		}

		// With no cached client, a null name is passed to the text view.
		ViewUtils.setTextViewText(headerGreetingUsernameTextView, cache.getClient() != null ? cache.getClient().getNombre() : null);
		if (personalizacion!=null) {
			headerGreetingTimeTextView.setTextColor(personalizacion.getHome_colorTextosCabecera());
			headerGreetingUsernameTextView.setTextColor(personalizacion.getHome_colorTextosCabecera());
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The key comparison ignores case. Recreating reloads every string and layout in the newly
		// chosen language.
		if ("app_language".equalsIgnoreCase(key)) {
			recreate();
		}
	}
	@Override
	public void onRecargaActive(RecargaActiva recarga) {
		// Stores the active charge and forwards it to the menu fragment when the fragment is
		// attached.
		this.recargaActiva = recarga;
		if (homeMenuFragment != null){
			homeMenuFragment.setRecarga(recarga);
		}
	}
	@Override
	public void setNewParquimeterMad(ParkingmeterOraMadrid parkingmeterOraMadrid) {
		// Stores the Madrid parking meter, then asks the fragment to read it rather than passing
		// it in. Once set, checkActiveParkimeters stops polling.
		this.parkingmeterOraMadrid = parkingmeterOraMadrid;
		if (homeMenuFragment != null){
			homeMenuFragment.getParkingmeter();
		}
	}
	@Override
	public void setNewParquimeter(ParkingmeterBSM parkingmeter) {
		if (homeMenuFragment != null){
			// The BSM parking meter is handed to the fragment directly and is not stored here.
			homeMenuFragment.setParkingmeter(parkingmeter);
		}
	}
	@Override
	public void onRestart() {

		super.onRestart();
		TrackableActivity.tolog("MENUACTIVITY onRestart");
		// A fresh update manager is made on each restart, and any previous one is finished first.
		if(googleUpdateManager==null) {
			googleUpdateManager = new GoogleUpdateManager(this);
		}
		else {
			googleUpdateManager.finish();
			googleUpdateManager = null;
			googleUpdateManager = new GoogleUpdateManager(this);
		}
		// When the banner is showing, pay status is asked for again without the tutorial, so the
		// banner hides if pay has since been enabled.
		if (showpaybanner && hasBipPayEnabled) {
			doUserStatusCommunication(false);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TrackableActivity.tolog("MENUACTIVITY ON ACTIVITY RESULT");
		// Result of the app update flow
		if (googleUpdateManager != null && requestCode == GoogleUpdateManager.MY_REQUEST_CODE) {

			googleUpdateManager.tolog(" onActivityResult requestcode" + requestCode);
			googleUpdateManager.tolog(" onActivityResult resultcode" + resultCode);

			if (resultCode != RESULT_OK) {
				googleUpdateManager.failUpdate();
			}
			if (resultCode == RESULT_CANCELED) {
				googleUpdateManager.declined(true);

			}

		}

	}

	public void getMgmNotification() {
		// Same notification request as in onCreate, with the MgM code. It runs on each resume.
		getNotificationsToScren("33", "0,0");

	}

	@Override
	public void showNotificationMgM(NotificationScreen notification) {

		// A notification reaches the popup only if it has at least one text and the popup exists.
		if (notification != null && notification.getTextos() != null && notification.getTextos().length > 0 && mgpPopup != null) {
			TrackableActivity.tolog("MGM " + notification.toString());
			TrackableActivity.tolog("MGM " + notification.getTextos().toString());
			bottomMenuProfileView.requestFocus();
			mgpPopup.setNotification(notification);
		}
	}

	public float convertDpToPx(Context context, float dp) {
		// Multiplies by the screen density. For example, 71 dp at density 3.0 gives 213 px.
		float density = context.getResources().getDisplayMetrics().density;
		return dp * density;
	}


	public void getImage(String url, final ImageView img) {

		if (url != null && ! url.isEmpty()) {
		// The new target replaces the previous one in logoImageTarget, so only the latest load
		// stays referenced. On failure, the default image derived from the same URL is loaded
		// straight into the view.
		Picasso.get().load(url)
				.into(logoImageTarget = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						TrackableActivity.tolog("bitmap ok " );
						img.setImageBitmap(bitmap);
					}

					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
						TrackableActivity.tolog("bitmap ko");
						Picasso.get().load(Common_operations.defaultImagePathUrl(url)).into(img, null);
					}
				});
	}

	}

	/**
	 * Loads the header background image sized to the screen width and a 71dp height
	 */
	public void getImageFondo(String url, final CustomImgBack img) {
		if (url != null && !url.isEmpty()) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Fractions are dropped. At density 2.75, 71 dp gives 195.25 and then 195 px.
			int height = (int) convertDpToPx(this, 71.0f);
			int widthPixels = metrics.widthPixels;
			tolog("IMAGEN FONDO  pantalla px " + widthPixels + " " + height);
			tolog("IMAGEN altopantalla  ydpi " + metrics.ydpi);
			// Fixes the view bounds to the full screen width before the bitmap arrives.
			img.setFrame(0, 0, widthPixels, height);
			Picasso.get().load(url)
					.into(headerImageTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							tolog("IMAGEN FONDO ok ");
							img.setImageBitmap(bitmap);
							if (!imgbackloaded) {
								imgbackloaded = Boolean.TRUE;
							}
						}

						@Override
						public void onBitmapFailed(Exception e, Drawable errorDrawable) {
							tolog("IMAGEN FONDO ko " + e.getLocalizedMessage());
							// A failure resets the shared flag and falls back to the default image
							// for this URL.
							imgbackloaded = Boolean.FALSE;
							Picasso.get().load(Common_operations.defaultImagePathUrl(url)).into(img, null);
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
					});
			return;
		}
		tolog("bitmap fondo url no valida");
	}

	/**
	 * Tarea asíncrona para cargar la imagen en segundo plano
	 */
	public class DownImgTask extends AsyncTask {
		private URL url;
		/**
		 * A malformed address is logged and leaves url null.
		 */
		public  DownImgTask(String urlImage) {
			try {
				url = new URL(urlImage);
				tolog("IMAGEN FONDO load "+url.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		@Override
		public Object doInBackground(Object[] objects) {
			//Descargamos la imagen y obtenemos un  stream de entrada con la imagen
			Bitmap bmp=null;
			try {
				// Decodes the bitmap straight from the connection stream. An IOException is logged
				// and the task returns null.
				bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				tolog("IMAGEN FONDO ok "+bmp.toString());
			} catch (IOException e) {
				e.printStackTrace();
				tolog("IMAGEN FONDO error " +e.getLocalizedMessage());

				}


			return bmp;
			}

		@Override
		public void onPostExecute(Object o) {
			super.onPostExecute(o);
			// Only logs a non-null result.
			if (o!=null) {
				Bitmap bitmap= (Bitmap) o;
				tolog("IMAGEN FONDO cargada " + url);
				tolog("IMAGEN FONDO cargada " +bitmap.toString());

			}
		}
	}
	public void checkActiveParkimeters(){
		tolog("checkActiveParkimeters()  ");
		// Polling happens only while no Madrid parking meter is stored and the controller exists.
		if (parkingmeterOraMadrid==null) {
		if (parkimeterController != null) {
			parkimeterController.checkParkingMeter();
		}
		}
	}
	public void checkActiveRecarga() {

		// The charge controller may be absent, and then nothing is checked.
		if (recargaActivaController != null) {
			recargaActivaController.checkActiveRecarga();
		}

	}


	private void setPersonalizacion(){
		// Without personalization, the layout keeps its default colors and no header or logo
		// images load.
		if (personalizacion == null)
			return;
		ConstraintLayout revolver =findViewById(R.id.circular_menu_fragment);
		revolver.setBackgroundColor(personalizacion.getColorFragmentRevolver());
		setBarStatus(personalizacion.isBarLight());
		ViewGroup cabecera = findViewById(R.id.header_layout);
		cabecera.setBackgroundColor(personalizacion.getColorCabecera());
		// The oval car-icon background uses one color for both fill and its 1 px stroke.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(personalizacion.getIconCarBackground());
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setStroke(1, personalizacion.getIconCarBackground());
		headerCarLocationImageView.setBackground(drawable);
		headerCarLocationImageView.setImageTintList(personalizacion.getIconCarTint());
		headerBipYouLayout.setBackgroundColor(personalizacion.getBipyouColor());
		headerBipYouAmountTextView.setTextColor(personalizacion.getBipyouTextColor());
		TextView headerBipYouLabelTextView=findViewById(R.id.header_bip_you_label_textView);
		headerBipYouLabelTextView.setTextColor(personalizacion.getBipyouTextColor());
		ImageView headerImgArrow=findViewById(R.id.headerImgArrow);
		headerImgArrow.setImageTintList(personalizacion.getHeaderImgArrow());
		// Applies the header text colors. processCacheAndPreferences then calls the greeting
		// update again through updateContent.
		updateGreetingTextView();
		//carga imagen superior
		ImageView imageView = (ImageView) findViewById(R.id.imgTitleColective);

		String urlimagencolectivo=personalizacion.getimgColetctiveTitle();
		// The collective image appears only when the URL contains "http". Otherwise the view is
		// cleared and hidden.
		if (urlimagencolectivo != null && ! urlimagencolectivo.isEmpty() && urlimagencolectivo.contains("http")) {
			tolog("urlimagecolective   "+urlimagencolectivo);
			Picasso.get().load(urlimagencolectivo).into(imageView, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(Exception e) {

				}
			});
		imageView.setVisibility(View.VISIBLE);
		}
		else {
			tolog("imag colectivo null");
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		}
		//logo inferior
		imageView=findViewById(R.id.imglogoinferior);
		getImage(personalizacion.getUrlLogoHome(),imageView);
	}

	private void setBarStatus(boolean light){
		Window window = getWindow();
		View decorView = window.getDecorView();
		window.getAttributes();
		// true clears the fullscreen and no-limits flags and resets the system UI flags to 0,
		// giving the default light status-bar icons. false sets the flag that draws dark icons on
		// a light bar.
		if (light) {//status bar light
			int version = Build.VERSION.SDK_INT;
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			decorView.setSystemUiVisibility(0);
			if (version>=23){
				decorView.setSystemUiVisibility(0);
			}

		}
		else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * method to show pay banner in  the top of home view
	 * If user does not have pay or pay is disabled then we show banner to enable pay
	 *
	 * @param status pag status or contract status to check if we should show tutorial.
	 */
	private void showPayTutorial(UserStatusBipPay status, boolean doTutorialCall) {
		Boolean hasPayNotEnabled = true;

		Integer payStatus = status.getStatus();
		// No enabled and no contract -> Has not pay
		if (payStatus == 0
				// Enabled but no pay -> Has not pay
				|| payStatus == -1) {

			hasPayNotEnabled = true;
		} else {
			hasPayNotEnabled = false;
		}
		tolog("TUTORIAL Pay show " + session.isshowtutorialPay());
		tolog("TUTORIAL Pay haspaynotenabled " +hasPayNotEnabled);

		if (hasPayNotEnabled) {
			showpaybanner = true;
		} else {
			showpaybanner = false;
		}
		// The tutorial is fetched only if the session has not shown it, pay is off, the caller
		// asked for it, and this activity has not shown it already.
		if (!(session.isshowtutorialPay()) && hasPayNotEnabled&& doTutorialCall&& !(isshowtutorialpay)) {
			getTutorialInfo();

		}
		showPaybanner();
		if (navigationViewControl !=null) {
			navigationViewControl.showPaybanner();
		}
	}

	private void showPaybanner() {
		// The banner takes the place of the savings layout. The two are never visible together
		// after this method runs.
		if (showpaybanner) {
			headerBipYouLayout.setVisibility(View.GONE);
			banner = (BannerPay)findViewById(R.id.img_banner_pay_home);
			banner.setVisibility(View.VISIBLE);
			banner.setActivity(this);
			if(personalizacion!=null) {
				banner.setPersonalizacion(personalizacion.getColorFragmentRevolver());
			}

		} else {
			headerBipYouLayout.setVisibility(View.VISIBLE);
			if (banner!=null) {
				banner.setVisibility(View.GONE);
			}
			showpaybanner = false;
		}
	}

	/**
	 * Call ContentService to get tutorial info
	 */
	private void getTutorialInfo() {
		// A null grouping type is sent as "0".
		String tipoAgrupacion = cache.getClient().getTipoAgrupacion();
		if (tipoAgrupacion == null) {
			tipoAgrupacion = "0";
		}
		tolog("TUTORIAL  PAY INFO agrupacion " + tipoAgrupacion);
		ContentAPI api = RestClient.get(RestClient.RestClientType.CONTENT);
		api.getPayTutorialInfo(session.getLanguage(), "37", tipoAgrupacion,"g11").enqueue(new retrofit2.Callback<PayTutorialContent>() {
			@Override
			public void onResponse(Call<PayTutorialContent> call, Response<PayTutorialContent> response) {
				tolog("TUTORIAL  PAY INFO RESPONSE" + response.toString());
				tolog("TUTORIAL  PAY INFO BODY " + response.body());
				payTutorialContent = response.body();
				if (payTutorialContent != null) {
					tolog("TUTORIAL  PAY INFO BODY " + payTutorialContent.toString());
					// The tutorial is anchored to the bottom pay button. Without that button the
					// content is stored but no tutorial appears, and the flag stays false.
					View targetView = bottomBipButtonItem;
					if (targetView != null) {
						new TutorialPay(MenuActivity.this, targetView);
						isshowtutorialpay = true;
					}
				}
			}

			@Override
			public void onFailure(Call<PayTutorialContent> call, Throwable t) {
				tolog("TUTORIAL  PAY INFO error " + t.toString());

			}
		});
	}
	@Override
	public void notPKActives(){
		// Clears a stored car location only when its type is 2, then hides the header dot.
		if (persistentData.getCarLocation() != null && persistentData.getCarLocation().getType() == 2)  {
			persistentData.setCarLocation(null);
			updateCarLocationViews();
		}
	}
	public void showPay(boolean poralexternClick) {
		tolog("showPay DRAWER OPEN "+poralexternClick);
		// false hides the bottom pay button and its layout, true shows them again. Neither happens
		// unless hasBTPayVisible is set.
		if (!poralexternClick){
			if (hasBTPayVisible) {
				if (bottomBipButtonLayout!=null) {
					bottomBipButtonLayout.setVisibility(View.GONE);
				}
				if (bottomBipButtonItem!=null) {
					bottomBipButtonItem.setVisibility(View.GONE);
				}

			}
		}
		else {
			if (hasBTPayVisible) {
				if (bottomBipButtonLayout!=null) {
					bottomBipButtonLayout.setVisibility(View.VISIBLE);
				}
				if (bottomBipButtonItem!=null) {
					bottomBipButtonItem.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
