/*
 * Shows a header (background, image, title, subtitle) above up to three image-and-text items, and
 * hides whatever has no content. Content arrives in one of two ways. newInstance puts it in the
 * arguments bundle, which onCreate reads back. The setContent overloads write the fields directly
 * and redraw only once the view exists. onCreateView inflates the layout once, caches it, applies
 * the stored visibility flag and calls updateVisibleLayout. That method fills the views through
 * ViewUtils, then hides empty item groups, the bottom section and finally the header. The layout
 * resource id is kept in saved state so recreation uses the same layout.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;

public class EmptyScreenInfoFragment extends Fragment {

    /**
     * onCreate reads this key with a default of 0, but newInstance never writes it. A background
     * therefore comes from the arguments only when the caller puts it in the bundle; otherwise it
     * comes through setContent.
     */
    public static final String BACKGROUND_RESOURCE_KEY = "backgroundResource";
    public static final String HEADER_IMAGE_KEY = "headerImage";
    public static final String HEADER_TITLE_KEY = "headerTitle";
    public static final String HEADER_SUBTITLE_KEY = "headerSubtitle";
    public static final String ITEM_1_IMAGEVIEW_KEY = "item1ImageView";
    public static final String ITEM_1_TEXTVIEW_KEY = "item1TextView";
    public static final String ITEM_2_IMAGEVIEW_KEY = "item2ImageView";
    public static final String ITEM_2_TEXTVIEW_KEY = "item2TextView";
    public static final String ITEM_3_IMAGEVIEW_KEY = "item3ImageView";
    public static final String ITEM_3_TEXTVIEW_KEY = "item3TextView";
    /**
     * Saved in onSaveInstanceState and restored in onCreate. A fragment built with a custom layout
     * keeps that layout after the framework recreates it through the no-argument constructor.
     */
    private static final String VIEW_ID_KEY = "viewId";

    /**
     * Values go into the arguments bundle rather than fields, so they survive recreation; onCreate
     * copies them back. Image arguments are drawable resource ids, where 0 means no image. An item
     * with image 0 and null text is hidden.
     */
    public static EmptyScreenInfoFragment newInstance(int headerImage, String headerTitle, String headerSubtitle,
                                                      int item1Image, String item1Text,
                                                      int item2Image, String item2Text,
                                                      int item3Image, String item3Text) {
        Bundle args = new Bundle();
        args.putInt(HEADER_IMAGE_KEY, headerImage);
        args.putString(HEADER_TITLE_KEY, headerTitle);
        args.putString(HEADER_SUBTITLE_KEY, headerSubtitle);
        args.putInt(ITEM_1_IMAGEVIEW_KEY, item1Image);
        args.putString(ITEM_1_TEXTVIEW_KEY, item1Text);
        args.putInt(ITEM_2_IMAGEVIEW_KEY, item2Image);
        args.putString(ITEM_2_TEXTVIEW_KEY, item2Text);
        args.putInt(ITEM_3_IMAGEVIEW_KEY, item3Image);
        args.putString(ITEM_3_TEXTVIEW_KEY, item3Text);

        EmptyScreenInfoFragment fragment = new EmptyScreenInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by the framework when it recreates the fragment; it selects the default layout, which
     * onCreate may then replace with the saved id.
     */
    public EmptyScreenInfoFragment() {
        viewId = R.layout.empty_screen_info_fragment;
    }

    /**
     * The layout passed here is searched for the same view ids. updateVisibleLayout calls the
     * three item groups and bottom_layout without null checks, so this layout needs those views.
     * headerLayout is checked before use.
     */
    public EmptyScreenInfoFragment(int viewId) {
        this.viewId = viewId;
    }

    // View
    private View view;
    /**
     * Inflated by onCreateView; set by a constructor and then possibly overridden from saved state
     * in onCreate.
     */
    private int viewId;

    // Views
    private ViewGroup headerLayout, bottomLayout;
    private Group item1Group, item2Group, item3Group;
    private ImageView headerImageView, item1ImageView, item2ImageView, item3ImageView;
    private TextView titleTextView, subtitleTextView, item1TextView, item2TextView, item3TextView;

    // Args
    private int backgroundResource, headerImage, item1Image, item2Image, item3Image, imagePadding;
    /**
     * The URL fields and imagePadding are set only by setContent and are never read from the
     * arguments bundle.
     */
    private String headerImageUrl, headerTitle, headerSubtitle, item1ImageUrl, item1Text, item2ImageUrl, item2Text, item3ImageUrl, item3Text;

    // Control
    private boolean visible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the no-argument constructor has put the default layout here. The saved
        // id is therefore read second so it wins.
        if (savedInstanceState != null) {
            viewId = savedInstanceState.getInt(VIEW_ID_KEY, viewId);
        }

        // If setContent runs before onCreate on a fragment that has arguments, the lines below
        // replace the background, header, text and item image values it stored. The URL fields and
        // imagePadding keep the setContent values.
        Bundle args = getArguments();
        if (args != null) {
            backgroundResource = args.getInt(BACKGROUND_RESOURCE_KEY, 0);
            // getInt without a default also yields 0 when the key is missing, the same "no image"
            // value the other lines pass explicitly.
            headerImage = args.getInt(HEADER_IMAGE_KEY);
            headerTitle = args.getString(HEADER_TITLE_KEY, null);
            headerSubtitle = args.getString(HEADER_SUBTITLE_KEY, null);
            item1Image = args.getInt(ITEM_1_IMAGEVIEW_KEY, 0);
            item1Text = args.getString(ITEM_1_TEXTVIEW_KEY, null);
            item2Image = args.getInt(ITEM_2_IMAGEVIEW_KEY, 0);
            item2Text = args.getString(ITEM_2_TEXTVIEW_KEY, null);
            item3Image = args.getInt(ITEM_3_IMAGEVIEW_KEY, 0);
            item3Text = args.getString(ITEM_3_TEXTVIEW_KEY, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(VIEW_ID_KEY, viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call returns the cached view instead of inflating again, so the field
        // references and shown content stay as they were.
        if (view != null) {
            return view;
        }

        // Inflates the view
        view = inflater.inflate(viewId, container, false);

        // Gets the views
        headerLayout = view.findViewById(R.id.header_layout);
        headerImageView = view.findViewById(R.id.header_imageView);
        titleTextView = view.findViewById(R.id.header_title_textView);
        subtitleTextView = view.findViewById(R.id.header_subtitle_textView);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        item1Group = view.findViewById(R.id.item1_group);
        item1ImageView = view.findViewById(R.id.item1_imageView);
        item1TextView = view.findViewById(R.id.item1_textView);
        item2Group = view.findViewById(R.id.item2_group);
        item2ImageView = view.findViewById(R.id.item2_imageView);
        item2TextView = view.findViewById(R.id.item2_textView);
        item3Group = view.findViewById(R.id.item3_group);
        item3ImageView = view.findViewById(R.id.item3_imageView);
        item3TextView = view.findViewById(R.id.item3_textView);

        // Updates the visibility
        setVisibility(visible);

        // Updates the layout
        updateVisibleLayout();

        return view;
    }

    ///////////////
    // LOGIC //
    ///////////////

    private void updateVisibleLayout() {
        // Sets the header's background if one was given
        if (backgroundResource != 0 && headerLayout != null) {
            // A background of 0 is skipped rather than cleared. Content set later with 0 leaves
            // the earlier background in place.
            headerLayout.setBackgroundResource(backgroundResource);
        }

        // Sets the views' content
        if (headerImageUrl != null) {
            // A URL takes precedence over the resource id. The header image always gets padding 0,
            // while item images use imagePadding.
            ViewUtils.setImageViewWithPadding(headerImageView, headerImageUrl, 0);
        } else {
            ViewUtils.setImageView(headerImageView, headerImage);
        }
        ViewUtils.setTextViewText(titleTextView, headerTitle);
        ViewUtils.setTextViewText(subtitleTextView, headerSubtitle);

        if (item1ImageUrl != null) {
            ViewUtils.setImageViewWithPadding(item1ImageView, item1ImageUrl, imagePadding);
        } else {
            ViewUtils.setImageView(item1ImageView, item1Image);
        }
        ViewUtils.setTextViewText(item1TextView, item1Text);

        if (item2ImageUrl != null) {
            ViewUtils.setImageViewWithPadding(item2ImageView, item2ImageUrl, imagePadding);
        } else {
            ViewUtils.setImageView(item2ImageView, item2Image);
        }
        ViewUtils.setTextViewText(item2TextView, item2Text);

        if (item3ImageUrl != null) {
            ViewUtils.setImageViewWithPadding(item3ImageView, item3ImageUrl, imagePadding);
        } else {
            ViewUtils.setImageView(item3ImageView, item3Image);
        }
        ViewUtils.setTextViewText(item3TextView, item3Text);

        // Checks whether the view has items and hide some views
        item1Group.setVisibility(item1Image != 0 || item1ImageUrl != null || item1Text != null ? View.VISIBLE : View.GONE);
        // An item is shown when it has an image id, an image URL or text. For example, only
        // item2Text set gives item1 GONE, item2 VISIBLE, item3 GONE.
        item2Group.setVisibility(item2Image != 0 || item2ImageUrl != null || item2Text != null ? View.VISIBLE : View.GONE);
        item3Group.setVisibility(item3Image != 0 || item3ImageUrl != null || item3Text != null ? View.VISIBLE : View.GONE);

        // Reads back the visibilities just set. In the example above item2 is visible, so hasItems
        // is true and the bottom section shows; with all three GONE it is hidden.
        boolean hasItems = item1Group.getVisibility() != View.GONE || item2Group.getVisibility() != View.GONE || item3Group.getVisibility() != View.GONE;
        bottomLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);

        // Hides the header if the 3 views don't have content
        checkHeaderLayoutVisibility();
    }

    /**
     * Relies on the visibility the ViewUtils calls gave the header views during
     * updateVisibleLayout, so it must run after them. The header is hidden only when all three
     * header views exist and are GONE.
     */
    private void checkHeaderLayoutVisibility() {
        // Cancels if the header layout is not ready
        if (headerLayout == null) {
            return;
        }

        // Checks whether each view is visible or gone; a missing view counts as visible
        boolean hasTitle = titleTextView == null || titleTextView.getVisibility() != View.GONE;
        boolean hasSubtitle = subtitleTextView == null || subtitleTextView.getVisibility() != View.GONE;
        boolean hasImage = headerImageView == null || headerImageView.getVisibility() != View.GONE;

        // If any view is visible, then the header can be shown; otherwise, hides it
        boolean showHeader = hasTitle || hasSubtitle || hasImage;
        headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    /**
     * Resource header image and item URLs with padding 0; delegates to the full overload with a
     * null header URL.
     */
    public void setContent(int backgroundResource,
                           int headerImage, String headerTitle, String headerSubtitle,
                           String item1ImageUrl, String item1Text,
                           String item2ImageUrl, String item2Text,
                           String item3ImageUrl, String item3Text) {
        setContent(backgroundResource, headerImage, null, headerTitle, headerSubtitle, item1ImageUrl, item1Text, item2ImageUrl, item2Text, item3ImageUrl, item3Text, 0);
    }

    /**
     * URL header image with padding 0; the header resource id is passed as 0 so only the URL is
     * used.
     */
    public void setContent(int backgroundResource, String headerImageUrl,
                           String headerTitle, String headerSubtitle,
                           String item1ImageUrl, String item1Text,
                           String item2ImageUrl, String item2Text,
                           String item3ImageUrl, String item3Text) {
        setContent(backgroundResource, 0, headerImageUrl, headerTitle, headerSubtitle, item1ImageUrl, item1Text, item2ImageUrl, item2Text, item3ImageUrl, item3Text, 0);
    }

    /**
     * Same as the URL header variant but with an explicit padding for the item images.
     */
    public void setContent(int backgroundResource, String headerImageUrl,
                           String headerTitle, String headerSubtitle,
                           String item1ImageUrl, String item1Text,
                           String item2ImageUrl, String item2Text,
                           String item3ImageUrl, String item3Text, int imagePadding) {
        // The header resource id is passed as 0 because the URL already wins when non-null.
        setContent(backgroundResource, 0, headerImageUrl, headerTitle, headerSubtitle, item1ImageUrl, item1Text, item2ImageUrl, item2Text, item3ImageUrl, item3Text, imagePadding);
    }

    public void setContent(int backgroundResource,
                           int headerImage, String headerTitle, String headerSubtitle,
                           String item1ImageUrl, String item1Text,
                           String item2ImageUrl, String item2Text,
                           String item3ImageUrl, String item3Text, int imagePadding) {
        // Resource header image with an explicit item image padding; the header URL is forced to
        // null so the resource id is shown.
        setContent(backgroundResource, headerImage, null, headerTitle, headerSubtitle, item1ImageUrl, item1Text, item2ImageUrl, item2Text, item3ImageUrl, item3Text, imagePadding);
    }

    /**
     * Every other URL-based overload ends here. It replaces all content fields at once, so
     * anything omitted is cleared rather than kept. If the view already exists it redraws at once;
     * otherwise onCreateView draws from these fields later.
     */
    public void setContent(int backgroundResource,
                           int headerImage, String headerImageUrl, String headerTitle, String headerSubtitle,
                           String item1ImageUrl, String item1Text,
                           String item2ImageUrl, String item2Text,
                           String item3ImageUrl, String item3Text, int imagePadding) {
        this.backgroundResource = backgroundResource;
        this.headerImage = headerImage;
        this.headerImageUrl = headerImageUrl;
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        // Item resource ids are zeroed so an item's image and visibility depend only on its URL
        // and text.
        this.item1Image = 0;
        this.item1ImageUrl = item1ImageUrl;
        this.item1Text = item1Text;
        this.item2Image = 0;
        this.item2ImageUrl = item2ImageUrl;
        this.item2Text = item2Text;
        this.item3Image = 0;
        this.item3ImageUrl = item3ImageUrl;
        this.item3Text = item3Text;
        this.imagePadding = imagePadding;

        // Checks if has been created
        if (view != null) {
            // Updates the layout
            updateVisibleLayout();
        }
    }

    /**
     * Resource-only variant: all URLs are set to null so that earlier URL content cannot take
     * precedence over the new resource ids. imagePadding is left unchanged.
     */
    public void setContent(int backgroundResource,
                           int headerImage, String headerTitle, String headerSubtitle,
                           int item1Image, String item1Text,
                           int item2Image, String item2Text,
                           int item3Image, String item3Text) {
        this.backgroundResource = backgroundResource;
        this.headerImage = headerImage;
        this.headerImageUrl = null;
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        this.item1Image = item1Image;
        this.item1ImageUrl = null;
        this.item1Text = item1Text;
        this.item2Image = item2Image;
        this.item2ImageUrl = null;
        this.item2Text = item2Text;
        this.item3Image = item3Image;
        this.item3ImageUrl = null;
        this.item3Text = item3Text;

        // Checks if has been created
        if (view != null) {
            // Updates the layout
            updateVisibleLayout();
        }
    }

    /**
     * The flag is stored so onCreateView can apply it to a view inflated later. false maps to
     * GONE, so the view takes no space.
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
