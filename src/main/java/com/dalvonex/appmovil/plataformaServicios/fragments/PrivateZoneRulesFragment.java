/*
 * Displays a list of rules and sends additions, edits and deletions through
 * RuleConfigurationActivity. The host activity must implement Callback, and it receives the whole
 * list after each change. Content comes in from outside through updateContent, which swaps the
 * list, switches between the empty-state layout and the list, and refreshes the adapter. Tapping
 * the add button or a row records the affected index in selectedRulePosition and starts the
 * activity with request code 1. onActivityResult then decodes the returned JSON Rule and applies
 * it at that index according to the result code.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.RuleConfigurationActivity;
import com.dalvonex.appmovil.model.Rule;
import com.dalvonex.appmovil.plataformaServicios.adapters.RulesAdapter;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the private zone rules and lets the user add or edit them.
 */

public class PrivateZoneRulesFragment extends Fragment implements RulesAdapter.Interface {
    /**
     * Implemented by the host activity. onCreate casts getActivity() to this type, so a host that
     * does not implement it fails there with a ClassCastException.
     */
    public interface Callback {
        void updateConfigurationRules(List<Rule> rules);
    }

    private static final int DEFAULT_VIEW = R.layout.fragment_private_zone_rules;
    /**
     * Argument key under which newInstance stores the layout resource that onCreate inflates.
     */
    private static final String VIEW_ID = "viewId";

    private CachedData cache;
    private SessionData session;
    private int viewId;
    private Callback callback;

    private Button addRuleButton;
    private ViewGroup noRulesLayout;
    private RecyclerView rulesRecyclerView;

    private RulesAdapter rulesAdapter;
    private List<Rule> rules;
    /**
     * Index in rules of the rule sent for editing. It is -1 when the add button started the
     * activity.
     */
    private int selectedRulePosition;
    /**
     * The inflated root is cached, so a later onCreateView returns the same hierarchy and keeps
     * the adapter and listeners.
     */
    private View view;

    /**
     * Hides the views used to edit the rules
     */
    private void disableViews() {
        addRuleButton.setVisibility(View.GONE);
    }

    public static PrivateZoneRulesFragment newInstance() {
        return newInstance(DEFAULT_VIEW);
    }

    /**
     * Acts only on request code 1 with a non-null DATA extra. Result 3 replaces, 2 inserts at the
     * front, and 4 removes. For example, if the rule at index 2 comes back with result 3, index 2
     * is removed and the returned rule is inserted at 2, so the list order is kept. Any other
     * result code leaves the list as it is, but the callback is still notified.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.getString(RuleConfigurationActivity.DATA) != null) {
                Rule rule = (new Gson()).fromJson(extras.getString(RuleConfigurationActivity.DATA), Rule.class);
                switch(resultCode){
                    case 3:
                        rules.remove(selectedRulePosition);
                        rules.add(selectedRulePosition, rule);
                        break;
                    case 2:
                        rules.add(0, rule);
                        break;
                    case 4:
                        rules.remove(selectedRulePosition);
                        break;

                }
                // The callback gets the fragment's own list reference, not a copy.
                callback.updateConfigurationRules(rules);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        cache = CachedData.getInstance(getContext());
        session = SessionData.getInstance(getContext());
        if(bundle != null){
            // A bundle that lacks the key also falls back to DEFAULT_VIEW.
            viewId = bundle.getInt(VIEW_ID, DEFAULT_VIEW);
        } else{
            viewId = DEFAULT_VIEW;
        }
        callback = (Callback) getActivity();
        rules = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        view = inflater.inflate(viewId, container, false);
        rulesRecyclerView = view.findViewById(R.id.private_zone_rules_recyclerView);

        // Each inflation starts from an empty list; real rules arrive later through updateContent.
        rules = new ArrayList<>();
        // The adapter is seeded with the cached lists, and updateContent reads them again before
        // each refresh.
        rulesAdapter = new RulesAdapter(getContext(), this, cache.getObesConfigurationList(),
                cache.getTiposGasto());
        rulesRecyclerView.setAdapter(rulesAdapter);
        rulesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (getContext() != null) {
            rulesRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        addRuleButton = view.findViewById(R.id.private_zone_rules_add_button);
        addRuleButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), RuleConfigurationActivity.class);
            Bundle bundle = new Bundle();
            // The add path stores a null DATA extra, while onItemClick stores the rule as JSON.
            bundle.putString(RuleConfigurationActivity.DATA, null);
            intent.putExtras(bundle);
            selectedRulePosition = -1;
            if (getActivity() != null) {
                getActivity().startActivityForResult(intent, 1);
            }
        });

        noRulesLayout = view.findViewById(R.id.private_zone_rules_no_rules_layout);
        TextView tvInfoEmptyList1 = noRulesLayout.findViewById(R.id.tv_info_empty_list_1);
        tvInfoEmptyList1.setText(R.string.no_rules_info);

        return view;
    }

    @Override
    public void onItemClick(Rule rule) {
        Intent intent = new Intent(getActivity(), RuleConfigurationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RuleConfigurationActivity.DATA, (new Gson()).toJson(rule));
        intent.putExtras(bundle);
        // indexOf relies on Rule equality and gives -1 if the rule is not in the current list.
        selectedRulePosition = rules.indexOf(rule);
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 1);
        }
    }

    /**
     * This function will allow to update the content of the Fragment
     * @param rules
     *      The rules to show
     * @param editMode
     *      Whether the rules can be edited
     */
    public void updateContent(List<Rule> rules, boolean editMode) {
        // Needs onCreateView to have run first, because it uses views found there. The list is
        // kept by reference, so later changes in onActivityResult act on the caller's list.
        this.rules = rules;
        // For a null or empty list, only the empty-state layout is shown and the adapter is left
        // untouched.
        if (rules == null || rules.isEmpty()) {
            noRulesLayout.setVisibility(View.VISIBLE);
            rulesRecyclerView.setVisibility(View.GONE);
        } else {
            noRulesLayout.setVisibility(View.GONE);
            rulesRecyclerView.setVisibility(View.VISIBLE);
            rulesAdapter.setObes(cache.getObesConfigurationList());
            rulesAdapter.setServicios(cache.getTiposGasto());
            rulesAdapter.updateRules(this.rules, editMode);
        }

        if (!editMode) {
            disableViews();
        }
    }

    /**
     * Stores the layout id as an argument so that onCreate can read it after the fragment is
     * recreated.
     */
    private static PrivateZoneRulesFragment newInstance(int viewId) {
        Bundle bundle = new Bundle();
        bundle.putInt(VIEW_ID, viewId);

        PrivateZoneRulesFragment fragment = new PrivateZoneRulesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
