/*
 * Shows the user's monthly expenses as a tabbed pager with the savings added up across all months,
 * plus a summary of the latest personal and professional invoices. Once the entry animation ends,
 * it sends an expenses request and, except for Caixa-group clients, an invoices request; each
 * success handler fills expensesList or invoicesList. As a CallHandler listener it receives
 * finishedCall for reported calls, and it builds the pager and invoice cards only once both lists
 * are non-null. Caixa-group clients get an empty invoice list up front and a fixed message in
 * place of invoice cards.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.TabLayoutByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.ExpensesFragment;
import com.dalvonex.appmovil.plataformaServicios.savings.model.MonthExpensesV3;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.FacturadorAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Expense;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Invoice;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.listeners.ExpensesSavingsListener;
import app.listeners.ExpensesPrivateZoneListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ExpensesActivity extends BaseActivity implements CallHandler.CallHandlerListener {
    private ViewGroup rootLayout;
    private ViewGroup contentLayout;
    private ProgressBar progressBar;
    private ViewGroup headerLayout;
    private TextView toolbarActionTextView;
    private TabLayoutByD tabLayout;
    private ViewPager viewPager;
    private ViewGroup invoicesLayout;
    private ViewGroup lastInvoiceHeaderLayout;
    private ImageView lastInvoiceArrowImageView;
    private TextView lastInvoiceTitleTextView;
    private TextView lastInvoiceSubtitleTextView;
    private TextView lastInvoiceDescriptionTextView;
    private ViewGroup invoicesItem1Layout;
    private ImageView invoicesItem1ImageView;
    private TextView invoicesItem1TitleTextView;
    private TextView invoicesItem1SubtitleTextView;
    private TextView invoicesItem1MainValueTextView;
    private ViewGroup invoicesItem2Layout;
    private ImageView invoicesItem2ImageView;
    private TextView invoicesItem2TitleTextView;
    private TextView invoicesItem2SubtitleTextView;
    private TextView invoicesItem2MainValueTextView;
    private ViewGroup totalSavingLayout;
    private TextView totalSavingTitleTextView;
    private TextView totalSavingSubtitleTextView;
    private TextView totalSavingMainValueTextView;

    private String language;
    private FragmentStatePagerAdapter pagerAdapter;
    private List<ExpensesFragment> fragments;
    private List<String> titles;
    /**
     * Latest invoices kept after filtering: at most two, professional first and then personal. It
     * stays null until the invoices request succeeds, and finishedCall waits on it.
     */
    private List<Invoice> invoicesList;
    /**
     * Months returned by the expenses request. Once set it always holds at least one entry,
     * because an empty body or a 404 is replaced by one blank month.
     */
    private List<MonthExpensesV3> expensesList;
    /**
     * True when the cached client belongs to the Caixa grouping. It decides whether invoices are
     * requested, whether the header opens the invoices screen and which invoice views are shown.
     */
    private boolean isCaixaClient;
    /**
     * Sum of the counted savings over every month. processExpensesList resets it to 0 and rebuilds
     * it on each run.
     */
    private double totalSaving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        mocaTrackScreen("bd_screen_consumos", this);
        // The listener is removed again in onDestroy. Through it, finishedCall drives the final
        // rendering once the requests complete.
        CallHandler.getInstance().addCallHandlerListener(this);

        language = session.getLanguage();
        isCaixaClient = Client.checkClientColective(Client.AGRUPACION_CAIXA,cache.getClient())  ;

        selectedMenuOption = MenuOptions.EXPENSES;
        setToolbarTitle(getString(R.string.ExpensesActivity));
        if (backImageView != null) {
            backImageView.setVisibility(View.GONE);
        }

        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.content_layout);

        headerLayout = findViewById(R.id.header_layout);
        toolbarActionTextView = findViewById(R.id.toolbar_action_textView);
        toolbarActionTextView.setTextColor(personalizacion.getConsumo_ColorliteralConfigurar());
        toolbarActionTextView.setOnClickListener(new ExpensesPrivateZoneListener(this));

        progressBar = findViewById(R.id.progressBar);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(personalizacion.getConsumo_Colorbandaconsumos());
        tabLayout.setPersonalTextColor(personalizacion.getConsumo_Colorliteralesmeses());
        viewPager = findViewById(R.id.viewPager);

        headerLayout.setBackgroundColor(personalizacion.getConsumo_Colorfondo());
        invoicesLayout = findViewById(R.id.invoices_layout);
        lastInvoiceHeaderLayout = findViewById(R.id.last_invoice_header_layout);
        // The four header views are looked up inside the last-invoice header layout, not the whole
        // activity, because the invoice cards reuse the same child ids.
        lastInvoiceArrowImageView = lastInvoiceHeaderLayout.findViewById(R.id.arrow_imageView);
        lastInvoiceTitleTextView = lastInvoiceHeaderLayout.findViewById(R.id.title_textView);
        lastInvoiceSubtitleTextView = lastInvoiceHeaderLayout.findViewById(R.id.subtitle_textView);
        lastInvoiceDescriptionTextView = lastInvoiceHeaderLayout.findViewById(R.id.description_textView);
        lastInvoiceSubtitleTextView.setVisibility(View.GONE);
        invoicesItem1Layout = findViewById(R.id.invoice_resume_item1_layout);
        invoicesItem1ImageView = invoicesItem1Layout.findViewById(R.id.icon_imageView);
        invoicesItem1ImageView.setImageTintList(personalizacion.getStatelist(personalizacion.getConsumo_Coloriconodescarga()));
        invoicesItem1TitleTextView = invoicesItem1Layout.findViewById(R.id.title_textView);
        invoicesItem1SubtitleTextView = invoicesItem1Layout.findViewById(R.id.subtitle_textView);
        invoicesItem1MainValueTextView = invoicesItem1Layout.findViewById(R.id.main_value_textView);
        invoicesItem1Layout.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                downloadInvoice(0);
            }
        });
        invoicesItem2Layout = findViewById(R.id.invoice_resume_item2_layout);
        invoicesItem2ImageView = invoicesItem2Layout.findViewById(R.id.icon_imageView);
        invoicesItem2ImageView.setImageTintList(personalizacion.getStatelist(personalizacion.getConsumo_Coloriconodescarga()));
        invoicesItem2TitleTextView = invoicesItem2Layout.findViewById(R.id.title_textView);
        invoicesItem2SubtitleTextView = invoicesItem2Layout.findViewById(R.id.subtitle_textView);
        invoicesItem2MainValueTextView = invoicesItem2Layout.findViewById(R.id.main_value_textView);
        invoicesItem2Layout.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                downloadInvoice(1);
            }
        });
        // This must run after both item layouts are looked up above. The cards stay hidden until
        // updateInvoiceViews shows the ones that have an invoice.
        hideInvoicesLayoutsViews();
        totalSavingLayout = findViewById(R.id.total_saving_layout);
        totalSavingTitleTextView = findViewById(R.id.total_saving_title_textView);
        totalSavingSubtitleTextView = findViewById(R.id.total_saving_subtitle_textView);
        totalSavingMainValueTextView = findViewById(R.id.total_saving_main_value_textView);

        lastInvoiceTitleTextView.setText(R.string.my_invoices);
        // Opens the invoices list only when invoices were loaded and the client is outside the
        // Caixa grouping. Otherwise the tap does nothing.
        lastInvoiceHeaderLayout.setOnClickListener(v -> {
            if (invoicesList != null && !invoicesList.isEmpty()) {
                if (!isCaixaClient) {
                    NavigationHandler.startActivityAnimated(this, InvoicesActivity.class, false);
                }
            }
        });
        totalSavingLayout.setOnClickListener(new ExpensesSavingsListener(this));

        addScreenAnimationListener();
    }

    @Override
    public void onDestroy() {
        CallHandler.getInstance().removeCallHandlerListener(this);
        super.onDestroy();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ExpensesActivity_trackingName);
    }

    @Override
    public void onScreenAnimationFinish() {
        // The pager stays hidden while loading; finishedCall shows it once both lists arrive.
        setExpensesLoadingViewsVisibility(true);
        // Requests start here rather than in onCreate, so loading begins only after the entry
        // animation. Removing the listener afterwards keeps this from running again.
        doGetExpensesCommunication();
        if(!isCaixaClient) {
            doGetInvoicesCommunication();
        } else {
            // Caixa-group clients skip the invoices request, so an empty list is set here to let
            // finishedCall proceed on the expenses result alone.
            invoicesList = new ArrayList<>();
        }
        removeScreenAnimationListener();
    }

    private void setExpensesLoadingViewsVisibility(boolean showLoadingViews) {
        // Passing true hides the pager and false shows it. Only the pager is toggled; the progress
        // bar is hidden separately in finishedCall.
        int auxVisibility = showLoadingViews ? View.GONE : View.VISIBLE;
        viewPager.setVisibility(auxVisibility);
    }

    private void doGetExpensesCommunication() {
        FacturadorAPIv3 facturadorAPI = RestClient.get(RestClient.RestClientType.FACTURADOR_V3);
        Call<List<MonthExpensesV3>> call = facturadorAPI.getExpenses(session.getToken(), null, null);
        CallHandler.getInstance().startCall(call);
        // 404 is passed to BaseCallback and handled in informError below. It uses the same single
        // blank month as an empty body, so the screen still renders one tab.
        call.enqueue(new BaseCallback<List<MonthExpensesV3>>(this, 0, Collections.singletonList(404)) {
            @Override
            public void success(Call<List<MonthExpensesV3>> call, Response<List<MonthExpensesV3>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    expensesList = response.body();
                    // A null or empty body becomes one blank month, so the pager always has at
                    // least one page and the selection of the last tab has a valid index.
                    if (expensesList == null || expensesList.isEmpty()) {
                        expensesList = new ArrayList<>();
                        expensesList.add(new MonthExpensesV3());
                    }
                    processExpensesList();
                    String info = "Listado de gastos recuperado: " + expensesList;
                }
            }

            @Override
            public void fail(Call<List<MonthExpensesV3>> call, Throwable exception) {
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                super.informError(errorCode, errorMessage);
                switch (errorCode) {
                    case 404:
                        expensesList = new ArrayList<>();
                        expensesList.add(new MonthExpensesV3());

                        processExpensesList();
                        break;
                }
            }
        });
    }

    private void processExpensesList() {
        // Today is formatted with the same pattern used to parse server months, so a
        // case-insensitive string compare finds the current month.
        String currentMonth = MonthExpenses.getDateFormat(session.getLanguage()).format(new Date());
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        totalSaving = 0;

        for (int i = 0; i < expensesList.size(); i++) {
            MonthExpensesV3 monthExpenses = expensesList.get(i);
            // A month that is null, empty or fails to parse adds no title but still gets a
            // fragment, so titles can end up shorter than fragments. getPageTitle and
            // setViewPagerCustomViews then fall back to an empty or default tab text.
            if (monthExpenses.getMonth() != null && !monthExpenses.getMonth().isEmpty()) {
                try {
                    SimpleDateFormat dateFormat = MonthExpenses.getDateFormat(session.getLanguage());
                    Date date;
                    date = dateFormat.parse(monthExpenses.getMonth());
                    // The current month is labelled with the this_month string. Any other month is
                    // reformatted with the output format and upper-cased.
                    if (monthExpenses.getMonth().equalsIgnoreCase(currentMonth)) {
                        titles.add(getString(R.string.this_month).toUpperCase());
                    } else {
                        SimpleDateFormat outDateFormat = MonthExpenses.getOutDateFormat(session.getLanguage());
                        String title = outDateFormat.format(date);
                        titles.add(title.toUpperCase());
                    }
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

            // Example: savings of type 1 for 5.0, type 4 for 3.0 and type 3 for 2.5 give a
            // monthSaving of 7.5. A null savings list adds 0.
            double monthSaving = 0;
            if (monthExpenses.getSavings() != null) {
                for (Expense expense: monthExpenses.getSavings()) {
                    // Only expense types 2, 1 and 3 count as savings
                    if (expense.getType() == 2 || expense.getType() == 1 || expense.getType() == 3) {
                        monthSaving += expense.getAmount();
                    }
                }
            }
            totalSaving += monthSaving;

            // One fragment is made per month, in list order, so page i shows expensesList.get(i)
            // whether or not that month got a title.
            ExpensesFragment expensesFragment = new ExpensesFragment();
            expensesFragment.setContent(monthExpenses);
            fragments.add(expensesFragment);
        }
    }

    private void buildViewPager() {
        // The adapter reads fragments and titles when the pager asks for them, so
        // processExpensesList must already have filled both before this is built.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                1) {
            @Override
            public int getCount() {
                return (fragments != null ? fragments.size() : 0);
            }

            @Override
            public Fragment getItem(int i) {
                return (fragments == null || fragments.isEmpty() ? null : fragments.get(i));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (titles == null || titles.size() <= position ? "" : titles.get(position));
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        // More than three pages, for example four months, makes the tabs scrollable; three or
        // fewer keeps them fixed.
        tabLayout.setTabMode(pagerAdapter.getCount() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // Custom tab views are set after setupWithViewPager, because that call recreates the tabs
        // from the adapter and would drop earlier custom views.
        setViewPagerCustomViews();
        // Opens on the newest month, the last page, for example index 4 of five. The count is at
        // least one here because of the blank-month fallback.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        tabLayout.updatealltabs();
        TabLayout.Tab currentTab = tabLayout.getTabAt(pagerAdapter.getCount() - 1);
        if (currentTab != null) {
            currentTab.select();
        }
    }

    private void setViewPagerCustomViews() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Each tab gets its own inflated view. A tab whose index has no title keeps the
            // layout's default text.
            View customTabView = LayoutInflater.from(this).inflate(R.layout.padding_text_tab_layout, null, false);
            TextView tabTextView = customTabView.findViewById(R.id.textView);
            if (titles.size() > i) {
                tabTextView.setText(titles.get(i));
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(customTabView);
            }
        }
    }

    private void updateExpensesViews() {
        buildViewPager();
        // The first page title becomes the "since" date, for example MARCH becomes March. With no
        // title, the subtitle is just the prefix followed by a space.
        String since = (String) pagerAdapter.getPageTitle(0);
        if (since != null && since.length() > 1) {
            since = since.substring(0, 1).toUpperCase() + since.substring(1).toLowerCase();
        }
        since = getString(R.string.desde) + " " + since;
        totalSavingSubtitleTextView.setText(since);
        // The accumulated savings of all months are formatted with the session language captured
        // in onCreate.
        String savingAmountText = Common_operations.formatAmount(totalSaving , language);
        totalSavingMainValueTextView.setText(savingAmountText);
    }

    private void doGetInvoicesCommunication() {
        FacturadorAPIv3 facturadorAPI = RestClient.get(RestClient.RestClientType.FACTURADOR_V3);
        Call<List<Invoice>> call = facturadorAPI.getInvoices(session.getToken(), session.getLanguage(), 0);
        CallHandler.getInstance().startCall(call);
        call.enqueue(new BaseCallback<List<Invoice>>(this) {
            @Override
            public void success(Call<List<Invoice>> call, Response<List<Invoice>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // Only a successful response with no error body reaches filterInvoices.
                    // Otherwise invoicesList stays null and finishedCall does not render the
                    // views.
                    filterInvoices(response.body());
                }
            }

            @Override
            public void fail(Call<List<Invoice>> call, Throwable exception) {
            }
        });
    }

    private void downloadInvoice(int position) {
        // Positions 0 and 1 match the two invoice cards. A tap is ignored when there is no invoice
        // at that index.
        if (invoicesList != null && !invoicesList.isEmpty()) {
            if (invoicesList.size() > position) {
                PdfViewerActivity.openInvoice(this, invoicesList.get(position).getId());
            }
        }
    }

    private void filterInvoices(List<Invoice> invoices) {
        // The professional invoice is added before the personal one, so the first card shows the
        // professional invoice whenever there is one. A null or empty input leaves the list empty.
        invoicesList = new ArrayList<>();

        Invoice personalInvoice = getLastInvoice(invoices, true);
        Invoice professionalInvoice = getLastInvoice(invoices, false);
        if (professionalInvoice != null) {
            invoicesList.add(professionalInvoice);
        }
        if (personalInvoice != null) {
            invoicesList.add(personalInvoice);
        }
    }

    private Invoice getLastInvoice(List<Invoice> invoices, boolean getPersonalsTypeInvoice) {
        Invoice lastInvoice = null;
        if (invoices != null && !invoices.isEmpty()) {
            for (Invoice invoice : invoices) {
                // Type "2", compared ignoring case, is personal; passing false selects every other
                // type, including a null one. Dates are compared as strings, so the latest is the
                // one that sorts greatest, and a tie keeps the earlier entry.
                if (getPersonalsTypeInvoice == "2".equalsIgnoreCase(invoice.getInvoiceType())) {
                    if (lastInvoice == null) {
                        lastInvoice = invoice;
                    } else  {
                        if (invoice.getDate().compareTo(lastInvoice.getDate()) > 0) {
                            lastInvoice = invoice;
                        }
                    }
                }
            }
        }
        return lastInvoice;
    }

    private void hideInvoicesLayoutsViews() {
        invoicesItem1Layout.setVisibility(View.GONE);
        invoicesItem2Layout.setVisibility(View.GONE);
    }

    private void updateInvoiceViews() {
        // The description shows the later of up to two invoice dates, compared as strings, or the
        // no-invoices text when the list is empty.
        String lastDate = invoicesList.isEmpty() ?
                getString(R.string.no_invoices_info) :
                (invoicesList.size() == 1 ?
                        invoicesList.get(0).getDate() :
                        (invoicesList.get(0).getDate().compareTo(invoicesList.get(1).getDate()) > 0 ?
                                invoicesList.get(0).getDate() :
                                invoicesList.get(1).getDate())
                );
        // A real date is reparsed with the invoice input format and rewritten in the output
        // format. If parsing fails, the raw string is kept.
        if (!getString(R.string.no_invoices_info).equalsIgnoreCase(lastDate)) {
            try {
                SimpleDateFormat inDateFormat = Invoice.getDateFormat(session.getLanguage());
                Date date = inDateFormat.parse(lastDate);
                SimpleDateFormat outDateFormat = Invoice.getOutDateFormat(session.getLanguage());
                lastDate = outDateFormat.format(date);
            } catch (ParseException e) {/* Do nothing */}
        }
        // Capitalises only the first letter and lowercases the rest, for example JUNE becomes
        // June.
        if (lastDate != null && lastDate.length() > 1) {
            lastDate = lastDate.substring(0, 1).toUpperCase() + lastDate.substring(1).toLowerCase();
        }
        lastInvoiceDescriptionTextView.setText(lastDate);

        if (!invoicesList.isEmpty()) {
            Invoice invoice = invoicesList.get(0);
            // Personal and professional labels are used only when the cached client has a personal
            // client. Otherwise the first card gets the title used when invoices are not split.
            if (cache.getClient() != null && null!=cache.getClient().getPersonalClient()) {
                invoicesItem1TitleTextView.setText("2".equals(invoice.getInvoiceType()) ?
                        R.string.personal :
                        R.string.professional
                );
            } else {
                invoicesItem1TitleTextView.setText( R.string.expenses_activity_item1_no_split_title);
            }

            // The saving is shown as an absolute value and set in bold through an HTML string
            // resource.
            String saving = Common_operations.formatAmount(Math.abs(invoice.getSaving()), session.getLanguage());
            invoicesItem1SubtitleTextView.setText(Html.fromHtml(getString(R.string.saving_with_value_bold, saving)));
            String amount = Common_operations.formatAmount(invoice.getAmount(), session.getLanguage());
            invoicesItem1MainValueTextView.setText(amount);
            invoicesItem1Layout.setVisibility(View.VISIBLE);
            lastInvoiceArrowImageView.setVisibility(View.VISIBLE);
        } else {
            lastInvoiceArrowImageView.setVisibility(View.GONE);
        }
        // The second card appears only when both a professional and a personal invoice exist, and
        // it is labelled by type with no check on the client.
        if (invoicesList.size() > 1) {
            Invoice invoice = invoicesList.get(1);
            invoicesItem2TitleTextView.setText("2".equals(invoice.getInvoiceType()) ?
                    R.string.personal :
                    R.string.professional
            );
            String saving = Common_operations.formatAmount(Math.abs(invoice.getSaving()), session.getLanguage());
            invoicesItem2SubtitleTextView.setText(Html.fromHtml(getString(R.string.saving_with_value_bold, saving)));
            String amount = Common_operations.formatAmount(invoice.getAmount(), session.getLanguage());
            invoicesItem2MainValueTextView.setText(amount);
            invoicesItem2Layout.setVisibility(View.VISIBLE);
        } else {
            invoicesItem2Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void startedCall(Call call) {/* Do nothing */}

    @Override
    public void finishedCall(Call call) {
        // This runs for calls reported by CallHandler, so it waits until both lists are set. After
        // that, every further finished call rebuilds the views.
        if (expensesList != null && invoicesList != null) {
            progressBar.setVisibility(View.GONE);
            // The transition starts before the visibility changes below, so showing the pager and
            // the cards is animated.
            TransitionManager.beginDelayedTransition(contentLayout);
            setExpensesLoadingViewsVisibility(false);
            updateExpensesViews();
            if (!isCaixaClient) {
                updateInvoiceViews();
            } else {
                setInvoicesViewsForCaixaClients();
            }
        }
    }

    private void setInvoicesViewsForCaixaClients() {
        // Caixa-group clients see a fixed text in place of a date, with no cards and no arrow,
        // matching the header tap doing nothing for them.
        lastInvoiceDescriptionTextView.setText(R.string.expenses_last_invoice_caixa_users_text);
        invoicesItem1Layout.setVisibility(View.GONE);
        invoicesItem2Layout.setVisibility(View.GONE);
        lastInvoiceArrowImageView.setVisibility(View.GONE);
    }

    @Override
    public void cancelledCall(Call call) {/* Do nothing */}
}
