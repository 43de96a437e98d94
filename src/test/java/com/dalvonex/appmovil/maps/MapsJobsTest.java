/*
 * Drives the app end to end under Robolectric through the App helper. Each test signs in, waits
 * for the home menu and opens a service's map from it. It then taps markers, fields and buttons
 * until the expected texts or activities appear, with a local BackendServer answering. Setup
 * grants foreground location and places the device at one fixed point before launch. openMap
 * places the device there again once the map is up and waits for the camera to centre on it.
 * openRoute goes through openMap, toChargePointAt switches service on a map that is already open,
 * and the after step resets card payments to declined.
 */
package com.dalvonex.appmovil.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Tutorial_Activity;
import com.dalvonex.appmovil.plataformaServicios.activities.ItvFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LocateMyCarActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsRouteActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFinishPaymentActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchasePinActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationHandler;
import com.dalvonex.appmovil.testing.App;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import backend.BackendServer;
import retrofit2.Call;

/** The map jobs, from the home screen as a person reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MapsJobsTest {

    /**
     * The running app, launched and signed in afresh before each test.
     */
    private App app;

    /**
     * Grants location and places the device before start() runs, so the app launches with both
     * already in place.
     */
    @Before
    public void signIn() {
        // Allowed while using the app, before: the maps need no background location.
        App.allowLocation(Manifest.permission.ACCESS_FINE_LOCATION);
        App.deviceAt(40.4550, -3.6880);
        app = start();
    }

    /**
     * Runs after each test, so the paid-card switch that the ITV booking turns on does not carry
     * into the next test.
     */
    @After
    public void cardPaymentsDeclineAgain() {
        BackendServer.setCardPaymentsPaid(false);
    }

    /**
     * Launches the app and signs in with the demo account, returning only once MenuActivity shows;
     * every test starts from that home menu.
     */
    private App start() {
        App app = App.launch();
        app.signIn("demo@dalvonex.example", "Demo1234");
        app.waitFor(MenuActivity.class);
        return app;
    }

    /** Opens a service's map from the home menu, with the device where it was. */
    private void openMap(int service) {
        app.waitForText(App.string(service));
        app.tapText(App.string(service));
        MapsAroundMeActivity map = app.waitFor(MapsAroundMeActivity.class);
        // The device is placed again after the map opens. The wait holds until the map exists and
        // its camera target equals that point exactly, so that later taps by coordinate land where
        // the expected markers are.
        App.deviceAt(40.4550, -3.6880);
        app.waitFor("the map on the device", () -> map.googleMap != null && map.googleMap.getCameraPosition().target.equals(new LatLng(40.4550, -3.6880)));
    }

    /** Switches the map from the service shown to the charge points (past their tutorial) and taps the point until its card shows. */
    private void toChargePointAt(int shownService, double latitude, double longitude, String title) {
        // Tapping the shown service's name and then the charge points entry switches the map. The
        // charge points' tutorial activity opens, and backing out of it returns to
        // MapsAroundMeActivity.
        app.tapText(App.string(shownService));
        app.tapText(App.string(R.string.home_menu_item_recharge_points));
        app.waitFor(Recarga_Tutorial_Activity.class).onBackPressed();
        app.waitFor(MapsAroundMeActivity.class);
        app.tapMapUntil(latitude, longitude, title);
    }

    /** Opens the route search from the motorways' map, past its promotion. */
    private MapsRouteActivity openRoute() {
        openMap(R.string.home_menu_item_highway);
        // The motorways' map opens with a promotion; its cancel button is tapped before the route
        // search entry is reached.
        app.tap(R.id.promotional_layout_cancel);
        app.tapText(App.string(R.string.search_route_title));
        return app.waitFor(MapsRouteActivity.class);
    }

    /**
     * Reads a view's text by id as a plain String; the view must be a TextView or the cast fails.
     */
    private static String text(android.app.Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    /** Types into a place field and taps the place among the suggestions that its list shows meanwhile. */
    private void pickPlace(int field, String typed, String place) {
        // type returns the helper, so the suggestion is tapped in the same chain. The check is
        // startsWith because the field may hold the chosen suggestion's full text, which begins
        // with the place name.
        app.type(field, typed).tapText(place);
        assertTrue(((TextView) app.find(field)).getText().toString().startsWith(place));
    }

    @Test
    public void aroundMeShowsTheNearbyStationsOfTheService() {
        openMap(R.string.home_menu_item_fuel_stations);
        app.waitForText(App.string(R.string.home_menu_item_fuel_stations));
        // Two fuel stations lie on either side of the device's point; each tap is retried until
        // that station's card title appears.
        app.tapMapUntil(40.451, -3.6905, "Estación Castellana");
        app.tapMapUntil(40.462, -3.677, "Estación Chamartín");
    }

    @Test
    public void allowedWhileUsingTheMapExplainsBackgroundLocationWhoseAllowAsksForIt() {
        // A person who has not allowed location yet: the phone's dialog gives the map's request location while using the app.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission denied after launch, opening the map raises the system request, and
        // allowLocation answers it with the foreground grant.
        app.waitForText(App.string(R.string.home_menu_item_fuel_stations)).tapText(App.string(R.string.home_menu_item_fuel_stations));
        app.waitFor(MapsAroundMeActivity.class);
        app.allowLocation();
        // After the foreground grant, the map explains background location, and its OK button
        // sends the second request checked below.
        app.waitForText("Permita la ubicación en segundo plano");
        app.tapText(App.string(R.string.bt_location_ok));
        // Android 11 and later ignore a request that names background location beside the foreground one.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions);
        app.allowLocation();
        // After the second allow, the handler reports background location as granted on the
        // current activity.
        assertTrue(LocationHandler.hasBackLocationPermissions(app.current()));
    }

    @Test
    public void theMapFollowsTheDeviceWithLocationFromItsGpsAlone() {
        // Location is on in the device-only mode (GPS without the network's location), which devices before Android 10 offer.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        openMap(R.string.home_menu_item_fuel_stations);
        // The enable-GPS error text must be absent from every text on screen, even though only the
        // sensors mode is on.
        assertFalse(app.texts().contains(App.string(R.string.enable_gps_error_message)));
    }

    @Test
    public void theMapFiltersByServiceAndByConnector() {
        openMap(R.string.home_menu_item_fuel_stations);
        app.tapMapUntil(40.451, -3.6905, "Estación Castellana");
        // The switch to charge points happens here with a fuel station's card already open.
        toChargePointAt(R.string.home_menu_item_fuel_stations, 40.453, -3.688, "Electrolinera Castellana");

        // Selecting CHAdeMO in the connector filter and going back returns to the map, which then
        // shows "1 selec." for the one connector chosen.
        app.tap(R.id.conector_button);
        app.waitFor(Recarga_Filter_Activity.class);
        app.tapText("CHAdeMO");
        app.current().onBackPressed();
        app.waitFor(MapsAroundMeActivity.class);
        app.waitForText("1 selec.");
        app.tapMapUntil(40.415, -3.684, "Punto de recarga Retiro");
        // Two idle passes let the filtered markers settle. A single tap at the Castellana charge
        // point must then bring up no card, since that point is no longer among the filtered
        // markers.
        app.idle().idle();
        app.tapMap(40.453, -3.688);
        app.idle();
        assertFalse(app.texts().contains("Electrolinera Castellana"));
    }

    /** The map asks for its points again while their icon still loads (its centre, then the first fix): they show once the icon is there. */
    @Test
    public void chargePointsAskedForAgainWhileTheirIconLoadsShowOnceItIsThere() {
        openMap(R.string.home_menu_item_fuel_stations);
        MapsAroundMeActivity map = (MapsAroundMeActivity) app.current();
        // Evicting the marker icon from Picasso's cache forces it to load again, so the map's
        // point requests happen while the icon is still loading.
        Picasso.get().invalidate("https://127.0.0.1:" + BackendServer.configuredPort() + "/imagenes/marker_9.png");
        // The first time a call ending in the pois/electrico path finishes, this listener makes
        // the map ask for its points again through updatePois; the asked flag limits it to that
        // one extra request.
        CallHandler.CallHandlerListener firstFix = new CallHandler.CallHandlerListener() {
            private boolean asked;

            @Override
            public void startedCall(Call call) {
            }

            @Override
            public void finishedCall(Call call) {
                if (!asked && call.request().url().encodedPath().endsWith("pois/electrico")) {
                    asked = true;
                    map.updatePois();
                }
            }

            @Override
            public void cancelledCall(Call call) {
            }
        };
        // The listener is registered only around the switch to charge points and removed once the
        // card shows, so later calls are not affected.
        CallHandler.getInstance().addCallHandlerListener(firstFix);
        toChargePointAt(R.string.home_menu_item_fuel_stations, 40.453, -3.688, "Electrolinera Castellana");
        CallHandler.getInstance().removeCallHandlerListener(firstFix);
    }

    @Test
    public void aTollsDiscountsShowOnlyOnItsOwnCard() {
        openMap(R.string.home_menu_item_highway);
        // Taps on the map while the gift pop-up covers it reach the pop-up, not the map; a person closes it first.
        app.waitForText("10 € de regalo");
        // Three seconds from now: the wait below keeps tapping the toll's point under the pop-up
        // until a tap has returned and that time has passed.
        long tapped = System.currentTimeMillis() + 3000;
        app.waitFor("taps under the pop-up", () -> app.tapMap(40.535, -3.485) != null && System.currentTimeMillis() > tapped);
        // None of those taps may have opened the toll's card.
        assertFalse(app.texts().contains("30 % de descuento en horario valle"));
        app.tap(R.id.promotional_layout_cancel);
        app.tapMapUntil(40.535, -3.485, "30 % de descuento en horario valle");
        toChargePointAt(R.string.home_menu_item_highway, 40.453, -3.688, "Electrolinera Castellana");
        // After the map switches to charge points, the toll's discount text must be gone along
        // with its card.
        assertFalse(app.texts().contains("30 % de descuento en horario valle"));
    }

    @Test
    public void aWashIsSoldFromTheMapOnlyWithinItsReach() {
        openMap(R.string.home_menu_item_washing);
        app.tapMapUntil(40.458, -3.685, "Lavado Express Chamartín");
        app.waitForText(App.string(R.string.wash_poi_list_servicios));
        // At the device's starting point the wash is out of reach, so its card shows the
        // out-of-range notice.
        assertTrue(app.texts().contains(App.string(R.string.maps_wash_out_of_range)));

        // the device walks to the wash, sooner than the map's next location update; its GPS goes on reporting it there
        long walked = System.currentTimeMillis() + 2000;
        app.waitFor("the walk", () -> System.currentTimeMillis() > walked);
        // The new position is 0.0001 degrees from the wash's point on each axis, about 14 m away.
        App.deviceAt(40.4581, -3.6851);
        app.idle();
        // Re-tapping until the buy button's text shows means the card was rebuilt for the new
        // position, and the out-of-range notice must then be gone.
        app.tapMapUntil(40.458, -3.685, App.string(R.string.wash_poi_info_fragment_button_text));
        assertFalse(app.texts().contains(App.string(R.string.maps_wash_out_of_range)));
    }

    @Test
    public void anItvIsBookedAtItsStationAndShowsAmongTheReservations() {
        openMap(R.string.home_menu_item_itv);
        app.tapMapUntil(40.49, -3.695, "ITV Fuencarral");
        app.tapText(App.string(R.string.maps_itv_book));
        app.waitFor(ItvFilterActivity.class);
        app.waitForText("1234KLM");
        app.tapText("1234KLM");
        // Only the day of the month is matched, and plusDays rolls the month over, so on the 31st
        // the text tapped is "1".
        String tomorrow = String.valueOf(LocalDate.now().plusDays(1).getDayOfMonth());
        app.waitForText(tomorrow);
        app.tapText(tomorrow);
        app.waitForText("10:00");
        app.tapText("10:00");
        app.tapText(App.string(R.string.continue_text));

        PurchaseDetailsActivity details = app.waitFor(PurchaseDetailsActivity.class);
        // Polls until the confirm button is enabled, which happens once the price has loaded.
        app.waitFor("the ITV's price", () -> details.findViewById(R.id.confirm_purchase_button).isEnabled());
        // Card payments succeed only from here on; the after step turns them off again.
        BackendServer.setCardPaymentsPaid(true);
        // The savings tutorial lies over the details; a person taps it away first.
        app.tapText(App.string(R.string.showcase_saving_value_title_text));
        app.tap(R.id.confirm_purchase_button);
        app.waitFor(PurchasePinActivity.class);
        // The PIN 1234, tapped one digit at a time.
        for (String digit : new String[]{"1", "2", "3", "4"}) app.tapText(digit);
        app.waitFor(PurchaseFinishPaymentActivity.class);
        app.tap(R.id.close_imageView);
        // Closing the payment result returns to the home menu, and the reservations list reached
        // from it must include the booked station.
        app.waitFor(MenuActivity.class);
        app.tap(R.id.reservation_button);
        app.waitFor(ReservationsActivity.class);
        app.waitForText("ITV Fuencarral");
    }

    @Test
    public void aServiceAreaShowsItsHoursServicesRatingAndPayment() {
        openMap(R.string.home_menu_item_service_areas);
        app.tapMapUntil(40.48, -3.66, "Área de servicio La Marina");
        // rating_opinions is a format string filled with the count 40. The hours line joins the
        // Monday and Friday names with the 07:00 - 23:00 range, and the services are joined by
        // commas in the order given.
        app.waitForText(String.format(App.string(R.string.rating_opinions), 40));
        app.waitForText(App.string(R.string.date_monday) + " - " + App.string(R.string.date_friday) + " : 07:00 - 23:00");
        app.waitForText(App.string(R.string.payment_section_qr_method_title));
        app.waitForText(App.string(R.string.gold));
        app.waitForText(String.join(", ", App.string(R.string.service_area_service_restaurant), App.string(R.string.service_area_service_cafeteria),
                App.string(R.string.service_area_service_shop), App.string(R.string.service_area_service_toilets)));
    }

    @Test
    public void aRouteShowsItsTollsAndTheWeatherAtTheDestination() {
        MapsRouteActivity route = openRoute();
        pickPlace(R.id.route_origin_editText, "Madr", "Madrid");
        // Both places are picked from suggestions, and the keyboard's done action on the
        // destination then computes the route.
        pickPlace(R.id.route_destination_editText, "Guada", "Guadalajara");
        app.done(R.id.route_destination_editText);
        // The pattern accepts 3.45 with either a point or a comma as the decimal separator, so the
        // locale's number format does not decide the result.
        app.waitFor("the toll of the R-2", () -> text(route, R.id.route_cost_textView).matches(".*3[.,]45.*"));
        // Tapping the destination shows its weather card, which is read as a minimum of 6 and a
        // maximum of 17.
        app.tapMapUntil(40.6326, -3.1602, "Guadalajara");
        assertEquals("6", text(route, R.id.poi_weather_min_textView));
        assertEquals("17", text(route, R.id.poi_weather_max_textView));
        // Back goes to the field first, which closes its suggestions, and the route stays; the next back leaves it.
        app.type(R.id.route_origin_editText, "Sego").waitForText("Castilla y León, España").back();
        assertFalse(((AutoCompleteTextView) route.findViewById(R.id.route_origin_editText)).isPopupShowing());
        assertTrue(app.current() instanceof MapsRouteActivity);
        app.back().waitFor(MapsAroundMeActivity.class);
    }

    @Test
    public void aRouteFromAnOriginOfANumberAndACommaDrawsNothingAndStays() {
        MapsRouteActivity route = openRoute();
        // The origin "40," is typed but not picked from the suggestions, and the route must then
        // show no cost while the screen stays open.
        app.type(R.id.route_origin_editText, "40,");
        pickPlace(R.id.route_destination_editText, "Guada", "Guadalajara");
        app.done(R.id.route_destination_editText);
        assertEquals("", text(route, R.id.route_cost_textView));
        assertTrue(app.current() instanceof MapsRouteActivity);
    }

    @Test
    public void theCarIsSavedWhereTheMapIsAndLaterFoundOnFoot() {
        // The car is saved at this position; the second visit moves the device about 1.5 km away
        // in a straight line.
        App.deviceAt(40.4170, -3.7040);
        app.tap(R.id.header_car_location_imageView);
        LocateMyCarActivity car = app.waitFor(LocateMyCarActivity.class);
        app.waitForText("Madrid");
        // No tint paints over the rounded background that the code gives the Save button in the configured colours.
        assertNull(app.find(R.id.action_button).getBackgroundTintList());
        app.tap(R.id.action_button);
        app.waitForText(App.string(R.string.mycar_saved_header));
        car.onBackPressed();
        app.waitFor(MenuActivity.class);

        App.deviceAt(40.4300, -3.7100);
        app.tap(R.id.header_car_location_imageView);
        LocateMyCarActivity again = app.waitFor(LocateMyCarActivity.class);
        // carMarker must sit exactly at the first position, not at the device's current one.
        app.waitFor("the car on the map", () -> again.carMarker != null && again.carMarker.getPosition().equals(new LatLng(40.417, -3.704)));
        app.tapText(App.string(R.string.maps_poi_info_payment_route_title));
        // The walking route to the car is accepted as 1.92 km with either decimal separator,
        // followed by its time.
        app.waitFor("the way on foot", () -> app.texts().stream().anyMatch(text -> text.matches("1[.,]92km - .*")));
    }
}
