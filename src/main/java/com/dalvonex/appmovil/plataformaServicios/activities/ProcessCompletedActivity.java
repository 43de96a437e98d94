package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.SlideContentFragment;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

/**
 * Screen shown when a process ends. Its look and the screen the confirm button leads to come from
 * Intent extras, which setCustomValuesFromExtras reads.
 */
@SuppressWarnings("unused")
public class ProcessCompletedActivity extends BaseActivity{

    /** Key utilizada para enviar como "extra" el id del recurso que se utilizará como cabecera de la vista. */
    public static final String HEADER_IMAGE_ID_KEY = "headerImageIdKey";

    /** Key utilizada para enviar como "extra" el texto del titulo mostrado en la vista. */
    public static final String TITLE_TEXT_KEY = "titleTextKey";

    /** Key utilizada para enviar como "extra" el id del recurso con el color de texto para {@link #headerTextView} */
    public static final String TITLE_TEXT_COLOR_KEY = "titleTextColorKey";

    /** Key utilizada para enviar como "extra" el texto de la {@link #description}. */
    public static final String DESCRIPTION_TEXT_KEY = "descrptionTextKey";

    /** Key utilizada para enviar como "extra" el texto del {@link #confirmButton}. */
    public static final String BUTTON_TEXT_KEY = "buttonTextKey";

    /** Key utilizada para enviar como "extra" el estilo de la {@link #confirmButton}. */
    public static final String BUTTON_STYLE_KEY = "buttonStyleKey";

    /** Key utilizada para enviar como "extra" si se mostrara o no la vista {@link #closeImageView}. */
    public static final String WITH_CLOSE_IMAGEVIEW_KEY = "withCloseImageViewKey";

    /** Key utilizada para enviar como "extra" el resource id del color para {@link #closeImageView}. */
    public static final String CLOSE_IMAGEVIEW_COLOR_KEY = "closeImageViewColorKey";

    /** Key para enviar como "extra" el id del recurso del layout correspondiente a {@link #contentLayoutId}.*/
    public static final String CONTENT_LAYOUT_ID_KEY = "contentLayoutIdKey";

    /** Key para enviar como "extra" el id del recurso correspondiente al fondo de la vista {@link #backgroundId}.*/
    public static final String BACKGROUND_RESOURCE_ID_KEY = "backgroundId";

    /** Key para enviar como "extra" la clase de la actividad a la que se mostrara despues de la vista de proceso completado {@link #targetActivity}.*/
    public static final String TARGET_ACTIVITY_KEY = "targetActivityKey";

    //region ui references
    /** {@link SlideContentFragment Fragment} en donde se mostrara la imagen, titulo y descripcion de la vista. */
    public SlideContentFragment contentFragment;

    /** {@link ViewGroup layout} padre de la vista. */
    public ViewGroup rootLayout;

    /** {@link TextView} para el titulo de la vista. */
    public TextView headerTextView;

    /** Boton de confirmacion.*/
    public ButtonByD confirmButton;

    /** {@link ImageView} para cerrar la vista. */
    public ImageView closeImageView;

    //endregion

    //region variables de control

    /** Resource id del fondo para el {@link #rootLayout}.*/
    public int backgroundId;

    /** Resource id de la imagen de cabecera de la vista.*/
    public int imageId;

    /** Texto del titulo de la vista.*/
    public String title;

    /** Resource id del color del texto para el {@link #headerTextView}. */
    public int titleColor;

    /** Texto de la descripcion de la vista.*/
    public String description;

    /** Texto para el {@link #confirmButton}.*/
    public String buttonText;

    /** {@link ButtonByD.Styles} para el {@link #confirmButton}.*/
    public ButtonByD.Styles buttonStyle;

    /** Se muestra el {@link #closeImageView}?*/
    public boolean withCloseImageView;

    /** Color para el {@link #closeImageView}.*/
    public int closeImageViewColor;

    /** Resource id del layout del fragmento inferior, en donde se cargara la vista {@link #contentFragment}*/
    public int contentLayoutId;

    /** La actividad en la cual se mostrara despues de finalizada la actual.*/
    public Class targetActivity;

    //endregion
    /**
     * Resource id del layout.
     * Se define en el constructor de la vista
     * ya que cada implementacion define
     * el suyo.
     */
    public int rootLayoutId = R.layout.activity_process_completed;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() != null ?
                getIntent().getExtras() :
                null;

        // Extras must be read before setContentView. The overridden setContentView uses
        // backgroundId, titleColor, the close icon settings, buttonStyle, contentLayoutId, image,
        // title and description while it binds the views.
        setCustomValuesFromExtras(extras);

        // rootLayoutId is read from the field, so a subclass can swap the layout by assigning it
        // in an instance initializer, which runs before onCreate.
        setContentView(rootLayoutId);

        // Must run after setContentView, because confirmButton is only looked up there.
        updateViews();

        // contentFragment only exists once setContentView has run, so this transaction has to come
        // after it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment, contentFragment);
        fragmentTransaction.commit();

    }

    public void setCustomValuesFromExtras(Bundle extras){

        if(extras != null){

            // Each getInt default applies only when the key is absent. A caller who puts 0 gets 0,
            // not the default.
            contentLayoutId = extras.getInt(CONTENT_LAYOUT_ID_KEY, R.layout.fragment_slide_content);

            backgroundId = extras.getInt(BACKGROUND_RESOURCE_ID_KEY, R.drawable.background_gradient);

            imageId = extras.getInt(HEADER_IMAGE_ID_KEY, R.drawable.empty_icon);

            title = extras.getString(TITLE_TEXT_KEY, null);

            titleColor = extras.getInt(TITLE_TEXT_COLOR_KEY, R.color.white);

            description = extras.getString(DESCRIPTION_TEXT_KEY, null);

            buttonText =  extras.getString(BUTTON_TEXT_KEY, null);

            // getSerializable takes no default value, so the key is checked first in order to fall
            // back to COLOR_LIGHT_STYLE.
            if(extras.containsKey(BUTTON_STYLE_KEY)){

                buttonStyle = (ButtonByD.Styles) extras.getSerializable(BUTTON_STYLE_KEY);

            }else{

                buttonStyle = ButtonByD.Styles.COLOR_LIGHT_STYLE;
            }

            withCloseImageView = extras.getBoolean(WITH_CLOSE_IMAGEVIEW_KEY, false);

            closeImageViewColor = extras.getInt(CLOSE_IMAGEVIEW_COLOR_KEY, R.color.white);

            // No default here. A bundle without TARGET_ACTIVITY_KEY leaves targetActivity null.
            // MenuActivity applies only when there are no extras at all.
            targetActivity = (Class) extras.getSerializable(TARGET_ACTIVITY_KEY);

        }
        else{

            contentLayoutId = R.layout.fragment_slide_content;

            backgroundId = R.drawable.background_gradient;

            imageId = R.drawable.empty_icon;

            title = null;

            titleColor = R.color.white;

            description = null;

            withCloseImageView = false;

            closeImageViewColor = R.color.white;

            buttonText = null;

            buttonStyle = ButtonByD.Styles.COLOR_LIGHT_STYLE;

            targetActivity = MenuActivity.class;
        }

    }

    /**
     * Replaces the button text only when a non-empty text was supplied; otherwise the layout's own
     * text stays. Subclasses extend this and rely on it running after setContentView.
     */
    public void updateViews(){

        if(confirmButton != null && buttonText != null && !buttonText.isEmpty()){

            confirmButton.setText(buttonText);
        }

    }

    /**
     * The views are bound here from the fields filled from the extras. The layout must contain
     * root_layout, header_textView, close_imageView and confirm_button, because each one is used
     * without a null check.
     */
    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        setTransparentStatusBar();

        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        rootLayout.setBackground(getResources().getDrawable(backgroundId));

        headerTextView = (TextView) findViewById(R.id.header_textView);
        headerTextView.setTextColor(getResources().getColor(titleColor));

        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        closeImageView.setColorFilter(getResources().getColor(closeImageViewColor));
        closeImageView.setVisibility(withCloseImageView ? View.VISIBLE :View.GONE);
        // The close icon goes through onBackPressed, so a subclass that blocks back also blocks
        // the icon.
        closeImageView.setOnClickListener(view -> onBackPressed());

        // Title and description are null here when the extras did not supply them.
        contentFragment = SlideContentFragment.newInstance(contentLayoutId, imageId, null, title, description);

        confirmButton = (ButtonByD) findViewById(R.id.confirm_button);
        confirmButton.setColorStyle(buttonStyle);
        // Continua hacia la actividad destino.
        confirmButton.setOnClickListener(view -> NavigationHandler.startActivityAnimated(this, targetActivity, null, true));
    }

    @Override
    public String getTrackableScreenName() {return getString(R.string.ProcessCompletedActivity_trackingName);}

    @Override
    public void onBackPressed() {

        // With the close icon visible, back returns to the previous screen without opening
        // targetActivity.
        if(withCloseImageView){

            super.onBackPressed();
        }
        //Without the close button, going back acts as the confirm button.
        else{

            confirmButton.callOnClick();
        }

    }

    //region static methods

    public static void startRegistrationCompleted(Activity activity){

        // Only content keys are set. Background, title colour, button style and close icon keep
        // their defaults, so the close icon is hidden and back acts as confirm, leading to
        // LandingActivity.
        Bundle extras = new Bundle();

        extras.putInt(ProcessCompletedActivity.HEADER_IMAGE_ID_KEY, R.drawable.registration_completed_image);

        extras.putString(ProcessCompletedActivity.TITLE_TEXT_KEY, activity.getString(R.string.registration_completed_title_text));

        extras.putString(ProcessCompletedActivity.DESCRIPTION_TEXT_KEY, activity.getString(R.string.registration_completed_description_text));

        extras.putString(ProcessCompletedActivity.BUTTON_TEXT_KEY, activity.getString(R.string.to_access));

        extras.putSerializable(ProcessCompletedActivity.TARGET_ACTIVITY_KEY, LandingActivity.class);

        NavigationHandler.startActivityAnimated(activity, ProcessCompletedActivity.class, extras, true);

    }

    //endregion
}
