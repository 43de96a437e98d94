/*
 * Shows the details panel for one selected point of interest on the map screen. The panel is built
 * from child section fragments declared in the poi_info_layout and looked up by id in
 * onCreateView. setContent is the entry point: it stores the poi and its type, resets the sections
 * to hidden, then turns on only the sections that type uses and, for most types, starts a rating
 * request whose answer redraws the header if the same poi is still shown. Child sections report
 * clicks back through the listener interfaces this class implements, and those clicks either start
 * an activity directly or are forwarded to this class's own Listener, which is the host activity
 * or the parent fragment. onCreateView must run before setContent, clearContent or any section
 * setter, because they all use the fragment and divider references it fills in.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiChargePoint;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasStation;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiHighwayDiscount;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiPayment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiRating;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiServiceArea;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiServiceAreaService;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashPointEntranceType;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the listener interfaces of six child section types; the click callbacks near the end
 * of the class either forward to listener or start an activity directly.
 */
public class PoiInfoFragment extends Fragment implements PoiGenericSectionFragment.Listener, PoiPaymentSectionFragment.Listener, PoiItvHoursSectionFragment.Listener, PoiOpeningHoursSectionFragment.Listener,
        PoiHeaderFragment.Listener, PoiDropDownSectionFragment.Listener {

    /**
     * Receiver of actions that need the host. It is set in onAttach from the context or the parent
     * fragment and cleared in onDetach, which is why calls through it are guarded by null checks.
     */
    public Listener listener;

    /**
     * Currently shown poi, or null when nothing is shown. doGetPoiRating compares its callback
     * against this reference to drop responses for a previous poi.
     */
    private ByDPoi poi;
    /**
     * Last rating received for the current poi; only the rating callback writes it.
     */
    private ByDPoiRating rating;
    /**
     * Type passed in with the poi; setContent compares it with the new type, and the payment
     * sections receive it along with the poi.
     */
    private ByDPoi.PoiTypes type;
    /**
     * Host activity, cast in onCreateView. It is used for the wash distance check, the wash button
     * colors and reporting the panel size.
     */
    private MapsAroundMeActivity mapsAroundMeActivity;

    /**
     * Inflated once and then reused, so later onCreateView calls return it without looking the
     * child fragments up again.
     */
    private View view;

    /**
     * Two instances of the same generic section class. The route instance also has its text
     * rewritten by updatePoiRoute and onSectionButtonClick.
     */
    private PoiGenericSectionFragment routeFragment, washInfoSectionFragment;

    /**
     * Proximity message for wash points; initializeWashPoiMsg hides it and
     * updateViewMsgProximityWashPoi shows it.
     */
    public RelativeLayout washMsgProximity;
    /**
     * Promotional banner that opens an external web page when tapped; only showMsgParking makes it
     * visible.
     */
    public RelativeLayout parkingMsgDescuentoSaba;
    /**
     * Separators that are shown and hidden together with their sections, so a hidden section
     * leaves no stray line.
     */
    private ImageView headerDivider,  bonificationDivider, productsListDivider, routeSectionDivider, paymentInappDivider, paymentDivider,
            itvHoursDivider, chargePointConnectorsDivider, highwayDiscountsDivider, washInfoDivider;

    private PoiHeaderFragment headerFragment;
    private PoiPaymentSectionFragment paymentFragment;
    private PoiBonificationSectionFragment bonificationFragment;
    private PoiPaymentInappSectionFragment paymentInappFragment;
    private PoiItvHoursSectionFragment itvHoursSectionFragment;
    private PoiHighwayDiscountsSectionFragment highwayDiscountsSectionFragment;
    private PoiDropDownSectionFragment servicesSectionFragment;
    private ParkingSectionFragment parkingSectionFragment;
    private PoiProductsListSectionFragment productsListFragment;
    private PoiConnectorsSectionFragment poiConnectorsSectionFragment;
    /**
     * Read once in onCreateView from the cached app configuration, and false when no configuration
     * is cached. It gates the payment buttons and the ITV hours section.
     */
    private boolean hasBipAndPay;


    /**
     * Logging hook with an empty body, so every tolog call in this class has no effect.
     */
    public static void tolog(String message) {
    }


    /**
     * Resolves listener from the context first and from the parent fragment second. If neither
     * implements Listener, attaching fails with ClassCastException, so the fragment can only be
     * hosted by something that implements it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PoiInfoFragment.Listener) {
            listener = (PoiInfoFragment.Listener) context;
        } else {
            if (getParentFragment() instanceof Listener) {
                listener = (Listener) getParentFragment();
            } else {
                throw new ClassCastException(String.valueOf(new StringBuilder().append("La clase ").append(context.toString()).append(" debe implementar la interfaz Listener")));
            }
        }

    }

    @Override
    public void onDetach() {
        // Clearing the listener before the base detach means callbacks that arrive afterwards find
        // null and do nothing.
        this.listener = null;
        super.onDetach();
    }


    /**
     * Inflates the layout and wires up the child sections declared in it. findFragmentById on the
     * child manager returns fragments placed in that layout, so every section field depends on
     * those ids being present.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the earlier view keeps the child references valid; without this check the
        // layout would be inflated a second time and the fields would point at new fragments.
        if (view != null) return view;


        view = inflater.inflate(R.layout.poi_info_layout, container, false);
        // This cast throws ClassCastException if the fragment is hosted by any other activity.
        this.mapsAroundMeActivity = (MapsAroundMeActivity) getActivity();

        CachedData cache = CachedData.getInstance(getContext());
        // A missing configuration yields false instead of a NullPointerException.
        hasBipAndPay = cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled();

        headerFragment = (PoiHeaderFragment) getChildFragmentManager().findFragmentById(R.id.header_fragment);
        headerDivider = view.findViewById(R.id.header_fragment_divider);

        paymentInappFragment = (PoiPaymentInappSectionFragment) getChildFragmentManager().findFragmentById(R.id.payment_inapp_section_fragment);
        paymentInappDivider = view.findViewById(R.id.payment_inapp_section_fragment_divider);

        paymentFragment = (PoiPaymentSectionFragment) getChildFragmentManager().findFragmentById(R.id.payment_section_fragment);
        paymentDivider = view.findViewById(R.id.payment_section_fragment_divider);

        // Parking has no divider field; its setter only toggles the fragment itself.
        parkingSectionFragment = (ParkingSectionFragment) getChildFragmentManager().findFragmentById(R.id.parking_section_fragment);


        bonificationFragment = (PoiBonificationSectionFragment) getChildFragmentManager().findFragmentById(R.id.bonus_section_fragment);
        bonificationDivider = view.findViewById(R.id.bonus_section_divider);

        productsListFragment = (PoiProductsListSectionFragment) getChildFragmentManager().findFragmentById(R.id.product_list_section_fragment);
        productsListDivider = view.findViewById(R.id.product_list_section_divider);

        itvHoursSectionFragment = (PoiItvHoursSectionFragment) getChildFragmentManager().findFragmentById(R.id.itv_section_fragment);
        itvHoursDivider = view.findViewById(R.id.itv_section_fragment_divider);

        poiConnectorsSectionFragment = (PoiConnectorsSectionFragment) getChildFragmentManager().findFragmentById(R.id.charge_point_connectors_section_fragment);
        chargePointConnectorsDivider = view.findViewById(R.id.charge_point_connectors_section_fragment_divider);

        highwayDiscountsSectionFragment = (PoiHighwayDiscountsSectionFragment) getChildFragmentManager().findFragmentById(R.id.highway_discounts_section_fragment);
        highwayDiscountsDivider = view.findViewById(R.id.highway_discounts_section_fragment_divider);

        parkingMsgDescuentoSaba = view.findViewById(R.id.parking_discounts_msg_saba);
        // The tap sends ACTION_VIEW with a fixed web URI, so whichever app handles that URI opens
        // the page.
        parkingMsgDescuentoSaba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.saba.es"));
                startActivity(i);
            }
        });

        // Finds and hides the proximity message. It needs view, so it can only run after
        // inflation.
        initializeWashPoiMsg();


        washInfoSectionFragment = (PoiGenericSectionFragment) getChildFragmentManager().findFragmentById(R.id.wash_info_section_fragment);
        washInfoDivider = view.findViewById(R.id.wash_info_section_fragment_divider);
        // The tag is what onSectionButtonClick receives to tell the wash button apart from the
        // route button.
        if (washInfoSectionFragment != null) washInfoSectionFragment.setSectionTag("washInfoSection");


        routeFragment = (PoiGenericSectionFragment) getChildFragmentManager().findFragmentById(R.id.route_section_fragment);
        // Any tag other than washInfoSection, including this one, is handled as the route action
        // in onSectionButtonClick.
        if (routeFragment != null) routeFragment.setSectionTag("routeSection");
        routeSectionDivider = view.findViewById(R.id.route_section_fragment_divider);

        servicesSectionFragment = (PoiDropDownSectionFragment) getChildFragmentManager().findFragmentById(R.id.services_info_section_fragment);


        TrackableActivity.tolog(" PoiInfoFragment onCreateViewe");

        return view;
    }


    /**
     * Inicializa y oculta el mensaje de proximidad del lavado
     */
    private void initializeWashPoiMsg() {
        // The view is looked up only on the first call. Both branches stop any running animation
        // and hide it, so calling this method on every content change just hides the message
        // again.
        if (washMsgProximity == null) {
            washMsgProximity = view.findViewById(R.id.wash_msg_proximity);
            washMsgProximity.clearAnimation();
            washMsgProximity.setVisibility(View.GONE);

        } else {
            washMsgProximity.clearAnimation();
            washMsgProximity.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the loading indicator of the ITV section; itvHoursSectionFragment must already have
     * been set by onCreateView.
     */
    public void isLoadingItvHours(boolean isLoading) {
        itvHoursSectionFragment.setLoadingView(isLoading);
    }

    /**
     * Both arguments may be null, and a null poi clears the panel. poiType must be non-null
     * whenever poi is, because switching on a null enum throws NullPointerException.
     */
    public void setContent(@Nullable ByDPoi poi, @Nullable ByDPoi.PoiTypes poiType) {
        // When a poi was already shown and the type changes, the header is looked up again and
        // hidden. It is made visible again further down, once the new content has been set.
        if (this.poi != null && (this.type != poiType)) {
            headerFragment = (PoiHeaderFragment) getChildFragmentManager().findFragmentById(R.id.header_fragment);
            headerFragment.setUserVisibleHint(false);


            tolog("frg  SET CONTENT POI REPLACE" + poiType);
        }


        // Stored before the null check so that clearContent and every section setter read the new
        // values.
        this.poi = poi;
        this.type = poiType;

        if (poi == null) {
            // clearContent sets poi to null again and hides the sections.
            clearContent();
            return;
        }


        tolog("frg  SET CONTENT POI " + poi.toString());


        // The info button starts hidden; only the HIGHWAY case turns it back on.
        headerFragment.setInfoButtonVisibility(false);



        // The bonus section is decided once for all types, from the poi's savings, before the
        // switch.
        setBonusSectionContent(shouldShowBonusSection());

        // The sections are reset to hidden before the switch so nothing from the previous poi type
        // stays visible. Each case then shows only its own sections, and every case sets the
        // product list and services sections itself.
        initializeWashPoiMsg();
        setHighwaySectionContent(false);
        showMsgParking(false, null);
        setRouteSectionContent(false);
        setPaymentInappSectionContent(false, false);
        setPaymentSectionContent(false, false);
        setWashInfoSectionContent(false);
        setParkingPointSectionContent(false);

        // Makes the header visible again after a type change may have hidden it above.
        headerFragment.setUserVisibleHint(true);

        // Each case fills the header, starts a rating request for the types that have ratings, and
        // shows its own sections. The header receives an empty rating placeholder or null.
        // GAS_STATION passes null but still requests a rating, so its header gets one when the
        // response arrives. HIGHWAY and CHARGE_POINT request no rating.
        switch (poiType) {

            case SERVICE_AREA:
                headerFragment.setContent(poi, new ByDPoiRating());

                doGetPoiRating();

                setProductListSectionContent(false);
                setItvHoursSectionContent(false);
                setChargePointConnectorsSectionContent(false);
                setWashInfoSectionContent(false);
                setHighwaySectionContent(false);

                // The section lists the poi's payment methods. Its purchase button appears only
                // when Bip&Pay is enabled and one of the payment ids is 1, 2 or 3.
                setPaymentSectionContent(true, hasBipAndPay && shouldShowPaymentSection());
                setRouteSectionContent(true);
                setServicesSectionContent(true);
                break;


            case HIGHWAY:

                headerFragment.setContent(poi, null);

                // HIGHWAY is the only type that turns the info button on.
                headerFragment.setInfoButtonVisibility(true);

                // The highway section casts poi to ByDPoiHighwayDiscount, so a HIGHWAY type must
                // come with that subclass.
                setHighwaySectionContent(true);
                setProductListSectionContent(false);
                setPaymentSectionContent(false, false);
                setItvHoursSectionContent(false);
                setChargePointConnectorsSectionContent(false);
                setRouteSectionContent(false);
                setServicesSectionContent(false);
                break;

            case GAS_STATION:
                headerFragment.setContent(poi, null);

                doGetPoiRating();

                setProductListSectionContent(true);
                setPaymentSectionContent(true, hasBipAndPay && shouldShowPaymentSection());
                setRouteSectionContent(true);
                setItvHoursSectionContent(false);
                setChargePointConnectorsSectionContent(false);
                setWashInfoSectionContent(false);
                setHighwaySectionContent(false);
                setServicesSectionContent(false);
                break;
            case FUEL_STATION:
                headerFragment.setContent(poi, new ByDPoiRating());

                doGetPoiRating();

                // Computed once because it decides both the section and its button.
                boolean showPaymentInappSection = shouldShowPaymentInappSection();

                // The in-app section shows when the station's getRepostajeDesatendido value
                // converts to true. Its button additionally needs Bip&Pay.
                setPaymentInappSectionContent(showPaymentInappSection, hasBipAndPay && showPaymentInappSection);
                setPaymentSectionContent(true, hasBipAndPay && shouldShowPaymentSection());
                setRouteSectionContent(true);
                setProductListSectionContent(false);
                setItvHoursSectionContent(false);
                setChargePointConnectorsSectionContent(false);
                setWashInfoSectionContent(false);
                setHighwaySectionContent(false);
                setServicesSectionContent(false);
                break;

            case WASH:
                headerFragment.setContent(poi, new ByDPoiRating());

                // Showing the wash section depends on the poi being a ByDPoiWash and on the host's
                // distance check.
                setWashInfoSectionContent(true);
                setRouteSectionContent(true);
                setProductListSectionContent(false);
                setPaymentSectionContent(false, false);
                setItvHoursSectionContent(false);
                setChargePointConnectorsSectionContent(false);
                setHighwaySectionContent(false);
                setServicesSectionContent(false);

                doGetPoiRating();
                break;

            case CHARGE_POINT:
                headerFragment.setContent(poi, null);

                // Casts poi to ByDPoiChargePoint to read its connector list.
                setChargePointConnectorsSectionContent(true);
                setRouteSectionContent(true);
                setProductListSectionContent(false);
                setPaymentSectionContent(false, false);
                setItvHoursSectionContent(false);
                setWashInfoSectionContent(false);
                setHighwaySectionContent(false);
                setServicesSectionContent(false);


                break;

            case ITV:
                headerFragment.setContent(poi, new ByDPoiRating());

                setItvHoursSectionContent(true);
                setRouteSectionContent(true);

                doGetPoiRating();

                // Asks the host for ITV hours. isLoadingItvHours and the public
                // setItvHoursSectionContent overloads let the host update the section afterwards.
                if (listener != null) listener.requestItvHours();

                setProductListSectionContent(false);
                setPaymentSectionContent(false, false);
                setChargePointConnectorsSectionContent(false);
                setWashInfoSectionContent(false);
                setHighwaySectionContent(false);
                setServicesSectionContent(false);
                break;

            case PARKING:
                headerFragment.setContent(poi, new ByDPoiRating());

                doGetPoiRating();

                // Whether the banner shows depends on the parking poi's flag.
                showMsgParking(true, poi);

                setParkingPointSectionContent(true);
                // For parking, the payment list is shown but its button stays hidden regardless of
                // Bip&Pay.
                setPaymentSectionContent(true, false);
                setRouteSectionContent(true);

                setProductListSectionContent(false);
                setItvHoursSectionContent(false);
                setChargePointConnectorsSectionContent(false);
                setWashInfoSectionContent(false);
                setHighwaySectionContent(false);
                setServicesSectionContent(false);
                break;

        }



        tolog("frg  SET CONTENT ancho VISTA " +view.getWidth());
        tolog("frg  SET CONTENT ALTO VISTA "+view.getHeight());

        // Reports the panel's current size to the host. Width and height are 0 if the view has not
        // been laid out yet.
        mapsAroundMeActivity.setDimensionsFragments(view.getWidth(),view.getHeight());

    }




    /**
     * Fills the route section with the address and location only when visible, but always sets
     * visibility, so hiding the section keeps its last text.
     */
    private void setRouteSectionContent(boolean visible) {
        if (poi != null) {

            // The separator " - " is added only when a province exists. Example: city Madrid with
            // no province gives "Madrid"; no city with province Toledo gives " - Toledo".
            String location = poi.getCity()!=null?poi.getCity() :"";
            location += poi.getProvince()!=null ? " - ":"";
             location +=  poi.getProvince() != null ? poi.getProvince() : "";

            if (visible) {
                routeFragment.setContent(R.drawable.route_arrow_icon, poi.getAddress(), location);
            }
        }

        routeFragment.setVisibility(visible);
        routeSectionDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * This is the hiding path. The nulls and zeros are never read, because the section content is
     * set only when visible is true.
     */
    private void setItvHoursSectionContent(boolean visible) {
        setItvHoursSectionContent(visible, null, null, 0, 0);
    }

    /**
     * Shows the section with the given hours and default values 15 and 9 for the two numeric
     * arguments.
     */
    public void setItvHoursSectionContent(List<String> itvHours, Date itvSelectedDate) {
        setItvHoursSectionContent(true, itvHours, itvSelectedDate, 15, 9);
    }

    public void setItvHoursSectionContent(List<String> itvHours, Date itvSelectedDate, int primaryValue, int secondaryValue) {
        setItvHoursSectionContent(true, itvHours, itvSelectedDate, primaryValue, secondaryValue);
    }

    /**
     * Even when visible is true, the section and its divider appear only if Bip&Pay is enabled;
     * the content is set either way.
     */
    private void setItvHoursSectionContent(boolean visible, List<String> itvHours, Date itvSelectedDate, int primaryValue, int secondaryValue) {
        if (visible) itvHoursSectionFragment.setContent(itvHours, itvSelectedDate, primaryValue, secondaryValue);
        itvHoursSectionFragment.setVisibility(visible && hasBipAndPay);
        itvHoursDivider.setVisibility(visible && hasBipAndPay ? View.VISIBLE : View.GONE);
    }

    /**
     * Actions the panel cannot perform itself and delegates to its host, which is the object found
     * in onAttach.
     */
    public interface Listener {
        void requestItvHours();

        void requestPoiLayoutTransition();

        void getRoute(ByDPoi poi);

        void onItvTextClick();

        void purchaseItv(@Nullable String selectedItvDate);

        void purchaseWash(ByDPoi poi);

        void onPoiExpandableSectionClick(boolean isExpanding);
    }

    /**
     * Section visibility and content follow visible, while the button follows hasPayment on its
     * own, so a caller that hides the section passes false for both.
     */
    private void setPaymentSectionContent(boolean visible, boolean hasPayment) {
        paymentFragment.setVisibility(visible);
        // Content is set only when there is a poi, and the current type is passed along with it.
        if (visible) if (poi != null) paymentFragment.setContent(poi, type);
        paymentFragment.setButtonVisibility(hasPayment);
    }

    /**
     * Follows the same pattern as setPaymentSectionContent, for the in-app section.
     */
    private void setPaymentInappSectionContent(boolean visible, boolean hasPayment) {
        paymentInappFragment.setVisibility(visible);
        if (visible) if (poi != null) paymentInappFragment.setContent(poi, type);
        paymentInappFragment.setButtonVisibility(hasPayment);
    }

    /**
     * The content refresh needs savings, while visibility follows visible alone. setContent passes
     * shouldShowBonusSection, which is already false without savings.
     */
    private void setBonusSectionContent(boolean visible) {
        if (visible) if (poi != null && poi.getSavings() != null)
            bonificationFragment.setContent(poi.getType(), poi.getSavings());

        bonificationFragment.setVisibility(visible);
        bonificationDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Parking has no divider. When visible is true and there is a poi, the poi is cast to
     * ByDPoiParking and only setContent is called here. Otherwise the section is hidden.
     */
    private void setParkingPointSectionContent(boolean visible) {
        if (visible) {
            ByDPoiParking poiParking = (poi != null) ? ((ByDPoiParking) poi) : null;
            if (poiParking != null && parkingSectionFragment != null) {
                parkingSectionFragment.setContent(poiParking);
            } else parkingSectionFragment.setVisibility(false);
        } else parkingSectionFragment.setVisibility(false);
    }


    /**
     * Public. When visible is true and a poi is set, the poi must be a ByDPoiChargePoint, because
     * it is cast to read its connectors.
     */
    public void setChargePointConnectorsSectionContent(boolean visible) {
        if (visible && poi != null)
            poiConnectorsSectionFragment.setContent(((ByDPoiChargePoint) poi).getConnectors());

        poiConnectorsSectionFragment.setVisibility(visible);
        chargePointConnectorsDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Hiding is explicit. Showing happens only when the discount list is non-empty, so a highway
     * poi with no discounts keeps the section hidden from the earlier reset.
     */
    private void setHighwaySectionContent(boolean visible) {
        if (!visible) {
            highwayDiscountsSectionFragment.setVisibility(false);
            highwayDiscountsDivider.setVisibility(View.GONE);
        }
        if (visible)
            if (poi != null && ((ByDPoiHighwayDiscount) poi).getDiscounts().size() > 0) {

                highwayDiscountsSectionFragment.setContent(((ByDPoiHighwayDiscount) poi).getDiscounts());
                highwayDiscountsSectionFragment.setVisibility(visible);
                highwayDiscountsDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
                tolog("setHighwaySectionContent poi descuentos items " + ((ByDPoiHighwayDiscount) poi).getDiscounts().size());
                tolog("setHighwaySectionContent poi descuentos items " + ((ByDPoiHighwayDiscount) poi).getDiscounts().toString());
            }
    }

    /**
     * Products are filled in only for ByDPoiGasStation instances, but visibility follows visible
     * for any poi. Another subclass would show the section with its previous content.
     */
    public void setProductListSectionContent(boolean visible) {
        if (visible) if (poi != null && poi instanceof ByDPoiGasStation)
            productsListFragment.setContent(((ByDPoiGasStation) poi).getProducts());
        productsListFragment.setVisibility(visible);
        productsListDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Builds the wash section text and button. The content branch runs only with a context and a
     * ByDPoiWash poi. On every call, the button style, colors and visibility are then applied from
     * the host's personalizacion values.
     */
    public void setWashInfoSectionContent(boolean isVisible) {
        if (isVisible && getContext() != null && poi != null && poi instanceof ByDPoiWash) {
            ByDPoiWash washPoi = (ByDPoiWash) poi;
            Boolean isDora = false;
            // Checks the cached client against the AGRUPACION_DORA collective.
            isDora = Client.checkClientColective(Client.AGRUPACION_DORA, CachedData.getInstance(getActivity()).getClient());
            TrackableActivity.tolog("FragmentPOIWAS client isDora " + isDora);
            WashPointEntranceType type = washPoi.chooseEntranceType();
            // The distance check is delegated to the host activity.
            boolean isPoiWashinDistance = mapsAroundMeActivity.isInDistanceToWashPoint((ByDPoiWash)poi);
            TrackableActivity.tolog("FragmentPOIWAS isPoiWashinDistance " + isPoiWashinDistance);


            // isDora clients never see the proximity message; other clients see it only when out
            // of range.
            if (isDora) {
                updateViewMsgProximityWashPoi(true);
            } else {
               updateViewMsgProximityWashPoi(isPoiWashinDistance);
            }
            String title;
            String entranceString;
            TrackableActivity.tolog("FragmentPOIWAS poi idFlag "+ poi.getIdFlag());
            // A flag containing IST chooses the entrance text from the entrance type id, while any
            // other flag uses a fixed QR subtitle. Both branches use the same title.
            if (poi.getIdFlag().contains("IST")) {
                title = getContext().getString(R.string.wash_poi_info_fragment_title_text);
                // A null type or id maps to the empty string, so the switch falls to default
                // instead of throwing. Example: id "QR" picks the QR entrance text, and id "X"
                // picks the no-entrances text.
                switch (type != null && type.getId() != null ? type.getId() : "") {
                    case "APP": {
                        entranceString = getString(R.string.wash_poi_info_section_app_entrance_text);
                        break;
                    }
                    case "QR": {
                        entranceString = getString(R.string.wash_poi_info_section_qr_entrance_text);
                        break;
                    }
                    default: {
                        entranceString = getString(R.string.wash_poi_info_section_no_entrances_text);
                    }
                }
            } else {
                title = getContext().getString(R.string.wash_poi_info_fragment_title_text);
                entranceString = getContext().getString(R.string.payment_section_qr_method_subtitle);
            }

            TrackableActivity.tolog("FragmentPOIWAS poi title_entrance " + title );
            TrackableActivity.tolog("FragmentPOIWAS entranceString " + entranceString );
            washInfoSectionFragment.setContent(R.drawable.scanner_icon, title, entranceString);

            String boton_txt = "";
            // The button reads the wash text when the poi is in range or the client is isDora, and
            // the services list text otherwise. Example: isDora false and out of range gives
            // wash_poi_list_servicios.
            if (isPoiWashinDistance){
                 boton_txt = getContext().getString(R.string.wash_poi_info_fragment_button_text);
            }else{
                if (isDora){
                    boton_txt = getContext().getString(R.string.wash_poi_info_fragment_button_text);

                }else{
                    boton_txt = getContext().getString(R.string.wash_poi_list_servicios);

                }
            }
            washInfoSectionFragment.setButtonText(boton_txt);
            // The button is enabled only when an entrance type was chosen.
            washInfoSectionFragment.setButtonEnabled(type != null);
        } else {
            // Without wash content, the button is left enabled.
            washInfoSectionFragment.setButtonEnabled(true);
        }
        washInfoSectionFragment.setButtonStyle(ButtonByD.Styles.COLOR_DARK_STYLE);
        // A corner radius of 500 exceeds any normal button height, so the corners become fully
        // rounded. The fill and the 1 px stroke share the same color.
        GradientDrawable border = new GradientDrawable();
        border.setColor(this.mapsAroundMeActivity.personalizacion.getPoi_LavadosColorfondoboton());
        border.setShape(GradientDrawable.RECTANGLE);
        border.setCornerRadius(500);
        border.setStroke(1, this.mapsAroundMeActivity.personalizacion.getPoi_LavadosColorfondoboton());

        washInfoSectionFragment.button.setBackground(border);
        washInfoSectionFragment.button.setTextColor(this.mapsAroundMeActivity.personalizacion.getPoi_LavadosColorletraboton());

        washInfoSectionFragment.setVisibility(isVisible);
        washInfoDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }



    /**
     * Always collapses the details view first. It builds both a list and a comma-joined string of
     * readable service names, skipping codes for which getCodeString returns null or empty.
     * Example: codes that translate to A, null and B give the list [A, B] and the string "A, B".
     * When no code translates, the no-services text is shown with the empty list.
     */
    private void setServicesSectionContent(boolean visible) {
        servicesSectionFragment.showDetailsView(false);
        if (visible && poi != null && poi instanceof ByDPoiServiceArea) {
            ByDPoiServiceArea serviceArea = (ByDPoiServiceArea) poi;

            ArrayList<String> services = new ArrayList<>();
            String servicesString = "";
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < serviceArea.getServices().size(); i++) {
                String serviceString = ByDPoiServiceAreaService.getCodeString(getContext(), serviceArea.getServices().get(i).getCode());
                if (serviceString != null && !serviceString.isEmpty()) {
                    services.add(serviceString);
                    // The separator is added before every name except the first.
                    if (strBuilder.length() > 0) strBuilder.append(", ");
                    strBuilder.append(serviceString);
                }
            }
            servicesString = strBuilder.toString();
            if (!servicesString.isEmpty()) {
                servicesSectionFragment.setContent(R.drawable.poi_services_icon, getString(R.string.services), servicesString, services);
            } else {
                servicesSectionFragment.setContent(R.drawable.poi_services_icon, getString(R.string.services), getString(R.string.services_section_fragment_no_services), services);
            }
        }
        servicesSectionFragment.setVisibility(visible);
    }


    /**
     * Setting poi to null first makes the setters that check poi skip their content and just hide.
     * type is not cleared, but the type-change check in setContent also needs a non-null poi.
     */
    public void clearContent() {
        poi = null;

        // Passing nulls empties the header.
        headerFragment.setContent(null, null);
        setWashInfoSectionContent(false);
        setRouteSectionContent(false);
        setProductListSectionContent(false);
        setPaymentSectionContent(false, false);
        setPaymentInappSectionContent(false, false);
        setItvHoursSectionContent(false);
        setChargePointConnectorsSectionContent(false);
        setHighwaySectionContent(false);
        setServicesSectionContent(false);
        setParkingPointSectionContent(false);

        initializeWashPoiMsg();
        TrackableActivity.tolog(" PoiInfoFragment clearContent()");
    }

    private boolean shouldShowBonusSection() {
        // False when there are no savings or when their description equals "sin ahorro" ignoring
        // case. getDescription must be non-null whenever savings exist.
        return poi != null && poi.getSavings() != null && !(poi.getSavings().getDescription().toLowerCase().equalsIgnoreCase("sin ahorro"));
    }

    private boolean shouldShowPaymentInappSection() {
        // Only ByDPoiGasolinera instances can show the in-app section; the flag value is converted
        // through Boolean.valueOf.
        if (poi instanceof ByDPoiGasolinera) {
            ByDPoiGasolinera gasolinera = (ByDPoiGasolinera) poi;
            if (gasolinera != null) return Boolean.valueOf(gasolinera.getRepostajeDesatendido());
        }
        return false;
    }

    private boolean shouldShowPaymentSection() {
        // Returns true as soon as any payment id equals 1, 2 or 3. A null poi or a null or empty
        // list gives false.
        List<ByDPoiPayment> payments = poi != null ? poi.getPayments() : null;
        if (payments != null && !payments.isEmpty()) {
            for (ByDPoiPayment payment : payments)
                if ("1".equals(payment.getId()) || "2".equals(payment.getId()) || "3".equals(payment.getId()))
                    return true;
        }
        return false;
    }


    /**
     * Se muestra mensaje publicitario
     */

    private void showMsgParking(boolean show, ByDPoi poi) {
        // The banner shows only when show is true, a poi is given, and its flag matches the
        // literal below ignoring case. The poi is cast to ByDPoiParking to read that flag.
        if (show && poi != null) {
            String idFlag = ((ByDPoiParking) poi).getIdFlag();
            if (idFlag.equalsIgnoreCase("SABA")) {
                //se muestra publicidad
                parkingMsgDescuentoSaba.setVisibility(View.VISIBLE);
            } else {
                parkingMsgDescuentoSaba.setVisibility(View.GONE);
            }
        } else {
            parkingMsgDescuentoSaba.setVisibility(View.GONE);
        }
    }

     /**
     * Oculta el mensaje de proximidad si se esta cerca del lavado, si no lo muestra
     */
    private void updateViewMsgProximityWashPoi(boolean isNear) {
        // When near, the message is hidden and the method returns. When not near, it is shown only
        // when the poi type string is "7"; otherwise it stays as it was, which is hidden, since
        // setContent ran initializeWashPoiMsg first.
        if (isNear) {
            if (washMsgProximity != null) washMsgProximity.clearAnimation();
            washMsgProximity.setVisibility(View.GONE);
            return;
        }

        if (washMsgProximity != null && poi.getType().contentEquals("7")) {
            washMsgProximity.setVisibility(View.VISIBLE);
        }
    }

    public void collapseSections() {
        // The null checks let this run before onCreateView has filled the section references.
        if (headerFragment != null) headerFragment.collapseOpeningHoursSection();
        if (servicesSectionFragment != null) servicesSectionFragment.showDetailsView(false);

    }

    @Override
    public void onExpandableSectionClick(boolean isExpanding) {
        // Forwarded to the host so it can react to a section expanding or collapsing.
        if (listener != null) listener.onPoiExpandableSectionClick(isExpanding);
    }

    /**
     * Requests the rating for the current poi's store id asynchronously. requestedPoi captures the
     * poi at call time, and the callback compares it by reference with the current poi, so a late
     * answer for an earlier selection does not overwrite the header. Failures are ignored and
     * leave whatever rating the header already shows.
     */
    private void doGetPoiRating() {

        if (poi == null) return;
        String idStore = poi.getIdStore();
        final ByDPoi requestedPoi = poi;

        ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS)).getPoiRating(idStore).enqueue(new BaseCallback<ByDPoiRating>(getActivity()) {
            @Override
            public void success(Call<ByDPoiRating> call, Response<ByDPoiRating> response) {

                    // A response for a poi that is no longer shown is ignored. The stored rating is
                    // replaced and the header redrawn only when the response field is non-null.
                    if (poi == null || poi != requestedPoi || response.body() == null) return;
                    // Nothing else in this class reads rating; it only keeps the last answer.
                    rating = response.body();
                    headerFragment.setContent(poi, rating);

            }

            @Override
            public void fail(Call<ByDPoiRating> call, Throwable t) {
            }
        });
    }

    @Override
    public void onPaymentButtonClick() {
        // Opens the QR payment screen with a service type chosen from the poi class. Service areas
        // get AREAS_SERVICIO, and every other poi, including null, gets GASOLINERAS.
        Bundle bundle = new Bundle();
        tolog("compra poi " + poi);
        bundle.putString(BipPayQRCodeActivity.SERVICE_TYPE_KEY, poi instanceof ByDPoiServiceArea ? HomeMenuHandler.AREAS_SERVICIO : HomeMenuHandler.GASOLINERAS);
        NavigationHandler.startActivityAnimated(getActivity(), BipPayQRCodeActivity.class, bundle);
    }

    /**
     * Metodo implementando listener de seccion expendible
     *
     * @param buttonTag
     */
    @Override
    public void onSectionButtonClick(String buttonTag) {
        // Clicks that arrive with no listener are dropped. The tag comparison ignores case, and
        // any other tag is treated as the route button: the route text first changes to the
        // updating message, then the host is asked for a route.
        if (listener != null) {
            if ("washInfoSection".equalsIgnoreCase(buttonTag)) {
                listener.purchaseWash(poi);
            } else {
                routeFragment.setContent(poi.getAddress(), getString(R.string.poi_update_route));
                listener.getRoute(poi);
            }
        }
    }


    @Override
    public void onItvHourSelected(String itvSelectedTime) {
        // Forwards the chosen time string unchanged.
        if (listener != null) listener.purchaseItv(itvSelectedTime);
    }

    @Override
    public void onItvsButtonClick() {
        // Forwards the tap to the host.
        if (listener != null) listener.onItvTextClick();
    }


    /**
     * Formats distance and duration for the route section. A kilometers value of -1 or a null
     * minSeg leaves routeText null. The duration is read as three colon-separated parts, and each
     * part is dropped when it is exactly 00. Example: 3.456 and "00:12:05" give "3.46km - 12m 05s
     * ".
     */
    public void updatePoiRoute(Double kilometers, String minSeg) {
        String routeText = null;

        if (kilometers != -1 && minSeg != null) {
            routeText = new DecimalFormat("#0.00").format(kilometers) + "km - ";
            // formato "00:00:41"
            String[] minSegArray  = minSeg.split(":");

            if (!"00".equalsIgnoreCase(minSegArray[0]))
                routeText += minSegArray[0]+"h ";

            if (!"00".equalsIgnoreCase(minSegArray[1]))
                routeText += minSegArray[1]+"m ";

            if (!"00".equalsIgnoreCase(minSegArray[2]))
                routeText += minSegArray[2]+"s ";


        }

        // The address comes from the current poi, or is null when none is shown.
        routeFragment.setContent(poi != null ? poi.getAddress() : null, routeText);
    }
}
