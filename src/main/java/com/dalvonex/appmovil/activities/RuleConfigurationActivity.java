/*
 * Edits one rule made of weekdays, up to two time slots, expense types and devices, and hands it
 * back to the calling screen as JSON in the DATA extra with a create, modify or delete result
 * code. onCreate wires every button, then decides from the DATA extra whether a rule is being
 * edited. It builds the type cells from CachedData, then the device cells from the inherited cache
 * or from a CRM call. Once no device request is pending, fillDevices runs initConfiguracion, which
 * replays the saved rule by clicking the same cells a user would. All selection state lives in
 * each view's selected flag, and saveButtonClick reads those flags back to build the rule.
 */
package com.dalvonex.appmovil.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.customViews.CheckBoxNeue;
import com.dalvonex.appmovil.model.Intervalo;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.Rule;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RuleConfigurationActivity extends BaseActivity {
    /**
     * Intent extra key used both ways: the caller passes the rule to edit as JSON under it, and
     * this screen returns the built or deleted rule as JSON under the same key.
     */
    public static final String DATA = "data";
    public static final int RESULT_CREATE = 2;
    public static final int RESULT_MODIFY = 3;
    public static final int RESULT_DELETE = 4;
    /**
     * Kept in the same order as the cells in types_container, so saveButtonClick can map a
     * selected child's index straight to its TipoGasto.
     */
    private List<TipoGasto> tiposGasto = new ArrayList<>();
    private ArrayList<AsyncTask> tasksList;
    private boolean isNewRule;
    private Rule rule;
    /**
     * Number of device requests still in flight; initConfiguracion only runs from fillDevices once
     * this is back to 0.
     */
    private int connections = 0;
    private ProgressDialog customProgressDialog;

    //Elements
    private Button mondayBtn;
    private Button tuesdayBtn;
    private Button wednesdayBtn;
    private Button thursdayBtn;
    private Button fridayBtn;
    private Button saturdayBtn;
    private Button sundayBtn;
    private Button inicio1;
    private ImageButton remove1;
    private Button fin1;
    private Button inicio2;
    private ImageButton remove2;
    private Button fin2;
    private CheckBoxNeue allDayCheck;
    private Button saveButton;
    private Button removeButton;

    // Parse the saved value to display format
    private String formarDateToDisplay(String hour) {

        // Turns a stored "HHmmss" value into the "HH : mm" text the time buttons show, dropping
        // the seconds, e.g. "083000" becomes "08 : 30"; the input needs at least four characters.
        return hour.substring(0, 2) + " : " + hour.substring(2, 4);
    }

    // Initialize the already made rule
    private void initConfiguracion() {

        // New rules leave rule null, so only an edited rule is replayed here.
        if (rule == null) {
            return;
        }

        // Initialize days
        for (String date : rule.getFechas()) {

            // Day codes are matched case-insensitively against the same seven letters
            // saveButtonClick writes; any other code is ignored.
            switch (date.toUpperCase()) {

                case "L":
                    mondayBtn.setSelected(true);
                    break;
                case "M":
                    tuesdayBtn.setSelected(true);
                    break;
                case "X":
                    wednesdayBtn.setSelected(true);
                    break;
                case "J":
                    thursdayBtn.setSelected(true);
                    break;
                case "V":
                    fridayBtn.setSelected(true);
                    break;
                case "S":
                    saturdayBtn.setSelected(true);
                    break;
                case "D":
                    sundayBtn.setSelected(true);
                    break;
            }
        }

        // Initialize times
        List<Intervalo> intervalos = rule.getIntervalos();
        if (intervalos.size() == 1) {
            Intervalo interval = intervalos.get(0);

            // This exact pair is the all-day value saveButtonClick stores. setChecked fires
            // allDayButtonClick first, which blanks and deselects both slots, so the lines below
            // then restore the 00:00 to 23:59 text and the selected state of slot one.
            if ("000000".equals(interval.getInicio()) && "235959".equals(interval.getFin())) {
                allDayCheck.setChecked(true);
                remove1.setVisibility(View.VISIBLE);
                remove2.setVisibility(View.INVISIBLE);

                inicio1.setText("00 : 00");
                fin1.setText("23 : 59");
                inicio1.setSelected(true);
                fin1.setSelected(true);
                inicio1.setEnabled(false);
                fin1.setEnabled(false);

                inicio2.setText("00 : 00");
                fin2.setText("00 : 00");
                inicio2.setSelected(false);
                fin2.setSelected(false);
                inicio2.setEnabled(false);
                fin2.setEnabled(false);

            } else {
                // Any other single interval fills slot one only, and slot two keeps its layout
                // defaults.
                inicio1.setText(formarDateToDisplay(interval.getInicio()));
                fin1.setText(formarDateToDisplay(interval.getFin()));
                remove1.setVisibility(View.VISIBLE);
                inicio1.setSelected(true);
                fin1.setSelected(true);
            }
        } else if (intervalos.size() == 2) {
            Intervalo interval1 = intervalos.get(0);
            inicio1.setText(formarDateToDisplay(interval1.getInicio()));
            fin1.setText(formarDateToDisplay(interval1.getFin()));
            remove1.setVisibility(View.VISIBLE);
            inicio1.setSelected(true);
            fin1.setSelected(true);
            Intervalo interval2 = intervalos.get(1);
            inicio2.setText(formarDateToDisplay(interval2.getInicio()));
            fin2.setText(formarDateToDisplay(interval2.getFin()));
            remove2.setVisibility(View.VISIBLE);
            inicio2.setSelected(true);
            fin2.setSelected(true);
        }

        // Initialize services
        LinearLayout typeContainer = findViewById(R.id.types_container);
        // Each type cell's tag is its idFacturador (set in getTiposGasto). callOnClick runs
        // tipoGastoClick, so the cell gets the same highlight, tick and save-button state as a
        // real tap. Because each call toggles, an id listed twice would select and then deselect
        // the cell.
        for (int x = 0; x < typeContainer.getChildCount(); x++) {

            for (String id : rule.getServicios()) {

                if (id.equals(typeContainer.getChildAt(x).getTag())) {
                    typeContainer.getChildAt(x).callOnClick();
                }
            }
        }

        // Initialize devices
        LinearLayout devicesContainer = findViewById(R.id.devices_container);
        // Devices are matched by the PAN text shown in the cell, the same value saveButtonClick
        // stores in the rule.
        for (int y = 0; y < devicesContainer.getChildCount(); y++) {

            TextView pan = devicesContainer.getChildAt(y).findViewById(R.id.pan_text);
            if (rule.getDispositivos().contains(pan.getText().toString())) {
                devicesContainer.getChildAt(y).callOnClick();
            }
        }

        // Only a loaded rule enables delete; for a new rule the button keeps its layout state.
        removeButton.setEnabled(true);
    }

    // Initialize the values for a new rule
    private void initializeNewRule() {

        // A new rule starts with slot one covering the whole day and slot two unused (deselected,
        // so save skips it).
        inicio1.setSelected(true);
        inicio1.setText("00 : 00");
        fin1.setSelected(true);
        fin1.setText("23 : 59");
        inicio2.setSelected(false);
        fin2.setSelected(false);

        // Save stays disabled until the user changes something; every editing listener re-enables
        // it.
        saveButton.setEnabled(false);
    }

    private void getTiposGasto() {

        CachedData cachedData = CachedData.getInstance(this);

        // With no cached types nothing is inflated, the container stays empty, and saving will
        // always stop at the type check.
        tiposGasto = cachedData.getTiposGasto();
        if (tiposGasto == null || tiposGasto.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout typeContainer = findViewById(R.id.types_container);

        for (TipoGasto tipo : tiposGasto) {
            View child = inflater.inflate(R.layout.type_cell, typeContainer, false);
            // The tag carries the id that initConfiguracion compares against the rule's services.
            child.setTag(tipo.getIdFacturador());
            child.setOnClickListener(tipoGastoClick);
            TextView alias = child.findViewById(R.id.type_text);
            alias.setText(tipo.getDescripcion());

            // Set the icon
            ImageView icono = child.findViewById(R.id.type_image);
            // A resource id of 0 means no icon, so the image keeps its layout default; the tint is
            // applied either way.
            if (tipo.getResourceId() != 0) {
                Picasso.get().load(tipo.getResourceId()).into(icono, null);
            }
            icono.setColorFilter(getResources().getColor(R.color.secundario));

            // Add the child view
            typeContainer.addView(child);
        }
    }

    // Clear the form the return to a clean state
    private void clearForm() {

        // Resets the form to the same layout initializeNewRule gives a new rule: no days, slot one
        // full day and selected, slot two unused, all-day off, and save and delete disabled.
        mondayBtn.setSelected(false);
        tuesdayBtn.setSelected(false);
        wednesdayBtn.setSelected(false);
        thursdayBtn.setSelected(false);
        fridayBtn.setSelected(false);
        saturdayBtn.setSelected(false);
        sundayBtn.setSelected(false);
        inicio1.setText("00 : 00");
        inicio1.setSelected(true);
        fin1.setText("23 : 59");
        fin1.setSelected(true);
        remove1.setVisibility(View.VISIBLE);

        inicio2.setText("00 : 00");
        inicio2.setSelected(false);
        fin2.setText("00 : 00");
        fin2.setSelected(false);
        remove2.setVisibility(View.INVISIBLE);

        allDayCheck.setChecked(false);

        LinearLayout typeContainer = findViewById(R.id.types_container);
        // Selected cells are clicked rather than just deselected so their listeners also reset the
        // background, tick and icon tint.
        for (int x = 0; x < typeContainer.getChildCount(); x++) {
            if (typeContainer.getChildAt(x).isSelected()) {
                typeContainer.getChildAt(x).callOnClick();
            }
        }

        LinearLayout devicesContainer = findViewById(R.id.devices_container);
        for (int y = 0; y < devicesContainer.getChildCount(); y++) {
            if (devicesContainer.getChildAt(y).isSelected()) {
                devicesContainer.getChildAt(y).callOnClick();
            }
        }

        saveButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    // Shows a popup to confirm if the rule has been created successfully
    private void showModifyRulePopup() {

        // Success popup after save. It cannot be cancelled, and both buttons finish the activity,
        // so the result set by saveButtonClick is what the caller receives.
        final Dialog dialog = new Dialog(this);

        View popupView = getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);
        ImageView img = popupView.findViewById(R.id.imagePopup);
        img.setImageDrawable(getResources().getDrawable(R.drawable.popup_exito));
        TextView titulo = popupView.findViewById(R.id.configuration_title);
        titulo.setText(getResources().getString(R.string.configuration_success_title));
        TextView subtitulo = popupView.findViewById(R.id.configuration_subtitle);
        subtitulo.setText(getResources().getString(R.string.configuration_success_subtitle));
        TextView exito = popupView.findViewById(R.id.configuration_success_button);
        exito.setText(getResources().getString(R.string.configuration_success_button_split));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        dialog.setCancelable(false);

        View closeButton = popupView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // show() throws BadTokenException when the activity's window is no longer valid; the
        // exception is only logged and the popup is skipped.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    // Shows a popup to confirm if the rule has been deleted successfully
    private void showRemoveRulePopup() {

        // Same layout as the save popup with the delete subtitle. This one can be cancelled, which
        // only closes the popup and leaves the activity open with the delete result already set.
        final Dialog dialog = new Dialog(this);

        View popupView = getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);
        ImageView img = popupView.findViewById(R.id.imagePopup);
        img.setImageDrawable(getResources().getDrawable(R.drawable.popup_exito));
        TextView titulo = popupView.findViewById(R.id.configuration_title);
        titulo.setText(getResources().getString(R.string.configuration_success_title));
        TextView subtitulo = popupView.findViewById(R.id.configuration_subtitle);
        subtitulo.setText(getResources().getString(R.string.configuration_success_delete_subtitle));
        TextView exito = popupView.findViewById(R.id.configuration_success_button);
        exito.setText(getResources().getString(R.string.configuration_success_button_split));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        dialog.setCancelable(true);

        View closeButton = popupView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        exito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    // Shows a popup explaining why the rule could not be saved
    private void showRuleErrorPopup(String message) {

        // Error popup with the given message. Its close button only dismisses it, so the form
        // stays as it was for correction, and the extra movements link in the layout is hidden.
        final Dialog dialog = new Dialog(this);

        View popupView = getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);
        ImageView img = popupView.findViewById(R.id.imagePopup);
        img.setImageDrawable(getResources().getDrawable(R.drawable.popup_error));
        TextView titulo = popupView.findViewById(R.id.configuration_title);
        titulo.setText(getResources().getString(R.string.configuration_fail_title));
        TextView subtitulo = popupView.findViewById(R.id.configuration_subtitle);
        subtitulo.setText(message);
        popupView.findViewById(R.id.show_my_movimientos_layout).setVisibility(View.GONE);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        dialog.setCancelable(true);

        View closeButton = popupView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    // Validates the form, builds the rule and returns it to the caller
    private final View.OnClickListener saveButtonClick = new View.OnClickListener() {
        // Builds the rule in a fixed order of checks: days, intervals, types, then devices. The
        // first empty or invalid part shows an error popup and returns before any result is set.
        // An edited rule is changed in place, so parts set before a failing check stay changed on
        // the object, and any Rule field this form never sets keeps its loaded value.
        @Override
        public void onClick(View v) {

            if (isNewRule) {
                rule = new Rule();
            }

            // Days
            ArrayList<String> dias = new ArrayList<>();
            // Days are collected in Monday-to-Sunday order using the same letters
            // initConfiguracion reads.
            if (mondayBtn.isSelected()) {
                dias.add("L");
            }
            if (tuesdayBtn.isSelected()) {
                dias.add("M");
            }
            if (wednesdayBtn.isSelected()) {
                dias.add("X");
            }
            if (thursdayBtn.isSelected()) {
                dias.add("J");
            }
            if (fridayBtn.isSelected()) {
                dias.add("V");
            }
            if (saturdayBtn.isSelected()) {
                dias.add("S");
            }
            if (sundayBtn.isSelected()) {
                dias.add("D");
            }

            if (dias.size() == 0) {
                //Show error
                showRuleErrorPopup(getString(R.string.configuration_fail_days));
                return;
            }

            rule.setFechas(dias);

            // Intervals
            ArrayList<Intervalo> intervalos = new ArrayList<>();
            String fin;
            Date dFin = null;
            String inicio;
            Date dInicio = null;
            // All day overrides both slots and stores the fixed 000000 to 235959 interval.
            if (allDayCheck.isChecked()) {
                intervalos.add(new Intervalo("000000", "235959"));
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("HH : mm");
                // A slot counts only while its start button is selected; removed or never-set
                // slots are skipped.
                if (inicio1.isSelected()) {
                    inicio = inicio1.getText().toString();
                    fin = fin1.getText().toString();
                    try {
                        dInicio = formatter.parse(inicio);
                        dFin = formatter.parse(fin);
                        // The start must be strictly earlier than the end, so 09 : 00 to 08 : 00
                        // and equal times both fail. A valid "08 : 30" is stored as "083000":
                        // separator removed, then "00" seconds appended.
                        if (dInicio.before(dFin)) {

                            inicio = inicio.replace(" : ", "") + "00";
                            fin = fin.replace(" : ", "") + "00";
                            intervalos.add(new Intervalo(inicio, fin));
                        } else {
                            showRuleErrorPopup(getString(R.string.configuration_fail_interval_error));
                            return;
                        }
                    } catch (Exception e) {

                        // A slot-one text that cannot be parsed is treated as an invalid interval
                        // and stops the save.
                        Crashlytics.logException(e);
                        e.getMessage();

                        showRuleErrorPopup(getString(R.string.configuration_fail_interval_error));
                        return;
                    }
                }
                if (inicio2.isSelected()) {
                    inicio = inicio2.getText().toString();
                    fin = fin2.getText().toString();
                    // Reset so a parse failure in slot two leaves dInicio null and falls into the
                    // error branch below.
                    dInicio = null;
                    dFin = null;
                    try {
                        dInicio = formatter.parse(inicio);
                        dFin = formatter.parse(fin);
                    } catch (Exception e) {

                        Crashlytics.logException(e);
                        e.getMessage();
                    }
                    if (dInicio != null && dInicio.before(dFin)) {

                        inicio = inicio.replace(" : ", "") + "00";
                        fin = fin.replace(" : ", "") + "00";
                        intervalos.add(new Intervalo(inicio, fin));
                    } else {
                        showRuleErrorPopup(getString(R.string.configuration_fail_interval_error));
                        return;
                    }
                }
            }

            // Reached when all-day is off and neither slot is selected.
            if (intervalos.size() == 0) {
                // Error
                showRuleErrorPopup(getString(R.string.configuration_fail_interval));
                return;
            }
            rule.setIntervalos(intervalos);

            // Types
            ArrayList<String> tipos = new ArrayList<>();
            TipoGasto tipoSelected;
            LinearLayout typeContainer = findViewById(R.id.types_container);
            for (int x = 0; x < typeContainer.getChildCount(); x++) {
                if (typeContainer.getChildAt(x).isSelected()) {

                    // Relies on the container children and tiposGasto sharing order and length, as
                    // getTiposGasto builds them; a type without an idFacturador is skipped even
                    // when selected.
                    tipoSelected = tiposGasto.get(x);
                    if (tipoSelected.getIdFacturador() != null) {
                        tipos.add(tipoSelected.getIdFacturador());
                    }
                }
            }

            if (tipos.size() == 0) {
                //Error
                showRuleErrorPopup(getString(R.string.configuration_fail_type));
                return;
            }

            rule.setServicios(tipos);

            // Devices
            ArrayList<String> dispositivos = new ArrayList<>();
            LinearLayout devicesContainer = findViewById(R.id.devices_container);
            for (int x = 0; x < devicesContainer.getChildCount(); x++) {
                if (devicesContainer.getChildAt(x).isSelected()) {

                    TextView pan = devicesContainer.getChildAt(x).findViewById(R.id.pan_text);
                    dispositivos.add(pan.getText().toString());
                }
            }

            if (dispositivos.size() == 0) {
                // Error
                showRuleErrorPopup(getString(R.string.configuration_fail_device));
                return;
            }

            rule.setDispositivos(dispositivos);

            Gson gson = new Gson();
            // The launching intent is reused as the result, with the JSON rule written over its
            // DATA extra; the code tells the caller whether to add or replace.
            Intent returnIntent = getIntent().putExtra(DATA, gson.toJson(rule));
            if (isNewRule) {
                setResult(RESULT_CREATE, returnIntent);
            } else {
                setResult(RESULT_MODIFY, returnIntent);
            }
            showModifyRulePopup();
        }
    };

    private final View.OnClickListener removeConfigButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A rule that was never saved has nothing to delete, so the screen just closes and
            // sets no result here. An existing rule is sent back unchanged under RESULT_DELETE.
            if (isNewRule) {
                finish();
            } else {
                Gson gson = new Gson();
                Intent returnIntent = getIntent().putExtra(DATA, gson.toJson(rule));
                setResult(RESULT_DELETE, returnIntent);
                showRemoveRulePopup();
            }
        }
    };

    private final View.OnClickListener removeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Hides the tapped remove icon and clears its slot. Deselecting the slot's buttons is
            // what makes saveButtonClick skip it.
            view.setVisibility(View.INVISIBLE);
            if (view == remove1) {

                inicio1.setText("00 : 00");
                fin1.setText("00 : 00");
                inicio1.setSelected(false);
                fin1.setSelected(false);
            } else if (view == remove2) {

                inicio2.setText("00 : 00");
                fin2.setText("00 : 00");
                inicio2.setSelected(false);
                fin2.setSelected(false);
            }

            saveButton.setEnabled(true);
        }
    };

    private final CompoundButton.OnCheckedChangeListener allDayButtonClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            // Unchecking restores slot one to a selected full day and re-enables slot two without
            // selecting it. Checking blanks and disables both slots, since saveButtonClick then
            // ignores them and stores the all-day interval.
            if (!value) {
                inicio1.setEnabled(true);
                fin1.setEnabled(true);

                inicio1.setText("00 : 00");
                fin1.setText("23 : 59");
                inicio1.setSelected(true);
                fin1.setSelected(true);
                remove1.setVisibility(View.VISIBLE);

                inicio2.setEnabled(true);
                fin2.setEnabled(true);

            } else {
                remove1.setVisibility(View.INVISIBLE);
                remove2.setVisibility(View.INVISIBLE);

                inicio1.setText("00 : 00");
                fin1.setText("00 : 00");
                inicio1.setSelected(false);
                fin1.setSelected(false);
                inicio1.setEnabled(false);
                fin1.setEnabled(false);

                inicio2.setText("00 : 00");
                fin2.setText("00 : 00");
                inicio2.setSelected(false);
                fin2.setSelected(false);
                inicio2.setEnabled(false);
                fin2.setEnabled(false);

            }

            saveButton.setEnabled(true);
        }
    };

    private final View.OnClickListener dayButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Each tap flips the day; saveButtonClick reads the flag directly.
            view.setSelected(!view.isSelected());

            saveButton.setEnabled(true);
        }
    };

    private final View.OnClickListener timeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final Button btn = (Button) view;

            Calendar mcurrentTime = Calendar.getInstance();

            // The picker opens at the time already on the button. If that text cannot be parsed,
            // the Calendar keeps the current time.
            String time = btn.getText().toString();
            SimpleDateFormat formatter = new SimpleDateFormat("HH : mm");

            try {
                mcurrentTime.setTime(formatter.parse(time));
            } catch (Exception e) {

                Crashlytics.logException(e);
                e.getMessage();
            }

            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(RuleConfigurationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    // Pads single digits to two places so the text matches the "HH : mm" format
                    // the save parser expects, e.g. 7 and 5 give "07 : 05".
                    btn.setText((String.valueOf(selectedHour).length() > 1 ? selectedHour : "0" + selectedHour)
                            + " : " + (String.valueOf(selectedMinute).length() > 1 ? selectedMinute : "0" + selectedMinute));

                    // Setting either end of a slot marks both of its buttons as selected, which
                    // makes the slot count on save, and shows its remove icon.
                    if (btn == inicio1 || btn == fin1) {
                        remove1.setVisibility(View.VISIBLE);
                        inicio1.setSelected(true);
                        fin1.setSelected(true);
                    } else if (btn == inicio2 || btn == fin2) {
                        remove2.setVisibility(View.VISIBLE);
                        inicio2.setSelected(true);
                        fin2.setSelected(true);
                    }

                    saveButton.setEnabled(true);
                }
            }, hour, minute, true); //Yes 24 hour time

            mTimePicker.show();
        }
    };

    private final View.OnClickListener tipoGastoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Toggles the type and updates the highlight, tick and icon tint to match.
            // initConfiguracion and clearForm reuse this through callOnClick.
            view.setSelected(!view.isSelected());
            view.setBackgroundColor(view.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(android.R.color.transparent));

            ImageView img = view.findViewById(R.id.image_tick);
            img.setVisibility(view.isSelected() ? View.VISIBLE : View.INVISIBLE);

            ImageView imagen = view.findViewById(R.id.type_image);
            imagen.setSelected(view.isSelected());
            imagen.setColorFilter(view.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(R.color.secundario));

            saveButton.setEnabled(true);
        }
    };

    private final View.OnClickListener dispositivoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Toggles the device and updates its tick, background and alias colour; the PAN text
            // inside the cell is what gets saved.
            view.setSelected(!view.isSelected());

            ImageView img = view.findViewById(R.id.image_tick);
            img.setVisibility(view.isSelected() ? View.VISIBLE : View.INVISIBLE);
            view.setBackgroundColor(view.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(android.R.color.transparent));

            TextView alias = view.findViewById(R.id.alias_text);
            alias.setTextColor(view.isSelected() ? getResources().getColor(R.color.textoPrincipal) : getResources().getColor(R.color.agua_marina));

            saveButton.setEnabled(true);
        }
    };

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.RuleConfigurationActivity_trackingName);
    }

    private void fillDevices() {

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout devicesContainer = findViewById(R.id.devices_container);

        RelativeLayout dispositivoView;
        List<ObeConfiguration> obes = cache.getObesConfigurationList();
        for (ObeConfiguration obe : obes) {

            // Devices without a usable PAN are never shown: null, empty, or the literal text
            // "null". They cannot be matched or saved because the PAN is the device key.
            if (obe.getPan() != null && !obe.getPan().equals("null") && !obe.getPan().isEmpty()) {
                dispositivoView = (RelativeLayout) inflater.inflate(R.layout.device_cell, devicesContainer, false);
                dispositivoView.setOnClickListener(dispositivoClick);

                TextView alias = dispositivoView.findViewById(R.id.alias_text);
                // A missing alias, or the literal text "null", falls back to a fixed label.
                alias.setText(obe.getAlias() != null && !obe.getAlias().equals("null") ? obe.getAlias() : "VIAT");
                TextView plan = dispositivoView.findViewById(R.id.plan_text);
                plan.setText(obe.getNombrePlan());
                TextView pan = dispositivoView.findViewById(R.id.pan_text);
                pan.setText(obe.getPan());

                // Set the icon
                ImageView imagen = dispositivoView.findViewById(R.id.device_image);

                Picasso.get().setLoggingEnabled(true);
                // An image load error is logged so one bad URL does not stop the remaining cells
                // from being added.
                try{
                    Picasso.get().load(obe.getUrl_image()).into(imagen,null);
                }catch (Exception e){
                    Crashlytics.logException(e);
                }

                devicesContainer.addView(dispositivoView);
            }
        }


        // Replays an edited rule only after every device cell exists, because initConfiguracion
        // clicks cells by PAN. While a request is still pending, this call is left to the
        // request's callback.
        if (connections == 0) {
            initConfiguracion();
        }
    }

    // Gets the list of devices in order to populate the menu
    private void getDevices() {

        // If devices are already in the cache use those
        if (cache.getObesConfigurationList() != null && !cache.getObesConfigurationList().isEmpty()) {

            fillDevices();

        } else {

            Common_operations.startLoadAnimation(customProgressDialog);
            // Counted before the call is queued so fillDevices, if run meanwhile, does not start
            // initConfiguracion early.
            connections++;
            CrmAPI crmAPI = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);
            Call<ServiceResponse<String>> call = crmAPI.getObesClienteDatos(session.getToken(), session.getLanguage());
            call.enqueue(new CustomCallback<ServiceResponse<String>>(this, customProgressDialog, 0) {
                @Override
                public void fail(Call<ServiceResponse<String>> apiCall, Throwable t) {
                    Common_operations.checkServerErrorCode(RuleConfigurationActivity.this, null, true, customProgressDialog, t.getMessage());
                }

                @Override
                public void success(Call<ServiceResponse<String>> apiCall, Response<ServiceResponse<String>> response) {

                    // The spinner only stops when no other counted request is outstanding.
                    connections--;
                    if (connections == 0)
                        Common_operations.stopLoadAnimation(customProgressDialog);

                    // A missing body, an error flag in the body, or a non-2xx status goes to the
                    // shared error handler and returns, so no device cells are built and no replay
                    // happens.
                    if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) {
                        Common_operations.checkServerErrorCode(RuleConfigurationActivity.this, response.body(), true, customProgressDialog, response.body() != null ? response.body().toString() : "");
                        return;
                    }

                    Type listaConfiguracionesRespuesta = new TypeToken<List<ObeConfiguration>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The service returns the device list as a JSON string inside the response, so
                    // it is parsed here with a TypeToken for the generic list type.
                    List<ObeConfiguration> configuraciones = gson.fromJson(response.body().getRespuesta(), listaConfiguracionesRespuesta);

                    // Cache the devices
                    cache.setObesConfigurationList(configuraciones);

                    fillDevices();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly. A result set by save or delete is kept; otherwise none is set here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimiento_configuration);

        // Field from BaseActivity; the profile entry is used here as the selected menu option.
        selectedMenuOption = MenuOptions.PROFILE;

        TextView mTitle = findViewById(R.id.toolbar_title);
        String titleText = getResources().getString(R.string.title_activity_movimiento_configuration_dual);
        mTitle.setText(titleText);

        // Initialize progress dialog
        customProgressDialog = new ProgressDialog(this, R.style.Translucent);

        // Initialize values
        mondayBtn = findViewById(R.id.monday);
        // Every view reference must be set before the extras are read, because initializeNewRule
        // writes to these buttons straight away.
        mondayBtn.setOnClickListener(dayButtonClick);
        tuesdayBtn = findViewById(R.id.tuesday);
        tuesdayBtn.setOnClickListener(dayButtonClick);
        wednesdayBtn = findViewById(R.id.wednesday);
        wednesdayBtn.setOnClickListener(dayButtonClick);
        thursdayBtn = findViewById(R.id.thursday);
        thursdayBtn.setOnClickListener(dayButtonClick);
        fridayBtn = findViewById(R.id.friday);
        fridayBtn.setOnClickListener(dayButtonClick);
        saturdayBtn = findViewById(R.id.saturday);
        saturdayBtn.setOnClickListener(dayButtonClick);
        sundayBtn = findViewById(R.id.sunday);
        sundayBtn.setOnClickListener(dayButtonClick);
        inicio1 = findViewById(R.id.inicio_1);
        inicio1.setOnClickListener(timeButtonClick);
        fin1 = findViewById(R.id.fin_1);
        fin1.setOnClickListener(timeButtonClick);
        inicio2 = findViewById(R.id.inicio_2);
        inicio2.setOnClickListener(timeButtonClick);
        fin2 = findViewById(R.id.fin_2);
        fin2.setOnClickListener(timeButtonClick);
        remove1 = findViewById(R.id.remove_1);
        remove1.setOnClickListener(removeButtonClick);
        remove2 = findViewById(R.id.remove_2);
        remove2.setOnClickListener(removeButtonClick);
        allDayCheck = findViewById(R.id.all_day_check);
        allDayCheck.setOnCheckedChangeListener(allDayButtonClick);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(saveButtonClick);
        removeButton = findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(removeConfigButtonClick);

        Bundle extras = getIntent().getExtras();
        // An intent with a DATA string means editing an existing rule; without it, the form is set
        // up for a new one.
        if (extras != null && extras.getString(DATA) != null) {

            isNewRule = false;
            // Get the rule data
            Gson gson = new Gson();
            // Only deserialized here; the form is filled later from fillDevices, once the type and
            // device cells exist.
            rule = gson.fromJson(extras.getString(DATA), Rule.class);

        } else {
            isNewRule = true;
            initializeNewRule();
        }

        // Types are built before devices because the device step can run initConfiguracion at
        // once, and it needs the type cells to click.
        getTiposGasto();

        getDevices();
    }
}
