/*
 * Sends a direct card payment and reports its outcome asynchronously. process builds a
 * RequestEnvelope from the static TPVVConfiguration values and the card data in PaymentInput, then
 * turns it into signed JSON. It picks an endpoint from the configured environment and hands the
 * JSON to the ServiceHolder's AsyncRequester. The reply comes back through an anonymous
 * ResultCallback, which sorts it into a PaymentResult carrying either ResponseData or an
 * ErrorResponse and forwards it to the callback inherited from Task. Configuration is read during
 * each call, so values set before process runs are the ones sent.
 */
package com.lorlavan.tpvvinapplibrary.directPayment.request2;

import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.Task;
import com.lorlavan.tpvvinapplibrary.core.AsyncRequester;
import com.lorlavan.tpvvinapplibrary.core.ServiceHolder;
import com.lorlavan.tpvvinapplibrary.signing.GsonSigner;
import com.lorlavan.tpvvinapplibrary.signing.SignedJsonUtil;
import com.lorlavan.tpvvinapplibrary.directPayment.model.DirectPaymentData;
import com.lorlavan.tpvvinapplibrary.directPayment.request.MerchantRequestParams;
import com.lorlavan.tpvvinapplibrary.directPayment.request.RequestEnvelope;
import com.lorlavan.tpvvinapplibrary.directPayment.response.GenericResponse;
import com.lorlavan.tpvvinapplibrary.directPayment.response.ResponseData;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the injected ServiceHolder itself; each process call builds its own envelope and
 * callback, so request data does not carry over between calls.
 */
public final class DirectPaymentTask extends Task {

  private final ServiceHolder httpClient;

  public DirectPaymentTask(ServiceHolder httpClient) {
    this.httpClient = httpClient;
  }

  /**
   * The input must be a PaymentInput or the cast throws ClassCastException; the method returns
   * once the request is handed off, and the outcome arrives later through the inherited callback.
   */
  @Override public final void process(final Input input) {
    final PaymentInput paymentInput = (PaymentInput) input;

    ServiceHolder httpClient = this.httpClient;
    final RequestEnvelope request = DirectPaymentTask.buildRequest(paymentInput.paymentData);
    // This local callback shadows the resultCallback inherited from Task inside process, so any
    // call to resultCallback below reaches this wrapper first.
    ServiceHolder.ResultCallback resultCallback = new ServiceHolder.ResultCallback() {
      @Override public final void onSuccess(final Object response) {
        GenericResponse genericResponse = (GenericResponse) response;
        DirectPaymentTask.PaymentResult result;
        // Success needs all four checks: code "0", responseData present, a response code from 0 to
        // 99 and a non-empty authorisation code. For example, response "0000" parses to 0 and
        // passes, while "0190" parses to 190 and fails.
        if ("0".equals(genericResponse.code) &&
                genericResponse.responseData != null &&
                DirectPaymentTask.isTwoDigitNumber(genericResponse.responseData.response) &&
                !genericResponse.responseData.authorisationCode.isEmpty()) {
          result = new DirectPaymentTask.PaymentResult(genericResponse.responseData);
          DirectPaymentTask.this.resultCallback.onSuccess(result);
          return;

        }
        // This branch tests rawResponse, not response: with code "0" and a rawResponse that is
        // null or outside 0 to 99, the error is "78" with responseData.response as its
        // description. Any other failure forwards the GenericResponse code and description
        // unchanged.
        if ("0".equals(genericResponse.code) &&
                genericResponse.responseData != null &&
                !DirectPaymentTask.isTwoDigitNumber(genericResponse.responseData.rawResponse)) {
          result = new DirectPaymentTask.PaymentResult(
                  new ErrorResponse("78", genericResponse.responseData.response));
        } else {
          result = new DirectPaymentTask.PaymentResult(
                  new ErrorResponse(genericResponse.code, genericResponse.description));
        }
        DirectPaymentTask.this.resultCallback.onError(result);
      }

      // Transport errors reach the caller through onError too, with PaymentResult.error set.
      @Override public final void onError(final Object error) {
        // The error object must be an ErrorResponse; it is wrapped so callers always receive a
        // PaymentResult, whatever the failure source.
        ErrorResponse errorResponse = (ErrorResponse) error;
        DirectPaymentTask.PaymentResult paymentResult
                = new DirectPaymentTask.PaymentResult(errorResponse);
        DirectPaymentTask.this.resultCallback.onError(paymentResult);
      }
    };

    JSONObject envelope;
    try {
      // Two serialisation paths: when extra params exist, the fields are built into a flat map by
      // hand so arbitrary extra keys can be merged in. Otherwise GsonSigner serialises the whole
      // envelope.
      if(request.requestData.params != null) {
        HashMap<String, String> envelopeParams = new HashMap<>();
        envelopeParams.put("version", request.version);
        envelopeParams.put("bundle", request.bundle);
        envelopeParams.put("so", request.platform);

        MerchantRequestParams merchantRequest = request.requestData;
        // Only non-null fields are added, so an unset configuration value produces no key rather
        // than a null entry. Key spellings mix upper-case DS_ and mixed-case Ds_ forms and must
        // stay exactly as written here.
        HashMap<String, String> merchantFields = new HashMap<>();

        //collect all object params
        if(merchantRequest.merchantCode != null) {
          merchantFields.put("DS_MERCHANT_MERCHANTCODE", merchantRequest.merchantCode);
        }
        if(merchantRequest.terminal != null) {
          merchantFields.put("DS_MERCHANT_TERMINAL", merchantRequest.terminal);
        }
        if(merchantRequest.order != null) {
          merchantFields.put("DS_MERCHANT_ORDER", merchantRequest.order);
        }
        if(merchantRequest.amount != null) {
          merchantFields.put("DS_MERCHANT_AMOUNT", merchantRequest.amount);
        }
        if(merchantRequest.currency != null) {
          merchantFields.put("DS_MERCHANT_CURRENCY", merchantRequest.currency);
        }
        if(merchantRequest.pan != null) {
          merchantFields.put("DS_MERCHANT_PAN", merchantRequest.pan);
        }
        if(merchantRequest.cvv2 != null) {
          merchantFields.put("DS_MERCHANT_CVV2", merchantRequest.cvv2);
        }
        if(merchantRequest.expiryDate != null) {
          merchantFields.put("DS_MERCHANT_EXPIRYDATE", merchantRequest.expiryDate);
        }
        if(merchantRequest.identifier != null) {
          merchantFields.put("DS_MERCHANT_IDENTIFIER", merchantRequest.identifier);
        }
        if(merchantRequest.merchantUrl != null) {
          merchantFields.put("DS_MERCHANT_MERCHANTURL", merchantRequest.merchantUrl);
        }
        if(merchantRequest.urlOk != null) {
          merchantFields.put("DS_MERCHANT_URL_OK", merchantRequest.urlOk);
        }
        if(merchantRequest.urlKo != null) {
          merchantFields.put("DS_MERCHANT_URL_KO", merchantRequest.urlKo);
        }
        if(merchantRequest.productDescription != null) {
          merchantFields.put("DS_MERCHANT_PRODUCTDESCRIPTION", merchantRequest.productDescription);
        }
        if(merchantRequest.group != null) {
          merchantFields.put("DS_MERCHANT_GROUP", merchantRequest.group);
        }
        if(merchantRequest.merchantData != null) {
          merchantFields.put("DS_MERCHANT_MERCHANTDATA", merchantRequest.merchantData);
        }
        if(merchantRequest.transactionType != null) {
          merchantFields.put("DS_MERCHANT_TRANSACTIONTYPE", merchantRequest.transactionType);
        }
        if(merchantRequest.accountType != null) {
          merchantFields.put("DS_MERCHANT_ACCOUNTTYPE", merchantRequest.accountType);
        }
        if(merchantRequest.partialPayment != null) {
          merchantFields.put("DS_MERCHANT_PARTIALPAYMENT", merchantRequest.partialPayment);
        }
        if(merchantRequest.sumTotal != null) {
          merchantFields.put("DS_MERCHANT_SUMTOTAL", merchantRequest.sumTotal);
        }
        if(merchantRequest.prepaidCard != null) {
          merchantFields.put("DS_MERCHANT_PREPAIDCARD", merchantRequest.prepaidCard);
        }
        if(merchantRequest.directPayment != null) {
          merchantFields.put("DS_MERCHANT_DIRECTPAYMENT", merchantRequest.directPayment);
        }
        if(merchantRequest.consumerLanguage != null) {
          merchantFields.put("DS_CONSUMERLANGUAGE", merchantRequest.consumerLanguage);
        }
        if(merchantRequest.payMethods != null) {
          merchantFields.put("Ds_Merchant_PayMethods", merchantRequest.payMethods);
        }
        if(merchantRequest.module != null) {
          merchantFields.put("Ds_Merchant_Module", merchantRequest.module);
        }
        if(merchantRequest.merchantName != null) {
          merchantFields.put("Ds_Merchant_MerchantName", merchantRequest.merchantName);
        }
        if(merchantRequest.titular != null) {
          merchantFields.put("Ds_Merchant_Titular", merchantRequest.titular);
        }
        if(merchantRequest.merchantDescriptor != null) {
          merchantFields.put("Ds_merchant_MerchantDescriptor", merchantRequest.merchantDescriptor);
        }
        if(merchantRequest.shippingAddress != null) {
          merchantFields.put("Ds_Merchant_ShippingAddressPyp", merchantRequest.shippingAddress);
        }
        if(merchantRequest.taxReference != null) {
          merchantFields.put("Ds_Merchant_Tax_Reference", merchantRequest.taxReference);
        }
        if(merchantRequest.params != null) {
          // putAll runs last, so an extra param whose key matches a field above replaces that
          // field's value.
          merchantFields.putAll(merchantRequest.params);
        }
        // The merchant fields travel as a JSON string nested under datosPeticion, and only then is
        // the whole outer map signed.
        envelopeParams.put("datosPeticion", SignedJsonUtil.toJsonString(merchantFields));
        envelope = SignedJsonUtil.buildSignedJson(envelopeParams);
      }
      else {
        GsonSigner<RequestEnvelope> signer = new GsonSigner<>(RequestEnvelope.class);
        envelope = signer.toSignedJson(request);
      }
    } catch (JSONException | UnsupportedEncodingException | NoSuchAlgorithmException exception) {
      // This goes through the local wrapper, so a mapping failure reaches the caller as a
      // PaymentResult, like a transport error. The return keeps an unsigned request from being
      // sent.
      resultCallback.onError(new ErrorResponse("5548", "MAPPING_ERROR"));
      envelope = null;
      return;
    }

    AsyncRequester asyncRequester = httpClient.service;
    String environment = TPVVConfiguration.getEnvironment();

    String urldir = "";
    // Only "0" to "3" select an endpoint; any other value, including null, leaves urldir empty and
    // the request is still executed with it.
    if("3".equals(environment))
      urldir = "https://test.gateway.example:25443/sis/virtualControllerV2/pagoVirtual";
    else if ("2".equals(environment))
      urldir = "https://gateway.example/sis/virtualControllerV2/pagoVirtual";
   else if ("1".equals(environment))
      urldir = "https://integration.gateway.example:25443/sis/virtualControllerV2/pagoVirtual";
    else if ("0".equals(environment))
      urldir = "https://dev.gateway.example:25443/sis/virtualControllerV2/pagoVirtual";

    // ServiceCallback ties the asynchronous reply to the local wrapper, which then calls the Task
    // callback.
    asyncRequester.execute(urldir, envelope,
        new ServiceHolder.ServiceCallback(httpClient, resultCallback));
  }

  /**
   * Carries the card data for one payment; process reads only paymentData from it.
   */
  public static final class PaymentInput implements Input {

    public DirectPaymentData paymentData;

    public PaymentInput(DirectPaymentData paymentData) {
      this.paymentData = paymentData;
    }
  }

  /**
   * Each constructor sets one field and leaves the other null, so callers tell success from
   * failure by checking which field is set.
   */
  public static final class PaymentResult implements Output {

    public ResponseData response;
    public ErrorResponse error;

    public PaymentResult(ResponseData response) {
      this.response = response;
    }

    public PaymentResult(ErrorResponse error) {
      this.error = error;
    }
  }

  /**
   * Copies the configuration into a MerchantRequestParams and wraps it in an envelope; only
   * requestData and bundle are set here.
   */
  private static RequestEnvelope buildRequest(DirectPaymentData paymentData) {
    MerchantRequestParams merchantRequestParams = new MerchantRequestParams();
    // By operator precedence this reads (identifier is "REQUIRED") or (identifier is null), so
    // card number, expiry and CVV2 are sent only in those two cases. Any other identifier leaves
    // them null, and the map path then omits them.
    if (TPVVConfiguration.getIdentifier() != null && TPVVConfiguration.getIdentifier().equals("REQUIRED") || TPVVConfiguration.getIdentifier() == null) {
      merchantRequestParams.pan = paymentData.pan;
      merchantRequestParams.expiryDate = paymentData.expiryDate;
      merchantRequestParams.cvv2 = paymentData.cvv2;
    }

    merchantRequestParams.merchantCode = TPVVConfiguration.getFuc();
    merchantRequestParams.terminal = TPVVConfiguration.getTerminal();
    merchantRequestParams.order = TPVVConfiguration.getOrder();

    merchantRequestParams.transactionType = TPVVConfiguration.getOperationType();
    merchantRequestParams.amount = TPVVConfiguration.getAmount();
    merchantRequestParams.identifier = TPVVConfiguration.getIdentifier();
    merchantRequestParams.productDescription = TPVVConfiguration.getDescription();
    merchantRequestParams.group = TPVVConfiguration.getGroup();
    merchantRequestParams.currency = TPVVConfiguration.getCurrency();
    merchantRequestParams.accountType = TPVVConfiguration.getAccountType();
    merchantRequestParams.merchantUrl = TPVVConfiguration.getMerchantUrl();
    merchantRequestParams.urlKo = TPVVConfiguration.getUrlKO();
    merchantRequestParams.urlOk = TPVVConfiguration.getUrlOK();

    merchantRequestParams.consumerLanguage = TPVVConfiguration.getLanguage();
    merchantRequestParams.payMethods = TPVVConfiguration.getPaymentMethods();
    merchantRequestParams.merchantName = TPVVConfiguration.getMerchantName();
    merchantRequestParams.titular = TPVVConfiguration.getTitular();
    merchantRequestParams.merchantDescriptor = TPVVConfiguration.getMerchantDescriptor();
    merchantRequestParams.module = TPVVConfiguration.getModule();
    merchantRequestParams.merchantData = TPVVConfiguration.getMerchantData();
    merchantRequestParams.prepaidCard = TPVVConfiguration.getPrepaidCard();
    merchantRequestParams.partialPayment = TPVVConfiguration.getPartialPayment();
    merchantRequestParams.sumTotal = TPVVConfiguration.getSumTotal();
    merchantRequestParams.shippingAddress = TPVVConfiguration.getShippingAddressPyp();
    merchantRequestParams.taxReference = TPVVConfiguration.getTaxReference();
    // Defaults to "true"; only the extra params can switch it off.
    merchantRequestParams.directPayment = "true";
    if(TPVVConfiguration.getExtraParams() != null) {
      String json = TPVVConfiguration.getExtraParams();
      if(json != null) {
        // A non-null params map is what makes process take the hand-built map path instead of
        // GsonSigner.
        merchantRequestParams.params = SignedJsonUtil.parseResponse(json);
      }
      else {
        merchantRequestParams.params = null;
      }

      try {
        // The extra params string is parsed a second time as JSON just to read this one flag. For
        // example, "FALSE" or "false" gives "false", and any other value gives "true". A missing
        // key or unparsable text throws JSONException and leaves "true" in place.
        JSONObject extraParams = new JSONObject(TPVVConfiguration.getExtraParams());
        if(extraParams.getString("DS_MERCHANT_DIRECTPAYMENT").toLowerCase().equals("false"))
          merchantRequestParams.directPayment = "false";
        else
          merchantRequestParams.directPayment = "true";
      }
      catch (JSONException err){
        // extra params without a readable DS_MERCHANT_DIRECTPAYMENT keep the current value
      }
    }

    RequestEnvelope requestEnvelope = new RequestEnvelope();
    requestEnvelope.requestData = merchantRequestParams;
    requestEnvelope.bundle = TPVVConfiguration.getPackageName();
    return requestEnvelope;
  }

  /**
   * Returns true only for codes that parse to 0 through 99: "00" and "99" pass, while "100" and
   * "-1" fail; null returns false.
   */
  public static Boolean isTwoDigitNumber(String code) {
    Boolean valid = false;
    if (code != null) {
      // parseInt throws NumberFormatException for an empty or non-numeric code; the exception is
      // not caught here and propagates to the caller.
      int intCode = Integer.parseInt(code);
      if (intCode >= 0 && intCode <= 99) {
        valid = true;
      }
    }
    return valid;
  }
}
