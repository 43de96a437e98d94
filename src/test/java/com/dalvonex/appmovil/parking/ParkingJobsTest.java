package com.dalvonex.appmovil.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.ParkingmeterComplainActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.ParkingmeterPurchaseDetailsOraActivity;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ParkingmeterComplainActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ParkingmeterPurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFinishPaymentActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.ReservationsAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ReservationPK;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDataClientActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterReservationConfirmationActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterReservationResumeActivity;
import com.dalvonex.appmovil.testing.App;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PKDatesAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.InfoReservationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The parking jobs, each from the launcher as a person reaches them, with the device in a city. */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest {

    static final LatLng BARCELONA = new LatLng(41.393, 2.162);
    static final LatLng MADRID = new LatLng(40.4565, -3.692);

    private App app;

    @Before
    public void signIn() {
        App.allowLocation(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        app.waitFor(MenuActivity.class);
        // Only tests may make the card payments of the back end go through.
        backend.BackendServer.setCardPaymentsPaid(true);
    }

    /** Each job starts from the seeded back end: what one test starts or reserves does not run on into the next. */
    @After
    public void freshBackend() {
        backend.BackendServer.setCardPaymentsPaid(false);
        backend.BackendServer.stop();
    }

    /** The device reports its position, as its GPS does. */
    static void deviceAt(LatLng place) {
        App.deviceAt(place.latitude, place.longitude);
    }

    /** Opens the parking-meter map from the home menu, with the device in the city. */
    private MapsParkingMeterActivity parkingMeterMapAt(LatLng place) {
        deviceAt(place);
        app.waitForText(App.string(R.string.home_menu_item_parkingmeters)).tapText(App.string(R.string.home_menu_item_parkingmeters));
        MapsParkingMeterActivity map = app.waitFor(MapsParkingMeterActivity.class);
        deviceAt(place);
        app.waitForText(App.string(R.string.complains_section_title_text));
        return map;
    }

    /** Taps the edit button of a row of the screen's details list. */
    private void editRow(int row) {
        RecyclerView list = app.current().findViewById(R.id.recyclerView);
        list.scrollToPosition(row);
        app.idle();
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.edit_button).performClick();
        app.idle();
    }

    @Test
    public void aBarcelonaTicketStartsRunsShowsItsDetailsAndStops() {
        parkingMeterMapAt(BARCELONA);
        app.tapText(App.string(R.string.start));
        app.waitFor(ParkingmeterPurchaseDetailsActivity.class);
        app.waitForText("Seat León");
        editRow(1);
        app.tapText(App.string(R.string.parkingmeter_zone_green_text));
        app.waitFor(ParkingmeterPurchaseDetailsActivity.class);
        editRow(2);
        app.tapText("2 horas");
        app.waitFor(ParkingmeterPurchaseDetailsActivity.class);
        app.waitFor("the price", () -> app.find(R.id.confirm_purchase_button).isEnabled());
        app.tap(R.id.confirm_purchase_button);

        app.waitFor(MapsParkingMeterActivity.class);
        app.waitForText(App.string(R.string.parkingmeter_details_section_title_text));
        assertTrue(app.texts().contains("1234KLM"));
        // Back home, whose checks find the running ticket, its car location stays.
        app.current().onBackPressed();
        app.waitFor(MenuActivity.class);
        app.idle();
        assertNotNull(app.find(R.id.header_car_location_dot_imageView));
        app.tapText(App.string(R.string.home_menu_item_parkingmeters));
        app.waitFor(MapsParkingMeterActivity.class);
        app.tapText(App.string(R.string.parkingmeter_details_section_title_text));
        app.waitFor(ParkingmeterPurchaseDetailsActivity.class);
        app.waitForText("2 horas");
        assertNull(app.find(R.id.confirm_purchase_button));
        app.current().onBackPressed();

        app.waitFor(MapsParkingMeterActivity.class);
        app.tap(R.id.header_finish_button);
        app.waitFor(PurchaseFinishPaymentActivity.class);
        app.waitForText(App.string(R.string.parkingmeter_finish_title_text));
        assertTrue(app.texts().contains("5.50"));
    }

    /** Opens the car parks' map from the home menu, with the device in Madrid. */
    private void carParksMap() {
        deviceAt(MADRID);
        app.waitForText(App.string(R.string.home_menu_item_parkings)).tapText(App.string(R.string.home_menu_item_parkings));
        app.waitFor(MapsAroundMeActivity.class);
        deviceAt(MADRID);
        // The car parks' map offers its gift over the map first; a person closes it to reach the map.
        app.tap(R.id.promotional_layout_cancel);
    }

    /** Opens the car parks' map from the home menu and the date selection of one car park. */
    private ParkimeterDateSelectionActivity reserveAt(LatLng carPark, String name) {
        carParksMap();
        app.tapMapUntil(carPark.latitude, carPark.longitude, name);
        app.tapText(App.string(R.string.parking_reservation_poi_button));
        return app.waitFor(ParkimeterDateSelectionActivity.class);
    }

    /** At the map's zoom Bernabéu's point lies beside Plaza Castilla's and a tap takes one of them; a pinch in sets them apart. */
    @Test
    public void aPinchOnTheCarParksMapSetsApartTwoCarParksThatATapCannotTellApart() {
        carParksMap();
        app.pinchMap(40.453, -3.688, true);
        app.tapMapUntil(40.453, -3.688, "Parking Bernabéu");
        app.tapMapUntil(40.466, -3.689, "Parking Plaza Castilla");
        assertFalse(app.texts().contains("Parking Bernabéu"));
    }

    private static List<Date> hours(ParkimeterDateSelectionActivity screen) {
        return ((PKDatesAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_pk_hours)).getAdapter()).getHoras();
    }

    @Test
    public void aCarParkIsReservedFromTheMapAndShowsAmongTheReservations() {
        reserveAt(new LatLng(40.466, -3.689), "Parking Plaza Castilla");
        app.waitFor("the first hours", () -> app.find(R.id.bt_pk_data_selection).isEnabled());
        app.tap(R.id.bt_pk_data_selection);
        app.waitForText(App.string(R.string.parking_data_activity_title_out));
        app.tap(R.id.bt_pk_data_selection);
        app.waitFor(ParkimeterDataClientActivity.class);
        app.waitForText("Lucía Martín Soler").tap(R.id.bt_pk_dataclient_selection);
        app.type(R.id.tx_data_registration_plate, "1234KLM");
        app.tap(R.id.bt_pk_dataaditional_selection);
        app.waitFor(ParkimeterReservationResumeActivity.class);
        app.waitForText("2.40");
        // The savings tutorial lies over the summary: a tap on Book closes it, as the first tap on a phone does.
        app.waitForText(App.string(R.string.showcase_saving_value_title_text)).tap(R.id.bt_pk_reservation_confirmation);
        app.waitFor("the tutorial closed", () -> !app.texts().contains(App.string(R.string.showcase_saving_value_title_text)));
        // Book does nothing until the conditions are ticked.
        app.tap(R.id.bt_pk_reservation_confirmation);
        app.tap(R.id.checkpkconditions);
        app.tap(R.id.bt_pk_reservation_confirmation);
        app.waitFor(ParkimeterReservationConfirmationActivity.class);
        app.tap(R.id.bt_pk_reservation_confirmationok);

        app.waitFor(ReservationsActivity.class);
        app.waitForText("Parking Plaza Castilla");
        assertEquals(1, Collections.frequency(app.texts(), "Parking Plaza Castilla"));
        // The seeded booking to come is listed first; the new one's details are the second.
        app.tapText(App.string(R.string.reservation_pk_description), 2);
        app.waitForText(App.string(R.string.popup_reservation_info_title));
        RecyclerView details = (RecyclerView) app.find(R.id.recyclerView);
        details.scrollToPosition(3);
        app.idle();
        assertTrue(app.texts().contains(App.string(R.string.popup_reservation_info_title_item_d)));
    }

    /** The seeded bookings: those to come are pending, the used one is under Used; a cancelled one leaves the list. */
    @Test
    public void aCancelledCarParkReservationLeavesTheList() {
        app.tap(R.id.reservation_button);
        app.waitFor(ReservationsActivity.class);
        app.waitForText("Parking Bernabéu");
        assertTrue(app.texts().contains("ITV Arganzuela"));
        assertFalse(app.texts().contains("Parking Plaza Castilla"));
        app.tapText(App.string(R.string.cancel));
        app.tap(R.id.bt_cancelpk_ok);
        // The list reloads after the cancellation and shows the bookings that are left.
        app.waitFor("the list without the reservation", () -> !app.texts().contains("Parking Bernabéu"));
        assertTrue(app.texts().contains("ITV Arganzuela"));

        app.tapText(App.string(R.string.reservations_used_tab_text));
        app.waitFor("the used booking alone", () -> app.texts().contains("Parking Plaza Castilla") && !app.texts().contains("ITV Arganzuela"));
    }

    @Test
    public void aCarParkReservationWithoutItsExitStillLists() {
        app.tap(R.id.reservation_button);
        ReservationsActivity screen = app.waitFor(ReservationsActivity.class);
        ReservationPK booking = new Gson().fromJson("{\"fechaIni\":\"2030-05-14T10:00\",\"cancelable\":false,\"estado\":1}", ReservationPK.class);
        ReservationsAdapter adapter = new ReservationsAdapter(screen, Collections.singletonList(booking));
        ReservationsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item2_title_textView).getVisibility());
    }

    @Test
    public void theDetailsOfACarParkReservationWithoutItsExitOpen() {
        app.tap(R.id.reservation_button);
        ReservationsActivity screen = app.waitFor(ReservationsActivity.class);
        ReservationPK booking = new Gson().fromJson("{\"fechaIni\":\"2030-05-14T10:00:00\",\"centroParking\":{\"nombre\":\"Parking Plaza Castilla\"}}", ReservationPK.class);
        new InfoReservationView(screen, booking);
        app.waitForText(App.string(R.string.popup_reservation_info_title));
    }

    @Test
    public void theExitOfAReservationCannotComeBeforeItsEntry() {
        ParkimeterDateSelectionActivity dates = reserveAt(new LatLng(40.466, -3.689), "Parking Plaza Castilla");
        app.waitFor("the first hours", () -> app.find(R.id.bt_pk_data_selection).isEnabled());
        // The entry is taken on the next day, whose hours start at midnight, so its exits stay on its day at any time of the run.
        dates.onDateSelected(new Date(hours(dates).get(0).getTime() + 86400000L));
        app.idle();
        Date entry = hours(dates).get(0);
        app.tap(R.id.bt_pk_data_selection);
        app.waitForText(App.string(R.string.parking_data_activity_title_out));

        // On the entry's day the exits start an hour after the entry.
        List<Date> exits = new ArrayList<>(hours(dates));
        assertEquals(entry.getTime() + 3600000L, exits.get(0).getTime());
        for (Date exit : exits) assertTrue(exit.after(entry));

        // The calendar's range ending on the day before the entry is refused: the exit hours stay.
        dates.onRangeSelected(entry, new Date(entry.getTime() - 86400000L));
        app.idle();
        assertEquals(exits, hours(dates));
        // A range ending on a later day is taken: that day's exits start at midnight.
        Date nextDay = new Date(entry.getTime() + 86400000L);
        dates.onRangeSelected(entry, nextDay);
        app.idle();
        Calendar firstExit = Calendar.getInstance();
        firstExit.setTime(hours(dates).get(0));
        Calendar day = Calendar.getInstance();
        day.setTime(nextDay);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), firstExit.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, firstExit.get(Calendar.HOUR_OF_DAY));
        // The car parks' steps are half an hour: that day offers all its 48 exits, the evening's too.
        assertEquals(48, hours(dates).size());
    }

    @Test
    public void aFineIsLookedUpByItsNumberAndCancelledByPayingIt() {
        parkingMeterMapAt(BARCELONA);
        app.tapText(App.string(R.string.annul));
        app.waitFor(ParkingmeterComplainActivity.class);
        app.type(R.id.complain_editText, "B000000").tap(R.id.complain_search_button);
        app.waitForText(App.string(R.string.complain_not_found_error_text)).tapText(App.string(R.string.accept));
        app.type(R.id.complain_editText, "B123456");
        app.tap(R.id.complain_search_button);
        app.waitForText(App.string(R.string.complain_details_avoidable_section_label));
        // The price lies below the fold of the scrolling screen.
        assertEquals("9.50", ((TextView) app.find(R.id.total_amount_value_textView)).getText().toString());
        app.tap(R.id.cancel_complain_button);
        app.waitFor(PurchaseFinishPaymentActivity.class);
        app.waitForText(App.string(R.string.complain_finish_title_text));
    }

    /** A Madrid fine: an unknown number is not found; a cancellation whose payment is refused shows why. */
    @Test
    public void aMadridFineNotFoundOrItsPaymentRefusedSaysSo() {
        backend.BackendServer.setCardPaymentsPaid(false);
        parkingMeterMapAt(MADRID);
        app.tap(R.id.current_location_imageView);
        app.tapText(App.string(R.string.annul));
        app.waitFor(ParkingmeterComplainActivityOra.class);
        app.type(R.id.complain_editText, "M000").tap(R.id.complain_search_button);
        app.waitForText(App.string(R.string.complain_not_found_error_text_mad)).tapText(App.string(R.string.accept));
        app.type(R.id.complain_editText, "M777").tap(R.id.complain_search_button);
        app.waitFor("the fine", () -> app.find(R.id.cancel_complain_button).isEnabled());
        app.tap(R.id.cancel_complain_button);
        app.waitForText("La entidad emisora ha denegado el pago").tapText(App.string(R.string.accept));
        // A number then not found leaves the fine on screen, and cancelling still asks for that fine.
        app.type(R.id.complain_editText, "M000").tap(R.id.complain_search_button);
        app.waitForText(App.string(R.string.complain_not_found_error_text_mad)).tapText(App.string(R.string.accept));
        app.waitFor("the fine", () -> app.find(R.id.cancel_complain_button).isEnabled());
        app.tap(R.id.cancel_complain_button);
        app.waitForText("La entidad emisora ha denegado el pago");
    }

    @Test
    public void aMadridTicketStartsInTheZoneUnderTheMapAndIsExtended() {
        parkingMeterMapAt(MADRID);
        // Centring the map on the device finds the regulated zone under it.
        app.tap(R.id.current_location_imageView);
        app.tapText(App.string(R.string.start));
        app.waitFor(ParkingmeterPurchaseDetailsOraActivity.class);
        app.waitForText(App.string(R.string.parking_purchase_details_zone_title) + " 066:Castillejos");
        editRow(2);
        app.tapText("Plaza verde");
        app.waitFor(ParkingmeterPurchaseDetailsOraActivity.class);
        // The rows change after the pick; the fourth Edit is the time's once they have.
        app.tapText(App.string(R.string.edit), 4);
        app.waitFor(PurchaseConfigActivityOra.class);
        app.waitForText("60 " + App.string(R.string.pksel_adapter_minutos)).tapText("60 " + App.string(R.string.pksel_adapter_minutos));
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(ParkingmeterPurchaseDetailsOraActivity.class);
        app.waitFor("the price", () -> app.find(R.id.confirm_purchase_button).isEnabled());
        app.tap(R.id.confirm_purchase_button);

        app.waitFor(MapsParkingMeterActivity.class);
        app.waitForText(App.string(R.string.pk_ampliacionbt));
        assertTrue(app.texts().contains(App.string(R.string.parking_purchase_details_zone_title) + " 66 Castillejos"));
        assertTrue(amountLeft().endsWith(" m"));

        app.tap(R.id.header_finish_button);
        app.waitFor(PurchaseConfigActivityOra.class);
        app.waitForText("60 " + App.string(R.string.pksel_adapter_minutos)).tapText("60 " + App.string(R.string.pksel_adapter_minutos));
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(MapsParkingMeterActivity.class);
        app.waitFor("the extended ticket", () -> amountLeft().endsWith(" h"));
    }

    /** The time left that the running Madrid ticket's header shows. */
    private String amountLeft() {
        View header = app.find(R.id.header_amount_textView);
        return header == null ? "" : String.valueOf(((TextView) header).getText());
    }
}
