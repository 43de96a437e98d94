/*
 * Shows the signed-in client's loyalty cards in one list and the card types they don't hold yet in
 * a second list. Once the screen animation ends, it fetches the cards and the card types from the
 * CRM service in parallel, with each call registered on the CallHandler. When that handler reports
 * no active calls, finishedCall merges both results into the two display lists and hides the
 * loader. Deleting a card or getting a successful result from the new-card screen fetches only the
 * cards again, then merges them with the types already held. Tapping a row opens the details
 * screen or the new-card screen.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import static com.dalvonex.appmovil.plataformaServicios.services.RestClient.RestClientType.CRM_V2;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.LoyaltyCardsAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardType;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoyaltyCardComplete;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements CallHandler.CallHandlerListener so it can tell when the parallel fetches have all
 * completed, and LoyaltyCardsAdapter.Listener to receive row taps and the delete action.
 */
public class LoyaltyCardsActivity extends BaseActivity implements CallHandler.CallHandlerListener, LoyaltyCardsAdapter.Listener {

    private CallHandler callHandler;
    private NestedScrollView scrollView;

    private TextView cardsHeaderTextView;
    private RecyclerView cardsRecyclerView;
    private LinearLayoutManager cardsLayoutManager;
    private LoyaltyCardsAdapter cardsAdapter;

    private TextView cardTypesHeaderTextView;
    private RecyclerView cardTypesRecyclerView;
    private LinearLayoutManager cardTypesLayoutManager;
    private LoyaltyCardsAdapter cardTypesAdapter;

    /**
     * Raw server results: the cards the client holds and every card type. They are final and
     * cleared or refilled in place, so they keep the same list objects across fetches.
     */
    private final List<LoyaltyCardDetails> cardDetailsList = new ArrayList<>();
    private final List<LoyaltyCardType> cardTypesList = new ArrayList<>();
    /**
     * Merged lists built by processCardsAndTypes; these same objects are handed to the two
     * adapters in onCreate, so the adapters are notified rather than given new lists.
     */
    private final List<LoyaltyCardComplete> myCardsList = new ArrayList<>();
    private final List<LoyaltyCardComplete> availableCardsList = new ArrayList<>();

    /**
     * Guards finishedCall so the merge runs once per fetch batch and not for unrelated calls such
     * as a delete.
     */
    private boolean isLoadingCards;

    private ProgressBar progressBar;


    public LoyaltyCardsActivity() {
        // Starts as true so the first batch of fetches, started in onScreenAnimationFinish,
        // triggers the merge when it completes.
        isLoadingCards = true;
    }

    private void doGetLoyaltyCardsCommunication() {
        isLoadingCards = true;

        CrmAPIv2 service = RestClient.get(CRM_V2);
        Call<List<LoyaltyCardDetails>> call = service.getLoyaltyCards(session.getToken());
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<List<LoyaltyCardDetails>>(this) {
            @Override
            public void success(Call<List<LoyaltyCardDetails>> call, Response<List<LoyaltyCardDetails>> response) {
                // The list is replaced only on a successful response; on an error response or a
                // failure the previous contents stay and are merged again.
                if (response.errorBody() == null && response.isSuccessful()) {
                    cardDetailsList.clear();
                    if (response.body() != null) {
                        cardDetailsList.addAll(response.body());
                    }
                }
            }

            @Override
            public void fail(Call<List<LoyaltyCardDetails>> call, Throwable t) {
            }
        });
    }

    private void doGetLoyaltyCardTypesCommunication() {
        CrmAPIv2 service = RestClient.get(CRM_V2);
        Call<List<LoyaltyCardType>> call = service.getLoyaltyCardTypes(session.getToken());
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<List<LoyaltyCardType>>(this) {
            @Override
            public void success(Call<List<LoyaltyCardType>> call, Response<List<LoyaltyCardType>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    cardTypesList.clear();
                    if (response.body() != null) {
                        cardTypesList.addAll(response.body());
                    }
                }
            }

            @Override
            public void fail(Call<List<LoyaltyCardType>> call, Throwable t) {
            }
        });
    }

    /**
     * Every type becomes either a list of held cards or one available entry, matched
     * case-insensitively by type string. Example: types [GOLD, SILVER] and cards [card1 "gold",
     * card2 "GOLD"] give my-cards [card1/GOLD, card2/GOLD] and available [SILVER].
     */
    private void processCardsAndTypes() {
        myCardsList.clear();
        availableCardsList.clear();

        // With no types loaded, both lists stay empty even if the client holds cards; a card whose
        // type matches no listed type is never shown.
        if (!cardTypesList.isEmpty()) {
            for (LoyaltyCardType typeItem : cardTypesList) {
                LoyaltyCardComplete fullItem = new LoyaltyCardComplete();
                fullItem.setCardType(typeItem);

                boolean found = false;
                String loyaltyCardTypIdFromDetails;
                // A null type becomes "", and equalsIgnoreCase returns false for a null detail
                // type, so such cards match nothing.
                String loyaltyCardTypId = (typeItem.getType() != null ? typeItem.getType() : "");

                for (LoyaltyCardDetails detailsItem : cardDetailsList) {
                    loyaltyCardTypIdFromDetails = detailsItem.getType();

                    if (loyaltyCardTypId.equalsIgnoreCase(loyaltyCardTypIdFromDetails)) {
                        found = true;
                        myCardsList.add(new LoyaltyCardComplete(detailsItem, typeItem));
                    }
                }

                if (!found) {
                    availableCardsList.add(new LoyaltyCardComplete(null, typeItem));
                }
            }
        }

        updateViews();
    }

    private void updateViews() {

        if(cardsAdapter != null ) {
            cardsAdapter.notifyDataSetChanged(true);
        }

        if(cardTypesAdapter != null ) {
            cardTypesAdapter.notifyDataSetChanged(true);
        }

        // Each section header is hidden while its list is empty.
        if(cardsHeaderTextView != null ) {
            cardsHeaderTextView.setVisibility(myCardsList.isEmpty() ? View.GONE : View.VISIBLE);
        }

        if(cardTypesHeaderTextView != null ) {
            cardTypesHeaderTextView.setVisibility(availableCardsList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Attaches a placeholder progress bar only if none is attached, so repeated calls don't stack
     * bars; hiding clears the field so the next show attaches a fresh one.
     */
    private void setLoadingViews(boolean showLoader) {
        if(showLoader) {
            if (progressBar == null) {
                @ColorRes int color = R.color.agua_marina;
                progressBar = Common_operations.attachPlaceHolderProgressBar(scrollView, color);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }
    }

    private void startCardDetailsActivity(LoyaltyCardComplete item) {
        Bundle bundle = new Bundle();
        // The whole merged item, card details and type, is passed to the next screen as a JSON
        // string under that screen's key.
        bundle.putString(LoyaltyCardDetailsActivity.LOYALITY_CARD_KEY, (new Gson()).toJson(item));

        NavigationHandler.startActivityAnimated(LoyaltyCardsActivity.this, LoyaltyCardDetailsActivity.class, bundle);
    }

    private void startCardNewActivity(LoyaltyCardComplete item) {
        Bundle bundle = new Bundle();
        bundle.putString(LoyaltyCardNewActivity.LOYALITY_CARD_KEY, (new Gson()).toJson(item));

        NavigationHandler.startActivityAnimated(LoyaltyCardsActivity.this, LoyaltyCardNewActivity.class, bundle, false, true);
        // Hidden until the new-card screen returns. onActivityResult shows it again for any
        // result.
        scrollView.setVisibility(View.INVISIBLE);
    }

    //region DELETE CARD

    private void doDeleteLoyaltyCardCommunication(LoyaltyCardComplete item) {
        // Only held cards can be deleted; an available entry has no details and therefore no id to
        // send.
        if (item != null && item.getCardDetails() != null) {
            if(cardsAdapter != null) {
                // Marks the row as loading while the delete request runs.
                cardsAdapter.notifyItemLoadStart(item);
            }

            CrmAPIv2 service = RestClient.get(CRM_V2);
            Call<ResponseBody> call = service.deleteLoyaltyCard(session.getToken(), item.getCardDetails().getId());
            callHandler.startCall(call);
            call.enqueue(new BaseCallback<ResponseBody>(this) {
                @Override
                public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.errorBody() == null && response.isSuccessful()) {
                        // After a successful delete, the cards are fetched again. That call sets
                        // isLoadingCards, so finishedCall rebuilds both lists from the new cards
                        // and the stored types.
                        doGetLoyaltyCardsCommunication();
                    }
                }

                @Override
                public void fail(Call<ResponseBody> call, Throwable t) {
                }

                @Override
                public void informError(int errorCode, String errorBody) {
                    // On a 400 response, the placeholder progress bar is removed.
                    if(errorCode == 400) {
                        setLoadingViews(false);
                    }
                }
            });
        }
    }

    /**
     * Removes a held card locally. If no remaining card shares its type, that type goes back to
     * the available list. Example: holding two GOLD cards and removing one leaves GOLD
     * unavailable, while removing the last GOLD card makes GOLD available again.
     */
    private void removeCardAndUpdateAdapters(LoyaltyCardComplete item) {
        myCardsList.remove(item);

        boolean found = false;
        for (LoyaltyCardComplete card : myCardsList) {
            if (card.hasEqualCardType(item)) {
                found = true;
                break;
            }
        }

        if (!found) {
            availableCardsList.add(new LoyaltyCardComplete(null, item.getCardType()));
        }

        updateViews();
    }

    private void addCardAndUpdateAdapters(LoyaltyCardComplete item) {
        myCardsList.add(item);

        for (LoyaltyCardComplete card : availableCardsList) {
            if (card.hasEqualCardType(item)) {
                availableCardsList.remove(item);

                cardTypesAdapter.notifyDataSetChanged(true);

                break;
            }
        }
    }


    //region Actividad Base Callbacks

    @Override
    public String getTrackableScreenName() { return getString(R.string.MyLoyaltyCardsActivity_trackingName); }


    //region Override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyalty_cards);

        //Screen configuration
        this.selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.MyLoyaltyCardsActivity));

        //Views and adapters configuration
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        scrollView = findViewById(R.id.scrollView);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable separatorDrawable = getResources().getDrawable(R.drawable.recyclerview_divider);
        separatorDrawable.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
        itemDecoration.setDrawable(separatorDrawable);

        cardsHeaderTextView = findViewById(R.id.cards_header_textView);
        cardsRecyclerView = findViewById(R.id.cards_recyclerView);
        // View mode 0 marks the held-cards adapter and 1 the available-types adapter;
        // onItemSelected uses this value to choose the screen.
        cardsAdapter = new LoyaltyCardsAdapter(this, this, 0, myCardsList);
        cardsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        cardsRecyclerView.setAdapter(cardsAdapter);
        cardsRecyclerView.setLayoutManager(cardsLayoutManager);
        cardsRecyclerView.addItemDecoration(itemDecoration);

        cardTypesHeaderTextView = findViewById(R.id.card_types_header_textView);
        cardTypesRecyclerView = findViewById(R.id.card_types_recyclerView);
        cardTypesAdapter = new LoyaltyCardsAdapter(this, this, 1, availableCardsList);
        cardTypesLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        cardTypesRecyclerView.setAdapter(cardTypesAdapter);
        cardTypesRecyclerView.setLayoutManager(cardTypesLayoutManager);
        cardTypesRecyclerView.addItemDecoration(itemDecoration);

        //This should call "onScreenAnimationFinish", when the corresponding animations end
        addScreenAnimationListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the launched screen triggers a reload of the cards. Either
        // way, the scroll view hidden by startCardNewActivity is shown again.
        if(resultCode == RESULT_OK) {
            scrollView.setVisibility(View.VISIBLE);
            setLoadingViews(true);
            doGetLoyaltyCardsCommunication();
        } else {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The CallHandler comes from getInstance, so this activity unregisters itself to stop
        // receiving call events after it is destroyed.
        callHandler.removeCallHandlerListener(this);
    }

    //region Interfaces

    @Override
    public void onItemSelected(LoyaltyCardsAdapter adapter, int itemIndex, LoyaltyCardComplete item) {
        // Clients for which Client.isDoraOrLite returns true are sent to the upgrade promotions
        // screen instead of any card screen.
        if(Client.isDoraOrLite(cache.getClient())) {
            NavigationHandler.startActivityAnimated(LoyaltyCardsActivity.this, UpgradePromotionsSelectionActivity.class, false);
            return;
        }

        if(adapter.getViewMode() == 0) {
            startCardDetailsActivity(item);
        } else {
            startCardNewActivity(item);
        }
    }

    @Override
    public void onActionButtonSelected(LoyaltyCardsAdapter adapter, int pos, LoyaltyCardComplete item) {
        NotificationDialog dialog;
        // Deletion happens only after the user confirms in this dialog; cancelling just closes it.
        dialog = new NotificationDialog(this) {

            @Override
            public void onCancelClick() {
                dismiss();
            }

            @Override
            public void onConfirmClick() {
                doDeleteLoyaltyCardCommunication(item);
                dismiss();
            }
        };

        dialog.setMessages(getString(R.string.loyalty_card_delete_popup_text), getString(R.string.accept), getString(R.string.cancel));
        dialog.show();
    }

    @Override
    public void onScreenAnimationFinish() {
        // The loader is shown before both fetches start; finishedCall hides it once the handler
        // reports zero active calls.
        setLoadingViews(true);

        doGetLoyaltyCardsCommunication();
        doGetLoyaltyCardTypesCommunication();
    }

    //endregion

    //region CallHandler Listener

    @Override
    public void startedCall(Call call) {
    }

    @Override
    public void finishedCall(Call call) {
        // The merge waits until the handler reports no active calls, so it runs once after both
        // fetches complete rather than after the first one.
        if (callHandler.getActiveCallsCount() == 0 && isLoadingCards) {
            isLoadingCards = false;

            //Here we got the loyalty cards and types, so we can process and configure the adapters
            processCardsAndTypes();
            setLoadingViews(false);
        }
    }

    @Override
    public void cancelledCall(Call call) {
    }
    //endregion

    //endregion
}
