/*
 * Shows a user's payment methods as rows in a RecyclerView list and wires each row's buttons to
 * the payment actions of the owning MyPaymentMethodsActivity. The constructor and setMode pick the
 * personal or the professional list according to activity.isuserpersonal, adding a NULL_PAYMENT
 * offline placeholder when the professional list is empty. Each bind runs PayViewHolder.update,
 * which sets the texts from the user kind, service type and payment type, then hands off to one
 * online or offline helper. That helper toggles the PIN, card and IBAN sections and the change
 * button from AppConfiguration flags, and its clicks go to activity.apiPayGestor. The user PIN
 * state is read once per adapter into a static field that every holder reads.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.utils.CardValidator;

import app.ui.pay.listeners.PayCardOnlineClickListener;
import app.ui.pay.listeners.PayPersonalOnlineClickListener;
import app.ui.pay.listeners.PayProfessionalOnlineClickListener;

import java.util.ArrayList;
import java.util.List;

public class PayMethodsAdapter extends RecyclerView.Adapter<PayMethodsAdapter.PayViewHolder> {
    /**
     * The list currently shown; it is assigned one of the two list references below rather than a
     * new list, so adding to it also adds to that field's list.
     */
    public List<PaymentMethod> items;
    /**
     * Layout resource inflated for every row in onCreateViewHolder.
     */
    public int id_view;
    /**
     * Read from CachedData at construction and queried on every bind for the permission flags that
     * decide button and section visibility.
     */
    private AppConfiguration appconfig;
    public Client client;
    public MyPaymentMethodsActivity activity;
    public PaymentMethodList paymentMethodList;
    public CachedData cache;
    /**
     * Static, so it is shared by every adapter instance and overwritten each time one is
     * constructed; updatePinViews reads it for every row.
     */
    private static Integer stateuser;
    private Boolean hasmethodOnline;
    /**
     * Both lists are taken from the PaymentMethodList once, in the constructor; setMode switches
     * between these same references and does not reload them.
     */
    public List<PaymentMethod> paypersonal, payprofesional;

    public PayMethodsAdapter(MyPaymentMethodsActivity activity, int id_view,
                             PaymentMethodList paymentMethodList) {
        super();
        this.activity = activity;
        this.id_view = id_view;
        this.hasmethodOnline = false;
        this.client = this.activity.getClient();
        this.items = new ArrayList<>();
        this.cache = CachedData.getInstance(this.activity);
        // These calls need a non-null paymentMethodList and an activity whose apiPayGestor is
        // already set; stateuser and appconfig are fixed here for the adapter's lifetime.
        paypersonal = paymentMethodList.getPersonalList();
        payprofesional = paymentMethodList.getProfessionalList();
        stateuser = this.activity.apiPayGestor.getStateUser();
        appconfig = this.cache.getAppConfiguration();
        tolog("LISTA MEDIOS PAGO " + items.toString());
        // Personal users always get their list as is, even when it is empty, so the RecyclerView
        // shows no rows for them in that case.
        if (this.activity.isuserpersonal)
            items = paypersonal;
        else {
            items = payprofesional;
            // A professional user with no methods still gets one offline row with type
            // NULL_PAYMENT, which update renders as an undefined method with an "add" button. The
            // placeholder goes into the professional list itself, so a later setMode finds it
            // non-empty and adds no second one.
            if (items.isEmpty()) {
                PaymentMethod nullpay = new PaymentMethod();
                nullpay.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
                nullpay.setType(PaymentMethod.NULL_PAYMENT);
                items.add(nullpay);
            }
        }
    }

    /**
     * The isCredit argument is only passed to tolog; the list chosen depends only on
     * activity.isuserpersonal, with the same empty-professional placeholder rule as the
     * constructor.
     */
    public void setMode(boolean isCredit) {
        tolog("LISTA MEDIOS PAGO " + isCredit);
        if (activity.isuserpersonal)
            items = paypersonal;
        else {
            items = payprofesional;
            if (items.isEmpty()) {
                PaymentMethod nullpay = new PaymentMethod();
                nullpay.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
                nullpay.setType(PaymentMethod.NULL_PAYMENT);
                items.add(nullpay);
            }
        }
        // Rebinds every visible row, because items may now point at a different list with a
        // different size.
        notifyDataSetChanged();
    }

    @Override
    public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(activity).inflate(id_view, parent, false);
        return new PayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayViewHolder holder, int position) {
        // The position is passed along only for the log line in update.
        holder.update(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views and binds a PaymentMethod into them; the row's visibility state
     * persists across recycling, so update resets the parts it relies on before deciding what to
     * show.
     */
    public class PayViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView, subtitleTextView, tx_Section_info;
        public Button bt_change_pay_method;
        /**
         * The bound method, set at the start of update; it is null until the first bind, which the
         * PIN click handler checks.
         */
        public PaymentMethod item;
        public View pay_add_Section_pin, pay_add_Section_tarjeta,
                pay_add_Section_iban,
                itemViewroot, pay_add_Section_pin_view;
        public TextView tx_pin_link, tx_pay_invoice_methods_title, tx_pay_section_pin_state, tx_pay_section_pin_title;
        public TextView pay_add_Section_tarjeta_title;
        public ImageView pay_add_Section_tarjeta_action, img_pin_change, pay_add_Section_iban_action;
        public static final int NO_ACTION = 0;
        /**
         * The six flags below are copied from appconfig on every bind by getFlags and are public
         * on the holder that is passed to the click listener constructors.
         */
        public boolean canChangeIbanPayment;
        public boolean canChangePaymentMethodsProfesionalOnline;
        public boolean canChangePaymentMethodsProfesionalOffline;
        public boolean canChangePaymentMethodsPersonalOffline;
        public boolean canChangeAmexPayment;
        public boolean canChangeCreditCardPayment;

        public PayViewHolder(View itemView) {
            super(itemView);
            // Kept so update can hide the whole row, as it does for online professional methods
            // when BipPay is off.
            itemViewroot = itemView;
            pay_add_Section_tarjeta = itemView.findViewById(R.id.pay_add_Section_tarjeta);
            pay_add_Section_pin = itemView.findViewById(R.id.pay_add_Section_pin);
            pay_add_Section_iban = itemView.findViewById(R.id.pay_add_Section_iban);
            tx_pay_invoice_methods_title = (TextView) itemView
                    .findViewById(R.id.tx_pay_item_methods_title);
            bt_change_pay_method = (Button) itemView.findViewById(R.id.bt_change_pay_method);
            titleTextView = (TextView) itemView.findViewById(R.id.title_textView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle_textView);
            tx_Section_info = (TextView) itemView.findViewById(R.id.tx_Section_info);
            tx_pay_section_pin_state = (TextView) itemView.findViewById(R.id.tx_pay_section_pin_state);
            tx_pay_section_pin_title = (TextView) itemView.findViewById(R.id.tx_pay_section_pin_title);
            tx_pin_link = (TextView) itemView.findViewById(R.id.tx_pin_link);
            img_pin_change = (ImageView) itemView.findViewById(R.id.img_pin_change);
            pay_add_Section_tarjeta_title = (TextView) itemView.findViewById(R.id.pay_add_Section_tarjeta_title);
            pay_add_Section_tarjeta_action = (ImageView) itemView.findViewById(R.id.pay_add_Section_tarjeta_action);
            pay_add_Section_iban_action = (ImageView) itemView.findViewById(R.id.pay_add_Section_iban_action);
            pay_add_Section_pin_view = itemView.findViewById(R.id.pay_add_Section_pin_view);
            // All three optional sections start hidden; only the show helpers make any of them
            // visible.
            pay_add_Section_pin.setVisibility(View.GONE);
            pay_add_Section_tarjeta.setVisibility(View.GONE);
            pay_add_Section_iban.setVisibility(View.GONE);
            pay_add_Section_pin_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before any bind, or for a method that is not a replica, a tap starts the PIN
                    // activity; a replica method instead starts the replica communication for that
                    // method.
                    if (item != null && item.isReplicaMedioPago()) {
                        activity.apiPayGestor.doReplicaPaymentMethodCommunication(item);
                    } else
                        activity.apiPayGestor.startPinActivity();
                }
            });
            // The reset link does not depend on the bound item, so its listener is set once here
            // and never replaced.
            tx_pin_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.apiPayGestor.doResetPinCommunication();
                }
            });
            // The change button is optional in the layout, so this setup is skipped when the
            // inflated view has no such id.
            if (bt_change_pay_method != null) {
                bt_change_pay_method.setText(R.string.cambiar);
                bt_change_pay_method.setOnClickListener(null);
                // Empty listener until the item is bound
                bt_change_pay_method.setOnClickListener(v -> { });
            }
        }// constructor ViewHolder

        /**
         * Fills the row from one PaymentMethod: reset the recycled views, choose the header title
         * and info, fill title and subtitle from the type, then run exactly one online or offline
         * helper and finally hide one section according to isCard.
         */
        public void update(PaymentMethod item, int position) {
            this.item = item;
            // Flags are re-read on each bind so the holder fields follow the current
            // AppConfiguration.
            getFlags();
            // These resets undo what an earlier bind of a recycled holder may have left: a hidden
            // row, a hidden subtitle or an "add" button label from a NULL_PAYMENT item.
            itemViewroot.setVisibility(View.VISIBLE);
            subtitleTextView.setVisibility(View.VISIBLE);
            pay_add_Section_iban.setVisibility(View.GONE);
            pay_add_Section_tarjeta.setVisibility(View.GONE);
            if (bt_change_pay_method != null) {
                bt_change_pay_method.setText(R.string.cambiar);
            }
            String type = item.getType().toLowerCase();
            String serviceType = item.getServiceType();
            Boolean isCard = true;
            Boolean isOffline = false;
            switch (serviceType) {
                case PaymentMethod.SERVICE_TYPE_OFFLINE:
                    break;
                case PaymentMethod.SERVICE_TYPE_ONLINE:
                    break;
            }
            // For personal users the service type is not looked at, so isOffline stays false and
            // every personal row takes the online branch below.
            String title = null;
            String info = null;
            if (activity.isuserpersonal) {
                title = activity.getResources().getString(R.string.payment_methods_personal_item_title);
                info = activity.getResources().getString(R.string.payment_methods_personal_item_info);
            } else {
                switch (item.getServiceType()) {
                    case PaymentMethod.SERVICE_TYPE_ONLINE:
                        // Hides an online professional row completely when the activity has BipPay
                        // off, although the remaining steps still run on the hidden views.
                        hasmethodOnline = true;
                        title = activity.getResources().getString(R.string.payment_methods_online_item_title);
                        info = activity.getResources().getString(R.string.payment_methods_online_item_info);
                        if (!activity.hasBipPayEnabled) {
                            itemViewroot.setVisibility(View.GONE);
                        }
                        break;

                    // Only this case marks the row offline; a professional item whose service type
                    // matches neither constant keeps null title and info and is treated as online.
                    case PaymentMethod.SERVICE_TYPE_OFFLINE:
                        isOffline = true;
                        title = activity.getResources().getString(R.string.payment_methods_off_item_title);
                        info = activity.getResources().getString(R.string.payment_methods_off_item_info);
                        break;

                }
            }
            tx_pay_invoice_methods_title.setText(title);
            tx_Section_info.setText(info);
            tolog(" PAY METHOD" + position + "  " + item.toString());
            // A null type becomes "" and lands in the default branch; the lowercased type is
            // compared with the case labels, so only lowercase constants can match.
            switch (item.getType() != null ? item.getType().toLowerCase() : "") {
                case PaymentMethod.CARD_ID:
                    isCard = true;
                    String cardNumber = item.getCardNumber();
                    setCreditCardFields(cardNumber, titleTextView);
                    // The subtitle reads "Cad. " followed by the formatted expiry, or is cleared
                    // when there is no formatted date.
                    String dateText = item.getFormattedExpireDate() != null ? "Cad. " + item.getFormattedExpireDate() : null;
                    ViewUtils.setTextViewText(subtitleTextView, dateText);
                    break;
                case PaymentMethod.VIAT_ID:
                    isCard = false;
                    String Dp_Text = item.getCardNumber();
                    ViewUtils.setTextViewText(titleTextView, Dp_Text);
                    String text = activity.getString(R.string.payment_method_viat_subtitle_text);
                    ViewUtils.setTextViewText(subtitleTextView, text);
                    break;
                case PaymentMethod.BANK_ACCOUNT_ID:
                    isCard = false;
                    // The account is masked to its first and last four characters, e.g.
                    // "XX001234567890" gives "XX00 **** **** **** 7890"; a null account or one
                    // shorter than four characters leaves the title empty.
                    String iban = item.getAccount();
                    String titleText = iban != null && iban.length() >= 4 ? iban.substring(0, 4) + " **** **** **** " + iban.substring(iban.length()
                            - 4) : null;
                    ViewUtils.setTextViewText(titleTextView, titleText);
                    String subtitleText = PaymentMethod.mapBankByBankNumber(item.getBank());
                    ViewUtils.setTextViewText(subtitleTextView, subtitleText);
                    break;
                case PaymentMethod.NO_PAYMENT_METHOD_TYPE:
                    isCard = false;
                    // The wording depends on the client held in CachedData, not on the client
                    // field captured from the activity.
                    if (Client.isLiteOrPay(CachedData.getInstance(activity).getClient())) {
                        ViewUtils.setTextViewText(titleTextView, activity.getString(R.string.payment_methods_no_payment_method_type));
                    } else {
                        ViewUtils.setTextViewText(titleTextView, activity.getString(R.string.payment_methods_no_payment_method_type_hierarchic));
                    }
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    break;
                case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:
                    isCard = false;
                    ViewUtils.setTextViewText(titleTextView, activity.getString(R.string.payment_methods_transference_type));
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    break;
                // The placeholder row added in the constructor or setMode shows an
                // undefined-method title, no subtitle, and relabels the change button "add".
                case PaymentMethod.NULL_PAYMENT:
                    isCard = false;
                    ViewUtils.setTextViewText(titleTextView, activity.getString(R.string.undefined_payment_method_text));
                    ViewUtils.setTextViewText(subtitleTextView, null);
                    subtitleTextView.setVisibility(View.GONE);
                    if (bt_change_pay_method != null) {
                        bt_change_pay_method.setText(R.string.add);
                    }
                    break;
                default:
                    isCard = false;
                    ViewUtils.setTextViewText(titleTextView, activity.getString(R.string.unknown_payment_method));
                    ViewUtils.setTextViewText(subtitleTextView, null);
            }
            // Online rows split three ways by user kind: not dual, dual personal and dual
            // professional; offline rows go to a single helper that splits on dual itself.
            if (!isOffline) {
                if (!activity.isuserdual) {
                    tolog("TEST PAY  method online user not dual   ");
                    showOnlineMethodNotDual(isCard, item);
                } else {
                    tolog("TEST PAY  method online user  dual   ");
                    if (activity.isuserpersonal) {
                        tolog("TEST PAY  method online user  dual  personal " + activity.isuserpersonal);
                        showOnlineMethodDualPersonal(isCard, item);

                    } else {
                        tolog("TEST PAY  method online user  dual  personal " + activity.isuserpersonal);
                        showOnlineMethodDualProfesional(isCard, item);

                    }
                }

            } else {// offline
                showOfflineMethod(isCard, item);
            }

            // Runs after the helpers and overrides them: a card row never keeps the add-card
            // section and a non-card row never keeps the PIN section, e.g. a bank account bound
            // for a dual personal user loses the PIN section that showOnlineMethodDualPersonal
            // just showed.
            if (isCard)
                pay_add_Section_tarjeta.setVisibility(View.GONE);
            else
                pay_add_Section_pin.setVisibility(View.GONE);
        }// update()

        /**
         * Maps the static `stateuser` onto the PIN state label, action text and background colour.
         * A null `stateuser` (the user status answered after the list) shows no state, as an unknown code.
         */
        private void updatePinViews() {
            // state text view and state color assignment
            String state = "";
            // Empty strings and colour 0 are what the default branch leaves, so an unknown or null
            // state shows blank labels on a transparent background.
            String action = "";
            int color = 0;
            // A null stateuser becomes 0, which no case matches, so it takes the default branch.
            switch (stateuser != null ? stateuser : 0) {
                // Codes -100 and -1 both show the undefined state and hide the reset link.
                case -100:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_undefined);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_undefined);
                    color = Color.parseColor("#dedede");
                    tx_pin_link.setVisibility(View.GONE);
                    break;
                case -1:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_undefined);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_undefined);
                    color = Color.parseColor("#dedede");
                    tx_pin_link.setVisibility(View.GONE);
                    break;
                // Codes 1 and 2 offer the change action with the active and updating state labels
                // respectively, and leave the reset link's visibility unchanged.
                case 1:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_active);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_change);
                    color = Color.parseColor("#d7edc7");
                    break;
                case 2:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_updating);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_change);
                    color = Color.parseColor("#fcd4b2");
                    break;
                // Codes 3, 4 and 5 all show the same blocked label, change action and colour.
                case 3:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_block);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_change);
                    color = Color.parseColor("#edc7c7");

                    break;
                case 4:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_block);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_change);
                    color = Color.parseColor("#edc7c7");

                    break;
                case 5:
                    state = activity.getResources().getString(R.string.item_pay_methods_state_pin_block);
                    action = activity.getResources().getString(
                            R.string.item_pay_methods_action_pin_change);
                    color = Color.parseColor("#edc7c7");

                    break;
                default:
                    tx_pin_link.setVisibility(View.GONE);
                    break;

            }
            // The action text goes into the PIN section's title view, not into a separate action
            // view.
            tx_pay_section_pin_state.setText(state);
            tx_pay_section_pin_state.setBackgroundColor(color);
            tx_pay_section_pin_title.setText( action);

        }

        /**
         * Only the first six assignments change state; the rest of the method just passes values
         * to tolog, which does nothing.
         */
        private void getFlags() {
            canChangeIbanPayment = appconfig.canChangeIbanPayment();
            canChangePaymentMethodsProfesionalOnline = appconfig.canChangePaymentMethodsProfesionalOnline();
            canChangePaymentMethodsProfesionalOffline = appconfig.canChangePaymentMethodsProfesionalOffline();
            canChangePaymentMethodsPersonalOffline = appconfig.canChangePaymentMethodsPersonalOffline();
            canChangeAmexPayment = appconfig.canChangeAmexPayment();
            canChangeCreditCardPayment = appconfig.canChangeCreditCardPayment();
            tolog("TEST PAY canChangeIbanPayment " + canChangeIbanPayment);
            tolog("TEST PAY canChangePaymentMethodsProfesionalOffline " + canChangePaymentMethodsProfesionalOffline);
            tolog("TEST PAY  canChangePaymentMethodsPersonalOffline " + canChangePaymentMethodsPersonalOffline);
            tolog("TEST PAY  canChangeAmexPayment " + canChangeAmexPayment);
            tolog("TEST PAY  canChangeCreditCardPayment " + canChangeCreditCardPayment);
            tolog("TEST PAY  canChangePaymentMethodsPersonalOnline() " + appconfig.canChangePaymentMethodsPersonalOnline());
            tolog("TEST PAY canChangePaymentMethodsProfesionalOnline " + canChangePaymentMethodsProfesionalOnline);
            tolog("TEST PAY  canChangeMedioPagoAmexOn " + appconfig.canChangeMedioPagoAmexOn());
            tolog("TEST PAY  canChangeMedioPagoTarjetaOn " + appconfig.canChangeMedioPagoTarjetaOn());
            if (!activity.isuserdual) {
                tolog("TEST PAY   user not dual   ");
            } else {
                tolog("TEST PAY  CASO user  dual   ");
                if (activity.isuserpersonal) {
                    tolog("TEST PAY  method online user  dual  personal " + activity.isuserpersonal);
                } else {
                    tolog("TEST PAY  method online user  dual  personal " + activity.isuserpersonal);
                }

            }
        }

        /**
         * Changes views only for card items of non-personal users; in every other case it returns
         * without touching the PIN section or the change button, which keep what they already had.
         */
        private void showOnlineMethodNotDual(Boolean isCard, PaymentMethod item) {// Shows the PIN section and the change button for online card methods
            tolog("TEST PAY  method online user not dual   ");
            if (isCard) {// si la informacion es de tarjeta la ocultamos
                pay_add_Section_tarjeta.setVisibility(View.GONE);
                if (!activity.isuserpersonal) {
                    pay_add_Section_pin.setVisibility(View.VISIBLE);
                    updatePinViews();
                    // activity.hasSplit is passed as the isdual argument, so true checks the
                    // professional online permission and false the personal one.
                    boolean paybutonvisibilitycard = getCanChangePayMethodCardOnline(activity.hasSplit);
                    tolog("TEST PAY bt_change_pay_method visible   " + paybutonvisibilitycard);
                    if (bt_change_pay_method != null) {
                        bt_change_pay_method.setVisibility(paybutonvisibilitycard ? View.VISIBLE : View.GONE);
                        bt_change_pay_method.setText(R.string.cambiar);
                        bt_change_pay_method.setOnClickListener(null);
                        bt_change_pay_method.setOnClickListener(new PayCardOnlineClickListener(this));
                    }
                }
            }
        }

        private void showOnlineMethodDualProfesional(Boolean isCard, PaymentMethod item) {
            tolog("TEST PAY   method online user  dual MethodProfesional   ");
            // The PIN section is shown for any item type here; for non-card items the last step of
            // update hides it again.
            pay_add_Section_pin.setVisibility(View.VISIBLE);
            updatePinViews();
            if (bt_change_pay_method != null) {
                bt_change_pay_method.setText(R.string.cambiar);
                bt_change_pay_method.setOnClickListener(null);
                bt_change_pay_method.setOnClickListener(new PayProfessionalOnlineClickListener(this));
                // Visibility is decided after the listener is set, with the same hasSplit rule as
                // in showOnlineMethodNotDual.
                boolean paybutonvisibilitycard = getCanChangePayMethodCardOnline(activity.hasSplit);
                tolog("TEST PAY bt_change_pay_method visible   " + paybutonvisibilitycard);
                bt_change_pay_method.setVisibility(paybutonvisibilitycard ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Unlike the professional variant, the change button is always shown, with no
         * AppConfiguration check.
         */
        private void showOnlineMethodDualPersonal(Boolean isCard, PaymentMethod item) {
            tolog("TEST PAY    method online user  dual  MethodPersonal   ");
            pay_add_Section_pin.setVisibility(View.VISIBLE);
            updatePinViews();
            if (bt_change_pay_method != null) {
                bt_change_pay_method.setVisibility(View.VISIBLE);
                bt_change_pay_method.setText(R.string.cambiar);
                bt_change_pay_method.setOnClickListener(null);
                bt_change_pay_method.setOnClickListener(new PayPersonalOnlineClickListener(this));
            }
        }

        /**
         * The user's dual status becomes the isdual argument for every offline helper, selecting
         * professional offline permissions when true and personal ones when false.
         */
        private void showOfflineMethod(Boolean isCard, PaymentMethod item) {
            if (!activity.isuserdual) {
                if (isCard) {
                    showCardOffline(false);
                } else {
                    showBankOffline(item, false);
                }
                tolog("TEST PAY  method offline user not dual   ");
            } else {
                tolog("TEST PAY  method offline user  dual   ");
                if (isCard) {
                    showCardOffline(true);
                } else {
                    showBankOffline(item, true);
                }
            }
        }

        /**
         * For an offline card row the button changes the card and the IBAN section offers adding a
         * bank account instead; the PIN section is always hidden.
         */
        private void showCardOffline(boolean isdual) {
            tolog("TEST PAY  showCardOffline( isdual " + isdual);

            pay_add_Section_pin.setVisibility(View.GONE);

            Boolean ibanvisible = false;
            // The IBAN section needs both the offline permission for this user kind and the IBAN
            // permission.
            ibanvisible = getCanChangePayMethodOffline(isdual)
                    && appconfig.canChangeIbanPayment();
            tolog("TEST PAY ibanvisible  canChangePaymentMethodsPersonalOffline()&& appconfig.canChangeIbanPayment()" + ibanvisible);
            pay_add_Section_iban.setVisibility(ibanvisible ? View.VISIBLE : View.GONE);
            pay_add_Section_iban.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.apiPayGestor.addPayMethodIban(isdual);
                }
            });
            // The button needs the offline permission plus at least one of the AMEX or credit card
            // permissions, e.g. offline true, AMEX false, card true shows it.
            boolean paybutonvisibility = getCanChangePayMethodOffline(isdual)
                    && (appconfig.canChangeAmexPayment() || appconfig.canChangeCreditCardPayment());
            if (isdual) {
                tolog("TEST PAY canChange offline card dual canchange " + paybutonvisibility);
            } else {
                tolog("TEST PAY canChange offline card not dual canchange" + paybutonvisibility);
            }
            bt_change_pay_method.setOnClickListener(null);
            // Each lambda captures isdual as it was at this bind, so a later rebind replaces the
            // listener rather than sharing it.
            bt_change_pay_method.setOnClickListener(v -> activity.apiPayGestor.addCardPayMethodOFFline(isdual));
            bt_change_pay_method.setVisibility(paybutonvisibility ? View.VISIBLE : View.GONE);
        }

        private void showBankOffline(PaymentMethod item, boolean isdual) {
            tolog("TEST PAY  showBankOffline( isdual " + isdual);
            // Only true bank account types stay in this method; NULL_PAYMENT placeholders,
            // transfers, no-method, VIAT and unknown types go to showNotBankOffline.
            if (item.getType().toLowerCase().contentEquals(PaymentMethod.BANK_ACCOUNT_ID)) {
                pay_add_Section_pin.setVisibility(View.GONE);
                // Same card rule as the change button in showCardOffline, used here to offer
                // adding a card as an alternative to the bank account.
                Boolean tarjetavisible = getCanChangePayMethodOffline(isdual)
                        && (
                        appconfig.canChangeAmexPayment()
                                || appconfig.canChangeCreditCardPayment());
                if (isdual) {
                    tolog("TEST PAY tarjetavisible offline bank dual" + tarjetavisible);
                } else {
                    tolog("TEST PAY tarjetavisible offline bank not dual" + tarjetavisible);
                }
                if (tarjetavisible) {
                    pay_add_Section_tarjeta.setVisibility(View.VISIBLE);
                    pay_add_Section_tarjeta_title.setText(activity.getResources().getString(R.string.pay_add_Section_tarjeta_title_tarjeta));
                    pay_add_Section_tarjeta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.apiPayGestor.addCardPayMethodOFFline(isdual);
                        }
                    });
                } else {
                    pay_add_Section_tarjeta.setVisibility(View.GONE);
                }
                // For a bank row the change button edits the IBAN and needs the IBAN permission as
                // well as the offline one.
                boolean paybutonvisibility = getCanChangePayMethodOffline(isdual)
                        && appconfig.canChangeIbanPayment();
                if (isdual) {
                    tolog("TEST PAY tarjetavisible offline bank dual" + paybutonvisibility);
                } else {
                    tolog("TEST PAY tarjetavisible offline bank not dual" + paybutonvisibility);
                }
                bt_change_pay_method.setOnClickListener(null);
                bt_change_pay_method.setOnClickListener(v -> activity.apiPayGestor.addPayMethodIban(isdual));
                bt_change_pay_method.setVisibility(paybutonvisibility ? View.VISIBLE : View.GONE);
            } else {// offline not Bank
                showNotBankOffline(item, isdual);
            }
        }

        /**
         * Handles offline rows without a bank account, such as the professional placeholder: a
         * professional user with an empty list gets the NULL_PAYMENT row, which is offline and not
         * a card, so it ends up here.
         */
        private void showNotBankOffline(PaymentMethod item, boolean isdual) {
            tolog("TEST PAY  showNotBankOffline(  ");
            // Overwrites the title chosen in update, so the placeholder's undefined-method text is
            // replaced by the hierarchic no-method text; the "add" label set on the button in
            // update remains.
            ViewUtils.setTextViewText(titleTextView, activity.getString(R.string.payment_methods_no_payment_method_type_hierarchic));
            ViewUtils.setTextViewText(subtitleTextView, null);
            // showCard
            Boolean tarjetavisible = getCanChangePayMethodOffline(isdual)
                    && (
                    appconfig.canChangeAmexPayment()
                            || appconfig.canChangeCreditCardPayment());
            if (isdual) {
                tolog("TEST PAY tarjetavisible offline bank dual" + tarjetavisible);
            } else {
                tolog("TEST PAY tarjetavisible offline bank not dual" + tarjetavisible);
            }
            // The card section follows the same offline-plus-AMEX-or-card rule as in
            // showBankOffline.
            if (tarjetavisible) {
                pay_add_Section_tarjeta.setVisibility(View.VISIBLE);
                pay_add_Section_tarjeta_title.setText(activity.getResources().getString(R.string.pay_add_Section_tarjeta_title_tarjeta));
                pay_add_Section_tarjeta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.apiPayGestor.addCardPayMethodOFFline(isdual);
                    }
                });
            } else {
                pay_add_Section_tarjeta.setVisibility(View.GONE);
            }
            // Here the button adds a card and needs only the offline permission, without the AMEX
            // or card checks used for the card section.
            boolean paybutonvisibility = getCanChangePayMethodOffline(isdual);
            bt_change_pay_method.setOnClickListener(null);
            bt_change_pay_method.setOnClickListener(v -> activity.apiPayGestor.addCardPayMethodOFFline(isdual));
            bt_change_pay_method.setVisibility(paybutonvisibility ? View.VISIBLE : View.GONE);
            // The IBAN section likewise needs only the offline permission, without the IBAN flag
            // used in showCardOffline.
            Boolean paybutonvisibilitybank = getCanChangePayMethodOffline(isdual);
            pay_add_Section_iban.setVisibility(paybutonvisibilitybank ? View.VISIBLE : View.GONE);
            pay_add_Section_iban.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.apiPayGestor.addPayMethodIban(isdual);
                }
            });
        }

        private boolean getCanChangePayMethodOffline(boolean isdual) {
            // Chooses which offline permission applies: professional for dual users, personal
            // otherwise.
            if (isdual) {
                Boolean canChange = appconfig.canChangePaymentMethodsProfesionalOffline();
                tolog("TEST PAY   getCanChangePayMethodOffline  offline user  dual canChangePaymentMethodsProfesionalOffline " + canChange);

                return canChange;
            } else {
                Boolean canChange = appconfig.canChangePaymentMethodsPersonalOffline();
                tolog("TEST PAY   getCanChangePayMethodOffline  offline user not dual canChangePaymentMethodsPersonalOffline()" + canChange);

                return canChange;

            }

        }

        /**
         * Returns true only when the online permission for the chosen user kind is set and at
         * least one of the AMEX or card online permissions is set, e.g. professional online true
         * with only card online true gives true.
         */
        private boolean getCanChangePayMethodCardOnline(boolean isdual) {
            if (isdual) {
                Boolean canChange = appconfig.canChangePaymentMethodsProfesionalOnline() &&
                        (appconfig.canChangeMedioPagoAmexOn()
                                || appconfig.canChangeMedioPagoTarjetaOn());
                tolog("TEST PAY   getCanChangePayMethodCardOnline  online user  dual canChangePaymentMethodsProfesionalOnlin " + canChange);

                return canChange;
            } else {
                Boolean canChange = appconfig.canChangePaymentMethodsPersonalOnline() &&
                        (appconfig.canChangeMedioPagoAmexOn()
                                || appconfig.canChangeMedioPagoTarjetaOn());
                tolog("TEST PAY   getCanChangePayMethodCardOnline  online user not dual ChangePaymentMethodsPersonalOnline " + canChange);

                return canChange;

            }

        }

    }

    /**
     * Writes the card type and last four digits into the given view, or a default text when the
     * validator rejects the number's first four characters.
     */
    private void setCreditCardFields(String creditCardNumber, TextView tv_pay_type_info) {
        CardValidator cardValidator = new CardValidator();
        // A null number or one shorter than four characters is validated as "".
        String bin = "";
        if (creditCardNumber != null && creditCardNumber.length() >= 4) {
            bin = creditCardNumber.substring(0, 4);
        }
        int validationResult = cardValidator.validate(bin);
        tv_pay_type_info.setVisibility(View.VISIBLE);
        // The type text comes from the full number, while validation uses only the first four
        // characters.
        String typeCard = CardValidator.getCardTypeText(creditCardNumber);
        // Results 0, 1 and 2 produce the same text, e.g. "1234567812345678" gives the type text
        // followed by " (5678)".
        switch (validationResult) {

            case 2:
                tv_pay_type_info.setText(typeCard
                        + " ("
                        + creditCardNumber.substring(
                        (creditCardNumber.length() - 4), creditCardNumber.length())
                        + ")");
                break;
            case 0:
                tv_pay_type_info.setText(typeCard
                        + " ("
                        + creditCardNumber.substring(
                        (creditCardNumber.length() - 4), creditCardNumber.length())
                        + ")");
                break;
            case 1:
                tv_pay_type_info.setText(typeCard
                        + " ("
                        + creditCardNumber.substring(
                        (creditCardNumber.length() - 4), creditCardNumber.length())
                        + ")");
                break;
            // Any other validation result shows only the default card text, without digits.
            default:
                tv_pay_type_info.setText(R.string.default_card_text);
        }
    }

    // Debug logging hook; does nothing
    public static void tolog(String string) {
    }

}
