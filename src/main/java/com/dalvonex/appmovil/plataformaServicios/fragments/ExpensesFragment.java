/*
 * Shows one month's expenses and savings: a header with both totals and a horizontal list of
 * cards, one per service id, or an empty state when there is nothing. setContent folds a
 * MonthExpensesV3 into per-id ServiceExpense entries plus totals and calls updateViews.
 * onCreateView builds the views and an adapter over the shared recyclerViewItems list and also
 * calls updateViews, so the two may run in either order. A header or card click opens
 * MovementsActivity for that month, optionally filtered by service id. The promotion card instead
 * opens an upgrade or payment methods screen chosen by the client's group.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.customViews.TextViewNeue;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MovementsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.ExpensesAdapter;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.savings.model.MonthExpensesV3;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Expense;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MonthExpenses;
import com.dalvonex.appmovil.plataformaServicios.uiModels.ServiceExpense;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements the adapter's listener so card clicks come back to onItemClick.
 */
public class ExpensesFragment extends Fragment implements ExpensesAdapter.Listener {

    /**
     * Takes no arguments; the data arrives later through setContent.
     */
    public static ExpensesFragment newInstance() {
        ExpensesFragment fragment = new ExpensesFragment();
        return fragment;
    }

    // Items shown in the recycler view
    private final List<ServiceExpense> recyclerViewItems = new ArrayList<>();

    // View
    private View view;

    // Views
    private ViewGroup emptyExpensesLayout, headerLayout;
    private View headerLayoutDivider;
    private TextView mainValueTextView, secondaryValueTextView;
    private RecyclerView recyclerView;

    // Adapter
    private ExpensesAdapter adapter;
    private LinearLayoutManager layoutManager;

    // Activity
    private BaseActivity baseActivity;

    // Session data
    private SessionData session;

    // Data
    private MonthExpensesV3 expenses;
    /**
     * Built as a LinkedHashMap in setContent, so cards appear in the order ids are first seen,
     * expenses before savings.
     */
    private HashMap<String, ServiceExpense> serviceExpenseMap;
    /**
     * Sums shown in the header. totalExpenses includes every expense; totalSavings leaves out
     * promotion-type savings.
     */
    private double totalExpenses, totalSavings;

    // Keeps the empty-state image target alive while it loads
    private Target emptyImageTarget;

    /**
     * The session and activity are fetched again on every call, even when the cached view is
     * returned. The cast requires the host to be a BaseActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Gets the session data
        session = SessionData.getInstance(getContext());

        // Gets the base activity
        baseActivity = (BaseActivity) getActivity();

        // Checks if has been created
        if (view != null) {
            return view;
        }

        // Inflates the view
        view = inflater.inflate(R.layout.fragment_expenses, container, false);

        // Gets the views
        emptyExpensesLayout = view.findViewById(R.id.no_expenses_layout);
        ImageView empty = emptyExpensesLayout.findViewById(R.id.imageView);
        // The empty-state image is loaded asynchronously from the customization URL through
        // getImage.
        getImage(baseActivity.personalizacion.getConsumo_imagenVacia(), empty);
        TextViewNeue emptyTitle = emptyExpensesLayout.findViewById(R.id.title_textView);
        TextViewNeue emptySubTitle = emptyExpensesLayout.findViewById(R.id.subtitle_textView);
        emptyTitle.setPersonalicedColor(baseActivity.personalizacion.getConsumo_ColorliteralTotalconsumo());
        emptySubTitle.setPersonalicedColor(baseActivity.personalizacion.getConsumo_ColorliteralTotalconsumo());

        headerLayout = view.findViewById(R.id.header_layout);
        ((TextView) headerLayout.findViewById(R.id.title_textView)).setTextColor(baseActivity.personalizacion.getConsumo_ColorliteralTotalconsumo());
        headerLayoutDivider = view.findViewById(R.id.header_divider);
        // A header click opens movements for the whole month with no service filter.
        headerLayout.setOnClickListener(v -> startMovementsActivity(null));
        mainValueTextView = view.findViewById(R.id.main_value_textView);
        mainValueTextView.setTextColor(baseActivity.personalizacion.getConsumo_ColorliteralTotalconsumo());
        secondaryValueTextView = view.findViewById(R.id.secondary_value_textView);
        recyclerView = view.findViewById(R.id.recyclerView);

        //Configura el adaptador
        adapter = new ExpensesAdapter(baseActivity, this, recyclerViewItems);
        // The adapter holds recyclerViewItems itself, so updateViews changes that list in place
        // and then notifies the adapter.
        recyclerView.setAdapter(adapter);

        //Configura el layout manager
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // Horizontal orientation lays the service cards out side by side.
        recyclerView.setLayoutManager(layoutManager);

        // Updates the views
        updateViews();

        return view;
    }

    ///////////////
    // ACTIONS //
    ///////////////

    private void startMovementsActivity(String expenseType) {
        // Creates and sets the bundle
        Bundle bundle = new Bundle();
        Calendar cal = Calendar.getInstance();
        try {
            // The month string is parsed with a language-dependent format, so expenses must
            // already be set. In a 30-day month, day 1 becomes the start; adding one month and
            // subtracting one day gives day 30 as the end.
            cal.setTime(MonthExpenses.getDateFormat(session.getLanguage()).parse(expenses.getMonth()));
            // Sets the start Date
            cal.set(Calendar.DAY_OF_MONTH, 1);
            bundle.putSerializable(MovementsActivity.FROM_DATE_KEY, cal.getTime());
            // Sets the end Date
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            bundle.putSerializable(MovementsActivity.TO_DATE_KEY, cal.getTime());

        } catch (ParseException e) {

        }
        // If parsing fails the bundle carries no dates, and the activity still starts, filtered by
        // type only when one is given.
        if (expenseType != null) {
            // Sets the expense type's id
            bundle.putString(MovementsActivity.EXPENSE_TYPE_KEY, expenseType);
        }
        // Starts the movements activity with the bundle
        NavigationHandler.startActivityAnimated(getContext(), MovementsActivity.class, bundle);
    }

    /**
     * The view fields are null-checked because setContent may run before onCreateView;
     * onCreateView then calls this again.
     */
    private void updateViews() {
        // Checks if there are expenses or savings to show
        if (expenses != null && ((expenses.getExpenses() != null && !expenses.getExpenses().isEmpty()) || (expenses.getSavings() != null && !expenses.getSavings().isEmpty()))) {
            // Update the header's data
            if (mainValueTextView != null) {
                mainValueTextView.setText(Common_operations.formatAmount(totalExpenses, session.getLanguage()));
            }
            if (secondaryValueTextView != null) {
                secondaryValueTextView.setText(Common_operations.formatAmount(totalSavings, session.getLanguage()));
            }

            // Update the recycler view
            if (adapter != null) {
                recyclerViewItems.clear();
                recyclerViewItems.addAll(serviceExpenseMap.values());
                // The promotion card is appended after all service cards, only when both flags are
                // true; it carries only its type id.
                if (baseActivity.hasBipPayEnabled && BaseActivity.showpaybanner) {
                    ServiceExpense bipPayBanner = new ServiceExpense();
                    bipPayBanner.setId(ServiceExpense.TYPE_PAY_PROMO);
                    recyclerViewItems.add(bipPayBanner);
                }
                adapter.notifyDataSetChanged();
            }

            // Shows the expenses section
            if (emptyExpensesLayout != null && recyclerView != null) {
                emptyExpensesLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                headerLayoutDivider.setVisibility(View.VISIBLE);
            }

        } else {
            // Update the recycler view
            if (adapter != null) {
                recyclerViewItems.clear();
                // A single blank entry keeps the adapter non-empty while the list is hidden behind
                // the empty state.
                recyclerViewItems.add(new ServiceExpense());
                adapter.notifyDataSetChanged();
            }

            // Shows the empty section
            if (emptyExpensesLayout != null && recyclerView != null) {
                emptyExpensesLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the list and header occupying their space while
                // the empty layout shows.
                recyclerView.setVisibility(View.INVISIBLE);
                headerLayout.setVisibility(View.INVISIBLE);
                headerLayoutDivider.setVisibility(View.INVISIBLE);
            }
        }
    }

    ///////////////
    // LISTENER //
    ///////////////

    @Override
    public void onItemClick(ServiceExpense serviceExpense) {
        serviceExpense.getId();
        // The promotion card created in updateViews has TYPE_PAY_PROMO as its id. Any other id is
        // a service id and becomes the movements filter.
        if (serviceExpense.getId().toUpperCase().contentEquals(ServiceExpense.TYPE_PAY_PROMO)) {
            Intent intent;
            // Clients in either of the two groups go to the upgrade screen; everyone else goes to
            // the payment methods screen.
            if (Client.checkClientColective(Client.AGRUPACION_DORA, baseActivity.getClient()) || Client.checkClientColective(Client.AGRUPACION_LITE, baseActivity.getClient())) {
                intent = new Intent(baseActivity, UpgradePromotionsSelectionActivity.class);
            } else {
                intent = new Intent(baseActivity, MyPaymentMethodsActivity.class);
            }
            baseActivity.startActivity(intent);
        } else {
            startMovementsActivity(serviceExpense.getId());
        }
    }

    ///////////////
    // VIEW //
    ///////////////

    public void setContent(MonthExpensesV3 expenses) {
        // expenses is dereferenced below without a check, so it must not be null.
        this.expenses = expenses;

        //Creo el mapa para los gastos y los ahorros
        serviceExpenseMap = new LinkedHashMap<>();

        //Obtengo los gastos y los guardo en el mapa
        totalExpenses = 0;
        // Every amount adds to the total, even when its id is null, but only entries with an id
        // get a card. For a repeated id, the first entry creates the card with its amount and
        // later amounts are passed to setExpense on that card.
        if (expenses.getExpenses() != null && !expenses.getExpenses().isEmpty()) {
            for (Expense expense : expenses.getExpenses()) {
                totalExpenses = totalExpenses + expense.getAmount();
                if (!serviceExpenseMap.containsKey(expense.getId())) {
                    if (expense.getId() != null) {
                        serviceExpenseMap.put(expense.getId(), new ServiceExpense(expense.getId(), expense.getAmount(), 0.0));
                    }
                } else {
                    serviceExpenseMap.get(expense.getId()).setExpense(expense.getAmount());
                }
            }
        }

        //Obtengo los ahorros y los guardo en el mapa

        totalSavings = 0;
        if (expenses.getSavings() != null && !expenses.getSavings().isEmpty()) {
            for (Expense expense : expenses.getSavings()) {
                // Promotion-type savings are left out of both totalSavings and the cards. A saving
                // whose id already has an expense card updates that card through setSaving.
                if (expense.getType() != Expense.TYPE_PROMOTION) {
                    totalSavings = totalSavings + expense.getAmount();
                    if (!serviceExpenseMap.containsKey(expense.getId())) {
                        if (expense.getId() != null) {
                            serviceExpenseMap.put(expense.getId(), new ServiceExpense(expense.getId(), 0.0, expense.getAmount()));
                        }
                    } else {
                        serviceExpenseMap.get(expense.getId()).setSaving(expense.getAmount());
                    }
                }
            }
        }

        // Updates the views
        updateViews();
    }

    /**
     * Downloads the image, scales it to 420 by 250, and sets the bitmap on the given view when it
     * arrives. On failure or while loading the view is left unchanged. A new call replaces the
     * stored target.
     */
    public void getImage(String urlImage, final ImageView img) {
        Picasso loader = Picasso.get();
        RequestCreator yourUrl = loader.load(urlImage);
        yourUrl.resize(420, 250);
        yourUrl.into(emptyImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                TrackableActivity.tolog("bitmap ok ");
                img.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        });
    }
}
