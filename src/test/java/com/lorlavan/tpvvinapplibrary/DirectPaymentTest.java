/*
 * Drives the payment library's DirectPaymentActivity under Robolectric against the Gateway back
 * end. The order, amount, operation type and identifier are set in static TPVVConfiguration before
 * the screen is built. The results arrive through PaymentTest's app callback as paid or refused.
 * Helpers type card data key by key, press accept and wait for the answer, then read the request
 * the gateway received. The tests cover sent fields, card-reference payment, input formatting and
 * brand icons, validation that blocks sending, and cancelling from the back button.
 */
package com.lorlavan.tpvvinapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlavan.tpvvinapplibrary.directPayment.DirectPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.tpvv.Gateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectPaymentTest extends PaymentTest {

    /**
     * Set by open. Every test calls open before it touches the screen.
     */
    private DirectPaymentActivity screen;

    /** Nothing in the app opens this screen: it is started as the library reads it, the order in TPVVConfiguration. */
    private void open(String identifier) {
        // The inherited app object receives the library's result, which fills paid or refused for
        // the assertions. The configuration is static, so these values stay in place after the
        // test ends.
        TPVV.mCallback = app;
        TPVVConfiguration.setOrder("0303100530");
        TPVVConfiguration.setAmount("1250");
        TPVVConfiguration.setOperationType("0");
        TPVVConfiguration.setIdentifier(identifier);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPaymentActivity.class);
        // "REQUIRED" leaves the extra out. Any other identifier goes in the extra under the key as
        // written, and the screen then pays with that reference.
        if (!identifier.equals("REQUIRED")) intent.putExtra("withRefererence", identifier);
        screen = Robolectric.buildActivity(DirectPaymentActivity.class, intent).setup().get();
    }

    private EditText field(int id) {
        // Each input id is a TextInputLayout, so the editable field is its inner EditText.
        return ((TextInputLayout) screen.findViewById(id)).getEditText();
    }

    /** Keys one character at a time, as a person types. */
    private void type(int id, String text) {
        for (char c : text.toCharArray()) {
            // Appending one character at a time fires the text watchers on every key, so the
            // dashes and the slash build up as a person would see them.
            field(id).append(String.valueOf(c));
        }
    }

    private void payWithCard() throws InterruptedException {
        type(R.id.it_cardNumber, "4548812049400004");
        // The expiry is typed month first, shown as 12/28, and sent year first as 2812.
        type(R.id.it_expiryDate, "1228");
        type(R.id.it_cvv, "123");
        screen.findViewById(R.id.btn_accept).performClick();
        awaitAnswer();
    }

    /** The fields go as an object, or, with extra params, as the text of one. */
    private JsonObject sentRequest() {
        // Reads only the first request the gateway received. Its "mensaje" field is a JSON string
        // that must be parsed again.
        JsonObject message = JsonParser.parseString(Gateway.received.get(0).get("mensaje").getAsString()).getAsJsonObject();
        JsonElement fields = message.get("datosPeticion");
        return (fields.isJsonPrimitive() ? JsonParser.parseString(fields.getAsString()) : fields).getAsJsonObject();
    }

    @Test
    public void aTypedCardIsSentAndTheDeclineHandedBack() throws Exception {
        open("REQUIRED");
        payWithCard();
        assertNull(paid);
        assertEquals("78", refused.getCode());
        assertEquals("0190", refused.getDesc());
        assertEquals("4548812049400004", sentRequest().get("DS_MERCHANT_PAN").getAsString());
        assertEquals("2812", sentRequest().get("DS_MERCHANT_EXPIRYDATE").getAsString());
        assertEquals("123", sentRequest().get("DS_MERCHANT_CVV2").getAsString());
        assertEquals("1250", sentRequest().get("DS_MERCHANT_AMOUNT").getAsString());
        // A declined payment also closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPaidAnswerReachesTheAppAsAResult() throws Exception {
        // Gateway.pay sets the gateway to approve this card number with this year-first expiry.
        // Without it the gateway declines, as in the test before.
        Gateway.pay("4548812049400004", "2812");
        open("REQUIRED");
        payWithCard();
        assertNull(refused);
        assertEquals("0000", paid.getResponseCode());
        // The number handed back is masked, keeping the first six and last four digits.
        assertEquals("454881******0004", paid.getCardNumber());
        assertEquals("2812", paid.getExpiryDate());
        assertEquals("0303100530", paid.getOrder());
    }

    @Test
    public void extraParamsAreSentBesideThePaymentMethods() throws Exception {
        TPVVConfiguration.setExtraParams("{\"DS_MERCHANT_DIRECTPAYMENT\":\"false\"}");
        try {
            open("REQUIRED");
            payWithCard();
        } finally {
            // Resetting in finally keeps the static extra params from reaching later tests, even
            // when the payment fails.
            TPVVConfiguration.setExtraParams(null);
        }
        assertEquals("false", sentRequest().get("DS_MERCHANT_DIRECTPAYMENT").getAsString());
        assertEquals("T", sentRequest().get("Ds_Merchant_PayMethods").getAsString());
        assertEquals("4548812049400004", sentRequest().get("DS_MERCHANT_PAN").getAsString());
    }

    @Test
    public void anEmptyOrShortCardNumberIsNotSent() {
        open("REQUIRED");
        type(R.id.it_expiryDate, "1228");
        type(R.id.it_cvv, "123");
        screen.findViewById(R.id.btn_accept).performClick();
        // The first press has an empty number and the second an eight-digit one. Neither may start
        // a send.
        type(R.id.it_cardNumber, "45488120");
        screen.findViewById(R.id.btn_accept).performClick();
        // Sending starts by locking the form.
        assertTrue(screen.findViewById(R.id.btn_accept).isEnabled());
        assertTrue(Gateway.received.isEmpty());
    }

    @Test
    public void typingGroupsTheCardDigitsDatesTheExpiryAndShowsTheBrand() {
        open("REQUIRED");
        type(R.id.it_cardNumber, "4548812049400004");
        type(R.id.it_expiryDate, "1228");
        assertEquals("4548-8120-4940-0004", field(R.id.it_cardNumber).getText().toString());
        assertEquals("12/28", field(R.id.it_expiryDate).getText().toString());
        // The brand icon follows the leading digits: 4548 shows Visa, 37 shows Amex, and an
        // unknown prefix such as 99 shows the generic card icon.
        assertEquals(R.drawable.ic_visa, shadowOf(field(R.id.it_cardNumber).getCompoundDrawables()[0]).getCreatedFromResId());
        field(R.id.it_cardNumber).setText("37");
        assertEquals(R.drawable.ic_amex, shadowOf(field(R.id.it_cardNumber).getCompoundDrawables()[0]).getCreatedFromResId());
        field(R.id.it_cardNumber).setText("99");
        assertEquals(R.drawable.ic_credit_card_black_24dp, shadowOf(field(R.id.it_cardNumber).getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void anExpiryWithItsMonthDigitDeletedIsNotReadAsADate() {
        open("REQUIRED");
        type(R.id.it_expiryDate, "1228");
        // Deleting the month's first digit turns "12/28" into "2/28". The 3 typed next is simply
        // appended, because the formatter no longer reads the text as a date.
        field(R.id.it_expiryDate).getText().delete(0, 1);
        type(R.id.it_expiryDate, "3");
        assertEquals("2/283", field(R.id.it_expiryDate).getText().toString());
    }

    @Test
    public void aStoredCardReferencePaysWithoutCardData() throws Exception {
        open("ref-0001");
        // With a stored reference, the CVV field is disabled and accept can be pressed without any
        // card data.
        assertFalse(field(R.id.it_cvv).isEnabled());
        screen.findViewById(R.id.btn_accept).performClick();
        awaitAnswer();
        assertEquals("ref-0001", sentRequest().get("DS_MERCHANT_IDENTIFIER").getAsString());
        assertFalse(sentRequest().has("DS_MERCHANT_PAN"));
        assertEquals("78", refused.getCode());
    }

    @Test
    public void theBackButtonCancelsThePayment() {
        open("REQUIRED");
        screen.findViewById(R.id.ic_backButton).performClick();
        // Cancelling reports code 5548 straight to the callback and closes the screen without
        // sending anything to the gateway.
        assertEquals("5548", refused.getCode());
        assertEquals("OPERATION_CANCELED_BY_USER", refused.getDesc());
        assertTrue(screen.isFinishing());
        assertTrue(Gateway.received.isEmpty());
    }
}
