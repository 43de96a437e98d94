/*
 * Shows the user's parking and ITV reservations in a two-tab pager, with pending reservations in
 * one tab and used ones in the other, and a styled empty view when there are none. onCreate builds
 * the tabs and the empty view and registers with the CallHandler. On the first layout pass it
 * starts the vehicles request (only if the cache has none) and the combined reservations request.
 * Each request method enqueues its own Retrofit call and returns it so it can be handed to
 * callHandler.startCall; results are stored in fields, and the screen is refreshed only in
 * finishedCall, once the handler reports no active calls. Cancelling a parking reservation reloads
 * every reservation, and returning from a child activity patches items in both fragments; payment
 * methods are fetched into the public payment field unless the client belongs to one of the
 * collectives checked in onCreate.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.customViews.TabLayoutByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewPagerByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.ReservationsFragment;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.AllReservationList;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ReservationPK;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity que muestra la lista de reservas del usuario
 */
public class ReservationsActivity extends BaseActivity implements CallHandler.CallHandlerListener {

    /**
     * Intent extra keys whose values are Reservation objects serialized as JSON; onActivityResult
     * reads both and parses them with Gson.
     */
    public static final String OLD_RESERVATION_KEY = "oldReservation";
    public static final String NEW_RESERVATION_KEY = "newReservation";

    /**
     * Set from CallHandler.getInstance() in onCreate; the activity registers as its listener so
     * finishedCall can refresh the tabs once the handler's active call count reaches zero.
     */
    private CallHandler callHandler;

    private ViewGroup rootLayout;
    /**
     * Shared by the initial load and by doCancelReservationPk, which replaces it; finishedCall
     * removes whichever bar the field holds at that moment.
     */
    private ProgressBar progressBar;

    private TabLayoutByD tabLayout;
    private ViewPagerByD viewPager;
    private ViewGroup emptyViewGroup;
    /**
     * Kept index-aligned with fragmentsTitles by addTabItem: index 0 is the pending tab and index
     * 1 the used tab, which updateFragments relies on.
     */
    private List<ReservationsFragment> fragments;
    private List<String> fragmentsTitles;

    private FragmentStatePagerAdapter pagerAdapter;
    private ReservationsFragment pendingReservationsFragment;
    private ReservationsFragment usedReservationsFragment;

    /**
     * Combined parking and ITV list from getAllReservations, or the raw list from
     * doGetReservationsCommunication; filterReservations splits it by state for the tabs.
     */
    private List<Reservation> reservations;
    private List<ReservationPK> reservationspk;
    /**
     * Set to true in onCreate when the client belongs to either checked collective, in which case
     * the payment method request is skipped.
     */
    private Boolean isdora=false;
    /**
     * Holds a strong reference to the Picasso target, since Picasso keeps targets only weakly and
     * an unreferenced one could be collected before the image arrives.
     */
    private Target imageTarget;



    /**
     * Fetches the user's payment method and stores the body in payment; on failure only a log line
     * is written, so payment keeps its previous value, which is null if it was never set.
     */
    public void doGetPaymentMethodCommunication() {


        CrmAPIv2 api= (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<PaymentMethod> call = api.getPaymentMethod(session.getToken(), session.getLanguage());

        BaseCallback<PaymentMethod> callback=new BaseCallback<PaymentMethod>(this){
            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response) {
                // Check request success
                if(response.errorBody() == null && response.isSuccessful() && response.body()!=null) {
                    payment=response.body();
                    tolog("Listado de Medios de Pago obtenido "+payment);
                    tolog("ADAPTER MEDIO PAGO "+payment);
                }
            }

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t) {
                tolog("ADAPTER MEDIO PAGO "+t.toString());
            }
        };
        call.enqueue(callback);
    }


    /**
     * Cancels a parking reservation identified by rpk.getIdBandera() and rpk.getReservationId(),
     * covering the pager with a progress bar while the request runs.
     */
    public void doCancelReservationPk(ReservationPK rpk) {
        tolog("response llamada pkReserva cancel  ");



        // Overwrites the shared progressBar field, so the bar removed later by onFailure or by
        // finishedCall is this one.
        progressBar = Common_operations.attachPlaceHolderProgressBar(viewPager, R.color.agua_marina);

        Call<Object> call = ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS)).doCancelParkingReservation(session.getToken(), session.getLanguage(), rpk.getIdBandera(), rpk.getReservationId());


        call.enqueue(new Callback<Object>() {

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Common_operations.removePlaceHolderProgressBar(progressBar);
                tolog("response llamada pkReserva cancel fail" + t.toString());
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {


                tolog("response llamada pkReserva cancel is ok  " + response.isSuccessful());
                tolog("response llamada pkReserva cancel" + response.toString());
                tolog("response llamada pkReserva cancel msg " + response.raw().message());
                tolog("response llamada pkReserva cancel headers " + response.raw().headers());
                tolog("response llamada pkReserva  cancel request()" + response.raw().request());


                // Retrofit treats 204 as successful and gives it no error body, so a 204 logs
                // nothing here and shows no message; only unsuccessful responses carrying an error
                // body reach MCMsgError.
                if (!response.isSuccessful() || response.raw().code() == 204) {
                    ResponseBody responseBody = response.errorBody();
                    if (responseBody != null) {
                        String errorString = null;
                        try {
                            // The error body can be read only once; double quotes are stripped, so
                            // a body such as "Not allowed" with its surrounding quotes is shown as
                            // Not allowed.
                            errorString = responseBody.string().replaceAll("\"", "");
                            tolog("response llamada pkReserva cancel error body" + errorString);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (errorString != null) {
                            // The cleaned text is passed to MCMsgError with this activity as
                            // context; a failed read leaves errorString null and no message is
                            // created.
                            MCMsgError msgErro = new MCMsgError(ReservationsActivity.this, 0, errorString, false, true);
                        }
                    }
                }
                else {
                    tolog("response llamada pkReserva cancel body" + response.body());

                    // Only 200 is handled here; other success codes fall through to the reload
                    // below.
                    switch (response.raw().code()) {
                        case 200:
                            callHandler.startCall(getAllReservations());
                            break;
                    }


                }
                // Runs after every response, whatever its code; on a 200 it follows the reload
                // from the switch, so two getAllReservations calls are started, and finishedCall
                // refreshes the tabs once the handler reports no active calls.
                callHandler.startCall(getAllReservations());
            }
        });



    }



    /**
     * Requests the default payment method, passing a fixed "2" and whether the cached client is a
     * personal split client; the result also lands in payment.
     */
    public void doGetPaymentMethodsCommunication() {


        CrmAPIv2 api= (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        // True only when a cached client exists, it has a personal client and its split value
        // equals "1" ignoring case; any missing piece gives false.
        boolean isPersonalSplit= cache.getClient() != null && cache.getClient().getPersonalClient() != null && "1".equalsIgnoreCase(cache.getClient().getSplit());
        Call<PaymentMethod> call = api.getDefaultPaymentMethod(session.getToken(), session.getLanguage(),"2",isPersonalSplit);

        BaseCallback<PaymentMethod> callback=new BaseCallback<PaymentMethod>(this, 0, Arrays.asList(487,497,498)) {
            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response) {
                // The assignment to payment sits after the error-body and success checks, so by
                // short-circuit it runs only for a successful response without an error body; it
                // may still store null if the body is empty.
                tolog("ADAPTER MEDIO PAGO "+response);
                // Check request success
                if(response.errorBody() == null && response.isSuccessful() && (payment=response.body())!=null) {
                    tolog("Listado de Medios de Pago obtenido "+payment);
                    tolog("ADAPTER MEDIO PAGO "+payment);
                }
            }

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t) {
                tolog("ADAPTER MEDIO PAGO "+t.toString());
            }

            @Override
            public void informError(int code, String errorMessage) {
                // Keeps BaseCallback's own error handling and only adds a log line with the code
                // and message.
                super.informError(code, errorMessage);
                tolog("ADAPTER MEDIO PAGO informError"+code+" "+errorMessage);
            }
        };
        call.enqueue(callback);
    }



    /**
     * Call to load all the user's reservations (parking and ITV) from the API
     */
    public Call getAllReservations() {

        // Enqueues the request immediately and returns the same Call, so callers pass it to
        // callHandler.startCall for tracking rather than executing it again.
        Call<AllReservationList> call =
                ((MapsAPI) RestClient.get(
                        RestClient.RestClientType.MAPS)).getAllReservations(
                        session.getToken(),session.getLanguage());

        call.enqueue(new BaseCallback<AllReservationList>(this) {
            @Override
            public void success(Call<AllReservationList> call, Response<AllReservationList> response) {
                tolog("RESERVAS  ALL " + response.toString());
                AllReservationList allReservationList=null;
                tolog("RESERVAS  ALL BODY " + response.body());
                allReservationList=response.body();
                // Check request success
                if(response.errorBody() == null && response.isSuccessful() && allReservationList!=null) {
                    tolog("RESERVAS  ALL allReservationList PARKING"+ allReservationList.getReservasParking());

                    // Update reservations list
                    reservations = new ArrayList<>();
                    // Parking reservations come first, then ITV ones; the list is rebuilt from
                    // scratch on each success, so a reload after a cancel replaces the earlier
                    // entries.
                    reservations.addAll(allReservationList.getReservasParking());
                    reservations.addAll(allReservationList.getReservasITV());
                } else { // Request error, show dialog
                    Common_operations.showCloseActivityDialog(ReservationsActivity.this);
                }
            }

            @Override
            public void fail(Call<AllReservationList> call, Throwable t) {
                Common_operations.showCloseActivityDialog(ReservationsActivity.this);
            }
        });

        return call;
    }

    /**
     * Call to load reservations from the API
     */
    private Call doGetReservationsCommunication() {

        // Passes null as the second argument and stores the body as-is, so reservations may become
        // null if the body is empty; updateFragments then shows the empty view unless
        // reservationspk has items.
        Call<List<Reservation>> call =
                ((MapsAPI) RestClient.get(
                RestClient.RestClientType.MAPS)).getReservations(
                session.getToken(),null);

        call.enqueue(new BaseCallback<List<Reservation>>(this) {
            @Override
            public void success(Call<List<Reservation>> call, Response<List<Reservation>> response) {


                tolog("RESERVAS BODY " + response.body());
                // Check request success
                if(response.errorBody() == null && response.isSuccessful()) {

                    // Update reservations list
                    reservations = response.body();
                } else { // Request error, show dialog
                    Common_operations.showCloseActivityDialog(ReservationsActivity.this);
                }
            }

            @Override
            public void fail(Call<List<Reservation>> call, Throwable t) {
                Common_operations.showCloseActivityDialog(ReservationsActivity.this);
            }
        });

        return call;
    }


    /**
     * Call to load the user's vehicles from the API and store them in the cache
     */
    private Call doGetVehiclesCommunication() {
        // Only the success path writes to the cache; an unsuccessful response leaves the cached
        // vehicles untouched, while a network failure shows the close-activity dialog.
        Call<List<Vehicle>> call = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getVehicles(session.getToken());

        call.enqueue(new BaseCallback<List<Vehicle>>(this) {
            @Override
            public void success(Call<List<Vehicle>> call, Response<List<Vehicle>> response) {

                // Check request success
                if(response.errorBody() == null && response.isSuccessful()) {

                    List<Vehicle> vehicles = response.body();
                    cache.setVehicles(vehicles);
                }
            }

            @Override
            public void fail(Call<List<Vehicle>> call, Throwable t) {
                Common_operations.showCloseActivityDialog(ReservationsActivity.this);
            }
        });

        return call;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservations);
        mocaTrackScreen("bd_screen_reservas",this);
        setToolbarTitle(getString(R.string.ReservationsActivity));


        // Marks reservations as the selected option in the BaseActivity menu.
        selectedMenuOption = BaseActivity.MenuOptions.RESERVATION;

        // payment methods are only loaded for clients outside the 190 and 200 collectives
        Client client = CachedData.getInstance(this).getClient();
        // Client.checkClientColective is evaluated for both groupings against the cached client;
        // only when neither matches is the payment request started.
        if (!Client.checkClientColective(Client.AGRUPACION_DORA, client) && !Client.checkClientColective(Client.AGRUPACION_LITE, client)) {
            doGetPaymentMethodCommunication();
        } else {
            isdora=true;
            tolog ("  USER DORA ");
        }


        // The back arrow provided by BaseActivity is hidden when present.
        ImageView backImageView = this.backImageView;
        if(backImageView != null){
            backImageView.setVisibility(View.GONE);
        }

        fragments = new ArrayList<>();
        fragmentsTitles = new ArrayList<>();
        pendingReservationsFragment = ReservationsFragment.newInstance();
        usedReservationsFragment = ReservationsFragment.newInstance();
        // Order matters: the pending tab is added first (index 0) and the used tab second (index
        // 1), matching the indexes updateFragments reads.
        addTabItem(pendingReservationsFragment, getString(R.string.reservations_pending_tab_text));
        addTabItem(usedReservationsFragment, getString(R.string.reservations_used_tab_text));

        this.tabLayout = (TabLayoutByD) findViewById(R.id.tabLayout);
        this.tabLayout.setBackgroundColor(personalizacion.getReservas_ColorFondoB());
        this.tabLayout.setPersonalTextColor(personalizacion.getReservas_ColorLiterales());
        this.viewPager = (ViewPagerByD) findViewById(R.id.viewPager);
        // With two pages, a limit of 1 keeps the off-screen tab alive alongside the visible one.
        this.viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public Fragment getItem(int i) {
                // Returns an empty placeholder Fragment instead of failing when no tabs exist or
                // the index is -1; for 0 or 1 it returns the fragment built above, so the casts in
                // updateFragments get a ReservationsFragment.
                if (fragments.isEmpty() || i == -1) {
                    return new Fragment();
                }

                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments != null ? fragments.size() : 0;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the same index as fragments, which addTabItem keeps in step.
                return fragmentsTitles.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // The pager is moved to page 1 before the tabs are bound and then back to 0, so it ends on
        // the pending tab.
        this.viewPager.setCurrentItem(1);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.setCurrentItem(0);

        this.emptyViewGroup = (ViewGroup) findViewById(R.id.empty_view_layout);
        View emptyViewHeader = this.emptyViewGroup.findViewById(R.id.header_layout);
        emptyViewHeader.setBackgroundColor(personalizacion.getReservas_ColorFondo());
        ImageView emptyViewHeaderImage = (ImageView) this.emptyViewGroup.findViewById(R.id.header_imageView);
        // Loads the configured empty-state image by URL through getImage; until it arrives the
        // view keeps whatever drawable the layout gave it.
        getImage(personalizacion.getReservas_imagenvacia(),emptyViewHeaderImage);
        TextView emptyViewHeaderTitle = (TextView) this.emptyViewGroup.findViewById(R.id.header_title_textView);
        TextView emptyViewHeaderSubtitle = (TextView) this.emptyViewGroup.findViewById(R.id.header_subtitle_textView);
        emptyViewHeaderTitle.setTextColor(personalizacion.getReservas_ColorTexto());
        emptyViewHeaderSubtitle.setTextColor(personalizacion.getReservas_ColorTexto());

        ImageView emptyViewItem1Image = (ImageView) this.emptyViewGroup.findViewById(R.id.item1_imageView);
        ImageView emptyViewItem2Image = (ImageView) this.emptyViewGroup.findViewById(R.id.item2_imageView);
        ImageView emptyViewItem3Image = (ImageView) this.emptyViewGroup.findViewById(R.id.item3_imageView);
        TextView emptyViewItem1Title = (TextView) this.emptyViewGroup.findViewById(R.id.item1_textView);
        TextView emptyViewItem2Title = (TextView) this.emptyViewGroup.findViewById(R.id.item2_textView);
        TextView emptyViewItem3Title = (TextView) this.emptyViewGroup.findViewById(R.id.item3_textView);
        emptyViewItem1Title.setTextColor(personalizacion.getReservas_ColorTextoBolas());
        emptyViewItem2Title.setTextColor(personalizacion.getReservas_ColorTextoBolas());
        emptyViewItem3Title.setTextColor(personalizacion.getReservas_ColorTextoBolas());


        // One oval drawable, filled with the bubble background colour and outlined 1 px in the
        // header background colour, is set as the background of all three item images, so they
        // share this single instance.
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(personalizacion.getReservas_ColorFondoBolas());
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(1, personalizacion.getReservas_ColorFondo());

            emptyViewItem1Image.setBackground(drawable);
            emptyViewItem2Image.setBackground(drawable);
            emptyViewItem3Image.setBackground(drawable);

        emptyViewItem1Image.setImageTintList(personalizacion.getStatelist(personalizacion.getReservas_ColorIconoBolas()));
        emptyViewItem2Image.setImageTintList(personalizacion.getStatelist(personalizacion.getReservas_ColorIconoBolas()));
        emptyViewItem3Image.setImageTintList(personalizacion.getStatelist(personalizacion.getReservas_ColorIconoBolas()));



       // Registering before any request starts lets finishedCall hear about the first requests.
       callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        // Tabs stay hidden and a progress bar covers the pager until finishedCall finds no active
        // calls.
        tabLayout.setVisibility(View.GONE);
        progressBar = Common_operations.attachPlaceHolderProgressBar(viewPager, R.color.agua_marina);


        this.rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        // Requests start on the first global layout, after the pager exists and the progress bar
        // is attached.
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so later layout passes do not start the requests again.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Vehicles are fetched only when the cache has none; reservations are always
                // reloaded.
                if (cache.getVehicles() == null) {
                    callHandler.startCall(doGetVehiclesCommunication());
                }
                callHandler.startCall(getAllReservations());
            }
        });



    }

    @Override
    public void onDestroy() {
        // Unregisters so the handler no longer calls finishedCall or cancelledCall on this
        // activity after it is destroyed.
        this.callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    /**
     * Loads url with Picasso into image through a Target kept in imageTarget; the prepare and
     * failure callbacks do nothing, so on an error the view keeps its current image. Each call
     * replaces imageTarget.
     */
    public void getImage(String url,final ImageView image){

        tolog("GET IMAGE URL"+url);
        Picasso.get()
                .load(url)
                .into(imageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                tolog("bitmap ok ");
                                image.setImageBitmap(bitmap);


                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {


                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }
                });

    }

    /**
     * Appends to both lists together so a tab's fragment and its title share one index.
     */
    private void addTabItem(ReservationsFragment fragment, String tabTitle) {
        fragments.add(fragment);
        fragmentsTitles.add(tabTitle);
    }

    /**
     * Returns a new list of the reservations whose state is in states, in their original order;
     * null states keeps every reservation. Example: with states [1, 2], reservations with states
     * 1, 3 and 2 yield the first and the third. Expects reservations to be non-null.
     */
    private List<Reservation>filterReservations(List<Integer> states) {
        List<Reservation> filteredListReservations = new ArrayList<>();
        for (Reservation reservation : reservations) {

            if (states != null && !states.contains(reservation.getState())) {
                continue;
            }
            filteredListReservations.add(reservation);
        }
        return filteredListReservations;
    }

    /**
     * Called from finishedCall once no calls are active. Shows the empty view only when both
     * reservations and reservationspk are null or empty; otherwise it splits reservations by state
     * into the two tabs and shows the pager.
     */
    private void updateFragments() {
        tolog("RESERVAS  ALL allReservationList updateFragments");
        if ((reservations == null || reservations.isEmpty()) && (reservationspk == null || reservationspk.isEmpty())  ) {
            this.emptyViewGroup.setVisibility(View.VISIBLE);
            this.viewPager.setVisibility(View.GONE);
            return;
        }


        // getItem(0) returns the pending fragment from the fragments list, not a fresh instance,
        // so the cast holds.
        ReservationsFragment pendingReservationsFragment = (ReservationsFragment) pagerAdapter.getItem(0);
        if (pendingReservationsFragment != null) {
                // States 1 and 2 go to the pending tab and states 3, 4, 5, 6 and 9 to the used
                // tab, so a reservation with any other state, such as 7, appears in neither tab.
                pendingReservationsFragment.setContent(filterReservations(Arrays.asList(
                    1,
                    2
            )));
        }
        ReservationsFragment usedReservationsFragment = (ReservationsFragment) pagerAdapter.getItem(1);
        if (usedReservationsFragment != null) {
            usedReservationsFragment.setContent(filterReservations(Arrays.asList(
                    3,
                    4,
                    5,
                    6,
                    9
            )));
        }

        // The pager is made visible only after both tabs have received their content.
        this.emptyViewGroup.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.VISIBLE);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted; results other than RESULT_OK, or results without data or
        // extras, are ignored.
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }

        Gson gson = new Gson();
        // Both extras are JSON strings; a missing key yields a null string, which Gson turns into
        // a null reservation.
        Reservation oldReservation = gson.fromJson(data.getStringExtra(OLD_RESERVATION_KEY), Reservation.class);
        Reservation newReservation = gson.fromJson(data.getStringExtra(NEW_RESERVATION_KEY), Reservation.class);

        // Both tabs receive the pair, since the changed reservation may sit in either; these
        // fields hold the same instances the adapter returns.
        this.pendingReservationsFragment.updateItem(oldReservation, newReservation);
        this.usedReservationsFragment.updateItem(oldReservation, newReservation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ReservationsActivity_trackingName);
    }

    @Override
    public void startedCall(Call call) {
        // Nothing todo
    }

    @Override
    public void finishedCall(Call call) {
        // Refreshes only when the handler has no active calls left, so with the vehicles and
        // reservations requests both in flight the tabs update once, after the last of them
        // finishes.
        if (this.callHandler.getActiveCallsCount() == 0) {

            // Skips all UI work when the activity is already finishing.
            if (!isFinishing()) {
                tabLayout.setVisibility(View.VISIBLE);
                Common_operations.removePlaceHolderProgressBar(progressBar);

                updateFragments();
            }
        }
    }

    @Override
    public void cancelledCall(Call call) {
        // Any cancelled tracked call shows the close-activity dialog.
        Common_operations.showCloseActivityDialog(this);
    }

    /**
     * Last payment method received by either payment request; null until one succeeds with a body.
     */
    public PaymentMethod payment;
}
