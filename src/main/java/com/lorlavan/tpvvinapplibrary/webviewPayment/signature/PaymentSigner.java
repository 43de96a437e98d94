/*
 * Builds a payment signature request from the static TPVVConfiguration values, signs it and posts
 * it to the signature endpoint for the configured environment through the held ServiceHolder.
 * executeUseCase calls buildRequest first. It then serializes the request in one of two ways: a
 * hand-built key map when extras are configured, or GsonSigner otherwise. Finally it sends the
 * signed JSON. Both the server reply and local serialization failures go through the same response
 * callback, which wraps them in SignResult for useCaseCallback. TPVVConfiguration must be filled
 * in before execution, because every input is read from it.
 */
package com.lorlavan.tpvvinapplibrary.webviewPayment.signature;

import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.UseCase;
import com.lorlavan.tpvvinapplibrary.core.ServiceCallback;
import com.lorlavan.tpvvinapplibrary.core.ServiceHolder;
import com.lorlavan.tpvvinapplibrary.signing.GsonSigner;
import com.lorlavan.tpvvinapplibrary.signing.SignedJsonUtil;
import com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.request.MerchantParams;
import com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.request.PaymentRequest;
import com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.response.PaymentResponse;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only executeUseCase is overridden here; the callback plumbing comes from UseCase.
 */
public final class PaymentSigner extends UseCase {

    /**
     * Source of the service that sends the signed JSON; it is also passed into ServiceCallback.
     */
    private final ServiceHolder gateway;

    public PaymentSigner(ServiceHolder gateway) {
        this.gateway = gateway;
    }

    /**
     * Required fields are copied as they are, even when null. Optional fields are set only when
     * configured, so otherwise they keep whatever MerchantParams set at construction.
     */
    private static PaymentRequest buildRequest() {
        MerchantParams merchantParams = new MerchantParams();
        merchantParams.merchantCode = TPVVConfiguration.getFuc();
        merchantParams.transactionType = TPVVConfiguration.getOperationType();
        merchantParams.terminal = TPVVConfiguration.getTerminal();
        // A missing redirect URL becomes the literal placeholder string rather than null, so the
        // map path always includes Ds_Merchant_UrlOK and Ds_Merchant_UrlKO.
        merchantParams.urlOk = TPVVConfiguration.getUrlOK() != null ? TPVVConfiguration.getUrlOK() : "REDIR_URL_OK";
        merchantParams.urlKo = TPVVConfiguration.getUrlKO() != null ? TPVVConfiguration.getUrlKO() : "REDIR_URL_KO";
        merchantParams.amount = TPVVConfiguration.getAmount();
        merchantParams.currency = TPVVConfiguration.getCurrency();
        merchantParams.order = TPVVConfiguration.getOrder();

        if (TPVVConfiguration.getExtraParams() != null) {
            // A non-null extras value is what later selects the hand-built map path in
            // executeUseCase, where these entries are merged over the fixed keys.
            merchantParams.extras = SignedJsonUtil.parseResponse(TPVVConfiguration.getExtraParams());
        } else {
            // Null extras send executeUseCase down the GsonSigner path instead.
            merchantParams.extras = null;
        }

        //Por defecto está a false
        merchantParams.directPayment = "false";
        //Comprobamos los extras y si tiene pagos directos en true lo mandamos.
        if (TPVVConfiguration.getExtraParams() != null) {
            // Invalid JSON or a missing DS_MERCHANT_DIRECTPAYMENT key throws JSONException, which
            // is swallowed, so directPayment stays "false".
            try {
                JSONObject json = new JSONObject(TPVVConfiguration.getExtraParams());
                String direcData = json.getString("DS_MERCHANT_DIRECTPAYMENT");

                // The comparison ignores case, so "TRUE" gives "true"; any other value, such as
                // "yes", leaves the default "false".
                if (direcData.toLowerCase().equals("false")) {
                    merchantParams.directPayment = "false";
                } else if (direcData.toLowerCase().equals("true")) {
                    merchantParams.directPayment = "true";
                }
            } catch (JSONException jsonException) {
            }
        }

        //Opcionales
        if (TPVVConfiguration.getLanguage() != null) {
            merchantParams.consumerLanguage = TPVVConfiguration.getLanguage();
        }
        if (TPVVConfiguration.getMerchantUrl() != null) {
            merchantParams.merchantUrl = TPVVConfiguration.getMerchantUrl();
        }
        if (TPVVConfiguration.getMerchantDescriptor() != null) {
            merchantParams.merchantDescriptor = TPVVConfiguration.getMerchantDescriptor();
        }
        if (TPVVConfiguration.getGroup() != null) {
            merchantParams.group = TPVVConfiguration.getGroup();
        }
        if (TPVVConfiguration.getIdentifier() != null) {
            merchantParams.identifier = TPVVConfiguration.getIdentifier();
        }
        if (TPVVConfiguration.getPaymentMethods() != null) {
            merchantParams.payMethods = TPVVConfiguration.getPaymentMethods();
        }
        if (TPVVConfiguration.getMerchantName() != null) {
            merchantParams.merchantName = TPVVConfiguration.getMerchantName();
        }
        if (TPVVConfiguration.getMerchantData() != null) {
            merchantParams.merchantData = TPVVConfiguration.getMerchantData();
        }
        if (TPVVConfiguration.getTitular() != null) {
            merchantParams.titular = TPVVConfiguration.getTitular();
        }
        if (TPVVConfiguration.getDescription() != null) {
            merchantParams.productDescription = TPVVConfiguration.getDescription();
        }


        // The terminal and merchant code are repeated at the top level next to params.
        // operatingSystem and version are not assigned here, so the map path reads whatever
        // PaymentRequest already holds.
        PaymentRequest request = new PaymentRequest();
        request.params = merchantParams;
        request.terminal = TPVVConfiguration.getTerminal();
        request.merchantCode = TPVVConfiguration.getFuc();
        request.bundle = TPVVConfiguration.getPackageName();
        return request;
    }

    /**
     * A fresh request is built from configuration on every call, so configuration changes made
     * between calls are picked up.
     */
    @Override
    public final void executeUseCase(UseCase.RequestValues input) {
        ServiceHolder gateway = this.gateway;
        PaymentRequest request = buildRequest();

        // Turns both server replies and local failures into SignResult, which is delivered to
        // useCaseCallback.
        ServiceHolder.ResponseCallback callback = new ServiceHolder.ResponseCallback() {
            @Override
            public final void onSuccess(Object objResponse) {
                PaymentResponse response = (PaymentResponse) objResponse;

                String codeString = response.code;

                // Throws NumberFormatException when the code is not numeric
                Integer.parseInt(codeString);

                // Only the exact string "0" counts as success. For example, "0" yields a body,
                // "9999" yields an error carrying that code and the description, and "00" parses
                // but is still treated as an error.
                Boolean ok = false;
                if (codeString.equals("0")) {
                    ok = true;
                }
                //En caso de que la respuesta tenga su error_code en 0 es que ha ido bien
                if (ok) {
                    // The success payload is the bytes of the server's requestData, not the
                    // request that was sent.
                    SignResult result = new SignResult(response.requestData.toBytes());
                    useCaseCallback.onSuccess(result);
                } else {
                    SignResult result = new SignResult(new ErrorResponse(response.code, response.description));
                    useCaseCallback.onError(result);
                }
            }

            @Override
            public final void onError(Object objError) {
                // Also receives the locally built 5548 errors from the catch blocks below, so
                // callers see a single error path.
                ErrorResponse error = (ErrorResponse) objError;
                SignResult result = new SignResult(error);
                useCaseCallback.onError(result);
            }
        };

        // Stays null when one of the catch blocks below runs. The request is then not sent.
        JSONObject requestData = null;
        // These exceptions come from SignedJsonUtil and GsonSigner while the request is serialized
        // and signed.
        try {
            if (request.params.extras != null) {
                // Outer envelope of the signed JSON; the merchant parameters go under "parametros"
                // as a single JSON string, not as a nested object.
                Map<String, String> start = new HashMap<String, String>();
                start.put("bundle", request.bundle);
                start.put("fuc", request.merchantCode);
                start.put("so", request.operatingSystem);
                start.put("terminal", request.terminal);
                start.put("version", request.version);

                MerchantParams parameters = request.params;

                // Each Ds_Merchant_ key is added only when its field is non-null, so absent fields
                // are left out rather than sent as null.
                Map<String, String> paramsObj = new HashMap<String, String>();
                if (parameters.amount != null) {
                    paramsObj.put("Ds_Merchant_Amount", parameters.amount);
                }
                if (parameters.currency != null) {
                    paramsObj.put("Ds_Merchant_Currency", parameters.currency);
                }
                if (parameters.order != null) {
                    paramsObj.put("Ds_Merchant_Order", parameters.order);
                }
                if (parameters.merchantCode != null) {
                    paramsObj.put("Ds_Merchant_MerchantCode", parameters.merchantCode);
                }
                if (parameters.merchantUrl != null) {
                    paramsObj.put("Ds_Merchant_MerchantURL", parameters.merchantUrl);
                }
                if (parameters.urlOk != null) {
                    paramsObj.put("Ds_Merchant_UrlOK", parameters.urlOk);
                }
                if (parameters.urlKo != null) {
                    paramsObj.put("Ds_Merchant_UrlKO", parameters.urlKo);
                }
                if (parameters.merchantSignature != null) {
                    paramsObj.put("Ds_Merchant_MerchantSignature", parameters.merchantSignature);
                }
                if (parameters.terminal != null) {
                    paramsObj.put("Ds_Merchant_Terminal", parameters.terminal);
                }
                if (parameters.transactionType != null) {
                    paramsObj.put("Ds_Merchant_TransactionType", parameters.transactionType);
                }
                if (parameters.identifier != null) {
                    paramsObj.put("Ds_Merchant_Identifier", parameters.identifier);
                }
                if (parameters.merchantData != null) {
                    paramsObj.put("Ds_Merchant_MerchantData", parameters.merchantData);
                }
                if (parameters.directPayment != null) {
                    paramsObj.put("Ds_Merchant_DirectPayment", parameters.directPayment);
                }
                if (parameters.group != null) {
                    paramsObj.put("Ds_Merchant_Group", parameters.group);
                }
                if (parameters.productDescription != null) {
                    paramsObj.put("Ds_Merchant_ProductDescription", parameters.productDescription);
                }
                if (parameters.consumerLanguage != null) {
                    paramsObj.put("Ds_Merchant_ConsumerLanguage", parameters.consumerLanguage);
                }
                if (parameters.merchantDescriptor != null) {
                    paramsObj.put("Ds_merchant_MerchantDescriptor", parameters.merchantDescriptor);
                }
                if (parameters.payMethods != null) {
                    paramsObj.put("Ds_Merchant_PayMethods", parameters.payMethods);
                }
                if (parameters.merchantName != null) {
                    paramsObj.put("Ds_Merchant_MerchantName", parameters.merchantName);
                }
                if (parameters.module != null) {
                    paramsObj.put("Ds_Merchant_Module", parameters.module);
                }
                if (parameters.titular != null) {
                    paramsObj.put("Ds_Merchant_Titular", parameters.titular);
                }

                // Extras are merged last, so a matching key overrides the configured value. For
                // example, extras {"Ds_Merchant_Amount":"500"} replace the configured amount. Keys
                // are case-sensitive, so "DS_MERCHANT_AMOUNT" would be added alongside the
                // existing key instead of replacing it.
                paramsObj.putAll(parameters.extras);

                // The map is serialized here so that the whole parameter set can be stored as one
                // string value.
                String params = SignedJsonUtil.toJsonString(paramsObj);
                start.put("parametros", params);

                requestData = SignedJsonUtil.buildSignedJson(start);
            } else {
                // Without extras, the whole PaymentRequest is serialized by Gson using its own
                // field mapping.
                requestData = new GsonSigner<PaymentRequest>(PaymentRequest.class).toSignedJson(request);
            }
        } catch (JSONException ex) {
            // All three failures use code "5548", and only the description tells mapping errors
            // apart from signing errors. Each one returns before any network call.
            ErrorResponse error = new ErrorResponse("5548", "MAPPING_ERROR");
            callback.onError(error);
            return;
        } catch (UnsupportedEncodingException e) {
            ErrorResponse error = new ErrorResponse("5548", "ENCRYPTION_SIGNATURE_ERROR");
            callback.onError(error);
            return;
        } catch (NoSuchAlgorithmException e) {
            ErrorResponse error = new ErrorResponse("5548", "ENCRYPTION_SIGNATURE_ERROR");
            callback.onError(error);
            return;
        }

        // "3".equals(environment) is null-safe. Values outside "0" to "3", including null, leave
        // an empty URL.
        String environment = TPVVConfiguration.getEnvironment();
        // Despite its name, this variable holds the endpoint URL that is passed to the service.
        String github;

        // Signature endpoint of the configured environment
        if ("3".equals(environment)) {
            github = "https://sis-t.lorlavan.es:25443/sis/virtualControllerV2/generaFirmaPagoVirtual";
        } else if ("2".equals(environment)) {
            github = "https://sis.lorlavan.es/sis/virtualControllerV2/generaFirmaPagoVirtual";
        } else if ("1".equals(environment)) {
            github = "https://sis-i.lorlavan.es:25443/sis/virtualControllerV2/generaFirmaPagoVirtual";
        }else if("0".equals(environment)){
            github = "https://sis-d.lorlavan.es:25443/sis/virtualControllerV2/generaFirmaPagoVirtual";
        }else {
            github = "";
        }

        // The response callback is handed over wrapped in ServiceCallback together with the
        // gateway.
        gateway.service.execute(github, requestData, new ServiceCallback(gateway, callback));
    }

    /**
     * A RequestValues implementation with no fields, for callers that have nothing to pass.
     */
    public static final class EmptyInput implements UseCase.RequestValues {

    }

    /**
     * Each constructor sets exactly one of body or error; the other stays null. Success results
     * carry body and error results carry error.
     */
    public static final class SignResult implements UseCase.ResponseValue {

        public byte[] body;
        public ErrorResponse error;

        public SignResult(byte[] body) {
            this.body = body;
        }

        public SignResult(ErrorResponse error) {
            this.error = error;
        }

    }

}
