/*
 * Feeds an autocomplete field with place predictions from the Places compat GeoDataClient. The
 * Filter's performFiltering calls getAutocomplete, which blocks up to 60 seconds on the prediction
 * task and copies the buffer into a list. publishResults then stores that list in mResultList.
 * getCount and getItem read mResultList rather than the ArrayAdapter's own storage, and getView
 * bolds the parts of each prediction that match the query. setBounds changes the area the next
 * query is biased toward.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable
{
    private static final String TAG = "PlaceAutoFillAdapter";
    /**
     * A single span instance is reused for every row.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    private final GeoDataClient mGeoDataClient;
    /**
     * Replaced by setBounds and read on each new query.
     */
    private LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * Assigned only in publishResults when a query returns at least one prediction.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient, LatLngBounds bounds, AutocompleteFilter filter)
    {
        // The two-line system layout is used, with text1 as the field the base getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint)
    {
        // Each query uses the current bounds and filter.
        Task<AutocompletePredictionBufferResponse> results = mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds, mPlaceFilter);

        try
        {
            // Failures and timeouts here are ignored, since the result is inspected next.
            Tasks.await(results, 60, TimeUnit.SECONDS);
        }
        catch (ExecutionException | InterruptedException | TimeoutException e)
        {
            // A failed task is reported by getResult() below
        }

        try
        {
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();

            if (autocompletePredictions == null)
            {
                return null;
            }

            // freezeAndClose copies the predictions into frozen objects and releases the buffer,
            // so the list stays usable after the buffer closes.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        catch (RuntimeExecutionException e)
        {
            // Shows the error and returns null, which the filter reports as zero results.
            Toast.makeText(getContext(), "Error contacting API: " + e.toString(), Toast.LENGTH_SHORT).show();

            return null;
        }
    }

    @Override
    public int getCount() { return mResultList.size(); }

    /**
     * A chosen prediction is shown as its full text. A null constraint yields an empty list, and a
     * null result from getAutocomplete yields a count of 0. When the count is above zero,
     * publishResults swaps mResultList and notifies. Otherwise it invalidates the data while
     * keeping the previous list.
     */
    @Override
    public Filter getFilter() { return new Filter() { @Override public CharSequence convertResultToString(Object resultValue) { if (resultValue instanceof AutocompletePrediction) { return ((AutocompletePrediction)resultValue).getFullText(null); } else { return super.convertResultToString(resultValue); } } @Override protected FilterResults performFiltering(CharSequence constraint) { FilterResults results = new FilterResults(); ArrayList<AutocompletePrediction> filterData = new ArrayList<>(); if (constraint != null) { filterData = getAutocomplete(constraint); } results.values = filterData; if (filterData != null) { results.count = filterData.size(); } else { results.count = 0; } return results; } @Override protected void publishResults(CharSequence constraint, FilterResults results) { if (results != null && results.count > 0) { mResultList = (ArrayList<AutocompletePrediction>) results.values; notifyDataSetChanged(); } else { notifyDataSetInvalidated(); } } }; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base class inflates or reuses the row. The text it puts in text1 is then replaced
        // below.
        View row = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        if (item != null)
        {
            TextView textView1 = row.findViewById(android.R.id.text1);
            TextView textView2 = row.findViewById(android.R.id.text2);

            // The style is applied to the parts of the primary and secondary text that match the
            // query.
            CharacterStyle style = STYLE_BOLD;
            textView1.setText(item.getPrimaryText(style));
            textView2.setText(item.getSecondaryText(style));
        }

        return row;
    }

    public void setBounds(LatLngBounds bounds)
    {
        // Affects only later queries. The predictions already shown stay as they are.
        this.mBounds = bounds;
    }

    @Override
    public AutocompletePrediction getItem(int position)
    {
        // Items come from mResultList. The ArrayAdapter's own list stays empty because nothing is
        // ever added to it.
        return mResultList.get(position);
    }
}
