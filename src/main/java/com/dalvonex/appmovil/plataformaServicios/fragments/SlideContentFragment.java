/*
 * Shows one slide made of an icon, a title and a description in a layout that can be changed. The
 * factory methods put a layout id and, optionally, initial content into the arguments; onCreate
 * reads them back into fields, and onCreateView inflates the layout once and calls updateViews.
 * updateContent replaces the content and refreshes it at once. updateContentimg only stores an
 * extra image URL, which updateViews loads with Picasso the next time it runs.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

/**
 * Fragmento de base para el contenido de un slide.
 * Utilice newInstance() por para una implementación básica.
 * Utilice newInstance(int viewId) o newInstance(R.layout.idLayout) para personalizar el layout.
 */

public class SlideContentFragment extends Fragment  {

    /**
     * Marks that no drawable resource is given, which makes updateViews fall back to imageUrl.
     */
    public static final int NO_RESOURCE_ATTACHED = -1;

    private TrackableActivity baseActivity;
    private View view;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView descriptionTextView;

    private int viewId;
    private int imageId;
    private String imageUrl;
    private String title;
    private String description;
    /**
     * Set only through updateContentimg; it has no effect until updateViews runs.
     */
    private String imageUrlbus;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local target could be
     * collected before the bitmap arrives.
     */
    private Target imageTarget;
    private static final String VIEW_ID_KEY = "viewId";
    private static final String IMAGE_ID_KEY = "imageId";
    private static final String IMAGE_URL_KEY = "imageUrl";
    private static final String TITLE_TEXT_KEY = "titleText";
    private static final String DESCRIPTION_TEXT_KEY = "descriptionText";
    private static final String WITH_INITIAL_CONTENT = "withInitialContent";

    /**
     * Constructor predeterminado requerido
     */
    public SlideContentFragment() {
    }

    /**
     * Crea una nueva instancia del fragment.
     * @return una nueva instancia del fragment con el layout predeterminado para la vista
     */
    public static SlideContentFragment newInstance() {
        return newInstance(R.layout.fragment_slide_content);
    }

    public static SlideContentFragment newInstance(final Integer resource) {
        final SlideContentFragment fragment = new SlideContentFragment();

        // Atributos iniciales
        final Bundle bundle = new Bundle();
        // A null resource falls back to the default slide layout.
        bundle.putInt(VIEW_ID_KEY, resource != null ? resource : R.layout.fragment_slide_content);
        fragment.setArguments(bundle);

        return  fragment;
    }

    public static SlideContentFragment newInstance(
            @Nullable final Integer imageId,
            @Nullable final String imageUrl,
            @Nullable final String title,
            @Nullable final String description) {

        // Espeficifica el layout predeterminado para la vista
        return newInstance(R.layout.fragment_slide_content, imageId, imageUrl, title, description);
    }

    /**
     * Loads the URL asynchronously; only onBitmapLoaded acts, so on failure the image view keeps
     * whatever it showed before.
     */
    public void getImage(final String imageUrl,final ImageView imageView ){
        imageTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                TrackableActivity.tolog("imagen bus ok");
                imageView.setImageBitmap(bitmap);
            }
        };
        Picasso.get().load(imageUrl).into(imageTarget);
    }
    public static SlideContentFragment newInstance(
            @Nullable final Integer resource,
            @Nullable final Integer imageId,
            @Nullable final String imageUrl,
            @Nullable final String title,
            @Nullable final String description) {

        final SlideContentFragment fragment = new SlideContentFragment();

        // Atributos iniciales
        final Bundle bundle = new Bundle();
        bundle.putInt(VIEW_ID_KEY, resource != null ? resource : R.layout.fragment_slide_content);
        // This flag tells onCreate to read the content keys; the layout-only factory leaves it
        // out, so the content fields keep their defaults.
        bundle.putBoolean(WITH_INITIAL_CONTENT, true);
        // A null imageId is stored as NO_RESOURCE_ATTACHED so that the URL is used.
        bundle.putInt(IMAGE_ID_KEY, imageId != null ? imageId : NO_RESOURCE_ATTACHED);
        bundle.putString(IMAGE_URL_KEY, imageUrl);
        bundle.putString(TITLE_TEXT_KEY, title);
        bundle.putString(DESCRIPTION_TEXT_KEY, description);

        fragment.setArguments(bundle);

        return  fragment;
    }

    /**
     * ***************** Lifecycle callbacks ****************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // The host must be a TrackableActivity; its personalizacion is read in onCreateView.
        baseActivity = (TrackableActivity) getActivity();

        if(args != null){
            // Both factories always store this key, so it holds a layout id here.
            viewId = args.getInt(VIEW_ID_KEY);

            final boolean withInitialContent = args.getBoolean(WITH_INITIAL_CONTENT, false);
            if(withInitialContent) {
                imageId = args.getInt(IMAGE_ID_KEY);
                imageUrl = args.getString(IMAGE_URL_KEY);
                title = args.getString(TITLE_TEXT_KEY);
                description = args.getString(DESCRIPTION_TEXT_KEY);
            }
        }else{
            // When the fragment is made with the public constructor and no arguments, the default
            // layout is used.
            viewId = R.layout.fragment_slide_content;
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // No recrear el view si ya existe
        if(view != null){
            // The view is reused, so its fields and loaded image survive when the view is created
            // again.
            return view;
        }

        // Obtiene el layout del fragment
        view = inflater.inflate(viewId, container, false);

        // Obtiene los componentes principales
        iconImageView = view.findViewById(R.id.icon_imageView);
        // A custom layout needs these ids, because the styling block below calls setTextColor on
        // both views whenever personalizacion is present.
        titleTextView = view.findViewById(R.id.title_textView);
        descriptionTextView = view.findViewById(R.id.description_textView);

        //Estilos

        if(baseActivity.personalizacion!=null){
            // Title and description take the personalization's error colors.
            titleTextView.setTextColor(baseActivity.personalizacion.getError_colorTituloError());
            descriptionTextView.setTextColor(baseActivity.personalizacion.getError_colorDescripcionError());
        }

        // Actualiza la vista
        updateViews();

        return view;
    }

    /**
     * *************************** Public methods *****************************
     */

    public void updateContent(
            @Nullable Integer imageResourceId,
            @Nullable String url,
            @Nullable String title,
            @Nullable String description) {

        // Passing null for the resource turns the image over to the URL; for example, null with a
        // URL shows the URL image.
        this.imageId = (imageResourceId != null) ? imageResourceId : NO_RESOURCE_ATTACHED;
        this.imageUrl = url;
        this.title = title;
        this.description = description;

        // When the view does not exist yet, the fields are only stored and onCreateView applies
        // them later.
        updateViews();
    }

    public  void updateContentimg(   @Nullable String urli
                                     ){
        // No refresh happens here, so a caller must call updateViews or updateContent afterwards
        // for the image to load.
        imageUrlbus = urli;
    }


    public void updateViews() {
        // Before inflation there are no views to fill, so only the stored fields apply.
        if (view == null)
            return;

        // A resource id wins over the URL; for example, imageId 5 with a URL set shows resource 5.
        if (imageId != NO_RESOURCE_ATTACHED)
            ViewUtils.setImageView(iconImageView, imageId);
        else if (imageUrl != null && !imageUrl.isEmpty())
            ViewUtils.setImageView(iconImageView, imageUrl);

        // This load runs after the previous one, so when its bitmap arrives it replaces whatever
        // the resource or URL set.
        if (imageUrlbus != null && !imageUrlbus.isEmpty()) {
            if (iconImageView != null) {
                // Looks up the image view again by its id before handing it to the Picasso target.
                iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
                getImage(imageUrlbus, iconImageView);
            }
        }

        // Title and description are passed as stored, null included, on every refresh.
        ViewUtils.setTextViewText(titleTextView, title);
        ViewUtils.setTextViewText(descriptionTextView, description);

    }

}
