/*
 * Shows a weather card with a location label and up to four forecast days: today with icon, long
 * date and max/min temperatures, and three later days with icon and short weekday only.
 * loadWeatherInfo requests the forecast from the maps REST client using the session language and
 * the location as a coordinates string. A successful response goes through updateContent, which
 * stores the location and list and redraws through updateViews. The card is shown or hidden by
 * setting its height to wrap content or zero, and a failed request collapses it. Content stored
 * before the view exists is drawn when onCreateView runs.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.WeatherDayInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationTransformer;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.card.MaterialCardView;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class WeatherInfoFragment extends Fragment {
    private View view;
    private MaterialCardView cardView;
    private ViewGroup contentLayout;

    private TextView currentLocationTextView;
    private ImageView todayTemperatureImageView;
    private TextView todayTemperatureTextView;
    private TextView todayDateTextView;
    private ImageView day1TemperatureImageView;
    private TextView day1TemperatureTextView;
    private TextView day1DateTextView;
    private ImageView day2TemperatureImageView;
    private TextView day2TemperatureTextView;
    private TextView day2DateTextView;
    private ImageView day3TemperatureImageView;
    private TextView day3TemperatureTextView;
    private TextView day3DateTextView;

    private ProgressBar progressBar;
    /**
     * Requested visibility, stored even before the card exists and reapplied by updateViews after
     * each redraw with data. Any setVisibility(false), including those made on failure or empty
     * data, leaves it false until a caller passes true again.
     */
    private boolean isVisible = false;
    private boolean isLoading = false;

    /**
     * Last location and forecast passed to updateContent, kept so updateViews can draw them when
     * the view is created later.
     */
    private LatLng currentLocation;
    private List<WeatherDayInfo> weatherInfoList;

    public boolean getVisibility() {
        return this.isVisible;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout logic
        if (this.view != null) return this.view;
        this.view = inflater.inflate(R.layout.fragment_weather_info_v2, container, false);

        this.cardView = this.view.findViewById(R.id.weather_cardView);
        this.contentLayout = this.view.findViewById(R.id.content_layout);

        this.currentLocationTextView = this.view.findViewById(R.id.current_location_textView);
        this.todayTemperatureImageView = this.view.findViewById(R.id.today_temperature_imageView);
        this.todayTemperatureTextView = this.view.findViewById(R.id.today_temperature_textView);
        this.todayDateTextView = this.view.findViewById(R.id.today_date_textView);
        this.day1TemperatureImageView = this.view.findViewById(R.id.day_1_imageView);
        this.day1TemperatureTextView = this.view.findViewById(R.id.day_1_temperature_textView);
        this.day1DateTextView = this.view.findViewById(R.id.day_1_date_textView);
        this.day2TemperatureImageView = this.view.findViewById(R.id.day_2_imageView);
        this.day2TemperatureTextView = this.view.findViewById(R.id.day_2_temperature_textView);
        this.day2DateTextView = this.view.findViewById(R.id.day_2_date_textView);
        this.day3TemperatureImageView = this.view.findViewById(R.id.day_3_imageView);
        this.day3TemperatureTextView = this.view.findViewById(R.id.day_3_temperature_textView);
        this.day3DateTextView = this.view.findViewById(R.id.day_3_date_textView);

        // Draws content that may have arrived through updateContent before the view existed; with
        // none, the card is collapsed.
        this.updateViews();

        return this.view;
    }

    /**
     * On true, a placeholder progress bar is attached to contentLayout only when none is held, so
     * repeated true calls attach a single bar. False removes the held bar and clears the
     * reference, so the next true attaches a fresh one.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;

        if (this.isLoading) {
            if (this.progressBar == null) {
                this.progressBar = Common_operations.attachPlaceHolderProgressBar(this.contentLayout,
                        R.color.agua_marina,
                        52,
                        10);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(this.progressBar);
            this.progressBar = null;
        }
    }

    public void setVisibility(boolean isVisible) {
        this.isVisible = isVisible;

        // Before onCreateView there is no card, so only the flag is stored and updateViews applies
        // it once the view exists.
        if (this.cardView != null) {
            if (this.isVisible) {
                this.cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                this.cardView.getLayoutParams().height = 0;
            }

            // Changing the height inside the existing LayoutParams object does not trigger a
            // layout pass by itself, so one is requested here.
            this.cardView.requestLayout();

            TransitionManager.beginDelayedTransition((ViewGroup) this.view);
        }
    }

    public void updateContent(LatLng currentLocation, List<WeatherDayInfo> weatherInfoList) {
        this.currentLocation = currentLocation;
        this.weatherInfoList = weatherInfoList;

        this.updateViews();
    }

    public void loadWeatherInfo(LatLng currentLocation, boolean callImmediate) {
        doGetWeatherCommunication(currentLocation, callImmediate);
    }

    public void updateViews() {
        if (this.view == null) return;

        // A null or empty list collapses the card and sets isVisible to false. With data, list
        // element i fills slot i for up to four slots, and further elements are ignored. With two
        // elements, for example, slots two and three keep whatever they showed before.
        if (this.weatherInfoList != null && !this.weatherInfoList.isEmpty()) {
            if (this.currentLocation != null) {
                ViewUtils.setTextViewText(this.currentLocationTextView,
                        LocationTransformer.getAddressFromLocation(getContext(), this.currentLocation, false));
            }

            // Only today's slot uses the long date format and shows temperatures; the other slots
            // pass false for both, which clears their temperature text.
            setTemperatureDayFields(this.weatherInfoList.get(0), this.todayTemperatureImageView, this.todayTemperatureTextView, this.todayDateTextView, true, true);
            if (this.weatherInfoList.size() > 1)
                setTemperatureDayFields(this.weatherInfoList.get(1), this.day1TemperatureImageView, this.day1TemperatureTextView, this.day1DateTextView, false, false);
            if (this.weatherInfoList.size() > 2)
                setTemperatureDayFields(this.weatherInfoList.get(2), this.day2TemperatureImageView, this.day2TemperatureTextView, this.day2DateTextView, false, false);
            if (this.weatherInfoList.size() > 3)
                setTemperatureDayFields(this.weatherInfoList.get(3), this.day3TemperatureImageView, this.day3TemperatureTextView, this.day3DateTextView, false, false);

            // Reapplies the stored flag rather than forcing the card open, so new data does not
            // reveal a card a caller has hidden.
            this.setVisibility(this.isVisible);
        } else {
            this.setVisibility(false);
        }
    }

    /**
     * The date is parsed as yyyy-MM-dd and formatted in the session language: the long form gives
     * weekday, day number and month, the short form the abbreviated weekday. In the long form only
     * the text from the comma onward is uppercased, so the weekday keeps its case while the month
     * is uppercased; the short form is uppercased whole. Dots, such as those after abbreviated
     * names, are then removed. If parsing fails, day stays null and the date text is set from
     * null, while the icon and temperature are still set.
     */
    private void setTemperatureDayFields(WeatherDayInfo dayInfo, ImageView stateImageView, TextView temperatureTextView, TextView dateTextView, boolean showTemperature, boolean isLarge) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(isLarge ? "EEEE, dd MMM" : "EEE", new Locale(SessionData.getInstance(this.getContext()).getLanguage()));

        String day = null;
        try {
            Date date = inputFormat.parse(dayInfo.getDate());
            day = outputFormat.format(date);
            String partToUpperCase = isLarge ? day.substring(day.indexOf(",")) : day;
            day = day.replace(partToUpperCase, partToUpperCase.toUpperCase());
            day = day.replace(".", "");
        } catch (ParseException e) {

        }

        ViewUtils.setImageView(stateImageView, dayInfo.getStateImage(), R.drawable.blur_icon_placeholder);
        ViewUtils.setTextViewText(dateTextView, day);

        if (showTemperature) {
            setTemperatureInTextView(temperatureTextView, dayInfo.getMaxTemperature(), dayInfo.getMinTemperature());
        } else {
            ViewUtils.setTextViewText(temperatureTextView, null);
        }
    }

    private void setTemperatureInTextView(TextView temperatureTextView, int maxTemp, int minTemp) {
        // Returns without touching the view when the fragment has no context, since the colors and
        // the string resource are read through it.
        if (this.getContext() == null) return;

        int firstColor = this.getContext().getResources().getColor(R.color.darker_grey);
        int secondColor = this.getContext().getResources().getColor(R.color.medium_grey);

        // The formatted text must contain a space, because the first space splits it into the max
        // part and the min part. Without one, indexOf returns -1 and the first setSpan throws.
        String text = this.getString(R.string.weather_temperature_value, maxTemp, minTemp);
        Spannable spannableText = new SpannableString(text);

        float factor = 0.7f;
        // For a text such as "25° 18°", "25°" is colored dark grey. The next three spans make "
        // 18°", space included, 70% size, medium grey and sans-serif.
        spannableText.setSpan(new ForegroundColorSpan(firstColor), 0, text.indexOf(" "), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new RelativeSizeSpan(factor), text.indexOf(" "), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new ForegroundColorSpan(secondColor), text.indexOf(" "), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new TypefaceSpan("sans-serif"), text.indexOf(" "), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ViewUtils.setTextViewText(temperatureTextView, spannableText);
    }

    private void doGetWeatherCommunication(LatLng currentLocation, boolean callImmediate) {
        MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);

        // The placeholder is shown only when callImmediate is true, and false removes any
        // placeholder already shown. This happens before the coordinates check, so when
        // latLngToCoordsString returns null no request is sent and the loading state stays as set
        // here.
        setLoading(callImmediate);
        String locationString = LocationTransformer.latLngToCoordsString(currentLocation);
        if (locationString == null) return;

        Call<List<WeatherDayInfo>> call = mapsAPI.getWeatherInfo(SessionData.getInstance(this.getContext()).getLanguage(), locationString);

        call.enqueue(new BaseCallback<List<WeatherDayInfo>>(this.getActivity(), ServiceCodes.getErrorsList()) {
            @Override
            public void success(Call<List<WeatherDayInfo>> call, Response<List<WeatherDayInfo>> response) {
                // Content is applied only when errorBody() is null, isSuccessful() is true and body() is non-null.
                if (response.errorBody() == null) {
                    if (response.isSuccessful() && response.body() != null) {
                        setLoading(false);
                        // Stores the location this request was made for, captured from the
                        // parameter rather than the field.
                        updateContent(currentLocation, response.body());
                    }
                }
            }

            @Override
            public void fail(Call<List<WeatherDayInfo>> call, Throwable throwable) {
                // Network failures and reported service errors both clear the placeholder and
                // collapse the card, which also sets isVisible to false.
                setLoading(false);
                setVisibility(false);
            }

            @Override
            public void informError(int error, String msg) {
                setLoading(false);
                setVisibility(false);
            }
        });
    }
}
