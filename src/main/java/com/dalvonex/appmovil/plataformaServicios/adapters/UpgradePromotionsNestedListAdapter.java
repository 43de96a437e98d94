/*
 * Binds a list of UpgradePromotion items into expandable cards and tracks at most one selected
 * (expanded) position in selectedItemPosition. Taps on the action button or the arrow go through
 * setSelectedItem, which toggles the selection, rebinds the old and new rows and reports to the
 * optional Listener. update() then shows the details group, the amounts and the contract or
 * activate button text only for the selected row. Each card shows a header price, a combined
 * service-plus-device amount and a delivery amount, each as a language-formatted amount with tax
 * text or as the "free" string. Zero-cost items whose plan name is "Promocion" swap the button's
 * behaviour for a promo-code field whose value is passed to the owning BaseActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ComplexAmount;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradePromotion;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

/**
 * el recycled que muestra una lista de promociones de actualización
 */

public class UpgradePromotionsNestedListAdapter extends RecyclerView.Adapter<UpgradePromotionsNestedListAdapter.ViewHolder> {

    /**
     * The application context is used for inflation, strings and amount formatting, while
     * baseActivity is kept for the promo-code value and its verification call.
     */
    private final Context context;
    private final BaseActivity baseActivity;
    private final Listener listener;

    private final int viewId;
    private final List<UpgradePromotion> items;
    /**
     * -1 means no row is selected, the same value as RecyclerView.NO_POSITION that the rest of the
     * class compares against.
     */
    private int selectedItemPosition;

    /**
     * Assigned in update() from the bound holder's adapter field whenever that holder's row is the
     * selected one.
     */
    private UpgradePromotionsSubListAdapter selectedItemSubListAdapter;
    /**
     * Holds the last tax string fetched by any holder, because it is a field of the outer adapter
     * shared by all rows.
     */
    private String adtax;

    /**
     * Every constructor ends in the five-argument one; the defaults are the
     * upgrade_promotion_list_item layout, an empty ArrayList and a null listener.
     */
    public UpgradePromotionsNestedListAdapter(BaseActivity baseActivity) {
        this(baseActivity, null);
    }

    public UpgradePromotionsNestedListAdapter(BaseActivity baseActivity, Listener listener) {
        this(baseActivity, R.layout.upgrade_promotion_list_item, listener);
    }

    public UpgradePromotionsNestedListAdapter(BaseActivity baseActivity, int viewId, Listener listener) {
        this(baseActivity, viewId, new ArrayList<UpgradePromotion>(), listener);
    }

    public UpgradePromotionsNestedListAdapter(BaseActivity baseActivity, List<UpgradePromotion> items, Listener listener) {
        this(baseActivity, R.layout.upgrade_promotion_list_item, items, listener);
    }

    /**
     * The list is stored by reference, so rows only reflect the caller's changes to it after a
     * notify call on this adapter.
     */
    public UpgradePromotionsNestedListAdapter(BaseActivity baseActivity, int viewId, List<UpgradePromotion> items, Listener listener) {
        this.baseActivity = baseActivity;
        this.context = baseActivity.getApplicationContext();
        this.viewId = viewId;
        this.items = items;
        this.selectedItemPosition = -1;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(viewId, parent, false);
        return new ViewHolder(view);
    }

    public UpgradePromotion getSelectedItem() {
        // Returns null when nothing is selected, so callers must handle the collapsed state.
        return selectedItemPosition != RecyclerView.NO_POSITION ? items.get(selectedItemPosition) : null;
    }

    /**
     * Toggles the selection. For example, with row 2 selected, selecting 5 stores 5, rebinds rows
     * 5 and 2, and reports (5, item 5) to the listener. Selecting 5 again clears the selection and
     * rebinds row 5 without calling the listener.
     */
    public void setSelectedItem(int position) {
        int oldPosition = selectedItemPosition;

        if (oldPosition != position) {
            selectedItemPosition = position;

            if(position != RecyclerView.NO_POSITION)
                notifyItemChanged(position);

            if(listener != null)
                listener.notifyItemSelected(position, getSelectedItem());
        }
        else {
            // Collapsing the current row does not notify the listener.
            selectedItemPosition = RecyclerView.NO_POSITION;
        }

        // Rebinds the previously selected row so that it collapses; on a collapse this is the same
        // row that was tapped.
        if(oldPosition != RecyclerView.NO_POSITION)
            notifyItemChanged(oldPosition);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        UpgradePromotion item = items.get(position);
        viewHolder.update(item);
    }

    /**
     * One card, registered as the click handler for the button, the whole card, the overlay view
     * and the arrow. onClick acts only on the button and the arrow.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView titleTextView;
        private final TextView nameTitleTextView;
        private final TextView subtitleTextView;
        private final TextView mainValueTextView;
        private final TextView txtPlanTextView;
        private final TextView ventajasTextView;
        private final TextView mainValueDescriptionTextView;

        private final TextView serviceAmountTextView;
        private final TextView serviceAmountLabelTextView;
        private final TextView deliveryAmountTextView;
        private final TextView deliveryAmountLabelTextView;
        private final LinearLayout svcLinearLayout;
        private final ImageView arrowImageView;

        private final TextView descriptionMainValueTextView;
        private final TextView txpromoinfo;
        private final EditText edittxpromocode;
        private final Group detailsGroup;
        private final View recyclerViewClickableView;
        private RecyclerView recyclerView;
        private UpgradePromotionsSubListAdapter adapter;
        private final Button actionButton;
        private LinearLayoutManager layoutManager;
        private TextView deviceAmountTextView;
        /**
         * Rebuilt on every bind so that it has one entry per service of the bound item.
         */
        private ImageView[] svcImgViews;

        public ViewHolder(View itemView){
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_textView);
            nameTitleTextView = (TextView) itemView.findViewById(R.id.nameTitle_textView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle_textView);
            mainValueTextView = (TextView) itemView.findViewById(R.id.main_value_textView);
            txtPlanTextView = (TextView) itemView.findViewById(R.id.txtPlan_textView);
            ventajasTextView = (TextView) itemView.findViewById(R.id.ventajas_textView);
            mainValueDescriptionTextView = (TextView) itemView.findViewById(R.id.main_value_description_textView);
            serviceAmountTextView = (TextView) itemView.findViewById(R.id.service_amount_textView);
            serviceAmountLabelTextView = (TextView) itemView.findViewById(R.id.service_amount_label_textView);
            deliveryAmountTextView = (TextView) itemView.findViewById(R.id.delivery_amount_textView);
            deliveryAmountLabelTextView = (TextView) itemView.findViewById(R.id.delivery_amount_label_textView);
            svcLinearLayout = (LinearLayout) itemView.findViewById(R.id.svc_layout);
            arrowImageView = (ImageView) itemView.findViewById(R.id.arrow_imageView);
            descriptionMainValueTextView = (TextView) itemView.findViewById(R.id.main_value_description_textView);
            txpromoinfo = (TextView) itemView.findViewById(R.id.txinfopromocode);
            edittxpromocode= (EditText) itemView.findViewById(R.id.edittextpromocode);

            detailsGroup = (Group) itemView.findViewById(R.id.details_group);
            recyclerViewClickableView = itemView.findViewById(R.id.recyclerView_clickable_view);
            actionButton = (Button) itemView.findViewById(R.id.action_button);
            // The card and overlay clicks reach onClick but match neither of its branches.
            actionButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            recyclerViewClickableView.setOnClickListener(this);
            arrowImageView.setOnClickListener(this);

        }

        /**
         * Adds whichever of the two totals are present. For example, service 10.0 and device 5.5
         * give 15.5, which is formatted for the session language and followed by a space and the
         * tax text. If both amount objects are null, or both totals are null, the label is hidden
         * and the text is cleared. A sum of 0 shows the free string, uppercased when the flag is
         * true.
         */
        public void formatAmounCombinedtSection(TextView labelTextView, TextView amountTextView, ComplexAmount serviceAmount,ComplexAmount deviceAmount, boolean lowercase) {
            // Suma el monto del servicio y el del dispositivo
            Double total = null;
            if (serviceAmount==null && deviceAmount==null){
                labelTextView.setVisibility(View.GONE);
                ViewUtils.setTextViewText(amountTextView, null);
            }else{

                Double serviceAmountAux = serviceAmount != null ? serviceAmount.getTotalAmount() : null;
                Double deviceAmountAux = deviceAmount != null ? deviceAmount.getTotalAmount() : null;
                if(serviceAmountAux != null && deviceAmountAux != null)   {
                    total=   serviceAmountAux.doubleValue() + deviceAmountAux.doubleValue();
                }else if(serviceAmountAux == null && deviceAmountAux != null)
                    total= deviceAmountAux ;
                else if(serviceAmountAux != null && deviceAmountAux == null)
                    total=serviceAmountAux;
                if(total == null){
                    labelTextView.setVisibility(View.GONE);
                    ViewUtils.setTextViewText(amountTextView, "");
                }else if(total== 0){
                    String freeText = context.getString(R.string.free);

                    labelTextView.setVisibility(View.VISIBLE);
                    amountTextView.setVisibility(View.VISIBLE);
                    if(lowercase) {
                        freeText = freeText.toUpperCase();
                    }
                    ViewUtils.setTextViewText(amountTextView, freeText);
                }else {
                    labelTextView.setVisibility(View.VISIBLE);
                    amountTextView.setVisibility(View.VISIBLE);
                    String totalAmountText = Common_operations.formatAmount(total,SessionData.getInstance(context).getLanguage());

                    ViewUtils.setTextViewText(amountTextView, totalAmountText);
                    adtax = context.getResources().getString(R.string.tax);;
                    amountTextView.append(" "+adtax);
                }
            }
        }

        /**
         * The three-argument overload defaults to uppercasing the free text.
         */
        public void formatAmountSection(TextView labelTextView, TextView amountTextView, ComplexAmount amount) {
            formatAmountSection(labelTextView, amountTextView, amount, true);
        }

        /**
         * Paid amounts get the tax text appended directly (it starts with its own space), unlike
         * the other amount sections. A total of 0 shows the "free" string instead. The label is only made visible
         * here, never hidden.
         */
        public void formatHeaderAmountSection(TextView labelTextView, TextView amountTextView, UpgradePromotion item, boolean lowercase) {
            ComplexAmount amount = item.getAmount();
            String totalAmountText = null;

            if(amount != null && amount.getTotalAmount() != null) {
                double totalAmount = amount.getTotalAmount();

                labelTextView.setVisibility(View.VISIBLE);
                if(totalAmount != 0 ) {
                    totalAmountText = Common_operations.formatAmount(totalAmount,SessionData.getInstance(context).getLanguage());

                    adtax = context.getResources().getString(R.string.tax);
                    totalAmountText += adtax;
                }else {
                    totalAmountText = context.getString(R.string.free);
                    if(lowercase) {
                        totalAmountText = totalAmountText.toUpperCase();
                    }
                }
            }

            // With no usable amount the text is set to null, and the label's visibility is left as
            // it was.
            SpannableString ssAmount= totalAmountText != null ? new SpannableString(totalAmountText) : null;

            ViewUtils.setTextViewText(amountTextView, ssAmount);
        }

        /**
         * amount must be non-null because it is dereferenced directly. A null total hides the
         * label and clears the text. A zero total shows the free string, and any other total shows
         * the formatted value followed by a space and the tax text.
         */
        public void formatAmountSection(TextView labelTextView, TextView amountTextView, ComplexAmount amount, boolean lowercase) {
            if(amount.getTotalAmount() != null) {
                Double totalAmount = amount.getTotalAmount();
                labelTextView.setVisibility(View.VISIBLE);
                amountTextView.setVisibility(View.VISIBLE);
                if(totalAmount == null){
                    labelTextView.setVisibility(View.GONE);
                    ViewUtils.setTextViewText(amountTextView, "");
                }else if (totalAmount== 0 ) {
                    String freeText = context.getString(R.string.free);
                    if(lowercase) {
                        freeText = freeText.toUpperCase();
                    }

                    ViewUtils.setTextViewText(amountTextView, freeText);
                } else {
                    String totalAmountText = Common_operations.formatAmount(totalAmount,SessionData.getInstance(context).getLanguage());

                    ViewUtils.setTextViewText(amountTextView, totalAmountText);

                    adtax = context.getResources().getString(R.string.tax);
                    amountTextView.append(" "+adtax);
                }
        }else {
                labelTextView.setVisibility(View.GONE);
                ViewUtils.setTextViewText(amountTextView, null);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener receives the details group's visibility before the toggle, so it can
            // tell whether the row was expanded or collapsed when the button was pressed.
            if(v == actionButton) {
                if(listener != null) {
                    int position = getAdapterPosition();
                    // A holder that is not bound to a row reports NO_POSITION; returning here
                    // keeps items.get from being called with it.
                    if (position == RecyclerView.NO_POSITION) return;
                    listener.notifyActionButtonPressed(position, items.get(position), detailsGroup.getVisibility());
                    setSelectedItem(getAdapterPosition());
                }
            }
            else if(v == arrowImageView) {
                // The arrow is visible only on the selected row, so this clears the activity's
                // promo code and collapses that row.
                baseActivity.setPromoCode(null);
                setSelectedItem(getAdapterPosition());
            }
        }




        /**
         * The generic bind runs first, then the selection branch, then the promo branch, which
         * overrides the button text and click listener. Because holders are recycled, each branch
         * resets the visibilities and listeners that the other branch changes.
         */
        public void update(final UpgradePromotion item) {

            if(item == null) {
                return;
            }

            List<AppConfiguration.StatedService> svcItems = item.getServices();

            // log para depurar promociones.
            TrackableActivity.tolog("PROMOTIONS ADAPTER ITEM img" + item.getUrlImagen());

            // Background.
            if(UpgradePromotion.FREQUENT_USE_ID.equalsIgnoreCase(item.getCode())) {
                // Items whose code matches FREQUENT_USE_ID, ignoring case, get the background with
                // a shadow.
                itemView.setBackgroundResource(R.drawable.upgrade_promotion_background_with_shadow);    // con sombra
            }else{
                itemView.setBackgroundResource(R.drawable.upgrade_promotion_background);
            }

            // Main.
            ViewUtils.setImageView(imageView, item.getUrlImagen());
            ViewUtils.setTextViewText(titleTextView, item.getAlcance());
            ViewUtils.setTextViewText(subtitleTextView, item.getTxtBrevePlan());
            ViewUtils.setTextViewText(nameTitleTextView, item.getNombrePlan());
            ViewUtils.setTextViewText(txtPlanTextView, item.getTxtPlan());
            // The advantages text is parsed as HTML before it is shown.
            ViewUtils.setTextViewText(ventajasTextView, Html.fromHtml(item.getVentajasPlan()));

            // MainValue.
            ViewUtils.setTextViewText(descriptionMainValueTextView, item.getUnidadCostePlan());

            // Rebuilds the service icon row: the old children are removed and one weighted
            // ImageView per service is added, with its id set to its index. svcItems must be
            // non-null.
            svcLinearLayout.removeAllViewsInLayout();
            for (int i = 0; i < svcItems.size(); i++) {
                System.out.println("------"+i+"---------");
                ImageView svcImageView=new ImageView(context);
                svcImageView.setId(i);
                svcImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                svcLinearLayout.addView(svcImageView);
            }
            svcLinearLayout.forceLayout();
            // The children are collected back into the array in order. For example, with 3
            // services there are children 0, 1 and 2, and icon i receives service i's image URL.
            final int chidCount= svcLinearLayout.getChildCount();
            svcImgViews = new ImageView[chidCount];
            for (int i=0;i<chidCount;i++){
                View view=svcLinearLayout.getChildAt(i);
                svcImgViews[i]= (ImageView) view;
            }
            int i=-1;
            for (AppConfiguration.StatedService serviceImage:svcItems) {
                ViewUtils.setImageView(svcImgViews[++i], serviceImage.getUrlImagen());
            }

            // This call only ever makes the label visible; the block below decides its final
            // visibility.
            formatHeaderAmountSection(mainValueDescriptionTextView, mainValueTextView, item, false);

            // se oculta la etiqueta cuando es promocion sin costo
            if(item.getAmount() != null && item.getAmount().getTotalAmount() != null && item.getAmount().getTotalAmount() != 0){
                // The label is shown only when the total is present and nonzero.
                mainValueDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mainValueDescriptionTextView.setVisibility(View.GONE);
            }



            // Montos de servicios y dispositivos, y de envio.
            formatAmounCombinedtSection(serviceAmountLabelTextView, serviceAmountTextView, item.getServiceAmount(),item.getDeviceAmount(), true);

            // The two-argument overload dereferences its amount, so getDeliveryAmount must be
            // non-null here.
            formatAmountSection(deliveryAmountLabelTextView, deliveryAmountTextView, item.getDeliveryAmount());



            // Sub Main.
            if(selectedItemPosition == getAdapterPosition()) {
                // The expanded row shows its details. The button reads "upgrade to contract" when
                // the total is above 0 and "activate" otherwise.
                selectedItemSubListAdapter = adapter;
                detailsGroup.setVisibility(View.VISIBLE);
                if(item.getAmount() != null && item.getAmount().getTotalAmount() != null && item.getAmount().getTotalAmount()>0)
                     actionButton.setText(R.string.upgrade_to_contract);
                else
                    actionButton.setText(R.string.activate);
                arrowImageView.setVisibility(View.VISIBLE);
            }
            else {
                // Collapsed rows also hide the amount labels and values that the format methods
                // made visible, so amounts appear only in the expanded row.
                detailsGroup.setVisibility(View.GONE);
                actionButton.setText(R.string.upgrade_more_info);
                arrowImageView.setVisibility(View.GONE);
                serviceAmountLabelTextView.setVisibility(View.GONE);
                deliveryAmountLabelTextView.setVisibility(View.GONE);
                serviceAmountTextView.setVisibility(View.GONE);
                deliveryAmountTextView.setVisibility(View.GONE);
            }

            // Promociones sin costo
            Integer costoamount = item.getAmount() != null && item.getAmount().getTotalAmount() != null ? item.getAmount().getTotalAmount().intValue() : null;
            // costoamount is truncated by intValue, so a total of 0.5 becomes 0 and also takes
            // this branch when the plan name equals the literal.
            if(item.getNombrePlan() !=null && item.getNombrePlan().contentEquals("Promocion") && costoamount != null && costoamount==0)
            {
                //Oculta txtplan,subtitulo,servicios
                txtPlanTextView.setVisibility(View.GONE);
                subtitleTextView.setVisibility(View.GONE);
                svcLinearLayout.setVisibility(View.GONE);
                final String tl="PROMOTIONS ADAPTER ITEM promocion";
                TrackableActivity.tolog(tl+item.getNombrePlan());
                //Actualiza texto de boton promocional
              String btntext = context.getString(R.string.servicelistpromobttext);
              actionButton.setText(btntext);
                // The holder's own handler is replaced, so a button tap verifies the code instead
                // of toggling the selection.
                actionButton.setOnClickListener(null);

              String mainvalue =item.getUnidadCostePlan();
              // The formatted header amount is overwritten with the unit-cost text.
              mainValueTextView.setText((mainvalue));
                String txtmsg = context.getString(R.string.servicelistpromomsg);
              txpromoinfo.setText(txtmsg);
                txpromoinfo.setVisibility(View.VISIBLE);
                edittxpromocode.setVisibility(View.VISIBLE);
                edittxpromocode.setHint("Ej. DORA2020");

                // Restores the code kept on the activity so that rebinding the row does not lose
                // the typed value; tapping the arrow clears it.
                if(baseActivity.getPromoCode()!=null){
                    edittxpromocode.setText(baseActivity.getPromoCode());
                }else{
                    edittxpromocode.setText("");
                }

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String codigopromo= edittxpromocode.getText().toString();
                        // Only a non-empty code is sent, together with the item and the position
                        // at tap time.
                        final int position =getAdapterPosition();
                        if (codigopromo!=null && codigopromo.length()>0){
                            baseActivity.doVerifypromotionalcode(codigopromo,item,position);
                        }

                    }
                });
            }else{
                //oculta etiqueta - txpromoinfo - Codigo Promocional - edittxpromocode
                txpromoinfo.setVisibility(View.GONE);
                edittxpromocode.setVisibility(View.GONE);
                // Undoes the promo branch for a recycled holder by showing the service row again
                // and reattaching the holder's own click handler.
                svcLinearLayout.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this);
            }
        }
    }

    /**
     * notifyItemSelected fires only when a different row becomes selected.
     * notifyActionButtonPressed receives the details group's visibility as it was before the
     * selection toggle.
     */
    public interface Listener {
        void notifyItemSelected(int position, UpgradePromotion item);
        void notifyActionButtonPressed(int position, UpgradePromotion item, int currentVisibility);
    }
}
