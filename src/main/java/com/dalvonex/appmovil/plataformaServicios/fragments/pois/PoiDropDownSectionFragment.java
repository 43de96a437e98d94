/*
 * A collapsible poi section: a header with icon, title, subtitle and an arrow, which expands a
 * details list when tapped. setContent stores the content in fields and renders it only once the
 * view exists; onCreateView renders whatever was stored earlier. updateViews rebuilds the list and
 * disables expanding when there are no items. showDetailsView shows or hides the details group,
 * rotates the arrow and tells the Listener. The Listener must be the parent fragment or the host
 * context when the fragment attaches.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.DividerItemDecoratorByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;

import java.util.ArrayList;
import java.util.List;

public class PoiDropDownSectionFragment extends Fragment {
    public Listener listener;
    public View view;
    private ViewGroup sectionLayout;
    private Group detailsViewGroup;
    private ImageView imageView;
    private TextView titleTextView;
    /**
     * Public so a caller or subclass can change the layout before onCreateView inflates it.
     */
    public int viewId = R.layout.fragment_poi_dropdown_section;
    private TextView subtitleTextView;
    private ImageView arrowImageView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    // Content
    public int imageId;
    public String title;
    public String subtitle;
    private boolean visibility = true;
    /**
     * Adapter-backed list rebuilt from items on every updateViews; items holds the raw strings.
     */
    private final List<LinkableListItem> linkableItems = new ArrayList<>();
    private final List<String> items = new ArrayList<>();
    private LinkableListAdapter adapter;
    private boolean showDetails = false;

    /**
     * Told the requested state each time the details group actually opens or closes.
     */
    public interface Listener {
        void onExpandableSectionClick(boolean expand);
    }

    private List<LinkableListItem> formatItems(List<String> itms) {
        List<LinkableListItem> its = new ArrayList<>();
        for (String item : itms) {
            its.add(new LinkableListItem(item));
        }
        return its;
    }

    public static PoiDropDownSectionFragment newInstance() {
        return new PoiDropDownSectionFragment();
    }

    public PoiDropDownSectionFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment that implements Listener takes precedence over the host context. If
        // neither implements it, attaching fails with ClassCastException.
        if (getParentFragment() instanceof Listener)
            this.listener = (Listener) getParentFragment();
        else if (context instanceof Listener)
            this.listener = (Listener) context;
        else {
            throw new ClassCastException("La clase " +
                    context.toString() +
                    " debe implementar la interfaz Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) return view;

        view = inflater.inflate(viewId, container, false);
        sectionLayout = view.findViewById(R.id.section_layout);
        // Each header tap requests the opposite of the current state.
        sectionLayout.setOnClickListener(v -> showDetailsView(!showDetails));

        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title_textView);
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        arrowImageView = view.findViewById(R.id.arrow_imageView);
        detailsViewGroup = view.findViewById(R.id.details_group);

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new LinkableListAdapter(getContext(), R.layout.poi_services_section_list_item, linkableItems);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (getContext() != null) {
            Drawable dividerDrawable = getContext().getResources().getDrawable(R.drawable.recyclerview_divider_small);
            dividerDrawable.setColorFilter(getContext().getResources().getColor(R.color.translucent_dark_10p), PorterDuff.Mode.SRC);
            DividerItemDecoratorByD dividerItemDecoration = new DividerItemDecoratorByD(getContext(), RecyclerView.VERTICAL);
            dividerItemDecoration.setShowInLastItem(false);
            dividerItemDecoration.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        // Nested scrolling is off so the list moves with its scrolling container instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

        // Applies visibility and content stored before inflation.
        setVisibility(visibility);
        updateViews();

        return view;
    }

    @Override
    public void onDetach() {
        // Dropped on detach so later calls don't reach a detached host.
        this.listener = null;
        super.onDetach();
    }

    public void setContent(String title, String subtitle, List<String> list) {
        // Uses the route arrow icon as the default image.
        setContent(R.drawable.route_arrow_icon, title, subtitle, list);
    }

    public void setSubtitle(String subtitle) {
        // A copy is passed because setContent clears items before adding the list. Passing items
        // itself would empty it.
        setContent(this.imageId, this.title, subtitle, new ArrayList<>(items));
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
        if (this.view != null) this.view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void showDetailsView(boolean show) {
        // Returns early only when both the flag and the group already match. If the group's
        // visibility has drifted, it is corrected even though the flag agrees. Requires the view
        // to be inflated.
        if (showDetails == show &&
                detailsViewGroup.getVisibility() == (show ? View.VISIBLE : View.GONE)) return;
        if (listener != null) listener.onExpandableSectionClick(show);

        detailsViewGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        // The arrow animates only on a real state change. Expanding rotates it from 0 to -180
        // degrees and collapsing from -180 back to 0, both over 500 ms. setFillAfter keeps it at
        // the final angle.
        if (showDetails != show) {
            RotateAnimation rotate = new RotateAnimation(
                    show ? 0 : -180,
                    show ? -180 : 0,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setFillAfter(true);
            rotate.setInterpolator(new AccelerateDecelerateInterpolator());
            rotate.setDuration(500);
            arrowImageView.startAnimation(rotate);
        }
        showDetails = show;
    }

    public void updateViews() {
        ViewUtils.setTextViewText(titleTextView, this.title);
        ViewUtils.setTextViewText(subtitleTextView, this.subtitle);
        ViewUtils.setImageView(imageView, this.imageId);

        // The list is rebuilt from scratch, so items removed since the last call disappear.
        linkableItems.clear();
        if (this.items != null && !this.items.isEmpty()) {
            // Re-applies the current state, which mainly re-syncs the group's visibility.
            showDetailsView(showDetails);
            arrowImageView.setVisibility(View.VISIBLE);
            sectionLayout.setEnabled(true);
            linkableItems.addAll(formatItems(items));
        } else {
            // With no items the section collapses, which may notify the listener. The arrow's
            // rotation is cleared and it is hidden, and the header is disabled so it can't be
            // expanded.
            showDetailsView(false);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            sectionLayout.setEnabled(false);
        }
        adapter.notifyDataSetChanged();
    }

    public void setContent(int imageId, String title, String subtitle, List<String> list) {
        this.imageId = imageId;
        this.title = title;
        this.subtitle = subtitle;
        items.clear();
        // The list must be non-null. Its strings are copied, so later changes to the caller's list
        // have no effect.
        items.addAll(list);
        // Before inflation the content is only stored; onCreateView renders it later.
        if (view != null) updateViews();
    }
}
