/*
 * Lets the user add a bank account or card as a payment method, get its details, register it with
 * the CRM backend and hand the saved method back to the calling screen. onCreate reads the intent
 * extras and the cached app configuration to decide which options show. onClick keeps the two
 * radio buttons exclusive and enables the toolbar action. That action opens either
 * NewBankAccountActivity, whose result comes to onActivityResult, or the card terminal, whose
 * result comes to paymentResultOK or paymentResultKO. Both paths end in
 * tryPaymentMethodCommunication, which sends one or two create calls; finishedCall returns
 * resultPayment only once the shared CallHandler reports no active calls.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.tpv.TPVErrors;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to its own option views, to the CallHandler singleton's call lifecycle and to the card
 * terminal's payment results, and routes all three into the same save flow.
 */
public class NewPaymentMethodActivity extends BaseActivity implements View.OnClickListener, CallHandler.CallHandlerListener, IPaymentResult {
	
	/**
	 * Compared case-insensitively with the PAYMENT_METHOD_KEY extra; any other non-null value for
	 * that extra preselects the bank account instead.
	 */
	public static final String PAYMENT_METHOD_CARD_KEY = "cardKey";
	public static final String PAYMENT_METHOD_KEY = "paymentMethodKey";
	public static final String PAYMENT_SERVICE_TYPE_KEY = "paymentServiceTypeKey";
	/**
	 * The three service-type values accepted under PAYMENT_SERVICE_TYPE_KEY, each mapped to one or
	 * two backend service types in tryPaymentMethodCommunication.
	 */
	public static final String PAYMENT_SERVICE_TYPE_ONLINE_KEY = "paymentServiceTypeOnlineKey";
	public static final String PAYMENT_SERVICE_TYPE_OFFLINE_KEY = "paymentServiceTypeOfflineKey";
	public static final String PAYMENT_SERVICE_TYPE_BOTH_KEY = "paymentServiceTypeBothKey";
	public static final String PAYMENT_METHOD_BANK_ACCOUNT_KEY = "bankAccountKey";
	public static final String IS_PERSONAL_TYPE_KEY = "isPersonalKey";
	/**
	 * returnResult stores the saved method under this key as Gson JSON.
	 */
	public static final String PAYMENT_RESULT = "paymentResult";
	public static final int REQUEST_CODE = 55015;

	/**
	 * Shared singleton; this activity is a listener from onCreate until onDestroy, and
	 * finishedCall reads its active-call count.
	 */
	private CallHandler callHandler;
	private ViewGroup rootLayout;
	private ViewGroup newBankAccountLayout;
	private ViewGroup newCreditCardLayout;
	private ViewGroup paymentsLayout;
	private TextView toolbarEditTextView;
	private TextView toolbarCancelTextView;
	private TextView newBankAccountTextView;
	private TextView newCreditCardTextView;
	private RadioButton newBankAccountRadioButton;
	private RadioButton newCreditCardRadioButton;
	private ProgressBar progressBar;
	/**
	 * Non-null when the caller preselected a method; the screen then launches straight away, and a
	 * cancel or a confirmed error closes it instead of returning to the option list.
	 */
	private String paymentMethodKey;
	private String paymentType;
	/**
	 * Card error message waiting for the next onResume; null means nothing to show.
	 */
	private String closePopupString;
	/**
	 * Set by each create call that qualifies; when two calls succeed, the one that finishes last
	 * wins.
	 */
	private PaymentMethod resultPayment;
	/**
	 * Selects the personal endpoint, adds the "-P" client id suffix and forces both service types
	 * to be created.
	 */
	private boolean personalPayment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_payment_method);

		TrackableActivity.tolog("NewPaymentMethodActivity");
		
		// Establecer opción en el menú
		selectedMenuOption = MenuOptions.PROFILE;
		
		// Actualizar info del toolbar
		setToolbarTitle(getString(R.string.NewPaymentMethod));

		closePopupString = null;
		
		// Registrar CallHandler para comunicaciones OnLine
		callHandler = CallHandler.getInstance();
		// Registration is needed here, before any call starts, or finishedCall would never fire
		// and no result would be returned.
		callHandler.addCallHandlerListener(this);

		paymentMethodKey = null;
		if (this.getIntent() != null) {
			if (this.getIntent().getExtras() != null) {
				Bundle data = getIntent().getExtras();
				if (data.containsKey(PAYMENT_METHOD_KEY)) {
					paymentMethodKey = data.getString(PAYMENT_METHOD_KEY);
				}
				// A missing service type falls back to offline.
				paymentType = data.getString(PAYMENT_SERVICE_TYPE_KEY, PAYMENT_SERVICE_TYPE_OFFLINE_KEY);
				personalPayment = data.getBoolean(IS_PERSONAL_TYPE_KEY, false);
			}
		}
		
		// Ocultar el back button
		backImageView.setVisibility(View.INVISIBLE);

		// Obtener layout principal
		rootLayout = findViewById(R.id.root_layout);
		
		// Obtener componentes del toolbar para poder configurarlo
		toolbarCancelTextView = findViewById(R.id.toolbar_cancel_textView);
		// Cancel behaves like the back button.
		toolbarCancelTextView.setOnClickListener(view -> onBackPressed());

		// Obtener layout de creación de métodos de pago
		paymentsLayout = findViewById(R.id.payments_layout);

		// Obtener componentes del menu de crear el nuevo método de pago
		newBankAccountLayout = findViewById(R.id.bank_account_layout);
		// Both option layouts use the same child ids, so each lookup is scoped to its own layout.
		newBankAccountTextView = newBankAccountLayout.findViewById(R.id.title_textView);
		newBankAccountRadioButton = newBankAccountLayout.findViewById(R.id.radioButton);

		// Establecer el texto del banco
		newBankAccountTextView.setText(R.string.bank_account_title);

		// Establecer el Listener
		newBankAccountLayout.setOnClickListener(this);
		newBankAccountRadioButton.setOnClickListener(this);

		// Obtener componentes del menu de crear el nuevo método de pago
		newCreditCardLayout = findViewById(R.id.credit_card_layout);
		newCreditCardTextView = newCreditCardLayout.findViewById(R.id.title_textView);
		newCreditCardRadioButton = newCreditCardLayout.findViewById(R.id.radioButton);

		// Establecer el texto de la tarjeta
		newCreditCardTextView.setText(R.string.credit_card_title);

		// Establecer el Listener
		newCreditCardLayout.setOnClickListener(this);
		newCreditCardRadioButton.setOnClickListener(this);

		// If the cache or its configuration is missing, the option is hidden, as it is when the
		// configuration forbids the change.
		if (cache != null && cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeCreditCardPayment()) {
			newCreditCardLayout.setVisibility(View.VISIBLE);
			TrackableActivity.tolog("USER PUEDE MODIFICAR TARJETA");
		} else {
			newCreditCardLayout.setVisibility(View.GONE);
			TrackableActivity.tolog("USER  NO PUEDE MODIFICAR TARJETA");
		}

		if (cache != null && cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeIbanPayment()) {
			TrackableActivity.tolog("USER PUEDE MODIFICAR IBAN");
			newBankAccountLayout.setVisibility(View.VISIBLE);
		} else {
			TrackableActivity.tolog("USER NO PUEDE MODIFICAR IBAN");
			newBankAccountLayout.setVisibility(View.GONE);
		}
		
		// Obtener componentes del toolbar para poder configurarlo
		toolbarEditTextView = findViewById(R.id.toolbar_edit_textView);
		// Stays disabled until onClick checks one of the options.
		toolbarEditTextView.setEnabled(false);
		toolbarEditTextView.setOnClickListener(v -> {
			if (newBankAccountRadioButton.isChecked()) {
				// The bank account screen is started for a result; its reply comes to
				// onActivityResult.
				NavigationHandler.startActivityAnimated(NewPaymentMethodActivity.this, NewBankAccountActivity.class, null, false, true, NewBankAccountActivity.REQUEST_CODE);
			} else {
				//Lanzar el punto de venta para la modificacion de la tarjeta
				TrackableActivity.tolog("LANZANDO TPV");
				// A new TPV is built on every tap; the terminal answers through this activity's
				// IPaymentResult methods.
				tpv = new TPV(this);
				tpv.createTPVIntent("0.001",session.getLanguage(),cache.getClient().getCanalAltaTexto(),cache.getClient().getClaveUnica(),NewPaymentMethodActivity.this,false,false);
			}
		});

		// Lanzamos acción sobre medio de pago seleccionado en el listado
		if(paymentMethodKey != null) {
			// The option is clicked first because the toolbar action reads the radio state;
			// without it the bank radio stays unchecked and the card branch would always run.
			if (paymentMethodKey.equalsIgnoreCase(PAYMENT_METHOD_CARD_KEY)) {
				newCreditCardLayout.callOnClick();
			} else {
				newBankAccountLayout.callOnClick();
			}
			toolbarEditTextView.callOnClick();
		}
	}
	
	@Override
	public String getTrackableScreenName() {
		return getString(R.string.NewPaymentMethodActivity_trackingName);
	}
	
	@Override
	public void onClick(View view) {
		// Any other view routed here disables the toolbar action.
		super.onClick(view);
		if (view == newBankAccountLayout || view == newBankAccountRadioButton) {
			newBankAccountRadioButton.setChecked(true);
			newCreditCardRadioButton.setChecked(false);
			toolbarEditTextView.setEnabled(true);
		} else if (view == newCreditCardLayout || view == newCreditCardRadioButton) {
			newBankAccountRadioButton.setChecked(false);
			newCreditCardRadioButton.setChecked(true);
			toolbarEditTextView.setEnabled(true);
		} else {
			toolbarEditTextView.setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		// Eliminar CallHandler para las comunicaciones OnLine
		callHandler.removeCallHandlerListener(this);
		
		// The listener is removed before the superclass runs so the singleton no longer calls back
		// into this destroyed screen.
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// paymentResultKO stores a card error message here. The options and toolbar buttons are
		// hidden and the message is shown; confirming it closes the screen. The message is then
		// cleared so it acts only once.
		if(closePopupString != null) {
			newCreditCardLayout.setVisibility(View.GONE);
			newBankAccountLayout.setVisibility(View.GONE);
			toolbarEditTextView.setVisibility(View.GONE);
			toolbarCancelTextView.setVisibility(View.GONE);
			NotificationDialog popup = new NotificationDialog(this) {
				@Override
				public void onConfirmClick() {
					finish();
				}

				@Override
				public void onCancelClick() {

				}
			};
			popup.setMessages(closePopupString, getString(R.string.accept), null);
			popup.show();

			// Cleared after showing so a later resume does not show the same message again.
			closePopupString = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null reply is swapped for an empty Intent so getExtras can be called below.
		if (data == null) {
			data = new Intent();
		}

		// Any OK result is handled here whatever the request code; the method is read from the
		// NewBankAccountActivity JSON extra, and if that extra is missing paymentMethod stays null
		// and tryPaymentMethodCommunication sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			// RECIBO INFORMACION
			PaymentMethod paymentMethod = null;
			// Obtener datos pasados a la activity
			Bundle bundleData = data.getExtras();

			if (bundleData != null && bundleData.containsKey(NewBankAccountActivity.PAYMENT_METHOD_KEY)) {
				String paymentData = bundleData.getString(NewBankAccountActivity.PAYMENT_METHOD_KEY);
				paymentMethod = new Gson().fromJson(paymentData, PaymentMethod.class);
			}

			updateVisibilityBasedOnState(true);
			tryPaymentMethodCommunication(paymentMethod);
		} else if (paymentMethodKey != null) {
			rootLayout.setVisibility(View.GONE);
			finish();
		}
	}

	/**
	 * Fills in and sends the given object, so callers pass a clone when the same method is sent
	 * twice.
	 */
	private void doCreatePaymentMethodCommunication(final PaymentMethod paymentMethod, String structureServiceType) {
		
		// Rellenar client id
		if (cache.getClient() != null) {
			// For example client key 123 gives "123" for a standard payment and "123-P" for a
			// personal one.
			paymentMethod.setClientId(""+cache.getClient().getClaveUnica() + (personalPayment?"-P":""));
		}
		paymentMethod.setServiceType(structureServiceType);

		CrmAPIv2 service = RestClient.get(RestClient.RestClientType.CRM_V2);
		
		Call<String> call;
		// Personal and standard methods use separate endpoints but get the same body.
		if (personalPayment) {
			call = service.createPersonalPaymentMethod(session.getToken(), session.getLanguage(), paymentMethod);
		} else {
			call = service.createPaymentMethod(session.getToken(), session.getLanguage(), paymentMethod);
		}
		
		// Añadir comunicación a la lista de comunicaciones activas
		callHandler.startCall(call);
		call.enqueue(new BaseCallback<String>(this, 0, Arrays.asList(400)) {

			@Override
			public void fail(Call<String> call, Throwable t) {
				// A transport failure only records the KO event for the call's service type; no
				// dialog is shown.
				if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
					AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
				} else {
					AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
				}
			}
			
			@Override
			public void informError(int errorCode, String errorMessage) {
				super.informError(errorCode, errorMessage);
				TrackableActivity.tolog("AÑADIR MEDIO PAGO ERROR " + errorCode + "    " + errorMessage);
				if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
					AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
				} else {
					AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
				}
				// Mostrar mensaje de error al usuario
				NotificationDialog popup = new NotificationDialog(NewPaymentMethodActivity.this) {
					@Override
					public void onConfirmClick() {
						if(paymentMethodKey != null) {
							rootLayout.setVisibility(View.GONE);
							finish();
						} else {
							updateVisibilityBasedOnState(false);
							dismiss();
						}
					}

					@Override
					public void onCancelClick() {

					}
				};
				popup.setMessages(Common_operations.concatenateJsonStrings(errorMessage), getString(R.string.accept), null);
				popup.show();
			}
			
			@Override
			public void success(Call<String> call, Response<String> response) {
				// Only a successful response with a non-empty body counts; otherwise resultPayment
				// is left as it was.
				if (response.errorBody() == null && response.isSuccessful()) {
					String responseData = response.body();
					if (responseData != null && !responseData.isEmpty()) {
						if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
							AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_OK);
						} else {
							AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_OK);
						}
						// Obtener ID del Pago
						String paymentId = responseData.replace("\"", "");
						paymentMethod.setPaymentId(paymentId);

						// Only a standard offline method becomes the cached client's payment
						// method.
						if (!personalPayment && PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType()) && cache.getClient() != null) {
							// Asignar al cliente el nuevo método de pago
							cache.getClient().setMedioPago(paymentMethod.getPaymentId());
						}

						// Standard payments return any type; personal payments return only the
						// offline one, although both are created.
						if (!personalPayment || PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
							resultPayment = paymentMethod;
						}
					}
				}
			}
		});
	}

	/**
	 * A null method sends nothing, and a payment type that matches no case sends nothing either.
	 */
	private void tryPaymentMethodCommunication(PaymentMethod paymentMethod){
		if(paymentMethod != null) {
			if (personalPayment) {
				doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_OFFLINE);
				// The second call gets a clone so its setServiceType and setPaymentId do not
				// change the object the first call's callbacks read.
				doCreatePaymentMethodCommunication(paymentMethod.clone(), PaymentMethod.SERVICE_TYPE_ONLINE);
			} else {
				switch (paymentType) {
					case PAYMENT_SERVICE_TYPE_ONLINE_KEY:
						doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_ONLINE);
						break;
					case PAYMENT_SERVICE_TYPE_OFFLINE_KEY:
						doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_OFFLINE);
						break;
					case PAYMENT_SERVICE_TYPE_BOTH_KEY:
						doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_ONLINE);
						doCreatePaymentMethodCommunication(paymentMethod.clone(), PaymentMethod.SERVICE_TYPE_OFFLINE);
						break;
				}
			}
		}
	}

	/**
	 * Passing true locks the screen while saving, and false reverses it; the false branch removes
	 * the progress bar made by an earlier true call.
	 */
	private void updateVisibilityBasedOnState(boolean success) {
		if(success) {
			// Bloquear vista
			progressBar = Common_operations.attachPlaceHolderProgressBar(paymentsLayout, R.color.agua_marina, 52, 10);
			toolbarEditTextView.setText(R.string.saving);
			toolbarEditTextView.setEnabled(false);
			toolbarCancelTextView.setVisibility(View.GONE);
			changeBottomMenuVisibility(false);
		} else {
			// Desbloquear vista
			Common_operations.removePlaceHolderProgressBar(progressBar);
			toolbarEditTextView.setText(R.string.select);
			toolbarEditTextView.setEnabled(true);
			toolbarCancelTextView.setVisibility(View.VISIBLE);
			changeBottomMenuVisibility(true);
		}
	}

	private void returnResult(PaymentMethod result) {
		// Establecer 'intent' de devolución de resultado
		Intent resultIntent = this.getIntent();
		if (resultIntent == null) {
			// Si la activity se ha abierto directamente, no habra intent anterior
			resultIntent = new Intent();
		}

		Bundle bundle = new Bundle();
		bundle.putString(PAYMENT_RESULT, new Gson().toJson(result));
		// The personal flag and the service type go back with the method so the caller can tell
		// which list it belongs to.
		bundle.putBoolean(IS_PERSONAL_TYPE_KEY, personalPayment);
		bundle.putString(PAYMENT_SERVICE_TYPE_KEY, paymentType);
		resultIntent.putExtras(bundle);

		// Devolver 'intent' con el resultado
		this.setResult(Activity.RESULT_OK, resultIntent);

		finish();

	}


	
	@Override
	public void startedCall(Call call) {
		// No es necesario hacer nada
	}
	
	@Override
	public void finishedCall(Call call) {
		// Comprobar que no quedan llamadas activas
		if (callHandler.getActiveCallsCount() == 0) {
			if(resultPayment != null) {
				returnResult(resultPayment);
			}
		}
	}
	
	@Override
	public void cancelledCall(Call call) {
		// No es necesario hacer nada
	}

	/***** TPV *****/

	private TPV tpv;

	/**
	 * Builds a default card from the terminal reply only when the reply is valid and its
	 * reference, masked number and expiry date are all non-empty; otherwise it logs the problem,
	 * shows the generic card error and returns null.
	 */
	private PaymentMethod createCreditCard(ResultResponse result){
		if(TPV.isValidResponse(result)) {
			if (!TPV.getReference(result).isEmpty() && !TPV.getPanAsteriskNumber(result).isEmpty() && !TPV.getExpiryCardDate(result).isEmpty()){
			    PaymentMethod creditCard = new PaymentMethod();
			    creditCard.setType(PaymentMethod.CARD_ID);
			    creditCard.setCardToken(TPV.getReference(result));
			    creditCard.setCardNumber(TPV.getPanAsteriskNumber(result));
			    creditCard.setExpireDate(TPV.getExpiryCardDate(result));
			    creditCard.setDefault(true);

				return creditCard;
            }  else {
				Common_operations.informInvalidCard("No se ha podido validar la tarjeta, la librería no ha informado alguno de los campos obligatorios de la tarjeta en la salida");
				Common_operations.showServerErrorMessageDialog(this, getString(R.string.lorlavan_generic_card_error));
				return null;
			}
		} else {
			Common_operations.informInvalidCard("No se ha podido validar la tarjeta, Error devuelto: " + result.getResponseCode());
			Common_operations.showServerErrorMessageDialog(this, getString(R.string.lorlavan_generic_card_error));
		}
		return null;
	}

	@Override
	public void paymentResultOK(ResultResponse result) {
		// The screen is locked first and unlocked again if the card cannot be built;
		// tryPaymentMethodCommunication then ignores the null card.
		updateVisibilityBasedOnState(true);
		if(result != null) {
			PaymentMethod creditCard = createCreditCard(result);
			if (creditCard == null) {
				updateVisibilityBasedOnState(false);
			}

			tryPaymentMethodCommunication(creditCard);
		}

		String message = "Result Data: "+result;
	}
	@Override
	public void paymentResultKO(ErrorResponse error) {
		String code = error.getCode();
		String desc = error.getDesc();

		TrackableActivity.tolog("nuevo medio de pago ko ,error code" + error.getCode());
		TrackableActivity.tolog("nuevo medio de pago ko ,error Desc" + error.getDesc());
		TrackableActivity.tolog("nuevo medio de pago ko ,error Desc" + error.toString());

		closePopupString = null;
		// Only this code and description pair counts as a user cancel; with a preselected method
		// the screen closes, and otherwise the user stays on the option list.
		if("5548".equals(error.getCode()) && "OPERATION_CANCELED_BY_USER".equalsIgnoreCase(error.getDesc())){
			TrackableActivity.tolog("nuevo medio de pago fail A");
			Common_operations.informInvalidCard("Operación cancelada por el usuario");
			if(paymentMethodKey != null) {
				try {
					// closePopupString was just reset, so this onResume shows no dialog; any
					// exception is logged to Crashlytics and finish still runs.
					onResume();
					rootLayout.setVisibility(View.GONE);
				} catch (Exception e) {Crashlytics.logException(e);};

				finish();
			}
		} else {
			TrackableActivity.tolog("nuevo medio de pago fail B");
			// When both fields are null, no message is stored, so onResume shows nothing.
			if (error.getCode() == null && error.getDesc() == null) {
				Common_operations.informInvalidCard("Error de lorlavan no especificado por la librería.");
				TrackableActivity.tolog("nuevo medio de pago fail B1");
			} else {
				// The message comes from TPVErrors for a known code, then for a known description,
				// and otherwise is the raw description; onResume shows it when the screen comes
				// back after the terminal.
				if (TPVErrors.isDefinedError(error.getCode())) {
					String msg = TPVErrors.getErrorString(this, error.getCode());
					closePopupString = msg;
					Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + error.getCode());
					TrackableActivity.tolog("nuevo medio de pago fail B2 A");
				} else if (TPVErrors.isDefinedError(error.getDesc())) {
					String msg = TPVErrors.getErrorString(this, error.getDesc());
					closePopupString = msg;
					Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + error.getDesc());
					TrackableActivity.tolog("nuevo medio de pago fail B2 B");
				} else {
					closePopupString = error.getDesc();
					Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + error.getDesc());
					TrackableActivity.tolog("nuevo medio de pago fail B2 C" + "Error al validar la tarjeta. Código de error: " + error.getDesc());
				}
				TrackableActivity.tolog("nuevo medio de pago fail B2 end");
			}
			// Only the offline type logs the offline event; the online and both types log the
			// online one.
			if (PAYMENT_SERVICE_TYPE_OFFLINE_KEY.equals(paymentType)) {
				AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
			} else {
				AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
			}

		}
	}
	/*** END TPV ****/
}
