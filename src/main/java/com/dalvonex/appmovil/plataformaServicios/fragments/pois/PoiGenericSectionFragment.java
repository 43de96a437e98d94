/*
 * A reusable POI detail section that shows an icon, a title, a subtitle and one button, and
 * reports button clicks with the section's tag to a Listener. Setters store their values in public
 * fields and push them to the widgets only once those widgets exist. onCreateView then replays the
 * stored values, so callers can configure the fragment before or after its view is built. The view
 * is inflated once and handed back on later onCreateView calls. The button text defaults to the
 * route title string, and while it equals that string the button gets the personalised route-link
 * colour.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;

public class PoiGenericSectionFragment extends Fragment  {

    public View view;
    public static final String ROUTE_TAG = "routeSection",WASH_INFO_TAG = "washInfoSection";

    public Listener listener;
    public ButtonByD button = null;
    public ImageView imageView;
    public TextView titleTextView;
    public TextView subtitleTextView;
    /**
     * imageId 0 means no icon: updateViews only sets the image for a non-zero id. viewId picks the
     * layout inflated in onCreateView.
     */
    public int imageId,viewId = R.layout.fragment_poi_generic_section;
    public String title;
    public String subtitle;
    public String buttonText;
    public String sectionTag;
    private BaseActivity baseActivity;
    /**
     * These flags can be set before the view exists and are applied in onCreateView.
     */
    public boolean visibility = true,buttonEnabled = true,buttonVisibility=true;
    public ButtonByD.Styles buttonStyle = ButtonByD.Styles.COLOR_BUTTON_NO_BACKGROUND_STYLE;

    public interface Listener {
        void onSectionButtonClick(String sectiontag);
    }

    public static void tolog(String value){
    }


    public static PoiGenericSectionFragment newInstance(){
        PoiGenericSectionFragment fragment = new PoiGenericSectionFragment();
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment takes precedence over the host context; if neither implements
        // Listener, attaching fails with ClassCastException.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            if (context instanceof Listener)
                listener = (Listener) context;
            else
                throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tolog("on create GEneric");
        // The default text applies only when no caller set one before onCreate.
        if (buttonText == null) {
            buttonText = getString(R.string.maps_poi_info_payment_route_title);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        tolog("on create view GENERIC pk");
        // A cached view keeps its widgets and click listener, so the stored values are not
        // replayed a second time.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(viewId, container, false);
        baseActivity = (BaseActivity) getActivity();
        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title_textView);
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        button = view.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSectionButtonClick(sectionTag);
            }
        });


        setVisibility(visibility);
        setButtonText(buttonText);
        setButtonStyle(buttonStyle);
        setButtonEnabled(buttonEnabled);
        // setButtonVisibility returns early when the value is unchanged. Forcing the field to true
        // first makes a stored false take effect: stored false, then field true, then call(false)
        // hides the button and blanks its text. A stored true becomes a no-op call.
        boolean storedButtonVisibility = buttonVisibility;
        buttonVisibility = true;
        setButtonVisibility(storedButtonVisibility);

        // The route-link colour is used only while the button shows the default route title.
        if (buttonText != null && buttonText.contentEquals(getString(R.string.maps_poi_info_payment_route_title))){

            button.setTextColor(baseActivity.personalizacion.getMapacomun_Color_enlaceruta());

        }



        return view;
    }

    @Override
    public void onDetach() {

        // Clearing the listener means clicks after detach report nothing.
        listener = null;
        super.onDetach();
    }


    public void setButtonEnabled(boolean enabled) {

        buttonEnabled = enabled;
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public void setButtonStyle(ButtonByD.Styles style) {

        buttonStyle = style;
        if (button != null) {
            button.setColorStyle(style);
            // Auto padding is on for every style except the no-background one.
            button.setAutoPadding(style != ButtonByD.Styles.COLOR_BUTTON_NO_BACKGROUND_STYLE);
        }
    }

    public void setButtonText(String text) {

        buttonText = text;
        // A null text is stored but not pushed, so the button keeps whatever it showed before.
        if (button != null && text != null) {
            button.setText(text);

        }
    }

    /**
     * INVISIBLE keeps the button's layout space. The text is saved before hiding and blanked while
     * hidden, then put back when the button is shown again.
     */
    public void setButtonVisibility(boolean visibility) {
        if (buttonVisibility == visibility) return;
        buttonVisibility = visibility;

        if (button != null) {
            // Remember the current text so it can be restored when the button is shown again
            if (!buttonVisibility) {
                buttonText = button.getText().toString();
            }
            button.setVisibility(buttonVisibility ? View.VISIBLE : View.INVISIBLE);
                button.setText(buttonVisibility ? buttonText : "");
        }
    }

    /**
     * Uses the route arrow as the default icon.
     */
    public void setContent(String title, String subtitle) {

        setContent(R.drawable.route_arrow_icon,
                title,
                subtitle);
    }

    public void setSectionTag(String tag) {

        sectionTag = tag;

    }

    /**
     * Keeps the current icon and title and replaces only the subtitle.
     */
    public void setSubtitle(String subtitle) {

        setContent(imageId, title, subtitle);
    }


    public void setVisibility(boolean visibility) {

        this.visibility = visibility;
        if (view != null) {
            // GONE also frees the section's layout space.
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null or empty title leaves the previous title text in place. The subtitle goes through
     * ViewUtils, and the icon changes only for a non-zero id.
     */
    public void updateViews() {

        if (titleTextView != null && title != null && !title.isEmpty()) {
            titleTextView.setText(title);
            if (title.contains(baseActivity.getString(R.string.payment_section_qr_method_title))){
                tolog(" POI TIT "+ title);
                tolog(" POI TIT lineas"+ titleTextView.getLineCount());
                tolog(" POI TIT "+ titleTextView.getTextSize());
                tolog(" POI TIT "+ titleTextView.getTextSize());

            }


        }

        ViewUtils.setTextViewText(subtitleTextView, subtitle);

        if (imageView != null && imageId != 0) {
            imageView.setImageResource(imageId);
        }
    }

    /**
     * Works before the view exists: the fields keep the values, updateViews skips null widgets,
     * and onCreateView later shows them.
     */
    public void setContent(int imageId, String title, String subtitle) {

        this.imageId = imageId;
        this.title = title;
        this.subtitle = subtitle;
        updateViews();
    }




}
