/*
 * Drives the full-width profile drawer of MenuActivity. The constructor registers itself as the
 * DrawerLayout listener, stretches the NavigationView to the screen width, and fills the header
 * view with the client's initials or a remote avatar, themed colours, a savings row, the option
 * list, a logout button, the version label and legal links. The open and close callbacks set the
 * activity's isDraweropen flag and hide or show the activity's pay element. The option list's
 * unread badge comes from CachedData, or from a CRM request whose answer is then cached. The
 * activity pushes later header content (savings amount, greeting, background image, pay banner) in
 * through public setters.
 */
package com.dalvonex.appmovil.plataformaServicios.perfil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.ConfigurationActivity;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ContactActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.HelpActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LoyaltyCardsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyDalvoNexPlansActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyPrivateDataActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfessionalDataActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NotificationsActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.views.BannerPay;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.CustomImgBack;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.android.material.navigation.NavigationView;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.ui.navigation.listeners.SavingsNavigationClickListener;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every view lookup goes through header view index 0, so the option list, buttons and links all
 * live inside the header layout.
 */
public class BdNavigationViewControl  implements DrawerLayout.DrawerListener {

    public MenuActivity activity;
    public NavigationView mNavigationView;
    public DrawerLayout drawer;
    /**
     * Looked up only in showPaybanner when the banner is shown, so it stays null until then; the
     * hide branch checks for that.
     */
    private BannerPay bannernav;
    /**
     * Process-wide singletons shared with other screens: cached notification count and app
     * configuration, and the session token and language for CRM calls.
     */
    private final CachedData cache;
    private final SessionData session;
    public ImageView img_nav_back,img_nav_colectivo;
    public View header;
    public CustomImgBack image_background;
    public TextView headerUserNameTextView;
    private final TextView headerUserNameShortTextView;
    private final ImageView headerUserNameCustomImageView;
    public TextView headerGreetingTextView;
    private final Client client;
    private final ViewGroup headerBipYouLayout;
    private final TextView headerBipYouAmountTextView;
    private RecyclerView optionsRecyclerView;
    private LinkableListAdapterDrawer optionsAdapter;
    private LinearLayoutManager optionsLayoutManager;
    public  Properties properties;
    /**
     * Strong reference to the Picasso target. Picasso keeps targets only weakly, so without this
     * field the callback could be collected before the avatar arrives.
     */
    private Target avatarTarget;

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    /**
     * Hides the activity's pay element while the drawer covers the screen and records the screen
     * view through the activity's tracking call.
     */
    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        activity.isDraweropen = true;
        activity.mocaTrackScreen("bd_screen_perfil",activity);
        activity.showPay(false);
    }

    /**
     * Restores the pay element hidden on open and asks the activity to refresh its MGM
     * notification.
     */
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        activity.isDraweropen = false;
        activity.showPay(true);
        activity.getMgmNotification();

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Requires activity.getClient() to be non-null, since its name fields are read without a
     * check. Order matters: the header views and client must be set before
     * personaliceImgheadercustom styles them, and client must be assigned before
     * buildOptionsRecyclerView branches on it.
     */
    public BdNavigationViewControl(@NonNull MenuActivity activityb, @NonNull NavigationView navigationView, @NonNull DrawerLayout drawerLayout) {
        this.activity = activityb;
        mNavigationView = navigationView;
        drawer = drawerLayout;
        cache = CachedData.getInstance(activity);
        session = SessionData.getInstance(activity);
        properties = Common_operations.getProperties(activity);
        // Registering here lets the four DrawerListener callbacks keep the activity's open flag
        // and pay element in step with the drawer.
        drawer.addDrawerListener(this);


        // Widens the drawer to the full display width in pixels, so when opened it covers the
        // whole screen instead of the default side panel.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) mNavigationView.getLayoutParams();
        lp.width = displayMetrics.widthPixels;
        mNavigationView.setLayoutParams(lp);

        // Header index 0 is the single header layout; all the findViewById calls below search
        // inside it.
        header = mNavigationView.getHeaderView(0);
        image_background = header.findViewById(R.id.header_background_imageView_nav);
        img_nav_back = header.findViewById(R.id.img_nav_back);

        img_nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawers();
            }
        });


         headerUserNameShortTextView = header.findViewById(R.id.header_username_short_textView);
         headerUserNameCustomImageView = header.findViewById(R.id.header_username_custom_imageView);
        headerGreetingTextView = header.findViewById(R.id.header_greeting_textView_nav);
        headerUserNameTextView = header.findViewById(R.id.header_username_textView_nav);

        client = activity.getClient();


        // Initials are the first letter of the name plus the first of the surnames, upper-cased.
        // For example "ana" and "lopez" give "AL", a name alone gives "A", and both empty or null
        // leave the circle with empty text.
        String userNameInitials = "";

        if (client.getNombre() != null && !client.getNombre().isEmpty()) {
            userNameInitials = String.format("%s", client.getNombre()).substring(0, 1).toUpperCase();

        }

        if (client.getApellidos() != null && !client.getApellidos().isEmpty()) {
            userNameInitials += String.format("%s", client.getApellidos()).substring(0, 1).toUpperCase();

        }

        personaliceImgheadercustom();

        headerUserNameShortTextView.setText(userNameInitials);

        ViewGroup header_bg_view = header.findViewById(R.id.nav_header);

        // Theme colours are applied only when the activity has a personalizacion object; otherwise
        // the layout's own colours stay.
        if(activity.personalizacion != null){
            header_bg_view.setBackgroundColor(activity.personalizacion.getPerfil_Fondo());
            headerGreetingTextView.setTextColor(activity.personalizacion.getPerfil_ColorTexto());
            headerUserNameTextView.setTextColor(activity.personalizacion.getPerfil_ColorTexto());
            headerUserNameShortTextView.setTextColor(activity.personalizacion.getPerfil_ColorTexto());
            img_nav_back  .setImageTintList(activity.personalizacion.getStatelist(activity.personalizacion.getPerfil_ColorTexto()));
        }


        headerBipYouLayout = (ViewGroup) header.findViewById(R.id.header_bip_you_layout_nav);
        headerBipYouAmountTextView = header.findViewById(R.id.header_bip_you_amount_textView_nav);
        // INVISIBLE keeps the amount's space in the row until setAhorroAmount supplies text and
        // reveals it.
        headerBipYouAmountTextView.setVisibility(View.INVISIBLE);
        // The listener receives this control, so it can reach the drawer and activity when the
        // savings row is tapped.
        headerBipYouLayout.setOnClickListener(new SavingsNavigationClickListener(this));


        if (activity.personalizacion != null) {
            headerBipYouLayout.setBackgroundColor(activity.personalizacion.getBipyouColor());
            headerBipYouAmountTextView.setTextColor(activity.personalizacion.getBipyouTextColor());

            TextView headerBipYouLabelTextView = header.findViewById(R.id.header_bip_you_label_textView_nav);
            headerBipYouLabelTextView.setTextColor(activity.personalizacion.getBipyouTextColor());

            ImageView headerBipYouIsologoImageView = (ImageView) header.findViewById(R.id.headerImgArrow_nav);
            headerBipYouIsologoImageView.setImageTintList(activity.personalizacion.getHeaderImgArrow());

        }

        buildOptionsRecyclerView();

        TextView bt_nav_close_session = header.findViewById(R.id.bt_nav_close_session);
        bt_nav_close_session.setText(activity.getResources().getString(R.string.close_session_btn_close));

        int aguaMarinaColor =  activity.getResources().getColor(R.color.agua_marina);


        // Outline-only background: the fill is transparent, so only the 1 px agua_marina stroke
        // and rounded ends are visible.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);  // Establecer color de fondo
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(500);  // Establecer radio de las esquinas
        shape.setStroke(1, aguaMarinaColor);  // Establecer el color y grosor del borde

        // Aplicar el drawable con bordes al botón
        bt_nav_close_session.setBackground(shape);

        bt_nav_close_session.setOnClickListener(view -> doLogout());

        TextView textVersion = header.findViewById(R.id.tx_nav_version);
        textVersion.setText(activity.getResources().getString(R.string.my_profile_version_label_text) + " " + activity.getResources().getString(R.string.versionName));

        TextView textPoliticas = (TextView) header.findViewById(R.id.tx_nav_politicas);
        // The string resource is parsed as HTML. Its links only respond to taps once
        // LinkMovementMethod is installed on the TextView.
        textPoliticas.setText(Html.fromHtml(activity.getString(R.string.linkable_privacy_policy)));
        textPoliticas.setMovementMethod(LinkMovementMethod.getInstance());


        TextView textCondiciones = (TextView) header.findViewById(R.id.tx_nav_condiciones);
        String textCondicionesb = activity.getString(R.string.terms_and_conditions);
        SpannableString spannableString =  new SpannableString(textCondicionesb);

        // The conditions type is chosen at tap time. It starts as PREMIUM, and the first
        // collective check that matches, in the fixed order below, replaces it, so a client in
        // several groups gets the first match.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                String tipoCondiciones = UserConditionsHandler.PREMIUM;
                if (Client.checkClientColective(Client.AGRUPACION_CAIXA, client)) {
                    tipoCondiciones = UserConditionsHandler.CAIXA;
                }
                else if (Client.checkClientColective(Client.AGRUPACION_IMAGIN, client)) {
                    tipoCondiciones = UserConditionsHandler.IMAGIN;
                }
                else if (Client.checkClientColective(Client.AGRUPACION_RACC, client)) {
                    tipoCondiciones = UserConditionsHandler.RACC;
                }

                UserConditionsHandler userConditionsHandler = new UserConditionsHandler(activity, UserConditionsHandler.GENERAL_CONDITIONS, tipoCondiciones);
                userConditionsHandler.startPdfActivityFromMenu();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link colour while keeping the rest of the link styling set
                // by super.
                ds.setColor(activity.getResources().getColor(R.color.agua_marina));
            }
        };
        // The span covers the whole string, so tapping anywhere on the text opens the conditions.
        spannableString.setSpan(clickableSpan, 0, textCondicionesb.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textCondiciones.setText(spannableString);
        textCondiciones.setMovementMethod(LinkMovementMethod.getInstance());



        TextView textLegal = (TextView) header.findViewById(R.id.tx_nav_legal);
        textLegal.setText(Html.fromHtml(activity.getString(R.string.linkable_legal_advice)));
        textLegal.setMovementMethod(LinkMovementMethod.getInstance());

        tolog(" create");

    }

    /**
     * The notifications row must stay first, because LinkableListAdapterDrawer.setNotification
     * writes the count into item 0. A personal client gets separate private and professional rows
     * instead of one data row, and loyalty cards appear only when the cached configuration exists
     * and enables them. That gives 11 rows at most (personal client, loyalty on) and 9 at least.
     */
    private void buildOptionsRecyclerView() {
        optionsRecyclerView = header.findViewById(R.id.options_recyclerView);

        List<LinkableListItem> linkables = new ArrayList<>();

        linkables.add(new LinkableListItem(activity.getString(R.string.notifications), null, NotificationsActivity.class));
        linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_bip_drive_plans), null, MyDalvoNexPlansActivity.class));

        if (client != null && client.getPersonalClient() != null) {
            linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_private_data), null, MyPrivateDataActivity.class));
            linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_professional_data), null, MyProfessionalDataActivity.class));
        } else {
            linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_my_data), null, MyProfessionalDataActivity.class));
        }

        linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_my_vehicles), null, MyVehiclesActivity.class));
        linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_payment_methods), null, MyPaymentMethodsActivity.class));

        if (cache.getAppConfiguration() != null && cache.getAppConfiguration().hasBipPayEnabled()) {
            linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_loyalty_cards), null, LoyaltyCardsActivity.class));
        }

        linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_news), null, NewsActivity.class));
        linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_contact), null, ContactActivity.class));
        linkables.add(new LinkableListItem(activity.getString(R.string.my_profile_item_text_configuration), null, ConfigurationActivity.class));
        linkables.add(new LinkableListItem(activity.getString(R.string.menu_help), null, HelpActivity.class));


        optionsAdapter = new LinkableListAdapterDrawer(activity, linkables);
        optionsRecyclerView.setAdapter(optionsAdapter);
        optionsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        optionsRecyclerView.setLayoutManager(optionsLayoutManager);

        // Divider drawable tinted with lightest_grey; SRC_ATOP keeps the drawable's shape and
        // replaces its colour.
        DividerItemDecoration recyclerViewDividerDecorator = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        Drawable recyclerViewDivider = activity.getResources().getDrawable(R.drawable.recyclerview_divider_small);

        recyclerViewDivider.setColorFilter(activity.getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        recyclerViewDividerDecorator.setDrawable(recyclerViewDivider);
        optionsRecyclerView.addItemDecoration(recyclerViewDividerDecorator);
        // Called after the adapter is attached, so a cached count can be shown on the badge at
        // once.
        updateNotifications();

        tolog("OPCIONES LOAD OK");
    }

    /**
     * Any cached count, including 0, is shown without a network call; only an empty cache triggers
     * the CRM request.
     */
    private void updateNotifications() {
        if (cache.getNumNotifications() != null) {
            updateNotificationViews(cache.getNumNotifications());

            return;
        }
        doNotificationCommunication();
    }

    /**
     * Guards against a count arriving before buildOptionsRecyclerView has created the adapter.
     */
    private void updateNotificationViews(Integer notifications) {
        if (optionsAdapter != null) {
            optionsAdapter.setNotification(notifications);
        }
    }



     /**
      * Setting the amount also makes it visible; before the first call the constructor keeps it
      * INVISIBLE.
      */
     public void setAhorroAmount(CharSequence ahorroAmount) {
        if(headerBipYouAmountTextView != null) {
                headerBipYouAmountTextView.setText(ahorroAmount);
                headerBipYouAmountTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asynchronous request for the unread notification count, sent with the session token and
     * language. On success the count is cached and then shown. For example, respuesta "3" stores 3
     * and the badge shows 3.
     */
    private void doNotificationCommunication() {
        CrmAPI crmClient = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);
        Call<ServiceResponse<String>> call;
        call = crmClient.getNotificacionesClienteNoLeidas(
                session.getToken(), session.getLanguage());


        call.enqueue(new BaseCallback<ServiceResponse<String>>(activity, 0, Arrays.asList(500)) {

            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // The count is stored only when there is a body, no error flag and an HTTP
                // success. A null respuesta stores 0. A non-numeric respuesta makes
                // Integer.valueOf throw NumberFormatException.
                if (response.body() != null && !response.body().isHayError() && response.isSuccessful()) {
                    cache.setNumNotifications(response.body().getRespuesta() != null ? Integer.valueOf(response.body().getRespuesta()) : 0);
                }

                // If the response was rejected, the cache may still be null, so 0 is shown
                // instead.
                updateNotificationViews(cache.getNumNotifications() != null ? cache.getNumNotifications() : 0);
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                // On failure the badge shows 0 but the cache stays empty, so the next
                // updateNotifications sends the request again.
                updateNotificationViews(0);
            }
        });
    }

    public void setImagenFondo(Bitmap bitmap) {

    }


    /**
     * Session teardown is left to the activity.
     */
    private void doLogout() {
        tolog(" doLogout");
        activity.endSession();
    }



    private void tolog(String txt){
        Log.d(" NAVIGATION CONTROL:  ",txt);
    }


    /**
     * Uses the static flag the drawer callbacks maintain, so it does nothing when the drawer is
     * already closed.
     */
    public void closed() {
        if (MenuActivity.isDraweropen &&drawer!=null) {
            drawer.closeDrawers();
        }
    }


    /**
     * The activity itself loads the image at imgurl into the header background view; nothing
     * happens if that view was not found.
     */
    public void setDataGreatings(String imgurl){
        tolog("url img fondo" + imgurl);
        if(image_background!=null) activity.getImageFondo(imgurl,image_background);
    }

    /**
     * Each greeting update also rewrites the user name from client, passing null to ViewUtils when
     * there is no client.
     */
    public void setTextGreatings(String Greatings){

        tolog("url  saludo " + Greatings);

        headerGreetingTextView.setText(Greatings);

        ViewUtils.setTextViewText(headerUserNameTextView, client != null ? client.getNombre() : null);
    }

    /**
     * Reflects the flag set in onDrawerOpened and cleared in onDrawerClosed.
     */
    public boolean isOpen() {
        return MenuActivity.isDraweropen;
    }

    /**
     * One drawable instance is shared as the background of both the initials text and the avatar
     * image. When the client has a canalAltaTexto, the avatar URL is the images_url property plus
     * that text plus "-interior.png". A missing property makes the URL start with the text null.
     * Only a successful load swaps the initials for the image; a failed load leaves the initials
     * showing.
     */
    public void personaliceImgheadercustom(){

        int strokeWidth = 4; // border width in pixels
        int strokeColor = Color.parseColor( "#80FFFFFF"); // color of the border

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#30FFFFFF"));// semi-transparent white background
        gradientDrawable.setShape(GradientDrawable.OVAL); // make the shape a ellipse
        gradientDrawable.setStroke(strokeWidth, strokeColor); // set border width and color

        headerUserNameShortTextView.setBackground(gradientDrawable);
        headerUserNameCustomImageView.setBackground(gradientDrawable);

        if (client.getCanalAltaTexto() != null && !client.getCanalAltaTexto().isEmpty()) {
            String urlb = properties.getProperty("images_url") + client.getCanalAltaTexto()+"-interior.png";

            Picasso.get().load(urlb).into(avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
                    tolog( "bitmap ok "   );
                    headerUserNameCustomImageView.setImageBitmap( bitmap);
                    headerUserNameShortTextView.setVisibility(View.INVISIBLE);
                    headerUserNameCustomImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Exception e, @Nullable Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {

                }

            });
        }

    }

    /**
     * The pay banner and the savings row are never visible together; BaseActivity.showpaybanner
     * decides which one shows. The banner is tagged "nav" and handed the activity before being
     * shown.
     */
    public void showPaybanner() {
        if (BaseActivity.showpaybanner)   {
            bannernav = header.findViewById(R.id.img_banner_pay_nav);
            bannernav.setTag("nav");
            bannernav.setVisibility(View.VISIBLE);
            bannernav.setActivity(activity);
            headerBipYouLayout.setVisibility(View.GONE);
        }else {
            headerBipYouLayout.setVisibility(View.VISIBLE);
            if(bannernav !=null) bannernav.setVisibility(View.GONE);
        }
    }
}
