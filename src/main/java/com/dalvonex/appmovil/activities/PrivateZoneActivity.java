/*
 * Shows a customer's delivery rules in two tabs, configuration rules and per-day rules, and sends
 * edited rules back to the billing service. onCreate reads the current-rules flag and the rule
 * order from the intent, builds the pager with both fragments, and starts the rules request. It
 * also starts the obes configuration request when the cache holds none. Each request raises a
 * shared connection counter through callStarted and lowers it in callFinished; when the counter
 * reaches zero the loading animation stops and both fragments are refreshed from deliveryRule.
 * Fragment callbacks merge their edits with the other tab's rules and post the combined list,
 * whose reply replaces deliveryRule and is marked as future.
 */
package com.dalvonex.appmovil.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CustomCallback;
import com.dalvonex.appmovil.api.CustomCallbackV2;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.model.DeliveryRule;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.Rule;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.PrivateZoneDaysFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.PrivateZoneRulesFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.FragmentUtilsInterface;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PrivateZoneActivity extends BaseActivity
    implements FragmentUtilsInterface, PrivateZoneDaysFragment.Callback, PrivateZoneRulesFragment.Callback {

    /**
     * Rule-set state values compared against deliveryRule.getEstado(). Only the future value
     * changes the screen, by showing the link to the current rules; a successful modification
     * always sets this value.
     */
    public static final int ESTADO_REGLA_REPARTO_PASADA = 0;
    public static final int ESTADO_REGLA_REPARTO_VIGENTE = 1;
    public static final int ESTADO_REGLA_REPARTO_FUTURA = 2;
    /**
     * Intent extra keys. A true GET_CURRENT_RULES makes both fragments receive false instead of
     * the client's modify permission. RULES_ORDEN selects which rule order to request, with -1
     * meaning the request without an order.
     */
    public static final String GET_CURRENT_RULES = "getCurrentRules";
    public static final String RULES_ORDEN = "rulesOrden";

    public static final String RULES_INFO_TAB = "rulesInfoTab";
    public static final String DAYS_INFO_TAB = "daysInfoTab";
    private boolean currentRules;
    private int rulesOrden;

    private ProgressDialog progressDialog;
    /**
     * Number of requests in flight. The loading animation starts when it goes from 0 to 1, and
     * content refreshes when it returns to 0.
     */
    private int connections = 0;

    //Fragments
    private PrivateZoneRulesFragment privateZoneRulesFragment;
    private PrivateZoneDaysFragment privateZoneDaysFragment;

    private DeliveryRule deliveryRule;
    private List<Rule> configRules;
    private List<Rule> dayRules;

    private ViewGroup currentRulesLayout;
    private TextView currentRulesTextView;

    private FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Se encarga de construir el ViewPager.
     */
    private void buildViewPager() {
        // Crear el adapter
        pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                // Both fragments are created once in onCreate and reused, so position 0 returns
                // the rules fragment and any other position returns the days fragment.
                if (position == 0) {
                    fragment = privateZoneRulesFragment;
                } else {
                    fragment = privateZoneDaysFragment;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getString(R.string.private_zone_rules_tab_title);
                } else {
                    return getString(R.string.private_zone_days_tab_title);
                }
            }
        };

        // Asignar adapter al ViewPager
        viewPager.setAdapter(pagerAdapter);

        // A limit of 1 keeps the neighbouring page alive, so with only two pages both fragments
        // stay attached while switching tabs.
        viewPager.setOffscreenPageLimit(1);

        // The count is fixed at 2, so this always picks fixed tabs.
        tabLayout.setTabMode(pagerAdapter.getCount() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Custom views are set after setupWithViewPager, because that call creates the tabs that
        // getTabAt returns.
        setViewPagerCustomViews();

        viewPager.setCurrentItem(0);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Registra el inicio de una llamada al servicio y arranca la animación de carga si es la primera.
     * @param call llamada iniciada
     */
    private void callStarted(final Call call) {
        String message = "Iniciada llamada al servicio: " + call.request().url();
        connections++;
        // Only the first concurrent call starts the animation. For example, with the rules and
        // obes requests both in flight the counter is 2 and the animation was started once.
        if (connections == 1) {
            Common_operations.startLoadAnimation(progressDialog);
        }
    }

    /**
     * Finaliza el estado de carga a menos que existan llamadas pendientes de finalizar.
     */
    private void callFinished(final Call call) {
        String message = "Finalizada llamada al servicio: " + call.request().url();
        connections--;
        // The last call to finish both stops the animation and refreshes the fragments, so a
        // failed request still triggers a refresh with whatever deliveryRule currently holds.
        if (connections == 0) {
            Common_operations.stopLoadAnimation(progressDialog);
            updateFragmentsContent();
        }
    }

    private void doGetObesConfiguration() {

        // The request runs only when the cache has no list or an empty one, so a loaded list is
        // reused across screens.
        if(cache.getObesConfigurationList() == null || cache.getObesConfigurationList().isEmpty()){

            CrmAPI crmAPI = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);

            Common_operations.startLoadAnimation(progressDialog);

            Call<ServiceResponse<String>> call = crmAPI.getObesClienteDatos(session.getToken(), session.getLanguage());

            callStarted(call);

            call.enqueue(new CustomCallback<ServiceResponse<String>>(this, progressDialog, 0) {


                @Override
                public void fail(Call<ServiceResponse<String>> call, Throwable t) {

                    Common_operations.checkServerErrorCode(PrivateZoneActivity.this, null, true, progressDialog, t.getMessage());
                    // callFinished runs on both failure and success, which keeps the connection
                    // counter balanced.
                    callFinished(call);

                }

                @Override
                public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                    if (response.body() != null && !response.body().isHayError() && response.isSuccessful()) {

                        // The answer is a JSON string inside the service response. It is parsed
                        // through a TypeToken because the element type of a generic List is erased
                        // at runtime.
                        Type type = new TypeToken<List<ObeConfiguration>>(){}.getType();
                        List<ObeConfiguration> listObes = new Gson().fromJson(response.body().getRespuesta(), type);

                        String message = "Listado de obes recuperado:" + listObes;

                        cache.setObesConfigurationList(listObes);

                    } else {

                        Common_operations.checkServerErrorCode(PrivateZoneActivity.this, response.body(), true, progressDialog, response.body() != null ?response.body().toString() : null);
                    }

                    callFinished(call);
                }

            });
        }

    }

    /**
     * Se encarga de obtener las reglas de reparto del cliente.
     */
    private void doRulesCommunication() {
        FacturadorAPIv2 facturadorAPIv2 = (FacturadorAPIv2) RestClient.get(RestClient.RestClientType.FACTURADOR_V2);
        Call<ResponseBody> call;
        // -1 is the default when the intent has no RULES_ORDEN. Any other value, such as one less
        // than a shown rule's order, requests that specific rule set.
        if (rulesOrden != -1) {
            call = facturadorAPIv2.getReglasReparto(session.getToken(), rulesOrden);
        } else {
            call = facturadorAPIv2.getReglasReparto(session.getToken());
        }
        callStarted(call);
        call.enqueue(new CustomCallbackV2<ResponseBody>(this, progressDialog, 0) {

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                Common_operations.startErrorActivity(PrivateZoneActivity.this, false, progressDialog, 500, t.getMessage());
                callFinished(call);
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A body can be read only once. A null or empty body leaves deliveryRule
                    // unchanged, so it stays null on a fresh screen and nothing is refreshed.
                    String json_reglas = response.body() != null ? response.body().string() : null;
                    if (json_reglas != null && !json_reglas.isEmpty()) {
                        deliveryRule = new Gson().fromJson(json_reglas, DeliveryRule.class);
                        String message = "Listado de reglas obtenido: " + deliveryRule;
                    }
                } catch (Exception e) {
                    e.getMessage();
                    Common_operations.startErrorActivity(PrivateZoneActivity.this, false, progressDialog, 500, e.getMessage());
                }
                callFinished(call);
            }
        });
    }

    /**
     * Se encarga de modificar las reglas del cliente.
     * Se envía el listado de reglas al servicio.
     */
    private void doModifyRulesCommunication(List<Rule> rules) {

        JsonObject jsonObject = getJsonRules(rules);
        String message = "Reglas a enviar: " + jsonObject;
        FacturadorAPIv2 facturadorAPIv2 = (FacturadorAPIv2) RestClient.get(RestClient.RestClientType.FACTURADOR_V2);
        Call<ResponseBody> call = facturadorAPIv2.modifyReglasReparto(session.getToken(), jsonObject);
        Common_operations.startLoadAnimation(progressDialog);
        callStarted(call);
        call.enqueue(new CustomCallbackV2<ResponseBody>(this, progressDialog, 5) {

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                Common_operations.startErrorActivity(PrivateZoneActivity.this, false, progressDialog, 500, t.getMessage());
                callFinished(call);
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    String json_reglas = response.body() != null ? response.body().string() : null;

                    if (json_reglas != null && !json_reglas.isEmpty()) {
                        deliveryRule = new Gson().fromJson(json_reglas, DeliveryRule.class);
                        // The saved rule set is marked as future, which makes
                        // updateCurrentRulesLayout show the current-rules link on the refresh
                        // triggered by callFinished.
                        deliveryRule.setEstado(ESTADO_REGLA_REPARTO_FUTURA);
                    }
                    Common_operations.stopLoadAnimation(progressDialog);
                } catch (Exception e) {
                    e.getMessage();
                    Common_operations.startErrorActivity(PrivateZoneActivity.this, false, progressDialog, 500, e.getMessage());
                }
                callFinished(call);
            }
        });
    }

    /**
     * Copies the three dates from the loaded deliveryRule and attaches the given rules, with
     * modificable always set to 1. deliveryRule must therefore already be loaded before any edit
     * is sent.
     */
    private JsonObject getJsonRules(List<Rule> rules) {
        JsonObject jsonRules = new JsonObject();

        jsonRules.addProperty("fecha_inicio", deliveryRule.getFechaInicio());
        jsonRules.addProperty("fecha_fin", deliveryRule.getFechaFin());
        jsonRules.addProperty("fecha_modificacion", deliveryRule.getFechaModificacion());
        jsonRules.addProperty("modificable", 1);
        jsonRules.add("reglas", new Gson().toJsonTree(rules));

        return jsonRules;
    }

    /**
     * Indica el contenido que tendrá el tabIndicator a partir del texto asociado; si está
     * seleccionado, el texto se subraya.
     * @param context este es el contexto
     * @param text este es el texto que tendrá
     * @return devuelve el tabIndicator
     */
    private View getTabIndicator(Context context, String text, boolean isSelected) {
        View tab = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv_title = tab.findViewById(R.id.tv_title_tab);
        if (isSelected) {
            SpannableString spanString = new SpannableString(text);
            // The underline span covers the whole text, from index 0 to its length.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            tv_title.setText(spanString);
        } else{
            tv_title.setText(text);
        }
        return tab;
    }



    /**
     * Se setean los atributos del boton de cada pestaña del viewpager.
     */
    private void setViewPagerCustomViews() {
        // Each page gets its own inflated view titled from the adapter. A tab that getTabAt cannot
        // find is skipped.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.padding_text_tab_layout, null, false);
            final TextView textView = (TextView) view.findViewById(R.id.textView);
            if (pagerAdapter.getCount() > i) {
                textView.setText(pagerAdapter.getPageTitle(i));
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }

    /**
     * A rule whose first date string has length one, such as "3", goes to the configuration rules.
     * All others, including rules with null or empty dates, go to the day rules. Both lists are
     * rebuilt from scratch on each call.
     */
    private void splitRules() {
        configRules = new ArrayList<>();
        dayRules = new ArrayList<>();

        if (deliveryRule.getReglas() != null && !deliveryRule.getReglas().isEmpty()) {
            for(Rule rule : deliveryRule.getReglas()) {
                if (rule.getFechas() != null && !rule.getFechas().isEmpty() && rule.getFechas().get(0).length() == 1) {
                    configRules.add(rule);
                } else {
                    dayRules.add(rule);
                }
            }
        }
    }

    private void updateFragmentsContent() {
        // Nothing is refreshed until a rules response has been parsed into deliveryRule.
        if (deliveryRule != null) {
            updateCurrentRulesLayout();
            splitRules();
            // In current-rules mode both fragments get false. Otherwise they get the client's
            // modify permission, and they are not updated at all when no cached personal client
            // exists.
            if (currentRules) {
                privateZoneRulesFragment.updateContent(configRules, false);
                privateZoneDaysFragment.updateContent(dayRules, false);
            } else {
                if (cache.getClient() != null && cache.getClient().getPersonalClient() != null) {
                    privateZoneRulesFragment.updateContent(configRules, cache.getClient().getPersonalClient().getPermiteModificarReglas());
                    privateZoneDaysFragment.updateContent(dayRules, cache.getClient().getPersonalClient().getPermiteModificarReglas());
                }
            }
        }
    }

    private void updateCurrentRulesLayout() {
        // A future rule set shows the link to the current one. Its start date is reformatted from
        // yyyyMMdd to dd/MM/yyyy in the message text.
        if (deliveryRule.getEstado() == PrivateZoneActivity.ESTADO_REGLA_REPARTO_FUTURA) {
            if (deliveryRule.getFechaInicio() != null) {
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat newFt = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date fecha = ft.parse(deliveryRule.getFechaInicio());
                    currentRulesTextView.setText(getString(R.string.private_zone_see_current_rules_message, newFt.format(fecha)));
                } catch (ParseException e) {
                    // An unparseable start date hides only the text; the layout itself still
                    // becomes visible below.
                    currentRulesTextView.setVisibility(View.GONE);
                    e.getMessage();
                }
            }
            currentRulesLayout.setVisibility(View.VISIBLE);
        } else {
            currentRulesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.PrivateZoneActivity_trackingName);
    }

    /**
     * Reenvía el resultado a todos los fragmentos, que actualizan su información con él.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every attached fragment receives the result before the activity's own handling runs.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_zone);

        currentRules = getIntent().getBooleanExtra(GET_CURRENT_RULES, false);
        rulesOrden = getIntent().getIntExtra(RULES_ORDEN, -1);

        selectedMenuOption = MenuOptions.HOME;

        if (currentRules) {
            setToolbarTitle(getString(R.string.current_rules_title));
        } else {
            setToolbarTitle(getString(R.string.title_activity_private_zone));
        }

        progressDialog = new ProgressDialog(this, R.style.Translucent);

        privateZoneRulesFragment = PrivateZoneRulesFragment.newInstance();
        privateZoneDaysFragment = PrivateZoneDaysFragment.newInstance();

        currentRulesLayout = findViewById(R.id.private_zone_see_current_rules_layout);
        // Opens another instance of this activity in current-rules mode, for the order just before
        // the shown rule set; for example, order 4 requests order 3.
        currentRulesLayout.setOnClickListener(v -> {
            Intent intent = new Intent(PrivateZoneActivity.this, PrivateZoneActivity.class);
            intent.putExtra(GET_CURRENT_RULES, true);
            intent.putExtra(RULES_ORDEN, deliveryRule.getOrden() - 1);

            intent.getBooleanExtra(GET_CURRENT_RULES, false);

            startActivity(intent);
        });

        currentRulesTextView = currentRulesLayout.findViewById(R.id.private_zone_see_current_rules_textview);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // The pager and fragments are built before any request starts, so they exist when
        // updateFragmentsContent calls them.
        buildViewPager();

        // Both requests share the connection counter, so the fragments refresh once, after
        // whichever of them finishes last.
        doRulesCommunication();

        doGetObesConfiguration();
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void updateConfigurationRules(List<Rule> newConfigRules) {
        List<Rule> newListToUpdate = new ArrayList<>();
        if (newConfigRules != null && !newConfigRules.isEmpty()) {
            newListToUpdate.addAll(newConfigRules);
        }

        if (dayRules != null && !dayRules.isEmpty()) {
            newListToUpdate.addAll(dayRules);
        }

        doModifyRulesCommunication(newListToUpdate);
    }

    @Override
    public void updateDaysRules(Rule newDayRules) {
        // Keeps every configuration rule and appends only the one given day rule. configRules must
        // already be built by splitRules, since the ArrayList copy constructor throws on null.
        List<Rule> newListToUpdate = new ArrayList<>(configRules);

        if (newDayRules != null) {
            newListToUpdate.add(newDayRules);
        }

        doModifyRulesCommunication(newListToUpdate);
    }

    @Override
    public ScrollView getScrollView() {
        // Always returns null.
        return null;
    }
}
