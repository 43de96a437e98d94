/*
 * Drives a parking-meter screen. The screen has a header with an amount, a refresh icon and a
 * finish button, a start section and a complaints section hosted as child fragments, a details
 * row, and a section showing the vehicle and start time. Taps are forwarded to a Listener taken
 * from the host activity or the parent fragment. setContent and setContentMad pick a States value
 * from the data they get and pass it to updateState. updateState stores the state, fills the
 * content for that state, then calls updateViewsBasedOnState to show or hide each section. The
 * host activity and the isokinpause flag are static, so every instance shares them.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.ParkingmeterStartSectionFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiGenericSectionFragment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterConfigBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterSectionBSM;
import com.dalvonex.appmovil.utils.Common_operations;

import app.common.base.strings.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ParkingmeterDetailsFragment extends Fragment implements PoiGenericSectionFragment.Listener {

    /**
     * Set in onAttach from getActivity(). setStartSectionContent(null) reads strings through it,
     * and onCreateView reads its zone flag, so both need the fragment to be attached first.
     */
    public static MapsParkingMeterActivity activity = null;

    /**
     * Set true when the state becomes STARTING. Cleared when the finish button is tapped or the
     * complaints section is tapped. It is static, so every instance sees the same value.
     */
    public static boolean isokinpause = false;



    /* Enums ================================================ */

    public enum States {
        /**
         * STEEP has no branch in updateViewsBasedOnState. Entering it only changes the start
         * section in updateState, and the other sections keep their last visibility.
         */
        UNAVAILABLE, OUT_OF_RANGE, UNSTARTED, STARTING, STOPPING, STEEP, RUNNING
    }



    /* Listener ============================================= */

    public interface Listener {
        /**
         * The host activity or parent fragment must implement these callbacks, otherwise onAttach
         * throws.
         */
        void onRefreshPriceClicked();
        void onStartClicked();
        void onStopClicked();
        void onComplainsButtonClicked();
        void onDetailsButtonClicked();
    }



    /* Variables ============================================ */

    private View view;
    /**
     * Written only by setContent(ParkingmeterBSM, States). The RUNNING branch of updateState reads
     * it. setContentMad leaves it unchanged.
     */
    private ParkingmeterBSM parkingmeter = null;
    /**
     * setContent and setContentMad write this before calling updateState.
     * setStartSectionContent(null) reads it to choose the out-of-range text.
     */
    public States currentState = States.UNSTARTED;

    private ViewGroup headerLayout;
    private ImageView headerRefreshImageView;
    private TextView headerAmountLabelTextView;
    private TextView headerAmountTextView;
    private Button headerFinishButton;
    /**
     * Non-null only while setHeaderVisibility has a loading placeholder attached over the finish
     * button.
     */
    private ProgressBar headerProgressBar;
    /**
     * Shown and hidden only through showmsg.
     */
    public RelativeLayout parquimetrosMsgComision;


    private ImageView startSectionDivider;
    private ParkingmeterStartSectionFragment startSectionFragment;

    private ImageView complainsSectionDivider;
    private PoiGenericSectionFragment complainsFragment;

    private ImageView detailsSectionDivider;
    private ViewGroup detailsSectionLayout;
    private ImageView detailsSectionImageView;
    private TextView detailsSectionTitleTextView;

    private ImageView parkingmeterSectionDivider;
    private ViewGroup parkingmeterSectionLayout;
    private ViewGroup parkingmeterSection1Layout;
    private TextView parkingmeterSection1TitleTextView;
    private TextView parkingmeterSection1SubtitleTextView;
    private ViewGroup parkingmeterSection2Layout;
    private TextView parkingmeterSection2TitleTextView;
    private TextView parkingmeterSection2SubtitleTextView;
    private TextView parkingmeterSection2DescriptionTextView;

    /**
     * Cleared in onDetach. Each click handler checks it for null, so taps after detach are
     * dropped.
     */
    private Listener listener;



    /* Lifecycle ============================================ */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to be a MapsParkingMeterActivity. This happens before the
        // Listener check.
        activity = (MapsParkingMeterActivity) getActivity();
        // The context is checked before the parent fragment. If neither implements Listener,
        // attaching fails right away with ClassCastException.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. A later call returns it as is, so views are looked up and
        // click handlers are set only the first time.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_parkingmeter_poi, container, false);



        headerLayout = view.findViewById(R.id.header_layout);
        headerRefreshImageView = view.findViewById(R.id.header_refresh_imageView);
        headerAmountLabelTextView = view.findViewById(R.id.header_label_textView);
        headerAmountTextView = view.findViewById(R.id.header_amount_textView);
        headerFinishButton = view.findViewById(R.id.header_finish_button);

        headerRefreshImageView.setOnClickListener(v -> {
            if (listener != null) listener.onRefreshPriceClicked();
        });

        headerFinishButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                if (listener != null) {
                    // The flag is cleared before the stop callback runs, so the listener already
                    // sees it as false.
                    isokinpause = false;
                    listener.onStopClicked();
                }
            }
        });

        startSectionDivider = view.findViewById(R.id.start_section_fragment_divider);
        parquimetrosMsgComision = (RelativeLayout) view.findViewById(R.id.parquimetros_msg_comision);
        // The child fragments come from the layout by id, and the casts assume the layout declares
        // these types. Passing a null config fills placeholder text chosen by the current state.
        startSectionFragment = (ParkingmeterStartSectionFragment) getChildFragmentManager().findFragmentById(R.id.start_section_fragment);
        setStartSectionContent((ParkingmeterConfigBSM) null);

        complainsSectionDivider = view.findViewById(R.id.complains_section_fragment_divider);
        complainsFragment = (PoiGenericSectionFragment) getChildFragmentManager().findFragmentById(R.id.complains_section_fragment);
        // The complaints section gets fixed icon, title and subtitle resources. Its button shows
        // the annul string.
        complainsFragment.setContent(R.drawable.complain_icon, getString(R.string.complains_section_title_text), getString(R.string.complains_section_subtitle_text));

        complainsFragment.setButtonText(getString(R.string.annul));

        detailsSectionDivider = view.findViewById(R.id.details_section_layout_divider);
        detailsSectionLayout = view.findViewById(R.id.details_section_layout);
        detailsSectionImageView = detailsSectionLayout.findViewById(R.id.imageView);
        detailsSectionTitleTextView = detailsSectionLayout.findViewById(R.id.title_textView);

        detailsSectionImageView.setImageResource(R.drawable.info);
        detailsSectionTitleTextView.setText(getString(R.string.parkingmeter_details_section_title_text));
        detailsSectionLayout.setOnClickListener(v -> {
            if (listener != null) listener.onDetailsButtonClicked();
        });

        parkingmeterSectionDivider = view.findViewById(R.id.parkingmeter_section_divider);
        parkingmeterSectionLayout = view.findViewById(R.id.parkingmeter_section_layout);
        parkingmeterSection1Layout = view.findViewById(R.id.parkingmeter_section1_layout);
        parkingmeterSection1TitleTextView = view.findViewById(R.id.parkingmeter_section1_title_textView);
        parkingmeterSection1SubtitleTextView = view.findViewById(R.id.parkingmeter_section1_subtitle_textView);
        parkingmeterSection2Layout = view.findViewById(R.id.parkingmeter_section2_layout);
        parkingmeterSection2TitleTextView = view.findViewById(R.id.parkingmeter_section2_title_textView);
        parkingmeterSection2SubtitleTextView = view.findViewById(R.id.parkingmeter_section2_subtitle_textView);
        parkingmeterSection2DescriptionTextView = view.findViewById(R.id.parkingmeter_section2_description_textView);


        // In a Madrid zone the screen starts from the static BaseActivity model and ends in
        // UNSTARTED. Otherwise setContent works out the state from the stored meter: null gives
        // UNSTARTED, non-null gives RUNNING.
        if (activity.isOraMadridzone){
            setContentMad(BaseActivity.parkingmeterOraMadrid);
        }else {
            setContent(parkingmeter);
        }

        return view;
    }


    @Override
    public void onDetach() {
        // Only the listener is cleared here. The static activity keeps pointing at the last host.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSectionButtonClick(String sectionTag) {
        // The tag is compared case-insensitively with the start section's tag. A start tap hides
        // the commission message, then calls onStartClicked. Any other tag is handled as the
        // complaints button.
        if (listener == null) {
            return;
        }else if (ParkingmeterStartSectionFragment.SECTION_TAG.equalsIgnoreCase(sectionTag)) {
            showmsg(false);
            listener.onStartClicked();
        }
        else {
            isokinpause = false;
            listener.onComplainsButtonClicked();

        }
    }



    /* Helpers ============================================== */

    // VISIBILITIES ---------------------------------------------------------------------------------

    public void setComplainsVisibility(boolean visible) {
        if (complainsSectionDivider != null) {
            complainsSectionDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (complainsFragment != null) {
            complainsFragment.setVisibility(visible);
        }
    }

    public void setDetailsSectionVisibility(boolean visible) {
        if (detailsSectionDivider != null) {
            detailsSectionDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (detailsSectionLayout != null) {
            detailsSectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A loading call starts the rotation and hides the amount and its label. A call that isn't
     * loading restores them only if an animation is running. A loading call with no context falls
     * through to that restore branch.
     */
    public void setHeaderAmountLoading(boolean loading) {
        if (headerRefreshImageView != null) {
            if (loading && getContext() != null) {
                headerRefreshImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.infinite_rotation));
                headerAmountLabelTextView.setVisibility(View.INVISIBLE);
                headerAmountTextView.setVisibility(View.INVISIBLE);
            } else if (headerRefreshImageView.getAnimation() != null){
                headerRefreshImageView.clearAnimation();
                headerAmountLabelTextView.setVisibility(View.VISIBLE);
                headerAmountTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setHeaderContent(String content) {
        // No null check here, so call this only after onCreateView has bound the header views.
        headerAmountTextView.setText(content);
    }

    public void setHeaderVisibility(boolean visible, boolean loading) {
        if (headerLayout != null) {
            headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // A bar is attached only when loading and none is attached yet. A call without loading
        // removes the current bar, which may be null, and forgets it.
        if (loading) {
            if (headerProgressBar == null) {
                headerProgressBar = Common_operations.attachPlaceHolderProgressBar(headerFinishButton, R.color.agua_marina, 52, 10);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(headerProgressBar);
            headerProgressBar = null;
        }
    }

    /**
     * Null-safe, so calls made before the view exists are ignored. true shows the commission
     * message and false removes it from the layout.
     */
    public void showmsg(boolean s){

        if (parquimetrosMsgComision == null)
            return;
        else if (s)
            parquimetrosMsgComision.setVisibility(RelativeLayout.VISIBLE);
        else
            parquimetrosMsgComision.setVisibility(RelativeLayout.GONE);
    }



    public void setParkingmeterSectionContent(ParkingmeterBSM parkingmeterBSM) {
        // A null meter leaves all the texts as they were. The vehicle texts are only updated when
        // a vehicle is present.
        if (parkingmeterBSM == null) {
            return;
        }

        if (parkingmeterBSM.getVehicle() != null) {
            parkingmeterSection1TitleTextView.setText(parkingmeterBSM.getVehicle().getBrandAndModel(getContext()));
            parkingmeterSection1SubtitleTextView.setText(parkingmeterBSM.getVehicle().getRegistration());
        }

        if (parkingmeterBSM.getStartDate() != null) {

            // The trailing 'Z' is matched as literal text, so the start time is read as UTC and
            // shown in the device's time zone. The subtitle shows the time as HH:mm:ss and the
            // description shows the date as dd/MM/yyyy.
            String DATE_FORMAT_NOW = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            String DATE_FORMAT_NOW1 = "dd/MM/yyyy";
            String DATE_FORMAT_NOW2 = "HH:mm:ss";

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT_NOW1);
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_NOW2);
            Date d = null;
            try {
                // If parsing fails, the ParseException is caught. The time and date texts then
                // keep their previous values.
                d = sdf.parse(parkingmeterBSM.getStartDate());

                // Stops without touching the time and date texts if parse returns no date.
                if (d == null) return;
                parkingmeterSection2SubtitleTextView.setText(sdf2.format(d));
                parkingmeterSection2DescriptionTextView.setText(sdf1.format(d));

            } catch (ParseException ex) {
                ex.getMessage();
            }
        }
    }

    public void setParkingmeterSectionVisibility(boolean visible) {
        if (parkingmeterSectionDivider != null) {
            parkingmeterSectionDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (parkingmeterSectionLayout != null) {
            parkingmeterSectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With a config, the title is the zone value plus the first section's amount description in
     * brackets. For example, zone "Blue" with amount "2€/h" gives "Blue (2€/h)". The description
     * is that section's schedule, or "" when there are no sections. With no config, the title is
     * the service title. The description is the out-of-range text when currentState is
     * OUT_OF_RANGE, and the stay-next-to-vehicle text otherwise.
     */
    public void setStartSectionContent(ParkingmeterConfigBSM parkingmeterConfigBSM) {
        String title = "";
        String description = "";
        if (parkingmeterConfigBSM != null) {
            title = parkingmeterConfigBSM.getZoneValue(getContext());
            if (parkingmeterConfigBSM.getSections() != null && !parkingmeterConfigBSM.getSections().isEmpty()) {
                ParkingmeterSectionBSM section = parkingmeterConfigBSM.getSections().get(0);
                if (section != null) {
                    if (section.getAmount() != null && section.getAmount().getDescription() != null) {
                        title += " (" + section.getAmount().getDescription() + ")";
                    }
                    if (section.getSchedule() != null) {
                        description = section.getSchedule().getDescription();
                    }
                }
            }
        }else {

            if (States.OUT_OF_RANGE == currentState) {
                title = activity.getString(R.string.parkingmeter_service_title_text);
                description = activity.getString(R.string.parkingmeter_service_unavailable_out_of_range_error_text);
            }else {
                title = activity.getString(R.string.parkingmeter_service_title_text);
                description = activity.getString(R.string.parkingmeter_stay_next_to_vehicle_error_text);}
        }
        // Before onCreateView the child fragment is null, so the text worked out above is dropped.
        if (startSectionFragment != null) {
            startSectionFragment.setContent(R.drawable.car_icon_2, title, description);
        }
    }


    public void setStartSectionViewsVisibility(boolean visible, boolean loading) {
        // This overload always leaves the start button enabled.
        setStartSectionViewsVisibility(visible, loading, true);
    }

    public void setStartSectionViewsVisibility(boolean visible, boolean loading, boolean enabled) {
        if (startSectionDivider != null) {
            startSectionDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (startSectionFragment != null) {
            startSectionFragment.setVisibility(visible);
            startSectionFragment.setLoadingViews(loading);
            startSectionFragment.setButtonEnabled(enabled);
        }
    }




    public void tolog(String  message){
        // Every message is logged under the same fixed tag.
        DebugLog.log(" pkbcn  ",message);
    }


    // SET STATE ------------------------------------------------------------------------------------

    private void viewsOnRunningStatus() {
        // Running: the header is shown without a progress bar, and the complaints and start
        // sections are hidden. The details row and the meter section are shown.
        setHeaderVisibility(true, false);
        setComplainsVisibility(false);
        setStartSectionViewsVisibility(false, false);
        setDetailsSectionVisibility(true);
        setParkingmeterSectionVisibility(true);
    }

    /**
     * Starting: the start section is shown loading with its button disabled. The header, details
     * and meter sections are hidden.
     */
    private void viewsOnStartingStatus() {
        setHeaderVisibility(false, false);
        setComplainsVisibility(true);
        setStartSectionViewsVisibility(true, true, false);
        setDetailsSectionVisibility(false);
        setParkingmeterSectionVisibility(false);
    }

    /**
     * Stopping: same layout as running, but with a progress placeholder attached over the finish
     * button.
     */
    private void viewsOnStoppingStatus() {
        setHeaderVisibility(true, true);
        setComplainsVisibility(false);
        setStartSectionViewsVisibility(false, false);
        setDetailsSectionVisibility(true);
        setParkingmeterSectionVisibility(true);
    }

    /**
     * Unavailable and out of range: the start section is shown without loading, but its button is
     * disabled.
     */
    private void viewsOnUnavailableStatus() {
        setHeaderVisibility(false, false);
        setComplainsVisibility(true);
        setStartSectionViewsVisibility(true, false, false);
        setDetailsSectionVisibility(false);
        setParkingmeterSectionVisibility(false);
    }

    /**
     * Unstarted: the start section is shown with its button enabled, together with the complaints
     * section.
     */
    private void viewsOnUnstartedStatus() {
        setHeaderVisibility(false, false);
        setComplainsVisibility(true);
        setStartSectionViewsVisibility(true, false);
        setDetailsSectionVisibility(false);
        setParkingmeterSectionVisibility(false);
    }


    // UPDATE STATUS --------------------------------------------------------------------------------

    public void updateState(States state) {
        // The state is stored before the switch. This lets setStartSectionContent(null) see
        // OUT_OF_RANGE and choose the matching text.
        currentState = state;
        switch (state) {
            case RUNNING: {
                // The stored BSM meter is used, not a Madrid model. If it is null, RUNNING changes
                // only the layout, not the texts.
                if (parkingmeter != null) {
                    setStartSectionContent(parkingmeter.getConfiguration());
                    setParkingmeterSectionContent(parkingmeter);
                }
                break;
            }
            case STOPPING: {
                break;
            }
            case OUT_OF_RANGE:
            case UNAVAILABLE:
            case UNSTARTED: {
                setStartSectionContent((ParkingmeterConfigBSM) null);
                break;
            }
            case STEEP: {
                setStartSectionViewsVisibility(true, true, false);
                break;
            }
            case STARTING: {
                isokinpause = true;
                break;
            }
        }
        tolog("STATE "+currentState);
        // The view layout is applied last, after the content for the new state has been filled.
        updateViewsBasedOnState();
    }

    public void updateViewsBasedOnState() {
        // Each state maps to one layout method. OUT_OF_RANGE shares the unavailable layout, and
        // STEEP matches no case.
        switch (currentState) {
            case RUNNING:
                viewsOnRunningStatus();
                break;
            case STARTING:
                viewsOnStartingStatus();
                break;
            case STOPPING:
                viewsOnStoppingStatus();
                break;
            case UNAVAILABLE: case OUT_OF_RANGE:
                viewsOnUnavailableStatus();
                break;
            case UNSTARTED:
                viewsOnUnstartedStatus();
                break;
        }
    }



    public void setContent(ParkingmeterBSM parkingmeter) {
        // A null status makes setContent work out the state from whether the meter is null.
        setContent(parkingmeter, null);
    }

    public void setContentMad(ParkingmeterOraMadrid parkingmeterOraMadrid) {
        // UNSTARTED is always passed here, so the argument's null check in the overload below is
        // never reached.
        setContentMad(parkingmeterOraMadrid, States.UNSTARTED);
    }

    public void setContent(ParkingmeterBSM parkingmeter, States status) {
        // The meter is stored before updateState because the RUNNING branch reads this field.
        this.parkingmeter = parkingmeter;
        currentState = status;
        // Null status and null meter give UNSTARTED with the message shown. Null status and a
        // meter give RUNNING with the message hidden. An explicit status shows the message, then
        // applies that state.
        if (status == null) {
            if (parkingmeter == null) {
                updateState(States.UNSTARTED);
                showmsg(true);
            } else {
                showmsg(false);
                updateState(States.RUNNING);
            }
        } else {
            showmsg(true);
            updateState(status);
        }
    }


    public void setContentMad(ParkingmeterOraMadrid parkingmeter, States status) {
        // The Madrid model is only used to choose the state. It is not stored, so RUNNING fills
        // content from whatever BSM meter was stored before.
        currentState = status;

        if (status == null) {
            if (parkingmeter == null) {
                updateState(States.UNSTARTED);
            } else {
                updateState(States.RUNNING);
            }
        } else {
            updateState(status);
        }
        // The commission message is shown after the state update for every state passed in here.
        showmsg(true);
    }

}
