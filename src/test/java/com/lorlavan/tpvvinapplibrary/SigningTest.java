/*
 * Checks the library's request signing and how it reads the gateway's signed answers. The two
 * signing tests rebuild the expected signature with the local sha256 helper: the hex SHA-256 of
 * the 'mensaje' text followed by the licence set on TPVVConfiguration, compared with the 'firma'
 * field. The other tests pass a SignedResponse holding raw JSON text straight to the onSuccess of
 * ServiceHolder.ServiceCallback or ServiceCallback, and the Answer class keeps whatever the
 * callback passes on. They then check the parsed fields, the leftover extras, the form bytes, or
 * the error given for unreadable text.
 */
package com.lorlavan.tpvvinapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.lorlavan.tpvvinapplibrary.core.ServiceCallback;
import com.lorlavan.tpvvinapplibrary.core.ServiceHolder;
import com.lorlavan.tpvvinapplibrary.directPayment.response.GenericResponse;
import com.lorlavan.tpvvinapplibrary.directPayment.request.MerchantRequestParams;
import com.lorlavan.tpvvinapplibrary.directPayment.request.RequestEnvelope;
import com.lorlavan.tpvvinapplibrary.model.SignedResponse;
import com.lorlavan.tpvvinapplibrary.signing.GsonSigner;
import com.lorlavan.tpvvinapplibrary.signing.SignedJsonUtil;
import com.lorlavan.tpvvinapplibrary.webviewPayment.model.api.response.PaymentResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * The signature over a request and the licence, and how the gateway's answers are read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SigningTest {

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // The digest is read as a positive BigInteger and zero-padded to 64 hex digits, so leading
        // zero bytes keep their width; a first byte of 0x0a gives a string that starts with '0a',
        // not 'a'.
        return String.format("%064x", new BigInteger(1, digest));
    }

    @Test
    public void aRequestIsSignedWithTheSha256OfItsJsonAndTheLicence() throws Exception {
        // The licence is global state on TPVVConfiguration, so it is set before signing, and the
        // expected firma appends exactly this text to the message.
        TPVVConfiguration.setLicense("YOUR_TPV_LICENSE");
        RequestEnvelope request = new RequestEnvelope();
        request.requestData = new MerchantRequestParams();
        request.requestData.amount = "1250";
        request.requestData.pan = "4548812049400004";

        JSONObject signed = new GsonSigner<>(RequestEnvelope.class).toSignedJson(request);

        String message = signed.getString("mensaje");
        // The message must equal Gson's default serialisation of the envelope, character for
        // character, because the signature is computed over that text.
        assertEquals(new Gson().toJson(request), message);
        assertEquals(sha256(message + "YOUR_TPV_LICENSE"), signed.getString("firma"));
    }

    @Test
    public void aHandBuiltRequestIsSignedTheSameWay() throws Exception {
        TPVVConfiguration.setLicense("YOUR_TPV_INTEGRATION_LICENSE");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("version", "2.2.1");
        // datosPeticion is given as JSON text, yet the assertion below reads it back from the
        // message as a nested object, so the built message must embed it as an object and not as a
        // quoted string.
        fields.put("datosPeticion", "{\"DS_MERCHANT_AMOUNT\":\"1250\"}");

        JSONObject signed = SignedJsonUtil.buildSignedJson(fields);

        String message = signed.getString("mensaje");
        assertEquals("1250", new JSONObject(message).getJSONObject("datosPeticion").getString("DS_MERCHANT_AMOUNT"));
        assertEquals(sha256(message + "YOUR_TPV_INTEGRATION_LICENSE"), signed.getString("firma"));
    }

    /** Keeps what a ServiceHolder callback hands on. */
    private static final class Answer implements ServiceHolder.ResultCallback, ServiceHolder.ResponseCallback {
        /**
         * Each field stays null until its callback fires, so a test can assert that the other path
         * was not taken.
         */
        Object result;
        Object error;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
        }

        @Override
        public void onError(Object error) {
            this.error = error;
        }
    }

    private static SignedResponse signedResponse(String message) {
        SignedResponse response = new SignedResponse();
        response.message = message;
        return response;
    }

    @Test
    public void aDirectPaymentAnswerIsReadFieldByFieldKeepingUnknownFieldsAsExtras() {
        Answer answer = new Answer();
        // The first constructor argument is null because the test calls onSuccess itself with a
        // ready SignedResponse instead of going through a request.
        new ServiceHolder.ServiceCallback(null, answer).onSuccess(signedResponse(
                "{\"code\":\"0\",\"datosRespuesta\":{\"Ds_Amount\":\"1250\",\"Ds_Response\":\"0000\","
                        + "\"Ds_AuthorisationCode\":\"123456\",\"Ds_Card_Number\":\"454881******0004\",\"Ds_Foo\":\"x\"},\"desc\":\"OK\"}"));

        GenericResponse response = (GenericResponse) answer.result;
        assertEquals("0", response.code);
        assertEquals("OK", response.description);
        ResultResponse result = com.lorlavan.tpvvinapplibrary.directPayment.DirectPaymentHandler.toResultResponse(response.responseData);
        assertEquals("0000", result.getResponseCode());
        assertEquals("123456", result.getAuthorisationCode());
        assertEquals("454881******0004", result.getCardNumber());
        // Ds_Response, Ds_AuthorisationCode and Ds_Card_Number map to the getters above, while
        // Ds_Foo, which has no mapping, must come back from getExtraParams as its own one-field
        // JSON object.
        assertEquals("{\"Ds_Foo\":\"x\"}", response.responseData.getExtraParams());
    }

    @Test
    public void aCommaInsideAValueAndANullFieldAreReadAsSent() {
        Answer answer = new Answer();
        new ServiceHolder.ServiceCallback(null, answer).onSuccess(signedResponse(
                "{\"code\":\"0\",\"datosRespuesta\":{\"Ds_Response\":\"0000\",\"Ds_Foo\":null},\"desc\":\"Pago, con tarjeta\"}"));

        GenericResponse response = (GenericResponse) answer.result;
        // The comma inside desc must not split the value, and the null extra must come back as a
        // JSON null, not dropped and not as the text "null".
        assertEquals("Pago, con tarjeta", response.description);
        assertEquals("{\"Ds_Foo\":null}", response.responseData.getExtraParams());
    }

    @Test
    public void anUnreadableAnswerBecomesAMappingError() {
        Answer direct = new Answer();
        // A null message and non-JSON text go through the two different callback classes; both
        // must give no result and the same ErrorResponse with code 5548 and MAPPING_ERROR.
        new ServiceHolder.ServiceCallback(null, direct).onSuccess(signedResponse(null));
        Answer webView = new Answer();
        new ServiceCallback(null, webView).onSuccess(signedResponse("no es json"));

        for (Answer answer : new Answer[]{direct, webView}) {
            assertNull(answer.result);
            assertEquals("5548", ((ErrorResponse) answer.error).getCode());
            assertEquals("MAPPING_ERROR", ((ErrorResponse) answer.error).getDesc());
        }
    }

    @Test
    public void theSignatureServiceAnswerCarriesThePaymentPageForm() {
        Answer answer = new Answer();
        new ServiceCallback(null, answer).onSuccess(signedResponse(
                "{\"code\":\"0\",\"datosPeticion\":{\"url\":\"u\",\"merchantParameters\":\"{\\\"a\\\":1}\",\"signature\":\"s=\"}}"));

        PaymentResponse response = (PaymentResponse) answer.result;
        assertEquals("0", response.code);
        // toBytes must give a URL-encoded form of merchantParameters and signature only, without
        // url: {"a":1} becomes %7B%22a%22%3A1%7D and s= becomes s%3D.
        assertEquals("merchantParameters=%7B%22a%22%3A1%7D&signature=s%3D", new String(response.requestData.toBytes()));
    }
}
