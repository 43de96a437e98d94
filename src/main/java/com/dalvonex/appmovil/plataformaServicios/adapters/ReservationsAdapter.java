/*
 * Binds a list of reservations to a RecyclerView. Each row's layout is chosen from the
 * reservation's state, and the row is filled either as a general reservation or, for ReservationPK
 * items, as a parking reservation. getItemViewType returns a layout resource id, and
 * onCreateViewHolder inflates that id directly, so the view type and the layout are the same
 * number. ViewHolder looks up its child views once, and each bind then overwrites everything a
 * recycled holder may still carry from another kind of item. Click handlers fetch the item again
 * by adapter position at click time. The hosting ReservationsActivity supplies the context, the
 * configurable colours and the dialogs.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ItvFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsRouteActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.InfoCancelReservationView;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ReservationPK;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.InfoReservationView;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.ProductCatalogue;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter whose rows come from items; the host activity provides resources, the personalizacion
 * colours and the cancel/info dialogs.
 */
public class ReservationsAdapter extends RecyclerView.Adapter<ReservationsAdapter.ViewHolder> {

  /**
   * These three layout ids double as the adapter's view types; a layout that lacks a child view
   * leaves that holder field null.
   */
  private static final int DEFAULT_EXPIRED_VIEW = R.layout.reservations_list_item_expired;
  private static final int DEFAULT_USED_VIEW = R.layout.reservations_list_item_used;
  private static final int DEFAULT_VIEW = R.layout.reservations_list_item;
  /**
   * Held by reference, as passed to the constructor. A null list is possible through the public
   * list constructor, and getItemCount reports it as zero rows.
   */
  private final List<Reservation> items;
  private final int viewId;
  /**
   * Base context of the host activity; used for inflation, resources, cached vehicles, session
   * language and starting activities.
   */
  private Context context;
  private ReservationsActivity baseActivity;

  /**
   * Chains through the private constructors, so the adapter starts with its own empty ArrayList
   * and DEFAULT_VIEW.
   */
  public ReservationsAdapter(ReservationsActivity baseActivity) {
    this(baseActivity, DEFAULT_VIEW);
    this.baseActivity = baseActivity;
    this.context = baseActivity.getBaseContext();
  }

  /**
   * Hands a parking reservation to the host activity for cancellation.
   */
  private void doCancelReservation(ReservationPK item) {
    baseActivity.doCancelReservationPk(item);
  }

  @Override
  public int getItemCount() {
    return (items != null) ? items.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    // Any state not listed below, including pending, keeps the standard layout.
    int ret = DEFAULT_VIEW;
    // States 3 to 6 use the "used" layout; 2, 8 and 9 the "expired" one
    switch (items.get(position).getState()) {
      case Reservation.STATE_USED_OK:
      case Reservation.STATE_USED_KO:
      case Reservation.STATE_USED_OK_MINOR_ERRORS:
      case Reservation.STATE_USED_KO_ERRORS:
        ret = DEFAULT_USED_VIEW;
        break;
      case Reservation.STATE_EXPIRED:
      case Reservation.STATE_NO_DATE_SET:
      case Reservation.STATE_CONSUMIDA:
        ret = DEFAULT_EXPIRED_VIEW;
        break;
    }
    return ret;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final Reservation item = items.get(position);
    // ReservationPK is tested before the general path because it is also a Reservation and would
    // otherwise be bound with the general fields.
    if (item instanceof ReservationPK) {
      holder.updatePk((ReservationPK) item);
    } else {
      holder.update(item);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType here is the layout resource id returned by getItemViewType; attachToRoot is false
    // because RecyclerView attaches the row itself.
    final View view = LayoutInflater.from(context).inflate(viewType, parent, false);
    return new ViewHolder(view);
  }

  private ReservationsAdapter(ReservationsActivity baseActivity, int viewId) {
    this(baseActivity, viewId, new ArrayList<>());
    this.baseActivity = baseActivity;
    this.context = baseActivity.getBaseContext();
  }

  /**
   * Binds the given list as-is; later changes to it must be followed by the usual RecyclerView
   * notify calls, because click handlers index into it by adapter position.
   */
  public ReservationsAdapter(ReservationsActivity baseActivity, List<Reservation> items) {
    this(baseActivity, DEFAULT_VIEW, items);
    this.baseActivity = baseActivity;
    this.context = baseActivity.getBaseContext();
  }

  /**
   * Root constructor that every other constructor reaches; it is the only place items and viewId
   * are assigned.
   */
  private ReservationsAdapter(ReservationsActivity baseActivity, int viewId, List<Reservation> items) {
    this.baseActivity = baseActivity;
    this.context = baseActivity.getBaseContext();
    this.viewId = viewId;
    this.items = items;
  }

  /**
   * Holds one row's views. It is itself the click listener for the route link and the header
   * button on general rows; parking rows replace the route link's listener with their own, and
   * update() puts this one back.
   */
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Every view field may be null when the inflated layout has no view with that id, hence the
     * null checks; headerLayout, headerImageView and headerDescriptionTextView are used unchecked
     * in places, so those must exist in every layout.
     */
    private final ViewGroup headerLayout_parent;
    private final ViewGroup headerLayout;
    private final ImageView headerImageView;
    private final TextView headerTitleTextView;
    private final TextView headerSubtitleTextView;
    private final TextView headerDescriptionTextView;
    private final Button headerButton;
    private final ViewGroup item1Layout;
    private final ImageView item1ImageView;
    private final TextView item1TitleTextView;
    private final TextView item1SubtitleTextView;
    private final TextView item1RouteTextView;
    private final ViewGroup item2Layout;
    private final ImageView item2ImageView;
    private final TextView item2TitleTextView;
    private final TextView item2SubtitleTextView;
    private final TextView item2PriceTextView;
    private final TextView item2SavingTextView;
    private final TextView reservationStatusTextView;
    private final ViewGroup notificationLayout;
    private final ImageView notification_imageView;
    private Button notification_bt_cancel;
    private TextView notification_title_textView;

    public ViewHolder(View view) {
      super(view);
      this.headerLayout_parent = (ViewGroup) view.findViewById(R.id.header_layout_parent);
      this.headerLayout = (ViewGroup) view.findViewById(R.id.header_layout);
      this.headerImageView = (ImageView) view.findViewById(R.id.header_imageView);
      this.headerTitleTextView = (TextView) view.findViewById(R.id.header_title_textView);
      this.headerSubtitleTextView = (TextView) view.findViewById(R.id.header_subtitle_textView);
      this.headerDescriptionTextView = (TextView) view.findViewById(R.id.header_description_textView);
      this.headerButton = (Button) view.findViewById(R.id.header_button);
      this.item1Layout = (ViewGroup) view.findViewById(R.id.item1_layout);
      this.item1ImageView = (ImageView) view.findViewById(R.id.item1_imageView);
      this.item1TitleTextView = (TextView) view.findViewById(R.id.item1_title_textView);
      this.item1SubtitleTextView = (TextView) view.findViewById(R.id.item1_subtitle_textView);
      this.item1RouteTextView = (TextView) view.findViewById(R.id.item1_route_textView);
      this.item2Layout = (ViewGroup) view.findViewById(R.id.item2_layout);
      this.item2ImageView = (ImageView) view.findViewById(R.id.item2_imageView);
      this.item2TitleTextView = (TextView) view.findViewById(R.id.item2_title_textView);
      this.item2SubtitleTextView = (TextView) view.findViewById(R.id.item2_subtitle_textView);
      this.item2PriceTextView = (TextView) view.findViewById(R.id.item2_price_textView);
      this.item2SavingTextView = (TextView) view.findViewById(R.id.item2_saving_textView);
      this.reservationStatusTextView = (TextView) view.findViewById(R.id.reservation_status_textView);

      this.notification_title_textView = (TextView) view.findViewById(R.id.notification_title_textView);
      this.notificationLayout = (ViewGroup) view.findViewById(R.id.notification_layout);
      this.notification_bt_cancel = (Button) view.findViewById(R.id.notification_bt_cancel);
      this.notification_imageView = (ImageView) view.findViewById(R.id.notification_imageView);
      // Registered once here and again in update(), because updatePk swaps the route listener on
      // holders that are later recycled for general reservations.
      if (item1RouteTextView != null) item1RouteTextView.setOnClickListener(this);
      if (headerButton != null) headerButton.setOnClickListener(this);
    }

    /**
     * Linear, case-insensitive search of the cached vehicles. A stored id "ab12" matches a request
     * for "AB12". Returns null for a null id, a missing cache or no match.
     */
    private Vehicle findVehicle(String vehicleId) {
      Vehicle ret = null;
      List<Vehicle> items = CachedData.getInstance(context).getVehicles();
      if (vehicleId != null && items != null) {
        for (Vehicle item : items) {
          if (item.getId().equalsIgnoreCase(vehicleId)) {
            ret = item;
            break;
          }
        }
      }
      return ret;
    }

    /**
     * Formats with the default locale and time zone, so weekday and month names follow the device
     * language.
     */
    private String getDateAsString(Date date, String format) {
      final SimpleDateFormat sdf = new SimpleDateFormat(format);
      return sdf.format(date);
    }

    /**
     * Returns null when the text is null or does not match the pattern. The pattern is read from
     * the start of the text, so anything after the minutes is ignored. The default locale and time
     * zone are used.
     */
    private Date getDateFromString(String date, String format) {
      final SimpleDateFormat sdf = new SimpleDateFormat(format);
      Date ret;
      try {
        ret = (date != null) ? sdf.parse(date) : null;
      } catch (ParseException e) {
        ret = null;
      }
      return ret;
    }

    // Colours the header and the status badge according to the reservation state
    private void setColorBack(int state) {
      // Default header tint. It stays in place for expired, pending, no-date and unlisted states,
      // and when the badge view is missing; branches that have a badge set it to 0.
      int backColor = Color.parseColor("#2b2b2b");


      switch (state) {
        case Reservation.STATE_USED_KO_ERRORS:

          // For a zero colour with SRC_ATOP, the source alpha is 0, so the header drawable's own
          // colour shows unchanged instead of the default tint.
          if (reservationStatusTextView != null) {
            this.reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ko_errors));
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónDesfavorable(), PorterDuff.Mode.SRC_ATOP);
            backColor = 0;
          }
          break;
        case Reservation.STATE_USED_OK:

          if (reservationStatusTextView != null) {
            this.reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ok));
            backColor = 0;
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónFavorable(), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_USED_KO:

          if (reservationStatusTextView != null) {
            this.reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ko));
            backColor = 0;
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_USED_OK_MINOR_ERRORS:

          if (reservationStatusTextView != null) {
            this.reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ok_minor_errors));
            backColor = 0;
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_EXPIRED:

          // Expired reservations never show the notification strip, and item2 takes the bottom
          // background.
          showNotificationLayout(false);
          if (reservationStatusTextView != null)
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónCaducada(), PorterDuff.Mode.SRC_ATOP);
          break;

        case Reservation.STATE_CONSUMIDA:

          if (reservationStatusTextView != null) {
            this.reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_consumida));
            backColor = 0;
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónDesfavorable(), PorterDuff.Mode.SRC_ATOP);
          }
          // A consumed reservation offers no header action.
          if (headerButton != null) headerButton.setVisibility(View.GONE);

          break;

        case Reservation.STATE_PENDING:
          if (item1RouteTextView != null)
            item1RouteTextView.setTextColor(baseActivity.personalizacion.getReservas_ColorEnlaceRuta());
          break;

        case Reservation.STATE_NO_DATE_SET:
          if (reservationStatusTextView != null) {
            this.reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_no_date_errors));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
          }
          break;

      }

      // Applied after the switch so the chosen backColor reaches the header; headerLayout and its
      // background are assumed present in every layout.
      this.headerLayout.getBackground().setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
      // The drag shadow is rebuilt from the recoloured header on API 24 and later; the spot shadow
      // colour can only be set on API 28 and later, so older devices keep their defaults.
      View.DragShadowBuilder myShadow = new View.DragShadowBuilder(this.headerLayout);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        this.headerLayout.updateDragShadow(myShadow);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        this.headerLayout.setOutlineSpotShadowColor(backColor);
    }

    /**
     * Keeps item2's background in step with the strip below it: reservation_center_background
     * while the strip is visible, reservation_bottom_background when item2 is the last section. It
     * does nothing if either view or the context is missing.
     */
    private void showNotificationLayout(boolean show) {
      if (notificationLayout != null && item2Layout != null && context != null) {
        if (show) {

          item2Layout.setBackgroundResource(R.drawable.reservation_center_background);
          notificationLayout.setVisibility(View.VISIBLE);
        } else {

          item2Layout.setBackgroundResource(R.drawable.reservation_bottom_background);
          notificationLayout.setVisibility(View.GONE);
        }
      }
    }

    /**
     * Builds a filled rounded rectangle with a stroke of the same colour and sets it as the
     * TextView background. It returns nothing despite its name.
     */
    public void getDrawable(int color, TextView textView) {
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setColor(color);
      gradientDrawable.setShape(GradientDrawable.RECTANGLE);
      // GradientDrawable takes the corner radius and stroke width in pixels, not dp, so the
      // rounding looks smaller on denser screens.
      gradientDrawable.setCornerRadius(15);
      gradientDrawable.setStroke(1, color);
      textView.setBackground(gradientDrawable);
    }

    @Override
    public void onClick(View v) {
      // NO_POSITION is reported while the holder is being removed or re-laid out; clicks in that
      // window are dropped.
      final int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) return;
      final Reservation item = items.get(position);
      // The route branch additionally requires an establishment, while the header-button branch
      // relies only on this outer test.
      if (context != null || (item != null && item.getEstablishment() != null)) {
        if (v == item1RouteTextView && item != null && item.getEstablishment() != null) {
          Bundle bundle = new Bundle();
          bundle.putString(MapsRouteActivity.ROUTE_ORIGIN_KEY, MapsRouteActivity.REQUEST_CURRENT_USER_LOCATION);
          // Destination is "latitude,longitude" built by string concatenation, so an establishment
          // at 40.4 and -3.7 yields "40.4,-3.7".
          bundle.putString(MapsRouteActivity.ROUTE_DESTINATION_KEY, item.getEstablishment().getLatitude() + "," + item.getEstablishment().getLongitude());
          NavigationHandler.startActivityAnimated(context, MapsRouteActivity.class, bundle, false);
        } else if (v == headerButton) {
          // Opens ItvFilterActivity at step 0, passing the whole reservation serialized to JSON
          // with Gson so the next screen can rebuild it.
          Bundle bundle = new Bundle();
          bundle.putInt(ItvFilterActivity.INITIAL_STEP, 0);
          bundle.putString(ItvFilterActivity.RESERVATION_KEY, new Gson().toJson(item));
          NavigationHandler.startActivityAnimated(context, ItvFilterActivity.class, bundle, false, true);
        }
      }
    }

    /**
     * Fills a general reservation row. Texts are set first, then setColorBack tints header and
     * badge, then the state switch applies per-state colours and visibility on top.
     */
    public void update(Reservation item) {

      Vehicle vehicle = findVehicle(item.getVehicleId());
      ViewUtils.setTextViewText(headerTitleTextView, ProductCatalogue.getProductName(context, item.getService()));
      // The header action only makes sense with a known vehicle, so it is disabled when
      // findVehicle finds none.
      if (headerButton != null)
        headerButton.setEnabled(vehicle != null);
      if (vehicle != null) {
        ViewUtils.setTextViewText(headerSubtitleTextView, vehicle.getBrandAndModel(context));
        ViewUtils.setTextViewText(headerDescriptionTextView, vehicle.getRegistration());
      } else {
        // Cleared explicitly so a recycled holder does not keep another reservation's vehicle
        // text.
        ViewUtils.setTextViewText(headerSubtitleTextView, "");
        ViewUtils.setTextViewText(headerDescriptionTextView, "");
      }

      if (this.headerDescriptionTextView != null) {
        // Removes the underline that updatePk adds to this view, and resets the colour to black,
        // before the state switch may change it again.
        headerDescriptionTextView.setPaintFlags(headerDescriptionTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        headerDescriptionTextView.setTextColor(baseActivity.getResources().getColor(R.color.black));
      }
      // updatePk always hides the badge, so it is made visible again here.
      if (reservationStatusTextView != null) reservationStatusTextView.setVisibility(View.VISIBLE);
      if (item1RouteTextView != null) item1RouteTextView.setOnClickListener(this);

      final ByDPoi establishment = item.getEstablishment();
      ViewUtils.setTextViewText(item1TitleTextView, (establishment != null) ? establishment.getTitle() : null);
      ViewUtils.setTextViewText(item1SubtitleTextView, (establishment != null) ? establishment.getAddress() : null);

      // The pattern is parsed from the start of the text; an unparseable date leaves both date
      // lines empty (null).
      final Date date = getDateFromString(item.getDate(), "yyyy-MM-dd'T'HH:mm");
      ViewUtils.setTextViewText(item2TitleTextView, (date != null) ? getDateAsString(date, "EEEE, dd.MM.yyyy") : null);
      ViewUtils.setTextViewText(item2SubtitleTextView, (date != null) ? getDateAsString(date, "HH:mm") : null);
      // Amounts are formatted with the session language, not the device locale.
      ViewUtils.setTextViewText(item2PriceTextView, Common_operations.formatAmount(item.getPrice(), SessionData.getInstance(context).getLanguage()));
      ViewUtils.setTextViewText(item2SavingTextView, Common_operations.formatAmount(item.getSaving(), SessionData.getInstance(context).getLanguage()));

      // Set unconditionally, replacing the parking icon a recycled holder may show.
      headerImageView.setImageResource(R.drawable.itv_icon);

      TrackableActivity.tolog("RESERVATION STATE " + item.getState());
      setColorBack(item.getState());

      switch (item.getState()) {

        case Reservation.STATE_PENDING:
          headerDescriptionTextView.setTextColor(baseActivity.getResources().getColor(R.color.white));
          if (item1RouteTextView != null) item1RouteTextView.setTextColor(baseActivity.personalizacion.getReservas_ColorEnlaceRuta());
          // The notification strip appears, and the header button disappears, only when the
          // appointment falls on today in the device time zone. A null or unparseable date counts
          // as not today, so the button stays visible.
          boolean show = (date != null) && DateUtils.isToday(date.getTime());

          showNotificationLayout(show);
          if (this.headerButton != null)
            this.headerButton.setVisibility((show) ? View.GONE : View.VISIBLE);
          break;

        case Reservation.STATE_USED_KO_ERRORS:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ko_errors));
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónDesfavorable(), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_USED_OK:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ok));
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónFavorable(), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_USED_KO:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ko));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_USED_OK_MINOR_ERRORS:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ok_minor_errors));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
          }
          break;

        case Reservation.STATE_EXPIRED:

          showNotificationLayout(false);
          // Expired rows use white description text over the tinted header, like pending ones.
          headerDescriptionTextView.setTextColor(baseActivity.getResources().getColor(R.color.white));
          if (reservationStatusTextView != null)
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónCaducada(), PorterDuff.Mode.SRC_ATOP);

          break;

        case Reservation.STATE_CONSUMIDA:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_consumida));
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónDesfavorable(), PorterDuff.Mode.SRC_ATOP);
          }

          // Consumed reservations hide the header action here as well as in setColorBack.
          if (this.headerButton != null) headerButton.setVisibility(View.GONE);
          break;

        case Reservation.STATE_NO_DATE_SET:
          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_no_date_errors));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
          }

          break;

      }
    }

    /**
     * Fills a parking reservation row. It hides the header action, turns the description into an
     * underlined link that opens InfoReservationView, and wires its own route listener. It shows
     * the start–end period, then sets up the cancellation strip according to getCancelable().
     */
    public void updatePk(final ReservationPK itempk) {
      TrackableActivity.tolog("UPDATE ADAPTER RESERVA PK ITEM " + itempk.toString());
      if (headerButton != null)
        headerButton.setVisibility(View.GONE);
      String title = baseActivity.getResources().getString(R.string.reservation_pk_title);
      ViewUtils.setTextViewText(headerTitleTextView, title);
      String subtitle = baseActivity.getResources().getString(R.string.reservation_pk_subtitle);
      ViewUtils.setTextViewText(headerSubtitleTextView, "");
      String pkdescription = baseActivity.getResources().getString(R.string.reservation_pk_description);
      headerDescriptionTextView.setText(pkdescription);
      headerDescriptionTextView.setPaintFlags(headerDescriptionTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      // The link looks the item up by position at click time and opens the dialog only if that
      // item is still a ReservationPK, so a recycled holder never shows a stale reservation.
      headerDescriptionTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) return;
          final Reservation item = items.get(position);
          if (item instanceof ReservationPK) {
            new InfoReservationView(baseActivity, (ReservationPK) item);
          }
        }
      });
      headerDescriptionTextView.setTextColor(baseActivity.getResources().getColor(R.color.agua_marina));
      if (this.headerDescriptionTextView != null)
        headerDescriptionTextView.setVisibility(View.VISIBLE);
      // Replaces the ITV icon that update() sets on the same holder type.
      headerImageView.setImageResource(R.drawable.parking_icon_1_5);

      ReservationPK.Parking establishmentpk = itempk.getEstablishmentpk();
      ViewUtils.setTextViewText(item1TitleTextView, (establishmentpk != null) ? establishmentpk.getNombre() : null);
      ViewUtils.setTextViewText(item1SubtitleTextView, (establishmentpk != null) ? establishmentpk.getDireccion() : null);

      // The holder's own listener is removed first; the new one uses the parking's latitude and
      // longitude, read from the list at click time.
      if (item1RouteTextView != null) {
        item1RouteTextView.setOnClickListener(null);
        item1RouteTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            final Reservation item = items.get(position);
            ReservationPK itempk = null;
            if (item instanceof ReservationPK) itempk = (ReservationPK) item;

            ReservationPK.Parking establishmentpk = (itempk != null) ? itempk.getEstablishmentpk() : null;

            if (context != null && itempk != null && establishmentpk != null) {
              Bundle bundle = new Bundle();
              bundle.putString(MapsRouteActivity.ROUTE_ORIGIN_KEY, MapsRouteActivity.REQUEST_CURRENT_USER_LOCATION);
              // Same "lat,lng" destination format as the general route link, built from the
              // parking's coordinates.
              bundle.putString(MapsRouteActivity.ROUTE_DESTINATION_KEY, establishmentpk.getLatitud() + "," + establishmentpk.getLongitud());
              NavigationHandler.startActivityAnimated(context, MapsRouteActivity.class, bundle, false);
            }
          }
        });
      }

      // Start and end are both needed. Each is shown as day, full month name (default locale) and
      // time, joined by " · ". If either fails to parse, item2's title is left empty.
      final Date dateIni = getDateFromString(itempk.getFechaIni(), "yyyy-MM-dd'T'HH:mm");
      Date dateEnd = getDateFromString(itempk.getFechaFin(), "yyyy-MM-dd'T'HH:mm");
      String date = (dateIni != null && dateEnd != null) ? getDateAsString(dateIni, "dd.MMMM. HH:mm") + " · " + getDateAsString(dateEnd, "dd.MMMM. HH:mm") : null;

      ViewUtils.setTextViewText(item2TitleTextView, (dateIni != null) ? date : null);

      String hours = baseActivity.getResources().getString(R.string.reservation_pk_description_hours);
      ViewUtils.setTextViewText(item2SubtitleTextView, (hours != null) ? hours : null);
      ViewUtils.setTextViewText(item2PriceTextView, Common_operations.formatAmount(itempk.getPrice(), SessionData.getInstance(context).getLanguage()));
      ViewUtils.setTextViewText(item2SavingTextView, Common_operations.formatAmount(itempk.getSaving(), SessionData.getInstance(context).getLanguage()));

      // As in update(), setColorBack runs first and the switch below overrides the badge text and
      // tint per state.
      setColorBack(itempk.getState());
      switch (itempk.getState()) {

        case Reservation.STATE_PENDING:
          if (item1RouteTextView != null) item1RouteTextView.setTextColor(baseActivity.personalizacion.getReservas_ColorEnlaceRuta());
          break;

        case Reservation.STATE_USED_KO_ERRORS:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ko_errors));
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónDesfavorable(), PorterDuff.Mode.SRC_ATOP);
          }

          break;

        case Reservation.STATE_USED_OK:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ok));
            reservationStatusTextView.setVisibility(View.GONE);
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónFavorable(), PorterDuff.Mode.SRC_ATOP);
          }

          break;

        case Reservation.STATE_USED_KO:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ko));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
          }

          break;

        case Reservation.STATE_USED_OK_MINOR_ERRORS:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_ok_minor_errors));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
          }

          break;

        case Reservation.STATE_EXPIRED:

          showNotificationLayout(false);

          if (reservationStatusTextView != null)
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónCaducada(), PorterDuff.Mode.SRC_ATOP);

          break;

        case Reservation.STATE_CONSUMIDA:

          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_consumida));
            reservationStatusTextView.getBackground().setColorFilter(baseActivity.personalizacion.getReservas_ColorIndicaciónDesfavorable(), PorterDuff.Mode.SRC_ATOP);
          }

          if (this.headerButton != null) headerButton.setVisibility(View.GONE);
          // A consumed parking reservation also loses its description link.
          if (this.headerDescriptionTextView != null) headerDescriptionTextView.setVisibility(View.GONE);
          break;

        case Reservation.STATE_NO_DATE_SET:
          if (reservationStatusTextView != null) {
            reservationStatusTextView.setText(context.getResources().getString(R.string.reservation_status_no_date_errors));
            reservationStatusTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
          }
          break;

      }
      // Runs after the switch, so parking rows never show the status badge, whatever their state;
      // update() makes it visible again on reuse.
      if (this.reservationStatusTextView != null) reservationStatusTextView.setVisibility(View.GONE);

      // Cancellable reservations get a visible cancel button, a message with the cancellation
      // deadline and the notification strip. Others get all of these hidden and the header action
      // removed.
      if (itempk.getCancelable()) {
        if (this.notification_bt_cancel != null) {

          // The old listener is dropped before a new one is attached, so a recycled holder never
          // keeps a previous item's handler.
          notification_bt_cancel.setOnClickListener(null);
          notification_bt_cancel.setVisibility(View.VISIBLE);
          notification_bt_cancel.setText(R.string.cancel);
          notification_bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Uses the itempk captured at bind time, not the item at the adapter position;
              // rebinding the holder replaces this listener.
              new InfoCancelReservationView(baseActivity, (ReservationPK) itempk);
            }
          });
        }

        // getFechaCancelable() is appended exactly as returned, after the translated prefix and a
        // single space.
        String msg = new StringBuilder().append(baseActivity.getResources().getString(R.string.info_reserva_cancelation)).append(" ").append(itempk.getFechaCancelable()).toString();
        if (notification_title_textView != null)
          notification_title_textView.setText(msg);

        if (notification_imageView != null)
          notification_imageView.setVisibility(View.VISIBLE);

        if (this.notificationLayout != null)
          notificationLayout.setVisibility(View.VISIBLE);

        // Besides repeating the strip's visibility, this switches item2 to the centre background
        // so it joins the strip below.
        showNotificationLayout(true);

      } else {
        if (notification_title_textView != null)
          notification_title_textView.setText("");
        if (headerButton != null)
          headerButton.setVisibility(View.GONE);
        if (notification_bt_cancel != null)
          notification_bt_cancel.setVisibility(View.GONE);
        if (notification_imageView != null)
          notification_imageView.setVisibility(View.GONE);

        // Hides the strip and gives item2 the bottom background, because nothing follows it.
        showNotificationLayout(false);
      }
    }

  }
}
