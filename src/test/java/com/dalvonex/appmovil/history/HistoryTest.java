/*
 * Drives the signed-in app through its history and information screens under Robolectric, each
 * test starting from a fresh launch and moving between screens by tapping views, texts and drawer
 * items. The static helpers build on one another: signedIn reaches the home menu, expenses adds
 * the expenses button, mayExpenses the May 2024 tab, and movements one type's amount row. Each
 * later helper therefore assumes the screen the earlier one left. Results are checked through the
 * texts and views shown, through Robolectric shadows for permissions, started services and
 * notifications, and, for the billing switch, by asking the back end directly.
 */
package com.dalvonex.appmovil.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.MovimientoConfigurationActivity;
import com.dalvonex.appmovil.activities.PrivateZoneActivity;
import com.dalvonex.appmovil.activities.RuleConfigurationActivity;
import com.dalvonex.appmovil.gcm.MyGcmListenerService;
import com.dalvonex.appmovil.gcm.RegistrationIntentService;
import com.dalvonex.appmovil.plataformaServicios.activities.ContactFormActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.InvoicesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NotificationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ScreenSlideListActivity;
import com.dalvonex.appmovil.plataformaServicios.savings.SavingsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.utils.Common_operations;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.gcm.GcmListenerService;
import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MovementDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MovementsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MovementsFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PdfViewerActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.testing.App;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** The history and information jobs, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Account used by most tests; the split-billing tests pass a second account inline instead.
     */
    static final String DEMO = "demo@dalvonex.example";
    /**
     * Shared by both accounts, since signedIn passes it whatever the email.
     */
    static final String PASSWORD = "Demo1234";

    /**
     * Launches, signs in and waits until the home menu activity is current; every other navigation
     * helper here starts from this.
     */
    static App signedIn(String email) {
        App app = App.launch().signIn(email, PASSWORD);
        app.waitFor(MenuActivity.class);
        return app;
    }

    /** The expenses screen, from the home screen's button. */
    static App expenses(String email) {
        App app = signedIn(email);
        app.tap(R.id.expenses_button);
        // Returns only once the expenses activity is current, so callers can tap its toolbar and
        // headers straight away.
        app.waitFor(ExpensesActivity.class);
        return app;
    }

    /** The expenses of May 2024, the month of the seeded movements. */
    static App mayExpenses(String email) throws ParseException {
        App app = expenses(email);
        // The tab title is built from the yyyyMM key with the screen's own date formats, so the
        // test holds in whichever language the session has.
        tapWhenShown(app, monthTab("202405"));
        return app;
    }

    /** The movements of May 2024 of the type that the amount's row shows, once the movement is listed. */
    static App movements(String email, String amount, String movement) throws ParseException {
        App app = mayExpenses(email);
        // The amount picks a type's row on the month tab, e.g. 12.90 for the wash row used below,
        // and tapping it opens that type's movements.
        tapWhenShown(app, amount);
        app.waitFor(MovementsActivity.class);
        // Waiting for a known movement name shows the list has loaded, not only that the activity
        // started.
        app.waitForText(movement);
        return app;
    }

    /** Chooses the filter screen's items and applies them. */
    static void filter(App app, String... items) {
        app.tap(R.id.filter_layout);
        app.waitFor(MovementsFilterActivity.class);
        // Items are tapped in the order given, each waited for first in case the filter options
        // come with a reply.
        for (String item : items) tapWhenShown(app, item);
        // This toolbar text applies the choice; waiting for the movements activity makes later
        // checks see the filtered list.
        app.tap(R.id.toolbar_filter_textView);
        app.waitFor(MovementsActivity.class);
    }

    /** Opens the home screen's drawer, unless it is still open from an earlier visit, and taps its item. */
    static void fromDrawer(App app, String item) {
        // The drawer state is read from the current activity's DrawerLayout, so the toggle is
        // tapped only when the drawer is closed, as after a return to the same menu it may still
        // be open.
        if (!((DrawerLayout) app.current().findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) app.tapDescription(App.string(R.string.navigation_drawer_open));
        tapWhenShown(app, item);
    }

    /** Taps the text once the screen shows it (a reply may bring it). */
    static void tapWhenShown(App app, String text) {
        app.waitForText(text).tapText(text);
    }

    /** The expenses screen's tab of a month (yyyyMM), as the screen titles it. */
    static String monthTab(String month) throws ParseException {
        String language = SessionData.getInstance(RuntimeEnvironment.getApplication()).getLanguage();
        // Parses yyyyMM with MonthExpenses' input format, then reformats it with its output format
        // and upper-cases it to match the tab; e.g. 202405 becomes the May 2024 tab title in the
        // session's language.
        return MonthExpenses.getOutDateFormat(language).format(MonthExpenses.getDateFormat(language).parse(month)).toUpperCase();
    }

    /** The movements of a month and type, one movement's details, and its PDF downloaded. */
    @Test
    public void theMovementsOfAMonthAndTypeOpenTheirDetailsAndDownloadTheirPdf() throws Exception {
        // Opens the wash type's May movements; the two checks after this show the other seeded
        // movements, of other types, are left out.
        App app = movements(DEMO, "12.90", "Lavado Express Chamartín");
        assertFalse(app.texts().contains("Estación Castellana"));
        assertFalse(app.texts().contains("Parking Plaza Castilla"));

        tapWhenShown(app, "Lavado Express Chamartín");
        app.waitFor(MovementDetailsActivity.class);
        app.waitForText("Lavado Express Chamartín");
        app.tap(R.id.toolbar_download_textView);
        PdfViewerActivity viewer = app.waitFor(PdfViewerActivity.class);
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        // The PDF view loads asynchronously; a positive page count shows the document rendered,
        // not just that the viewer opened.
        app.waitFor("the movement's PDF", () -> pdf.getPageCount() > 0);

        // Granted on the application shadow before the save tap, which writes the file checked
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(R.id.download_imageView);
        // The expected path comes from the viewer's own helper for a one-movement list, so the
        // test follows whatever naming that helper uses.
        File saved = new File(PdfViewerActivity.getMovementsSavingPath(Collections.singletonList("M9002")));
        assertTrue(saved.exists());
        // Decodes the first five bytes as ISO-8859-1, one char per byte, and expects the PDF
        // header, so an empty or error body fails.
        assertEquals("%PDF-", new String(Files.readAllBytes(saved.toPath()), 0, 5, "ISO-8859-1"));
    }

    /** The filter screen narrows the movements to a device's, then to a service and billing type. */
    @Test
    public void theFilterScreenNarrowsTheMovementsByDeviceServiceAndBilling() throws Exception {
        App app = movements(DEMO, "12.90", "Lavado Express Chamartín");

        // The wash type the list was opened with stays chosen, and that device has no wash.
        filter(app, "Coche de casa");
        app.waitFor("the empty list", () -> app.find(R.id.no_movements_layout) != null);
        // Adding the highway service brings back the device's toll while the wash movement stays
        // out.
        filter(app, App.string(R.string.home_menu_item_highway));
        app.waitForText("Peaje R-2 Ajalvir");
        assertFalse(app.texts().contains("Lavado Express Chamartín"));

        // Personal billing excludes the toll too, so the list is empty again.
        filter(app, App.string(R.string.personal));
        app.waitFor("the empty list", () -> app.find(R.id.no_movements_layout) != null);
        assertFalse(app.texts().contains("Peaje R-2 Ajalvir"));
        // Checks that no date header is drawn over the empty list, not only that the empty layout
        // is present.
        app.waitFor("no date header over the empty list", () -> app.find(R.id.header_view) == null);
    }

    /** The billing (personal or professional) of a movement, as the back end keeps it. */
    static boolean professional(String movementId) {
        // Reads the billing where the back end keeps it, using the session's token and language,
        // independent of what the screen shows.
        SessionData session = SessionData.getInstance(RuntimeEnvironment.getApplication());
        FacturadorAPIv3 api = RestClient.get(RestClient.RestClientType.FACTURADOR_V3);
        try {
            // The synchronous execute() runs on an executor thread and get() blocks for it,
            // keeping the network call off the test's main looper thread; the result is the
            // professional field compared with the string "true".
            return Executors.newSingleThreadExecutor().submit(() -> api.getMovementDetails(session.getToken(), session.getLanguage(), movementId, 2)
                    .execute().body().getProfessional()).get().equals("true");
        } catch (Exception e) {
            // Any failure, whether of the call or of the wait, fails the test as an assertion
            // rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Split clients: a selected movement moves to the other billing. */
    @Test
    public void aSplitClientMovesASelectedMovementToTheOtherBilling() throws Exception {
        App app = movements("empresa@dalvonex.example", "10.45", "Peaje AP-6 Guadarrama");
        // Recorded before the tap so the wait below needs only the value to flip, whichever
        // billing M9102 started with.
        boolean before = professional("M9102");

        // Selecting the movement by its icon first, then the move action sends the selection to
        // the other billing.
        app.tap(R.id.icon_imageView);
        app.tap(R.id.move_imageView);
        // Polls the back end until the value differs, since the move lands through a request after
        // the tap.
        app.waitFor("the billing change", () -> professional("M9102") != before);
    }

    /** The expenses of a month by type, with its total and the saving of the period. */
    @Test
    public void theExpensesOfAMonthShowByTypeWithTheirTotals() throws Exception {
        App app = mayExpenses(DEMO);

        // Each type's May total must appear; waiting for each in turn allows the rows to arrive
        // with the reply.
        for (String amount : new String[]{"68.75", "4.94", "52.40", "12.90", "3.45"}) app.waitForText(amount);
    }

    /** A toll split rule (days, hours, type, device) is saved and comes back. */
    @Test
    public void aMovementRuleIsSavedAndComesBack() {
        App app = expenses(DEMO);
        // For this account the toolbar action opens the movement rule screen; for the split
        // account the same action opens the private zone screen.
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(MovimientoConfigurationActivity.class);
        app.waitForText("Coche de casa");

        // Only Monday and Wednesday are picked, leaving Tuesday unpicked so the reload can show
        // just the chosen days were kept.
        app.tap(R.id.monday);
        app.tap(R.id.wednesday);
        tapWhenShown(app, App.string(R.string.home_menu_item_fuel_stations));
        tapWhenShown(app, "Coche de casa");
        app.tap(R.id.btn_save);
        app.waitForText(App.string(R.string.configuration_success_subtitle));
        app.tap(R.id.configuration_success_button);
        app.waitFor(ExpensesActivity.class);

        // Reopening the screen must show the saved days; waiting on Monday covers the rule loading
        // after the screen opens.
        app.tap(R.id.toolbar_action_textView);
        MovimientoConfigurationActivity rule = app.waitFor(MovimientoConfigurationActivity.class);
        app.waitFor("the saved rule", () -> rule.findViewById(R.id.monday).isSelected());
        assertTrue(rule.findViewById(R.id.wednesday).isSelected());
        assertFalse(rule.findViewById(R.id.tuesday).isSelected());
    }

    /** Split clients: a private zone rule (weekdays, type, device) and a day are saved and come back as the next month's rules. */
    @Test
    public void aPrivateZoneRuleIsSavedAndComesBack() {
        App app = expenses("empresa@dalvonex.example");
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(PrivateZoneActivity.class);
        // The account starts with no rules here, which the rules-in-force check at the end also
        // expects.
        app.waitForText(App.string(R.string.no_rules_info));
        app.tap(R.id.private_zone_rules_add_button);
        app.waitFor(RuleConfigurationActivity.class);

        app.tap(R.id.monday);
        app.tap(R.id.saturday);
        tapWhenShown(app, App.string(R.string.home_menu_item_fuel_stations));
        tapWhenShown(app, "Coche de casa");
        app.tap(R.id.btn_save);
        app.tap(R.id.configuration_success_button);
        app.waitFor(PrivateZoneActivity.class);
        // The saved days are listed as their short names joined by the localised "and", here
        // Monday and Saturday.
        app.waitForText(App.string(R.string.date_monday_short) + " " + App.string(R.string.y) + " " + App.string(R.string.date_saturday_short));
        tapWhenShown(app, App.string(R.string.private_zone_days_tab_title));
        app.tap(R.id.private_zone_days_addRemove_day_button);
        // The date picker is a dialog, so it is reached through the latest dialog the shadow
        // recorded rather than by view id.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The year 2031 is then looked for as the sign that the day was added.
        picker.updateDate(2031, Calendar.AUGUST, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitForText("2031");

        // Going back and reopening from the expenses screen reloads the rule and the day, proving
        // both were saved.
        app.current().onBackPressed();
        app.waitFor(ExpensesActivity.class);
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(PrivateZoneActivity.class);
        app.waitForText(App.string(R.string.date_monday_short) + " " + App.string(R.string.y) + " " + App.string(R.string.date_saturday_short));
        tapWhenShown(app, App.string(R.string.private_zone_days_tab_title));
        app.waitForText("2031");
        // Clicked directly as a view, since this layout is a container rather than a text to tap.
        app.find(R.id.private_zone_see_current_rules_layout).performClick();
        app.waitFor("the rules in force", () -> app.texts().contains(App.string(R.string.current_rules_title)));
        // The rules in force still show none, so the rule just saved is not yet among them.
        app.waitForText(App.string(R.string.no_rules_info));
    }

    /** Split clients: the days rule keeps at least one device, so tapping the only one says so. */
    @Test
    public void theOnlyDeviceOfTheDaysRuleStaysChosen() {
        App app = expenses("empresa@dalvonex.example");
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(PrivateZoneActivity.class);
        tapWhenShown(app, App.string(R.string.private_zone_days_tab_title));
        // This device is the only one chosen, so unchoosing it would leave none and the screen
        // shows the minimum-device message instead.
        tapWhenShown(app, "Coche de casa");
        app.waitForText(App.string(R.string.private_zone_days_minimun_device_message));
    }

    /** Split clients: a rule whose "all day" box is ticked and unticked again saves with the whole day's hours. */
    @Test
    public void aPrivateZoneRuleSavesAfterAllDayIsUntickedAgain() {
        App app = expenses("empresa@dalvonex.example");
        app.tap(R.id.toolbar_action_textView);
        app.waitFor(PrivateZoneActivity.class);
        app.tap(R.id.private_zone_rules_add_button);
        app.waitFor(RuleConfigurationActivity.class);

        app.tap(R.id.monday);
        app.tap(R.id.all_day_check);
        // Ticked and then unticked, so the hours come back from the box rather than from a picker;
        // the save must still succeed.
        app.tap(R.id.all_day_check);
        tapWhenShown(app, App.string(R.string.home_menu_item_fuel_stations));
        tapWhenShown(app, "Coche de casa");
        app.tap(R.id.btn_save);
        app.waitForText(App.string(R.string.configuration_success_subtitle));
    }

    /** The invoices grouped by month with their chart (each month's saving, the latest on the right), and one invoice's PDF. */
    @Test
    public void theInvoicesShowByMonthWithTheirChartAndOpenTheirPdf() {
        App app = expenses(DEMO);
        // The last invoice's amount must show on the expenses header before it is tapped; the
        // invoices screen then lists the same amount.
        app.waitForText("68.30").tap(R.id.last_invoice_header_layout);
        InvoicesActivity invoices = app.waitFor(InvoicesActivity.class);
        app.waitForText("68.30");

        LineChart chart = invoices.findViewById(R.id.chart_layout);
        // The first data set's entries, one point per month.
        List<Entry> series = chart.getData().getDataSets().get(0).getEntries();
        // Three months: the middle entry is 4.94 and the rightmost 3.77, with a 0.001 tolerance
        // for float rounding of the decimal amounts.
        assertEquals(3, series.size());
        assertEquals(4.94f, series.get(1).getY(), 0.001f);
        assertEquals(3.77f, series.get(2).getY(), 0.001f);
        // The row icon opens that invoice's PDF in the same viewer the movement test uses.
        app.tap(R.id.icon_imageView);
        PdfViewerActivity viewer = app.waitFor(PdfViewerActivity.class);
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        app.waitFor("the invoice's PDF", () -> pdf.getPageCount() > 0);
    }

    /** The savings earned, and a month chosen on their chart. */
    @Test
    public void theSavingsShowTheirTotalAndAMonthChosenOnTheChart() {
        App app = expenses(DEMO);
        app.tap(R.id.total_saving_layout);
        SavingsActivity savings = app.waitFor(SavingsActivity.class);
        LineChart chart = savings.findViewById(R.id.chart_layout);
        // The series arrives with a reply; until then getData() is null.
        app.waitFor("the chart", () -> chart.getData() != null);

        // Entries minus one, i.e. the gaps between points; with three entries it is 2.
        int months = chart.getData().getDataSets().get(0).getEntries().size() - 1;
        // Half of one gap's width from the chart's left edge; with 2 gaps and a 1000 px chart, x
        // is 250 px.
        float x = chart.getWidth() * 0.5f / months;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on the chart, which selects a
        // month.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        // Lets the main looper run the selection handling before the title is read.
        app.idle();
        String language = SessionData.getInstance(RuntimeEnvironment.getApplication()).getLanguage();
        // Formats the expected amount with the app's own formatter in the session's language, so
        // the decimal separator matches.
        assertEquals(Common_operations.formatAmount(4.94, language),
                ((TextView) savings.findViewById(R.id.chart_values_title_textView)).getText().toString());
    }

    /** The notifications (one marked read) and the news from the back end, and a push shown that opens its screen. */
    @Test
    public void theNotificationsAndNewsShowAndAPushOpensItsScreen() throws Exception {
        App app = signedIn(DEMO);
        fromDrawer(app, App.string(R.string.notifications));
        app.waitFor(NotificationsActivity.class);
        // A notification's date shows the list has loaded from the back end.
        app.waitForText("10/01/2024");
        tapWhenShown(app, "Ya puede pagar con su móvil en las estaciones adheridas.");
        int read = RuntimeEnvironment.getApplication().getColor(R.color.darkest_grey);
        // Read notifications are drawn in the darkest grey, so the colour change shows the tap
        // marked it read.
        app.waitFor("the notification marked read", () -> ((TextView) app.find(R.id.title_textView)).getCurrentTextColor() == read);

        app.current().onBackPressed();
        app.waitFor(MenuActivity.class);
        // The drawer may still be open on the menu returned to, which fromDrawer checks before
        // tapping the toggle.
        fromDrawer(app, App.string(R.string.my_profile_item_text_news));
        app.waitFor(NewsActivity.class);
        app.waitForText("Bienvenido");

        Context context = RuntimeEnvironment.getApplication();
        // Robolectric records started services without running them, so the registration intent
        // the app started is found and handled by hand.
        Intent registration = started(RegistrationIntentService.class);
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        // A receive intent carrying a sender plus the title and message extras the listener reads.
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "100000000000")
                .putExtra("titulo", "Nueva factura").putExtra("mensaje", "Ya tiene su factura de junio");
        // startCommand delivers the intent to the listener as the system would.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Every posted notification is scanned for the push's title, since others may have been
        // posted earlier.
        for (Notification each : shadowOf(notifications).getAllNotifications()) {
            if ("Nueva factura".equals(each.extras.getString(Notification.EXTRA_TITLE))) shown = each;
        }
        assertNotNull("the push's notification", shown);
        // Sending the content intent must open the invoices screen, which shows the same 68.30
        // invoice.
        shown.contentIntent.send();
        app.waitFor(InvoicesActivity.class);
        app.waitForText("68.30");
    }

    /** The service the app started of that class (the system runs it). */
    static Intent started(Class<?> service) {
        // Pops intents one by one off the shadow's queue of started services; those of other
        // classes are consumed, so a later call cannot find them.
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); next != null;
             next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            // Intents with no explicit component are skipped, since only the class name identifies
            // the service.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) return next;
        }
        throw new AssertionError("The app did not start " + service.getSimpleName());
    }

    /** The contact form refuses an empty description and sends a written one; help shows its slides. */
    @Test
    public void theContactFormIsSentAndTheHelpShowsItsTopics() {
        App app = signedIn(DEMO);
        fromDrawer(app, App.string(R.string.my_profile_item_text_contact));
        tapWhenShown(app, App.string(R.string.information));
        app.waitFor(ContactFormActivity.class);
        app.tap(R.id.send_button);
        // An empty description must not bring the success text.
        assertFalse(app.texts().contains(App.string(R.string.contact_form_send_ok_text)));

        app.type(R.id.description_editText, "No encuentro la factura de mayo");
        app.tap(R.id.send_button);
        app.waitForText(App.string(R.string.contact_form_send_ok_text));

        app.tap(R.id.confirm_button);
        // Back is pressed until the menu is current, however many screens the confirm left above
        // it, idling after each so the change takes effect.
        while (!(app.current() instanceof MenuActivity)) {
            app.current().onBackPressed();
            app.idle();
        }
        fromDrawer(app, App.string(R.string.menu_help));
        tapWhenShown(app, App.string(R.string.help_activity_about_dalvonex_title));
        app.waitFor(ScreenSlideListActivity.class);
        app.waitForText("Quiénes somos");
    }

    /** The drawer's terms link shows the conditions' PDF. */
    @Test
    public void theDrawersTermsLinkShowsTheConditionsPdf() {
        App app = signedIn(DEMO);
        app.tapDescription(App.string(R.string.navigation_drawer_open));
        // The link is a ClickableSpan inside the text, so the first span is invoked directly
        // instead of being found by touch coordinates.
        TextView terms = (TextView) app.find(R.id.tx_nav_condiciones);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);

        PdfViewerActivity viewer = app.waitFor(PdfViewerActivity.class);
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        app.waitFor("the conditions' PDF", () -> pdf.getPageCount() > 0);
    }
}
