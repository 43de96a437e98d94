/*
 * Feeds a RecyclerView with the payment methods shown by MyPaymentMethodsActivity, one row per
 * method. It picks the personal or the professional list from the activity's isuserpersonal flag.
 * The constructor and setMode both make that choice, and for a professional user with no methods
 * they insert an OFFLINE placeholder of NULL_PAYMENT type, so such a user still gets one row. Each
 * row is a PayViewHolder whose update method fills the section header from the service type and
 * the title and subtitle from the lowercased method type. It then shows or hides the PIN, add-card
 * and add-IBAN sections and the change button according to flags in the cached AppConfiguration
 * and on the activity. The PIN section is rendered from a static state code that the constructor
 * reads from the activity's payment manager.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.CardValidator;

import app.ui.pay.listeners.PayOllCardOnlineClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * There is a single view type inflated from id_view, and RecyclerView reuses holders across
 * positions, so each bind has to set again every view that an earlier bind may have changed.
 */
public class PayMethodsAdapterOll extends RecyclerView.Adapter<PayMethodsAdapterOll.PayViewHolder>
{
    /**
     * Backing list read by getItemCount and onBindViewHolder. After selection it is the same
     * object as paypersonal or payprofesional, so an item added through it also lands in that
     * field's list.
     */
    public List<PaymentMethod> items;
    /**
     * Personal methods, taken once from the PaymentMethodList in the constructor; setMode reuses
     * this reference instead of asking the list again.
     */
    public List<PaymentMethod> paypersonal;
    /**
     * Professional methods. When this list is empty at selection time, the OFFLINE NULL_PAYMENT
     * placeholder is added to this very list, so later selections find it non-empty and add no
     * second placeholder.
     */
    public List<PaymentMethod> payprofesional;
    public PaymentMethodList paymentMethodList;

    /**
     * Layout resource inflated for every row; it has to contain all the view ids that
     * PayViewHolder looks up.
     */
    public int id_view;

    /**
     * Supplies the user flags isuserpersonal, hasBipPayEnabled and hasSplit, the apiPayGestor used
     * for PIN actions, and the resources for every text shown.
     */
    public MyPaymentMethodsActivity activity;
    public Client client;
    private Boolean hasmethodOnline;
    /**
     * Singleton cache that supplies the AppConfiguration and, for the no-method row, the client
     * whose kind picks the text.
     */
    public CachedData cache;
    /**
     * PIN state code. It is static, so it is shared by every instance, and each constructor
     * overwrites it with the latest value from apiPayGestor. updatePinViews switches on it, which
     * unboxes it, so it must be non-null when a row with a PIN section is bound.
     */
    private static Integer stateuser;
    /**
     * Configuration snapshot read once in the constructor; every permission check in the holder
     * reads these flags rather than fetching them again.
     */
    private AppConfiguration appconfig;

    /**
     * Logging hook called throughout the adapter; its body is empty, so the messages callers build
     * are discarded.
     */
    static public void tolog(String message) {
    }

    /**
     * Stores the collaborators, refreshes the shared PIN state, takes the configuration snapshot
     * and then selects the row list. The selection block matches the one in setMode, and the two
     * need to stay in step.
     */
    public PayMethodsAdapterOll(MyPaymentMethodsActivity activity, int id_view, PaymentMethodList paymentMethodList) {
        this.activity = activity;
        this.id_view = id_view;
        this.hasmethodOnline = false;
        this.client=activity.getClient();
        this.items = new ArrayList<>();
        this.cache = CachedData.getInstance(this.activity);
        this.paypersonal=paymentMethodList.getPersonalList();
        this.payprofesional=paymentMethodList.getProfessionalList();
        // Assigned through this although the field is static, so every live adapter sees the value
        // read by the most recent constructor.
        this.stateuser=this.activity.apiPayGestor.getStateUser();

        this.appconfig=this.cache.getAppConfiguration();
        tolog("LISTA MEDIOS PAGO " + items.toString());
        // A personal user gets the personal list as it is, so an empty personal list yields zero
        // rows.
        if (this.activity.isuserpersonal){
            items=paypersonal;
        }else {
            items=payprofesional;
            // The placeholder is OFFLINE with type NULL_PAYMENT. In update that makes the row show
            // the undefined-method text and relabel the button add, and lets configuration decide
            // whether the add-card and add-IBAN sections appear.
            if (items.isEmpty()){
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
                paymentMethod.setType(PaymentMethod.NULL_PAYMENT);
                items.add(paymentMethod);
            }

        }


    }

    /**
     * Chooses the list again from the activity's current isuserpersonal flag, so a change to that
     * flag after construction takes effect here, then redraws every row.
     */
    public void setMode(boolean isPay) {
        tolog("LISTA MEDIOS PAGO " + isPay);
        if (this.activity.isuserpersonal){
            items=paypersonal;
        }else {
            items=payprofesional;
            // Same placeholder rule as the constructor. Because the placeholder was already added
            // to payprofesional then, this branch only adds one again if that list was emptied in
            // between.
            if (items.isEmpty()){
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
                paymentMethod.setType(PaymentMethod.NULL_PAYMENT);
                items.add(paymentMethod);
            }

        }
        // A full refresh is needed because the list reference itself may have changed, not just
        // single positions.
        notifyDataSetChanged();
    }

    /**
     * All rendering is delegated to the holder; the position only reaches the log call.
     */
    @Override
    public void onBindViewHolder(PayViewHolder holder, int position) {
        // Obtener los datos según la posición
        PaymentMethod item = items.get(position);
        // Reemplazar el contenido de la vista con esos datos
        holder.update(item,position);
    }

    @Override
    public PayMethodsAdapterOll.PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so the RecyclerView's layout params apply, with attachToRoot
        // false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(this.activity).inflate(this.id_view, parent, false);
        return new PayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the selected list, so it includes the placeholder row when one was added.
        return this.items.size();
    }

    /**
     * Holds one row's views and the item last bound to it. The listeners set in its constructor
     * read the item field at click time, so they act on whichever method the holder currently
     * shows.
     */
    public class PayViewHolder extends RecyclerView.ViewHolder {
        public static final int ZERO=0;


        /**
         * Row root. update hides it for online methods when BipPay is disabled and makes it
         * visible again at the start of every bind.
         */
        public View itemViewroot;

        public Button bt_change_pay_method;
        /**
         * Set by update and null until the first bind.
         */
        public PaymentMethod item;
        public TextView tx_pay_invoice_methods_title;
        public TextView titleTextView;
        public TextView subtitleTextView;

        public TextView tx_Section_info;


        public ImageView img_pin_change;
        public TextView tx_pin_link;
        public TextView tx_pay_section_pin_state;
        public TextView tx_pay_section_pin_title;
        public View pay_add_Section_pin;
        public View pay_add_Section_tarjeta;
        public ImageView pay_add_Section_tarjeta_action;
        public TextView pay_add_Section_tarjeta_title;
        public View pay_add_Section_iban;
        public ImageView pay_add_Section_iban_action;

        /**
         * Looks up every view once and wires the listeners that do not depend on the bound item. A
         * view whose id is absent from the layout comes back null, and only the change button is
         * checked for that.
         */
        public PayViewHolder(final View itemView) {
            super(itemView);
            itemViewroot=itemView;
            this.pay_add_Section_tarjeta=itemView.findViewById(R.id.pay_add_Section_tarjeta);
            this.pay_add_Section_pin=itemView.findViewById(R.id.pay_add_Section_pin);
            this.pay_add_Section_iban=itemView.findViewById(R.id.pay_add_Section_iban);
            this.tx_pay_invoice_methods_title=  itemView.findViewById(R.id.tx_pay_item_methods_title) ;
            this.bt_change_pay_method = (Button) itemView.findViewById(R.id.bt_change_pay_method);
            this.titleTextView = (TextView) itemView.findViewById(R.id.title_textView);
            this.subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle_textView);
            this.tx_Section_info = (TextView) itemView.findViewById(R.id.tx_Section_info);
            this.tx_pay_section_pin_state = (TextView) itemView.findViewById(R.id.tx_pay_section_pin_state);
            this.tx_pay_section_pin_title = (TextView) itemView.findViewById(R.id.tx_pay_section_pin_title);
            this.tx_pin_link = (TextView) itemView.findViewById(R.id.tx_pin_link);
            this.img_pin_change = (ImageView) itemView.findViewById(R.id.img_pin_change);
            this.pay_add_Section_tarjeta_title=(TextView) itemView.findViewById(R.id.pay_add_Section_tarjeta_title);
            this.pay_add_Section_tarjeta_action=(ImageView) itemView.findViewById(R.id.pay_add_Section_tarjeta_action);
            this.pay_add_Section_iban_action=(ImageView) itemView.findViewById(R.id.pay_add_Section_iban_action);
            // A fresh row starts with none of the optional sections; update opts each one back in.
            this.pay_add_Section_pin.setVisibility(View.GONE);
            this.pay_add_Section_tarjeta.setVisibility(View.GONE);
            this.pay_add_Section_iban.setVisibility(View.GONE);

            // For a method flagged as a replica, tapping the pin image starts the replica
            // communication for that method. Otherwise, including before any bind when item is
            // still null, it opens the PIN screen.
            this.img_pin_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null && item.isReplicaMedioPago()) {

                        PayMethodsAdapterOll.this.activity.apiPayGestor.doReplicaPaymentMethodCommunication(item);

                    } else {

                        PayMethodsAdapterOll.this.activity.apiPayGestor.startPinActivity();
                    }



                }
            });

            // Opens BipPayRegisterActivity from the adapter's activity and tags the launch with
            // the simple class name of MyPaymentMethodsActivity under the key OriginActivity.
            this.tx_pin_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("OriginActivity", MyPaymentMethodsActivity.class.getSimpleName());

                    NavigationHandler.startActivityAnimatedFromMenu(PayMethodsAdapterOll.this.activity, BipPayRegisterActivity.class, bundle, false, true, 55016);
                }
            });

            // When the button exists it starts with the change label and the do-nothing listener,
            // so taps are ignored until update assigns a handler.
            if (this.bt_change_pay_method != null) {

                    this.bt_change_pay_method.setText(R.string.cambiar);
                    this.bt_change_pay_method.setOnClickListener(NO_OP_CLICK_LISTENER);
                }
            }





        /**
         * Renders one method in three stages: the header from the service type (or fixed personal
         * texts), the title and subtitle from the type, then the optional sections and button from
         * configuration. It first restores the root and subtitle visibility and the button label,
         * which an earlier bind may have changed.
         */
        public void update(final PaymentMethod item, final int position)
        {
            this.item = item;
            this.itemViewroot.setVisibility(View.VISIBLE);
            this.subtitleTextView.setVisibility(View.VISIBLE);
            if (this.bt_change_pay_method != null) {
                this.bt_change_pay_method.setText(R.string.cambiar);
            }
            // True only for a professional user's OFFLINE method; every section rule after the
            // type switch uses it as the offline flag.
            Boolean removeBingodata = false;
            // The lowercased type is compared later with contentEquals, which is case-sensitive,
            // so those comparisons only match constants written in lower case.
            String type= item.getType().toLowerCase();

            // Personal users skip the service-type switch. The else has no braces and covers only
            // the switch, so everything after it runs for both kinds of user.
            if (PayMethodsAdapterOll.this.activity.isuserpersonal) {

                removeBingodata = false;
                this.tx_pay_invoice_methods_title.setText( PayMethodsAdapterOll.this.activity.getResources().getString(R.string.payment_methods_personal_item_title));
                this.tx_Section_info.setText( PayMethodsAdapterOll.this.activity.getResources().getString(R.string.payment_methods_personal_item_info));

            } else
                switch (item.getServiceType()) {
                    // Only professional users reach this switch, so an offline row here always
                    // belongs to a professional user.
                    case PaymentMethod.SERVICE_TYPE_OFFLINE:  //OFFLINE
                        removeBingodata = true;
                        this.tx_pay_invoice_methods_title.setText(PayMethodsAdapterOll.this.activity.getResources().getString(R.string.payment_methods_off_item_title));
                        this.tx_Section_info.setText(PayMethodsAdapterOll.this.activity.getResources().getString(R.string.payment_methods_off_item_info));

                        break;
                    // An online method hides its whole row when the activity reports BipPay
                    // disabled, though the rest of update still fills the hidden views.
                    case PaymentMethod.SERVICE_TYPE_ONLINE: //ONLINE
                        PayMethodsAdapterOll.this.hasmethodOnline = true;
                        this.tx_pay_invoice_methods_title.setText(PayMethodsAdapterOll.this.activity.getResources().getString(R.string.payment_methods_online_item_title));
                        this.tx_Section_info.setText(PayMethodsAdapterOll.this.activity.getResources().getString(R.string.payment_methods_online_item_info));
                        if (!PayMethodsAdapterOll.this.activity.hasBipPayEnabled) {
                            this.itemViewroot.setVisibility(View.GONE);
                        }
                        removeBingodata = false;
                        break;
                    // Any other service type clears both header texts and is treated as not
                    // offline.
                    default:
                        removeBingodata = false;
                        this.tx_pay_invoice_methods_title.setText(null);
                        this.tx_Section_info.setText(null);
                        break;
                }



                tolog(" PAY METHOD"+position+"  "+  item.toString());
                boolean isDefaultPrePaid = true;
                String type1="";
                if (item.getType()!=null)
                    type1=item.getType().toLowerCase();
                // Only the card case leaves isDefaultPrePaid true. Every other type clears it,
                // which later sends the row to the branch that hides the PIN section. Case labels
                // only match constants written in lower case, since type1 is lowercased.
                switch (type1) {

                    case PaymentMethod.BANK_ACCOUNT_ID:

                        isDefaultPrePaid = false;

                        // Masks a bank account down to its last four characters; for example, an
                        // account ending in 6789 becomes **** **** **** **** 6789. An account
                        // shorter than four characters gets a null title.
                        String paymentCardTitle = (item.getAccount() != null && item.getAccount().length() >= 4)
                                ? "**** **** **** **** " + item.getAccount().substring((item.getAccount().length() - 4))
                                : null;

                        ViewUtils.setTextViewText(this.titleTextView, paymentCardTitle);
                        // Subtitle is the bank name that PaymentMethod resolves from the bank
                        // number.
                        String paymentCardSubtitle = PaymentMethod.mapBankByBankNumber(item.getBank());
                        ViewUtils.setTextViewText(this.subtitleTextView, paymentCardSubtitle);
                        break;
                    case PaymentMethod.TRANSFERENCE_PAYMENT_TYPE:

                        isDefaultPrePaid = false;

                        ViewUtils.setTextViewText(this.titleTextView,PayMethodsAdapterOll.this.activity.getString(R.string.payment_methods_transference_type));
                        ViewUtils.setTextViewText(this.subtitleTextView,null);
                        break;
                    case PaymentMethod.NO_PAYMENT_METHOD_TYPE:

                        isDefaultPrePaid = false;
                        // El texto depende de si el cliente es Lite o Pay
                        if (Client.isLiteOrPay(CachedData.getInstance(PayMethodsAdapterOll.this.activity).getClient())) {
                            ViewUtils.setTextViewText(this.titleTextView, PayMethodsAdapterOll.this.activity.getString(R.string.payment_methods_no_payment_method_type));
                        } else {
                            ViewUtils.setTextViewText(this.titleTextView, PayMethodsAdapterOll.this.activity.getString(R.string.payment_methods_no_payment_method_type_hierarchic));
                        }
                        ViewUtils.setTextViewText(this.subtitleTextView, null);
                        break;
                    case PaymentMethod.VIAT_ID:

                        isDefaultPrePaid = false;


                        ViewUtils.setTextViewText(this.titleTextView, item.getCardNumber());
                        ViewUtils.setTextViewText(this.subtitleTextView,PayMethodsAdapterOll.this.activity.getString(R.string.payment_method_viat_subtitle_text));
                        break;

                    // The title comes from setCreditCardFields. The subtitle is the formatted
                    // expiry date prefixed with Cad., or null when there is no date.
                    case PaymentMethod.CARD_ID:

                        // Solo la tarjeta de crédito mantiene isDefaultPrePaid

                        setCreditCardFields(item.getCardNumber(),this.titleTextView);


                        String creditCardSubtitle = (item.getFormattedExpireDate() != null)
                                ? "Cad. " + item.getFormattedExpireDate() : null;

                        ViewUtils.setTextViewText(this.subtitleTextView, creditCardSubtitle);

                        break;
                     // The button becomes add here. The reset at the top of update restores the
                     // change label when this holder is later bound to another type.
                     case PaymentMethod.NULL_PAYMENT:
                         isDefaultPrePaid = false;
                            ViewUtils.setTextViewText(this.titleTextView, PayMethodsAdapterOll.this.activity.getString(R.string.undefined_payment_method_text));
                            ViewUtils.setTextViewText(this.subtitleTextView, null);
                            this.subtitleTextView.setVisibility(View.GONE);

                            if (this.bt_change_pay_method != null) {
                                this.bt_change_pay_method.setText(R.string.add);
                            }


                        break;
                    // An unrecognised type shows the unknown-method text with no subtitle.
                    default:
                        isDefaultPrePaid = false;
                        ViewUtils.setTextViewText(this.titleTextView, PayMethodsAdapterOll.this.activity.getString(R.string.unknown_payment_method));
                        ViewUtils.setTextViewText(this.subtitleTextView, null);

                        break;
                }

                // Card rows only. Three checks follow, one for a professional card that is not
                // offline, one for a professional offline card and one for a personal card. Since
                // a personal row is never offline, exactly one of them applies to any card row.
                if (isDefaultPrePaid) {

                    this.pay_add_Section_tarjeta.setVisibility(View.GONE);

                        //si no es off y es de una empresa
                        if (removeBingodata==false && !PayMethodsAdapterOll.this.activity.isuserpersonal) {


                            this.pay_add_Section_pin.setVisibility(View.VISIBLE);
                            updatePinViews();
                            // removeBingodata is always false in this branch, so this returns an
                            // online permission: professional online when the activity has split,
                            // personal online otherwise.
                            Boolean canchange= getCanChangePayMethodCard(removeBingodata, PayMethodsAdapterOll.this.activity.hasSplit);

                            tolog("TEST PAY"+" bt_change_pay_method visible   "+canchange);

                            bt_change_pay_method.setVisibility( canchange? View.VISIBLE:View.GONE);

                            if (this.bt_change_pay_method != null) {

                                    this.bt_change_pay_method.setText(R.string.cambiar);
                                    // A changeable card row gets a PayOllCardOnlineClickListener
                                    // built around this holder, replacing the do-nothing listener.
                                    this.bt_change_pay_method.setOnClickListener(new PayOllCardOnlineClickListener(this));
                                }

                            }


                        //si es off y es de una empresa


                        if (Boolean.valueOf(removeBingodata) && !PayMethodsAdapterOll.this.activity.isuserpersonal) {
                            this.pay_add_Section_pin.setVisibility(View.VISIBLE);
                           // The IBAN add section needs both the personal offline change
                           // permission and the IBAN permission; if either is off it stays hidden.
                           Boolean ibanvisible= PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline() &&
                                    PayMethodsAdapterOll.this.appconfig.canChangeIbanPayment();

                            tolog("TEST PAY"+" ibanvisible  "+ibanvisible);
                           this.pay_add_Section_iban.setVisibility(ibanvisible?View.VISIBLE:View.GONE);




                            pay_add_Section_iban_action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });


                            // The button needs the personal offline change permission plus at
                            // least one of the Amex or credit card permissions; for example, Amex
                            // off and credit card on still shows it.
                            Boolean canchange=   PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline() &&
                                    ( PayMethodsAdapterOll.this.appconfig.canChangeAmexPayment() || PayMethodsAdapterOll.this.appconfig.canChangeCreditCardPayment()) ;

                            tolog("TEST PAY"+" canChange bt add caso offline no personal "+canchange);


                            bt_change_pay_method.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                                    bt_change_pay_method.setVisibility((canchange) ? View.VISIBLE : View.GONE);
                        }

                        if (PayMethodsAdapterOll.this.activity.isuserpersonal)
                        {
                            // Personal card rows always show the PIN section and the change
                            // button, with no configuration check.
                            this.pay_add_Section_pin.setVisibility(View.VISIBLE);
                            updatePinViews();
                            bt_change_pay_method.setVisibility(View.VISIBLE);
                        }
                } else {
                    // Rows that are not cards never show the PIN section.
                    this.pay_add_Section_pin.setVisibility(View.GONE);
                }

                // Offline bank account rows, which only professional users can have, get their own
                // rules: PIN hidden, the add-card section governed by the card permissions, and
                // the change button governed by the IBAN permissions.
                if (removeBingodata && type.contentEquals(PaymentMethod.BANK_ACCOUNT_ID)) {
                    this.pay_add_Section_pin.setVisibility(View.GONE);
                    //visibilidad de addtarjeta
                    Boolean tarjetavisible = PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline() &&
                            (PayMethodsAdapterOll.this.appconfig.canChangeAmexPayment()||PayMethodsAdapterOll.this.appconfig.canChangeCreditCardPayment()) ;
                    tolog("TEST PAY"+" tarjetavisible offline bank"+tarjetavisible);

                    // Same card rule as the professional offline card: personal offline permission
                    // plus the Amex or credit card permission.
                    if (tarjetavisible) {
                        this.pay_add_Section_tarjeta.setVisibility(View.VISIBLE);
                        this.pay_add_Section_tarjeta_title.setText(PayMethodsAdapterOll.this.activity.getResources().getString(R.string.pay_add_Section_tarjeta_title_tarjeta));

                        pay_add_Section_tarjeta_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                    } else {
                        this.pay_add_Section_tarjeta.setVisibility(View.GONE);
                    }


                    // True only with both the personal offline and IBAN permissions, the same pair
                    // that governs the IBAN section.
                    Boolean visibleChangeBank = getVisibilityBtChangeBank();
                    this.bt_change_pay_method.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    bt_change_pay_method.setVisibility(visibleChangeBank ? View.VISIBLE : View.GONE);
                }

            // The OFFLINE placeholder from the constructor reaches this block. It gets the
            // add-card section under the card permissions and the add-IBAN section under the IBAN
            // permissions, while the type switch has already relabelled its button add.
            if (removeBingodata && type.contentEquals(PaymentMethod.NULL_PAYMENT))
            {
                Boolean tarjetavisible = PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline() &&
                        (PayMethodsAdapterOll.this.appconfig.canChangeAmexPayment()||PayMethodsAdapterOll.this.appconfig.canChangeCreditCardPayment()) ;


                if (tarjetavisible) {
                    this.pay_add_Section_tarjeta.setVisibility(View.VISIBLE);
                    this.pay_add_Section_tarjeta_title.setText(PayMethodsAdapterOll.this.activity.getResources().getString(R.string.pay_add_Section_tarjeta_title_tarjeta));

                    pay_add_Section_tarjeta_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                } else {
                    this.pay_add_Section_tarjeta.setVisibility(View.GONE);
                }


                Boolean visibilityibanoffline =  PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline() &&
                        PayMethodsAdapterOll.this.appconfig.canChangeIbanPayment();
                this.pay_add_Section_iban.setVisibility(visibilityibanoffline?View.VISIBLE:View.GONE);

                pay_add_Section_iban_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }




            }  // fin update

        /**
         * Combines the personal offline change permission with the IBAN permission; only the
         * change button on offline bank account rows uses it.
         */
        private boolean getVisibilityBtChangeBank() {


            Boolean visible= PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline() &&
                    PayMethodsAdapterOll.this.appconfig.canChangeIbanPayment() ;
            PayMethodsAdapterOll.tolog("TEST PAY"+"   getVisibilityBtChangeBank "+visible);

            return visible;

        }

        /**
         * Picks one of four configuration flags. Offline with split gives professional offline,
         * offline without split gives personal offline, online with split gives professional
         * online, and online without split gives personal online. The two ifs are complementary,
         * so exactly one assignment runs, and offline is unboxed, so it must be non-null.
         */
        private boolean getCanChangePayMethodCard(Boolean offline,boolean isuserdual) {

                Boolean canchange=false;

            if (offline ) {
                if (isuserdual)
                    canchange=PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsProfesionalOffline();
                else
                    canchange=PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOffline();

                }
            if (offline==false) {

                    if (isuserdual)
                        canchange=PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsProfesionalOnline();
                    else
                        canchange=PayMethodsAdapterOll.this.appconfig.canChangePaymentMethodsPersonalOnline();



            }
            tolog("TEST PAY"+"   getCanChangePayMethodCard "+canchange+" offline "+offline+" isuserdual "+isuserdual);

            return canchange;
        }

        /**
         * Maps the static PIN code to a status text, an action label and a status background
         * colour. -100 and -1 show the undefined texts and hide the registration link. 1 is active
         * and 2 updating, each with its own colour, and 3, 4 and 5 share the blocked text and
         * colour. Any other code hides the link and leaves both texts empty with colour 0, which
         * setBackgroundColor draws as fully transparent.
         */
        private void updatePinViews() {
            String pinStateText = "";
            String pinActionText = "";
            Integer pinStateColor = 0;
            switch (PayMethodsAdapterOll.stateuser) {
                case -100:
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_undefined);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_undefined);
                    pinStateColor = Color.parseColor("#dedede");
                    this.tx_pin_link.setVisibility(View.GONE);
                    break;
                case -1: //Desconocido
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_undefined);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_undefined);
                    pinStateColor = Color.parseColor("#dedede");
                    this.tx_pin_link.setVisibility(View.GONE);
                    break;
                case 1://Activo
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_active);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_change);
                    pinStateColor = Color.parseColor("#d7edc7");
                    break;
                case 2://Procesando
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_updating);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_change);
                    pinStateColor = Color.parseColor("#fcd4b2");
                    break;
                case 3://Bloqueado
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_block);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_change);
                    pinStateColor = Color.parseColor("#edc7c7");
                    break;
                case 4:
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_block);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_change);
                    pinStateColor = Color.parseColor("#edc7c7");
                    break;
                case 5:
                    pinStateText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_state_pin_block);
                    pinActionText = PayMethodsAdapterOll.this.activity.getResources().getString(R.string.item_pay_methods_action_pin_change);
                    pinStateColor = Color.parseColor("#edc7c7");
                    break;
                default:
                    this.tx_pin_link.setVisibility(View.GONE);
                    break;
            }
            // Written for every code, so a reused row always has its PIN texts and colour
            // replaced.
            this.tx_pay_section_pin_state.setText(pinStateText);
            this.tx_pay_section_pin_state.setBackgroundColor(pinStateColor);
            this.tx_pay_section_pin_title.setText(pinActionText);
        }
    }


    /**
     * Builds the card title. The first four characters, or an empty string when the number is null
     * or shorter, go to CardValidator.validate. Results 0, 1 and 2 show the card type text with
     * the last four digits in brackets; for example, a number ending 4242 gives the type text
     * followed by (4242). Any other result shows the default card text. It sits on the outer class
     * and is reached from update through the holder's outer reference.
     */
    private void setCreditCardFields(String cardNumber,TextView textview) {

        String begin="";
        if (cardNumber != null && cardNumber.length() >= 4){
            begin=cardNumber.substring(0, 4);
        }

        int cardTypeInt = new CardValidator().validate(begin);


        textview.setVisibility(View.VISIBLE);
        String cardTypeText = CardValidator.getCardTypeText(cardNumber);

        switch (cardTypeInt) {
            case 0:
                textview.setText(cardTypeText + " (" + cardNumber.substring(cardNumber.length() - 4) + ")");
                break;
            case 1:
                textview.setText(cardTypeText + " (" + cardNumber.substring(cardNumber.length() - 4) + ")");
                break;
            case 2:
                textview.setText(cardTypeText + " (" + cardNumber.substring(cardNumber.length() - 4) + ")");
                break;
            default:
                textview.setText(R.string.default_card_text);
                break;
        }
    }


   /**
    * Empty listener that each holder's constructor gives to the button. As an instance field it is
    * initialised before any holder can be created, so it is never null when used.
    */
   private final View.OnClickListener NO_OP_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Nothing to do
        }
    };

    private class CardOnlineClickListener implements View.OnClickListener {

        public CardOnlineClickListener() {

        }

        @Override
        public void onClick(View v) {
        }
    }




}
