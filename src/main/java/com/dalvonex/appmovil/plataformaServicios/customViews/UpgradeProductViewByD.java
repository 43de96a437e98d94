/*
 * Inflates a layout into this ConstraintLayout and fills its text views and tag list from XML
 * attributes. The constructor must call initView before parseAttributes, because the setters write
 * into the views that initView finds. Tags come either as semicolon-separated text or, after an
 * "ids:" prefix, as semicolon-separated string resource names looked up at runtime. Both forms end
 * in setTagsList(List), which refills the list that TagsListAdapter shares. setClickListener sends
 * clicks on the tag overlay view on to the root layout.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.TagsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.uiModels.TagItem;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates a layout (the layout attribute, or upgrade_product_view) and fills its title,
 * description, bottom text and a flex-wrapped tag list.
 */
public class UpgradeProductViewByD extends ConstraintLayout {
    /**
     * Marks tag text as resource names. For example, "ids:tag_a; tag_b" yields the names tag_a and
     * tag_b.
     */
    public static final String TAGS_LIST_IDS_PREFIX = "ids:";

    /**
     * The adapter shares this list by reference. Because the field is final, the list is cleared
     * and refilled instead of replaced, and getTagsList hands out this same list.
     */
    private final List<TagItem> tagsList = new ArrayList<>();

    private ViewGroup parentLayout;

    private ViewGroup rootLayout;
    private TextView titleTextView;
    private CharSequence title;
    private TextView descriptionTextView;
    private CharSequence description;
    private TextView bottomSectionTextView;
    private CharSequence bottomSectionText;
    private RecyclerView tagsRecyclerView;
    private TagsListAdapter tagsAdapter;
    private FlexboxLayoutManager tagsLayoutManager;
    private View tagsRecyclerViewClickableView;
    private View.OnClickListener clickListener;


    public UpgradeProductViewByD(Context context) {
        this(context, null);
    }

    public UpgradeProductViewByD(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UpgradeProductViewByD);

        // 0 means no layout attribute was given, so upgrade_product_view is used.
        int defaultViewId = a.getResourceId(R.styleable.UpgradeProductViewByD_layout, 0);
        if (defaultViewId == 0) {
            defaultViewId = R.layout.upgrade_product_view;
        }
        initView(defaultViewId);

        // parseAttributes gets its own TypedArray from the same attrs.
        parseAttributes(context, attrs);
        a.recycle();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UpgradeProductViewByD);

        TypedValue titleValue = a.peekValue(R.styleable.UpgradeProductViewByD_title);
        CharSequence title = processTextTypedValue(titleValue);
        setTitle(title);

        TypedValue descriptionValue = a.peekValue(R.styleable.UpgradeProductViewByD_description);
        CharSequence description = processTextTypedValue(descriptionValue);
        setDescription(description);

        TypedValue bottomSectionValue = a.peekValue(R.styleable.UpgradeProductViewByD_bottomSection);
        CharSequence bottomSectionValueText = processTextTypedValue(bottomSectionValue);
        setBottomSectionText(bottomSectionValueText);

        TypedValue tagsListValue = a.peekValue(R.styleable.UpgradeProductViewByD_tagsList);
        CharSequence tagsList = processTextTypedValue(tagsListValue);
        setTagsList(tagsList);

        a.recycle();
    }

    public CharSequence getBottomSectionText() {
        return bottomSectionText;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public CharSequence getDescription() {
        return description;
    }

    public List<TagItem> getTagsList() {
        return tagsList;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Inflates with this view as the parent, so findViewById searches the new children. The layout
     * must contain tags_recyclerView, because this method uses it directly.
     */
    public void initView(@LayoutRes int layoutId) {
        parentLayout = (ViewGroup) inflate(getContext(), layoutId, this);

        rootLayout = findViewById(R.id.rootLayout);

        titleTextView = findViewById(R.id.title_textView);
        descriptionTextView = findViewById(R.id.description_textView);
        bottomSectionTextView = findViewById(R.id.bottom_section_textView);

        tagsRecyclerView = findViewById(R.id.tags_recyclerView);
        tagsAdapter = new TagsListAdapter(getContext(), tagsList);
        tagsLayoutManager = new FlexboxLayoutManager(getContext());
        tagsRecyclerView.setAdapter(tagsAdapter);
        tagsRecyclerView.setLayoutManager(tagsLayoutManager);

        tagsRecyclerViewClickableView = findViewById(R.id.tags_recyclerView_clickable_view);
    }

    /**
     * Returns literal strings as they are and resolves string references to their text. Any other
     * value type, such as a number, gives null.
     */
    public CharSequence processTextTypedValue(TypedValue typedValue) {
        if (typedValue == null) {
            return null;
        } else if (typedValue.type == TypedValue.TYPE_STRING) {
            return typedValue.string;
        } else if (typedValue.type == TypedValue.TYPE_REFERENCE) {
            return getContext().getString(typedValue.data);
        }
        return null;
    }

    public void setBottomSectionText(CharSequence bottomSectionText) {
        this.bottomSectionText = bottomSectionText;
        ViewUtils.setTextViewText(bottomSectionTextView, bottomSectionText);
    }

    /**
     * If rootLayout has not been found yet, the listener is only stored. The overlay view calls
     * rootLayout.performClick, so a click on either view runs the same listener.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (rootLayout != null) {
            rootLayout.setOnClickListener(clickListener);

            if (tagsRecyclerViewClickableView != null) {
                tagsRecyclerViewClickableView.setOnClickListener(view -> rootLayout.performClick());
            }
        }
    }

    public void setDescription(CharSequence description) {
        this.description = description;
        ViewUtils.setTextViewText(descriptionTextView, description);
    }

    private void setTagsList(CharSequence tagsList) {
        if (tagsList == null) {
            return;
        }

        // String.valueOf drops any text styling.
        String tagsListParsed = String.valueOf(tagsList);
        List<TagItem> tagItems = new ArrayList<>();

        if (tagsListParsed.contains(TAGS_LIST_IDS_PREFIX)) {
            // Spaces are removed only in the ids form, so "ids:a; b" gives a and b, while plain
            // text keeps its spaces.
            tagsListParsed = tagsListParsed.replace(" ", "");
            tagsListParsed = tagsListParsed.replace(TAGS_LIST_IDS_PREFIX, "");

            String[] tagsListIds = tagsListParsed.split(";");
            for (String tagId : tagsListIds) {
                try {
                    // getIdentifier returns 0 for an unknown name and getString(0) throws, so the
                    // catch keeps the raw name as the tag text. For example, "ids:missing" gives a
                    // tag that reads missing.
                    int tagResourceId = getContext().getResources().getIdentifier(tagId, "string", getContext().getPackageName());
                    tagItems.add(new TagItem(getResources().getString(tagResourceId)));
                }catch (Exception e){
                    tagItems.add(new TagItem(tagId));
                }
            }
        } else {

            // Each semicolon-separated piece becomes a tag. String.split drops trailing empty
            // pieces, so "a;b;" gives two tags.
            String[] tagsListSplit = tagsListParsed.split(";");
            for (String tag : tagsListSplit) {
                tagItems.add(new TagItem(tag));
            }
        }

        setTagsList(tagItems);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        ViewUtils.setTextViewText(titleTextView, title);
    }

    /**
     * Copies the input first when it is this.tagsList itself; otherwise clear() would empty the
     * source before addAll. Null or empty input leaves the list empty.
     */
    public void setTagsList(List<TagItem> tagsList) {
        if (tagsList == this.tagsList) {
            tagsList = new ArrayList<>(tagsList);
        }
        this.tagsList.clear();
        if (tagsList != null && !tagsList.isEmpty()) {
            this.tagsList.addAll(tagsList);
        }

        if (tagsAdapter != null) {
            this.tagsAdapter.notifyDataSetChanged();
        }
    }
}
