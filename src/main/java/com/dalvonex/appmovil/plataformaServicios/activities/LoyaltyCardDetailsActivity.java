/*
 * Shows a loyalty card passed as JSON in the intent extras, with a details fragment, the formatted
 * card number and a QR image built from the card's first codification item. Content is filled only
 * after the screen entry animation finishes; until then a progress bar shows and the content group
 * is hidden. The fromPaymentProcess extra switches navigation: the bottom menu and back arrow hide
 * and a close button shows instead.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fragments.LoyaltyCardDetailsFragment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.CodificationItem;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoyaltyCardComplete;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import androidmads.library.qrgenearator.QRGEncoder;

import app.listeners.LoyaltyCardDetailsBackListener;

import java.util.List;

public class LoyaltyCardDetailsActivity extends BaseActivity {
	
	public static final String FROM_PAYMENT_PROCESS_KEY = "fromPaymentProcess";
	
	public static final String LOYALITY_CARD_KEY = "loyaltyCardKey";
	
	/**
	 * Pixel size passed to the QR encoder for the generated bitmap.
	 */
	private static final int QR_CODE_SIZE = 512;
	
	private LoyaltyCardDetailsFragment loyaltyCardFragment;
	
	private ImageView closeImageView;
	
	private ImageView qrCodeImageView;
	
	private TextView panTextView;
	
	private ProgressBar progressBar;
	
	private Group contentGroup;
	
	private LoyaltyCardComplete loyaltyCard;
	
	/**
	 * False when the extra is missing.
	 */
	private boolean fromPaymentProcess;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loyalty_card_details);
		selectedMenuOption = MenuOptions.PROFILE;
		
		Intent intent = getIntent();
		setDataFromExtras(intent);
		
		// Set ToolbarName
		if (loyaltyCard != null)
			setToolbarTitle(loyaltyCard.getCardType().getType());
		else
			setToolbarTitle(getString(R.string.loyalty_card_details_title));
		
		// Views initialization
		closeImageView = findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener(new LoyaltyCardDetailsBackListener(this));
		loyaltyCardFragment = new LoyaltyCardDetailsFragment();
		loyaltyCardFragment.updateContent();
		qrCodeImageView = findViewById(R.id.qr_code_imageView);
		panTextView = findViewById(R.id.pan_textView);
		contentGroup = findViewById(R.id.content_group);
		progressBar = findViewById(R.id.progressBar);
		
		updateNavigationViews();
		setLoadingViews(true);
		
		addScreenAnimationListener();
	}
	
	private void setDataFromExtras(Intent intent) {
		
		// Without extras, loyaltyCard stays null, so the toolbar uses the default title and no
		// content is filled.
		if (intent == null || intent.getExtras() == null)
			return;
		
		Bundle bundle = intent.getExtras();
		// A missing key yields "", which Gson parses to null.
		loyaltyCard = new Gson().fromJson(bundle.getString(LOYALITY_CARD_KEY, ""), LoyaltyCardComplete.class);
		
		fromPaymentProcess = bundle.getBoolean(FROM_PAYMENT_PROCESS_KEY);
	}
	
	private void setFragmentsContent() {
		
		// Without card details nothing is filled, though onScreenAnimationFinish still attaches
		// the fragment and reveals the content.
		if (loyaltyCard == null || loyaltyCard.getCardDetails() == null)
			return;
		
		LoyaltyCardDetails details = loyaltyCard.getCardDetails();
		
		if (loyaltyCardFragment != null)
			loyaltyCardFragment.updateContent(cache.getClient(), loyaltyCard);
		
		if (panTextView != null)
			panTextView.setText(LoyaltyCardDetails.formatCardNumber(details.getNumber()));
		
		List<CodificationItem> codificationItems = details.getCodifications();
		if (codificationItems != null && !codificationItems.isEmpty()) {
			// Only the first codification is encoded, as text, into a 512-pixel QR bitmap.
			CodificationItem codificationItem = codificationItems.get(0);
			try {
				QRGEncoder qrEncoder = new QRGEncoder(codificationItem.getContent(),
						null, "TEXT_TYPE", QR_CODE_SIZE);
				if (qrCodeImageView != null)
					qrCodeImageView.setImageBitmap(qrEncoder.encodeAsBitmap());
			} catch (WriterException e) {
				e.getMessage();
			}
		}
	}
	
	private void updateNavigationViews() {
		changeBottomMenuVisibility(!fromPaymentProcess);
		// Back and close are mutually exclusive: back shows normally, close shows only from the
		// payment process.
		backImageView.setVisibility(fromPaymentProcess ? View.GONE : View.VISIBLE);
		closeImageView.setVisibility(fromPaymentProcess ? View.VISIBLE : View.GONE);
	}
	
	private void setLoadingViews(boolean isLoading) {
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the content laid out while hidden behind the progress
		// bar.
		contentGroup.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void onScreenAnimationFinish() {
		// Content is filled first, then the placeholder is removed, the fragment attached and the
		// content revealed.
		setFragmentsContent();
		Common_operations.removePlaceHolderProgressBar(progressBar);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.loyalty_card_details_layout, loyaltyCardFragment);
		fragmentTransaction.commit();
		
		setLoadingViews(false);
	}
	
	@Override
	public String getTrackableScreenName() {
		return getString(R.string.LoyaltyCardDetailsActivity_trackingName);
	}
}
