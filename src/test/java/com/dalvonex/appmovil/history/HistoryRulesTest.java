/*
 * Builds the history adapters directly on the Robolectric application context, with no activity,
 * then binds or lists their rows and checks what they show. Rule rows are bound through one helper
 * that fixes the device and service lists, so each rule test varies only the days, the intervals
 * or the edit flag. Movements and invoices are built from JSON with Gson, and a rows helper
 * flattens adapter data into strings so whole layouts can be compared.
 */
package com.dalvonex.appmovil.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Intervalo;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.Rule;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.adapters.InvoicesAdapter;
import com.dalvonex.appmovil.plataformaServicios.adapters.MovementsAdapter;
import com.dalvonex.appmovil.plataformaServicios.adapters.RulesAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Invoice;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Movement;
import com.dalvonex.appmovil.plataformaServicios.uiModels.ItemSectionHeader;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoadingFooter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the history screens rest on: rule texts, movement pages and selection, grouping by month. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+es")
public class HistoryRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((android.widget.TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Two devices, one named and one with an empty name, and one service type named Autopistas for
     * code TRA; the rule is bound at position 0 under a FrameLayout parent.
     */
    private RulesAdapter.ViewHolder bound(Rule rule) {
        List<ObeConfiguration> obes = Arrays.asList(new ObeConfiguration("Plan", "7078000000000601", "Coche de casa", null),
                new ObeConfiguration("Plan", "7078000000000602", "", null));
        List<TipoGasto> types = Collections.singletonList(new TipoGasto("Autopistas", null, "3", "TRA", 0));
        RulesAdapter adapter = new RulesAdapter(context, rule1 -> { }, obes, types, Collections.singletonList(rule));
        RulesAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    /**
     * Every rule uses service TRA and three device numbers, the third of which the device list in
     * bound lacks; only days and intervals vary.
     */
    private static Rule rule(List<String> days, Intervalo... intervals) {
        return new Rule(Arrays.asList(intervals), Collections.singletonList("TRA"),
                Arrays.asList("7078000000000601", "7078000000000602", "7078000000000999"), days, 1);
    }

    /**
     * Day codes run L M X J V S D. The five working days, the two weekend days and all seven each
     * read as one phrase, and a single day reads as its name. Any other set reads as its codes
     * joined by commas with y before the last, as in L, X y S.
     */
    @Test
    public void ruleDaySetsReadAsWeekdaysWeekendWholeWeekOrTheirInitials() {
        Intervalo allDay = new Intervalo("000000", "235959");
        assertEquals(context.getString(R.string.date_weekday), text(bound(rule(Arrays.asList("L", "M", "X", "J", "V"), allDay)), R.id.rule_item_dates_textView));
        assertEquals(context.getString(R.string.date_weekend), text(bound(rule(Arrays.asList("S", "D"), allDay)), R.id.rule_item_dates_textView));
        assertEquals(context.getString(R.string.date_completeweek), text(bound(rule(Arrays.asList("L", "M", "X", "J", "V", "S", "D"), allDay)), R.id.rule_item_dates_textView));
        assertEquals(context.getString(R.string.date_tuesday), text(bound(rule(Collections.singletonList("M"), allDay)), R.id.rule_item_dates_textView));
        assertEquals("L, X y S", text(bound(rule(Arrays.asList("L", "X", "S"), allDay)), R.id.rule_item_dates_textView));
    }

    @Test
    public void rulesOpenOnlyWhileTheyCanBeEdited() {
        Rule rule = rule(Collections.singletonList("L"), new Intervalo("000000", "235959"));
        // Built without rules; updateRules supplies the rule and the edit flag.
        RulesAdapter adapter = new RulesAdapter(context, rule1 -> { }, new ArrayList<>(), new ArrayList<>());
        adapter.updateRules(Collections.singletonList(rule), true);
        RulesAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        // While editing is allowed, the row has a click listener.
        assertTrue(holder.itemView.hasOnClickListeners());

        // Rebinding after the flag turns false drops the listener, so the same holder follows the
        // latest flag.
        adapter.updateRules(Collections.singletonList(rule), false);
        adapter.onBindViewHolder(holder, 0);
        assertFalse(holder.itemView.hasOnClickListeners());
        adapter.updateRules(Collections.singletonList(rule), true);
        adapter.onBindViewHolder(holder, 0);
        // With editing allowed again, the arrow is visible.
        assertEquals(View.VISIBLE, holder.arrowImageView.getVisibility());
    }

    /**
     * Intervals are HHmmss strings shown as HH:mm. 000000 to 235959 reads as all day, one interval
     * reads as 08:30 a 14:00, and two are joined with y after a leading de.
     */
    @Test
    public void ruleIntervalsReadAsAllDayOrTheirHoursJoined() {
        List<String> days = Collections.singletonList("L");
        assertEquals(context.getString(R.string.all_day), text(bound(rule(days, new Intervalo("000000", "235959"))), R.id.rule_item_intervals_textView));
        assertEquals("08:30 a 14:00", text(bound(rule(days, new Intervalo("083000", "140000"))), R.id.rule_item_intervals_textView));
        assertEquals("de 08:00 a 10:00 y 17:00 a 19:30",
                text(bound(rule(days, new Intervalo("080000", "100000"), new Intervalo("170000", "193000"))), R.id.rule_item_intervals_textView));
    }

    @Test
    public void ruleDevicesAndServicesReadByTheirNames() {
        RulesAdapter.ViewHolder holder = bound(rule(Collections.singletonList("L"), new Intervalo("000000", "235959")));
        // The named device shows its name, the device with an empty name shows a fixed label, and
        // the number missing from the list shows as itself; all are joined with commas and y.
        assertEquals("Coche de casa, ViaT y 7078000000000999", text(holder, R.id.rule_item_devices_textView));
        // Service code TRA reads as its type's name.
        assertEquals("Autopistas", text(holder, R.id.rule_item_services_textView));
    }

    private static Movement movement(String id, String date, boolean movable) {
        // Only the id, the date and the movible flag are set, through the JSON field names that
        // Movement maps.
        return new Gson().fromJson("{\"idMovimiento\":\"" + id + "\",\"fecha\":\"" + date + "\",\"movible\":" + movable + "}", Movement.class);
    }

    /**
     * Flattens adapter data to strings: a header becomes # and its title, the loading footer
     * becomes ..., and a movement becomes its id; any other item fails the cast.
     */
    private static List<String> rows(List<?> items) {
        List<String> rows = new ArrayList<>();
        for (Object item : items) {
            rows.add(item instanceof ItemSectionHeader ? "# " + ((ItemSectionHeader) item).getTitle()
                    : item instanceof LoadingFooter ? "..." : ((Movement) item).getId());
        }
        return rows;
    }

    @Test
    public void aMovementsPageGroupsByDayAndTheNextPageAddsOnlyTheNewDays() {
        // Three movements on two days give two headers, each placed before its day's movements, in
        // the order given.
        MovementsAdapter adapter = new MovementsAdapter(context, null, new ArrayList<>(Arrays.asList(
                movement("m1", "2024-05-14", true), movement("m2", "2024-05-14", true), movement("m3", "2024-05-10", true))));
        assertEquals(Arrays.asList("# 2024-05-14", "m1", "m2", "# 2024-05-10", "m3"), rows(adapter.getAdapterData()));

        // Showing the footer twice adds only one row, so five rows plus the footer make six.
        adapter.showLoadingItemsView(true);
        adapter.showLoadingItemsView(true);
        assertEquals("...", rows(adapter.getAdapterData()).get(5));
        assertEquals(6, adapter.getItemCount());
        adapter.showLoadingItemsView(false);

        // m4 falls on 2024-05-10, which already has a header, so it joins m3 without a new one; m5
        // starts a new day and gets its own header.
        adapter.addMovements(Arrays.asList(movement("m4", "2024-05-10", true), movement("m5", "2024-05-03", true)));
        assertEquals(Arrays.asList("# 2024-05-14", "m1", "m2", "# 2024-05-10", "m3", "m4", "# 2024-05-03", "m5"), rows(adapter.getAdapterData()));
        // The movement count leaves out headers and the footer: 3 plus 2 gives 5.
        assertEquals(5, adapter.getMovementsCount());
    }

    @Test
    public void hidingTheFooterAfterAPageArrivedRemovesTheFooterRow() {
        MovementsAdapter adapter = new MovementsAdapter(context, null, new ArrayList<>(Collections.singletonList(movement("m1", "2024-05-14", true))));
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        adapter.showLoadingItemsView(true);
        adapter.addMovements(Collections.singletonList(movement("m2", "2024-05-14", true)));
        adapter.showLoadingItemsView(false);
        // Exactly one removal is expected, at position 2, where the footer sat after the header
        // and m1, and no footer remains in the final rows.
        assertEquals(Collections.singletonList(2), removed);
        assertEquals(Arrays.asList("# 2024-05-14", "m1", "m2"), rows(adapter.getAdapterData()));
    }

    @Test
    public void selectingAllKeepsTheMovementsThatCannotMoveApart() {
        MovementsAdapter adapter = new MovementsAdapter(context, null, new ArrayList<>(Arrays.asList(
                movement("m1", "2024-05-14", true), movement("m2", "2024-05-10", false))));
        // Selecting all counts both movements, and the one with movible false is also kept in the
        // fixed list.
        adapter.selectAllMovements();
        assertEquals(2, adapter.getSelectedMovements().size());
        assertEquals("m2", adapter.getSelectedMovementsFixed().get(0).getId());

        // Clearing empties both lists.
        adapter.clearSelectedMovements();
        assertTrue(adapter.getSelectedMovements().isEmpty());
        assertTrue(adapter.getSelectedMovementsFixed().isEmpty());
    }

    private static Invoice invoice(String id, String date) {
        // Only the id and the invoice date are set.
        return new Gson().fromJson("{\"idFactura\":\"" + id + "\",\"fechaFactura\":\"" + date + "\"}", Invoice.class);
    }

    @Test
    public void invoicesGroupUnderTheirMonthOnlyForSplitClients() {
        List<Invoice> invoices = Arrays.asList(invoice("F1", "2024-06-30"), invoice("F2", "2024-06-30"), invoice("F3", "2024-05-31"));
        // True groups the invoices by month: three invoices over two months give five rows, with
        // headers at 0 and 3 titled with the date their invoices carry.
        InvoicesAdapter grouped = new InvoicesAdapter(context, null, invoices, true);
        List<?> rows = grouped.getAdapterData();
        assertEquals(5, rows.size());
        assertEquals("2024-06-30", ((ItemSectionHeader) rows.get(0)).getTitle());
        assertEquals("2024-05-31", ((ItemSectionHeader) rows.get(3)).getTitle());

        // False adds no headers, so three invoices give three rows.
        assertEquals(3, new InvoicesAdapter(context, null, invoices, false).getItemCount());
    }
}
