/*
 * A single test walks the loyalty card screens in order: a seeded card's details, the new card
 * form reached through its card type, the added card's details, then deletion from its list row.
 * The text waits double as the checks.
 */
package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.LoyaltyCardDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LoyaltyCardNewActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LoyaltyCardsActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;

/** The client sees a card's expiry, adds the loyalty card they hold, sees its details and QR code, and removes it. */
public class LoyaltyCardsJobTest extends Account {

    @Test
    public void cardIsAddedShownWithItsCodeAndRemoved() {
        App app = openFromDrawer(R.string.my_profile_item_text_loyalty_cards, LoyaltyCardsActivity.class);
        // The seeded card shows its expiry as month and year.
        app.waitForText("Ruta Plus").tapText("CLUB (6789)").waitFor(LoyaltyCardDetailsActivity.class);
        // The expiry shows month and year as two two-digit numbers split by a slash.
        app.waitForText("01 / 30").back().waitFor(LoyaltyCardsActivity.class);
        app.tapText("RUTA").waitFor(LoyaltyCardNewActivity.class);

        // A 13-digit number, which the details show in groups of four.
        app.type(R.id.card_number_editText, "7012345678901");
        // The conditions box is ticked before sending.
        app.tap(R.id.conditions_checkbox).tap(R.id.send_button).waitFor(LoyaltyCardDetailsActivity.class);
        app.waitForText("7012 3456 7890 1");
        ImageView code = (ImageView) app.find(R.id.qr_code_imageView);
        // The cast requires a bitmap drawable, and a null bitmap fails the test.
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());

        app.tap(R.id.toolbar_home_imageView).waitFor(LoyaltyCardsActivity.class);
        // The list labels a card by its type and last four digits.
        app.waitForText("RUTA (8901)");
        tapInRow(app, "RUTA (8901)", R.id.action_imageView).tapText(string(R.string.accept));
        app.waitForText(string(R.string.loyalty_card_types_header_text));
        // The removal is polled with waitFor until the list no longer shows the card.
        app.waitFor("the card to leave the list", () -> !app.texts().contains("RUTA (8901)"));
    }
}
