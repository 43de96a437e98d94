/*
 * Shows a loyalty card: the client's name, the card image, a formatted card number and an expiry
 * date, plus a loading state that swaps the content group for a loading group. Callers push data
 * through the updateContent overloads, which store the client and card in fields and then call
 * updateViews. updateViews does nothing until onCreateView has inflated the layout, and
 * onCreateView calls it once, so data or a loading flag set earlier is applied when the view
 * appears. A missing client, card type or card details falls back to default strings or leaves the
 * image as it is.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardType;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoyaltyCardComplete;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;

public class LoyaltyCardDetailsFragment extends Fragment {

    //region Propiedades
    private View view;
    private ImageView cardImageView;
    private Group contentGroup;
    private TextView nameTextView;
    private TextView cardNumberTextView;
    private TextView expireDateTextView;
    private Group loadingGroup;

    private Client client;
    private LoyaltyCardComplete loyaltyCard;
    /**
     * Kept in a field so updateViews can reapply the loading state once the view has been
     * inflated.
     */
    private boolean loading = false;
    //endregion


    //region Lifecycle
    public static LoyaltyCardDetailsFragment newInstance() {

        return new LoyaltyCardDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again, so the view references stay the same if
        // the view is requested a second time.
        if(view != null) return view;

        view = inflater.inflate(R.layout.loyalty_card_details_fragment, container, false);

        cardImageView = view.findViewById(R.id.card_imageView);

        contentGroup = view.findViewById(R.id.content_group);

        nameTextView = view.findViewById(R.id.name_textView);
        cardNumberTextView = view.findViewById(R.id.card_number_textView);
        expireDateTextView = view.findViewById(R.id.expire_date_textView);

        loadingGroup = view.findViewById(R.id.loading_group);

        updateViews();

        return view;
    }
    //endregion

    //region Lógica
    public void setLoadingViews(boolean enable){
        // Needs the views inflated, since it touches both groups directly; true shows the loading
        // group and hides the content, and false does the reverse.
        this.loading = enable;
        loadingGroup.setVisibility(enable?View.VISIBLE:View.GONE);
        contentGroup.setVisibility(enable?View.GONE:View.VISIBLE);
    }

    public void updateContent() {

        // Passing null for both the client and the card clears them, so every field shows its
        // default text.
        updateContent(null, null);
    }

    public void updateViews() {

        if (view == null) return;
        setLoadingViews(loading);

        // Nombre del cliente
        nameTextView.setText(client != null ?
                client.getNombre() + " " + client.getApellidos() :
                getString(R.string.loyalty_card_name_default_text));

        // Cargando imagen
        LoyaltyCardType cardType = (loyaltyCard != null? loyaltyCard.getCardType() : null);
        // With no card type the image view is left as it was; Picasso shows the placeholder
        // drawable until the image loads.
        if (cardType != null) {
            RequestCreator request = Picasso.get().load(cardType.getImage());
            request.placeholder(R.drawable.loyalty_card_placeholder);
            request.into(cardImageView, null);
        }

        // Datos de la tarjeta
        LoyaltyCardDetails cardDetails = (loyaltyCard != null? loyaltyCard.getCardDetails() : null);

        // Número de la tarjeta
        if (cardDetails != null && cardDetails.getNumber() != null) {

            String cardNumber = LoyaltyCardDetails.formatCardNumber(cardDetails.getNumber());
            cardNumberTextView.setText(cardNumber);
            // A real number uses normal spacing, while the asterisk placeholder below gets 0.15 em
            // of extra letter spacing.
            cardNumberTextView.setLetterSpacing(0.0f);
        } else {

            String cardNumberPlaceholder = getString(R.string.loyalty_card_number_asterisk_default_text);
            cardNumberTextView.setText(cardNumberPlaceholder);
            cardNumberTextView.setLetterSpacing(0.15f);
        }

        // Fecha de expiración
        try {
            SimpleDateFormat simpleDateFormatIn = new SimpleDateFormat(LoyaltyCardDetails.DATE_FORMAT_IN);
            SimpleDateFormat simpleDateFormatOut = new SimpleDateFormat(LoyaltyCardDetails.DATE_FORMAT_OUT);

            // Parses the raw date with DATE_FORMAT_IN, re-formats it with DATE_FORMAT_OUT and pads
            // each slash, so an output of "12/25" becomes "12 / 25"; a null or unparsable date
            // throws and lands in the catch.
            String expireDateText = cardDetails != null ?
                    simpleDateFormatOut.format(simpleDateFormatIn.parse(cardDetails.getExpireDate())).replace("/", " / ") :
                    getString(R.string.loyalty_card_date_default_text);

            expireDateTextView.setText(expireDateText);
        } catch (Exception e) {
            e.getMessage();
            // On any failure the default date text is shown, with its slashes padded the same way.
            String expireDateText = getString(R.string.loyalty_card_date_default_text).replace("/", " / ");
            expireDateTextView.setText(expireDateText);
        }
    }

    public void updateContent(LoyaltyCardComplete loyaltyCard) {

        // Clears the client, so the name falls back to its default text.
        updateContent(null, loyaltyCard);
    }

    public void updateContent(Client client, LoyaltyCardComplete loyaltyCard) {

        this.client = client;
        this.loyaltyCard = loyaltyCard;

        updateViews();
    }
    //endregion
}
