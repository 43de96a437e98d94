package com.dalvonex.appmovil.plataformaServicios.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.ConfigurationActivity;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.DayTime;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.UserConditionsHandler;

import app.listeners.MyProfileHelpListener;
import app.listeners.MyProfileLogoutListener;
import app.listeners.MyProfileNotificationsListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Vista de perfil del cliente
 */
public class MyProfileActivity extends BaseActivity {

    private ViewGroup notificationsLayout;
    private LinearLayoutManager optionsLayoutManager;
    private RecyclerView optionsRecyclerView;
    private LinkableListAdapter optionsAdapter;
    private TextView privacyPolicyTextView;
    private TextView generalConditionsTextView;
    private TextView legalAdviceTextView;
    private TextView toolbarHelpTextView;
    private TextView toolbatLogoutTextView;
    private TextView notificationsLabelTextView;
    private TextView notificationsValueTextView;
    private ImageView headerBackgroundImageView;
    private TextView headerGreetingTextView;
    private TextView headerUserNameTextView;
    private TextView headerUserNameShortTextView;
    private ImageView headerUserNameCustomImageView;
    // Keep the image targets alive while they load: Picasso holds them only weakly
    private Target channelImageTarget, backgroundImageTarget;
    /**
     * Time-of-day bucket, computed once in onCreate from the device's hour. It picks both the
     * greeting and the header image, and is not recomputed on resume.
     */
    private DayTime.Times dayTime;


    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyProfileActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        mocaTrackScreen("bd_screen_perfil",this);
        // Must be set before updateHeaderView runs, since its switch reads this field.
        dayTime = DayTime.getDayTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        selectedMenuOption = MenuOptions.PROFILE;

        //toolbar
        setToolbarTitle(getString(R.string.MyProfileActivity));
        toolbarLayout.findViewById(R.id.toolbar_home_imageView).setVisibility(View.GONE);
        toolbarHelpTextView = (TextView) findViewById(R.id.toolbar_help_textView);
        toolbatLogoutTextView = (TextView) findViewById(R.id.toolbar_logout_textView);

        toolbarHelpTextView.setTextColor(personalizacion.getPerfil_ColorEnlaces());
        toolbatLogoutTextView.setTextColor(personalizacion.getPerfil_ColorEnlaces());

        //header
        headerBackgroundImageView = (ImageView) findViewById(R.id.header_background_imageView);
        headerGreetingTextView = (TextView) findViewById(R.id.header_greeting_textView);
        headerUserNameTextView = (TextView) findViewById(R.id.header_username_textView);
        headerUserNameShortTextView = (TextView) findViewById(R.id.header_username_short_textView);
        headerUserNameCustomImageView = (ImageView) findViewById(R.id.header_username_custom_imageView);

        //notificaciones
        notificationsLayout = (ViewGroup) findViewById(R.id.notifications_layout);
        notificationsLayout.setOnClickListener(new MyProfileNotificationsListener(this));
        notificationsLabelTextView = (TextView) notificationsLayout.findViewById(R.id.title_textView);
        notificationsValueTextView = (TextView) notificationsLayout.findViewById(R.id.description_textView);

        notificationsLabelTextView.setTextColor(personalizacion.getPerfil_ColorInformaciónNotificaciones());
        notificationsValueTextView.setTextColor(personalizacion.getPerfil_ColorInformaciónNotificaciones());


        //textos legales
        legalAdviceTextView = (TextView) findViewById(R.id.legal_advice_textView);
        // The string resource holds HTML links. Without LinkMovementMethod they render but do not
        // respond to taps.
        legalAdviceTextView.setText(Html.fromHtml(getString(R.string.linkable_legal_advice)));
        legalAdviceTextView.setMovementMethod(LinkMovementMethod.getInstance());

        privacyPolicyTextView = (TextView) findViewById(R.id.privacy_policy_textView);
        privacyPolicyTextView.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View view) {
                new UserConditionsHandler(MyProfileActivity.this, UserConditionsHandler.PRIVACY_POLICY, UserConditionsHandler.PREMIUM).startPdfActivity();
            }
        });

        generalConditionsTextView = (TextView) findViewById(R.id.general_conditions_textView);
        String terms = getString(R.string.terms_and_conditions);
        Spannable spannableTerms = new SpannableString(terms);
        // A single span covers the whole text, from 0 to terms.length(), so a tap anywhere opens
        // the general conditions.
        spannableTerms.setSpan(new ClickableSpan() {

                                   @Override
                                   public void onClick(View widget) {
                                       // The collective checks run in the order 300, 160, 150, and
                                       // the first match picks the conditions variant. A client
                                       // matching none of them gets the default variant.
                                       String empresa =UserConditionsHandler.PREMIUM;
                                       if (Client.checkClientColective(Client.AGRUPACION_CAIXA, cache.getClient())) {empresa=UserConditionsHandler.CAIXA;
                                       }else if (Client.checkClientColective(Client.AGRUPACION_IMAGIN, cache.getClient())) {empresa=UserConditionsHandler.IMAGIN;

                                       }else if (Client.checkClientColective(Client.AGRUPACION_RACC, cache.getClient())) {empresa=UserConditionsHandler.RACC;
                                       }

                               new UserConditionsHandler(MyProfileActivity.this, UserConditionsHandler.GENERAL_CONDITIONS, empresa).startPdfActivity();
                           }


                           @Override
                           public void updateDrawState(TextPaint ds) {
                               // Calling super keeps the default link styling, such as the
                               // underline. Only the color is overridden.
                               super.updateDrawState(ds);
                               ds.setColor(getResources().getColor(R.color.agua_marina));
                           }
                       },
                0, terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        generalConditionsTextView.setText(spannableTerms);
        // Needed so the ClickableSpan receives taps.
        generalConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());



        //listeners
        toolbarHelpTextView.setOnClickListener(new MyProfileHelpListener(this));
        toolbatLogoutTextView.setOnClickListener(new MyProfileLogoutListener(this));

        buildOptionsRecyclerView();

        // Without a cached client the header keeps its layout defaults. The notification row is
        // still filled below.
        if (cache.getClient() != null) {
            updateHeaderView(cache.getClient());
        }

        updateNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile entry is reselected on every resume, not only when the screen is created.
        bottomMenuProfileView.setSelected(true);
    }

    /**
     * Builds the profile menu, with items in display order. Clients with personal data get
     * separate private and professional entries. Other clients get a single data entry that opens
     * the professional data screen.
     */
    private void buildOptionsRecyclerView() {

        //creamos los elementos
        ArrayList<LinkableListItem> list = new ArrayList<>();
        list.add(new LinkableListItem(getString(R.string.my_profile_item_text_bip_drive_plans), null, MyDalvoNexPlansActivity.class));

        if (cache.getClient() != null && cache.getClient().getPersonalClient() != null) {
            list.add(new LinkableListItem(getString(R.string.my_profile_item_text_private_data), null, MyPrivateDataActivity.class));
            list.add(new LinkableListItem(getString(R.string.my_profile_item_text_professional_data), null, MyProfessionalDataActivity.class));
        } else {
            list.add(new LinkableListItem(getString(R.string.my_profile_item_text_my_data), null, MyProfessionalDataActivity.class));
        }

        list.add(new LinkableListItem(getString(R.string.my_profile_item_text_my_vehicles), null, MyVehiclesActivity.class));
        list.add(new LinkableListItem(getString(R.string.my_profile_item_text_payment_methods), null, MyPaymentMethodsActivity.class));
        // The loyalty cards entry appears only when an app configuration is cached and has BipPay
        // enabled.
        if (cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled()) {
            list.add(new LinkableListItem(getString(R.string.my_profile_item_text_loyalty_cards), null, LoyaltyCardsActivity.class));
        }
        list.add(new LinkableListItem(getString(R.string.my_profile_item_text_news), null, NewsActivity.class));
        list.add(new LinkableListItem(getString(R.string.my_profile_item_text_contact), null, ContactActivity.class));
        list.add(new LinkableListItem(getString(R.string.my_profile_item_text_configuration), null, ConfigurationActivity.class));

        //creamos el adapter del recycler
        optionsRecyclerView = (RecyclerView) findViewById(R.id.options_recyclerView);
        optionsAdapter = new LinkableListAdapter(this, list);
        optionsRecyclerView.setAdapter(optionsAdapter);
        optionsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        optionsRecyclerView.setLayoutManager(optionsLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        // SRC_ATOP tints only the divider's drawn pixels with lightest_grey, so its shape and
        // transparency are kept.
        drawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        itemDecoration.setDrawable(drawable);
        optionsRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Fetches the unread notification count. A failed call shows zero instead of leaving the
     * updating placeholder on screen.
     */
    private void doNotificationCommunication() {
        ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getNotificacionesClienteNoLeidas(session.getToken(), session.getLanguage()).enqueue(new BaseCallback<ServiceResponse<String>>(MyProfileActivity.this, 0, Arrays.asList(500)) {
            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                updateNotificationViews(0);
            }

            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {

                // The count is cached only when the HTTP call succeeded, the body exists and its
                // error flag is off. A null answer is stored as 0. In every other case the
                // previously cached value is shown, or 0 if there is none.
                if (response.body() != null && !response.body().isHayError() && response.isSuccessful()) {
                    cache.setNumNotifications(response.body().getRespuesta() != null ? Integer.valueOf(response.body().getRespuesta()) : 0);
                }

                updateNotificationViews(cache.getNumNotifications() != null ? cache.getNumNotifications() : 0);
            }


        });

    }


    /**
     * Fills the header from the client and the customization settings. Morning, afternoon and
     * evening use the day image. Night and any other value use the night image.
     */
    private void updateHeaderView(Client client) {
        findViewById(R.id.header_layout).setBackgroundColor(personalizacion.getPerfil_Fondo());
        String greeting ="";
        switch (dayTime) {
            case MORNING:
                // The empty argument fills the greeting's format slot, so no name is inserted into
                // the greeting text.
                greeting = getString(R.string.home_greeting_text_morning, "");
                getImage(personalizacion.getPerfilurlimagedia(), headerBackgroundImageView);
                break;
            case AFTERNOON:
                greeting = getString(R.string.home_greeting_text_afternoon, "");
                getImage(personalizacion.getPerfilurlimagedia(), headerBackgroundImageView);
                break;
            case EVENING:
                greeting = getString(R.string.home_greeting_text_evening, "");
                getImage(personalizacion.getPerfilurlimagedia(), headerBackgroundImageView);
                break;
            case NIGHT:
                greeting = getString(R.string.home_greeting_text_night, "");
                getImage(personalizacion.getPerfilurlimagenoche(), headerBackgroundImageView);
                break;
            default:
                greeting = getString(R.string.home_greeting_text, "");
                getImage(personalizacion.getPerfilurlimagenoche(), headerBackgroundImageView);
        }
        headerGreetingTextView.setText(greeting);
        headerGreetingTextView.setTextColor(personalizacion.getPerfil_ColorTexto());

        String userName = "";
        String userShortText ="";
        // Initials are the upper-cased first letter of the name and of the surnames. For example,
        // name "ana" and surnames "lopez ruiz" give "ana lopez ruiz" and "AL". A null or empty
        // part is skipped.
        if (client.getNombre() != null && !client.getNombre().isEmpty()) {
            userName = client.getNombre();
            userShortText = client.getNombre().substring(0, 1).toUpperCase();
        }
        if (client.getApellidos() != null && !client.getApellidos().isEmpty()) {
            userName += " " + client.getApellidos();
            userShortText += client.getApellidos().substring(0, 1).toUpperCase();
        }
        headerUserNameTextView.setText(userName);
        headerUserNameShortTextView.setText(userShortText);

        headerUserNameTextView.setTextColor(personalizacion.getPerfil_ColorTexto());
        headerUserNameShortTextView.setTextColor(personalizacion.getPerfil_ColorTexto());

        personaliceImgheadercustom();

        // With a registration channel, the initials are swapped for a channel image loaded from
        // images_url + channel + "-interior.png". Until that image loads, or if loading fails, the
        // initials stay visible.
        if(client.getCanalAltaTexto() !=null && !client.getCanalAltaTexto().isEmpty() ){

            String strImageURL = properties.getProperty("images_url") +client.getCanalAltaTexto() + "-interior.png";
            Picasso.get().load(strImageURL).into(channelImageTarget = new Target() {


                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    tolog("bitmap ok ");
                    headerUserNameCustomImageView.setImageBitmap(bitmap);
                    // INVISIBLE rather than GONE keeps the layout space the initials occupied.
                    headerUserNameShortTextView.setVisibility(View.INVISIBLE);
                    headerUserNameCustomImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

            });

        }

    }


    /**
     * Animates the layout change across the whole window, then writes the count into the
     * notification row.
     */
    private void updateNotificationViews(int numNotifications) {
        TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
        notificationsValueTextView.setText(getString(R.string.new_notifications_value_text, numNotifications));
        notificationsLabelTextView.setText(R.string.notifications);
    }

    /**
     * The placeholder shows first. A cached count is shown without a request, and only a missing
     * count triggers the server call.
     */
    private void updateNotifications() {
        notificationsLabelTextView.setText(R.string.notifications);
        notificationsValueTextView.setText(R.string.my_profile_updating_notifications_text);
        if (cache.getNumNotifications() != null) {
            updateNotificationViews(cache.getNumNotifications());
        } else {
            doNotificationCommunication();
        }
    }


    /**
     * Loads a remote image into the given view. On failure the view keeps whatever it showed
     * before.
     */
    public void getImage(String url,final ImageView img){

        Picasso.get().load(url).into(backgroundImageTarget = new Target() {


            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                tolog("bitmap fondo ok ");

                img.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        });



    }

    public void personaliceImgheadercustom() {

        GradientDrawable gradientDrawable = new GradientDrawable(); // fondo de imagen personalizada o iniciales cliente


        // #20FFFFFF is white with alpha 0x20 (32 of 255, about 12.5%), which gives a faint
        // translucent circle.
        gradientDrawable.setColor(Color.parseColor("#20FFFFFF"));

        gradientDrawable.setShape(GradientDrawable.OVAL);

        // A 4 px stroke in the same translucent white.
        gradientDrawable.setStroke(4, Color.parseColor("#20FFFFFF"));
        // One drawable instance backs both the initials and the channel image, so both sit on the
        // same circle.
        headerUserNameShortTextView.setBackground(gradientDrawable);
        headerUserNameCustomImageView.setBackground(gradientDrawable);


    }
}
