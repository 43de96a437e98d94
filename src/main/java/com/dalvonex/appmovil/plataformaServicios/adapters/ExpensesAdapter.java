/*
 * Shows a list of ServiceExpense entries as round icon badges with an amount and an optional
 * saving. The adapter holds the list and the activity whose personalizacion object supplies the
 * badge, text and icon colours. Each ViewHolder builds its default oval background once and keeps
 * it, along with the original title size. On every bind, update picks an icon from the expense
 * type and writes the formatted amounts. It then either applies the pay-promo look or restores the
 * defaults, so a recycled holder never keeps the previous row's look. Item clicks go to an
 * ExpensesViewHolderClickListener built around the holder.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.uiModels.ServiceExpense;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import app.ui.adapters.ExpensesViewHolderClickListener;

import java.util.ArrayList;
import java.util.List;

public class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.ViewHolder> {

    public interface Listener {
        void onItemClick(ServiceExpense item);
    }

    /**
     * Public list read by getItemCount and onBindViewHolder; no method in this class changes it,
     * so callers that change it must notify the adapter themselves.
     */
    public final List<ServiceExpense> items;
    /**
     * Exposed to other classes; nothing in this class calls it directly.
     */
    public final Listener listener;

    private final BaseActivity baseActivity;
    private final Context context;
    private final SessionData session;

    public ExpensesAdapter(BaseActivity activity, Listener listener) {
        this(activity, listener, new ArrayList<>());
    }

    public ExpensesAdapter(BaseActivity activity, Listener listener, List<ServiceExpense> items) {
        baseActivity = activity;
        // Application context used both to inflate rows and to read colours, strings and
        // animations in update.
        context = baseActivity.getApplicationContext();
        this.listener = listener;
        this.items = items;
        // The session supplies the language passed to every amount-formatting call.
        session = SessionData.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.expenses_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final ImageView dotImageView;
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final View bolafondo;
        private final GradientDrawable defaultBackground;
        private final float defaultTitleSize;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            dotImageView = (ImageView) itemView.findViewById(R.id.dot_imageView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_textView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle_textView);
            // Captured in pixels before any bind changes it, so the non-promo branch can restore
            // it exactly with COMPLEX_UNIT_PX.
            defaultTitleSize = titleTextView.getTextSize();
            titleTextView.setTextColor(baseActivity.personalizacion.getConsumo_ColorTextobolas());
            imageView.setImageTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getConsumo_Coloriconobolas()));
            bolafondo = itemView.findViewById(R.id.imageView_background_view);

            // Default badge: an oval filled with the configured background colour and a 1-pixel
            // outline in the text colour, stored in defaultBackground for reuse on every non-promo
            // bind.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(baseActivity.personalizacion.getConsumo_ColorFondobolas());
            gradientDrawable.setShape(GradientDrawable.OVAL);

            gradientDrawable.setStroke(1, baseActivity.personalizacion.getConsumo_ColorTextobolas());
            bolafondo.setBackground(gradientDrawable);
            defaultBackground = gradientDrawable;

            itemView.setOnClickListener(new ExpensesViewHolderClickListener(this));
        }

        public void update(ServiceExpense expense) {
            TrackableActivity.tolog(" EXPENSES ADAPTER UPDATE  ");
            // The icon is only changed when the expense has an id; the id is upper-cased before
            // matching, and ids that match no constant get empty_icon.
            if (imageView != null && context != null && expense.getId() != null) {
                int id = R.drawable.empty_icon;
                switch (expense.getId().toUpperCase()) {
                    case ServiceExpense.TYPE_CHARGE_POINT:
                    // Both charge-point types share one icon.
                    case ServiceExpense.TYPE_CHARGE_POINT_REEL:
                        id = R.drawable.charge_point_icon_1_5;
                        break;

                    case ServiceExpense.TYPE_EESS:
                        id = R.drawable.fuel_station_icon_1_5;
                        break;

                    case ServiceExpense.TYPE_PARKING:
                        id = R.drawable.parking_icon_1_5;
                        break;

                    case ServiceExpense.TYPE_WASH:
                        id = R.drawable.ic_wash_svg;
                        break;

                    case ServiceExpense.TYPE_ITV:
                        id = R.drawable.itv_icon;
                        break;

                    case ServiceExpense.TYPE_PARKINGMETER:
                        id = R.drawable.parking_meter_icon_1_5;
                        break;

                    case ServiceExpense.TYPE_SERVICE_AREAS:
                        id = R.drawable.areas_of_service_icon;
                        break;

                    case ServiceExpense.TYPE_HIGHWAY:
                        id = R.drawable.highway_icon_1_5;
                        break;

                    default:
                        break;
                }
                imageView.setImageResource(id);
            }
            if (titleTextView != null) {
                titleTextView.setText(Common_operations.formatAmount(expense.getExpense(), session.getLanguage()));
            }
            if (subtitleTextView != null) {
                // A zero saving hides the subtitle with INVISIBLE, which keeps its space so the
                // row does not shift; a negative saving such as -2.5 is shown as its absolute
                // value, 2.5.
                if (expense.getSaving() != 0) {
                    subtitleTextView.setText(Common_operations.formatAmount(Math.abs(expense.getSaving()), session.getLanguage()));
                    subtitleTextView.setVisibility(View.VISIBLE);
                } else {
                    subtitleTextView.setVisibility(View.INVISIBLE);
                }
            }
            if (dotImageView != null) {
                // The dot follows the same non-zero saving rule as the subtitle.
                dotImageView.setVisibility(expense.getSaving() != 0 ? View.VISIBLE : View.INVISIBLE);
            }



            // Pay-promo rows override the icon, tint, badge and title set above; a null id always
            // takes the else branch.
            if (expense.getId() != null && expense.getId().toUpperCase().contentEquals(ServiceExpense.TYPE_PAY_PROMO)) {

                int colorbolaPP=    context.getResources().getColor(R.color.mostaza);
                imageView.setImageResource(R.drawable.connection_signal_icon);
                imageView.setImageTintList(baseActivity.personalizacion.getStatelist(Color.WHITE));
                // One animation instance drives both the icon and the badge.
                Animation animation1 = AnimationUtils.loadAnimation(context,R.anim.tween);
                imageView.startAnimation(animation1);


                // A new drawable is built for each promo bind, so defaultBackground itself is
                // never recoloured and can be put back on recycled holders.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor( colorbolaPP);
                gradientDrawable.setShape(GradientDrawable.OVAL);

                gradientDrawable.setStroke(1, baseActivity.personalizacion.getConsumo_ColorTextobolas());
                bolafondo.setBackground(gradientDrawable);

                bolafondo.startAnimation(animation1);
                String pay_promo=   context.getResources().getString(R.string.pay_promo_expenses);
                titleTextView.setText(pay_promo);
                // setTextSize(float) takes scaled pixels, so this is 12sp, unlike the pixel value
                // restored in the else branch.
                titleTextView. setTextSize(12);

            } else {
                // Undoes everything the promo branch may have left on this recycled holder:
                // running animations, white tint, promo badge and 12sp title.
                imageView.clearAnimation();
                bolafondo.clearAnimation();
                imageView.setImageTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getConsumo_Coloriconobolas()));
                bolafondo.setBackground(defaultBackground);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize);
            }
        }

    }

}
