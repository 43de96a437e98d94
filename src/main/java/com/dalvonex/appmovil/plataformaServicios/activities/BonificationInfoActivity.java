/*
 * Shows the bonification rules for a service as a list of items, each with a tier icon. The
 * optional service type comes from the launching Intent and is read in onCreate, which also sets
 * up the list and, for two specific types, an extra info text. After BaseActivity reports its
 * first load, doGetBonificationRules requests the rules, filtered by service type when one is
 * given. It turns each rule into a list item, using the server's texts when present and otherwise
 * building the title and subtitle from the rule's amounts, unit and minimum. The item list is
 * shared between the adapter and the network callback, which appends to it and then refreshes the
 * adapter.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.BonificationRule;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BonificationInfoActivity extends BaseActivity {

    /**
     * Extras key a caller uses to pass the service type; when it is absent the rules are requested
     * without a service filter.
     */
    public static final String SERVICE_TYPE_KEY = "serviceTypeKey";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter in onCreate; the rules callback appends to it and then
     * notifies the adapter, so it must exist before the request runs.
     */
    private List<LinkableListItem> recyclerViewItems;
    private LinkableListAdapter adapter;
    private ImageView closeImageView;
    /**
     * Service type code read from the Intent extras; null means no filter and no extra info text,
     * while "3" and "8" also change the texts shown here.
     */
    private String serviceType;
    private TextView extraDiscountInfoText;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.BonificationInfoActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonification_info);

        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.BonificationInfoActivity));

        // Must run before the info text setup and before the rules request, since both branch on
        // serviceType.
        setDataFromExtras(getIntent());

        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                onBackPressed();
            }
        });
        // The close icon handles going back on this screen, so the inherited back icon is hidden
        // when the base layout provides one.
        if (backImageView != null)
            backImageView.setVisibility(View.GONE);

        recyclerViewItems = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new LinkableListAdapter(this, R.layout.bip_you_bonification_item, recyclerViewItems);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        final DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        drawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);

        extraDiscountInfoText = findViewById(R.id.areas_discount_info_text);

        // With no service type the text view keeps what the layout defines; otherwise it starts
        // cleared and hidden, and only the matching types below show it.
        if (serviceType != null) {
            extraDiscountInfoText.setText("");
            extraDiscountInfoText.setVisibility(View.GONE);

            if (serviceType.contentEquals("8")) {
                extraDiscountInfoText.setText(R.string.areas_discount_selective_text);
                extraDiscountInfoText.setVisibility(View.VISIBLE);
            }
            if(serviceType.contentEquals("3")){

                String sabamsg = getString(R.string.parking_saba_msg_extra_ahorro);

                int pos = sabamsg.indexOf("www.");
                int len = sabamsg.length();
                tolog("pos www " + pos);

                Editable msg = Editable.Factory.getInstance().newEditable(sabamsg);
                if(pos>0 && len>0) {
                    msg.setSpan(new StyleSpan(Typeface.BOLD), pos, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.teal_blue)), pos, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    extraDiscountInfoText.setText(msg);
                }else
                    extraDiscountInfoText.setText(sabamsg);

                extraDiscountInfoText.setVisibility(View.VISIBLE);

                // The whole text is clickable, not only the highlighted part, and it opens the web
                // address through ACTION_VIEW.
                extraDiscountInfoText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.saba.es"));
                        startActivity(i);
                    }
                });

            }
        }
    }

    /**
     * The rules request starts only after the base class finishes its first load, not from
     * onCreate.
     */
    @Override
    public void onFirstLoadCompleted() {
        super.onFirstLoadCompleted();

        doGetBonificationRules();
    }

    private void doGetBonificationRules() {

        MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS_V3);
        Call<List<BonificationRule>> getBonificationRulesCall;

        // Both variants pass the session language; only the first also filters by service type.
        if (serviceType != null)
            getBonificationRulesCall = mapsAPI.getBonificationRules(serviceType, session.getLanguage());
        else
            getBonificationRulesCall = mapsAPI.getBonificationRules(session.getLanguage());

        // Placeholder spinner over the list; success removes it first, before checking the
        // response, so it also goes away for error responses and empty bodies.
        final ProgressBar progressBar = Common_operations.attachPlaceHolderProgressBar(recyclerView, R.color.mostaza, 32);

        getBonificationRulesCall.enqueue(new BaseCallback<List<BonificationRule>>(this) {
            @Override
            public void success(Call<List<BonificationRule>> call, Response<List<BonificationRule>> response) {
                Common_operations.removePlaceHolderProgressBar(progressBar);

                // An error response, or a null or empty body, leaves the list empty with no
                // message.
                if (response.errorBody() != null || !response.isSuccessful())
                    return;
                List<BonificationRule> rules = response.body();

                if (rules == null || rules.isEmpty())
                    return;

                // Each rule becomes one item, in server order; items are appended, so running this
                // again would duplicate entries.
                for (BonificationRule rule : rules) {

                    tolog("BONIFICATION RULE " + rule.toString());

                    LinkableListItem item = new LinkableListItem();
                    String serverTitle = rule.getTexto_titulo();
                    String serverSubtitle = rule.getTexto_subtitulo();

                    // Use the texts sent by the server when present, otherwise build them from the rule
                    if (serverTitle != null && !serverTitle.isEmpty())
                        item.setTitle(serverTitle);
                    else
                        item.setTitle(getBonificationTitle(rule));

                    if (serverSubtitle != null && !serverSubtitle.isEmpty())
                        item.setSubtitle(serverSubtitle);
                    else
                        item.setSubtitle(getBonificationSubtitle(rule));

                    // Unknown rule types give 0 here, yet the image is still flagged as shown.
                    item.setImageId(getBonificationImage(rule));
                    item.setShowImage(true);
                    recyclerViewItems.add(item);
                }

                // One full refresh once all rules are appended.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail(Call<List<BonificationRule>> call, Throwable throwable) {

            }
        });
    }

    /**
     * Builds the title from the amount range: equal amounts give the "equal" text, different ones
     * "between", only an upper amount "below", only a lower one "above", and neither gives null.
     * For unit "L" amounts are shown in cents, so 0.05 to 0.10 reads "5" and "10"; other units use
     * String.valueOf, so 3.0 reads "3.0". Both strings are built up front, but each is used only
     * when its amount is non-null.
     */
    private String getBonificationTitle(BonificationRule rule) {

        String sufix_bonification = getString(R.string.bonification_info_init_text);

        String amountFormatted = "L".equalsIgnoreCase(rule.getUnit()) ?
                getAmountInCents(rule.getAmountFrom()) :
                String.valueOf(rule.getAmountFrom());

        String amountFormattedto = "L".equalsIgnoreCase(rule.getUnit()) ?
                getAmountInCents(rule.getAmountTo()) :
                String.valueOf(rule.getAmountTo());

        String text_in_between = null;

        if (rule.getAmountFrom() != null && rule.getAmountTo() != null) {

            if (rule.getAmountFrom().equals(rule.getAmountTo())) { //=
                text_in_between = getString(R.string.bonification_info_equal_values, amountFormatted);
            } else { //BETWEEN

                text_in_between = getString(R.string.bonification_info_between_value, amountFormatted, amountFormattedto);
            }
        }

        if (rule.getAmountFrom() == null && rule.getAmountTo() != null) { //BELOW

            text_in_between = getString(R.string.bonification_info_below_value, amountFormattedto);
        }

        if (rule.getAmountFrom() != null && rule.getAmountTo() == null) { //ABOVE

            text_in_between = getString(R.string.bonification_info_above_value, amountFormatted);
        }

        String typeSufix = "";
        String unit = rule.getUnit() != null ? rule.getUnit() : "";

        // The suffix is chosen by exact match; a null unit becomes "" and gets the generic suffix.
        // This suffix is not used for service type "3".
        switch (unit) {

            case "L":
                typeSufix = getString(R.string.bonification_info_type_fuel);
                break;
            case "P":
                typeSufix = getString(R.string.bonification_info_type_percentage);
                break;
            default:
                typeSufix = getString(R.string.bonification_info_type_generic);
                break;
        }

        if (text_in_between != null) {

            // Service type "3" puts the init text and a space before the range text and the
            // parking suffix after it; other types append the unit suffix directly to the range
            // text.
            if (serviceType != null && serviceType.contentEquals("3")) {
                // Parking services use their own suffix
                return sufix_bonification + " " + text_in_between + getString(R.string.bonification_info_type_percentage_parking);
            } else
                return text_in_between + typeSufix;

        } else
            return null;
    }

    /**
     * A positive minimum fills the minimum text with String.valueOf of that amount. A zero or
     * negative minimum shows the "no minimum" text, and a null minimum gives a null subtitle.
     */
    private String getBonificationSubtitle(BonificationRule rule) {

        String text_in_between = null;

        if (rule.getAmountMin() != null) {

            if (rule.getAmountMin() > 0) {

                text_in_between = getResources().getString(R.string.bonification_info_amount_min,
                        String.valueOf(rule.getAmountMin()));

            } else { //If amountMin == 0 is as if there were no restrictions (but mark that there is no minimum)

                text_in_between = getResources().getString(R.string.bonification_info_amount_min_none);
            }

            return text_in_between;
        } else
            return null;
    }

    /**
     * This is the default way to convert double amounts to amounts of cents
     * to avoid including the decimal part, specially on amount of fuel
     *
     * @param amount the amount as double
     * @return amount of cents as a String to use it instead, or an empty String if amount is null
     */
    private String getAmountInCents(final Double amount) {

        if (amount == null)
            return "";

        // The int cast truncates toward zero, so 1.239 becomes 123.9 and then "123"; fractions of
        // a cent are dropped, not rounded.
        final double amountInCents = amount * 100;
        return String.valueOf((int) amountInCents);
    }

    /**
     * Maps rule types 1 to 4 to tier icons; any other type gives 0, which is not a drawable id.
     */
    private int getBonificationImage(BonificationRule rule) {

        tolog("bonificationRule " + rule);

        switch (rule.getType()) {

            case 1:
                return R.drawable.gold_saving_icon;
            case 2:
                return R.drawable.silver_saving_icon;
            case 3:
                return R.drawable.bronze_saving_icon;
            case 4:
                return R.drawable.platino_saving_icon;

            default:
                return 0;

        }
    }

    /**
     * Same type-to-tier mapping as the icon, but returns resolved colours, with 0 for other types.
     */
    private int getBonificationImageColor(BonificationRule rule) {

        switch (rule.getType()) {

            case 1:
                return getResources().getColor(R.color.gold);
            case 2:
                return getResources().getColor(R.color.silver);
            case 3:
                return getResources().getColor(R.color.bronze);
            case 4:
                return getResources().getColor(R.color.platino);

            default:
                return 0;
        }
    }

    private void setDataFromExtras(Intent intent) {

        // With no Intent or no extras, serviceType stays null, which later selects the unfiltered
        // request.
        if (intent == null || intent.getExtras() == null)
            return;

        serviceType = intent.getExtras().getString(SERVICE_TYPE_KEY, null);
        tolog("BonificationInfoActivity serviceType " + serviceType);
    }
}
