/*
 * Shows a client's payment methods in two RecyclerView lists, one for methods whose service type
 * is offline and one for online ones, and lets the user add, delete, set as default or replicate
 * them. updateContent is the entry point for data: it stores the full list, refills the two lists
 * that the adapters hold by reference, and recomputes which headers, lists and cards are visible.
 * Adapter callbacks route item clicks into CRM v2 calls, and their success handlers edit those
 * shared lists in place and notify the matching adapter. The type passed to newInstance and the
 * app configuration read in onCreate decide which sections appear.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.NewPaymentMethodActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.PaymentMethodsAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;

import app.common.base.strings.DebugLog;

import app.ui.fragments.PaymentMethodsListRegisterClickListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is the listener for both adapters, so delete, default and button clicks from either
 * list arrive here along with the adapter they came from.
 */
public class PaymentMethodsListFragment extends Fragment implements PaymentMethodsAdapter.Listener {
    /**
     * Arguments key read in onCreate; its value is compared with PERSONAL_TYPE_KEY and
     * PROFESSIONAL_TYPE_KEY by string equality, so any other value matches neither type-specific
     * branch.
     */
    public static final String PAYMENTS_TYPE_KEY = "PaymentMethodType";
    public static final String PERSONAL_TYPE_KEY = "Personal";
    public static final String PROFESSIONAL_TYPE_KEY = "Profesional";

    /**
     * Full list from the last updateContent call, kept so that a view created later can be filled
     * from it; for the personal type its size also decides whether the add card is shown.
     */
    private List <PaymentMethod> paymentMethods = new ArrayList <> ();
    /**
     * Tipo de métodos de pago que gestiona el fragmento.
     * <p>
     * Posibles valores: PaymentMethodsListFragment.PERSONAL_TYPE_KEY,
     * PaymentMethodsListFragment.PROFESSIONAL_TYPE_KEY
     */

    private String paymentsType;
    /**
     * Root view kept across onCreateView calls so that the inflated layout, adapters and listeners
     * are reused instead of rebuilt.
     */
    private View view;
    private PaymentMethodsAdapter onlineAdapter, offlineAdapter;
    private LinearLayoutManager onlineLayoutManager, offlineLayoutManager;
    /**
     * These lists are final because each adapter is built with the same instance; they are cleared
     * and refilled, never replaced, so the adapters always read the current contents.
     */
    private final List<PaymentMethod> paymentMethodsOnline = new ArrayList <>();
    private final List<PaymentMethod> paymentMethodsOffline = new ArrayList <>();
    private CachedData cache;
    private SessionData session;
    /**
     * Stays false when the cached app configuration is missing at onCreate, which hides every
     * section that depends on bip pay.
     */
    private boolean bipPayEnabled;
    private RecyclerView onlineRecyclerView, offlineRecyclerView;
    private TextView onlineHeaderTextView, offlineHeaderTextView;
    private ViewGroup paymentMethodAddLayout, activateBipPayLayout, paymentMethodUseLayout;
    private TextView paymentMethodAddTitleTextView, paymentMethodAddSubtitleTextView;
    private TextView paymentMethodUseTitle, paymentMethodUseSubtitle;
    private TextView activateBipPayTitleTextView, activateBipPaySubtitleTextView;
    private ImageView paymentMethodUseImage;
    private ButtonByD paymentMethodUseButton;

    /**
     * Empty public constructor so the framework can recreate the fragment; the arguments bundle
     * set by newInstance is what carries the type through that recreation.
     */
    public PaymentMethodsListFragment () {}

    /**
     * Stores the type in the arguments bundle; onCreate throws when that key is absent, so
     * instances must be made here rather than with the constructor alone.
     */
    public static PaymentMethodsListFragment newInstance(String paymentMethodType) {
        PaymentMethodsListFragment paymentMethodsListFragment = new PaymentMethodsListFragment ();

        Bundle bundle = new Bundle ();
        bundle.putString(PAYMENTS_TYPE_KEY, paymentMethodType);
        paymentMethodsListFragment.setArguments(bundle);

        return paymentMethodsListFragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super .onCreate (savedInstanceState);

        // Without the key paymentsType would be null, and the click handlers call equals on it, so
        // creation is rejected at once.
        if (getArguments () == null || !getArguments ().containsKey (PAYMENTS_TYPE_KEY))
            throw new RuntimeException ("El fragmento debe crearse utilizando el método newInstance");

        paymentsType = getArguments ().getString (PAYMENTS_TYPE_KEY);
        cache = CachedData.getInstance (getContext ());
        session = SessionData.getInstance (getContext ());

        // The flag is read only here, so a configuration that changes later is not picked up by
        // this instance.
        if (cache.getAppConfiguration () != null)
            bipPayEnabled = cache.getAppConfiguration ().hasBipPayEnabled ();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips inflation and every binding below, so listeners and
        // adapters attached the first time stay in place.
        if (view != null)
            return view;

        view = inflater.inflate (R.layout.fragment_payment_method_list, container, false);

        // The divider is only built when a context is available, and the single decoration
        // instance is added to both lists.
        DividerItemDecoration recyclerDivider = null;
        if (getContext () != null) {
            recyclerDivider = new DividerItemDecoration (getContext (), DividerItemDecoration.VERTICAL);
            // The divider drawable is tinted with the screen background colour using SRC_ATOP, so
            // the lines take that colour.
            Drawable divider = getResources ().getDrawable (R.drawable.recyclerview_divider);
            divider.setColorFilter (getResources ().getColor (R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
            recyclerDivider.setDrawable (divider);
        }

        // The first recycler in the layout shows offline methods and the second shows online ones;
        // each adapter is given its backing list by reference.
        offlineRecyclerView = view.findViewById(R.id.recyclerView);
        offlineAdapter = new PaymentMethodsAdapter (getContext (), this, paymentMethodsOffline);
        offlineRecyclerView.setAdapter (offlineAdapter);
        offlineLayoutManager = new LinearLayoutManager (getContext (), RecyclerView.VERTICAL, false);
        offlineRecyclerView.setLayoutManager (offlineLayoutManager);
        if (recyclerDivider != null)
            offlineRecyclerView.addItemDecoration (recyclerDivider);

        onlineRecyclerView = view.findViewById(R.id.recyclerView2);
        onlineAdapter = new PaymentMethodsAdapter (getContext (), this, paymentMethodsOnline);
        onlineRecyclerView.setAdapter (onlineAdapter);
        onlineLayoutManager = new LinearLayoutManager (getContext (), RecyclerView.VERTICAL, false);
        onlineRecyclerView.setLayoutManager (onlineLayoutManager);
        if (recyclerDivider != null)
            onlineRecyclerView.addItemDecoration (recyclerDivider);

        offlineHeaderTextView = view.findViewById(R.id.offline_header_textView);
        onlineHeaderTextView = view.findViewById(R.id.online_payment_methods_header_textView);

        paymentMethodAddLayout = view.findViewById(R.id.add_payment_method_layout);
        paymentMethodAddTitleTextView = paymentMethodAddLayout.findViewById(R.id.title_textView);
        paymentMethodAddSubtitleTextView = paymentMethodAddLayout.findViewById(R.id.subtitle_textView);

        activateBipPayLayout = view.findViewById(R.id.activate_bip_pay_layout);
        activateBipPayTitleTextView = activateBipPayLayout.findViewById(R.id.title_textView);
        activateBipPaySubtitleTextView = activateBipPayLayout.findViewById(R.id.subtitle_textView);

        paymentMethodUseLayout = view.findViewById(R.id.payment_method_use);
        paymentMethodUseImage = paymentMethodUseLayout.findViewById(R.id.imageView);
        paymentMethodUseButton = paymentMethodUseLayout.findViewById(R.id.button);
        paymentMethodUseTitle = paymentMethodUseLayout.findViewById(R.id.title_textView);
        paymentMethodUseSubtitle = paymentMethodUseLayout.findViewById(R.id.subtitle_textView);

        // The "use" card starts hidden with image and texts at 40% opacity;
        // updateReplicaPaymentLayoutVisibility decides later whether to show it.
        paymentMethodUseLayout.setVisibility(View.GONE);
        paymentMethodUseImage.setAlpha(0.4f);
        paymentMethodUseTitle.setAlpha(0.4f);
        paymentMethodUseSubtitle.setAlpha(0.4f);
        paymentMethodUseButton.setText(R.string.use);
        // The button acts only for the professional type with at least one offline method, and it
        // replicates the first offline method, which is the one the card displays.
        paymentMethodUseButton.setOnClickListener(v -> {
            if (paymentsType.equals(PROFESSIONAL_TYPE_KEY) && !paymentMethodsOffline.isEmpty())
                doReplicaPaymentMethodCommunication(paymentMethodsOffline.get(0));
        });

        // Both branches set the same online header; only the offline header wording depends on bip
        // pay, and for the professional type updateAddPaymentMethodLayoutVisibility later
        // overwrites that text.
        if (bipPayEnabled) {
            offlineHeaderTextView.setText(Html.fromHtml(getString(R.string.payment_method_and_bip_pay_bills).toUpperCase()));
            onlineHeaderTextView.setText(Html.fromHtml(getString(R.string.payment_method_bip_pay).toUpperCase()));
        }
        else {
            offlineHeaderTextView.setText(Html.fromHtml(getString(R.string.payment_method_bills).toUpperCase()));
            onlineHeaderTextView.setText(Html.fromHtml(getString(R.string.payment_method_bip_pay).toUpperCase()));
        }

        // Online header and list depend only on bip pay and the type, both known since onCreate,
        // so they can be set before any data arrives.
        updateOnlineViewsVisibility();

        paymentMethodAddTitleTextView.setText(R.string.payment_method_add_method);
        paymentMethodAddSubtitleTextView.setText(R.string.payment_method_add_subtitle);
        // The add card always opens the card form as an online service and passes whether this
        // fragment shows personal methods.
        paymentMethodAddLayout.setOnClickListener(v -> startNewPaymentMethodActivity(NewPaymentMethodActivity.PAYMENT_METHOD_CARD_KEY,
                true, paymentsType.equals(PERSONAL_TYPE_KEY)));

        activateBipPayTitleTextView.setText(R.string.payment_method_activate_bip_pay);
        activateBipPaySubtitleTextView.setText(R.string.payment_method_activate_bip_pay_subtitle);
        activateBipPayLayout.setOnClickListener(new PaymentMethodsListRegisterClickListener (this));
        // Visibility is reapplied on every global layout pass, so the activation card is forced
        // back to match bipPayEnabled after any layout change.
        activateBipPayLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::updateActivateBipPayLayoutVisibility);

        // When updateContent ran before the view existed, the stored list is applied now that
        // adapters and views are bound; an empty list is skipped and the initial visibility stays.
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            updateContent(paymentMethods);
        }

        return view;
    }


    @Override
    public void onDeleteItemClick(@NonNull PaymentMethodsAdapter adapter, int position,
                                  @NonNull PaymentMethod paymentMethod) {
        // The position is passed on so the success handler can notify the removal at the index the
        // user clicked.
        doDeletePaymentMethodCommunication(adapter, position, paymentMethod);
    }

    @Override
    public void onDefaultItemClick(@NonNull PaymentMethodsAdapter adapter, int position,
                                   @NonNull PaymentMethod paymentMethod) {
        // The position is not needed here, because the success handler refreshes the whole
        // adapter.
        doSetDefaultPaymentMethodCommunication(adapter, paymentMethod);
    }

    @Override
    public void onItemButtonClick(@NonNull PaymentMethodsAdapter adapter) {
        // A type other than personal is treated as professional here.
        boolean isPersonalPaymentMethods = paymentsType.equals(PaymentMethodsListFragment.PERSONAL_TYPE_KEY);

        // For the personal type, or when Client.isLiteOrPay accepts the cached client, the card
        // key is passed; otherwise the key is left out of the bundle. The online flag is true only
        // when the click came from the online adapter, compared by identity.
        startNewPaymentMethodActivity(isPersonalPaymentMethods || Client.isLiteOrPay(cache.getClient()) ?
                        NewPaymentMethodActivity.PAYMENT_METHOD_CARD_KEY : null,
                adapter == onlineAdapter, isPersonalPaymentMethods);
    }

    /**
     * Elimina el método de pago que se pasa como parámetro y actualiza el adaptador que contiene
     * ese método de pago.
     *
     * @param adapter       Adaptador donde se encuentra el método de pago que se desea borrar.
     * @param position      Posición dentro del adaptador.
     * @param paymentMethod Método de pago que se desea borrar.
     */
    private void doDeletePaymentMethodCommunication(@NonNull final PaymentMethodsAdapter adapter,
                                                    final int position, @NonNull final PaymentMethod paymentMethod) {
        // The method is deleted on the server by its payment id, using the session token and
        // language; the list is changed only when the call succeeds.
        CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = api.deletePaymentMethod(session.getToken(), session.getLanguage(),
                paymentMethod.getPaymentId());

        call.enqueue(new BaseCallback<ResponseBody>(getActivity()) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The transition starts before the list and visibility changes so they are
                // captured together.
                TransitionManager.beginDelayedTransition((ViewGroup) view);
                adapter.notifyActionCompleted();

                // The object is removed from the adapter's own item list, and the removal is
                // notified at the position reported when the item was clicked.
                List<PaymentMethod> items = adapter.getItems();
                items.remove(paymentMethod);
                adapter.notifyItemRemoved(position);

                // A removal can make the "use" card appear again and can empty the offline list, so
                // both are recomputed.
                updateReplicaPaymentLayoutVisibility();
                updateOfflineViewsVisibility();
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable throwable) {
                // On failure the list is left unchanged and only the adapter's pending action is
                // cleared.
                adapter.notifyActionCompleted();
            }

            @Override
            public void informError(int code, String message) {
                // Only code 400 clears the adapter's pending action; for other codes this handler
                // does nothing.
                if (code == 400)
                    adapter.notifyActionCompleted();
            }
        });
    }

    /**
     * Marca el método de pago pasado como parámetro como el nuevo método por defecto y en la vista
     * mira si se había cambiado el anterior método por defecto para dejar solo uno por defecto.
     *
     * @param adapter       Adaptador donde se encuentra el método de pago que se desea marcar como
     *                      por defecto.
     * @param paymentMethod Método de pago que se quiere marcar como por defecto.
     */
    private void doSetDefaultPaymentMethodCommunication(@NonNull final PaymentMethodsAdapter adapter,
                                                       @NonNull final PaymentMethod paymentMethod) {
        // Same request pattern as the delete call: token, language and payment id; the view
        // changes only on success.
        CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = api.setDefaultPaymentMethod(session.getToken(), session.getLanguage(),
                paymentMethod.getPaymentId());

        call.enqueue(new BaseCallback <ResponseBody> (getActivity ()) {
            @Override
            public void success(Call <ResponseBody> call, Response <ResponseBody> response) {
                // En la vista cambia cual era el método por defecto y cual es el nuevo método por
                // defecto.

                List <PaymentMethod> items = adapter.getItems ();
                // Every item in this adapter's list is cleared and then the chosen one is set, so
                // at most one method per list is default, and the other list is not touched. The
                // loop variable shadows the parameter only inside the loop, so the next statement
                // marks the parameter.
                for (PaymentMethod paymentMethod : items)
                    paymentMethod.setDefault (false);
                paymentMethod.setDefault (true);

                adapter.notifyActionCompleted ();
                // A full refresh is used because the flag may have changed on any row, not just
                // the clicked one.
                adapter.notifyDataSetChanged ();
            }

            @Override
            public void fail(Call <ResponseBody> call, Throwable throwable) {
                adapter.notifyActionCompleted ();
            }

            @Override
            public void informError(int code, String message) {
                if (code == 400)
                    adapter.notifyActionCompleted ();
            }
        });
    }

    /**
     * Realiza la comunicación con el servidor para replicar el método de pago pasado como
     * parámetro como método online y añadir la copia al adaptador online.
     *
     * @param paymentMethod Método de pago que se quiere replicar.
     */
    private void doReplicaPaymentMethodCommunication(@NonNull final PaymentMethod paymentMethod) {
        // A progress bar in colour agua_marina with size 24 is placed over the use button while
        // the request runs; the success handler removes it.
        final ProgressBar progressBar = Common_operations.attachPlaceHolderProgressBar(
                paymentMethodUseButton, R.color.agua_marina, 24);

        // The copy sent as the new online method has no card token, is marked online and default,
        // and the original offline method stays in the offline list.
        final PaymentMethod newPaymentMethod = paymentMethod.clone ();
        newPaymentMethod.setCardToken (null);
        newPaymentMethod.setServiceType (PaymentMethod.SERVICE_TYPE_ONLINE);
        newPaymentMethod.setDefault (true);

        CrmAPIv2 api = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        // The request carries both the id of the source method and the new method body, and the
        // response is the new id as a string.
        Call<String> call = api.createReplicaPaymentMethod(session.getToken(),
                session.getLanguage(), paymentMethod.getPaymentId(), newPaymentMethod);

        call.enqueue(new BaseCallback<String>(getActivity()) {
            @Override
            public void success(Call <String> call, Response <String> response) {
                Common_operations.removePlaceHolderProgressBar (progressBar);

                String body = response.body ();
                // The body is the new payment id and may come wrapped in double quotes, which are
                // stripped; for example a body of "\"abc\"" becomes abc.
                if (response.errorBody () == null && response.isSuccessful () && body != null) {
                    body = body.replace ("\"", "");
                    newPaymentMethod.setPaymentId (body);

                    // Appending makes the online list non-empty, so the following visibility check
                    // hides the use card.
                    paymentMethodsOnline.add (newPaymentMethod);
                    if (onlineAdapter != null)
                        onlineAdapter.notifyItemInserted (paymentMethodsOnline.size () - 1);

                    updateReplicaPaymentLayoutVisibility ();
                }
                else if (getContext () != null) {
                    NotificationDialog dialog = new NotificationDialog (getContext ()){
                        @Override
                        public void onConfirmClick() {
                            dismiss ();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    };
                    dialog.setMessages (getString (R.string.error_message_generic_title),
                            getString (R.string.accept), null);
                    dialog.show ();
                }
            }

            @Override
            public void fail(Call <String> call, Throwable throwable) {

            }

            @Override
            public void informError(int code, String message) {
                // Only code 400 removes the progress bar here.
                if (code == 400)
                    Common_operations.removePlaceHolderProgressBar (progressBar);
            }
        });
    }

    /**
     * The activation card follows bipPayEnabled alone, whatever the type or the list contents; it
     * is public and also runs from the layout listener.
     */
    public void updateActivateBipPayLayoutVisibility() {
        if (activateBipPayLayout != null)
            activateBipPayLayout.setVisibility(bipPayEnabled ? View.VISIBLE : View.GONE);
    }

    private void updateOnlineViewsVisibility() {
        // Online header and list are shown only for the professional type with bip pay enabled.
        boolean bipPayLayoutVisible = bipPayEnabled && PROFESSIONAL_TYPE_KEY.equals (paymentsType);
        if (onlineHeaderTextView != null)
            onlineHeaderTextView.setVisibility(bipPayLayoutVisible ? View.VISIBLE : View.GONE);
        if (onlineRecyclerView != null)
            onlineRecyclerView.setVisibility (bipPayLayoutVisible ? View.VISIBLE : View.GONE);
    }

    private void updateOfflineViewsVisibility() {
        // The offline header and list are hidden whenever there are no offline methods.
        boolean paymentMethodsLayoutVisible = paymentMethodsOffline != null &&
                !paymentMethodsOffline.isEmpty();
        if (offlineHeaderTextView != null)
            offlineHeaderTextView.setVisibility(paymentMethodsLayoutVisible ? View.VISIBLE : View.GONE);
        if (offlineRecyclerView != null)
            offlineRecyclerView.setVisibility (paymentMethodsLayoutVisible ? View.VISIBLE : View.GONE);
    }

    private void updateAddPaymentMethodLayoutVisibility() {
        if (paymentMethodAddLayout == null)
            return;

        // For the personal type the add card appears only when the full list is empty and the
        // configuration allows changing payment methods; one stored method hides it.
        if(PERSONAL_TYPE_KEY.equals(paymentsType)){
            if(paymentMethods.size() == 0 && cache.getAppConfiguration () != null &&
                    cache.getAppConfiguration ().canChangePaymentMethods ()){
                paymentMethodAddLayout.setVisibility(View.VISIBLE);
            } else {
                paymentMethodAddLayout.setVisibility(View.GONE);
            }
        }else{
            // For other types the offline header is chosen by the client's grouping value,
            // compared with "200" ignoring case, and the add card shows when bip pay is on and
            // changes are allowed, whatever the list size.
            if (cache != null && cache.getClient() != null &&
                    "200".equalsIgnoreCase(cache.getClient().getTipoAgrupacion()))
                offlineHeaderTextView.setText(Html.fromHtml(getString (R.string.payment_method_text).toUpperCase ()));
            else
                offlineHeaderTextView.setText(Html.fromHtml(getString (R.string.payment_method_bills).toUpperCase ()));

            boolean visible = bipPayEnabled && cache.getAppConfiguration () != null &&
                    cache.getAppConfiguration ().canChangePaymentMethods ();
            paymentMethodAddLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updateReplicaPaymentLayoutVisibility() {
        boolean visible = false;

        // The use card needs all of these: professional type (compared ignoring case here), bip
        // pay enabled, no online method, and exactly one offline method whose type is CARD_ID. For
        // example, one offline card with no online methods shows it; after a replica the online
        // list has one item and the card is hidden.
        if (PROFESSIONAL_TYPE_KEY.equalsIgnoreCase(paymentsType) && bipPayEnabled &&
                paymentMethodsOnline != null && paymentMethodsOnline.isEmpty() &&
                paymentMethodsOffline != null && paymentMethodsOffline.size() == 1 &&
                PaymentMethod.CARD_ID.equals(paymentMethodsOffline.get(0).getType())) {
            visible = true;

            if (paymentMethodUseLayout != null) {
                // Card fields are filled only when the number is known; otherwise the card is
                // shown with its previous texts and image.
                if (paymentMethodsOffline.get(0) != null &&
                        paymentMethodsOffline.get(0).getCardNumber() != null) {
                    PaymentMethod paymentMethod = paymentMethodsOffline.get(0);
                    setCreditCardFields(paymentMethod.getCardNumber(), paymentMethodUseTitle,
                            paymentMethodUseImage);

                    String formattedExpireDate = paymentMethod.getFormattedExpireDate();
                    // A null expiry date hides the subtitle instead of leaving an old date in
                    // place.
                    if (formattedExpireDate != null) {
                        paymentMethodUseSubtitle.setText(formattedExpireDate);
                        paymentMethodUseSubtitle.setVisibility(View.VISIBLE);
                    }
                    else
                        paymentMethodUseSubtitle.setVisibility(View.GONE);
                }

                paymentMethodUseLayout.setVisibility(View.VISIBLE);
            }
        }

        // Any case that fails the conditions hides the card, so the card never stays visible after
        // the lists change.
        if (!visible && paymentMethodUseLayout != null)
            paymentMethodUseLayout.setVisibility(View.GONE);
    }

    /**
     * Actualiza toda la información mostrada en la vista a través de los listados de métodos de pago
     * de los adaptadores y comprobando las distintas configuraciones que se pueden activar o
     * desactivar, cambiando elementos de la vista.
     */
    private void updateViewsVisibility() {
        // One transition covers the four updates below so their visibility changes are captured
        // together.
        TransitionManager.beginDelayedTransition((ViewGroup) view);

        updateAddPaymentMethodLayoutVisibility();
        updateActivateBipPayLayoutVisibility();
        updateOnlineViewsVisibility();
        updateOfflineViewsVisibility();
    }


    /**
     * The list is stored before the type check, so a call that arrives before onCreate is kept and
     * applied later by onCreateView.
     */
    public void updateContent(@NonNull List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;

        if(paymentsType == null)
            return;

        // Null items and items whose service type is neither offline nor online are dropped; the
        // rest keep their order within each sublist.
        paymentMethodsOffline.clear();
        for (PaymentMethod paymentMethod : this.paymentMethods) {
            if (paymentMethod != null && PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType()))
                paymentMethodsOffline.add(paymentMethod);
        }

        paymentMethodsOnline.clear();
        for (PaymentMethod paymentMethod : this.paymentMethods) {
            if (paymentMethod != null && PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethod.getServiceType()))
                paymentMethodsOnline.add(paymentMethod);
        }

        // Adapters are null until the view is created, so only the lists are refilled before that.
        if (offlineAdapter != null)
            offlineAdapter.notifyDataSetChanged ();
        if (onlineAdapter != null)
            onlineAdapter.notifyDataSetChanged ();

        // The use card is recomputed from the fresh sublists before the remaining sections.
        updateReplicaPaymentLayoutVisibility ();

        updateViewsVisibility();
    }

    /**
     * When bipPayCreditCard is true the method is appended to the online list; otherwise it goes
     * into the offline list, which this method keeps at one item.
     */
    public void addPaymentMethod(@NonNull PaymentMethod paymentMethod, boolean bipPayCreditCard) {
        TransitionManager.beginDelayedTransition((ViewGroup) view);

        if (bipPayCreditCard) {
            if (onlineAdapter != null && paymentMethodsOnline != null) {

                // A new default online method clears the flag on every existing online default and
                // refreshes each changed row, so at most one online method stays default.
                if (paymentMethod.isDefault ()) {
                    for (PaymentMethod paymentMethod2 : onlineAdapter.getItems ()) {
                        if (paymentMethod2.isDefault ()) {
                            paymentMethod2.setDefault (false);
                            // indexOf returns the first element equal to this one, which is the
                            // row that gets refreshed.
                            int position = onlineAdapter.getItems ().indexOf (paymentMethod2);
                            onlineAdapter.notifyItemChanged (position);
                        }
                    }
                }

                paymentMethodsOnline.add (paymentMethod);
                onlineAdapter.notifyItemInserted (paymentMethodsOnline.size () - 1);
            }
        }
        else {
            if (offlineAdapter != null && paymentMethodsOffline != null) {
                // An empty offline list gains the item and the offline section is made visible;
                // otherwise the first item is replaced. For example, with offline [A, B], adding C
                // gives [C, B].
                if (paymentMethodsOffline.isEmpty ()) {
                    paymentMethodsOffline.add (paymentMethod);
                    offlineAdapter.notifyItemInserted (0);
                    updateOfflineViewsVisibility ();
                }
                else {
                    paymentMethodsOffline.set (0, paymentMethod);
                    offlineAdapter.notifyItemChanged (0);
                }
            }
        }

        // Either branch can change the online count or the offline first item, so the use card is
        // recomputed.
        updateReplicaPaymentLayoutVisibility ();
    }

    private void setCreditCardFields(@Nullable String cardMaskedNumber, @NonNull TextView textView,
                                     @NonNull ImageView imageView) {
        CardValidator validator = new CardValidator ();
        // The brand code comes from the first four characters of the masked number, so the number
        // must have at least four characters.
        int cardType = validator.validate (cardMaskedNumber.substring (0, 4));

        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        // The prefix text is built from the whole masked number and passed together with " (" and
        // ")" to the masked text call.
        String prefixText = CardValidator.getCardTypeText (cardMaskedNumber);

        // 0: Visa, 1: MasterCard, 2: American Express
        switch(cardType){
            case 0:
                DebugLog.setMaskedText (cardMaskedNumber, 4, DebugLog.concat(prefixText, " ("), ")", textView);
                imageView.setImageResource(R.drawable.visa);
                break;

            case 1:
                DebugLog.setMaskedText (cardMaskedNumber, 4, DebugLog.concat(prefixText, " ("), ")", textView);
                imageView.setImageResource(R.drawable.master_card);
                break;

            case 2:
                DebugLog.setMaskedText (cardMaskedNumber, 4, DebugLog.concat(prefixText, " ("), ")", textView);
                imageView.setImageResource(R.drawable.american_express);
                break;

            default:
                // An unrecognised code sets a fallback text but then hides both the text and the
                // image.
                textView.setText(R.string.payment_methods_no_available_card);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    private void startNewPaymentMethodActivity (@Nullable String paymentMethodKey,
                                               boolean isOnlineService, boolean isPersonalKey) {
        // The method key is added only when not null, while the service type and the personal flag
        // are always set.
        Bundle bundle = new Bundle ();
        if (paymentMethodKey != null)
            bundle.putString (NewPaymentMethodActivity.PAYMENT_METHOD_KEY, paymentMethodKey);
        bundle.putString(NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_KEY, isOnlineService ?
                NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_ONLINE_KEY :
                NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_OFFLINE_KEY);
        bundle.putBoolean(NewPaymentMethodActivity.IS_PERSONAL_TYPE_KEY, isPersonalKey);

        // The activity is started with REQUEST_CODE, so a result can be delivered back to the
        // screen that started it.
        NavigationHandler.startActivityAnimated (getContext (), NewPaymentMethodActivity.class,
                bundle, false, true, NewPaymentMethodActivity.REQUEST_CODE);
    }
}
