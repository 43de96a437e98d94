/*
 * Lets a spinner act as a 24-hour time field. Touching the spinner opens a TimePickerDialog, which
 * starts at the time the selector was built. The picked time becomes the spinner's only entry, and
 * the activity is told to recheck its states. The isshow flag keeps the dialog from opening twice.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.SpinnerByD;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDataClientActivity;

import app.common.base.strings.DebugLog;

import java.util.Calendar;

public class SelectorHoras implements  View.OnTouchListener , TimePickerDialog.OnTimeSetListener, DialogInterface.OnShowListener {
    public ParkimeterDataClientActivity activity;
    public SpinnerByD spinner;
    public String horaseleccionada;
    public Calendar calendar;
    public TextView tx_title;
    public int hour;
    public int minute;
    public TimePickerDialog mTimePicker;
    public boolean isshow;

    public SelectorHoras(ParkimeterDataClientActivity c, SpinnerByD s, TextView title)
    {
        activity=c;
        spinner=s;
        calendar = Calendar.getInstance();
        tx_title=title;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        isshow=false;
        s.setOnTouchListener(this);
        // The dialog is built once, with this object as its time callback and show listener.
        mTimePicker = new TimePickerDialog(activity,  R.style.PickerDialogCustom, this   , hour, minute, true);
        mTimePicker.setTitle(title.getText());
        mTimePicker.setOnShowListener(this);
        mTimePicker.setCanceledOnTouchOutside(true);
        // Cancelling, including a tap outside, clears isshow so a later touch can open the dialog
        // again.
        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isshow=false;
            }
        });

    }


    @Override
    public void onShow(DialogInterface dialog) {

        DebugLog.logBool(DebugLog.startBuilder(" SELECTOR HORA IS SHOW "), isshow);

    }

    /**
     * Replaces the spinner's adapter with a one-item list, so the chosen time is the only value
     * and position 0 selects it.
     */
    private void setSelection() {

        String[] salidaString = new String[]{horaseleccionada+""};
        ArrayAdapter<String> outLabelestList = new ArrayAdapter<String>(activity, R.layout.form_spinner_item, salidaString);
        outLabelestList.setDropDownViewResource(R.layout.form_spinner_dropdown_item);
        spinner.setAdapter(outLabelestList);
        spinner.setEnabled(true);
        spinner.setSelection(0);
        activity.checkStates();
    }

    @Override
    public void onTimeSet(TimePicker view, int h, int m) {
        // Pads to two digits, so hour 9 and minute 5 become "09:05".
        String hora = h < 10 ? "0" + h : h + "";
        String minute = m < 10 ? "0" + m : m + "";
        horaseleccionada=hora + ":" + minute ;
        setSelection();
        view.onCancelPendingInputEvents();
        view.clearFocus();
        isshow=false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // isshow stops repeated touch events from opening the dialog again. It is cleared in
        // onTimeSet and when the dialog is cancelled.
        if(!isshow) {
            isshow=true;
            mTimePicker.show();
        }
        // Consuming every touch keeps the spinner from opening its own dropdown.
        return true;

    }
}
