/*
 * Shows a collapsible services menu: a pill-shaped header with the current service's title and an
 * arrow, and below it a list of services that expands and collapses. onCreate builds two parallel
 * lists from HomeMenuHandler, items and itemsIds, where index i of one matches index i of the
 * other, and chooses the initial key. onCreateView wires the adapter and the click listeners, then
 * collapses the menu. Every change of state goes through setExpandedMenu, which stores the
 * expanded flag and lets updateMenuBasedOnState redraw the status bar, header, arrow, list height
 * and constraints.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.ServicesMenuAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.ConstraintLayoutUtils;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.AutoTransition;

import java.util.ArrayList;
import java.util.List;

public class ServicesMenuFragment extends Fragment {

    private BaseActivity baseActivity;
    private View view;
    private View translucentBackgroundView;
    private ViewGroup selectedItemContainerLayout;
    private ViewGroup selectedItemLayout;
    private TextView selectedItemTextView;
    private ImageView selectedItemImageView;
    private RecyclerView itemsRecyclerView;
    private ServicesMenuAdapter itemsAdapter;
    private LinearLayoutManager itemsLayoutManager;

    private List<LinkableListItem> items;
    private List<String> itemsIds;
    private boolean expanded;

    private String selectedItemKey;

    /**
     * Argument key for the initial selection; newInstance writes it and onCreate reads it back.
     */
    private static final String SELECTED_ITEM_KEY = "selectedOption";

    /**************************** Lifecycle callbacks *****************************/

    public static ServicesMenuFragment newInstance(
            String selectedOption) {

        ServicesMenuFragment fragment = new ServicesMenuFragment();

        final Bundle bundle = new Bundle();
        bundle.putString(SELECTED_ITEM_KEY, selectedOption);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or the cast throws; its personalizacion object supplies
        // every custom color used below.
        baseActivity = (BaseActivity) getActivity();

        final Bundle args = getArguments();
        // With no arguments or no stored key, the key stays null and buildItemsList falls back to
        // the first service.
        selectedItemKey = (args != null)? args.getString(SELECTED_ITEM_KEY) : null;

        items = new ArrayList<>();
        itemsIds = new ArrayList<>();
        buildItemsList();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // The inflated view is kept in a field, so when the view is created again the same
        // hierarchy and its listeners are returned and not built twice.
        if(view != null)
            return view;

        view = inflater.inflate(R.layout.fragment_services_menu, container, false);

        translucentBackgroundView = view.findViewById(R.id.translucent_background_view);

        selectedItemContainerLayout = view.findViewById(R.id.selected_item_container_layout);
        selectedItemLayout = view.findViewById(R.id.selected_item_layout);

        selectedItemTextView = selectedItemLayout.findViewById(R.id.selected_item_textView);
        selectedItemImageView = selectedItemLayout.findViewById(R.id.selected_item_imageView);

        itemsRecyclerView = view.findViewById(R.id.recyclerView);

        // Crea el adapter y el layout manager si no están creados
        itemsAdapter = new ServicesMenuAdapter(baseActivity, R.layout.services_menu_list_item, items);
        // The adapter highlights the item whose id matches the key; an unknown key gives null and
        // no highlight.
        itemsAdapter.setSelectedItem(findItembyKey(selectedItemKey));
        itemsRecyclerView.setAdapter(itemsAdapter);
        itemsLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        itemsRecyclerView.setLayoutManager(itemsLayoutManager);

        // Click listeners
        selectedItemLayout.setOnClickListener(view -> setExpandedMenu(!expanded));
        translucentBackgroundView.setOnClickListener(view -> setExpandedMenu(false));


        // Builds the header background: a rectangle with a 500px corner radius, which gives fully
        // rounded ends, filled and stroked 1px with personalization colors.
        final GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(baseActivity.personalizacion.getMapas_RellenobotonGuardar());
        gdDefault.setShape(GradientDrawable.RECTANGLE);
        gdDefault.setCornerRadius(500f);
        gdDefault.setStroke(1, baseActivity.personalizacion.getMapas_BordebotonGuardar());
        selectedItemLayout.setBackground(gdDefault);

        selectedItemTextView.setTextColor(baseActivity.personalizacion.getMapas_Colortextoselector());

        // selectItem sets the header text and the adapter selection; the next call then sets the
        // collapsed state a second time.
        selectItem(selectedItemKey);
        setExpandedMenu(false);

        return view;
    }

    /**************************** Public methods *****************************/

    public void selectItem(String key){
        // The key is stored even when no item matches it; then the header text is left unchanged
        // and the adapter gets a null selection.
        final LinkableListItem item = findItembyKey(key);
        selectedItemKey = key;

        if(item != null)
            selectedItemTextView.setText(item.getTitle());

        itemsAdapter.setSelectedItem(findItembyKey(selectedItemKey));
        setExpandedMenu(false);
    }

    public boolean isExpanded(){
        return expanded;
    }

    /**************************** Private methods *****************************/

    private void buildItemsList(){
        // Requests the services menu for the ACTIVE configuration state and turns each entry into
        // a list item.
        List<MenuItem> menuItems = HomeMenuHandler.buildServicesMenu(getActivity(), AppConfiguration.ConfigStates.ACTIVE);

        for(MenuItem menuItem : menuItems){
            LinkableListItem listItem = new LinkableListItem(menuItem.getTitle(), null, null);
            Class target = HomeMenuHandler.getItemTarget(menuItem.getId());
            // Each item gets a click listener built from this fragment, its menu item and the
            // target class that HomeMenuHandler maps to the item's id.
            listItem.setOnClickListener(new app.ui.fragments.ServicesMenuItemClickListener(this, menuItem, target));

            items.add(listItem);
            // Ids are added in the same order as the items, which keeps the two lists aligned for
            // findItembyKey.
            itemsIds.add(menuItem.getId());
        }

        // With no key given, the first service is chosen; if the menu is empty the key stays null
        // and nothing is highlighted.
        if(selectedItemKey == null && items != null && !items.isEmpty())
            selectedItemKey = itemsIds.get(0);
    }

    private LinkableListItem findItembyKey(String key){
        // A linear search over the ids; the found index is reused on the items list, so a key
        // missing from the ids gives null.
        final int index = itemsIds.indexOf(key);
        return (index != -1)? items.get(index) : null;
    }

    private void setExpandedMenu(final boolean newState){
        expanded = newState;
        updateMenuBasedOnState();
    }

    private void updateMenuBasedOnState(){
        // Actualiza el color de fondo del layout inferior
        if(getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if(expanded){
                getActivity().getWindow().setStatusBarColor(baseActivity.personalizacion.getMapas_Colorfondoselectorinternomapas());
            }else{
                // In this branch expanded is false, so the status bar is set to white.
                getActivity().getWindow().setStatusBarColor(getResources().getColor(expanded ? R.color.agua_marina : R.color.white));
            }
        }

        if(expanded){
            // Expanded, the header container takes the personalization color; collapsed, it
            // becomes transparent.
            selectedItemContainerLayout.setBackgroundColor(baseActivity.personalizacion.getMapas_Colorfondoselectorinternomapas());
        }else{
            //Background
            int bg_color = expanded ? R.color.agua_marina: android.R.color.transparent;
            selectedItemContainerLayout.setBackgroundColor(getResources().getColor(bg_color));
        }

        // Actualiza el elemento seleccionado
        selectedItemLayout.setSelected(expanded);
        // The arrow rotates about its center from 180 to 0 degrees when expanding and from 0 to
        // 180 when collapsing, over 300 ms; setFillAfter keeps the final angle after the animation
        // ends.
        RotateAnimation animation = new RotateAnimation(
                expanded? 180f : 0f, expanded? 0f : 180f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillAfter(true);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(300);
            selectedItemImageView.startAnimation(animation);

        // Oculta o muestra la lista
        ViewGroup.LayoutParams layoutParams = itemsRecyclerView.getLayoutParams();

        if(layoutParams != null){
            if(expanded){
                // WRAP_CONTENT shows every row, and height 0 hides the list.
                itemsRecyclerView.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                itemsRecyclerView.requestLayout();
            }else{
                itemsRecyclerView.getLayoutParams().height = 0;
                itemsRecyclerView.requestLayout();
            }
        }

        if(view instanceof ConstraintLayout){
            final ConstraintLayout constraintLayout = (ConstraintLayout) view;
            final ConstraintSet constraints = new ConstraintSet();
            // The current constraints are copied, changed for the list and applied back.
            ConstraintLayoutUtils.safeClone(constraints, constraintLayout);

            if(expanded){
                // Ajusta directamente las restricciones de la lista expandida
                final int recyclerViewId = itemsRecyclerView.getId();
                // connect creates the list's constraint entry when it is missing, so the
                // getConstraint call below does not return null.
                if(constraints.getConstraint(recyclerViewId) == null)
                    constraints.connect(recyclerViewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                final ConstraintSet.Layout recyclerLayout = constraints.getConstraint(recyclerViewId).layout;
                // Pins the list bottom to the parent bottom (0 is ConstraintSet.PARENT_ID) and
                // unsets, with -1, any bottom-to-top or baseline link.
                recyclerLayout.bottomToBottom = 0;
                recyclerLayout.bottomToTop = -1;
                recyclerLayout.baselineToBaseline = -1;
            }else{
                // Side 4 is ConstraintSet.BOTTOM, so collapsing removes the list's bottom
                // constraint.
                constraints.clear(itemsRecyclerView.getId(), 4);
            }
            constraints.applyTo(constraintLayout);

            if(view.getLayoutParams() != null){
                // The root fills its parent while expanded and shrinks to its content when
                // collapsed.
                view.getLayoutParams().height = expanded? ConstraintLayout.LayoutParams.MATCH_PARENT : ConstraintLayout.LayoutParams.WRAP_CONTENT;
                view.requestFocus();
            }

            transitionChanges(constraintLayout);
        }
    }

    private void transitionChanges(final ConstraintLayout constraintLayout){
        final AutoTransition transitionSet = new AutoTransition();

        // Builds an AutoTransition without the translucent background id among its targets and
        // passes it with the layout to TransitionManager.beginDelayedTransition.
        transitionSet.removeTarget(R.id.translucent_background_view);
        TransitionManager.beginDelayedTransition(constraintLayout, transitionSet);
    }
}
