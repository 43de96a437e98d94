/*
 * Runs the parking-meter filter controls on the map screen: a filter icon, a list of parking
 * types, and a panel of arrival/exit dates. The constructor finds the views on the
 * MapsAroundMeActivity and wires their clicks. Choosing a type calls setFilterbyTypeActive, which
 * stores the query value read through getTipoParking. Picking dates calls setDatesFilter, which
 * formats them for display and as query strings. Both then ask the activity to reload its points
 * of interest. show, notShow and destroy toggle these views when the parking layer is shown or
 * hidden.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PKItemAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.PKListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import app.common.base.strings.DebugLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ParkingmeterViews {

    private MapsAroundMeActivity activity;
    private ImageView imgfilter;
    /**
     * Set true by setDatesFilter; while it is true, the next type change wipes the chosen dates
     * through resetFilterDates.
     */
    public Boolean onReservaFilterWDates;
    private TextView pk_result_filter;
    public Boolean onReservaFilter;
    private TextView tx_pk_filter_actives;

    /**
     * Whether the date panel should come back when show() runs; only the reservation option sets
     * it true.
     */
    private Boolean isfiltermapvisible;
    public static final String FILTER_TYPE_PARKING_MINUTES = "parking";
    public static final String FILTER_TYPE_PARKING_RESERVATION = "reserva";
    /**
     * Chosen arrival and exit times, kept as Date for display and for passing the arrival time on.
     */
    public Date datein,dateout;
    /**
     * Arrival and exit as "yyyy-MM-dd HH:mm" strings, or null when no dates are chosen.
     */
    public String dateinquery;
    public String dateOutquery;
    /**
     * These view fields are static, so each new instance overwrites them for every other instance.
     */
    public static  ViewGroup parkimetermapfiltersbytype;
    public static  ViewGroup parkimetermapfilters;
    private RecyclerView optionsRecyclerView;
    private PKItemAdapter optionsAdapter;
    private LinearLayoutManager optionsLayoutManager;
    public static   ViewGroup pk_exit_button;
    public static  ViewGroup pk_llegada_button;
    /**
     * Null means the "all" option, so no parking type is sent.
     */
    private String paramQuery=null;

    public ParkingmeterViews(MapsAroundMeActivity a)
    {
        activity=a;
        tolog( " INIT ");
        pk_result_filter=activity.findViewById(R.id.pk_result_filter);
        pk_result_filter.setVisibility(View.GONE);
        onReservaFilter=false;
        onReservaFilterWDates=false;

        // The summary only turns visible in setDatesFilter, after datein is stored, so datein is
        // set whenever it can be tapped.
        pk_result_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle a=DebugLog.bundleOf("in", "");
                // Sends the current arrival time in milliseconds so the date screen can start from
                // it.
                a.putLong("inreservadate",datein.getTime());
                NavigationHandler.startActivityAnimatedFromMenu(activity, ParkimeterDateSelectionActivity.class, a, false, true, 5);
            }
        });
        tx_pk_filter_actives=activity.findViewById(R.id.tx_pk_filter_actives);

        imgfilter=activity.findViewById(R.id.img_filter_pk);
        imgfilter.setVisibility(View.VISIBLE);
        imgfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterParkimeter();
            }
        });



        parkimetermapfilters=activity.findViewById(R.id.parkimeter_maps_filters);
        isfiltermapvisible=false;
        // The date panel starts hidden until the reservation type is chosen.
        activity.updateViewVisibility(parkimetermapfilters,isfiltermapvisible);

        pk_exit_button=activity.findViewById(R.id.pk_exit_button);
        pk_llegada_button=activity.findViewById(R.id.pk_llegada_button);
        // Both the arrival and exit buttons open the same date selection screen with the same
        // bundle.
        pk_llegada_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle a=DebugLog.bundleOf("in", "");

                NavigationHandler.startActivityAnimated(activity, ParkimeterDateSelectionActivity.class, a, false, true, 5);
            }});

        pk_exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle a=DebugLog.bundleOf("in", "");

                NavigationHandler.startActivityAnimated(activity, ParkimeterDateSelectionActivity.class, a, false, true, 5);


            }
        });
        parkimetermapfiltersbytype=(ViewGroup)activity.findViewById(R.id.parkimeter_maps_filters_type);
        // Initialize recycler view
        optionsRecyclerView = (RecyclerView)parkimetermapfiltersbytype.findViewById(R.id.recycler_list);
        // The positions 0, 1 and 2 given here are the cases handled by setFilterbyTypeActive.
        ArrayList<PKListItem> options=new ArrayList<>();
        options.add(new PKListItem(activity.getString(R.string.all),0));
        options.add(new PKListItem(activity.getString(R.string.pk_item_normal),1));
        options.add(new PKListItem(activity.getString(R.string.pk_item_reserva),2));


        optionsAdapter = new PKItemAdapter(activity,options);
        optionsRecyclerView.setAdapter(optionsAdapter);
        optionsLayoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
        optionsRecyclerView.setLayoutManager(optionsLayoutManager);

    }

    /**
     * Clears both the Date and the query forms of the range and hides the summary text.
     */
    private void resetFilterDates()
    {
        datein=null;
        dateout=null;
        dateinquery=null;
        dateOutquery=null;
        pk_result_filter.setText("");
        pk_result_filter.setVisibility(View.GONE);
    }


    private void showFilterParkimeter() {
        this.activity.updateViewVisibility(parkimetermapfiltersbytype,true);
    }


    /**
     * Always writes "1" into the active-filter badge; the caller decides whether the badge is
     * visible.
     */
    private void showONApplyFilter(boolean applyFilter) {
        tx_pk_filter_actives.setText("1");
        if (applyFilter) {
            this.activity.updateViewVisibility(parkimetermapfilters,true);
        } else {
            this.activity.updateViewVisibility(parkimetermapfilters,false);
        }
    }
    private void tolog(String s) {
        DebugLog.logLine("   PKVIEWS ", s);
    }

    public String getTipoParking()
    {
        return paramQuery;
    }

    /**
     * Hides the icon, badge and date panel but keeps paramQuery and the dates, so the filter still
     * applies when shown again.
     */
    public void notShow()
    {
        isfiltermapvisible=false;
        tx_pk_filter_actives.setVisibility(View.INVISIBLE);
        activity.updateViewVisibility(parkimetermapfilters,false);
        imgfilter.setVisibility(View.GONE);
    }

    /**
     * Restores the icon, and the date panel only if the last type choice was the reservation
     * option.
     */
    public void show()
    {
        imgfilter.setVisibility(View.VISIBLE);
        if(isfiltermapvisible)
            activity.updateViewVisibility(parkimetermapfilters,true);
    }

    public void destroy()
    {
        tolog( "destroy" );
        imgfilter.setVisibility(View.INVISIBLE);
        this.activity.updateViewVisibility(parkimetermapfilters,false);
    }

    /**
     * Callers must pass non-null dates, since both are formatted right away.
     */
    public void setDatesFilter(Date ind,Date out)
    {
        datein=ind;
        dateout=out;
        // Looks the summary view up again before showing it.
        pk_result_filter=activity.findViewById(R.id.pk_result_filter);
        pk_llegada_button.setVisibility(View.GONE);
        pk_exit_button.setVisibility(View.GONE);
        pk_result_filter.setVisibility(View.VISIBLE);
        String pk_llegada_button_text=activity.getString(R.string.pk_llegada_button_text );
        String pk_exit_button_buttontext=activity.getString(R.string.pk_exit_button_buttontext );

        // Display format follows the device locale, so month names appear in the user's language.
        SimpleDateFormat s=new SimpleDateFormat("dd MMM HH:mm");

        String result_filter=DebugLog.startBuilder("")
                .append("<u>")
                .append("<b>"+pk_llegada_button_text+"</b>"+ "- " +s.format(datein) + " · ")
                .append("<b>"+pk_exit_button_buttontext+"</b>"+"- "+ s.format(dateout)+" ")
                .append( "</u>")
                .toString();

        pk_result_filter.setText(Html.fromHtml(result_filter));
        // Query format is pinned to Locale.US so digits and separators stay ASCII whatever the
        // device locale.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        dateinquery=df.format(datein);
        dateOutquery=df.format(dateout);
        activity.updatePois();

        onReservaFilterWDates=true;

    }

    /**
     * Applies type list position 0 (all), 1 (per-minute parking) or 2 (reservation) and reloads
     * the map. For example, position 2 sets paramQuery to "reserva" and shows the date panel.
     * Position 1 sets "parking" and hides the panel.
     */
    public void setFilterbyTypeActive(int position)
    {
        //   onReservaFilter  true filtro reserva , false filtro normal
        boolean applyFilter=false;

        pk_result_filter.setVisibility(View.GONE);
        pk_llegada_button.setVisibility(View.VISIBLE);
        pk_exit_button.setVisibility(View.VISIBLE);
        // Any earlier date range is dropped, so changing type always restarts date selection.
        if(onReservaFilterWDates){
            resetFilterDates();

        }

        switch (position)
        {
            case 0 :onReservaFilter=false;
                tx_pk_filter_actives.setVisibility(View.INVISIBLE);
                paramQuery=null;
                isfiltermapvisible=false;
                showONApplyFilter(applyFilter);

                break;
            case 1:onReservaFilter=false;
                tx_pk_filter_actives.setVisibility(View.VISIBLE);
                paramQuery= FILTER_TYPE_PARKING_MINUTES;
                isfiltermapvisible=false;
                showONApplyFilter(applyFilter);
                break;
            case 2: onReservaFilter=true;
                tx_pk_filter_actives.setVisibility(View.VISIBLE);
                paramQuery=FILTER_TYPE_PARKING_RESERVATION;
                isfiltermapvisible=true;
                showONApplyFilter(true);
                break;
            // An unknown position leaves the filter state as it was, but the map still reloads
            // below.
            default: break;
        }
        // Shows the loading view and clears old markers before the reload, then closes the type
        // list.
        activity.showLoadingView(true);
        activity.clearMapMarkers();
        activity.updatePois();
        this.activity.updateViewVisibility(parkimetermapfiltersbytype,false);
    }




}
