/*
 * A compound list item that inflates a layout into this ConstraintLayout and fills an icon, title,
 * subtitle and description from XML attributes. The layout attribute chooses the layout, and the
 * default list item layout is used when it is absent. initView inflates the layout and finds the
 * image view and the three text views by id. The setters then keep each stored value and its view
 * in step through ViewUtils. The constructor must run initView before parseAttributes, because the
 * setters write into the views that initView finds.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvonex.appmovil.R;

public class ItemDescriptionAndIconByD extends ConstraintLayout {

    private int iconId = 0;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence description;

    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView descriptionTextView;
    private ImageView imageView;


    private ViewGroup parentLayout;

    public ItemDescriptionAndIconByD (Context context) {
        this(context, null);
    }
    public ItemDescriptionAndIconByD (Context context, AttributeSet attrs){
        super(context, attrs);

        // This array is read only for the layout attribute; parseAttributes obtains its own array
        // for the other attributes.
        TypedArray attributeTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemDescriptionAndIconByD);

        int layoutRes = attributeTypedArray.getResourceId(R.styleable.ItemDescriptionAndIconByD_layout, 0);
        // A resource id of 0 means the attribute was not given, so the default layout is inflated.
        int layoutToInf = layoutRes != 0 ? layoutRes : R.layout.list_item_with_description_and_icon;

        // This call must come before parseAttributes: if they were swapped, the setters would hand
        // null views to ViewUtils.
        initView(layoutToInf);
        parseAttributes(context, attrs);

        attributeTypedArray.recycle();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemDescriptionAndIconByD);

        // A missing icon attribute yields 0, and that 0 is still passed on to setIcon.
        int icon = typedArray.getResourceId(R.styleable.ItemDescriptionAndIconByD_icon, 0);
        setIcon(icon);


        // peekValue gives the raw attribute, so both a literal string and a string resource
        // reference can be accepted.
        CharSequence titleCharSequence = processTextTypedValue(typedArray.peekValue(R.styleable.ItemDescriptionAndIconByD_title));
        setTitle(titleCharSequence);

        CharSequence subtitleCharSequence = processTextTypedValue(typedArray.peekValue(R.styleable.ItemDescriptionAndIconByD_subtitle));
        setSubtitle(subtitleCharSequence);

        CharSequence descriptionCharSequence = processTextTypedValue(typedArray.peekValue(R.styleable.ItemDescriptionAndIconByD_description));
        setDescription(descriptionCharSequence);

        typedArray.recycle();
    }

    //The code responsible for initializing, finding and inflating the items
    public void initView(int layoutId) {
        // With a non-null root, inflate attaches the layout's children to this view and returns
        // the root, so parentLayout refers to this view itself.
        parentLayout = (ViewGroup) inflate(getContext(), layoutId, this);

        // If the chosen layout has no view with this id, the field stays null.
        imageView = findViewById(R.id.imageView);

        titleTextView = findViewById(R.id.title_textView);

        subtitleTextView = findViewById(R.id.subtitle_textView);

        descriptionTextView = findViewById(R.id.description_textView);
    }

    /**
     * Returns null for an absent attribute, the literal text for TYPE_STRING, and the resolved
     * string for TYPE_REFERENCE. Any other type, such as an integer, also gives null.
     */
    public CharSequence processTextTypedValue(TypedValue typedTextValue){
        CharSequence charSequence = null;

        if (typedTextValue == null) {
            return null;
        }else if (typedTextValue.type == TypedValue.TYPE_STRING) {
            charSequence = typedTextValue.string;
        }else if (typedTextValue.type == TypedValue.TYPE_REFERENCE) {
            charSequence = getContext().getString(typedTextValue.data);
        }

        return charSequence;
    }

    //region SETTERS/GETTERS
    public CharSequence getTitle() {
        return title;
    }
    /**
     * getString throws Resources.NotFoundException when the id does not name a string resource.
     */
    public void setTitle(int id) {
        title = getResources().getString(id);
        ViewUtils.setTextViewText(titleTextView, title);
    }
    public void setTitle(CharSequence title) {
        this.title = title;
        ViewUtils.setTextViewText(titleTextView, this.title);
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(int id) {
        subtitle = getResources().getString(id);
        ViewUtils.setTextViewText(subtitleTextView, subtitle);
    }
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        ViewUtils.setTextViewText(subtitleTextView, this.subtitle);
    }

    public CharSequence getDescription() {
        return description;
    }
    public void setDescription(int id) {
        description = getResources().getString(id);
        ViewUtils.setTextViewText(descriptionTextView, description);
    }
    public void setDescription(CharSequence description) {
        this.description = description;
        ViewUtils.setTextViewText(descriptionTextView, this.description);
    }

    public int getIconId() {
        return iconId;
    }
    /**
     * Stores the id and updates the image; setIconId below changes only the stored id and leaves
     * the image as it is.
     */
    public void setIcon(int id) {
        iconId = id;
        ViewUtils.setImageView(imageView, iconId);
    }
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }
    /**
     * Swapping the view reference does not copy the current title into the new view; only later
     * setTitle calls write to it.
     */
    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public TextView getSubtitleTextView() {
        return subtitleTextView;
    }
    public void setSubtitleTextView(TextView subtitleTextView) {
        this.subtitleTextView = subtitleTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }
    public void setDescriptionTextView(TextView descriptionTextView) {
        this.descriptionTextView = descriptionTextView;
    }

    public ImageView getImageView() {
        return imageView;
    }
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    //endregion

}
