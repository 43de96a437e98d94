/*
 * Edits a days rule: a set of specific dates, an optional national holidays marker and the
 * devices, identified by PAN, the rule applies to. The host activity must implement Callback and
 * FragmentUtilsInterface, cast in onCreate, and it supplies the rules through updateContent after
 * the view exists. updateContent builds the device cells from the cached device configurations,
 * selects those named in the first rule, or all of them when there is no rule, and loads every
 * rule's dates into the adapter. Each user change, whether a device toggle, an added or removed
 * date or the holidays checkbox, rebuilds the rule in getDaysRule and sends it through
 * Callback.updateDaysRules. getDaysRule edits the first rule of the list given by the host, or
 * appends a new rule to it. Edit mode turns the add button into a remove button for the dates the
 * adapter reports as selected.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.model.Intervalo;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.Rule;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.adapters.RulesDaysAdapter;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.FragmentUtilsInterface;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * As the adapter's interface it receives the number of checked dates through getSelectedCount.
 */
public class PrivateZoneDaysFragment extends Fragment implements RulesDaysAdapter.Interface {

    public interface Callback {

        /**
         * Receives null when there are no dates and the holidays checkbox is unticked.
         */
        void updateDaysRules(Rule rule);

    }

    private static final String VIEW_ID = "viewId";
    /**
     * Used when the fragment has no view id argument; the public newInstance always passes this
     * layout.
     */
    private static final int DEFAULT_VIEW = R.layout.fragment_private_zone_days;
    /**
     * Only the rule at this index is read for devices and services or edited by getDaysRule.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Placed first in a rule's date list when the holidays box is ticked; updateDays treats any
     * two-character entry as this marker.
     */
    private static final String FESTIVOS_NACIONALES = "FN";
    /**
     * New rules get one interval from these two bounds, covering the whole day.
     */
    private static final String INICIO_DIA_COMPLETO = "000000";
    private static final String FIN_DIA_COMPLETO = "235959";
    private View view;
    private CheckBox vacationDaysCheckBox;
    private RecyclerView daysRecyclerView;
    private RulesDaysAdapter daysAdapter;
    private int viewId;

    private FragmentUtilsInterface fragmentUtilsInterface;
    private Callback callback;
    private LinearLayout devicesListContainer;
    /**
     * Replaced in updateContent by the host's list, which getDaysRule then changes or appends to.
     */
    private List<Rule> rules = new ArrayList<>();

    /**
     * Date strings without the holidays marker and without duplicates, rebuilt in updateDays and
     * extended by the date picker.
     */
    private final List<String> days = new ArrayList<>();
    /**
     * PANs of the selected device cells, which getDaysRule puts into the rule.
     */
    private final List<String> devices = new ArrayList<>();
    private List<String> serviciosFacturador;
    private ProgressDialog progressDialog;
    private Button addRemoveButton;
    private TextView modifyTextView;
    /**
     * Reset to zero whenever edit mode is switched, then updated by the adapter as dates are
     * checked.
     */
    private int selectedDaysCount = 0;
    private boolean includeVacations = false;
    private boolean editMode = false;
    private final CachedData cache = CachedData.getInstance(getContext());

    /**
     * Keeps at least one device selected: with devices holding only one PAN, a tap on a selected
     * cell shows the error popup and changes nothing. Any other tap toggles the PAN in devices,
     * repaints the cell and sends the rebuilt rule.
     */
    private final View.OnClickListener dispositivoClick = new View.OnClickListener() {
        @Override
        public void onClick(View deviceCell) {
            if (deviceCell.isSelected() && devices.size() == 1) {
                showMovimientoConfigurationErrorPopup(getString(R.string.private_zone_days_minimun_device_message));
            } else {
                // The PAN shown in the cell identifies the device in devices and in the rule.
                String pan = ((TextView) deviceCell.findViewById(R.id.pan_text)).getText().toString();
                if (deviceCell.isSelected()) {
                    devices.remove(pan);
                } else {
                    devices.add(pan);
                }
                deviceCell.setSelected(!deviceCell.isSelected());
                updateDeviceView(deviceCell);
                callback.updateDaysRules(getDaysRule());
            }
        }
    };


    /**
     * Añade una fecha a la lista
     */
    private void addDayClickListener() {

        final Calendar currentDate = Calendar.getInstance();

        // Without an attached context no picker can be shown, so the tap is ignored.
        if (getContext() == null) {

            return;

        }


        DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                // Builds the year followed by two-digit month and day; the picker's month is
                // zero-based, so a month index of 2 and day 7 append "03" and "07".
                String day = selectedyear +
                        String.format("%02d", selectedmonth + 1) +  //El primer mes es 0
                        String.format("%02d", selectedday);

                // A date already in the list is ignored and no rule update is sent.
                if (!days.contains(day)) {
                    days.add(day);
                    callback.updateDaysRules(getDaysRule());
                }

            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        mDatePicker.show();
    }

    /**
     * Used by updateContent when the view must be read-only: devices stop responding, the checkbox
     * is disabled and both editing controls are hidden.
     */
    private void disableViews() {
        enableDecivesClick(false);
        vacationDaysCheckBox.setEnabled(false);
        modifyTextView.setVisibility(View.GONE);
        addRemoveButton.setVisibility(View.GONE);
    }

    private void enableDecivesClick(final boolean enable) {
        for (int x = 0; x < devicesListContainer.getChildCount(); x++) {
            View device = devicesListContainer.getChildAt(x);
            device.setClickable(enable);
        }
    }

    private void enableEdit(final boolean editState) {
        editMode = editState;
        // Switching mode in either direction resets the selected count to zero, and device cells
        // only respond to taps outside edit mode.
        daysAdapter.setEditable(editMode);
        selectedDaysCount = 0;

        if (editMode) {
            modifyTextView.setText(getResources().getString(R.string.private_zone_days_cancel_modify_days));
            // In edit mode the button label is formatted with the current selected count, starting
            // at zero.
            addRemoveButton.setText(getResources().getString(R.string.private_zone_days_remove_rules, selectedDaysCount));
            Drawable drawable = getResources().getDrawable(R.drawable.paperbin_icon);
            drawable.setTint(getResources().getColor(R.color.colorWhite));
            addRemoveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            modifyTextView.setText(getResources().getString(R.string.private_zone_days_modify_days));
            addRemoveButton.setText(getResources().getString(R.string.private_zone_days_add_rules));
            Drawable drawable = getResources().getDrawable(R.drawable.add_with_square_icon);
            drawable.setTint(getResources().getColor(R.color.colorWhite));
            addRemoveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }
        enableDecivesClick(!editMode);
    }

    private void fillDevices() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RelativeLayout deviceCell;

        // Cells are only built while the container is empty, so repeated updateContent calls do
        // not add them twice.
        if (devicesListContainer.getChildCount() <= 0) {
            if (cache.getObesConfigurationList() != null) {
                for (ObeConfiguration obeConfiguration : cache.getObesConfigurationList()) {

                    // Configurations whose PAN is null, the literal text "null" or empty are
                    // skipped, since the PAN is what identifies a device.
                    if (obeConfiguration.getPan() == null || obeConfiguration.getPan().equals("null") || obeConfiguration.getPan().isEmpty()) {
                        continue;
                    }

                    deviceCell = (RelativeLayout) inflater.inflate(R.layout.device_cell, devicesListContainer, false);
                    deviceCell.setOnClickListener(dispositivoClick);

                    // A null alias or the literal text "null" is replaced by a fixed label.
                    String alias = obeConfiguration.getAlias() != null && !obeConfiguration.getAlias().equals("null") ? obeConfiguration.getAlias() : "VIAT";

                    ((TextView) deviceCell.findViewById(R.id.alias_text)).setText(alias);
                    ((TextView) deviceCell.findViewById(R.id.plan_text)).setText(obeConfiguration.getNombrePlan());
                    ((TextView) deviceCell.findViewById(R.id.pan_text)).setText(obeConfiguration.getPan());
                    ImageView imageView = deviceCell.findViewById(R.id.device_image);

                    Picasso.get().setLoggingEnabled(true);
                    // A failed image load request is logged and the cell is still added.
                    try {
                        Picasso.get().load(obeConfiguration.getUrl_image())
                                .into(imageView, null);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    devicesListContainer.addView(deviceCell);
                }
            }
        }
    }

    /**
     * Construye la regla de días a partir de las fechas seleccionadas y los festivos nacionales
     */
    private Rule getDaysRule() {

        // The holidays marker goes first, then the dates; with the box ticked and two dates the
        // list is the marker followed by both dates.
        ArrayList<String> daysList = new ArrayList<>();
        if (vacationDaysCheckBox.isChecked()) {
            daysList.add(FESTIVOS_NACIONALES);
        }
        daysList.addAll(days);

        // With nothing to store, no rule is created or changed and the callback receives null.
        if (daysList.isEmpty()) {
            return null;
        }

        // An existing first rule is updated in place. Only its dates and devices change; intervals
        // and services stay. It is the list given to updateContent, so the caller sees the change.
        if (rules != null && !rules.isEmpty()) {
            Rule daysRule = rules.get(DEFAULT_INDEX);
            daysRule.setFechas(daysList);
            daysRule.setDispositivos(devices);
            return daysRule;
        } else {

            // A new rule covers the whole day, uses the current devices and billing services, gets
            // state 1 and is appended to rules, so the next call takes the update branch instead.
            Rule rule = new Rule();
            ArrayList<Intervalo> intervalos = new ArrayList<>();
            intervalos.add(new Intervalo(INICIO_DIA_COMPLETO, FIN_DIA_COMPLETO));
            rule.setIntervalos(intervalos);
            rule.setDispositivos(devices);
            rule.setServicios(serviciosFacturador);
            rule.setEstado(1);
            rule.setFechas(daysList);

            rules.add(rule);

            return rule;
        }
    }

    private void getServiciosFacturador() {
        // Starts empty so that, when the cache has no expense types, new rules get an empty
        // service list rather than null.
        serviciosFacturador = new ArrayList<>();

        if (cache.getTiposGasto() == null) {
            return;
        }

        for (TipoGasto tipoGasto : cache.getTiposGasto()) {

            tipoGasto.getDescripcion();

            tipoGasto.getIdFacturador();
            // Only expense types with a billing id contribute to the service list.
            if (tipoGasto.getIdFacturador() != null) {
                serviciosFacturador.add(tipoGasto.getIdFacturador());

            }
        }
    }

    public static PrivateZoneDaysFragment newInstance() {

        return newInstance(DEFAULT_VIEW);
    }

    private static PrivateZoneDaysFragment newInstance(int viewId) {
        Bundle args = new Bundle();
        args.putInt(VIEW_ID, viewId);

        PrivateZoneDaysFragment fragment = new PrivateZoneDaysFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes the dates checked in the adapter from its list, refreshes it and sends the rebuilt
     * rule; edit mode is left whether or not anything was checked.
     */
    private void removeDayClickListener() {

        List<String> hours = daysAdapter.getSelectedDays();

        if (!hours.isEmpty()) {
            List<String> ruleDays = daysAdapter.getDays();
            for (String day : hours) {
                ruleDays.remove(day);
            }
            daysAdapter.notifyDataSetChanged();
            callback.updateDaysRules(getDaysRule());
        }
        enableEdit(false);
    }

    private void selectDevices() {

        for (int x = 0; x < devicesListContainer.getChildCount(); x++) {

            TextView pan = devicesListContainer.getChildAt(x).findViewById(R.id.pan_text);

            new StringBuilder("pan: ").append(pan.getText()).toString();

            // Sin reglas se seleccionan todos los dispositivos; si no, solo los incluidos en la regla
            if (rules.isEmpty() || rules.get(DEFAULT_INDEX).getDispositivos().contains(pan.getText())) {

                View deviceCell = devicesListContainer.getChildAt(x);
                deviceCell.setSelected(true);
                updateDeviceView(deviceCell);

                // Prevents duplicate PANs when updateContent runs selectDevices again.
                if (!devices.contains(pan.getText().toString())) {
                    devices.add(pan.getText().toString());
                }
            }
        }
    }

    /**
     * Muestra un popup informativo cuando falla algún trámite
     */
    private void showMovimientoConfigurationErrorPopup(String errorMessage) {

        // Without an activity there is no window to show the dialog in, so the message is dropped.
        if (getActivity() == null) {
            return;
        }

        final Dialog dialog = new Dialog(getActivity());

        View viewError = getActivity().getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);
        ((ImageView) viewError.findViewById(R.id.imagePopup)).setImageDrawable(getResources().getDrawable(R.drawable.popup_error));

        TextView title = viewError.findViewById(R.id.configuration_title);
        title.setText(getResources().getString(R.string.configuration_fail_title));
        TextView subtitle = viewError.findViewById(R.id.configuration_subtitle);
        subtitle.setText(errorMessage);

        // The popup layout's movements link is hidden, leaving only the message and the close
        // button.
        viewError.findViewById(R.id.show_my_movimientos_layout).setVisibility(View.GONE);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewError);
        dialog.setCancelable(true);

        viewError.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Showing a dialog whose window token is no longer valid throws BadTokenException; it is
        // logged instead of crashing the screen.
        try {

            dialog.show();

        } catch (WindowManager.BadTokenException e) {

            Crashlytics.logException(e);

            e.getMessage();
        }
    }

    /**
     * Dates are gathered from every rule, not only the first: any two-character entry turns on the
     * holidays flag and other dates are merged without duplicates, so rules holding the marker
     * with one date and that same date with another yield two dates and a ticked box.
     */
    private void updateDays() {

        days.clear();

        for (Rule item : rules) {
            List<String> daysList = item.getFechas();

            for (String day : daysList) {
                if (day.length() == 2) {
                    includeVacations = true;
                } else {
                    if (!days.contains(day)) {
                        days.add(day);
                    }
                }
            }
        }

        daysAdapter.updateDays(days);
        vacationDaysCheckBox.setChecked(includeVacations);
    }

    /**
     * A selected cell shows its tick, the action background and the main text colour for its
     * alias; an unselected one hides the tick and is transparent.
     */
    private void updateDeviceView(final View deviceCell) {
        ((ImageView) deviceCell.findViewById(R.id.image_tick)).setVisibility(deviceCell.isSelected() ? View.VISIBLE : View.INVISIBLE);

        deviceCell.setBackgroundColor(deviceCell.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(android.R.color.transparent));

        TextView aliasText = deviceCell.findViewById(R.id.alias_text);

        aliasText.setTextColor(deviceCell.isSelected() ? getResources().getColor(R.color.textoPrincipal) : getResources().getColor(R.color.agua_marina));
    }

    /**
     * Called by the adapter with the number of checked dates, which the remove label shows.
     */
    @Override
    public void getSelectedCount(int size) {
        selectedDaysCount = size;
        addRemoveButton.setText(getResources().getString(R.string.private_zone_days_remove_rules, selectedDaysCount));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arguments;

        if ((arguments = getArguments()) != null) {

            viewId = arguments.getInt(VIEW_ID, DEFAULT_VIEW);

        } else {

            viewId = DEFAULT_VIEW;

        }

        // Both casts fail with ClassCastException unless the host activity implements both
        // interfaces.
        callback = (Callback) getActivity();

        fragmentUtilsInterface = (FragmentUtilsInterface) getActivity();

        if (fragmentUtilsInterface != null) {

            progressDialog = fragmentUtilsInterface.getProgressDialog();

        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the kept view skips inflation, so listeners and the adapter are created once
        // per instance.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(viewId, container, false);

        vacationDaysCheckBox = view.findViewById(R.id.private_zone_days_vacations_checkbox);
        vacationDaysCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only taps on the box change the rule; setChecked calls from updateDays and
                // onResume also reach this listener but are ignored because the box is not
                // pressed.
                if(compoundButton.isPressed()) {
                    includeVacations = b;
                    callback.updateDaysRules(getDaysRule());
                }
            }
        });

        daysRecyclerView = view.findViewById(R.id.private_zone_days_recyclerView);
        daysRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (getContext() != null) {
            daysRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        // The adapter is created here, so updateContent must not run before onCreateView.
        daysAdapter = new RulesDaysAdapter(getContext(), this);
        daysRecyclerView.setAdapter(daysAdapter);

        devicesListContainer = view.findViewById(R.id.private_zone_days_devices_container);

        addRemoveButton = view.findViewById(R.id.private_zone_days_addRemove_day_button);
        addRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button adds a date normally and removes the checked dates in edit mode.
                if (editMode) {
                    removeDayClickListener();
                } else {
                    addDayClickListener();
                }
            }
        });
        modifyTextView = view.findViewById(R.id.private_zone_days_modify_days_textView);
        modifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEdit(!editMode);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Reapplies the stored holidays flag to the box; the listener ignores this because it is
        // not a tap.
        vacationDaysCheckBox.setChecked(includeVacations);
        super.onResume();
    }

    /**
     * A null list becomes an empty one. Services come from the first rule when there is one and
     * from the cached expense types otherwise. fillDevices must run before selectDevices, which
     * walks the cells it builds. updateDays then loads the dates, and the view is made read-only
     * when enableView is false.
     */
    public void updateContent(List<Rule> rules, boolean enableView) {

        this.rules = rules != null ? rules : new ArrayList<Rule>();

        // Tests the parameter, so null and empty both fall back to the cached services.
        if (rules == null || rules.isEmpty()) {
            getServiciosFacturador();
        } else {
            serviciosFacturador = rules.get(DEFAULT_INDEX).getServicios();
        }


        if (cache.getObesConfigurationList() != null) {
            fillDevices();
            selectDevices();
        }

        updateDays();

        if (!enableView) {
            disableViews();
        }
    }
}
