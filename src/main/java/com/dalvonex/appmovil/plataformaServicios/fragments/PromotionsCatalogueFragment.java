/*
 * Shows a list of promotions, a collapsible promotion-code entry and a row of up to three
 * device-count buttons, and reports choices to a Listener found on the context or the parent
 * fragment. The promotions list is handed to PromotionsAdapter at creation. updateContent clears
 * and refills it in place, then calls the adapter's notifyDataSetChanged(true). The setters for
 * loading state, device-row visibility and button enablement record their argument in a field and
 * update views only if the views exist. onCreateView replays those fields, so the host may call
 * the setters before or after inflation. Tapping a promotion starts a loading indicator in the
 * adapter, which notifyPromotionLoaded ends.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LoadingItemsGenericAdapter;
import com.dalvonex.appmovil.plataformaServicios.adapters.PromotionsAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Promotion;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.ArrayList;
import java.util.List;

public class PromotionsCatalogueFragment extends Fragment implements PromotionsAdapter.Listener {
    public interface Listener {
        void onPromotionSelected(Promotion promotion);

        void onPromotionDiscountClick(String discountCode);

        void notifyObesNumberButtonClick(int selectedObesNumber);
    }

    // Views Members ------------------------------------------------

    private Listener listener;

    private View view;

    private RecyclerView recyclerView;

    private ViewGroup promotionCodeLayout;
    private ViewGroup promotionCodeContentLayout;
    private EditText promotionCodeEditText;
    private ImageView promotionCodeArrowImageView;
    private Button promotionCodeButton;
    private ViewGroup devicesNumberLayout;
    private ButtonByD devicesNumber1Button;
    private ButtonByD devicesNumber2Button;
    private ButtonByD devicesNumber3Button;
    private ProgressBar progressBar;

    // Data Members -------------------------------------------------

    private PromotionsAdapter adapter;

    /**
     * Whether the promotion-code panel is expanded; each tap on its header inverts it.
     */
    private boolean protionalCodeLayoutVisibility = false;

    /**
     * Final, so the list object given to the adapter in onCreateView stays the one that
     * updateContent refills.
     */
    private final List<Promotion> promotions = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    private int devicesNumber = 1;

    /**
     * 0 keeps the device row hidden until the host reports more than one available device.
     */
    private int availableDevicesNumber = 0;
    private boolean deviceButtonsEnabled = true;

    private boolean isLoading = false;

    // Constructor --------------------------------------------------

    public static PromotionsCatalogueFragment newInstance() {
        return new PromotionsCatalogueFragment();
    }

    // Control de datos ---------------------------------------------

    private void setKeyboardVisibility(boolean visibility) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                if (visibility) {
                    imm.showSoftInput(promotionCodeEditText, 0);
                } else {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * When collapsing, the keyboard is hidden first, while the field still has focus.
     */
    private void setPromotionalCodeLayoutVisibility(boolean visibility) {
        if (!visibility) {
            setKeyboardVisibility(false);
        }
        protionalCodeLayoutVisibility = visibility;

        TransitionManager.beginDelayedTransition(promotionCodeLayout);

        // A scaleY of -1 mirrors the arrow vertically to show the expanded state.
        promotionCodeArrowImageView.setScaleY(visibility ? -1 : 1);
        promotionCodeContentLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            // Focus is requested before showing the keyboard, because setKeyboardVisibility acts
            // only when a view has focus.
            promotionCodeEditText.requestFocus();
            setKeyboardVisibility(true);
        }
    }

    /**
     * Maps the clicked button to a count of 1 to 3; any other view leaves the count unchanged. All
     * three buttons are restyled, and the listener is told even if the same count is chosen again.
     */
    private void setSelectedDeviceButton(View clickedView) {
        if (clickedView == devicesNumber1Button) {
            devicesNumber = 1;
        } else if (clickedView == devicesNumber2Button) {
            devicesNumber = 2;
        } else if (clickedView == devicesNumber3Button) {
            devicesNumber = 3;
        }

        devicesNumber1Button.setColorStyle(devicesNumber == 1 ? ButtonByD.Styles.COLOR_DARK_STYLE : ButtonByD.Styles.COLOR_BORDER_STYLE);
        devicesNumber2Button.setColorStyle(devicesNumber == 2 ? ButtonByD.Styles.COLOR_DARK_STYLE : ButtonByD.Styles.COLOR_BORDER_STYLE);
        devicesNumber3Button.setColorStyle(devicesNumber == 3 ? ButtonByD.Styles.COLOR_DARK_STYLE : ButtonByD.Styles.COLOR_BORDER_STYLE);

        if (listener != null) {
            listener.notifyObesNumberButtonClick(devicesNumber);
        }
    }

    /**
     * Añade una promoción a la lista, si no existe previamente.
     * @param promotion
     *      Promoción a añadir
     * @param priority
     *      Si es true, se coloca en la cabecera de la lista, sino al final
     */
    public void addContent(Promotion promotion, boolean priority) {
        // contains relies on Promotion equality; a duplicate is ignored, and nothing is refreshed.
        if (!promotions.contains(promotion)) {
            if (priority) {
                // For example, adding C to [A, B] gives [C, A, B] with priority and [A, B, C]
                // without it.
                promotions.add(0, promotion);
            } else {
                promotions.add(promotion);
            }
            updateContent(new ArrayList<>(promotions));
        }
    }

    public int getDevicesNumber() {
        return devicesNumber;
    }

    /**
     * Ends the loading indicator that onItemClick started for this promotion. It does nothing
     * before the adapter exists.
     */
    public void notifyPromotionLoaded(Promotion promotion) {
        if (adapter != null) {
            adapter.notifyItemLoadFinish(promotion);
        }
    }

    // Ciclo de vida ------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same resolution as in ProgressMenuFragment: the context first, then the parent fragment,
        // otherwise an exception.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root keeps the adapter, listeners and placeholder state from the
        // first inflation.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_promotions_catalogue, container, false);

        promotionCodeLayout = view.findViewById(R.id.promotion_code_layout);
        promotionCodeLayout.setOnClickListener(v -> setPromotionalCodeLayoutVisibility(!protionalCodeLayoutVisibility));
        promotionCodeContentLayout = view.findViewById(R.id.promotion_code_content_layout);
        promotionCodeEditText = view.findViewById(R.id.promotion_code_editText);
        promotionCodeArrowImageView = view.findViewById(R.id.promotion_code_arrow_imageView);
        promotionCodeButton = view.findViewById(R.id.promotion_code_button);
        promotionCodeButton.setOnClickListener(v -> {
            // An empty code is ignored and leaves the panel open. Otherwise the panel collapses
            // before the listener is notified.
            String promotionCode = promotionCodeEditText.getText().toString();
            if (!promotionCode.isEmpty()) {
                setPromotionalCodeLayoutVisibility(false);
                if (listener != null) {
                    listener.onPromotionDiscountClick(promotionCode);
                }
            }
        });

        recyclerView = view.findViewById(R.id.promotions_recyclerView);
        // The fragment acts as the adapter's listener, so row taps come back to onItemClick.
        adapter = new PromotionsAdapter(getContext(), this, promotions);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration recyclerDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // SRC_ATOP keeps the divider's shape but paints it in the screen background colour.
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider);
        dividerDrawable.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
        recyclerDivider.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(recyclerDivider);

        devicesNumberLayout = view.findViewById(R.id.devices_number_layout);
        devicesNumber1Button = view.findViewById(R.id.item1_button);
        devicesNumber2Button = view.findViewById(R.id.item2_button);
        devicesNumber3Button = view.findViewById(R.id.item3_button);
        // One listener serves all three buttons; setSelectedDeviceButton tells them apart by
        // identity.
        View.OnClickListener deviceButtonOnClickListener = v -> setSelectedDeviceButton(v);
        devicesNumber1Button.setOnClickListener(deviceButtonOnClickListener);
        devicesNumber2Button.setOnClickListener(deviceButtonOnClickListener);
        devicesNumber3Button.setOnClickListener(deviceButtonOnClickListener);

        // Replays the state recorded by the setters, which may have been called before the views
        // existed.
        setLoadingViewsVisibility(isLoading);
        setDeviceButtonsLayoutVisibility(availableDevicesNumber);
        setDeviceButtonsEnabled(deviceButtonsEnabled);
        // A copy is passed because updateContent clears the list before filling it
        updateContent(new ArrayList<>(promotions));
        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(Promotion promotion) {
        if (adapter != null) {
            adapter.notifyItemLoadStart(promotion);
        }
        if (listener != null) {
            listener.onPromotionSelected(promotion);
        }
    }

    // Interface ----------------------------------------------------

    public void setDeviceButtonsEnabled(boolean deviceButtonsEnabled) {
        this.deviceButtonsEnabled = deviceButtonsEnabled;
        // devicesNumberLayout is used as the sign that the device buttons have been found.
        if (devicesNumberLayout != null) {
            devicesNumber1Button.setEnabled(deviceButtonsEnabled);
            devicesNumber2Button.setEnabled(deviceButtonsEnabled);
            devicesNumber3Button.setEnabled(deviceButtonsEnabled);
        }
    }

    public void setDeviceButtonsLayoutVisibility(int availableDevicesNumber) {
        this.availableDevicesNumber = availableDevicesNumber;
        if (devicesNumberLayout != null) {

            // The row is shown only for more than one device, and the third button only for more
            // than two. For example, a value of 2 shows buttons 1 and 2.
            devicesNumberLayout.setVisibility(availableDevicesNumber > 1 ? View.VISIBLE : View.GONE);

            devicesNumber3Button.setVisibility(availableDevicesNumber > 2 ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadingViewsVisibility(boolean isLoading) {
        this.isLoading = isLoading;
        if (view == null) {
            return;
        }

        if (isLoading) {
            // The null check on progressBar stops repeated true calls from attaching a second
            // placeholder.
            if (progressBar == null && recyclerView != null) {
                progressBar = Common_operations.attachPlaceHolderProgressBar(recyclerView,
                        R.color.agua_marina, 52, 10);
            }
        } else {
            // Set to null after removal, so the next loading call attaches a fresh placeholder.
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }
    }

    /**
     * A null argument leaves the list empty. The data is kept even without an adapter, so
     * onCreateView can display it later.
     */
    public void updateContent(List<Promotion> promotions) {
        this.promotions.clear();
        if (promotions != null) {
            this.promotions.addAll(promotions);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged(true);
        }
    }
}
