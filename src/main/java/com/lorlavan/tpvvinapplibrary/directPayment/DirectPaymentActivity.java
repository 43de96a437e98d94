/*
 * Shows a card form (number, MM/YY expiry, CVV), themes it from the global and direct-payment UI
 * settings, and hands the cleaned input to a presenter that runs the payment. Three text watchers
 * reformat and check each field as the user types. They share the hasReference flag and the
 * previous-text fields captured in beforeTextChanged. Pressing accept submits only when every
 * field passes, then marks each failing field. When the launching intent carries the reference
 * extra, the fields are filled with masks and locked, and accept submits empty strings; the
 * presenter calls back showLoading to freeze the form and finishWithResult to close it.
 */
package com.lorlavan.tpvvinapplibrary.directPayment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.lorlavan.tpvvinapplibrary.BaseActivity;
import com.lorlavan.tpvvinapplibrary.PaymentConfigProvider;
import com.lorlavan.tpvvinapplibrary.R;
import com.lorlavan.tpvvinapplibrary.TPVVConfiguration;
import com.lorlavan.tpvvinapplibrary.UIDirectPaymentConfig;
import com.lorlavan.tpvvinapplibrary.directPayment.request2.DirectPaymentTask;
import com.lorlavan.tpvvinapplibrary.core.ServiceHolder;
import com.lorlavan.tpvvinapplibrary.network.VolleyRequester;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Card entry screen for direct payments.
 */
public class DirectPaymentActivity extends BaseActivity implements PaymentContract.PaymentView {


    private TextInputLayout cardNumberLayout;
    private TextInputLayout expiryLayout;
    private TextInputLayout cvvLayout;
    private ProgressBar progressBar;
    private PaymentContract.PaymentPresenter paymentPresenter;
    private Button acceptButton;
    private ImageView backButton;
    private ConstraintLayout formLayout;
    private ImageView logoView;
    private LinearLayout topBar;
    private TextView cardHeadView;
    private TextView infoView;
    /**
     * Set in onCreate when the intent carries the reference extra; every watcher checks it first
     * so the masked placeholder text is neither reformatted nor validated.
     */
    private boolean hasReference = false;
    /**
     * Marks that the expiry watcher already added the slash during the current pass, so the second
     * slash rule does not add another one.
     */
    private Boolean slashInserted = false;
    /**
     * Text of the expiry and card fields just before each edit; comparing its length with the new
     * text tells typing forward apart from deleting.
     */
    private String previousExpiry = "";
    private String previousCardNumber = "";
    /**
     * Error texts copied from the direct-payment UI settings when present; the watchers and the
     * accept handler read the settings themselves.
     */
    public String cardNumberError;
    public String expiryError;
    public String cvvError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays while card data is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_direct_payment);
        acceptButton = this.findViewById(R.id.btn_accept);
        cvvLayout = findViewById(R.id.it_cvv);
        cardNumberLayout = findViewById(R.id.it_cardNumber);
        expiryLayout = findViewById(R.id.it_expiryDate);
        progressBar = findViewById(R.id.pb_progressbar);
        formLayout = findViewById(R.id.ly_form);
        logoView = findViewById(R.id.iv_logo);
        topBar = findViewById(R.id.ly_topBar);
        cardHeadView = findViewById(R.id.tv_title);
        infoView = findViewById(R.id.tv_info);
        UIDirectPaymentConfig uiConfig = TPVVConfiguration.getUiDirectPaymentConfig();
        // The global progress colour is applied first with MULTIPLY; a colour in the
        // direct-payment settings, when set, replaces that filter below using SRC_IN.
        if (TPVVConfiguration.getProgressBarColor()!=null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(TPVVConfiguration.getProgressBarColor()), PorterDuff.Mode.MULTIPLY);
        }
        // Only the settings instance is null-checked; each value is then read through static
        // getters and applied only when non-null, so unset values keep the layout defaults. Colour
        // strings must be in a form Color.parseColor accepts, such as #RRGGBB.
        if (uiConfig != null) {

            if (UIDirectPaymentConfig.getLogo() != null) {
                logoView.setImageBitmap(UIDirectPaymentConfig.getLogo());
            }
            if (UIDirectPaymentConfig.getProgressBarColor() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(UIDirectPaymentConfig.getProgressBarColor()), PorterDuff.Mode.SRC_IN);
            }
            if (UIDirectPaymentConfig.getTopBarColor() != null) {
                topBar.setBackgroundColor(Color.parseColor(UIDirectPaymentConfig.getTopBarColor()));
            }
            if (UIDirectPaymentConfig.getBackgroundColor() != null) {
                formLayout.setBackground(new ColorDrawable(Color.parseColor(UIDirectPaymentConfig.getBackgroundColor())));
            }
            if (UIDirectPaymentConfig.getCardHeadText() != null) {
                cardHeadView.setText(UIDirectPaymentConfig.getCardHeadText());
            }
            if (UIDirectPaymentConfig.getCardHeadTextColor() != null) {
                cardHeadView.setTextColor(Color.parseColor(UIDirectPaymentConfig.getCardHeadTextColor()));
            }
            if (UIDirectPaymentConfig.getCardHeadTextBackgroundColor() != null) {
                cardHeadView.setBackgroundColor(Color.parseColor(UIDirectPaymentConfig.getCardHeadTextBackgroundColor()));
            }
            if (UIDirectPaymentConfig.getCardText() != null) {
                cardNumberLayout.setHint(UIDirectPaymentConfig.getCardText());
            }
            if (UIDirectPaymentConfig.getCardTextError()!= null) {
                cardNumberError = UIDirectPaymentConfig.getCardTextError();
            }
            if (UIDirectPaymentConfig.getExpiryText() != null) {
                expiryLayout.setHint(UIDirectPaymentConfig.getExpiryText());
            }
            if (UIDirectPaymentConfig.getExpiryTextError() != null) {
                expiryError = UIDirectPaymentConfig.getExpiryTextError();
            }
            if (UIDirectPaymentConfig.getCvvText() != null) {
                cvvLayout.setHint(UIDirectPaymentConfig.getCvvText());
            }
            if (UIDirectPaymentConfig.getCvvTextError() != null) {
                cvvError = UIDirectPaymentConfig.getCvvTextError();
            }
            if (UIDirectPaymentConfig.getInfoText() != null) {
                infoView.setText(UIDirectPaymentConfig.getInfoText());
            }
            if (UIDirectPaymentConfig.getInfoTextColor() != null) {
                infoView.setTextColor(Color.parseColor(UIDirectPaymentConfig.getInfoTextColor()));
            }
            if (UIDirectPaymentConfig.getBtnText()!= null) {
                acceptButton.setText(UIDirectPaymentConfig.getBtnText());
            }
            if (UIDirectPaymentConfig.getBtnTextColor() != null) {
                acceptButton.setTextColor(Color.parseColor(UIDirectPaymentConfig.getBtnTextColor()));
            }
            if (UIDirectPaymentConfig.getBtnBackgroundColor() != null) {
                // Tints the button's existing background drawable rather than replacing it, so its
                // shape from the layout is kept.
                acceptButton.getBackground().setColorFilter(Color.parseColor(UIDirectPaymentConfig.getBtnBackgroundColor()), PorterDuff.Mode.MULTIPLY);
            }
        }
        // Shows the configured CVV error while fewer than three characters are entered and clears
        // it from three on; does nothing in reference mode.
        cvvLayout.getEditText().addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if (!hasReference) {
                    if (cvvLayout.getEditText().getText().length() >= 3) {
                        cvvLayout.setError(null);
                    } else {

                        cvvLayout.setError(TPVVConfiguration.getUiDirectPaymentConfig().getCvvTextError());
                    }
                }
            }

            public final void afterTextChanged(Editable editable) {

            }
        });
        // Inserts dashes between groups of four digits, updates the brand icon and runs the Luhn
        // check once the digit count is plausible.
        cardNumberLayout.getEditText().addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Captured before every edit so afterTextChanged can tell whether text was added
                // or removed.
                previousCardNumber = cardNumberLayout.getEditText().getText().toString();
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            public final void afterTextChanged(Editable editable) {
                if (!hasReference) {
                    // While the field is empty or the digits fail the Luhn check the error is
                    // cleared, so an invalid-number error only comes back through the 13–16 digit
                    // check at the end.
                    if (cardNumberLayout.getEditText().getText().length() == 0 || !DirectPaymentActivity.isValidCardNumber(cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", ""))) {
                        cardNumberLayout.setError(null);
                    }
                    DirectPaymentActivity.this.updateCardBrandIcon();
                    // Every character except digits and dots is stripped here, while text keeps
                    // the dashes already inserted.
                    String digits = cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "");
                    String text = cardNumberLayout.getEditText().getText().toString();
                    int length = cardNumberLayout.getEditText().getText().toString().length();
                    // Insert a dash after every group of four digits while typing forward
                    if (digits.length() >= 5 && text.substring(text.length() - 5, length - 1).replaceAll("[^\\d.]", "").length() == 4 && length > previousCardNumber.length()) {
                        // Example: the fifth digit turns "12345" into "1234-5", the ninth turns
                        // "1234-56789" into "1234-5678-9". setText re-enters this watcher, but the
                        // four characters before the last now include a dash, so no second dash is
                        // added; when deleting, the length test fails and no dash is re-added.
                        cardNumberLayout.getEditText().setText(cardNumberLayout.getEditText().getText().toString().substring(0, length - 1) + "-" + cardNumberLayout.getEditText().getText().toString().substring(length - 1));
                        // setText puts the cursor back at the start, so it is moved to the end for
                        // further typing.
                        cardNumberLayout.getEditText().setSelection(cardNumberLayout.getEditText().getText().length());
                    }
                    // Recomputed because a dash may just have been inserted.
                    digits = cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "");
                    // Outside 13–16 digits the checksum is not run, so a partly typed number is
                    // never marked invalid here.
                    if (digits.length() < 13 || digits.length() > 16) return;
                    if (!DirectPaymentActivity.isValidCardNumber(digits)) {
                        cardNumberLayout.setError(TPVVConfiguration.getUiDirectPaymentConfig().getCardTextError());
                        return;
                    }
                    cardNumberLayout.setError(null);

                }
            }
        });
        // Adds the MM/YY slash as the user types and checks a complete date against the current
        // month.
        expiryLayout.getEditText().addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Captured before every edit so the slash rules below only act when the text grew.
                previousExpiry = expiryLayout.getEditText().getText().toString();
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            public final void afterTextChanged(Editable editable) {
                Integer month;
                Integer year;
                String expiry;
                if (!hasReference) {
                    slashInserted = false;
                    if (expiryLayout.getEditText().getText().length() == 0) {
                        expiryLayout.setError(null);
                    }
                    // First case: the text grew from two to three characters and all three are
                    // digits, e.g. "12" to "123"; the slash goes after the month, giving "12/3".
                    if (previousExpiry.length() == 2 && expiryLayout.getEditText().getText().toString().length() == 3) {
                        String typed = expiryLayout.getEditText().getText().toString();
                        if (typed.replaceAll("[^\\d.]", "").length() == 3) {

                            slashInserted = true;
                            expiryLayout.getEditText().setText(expiryLayout.getEditText().getText().toString().substring(0, 2) + "/" + expiryLayout.getEditText().getText().toString().substring(2));
                            expiryLayout.getEditText().setSelection(expiryLayout.getEditText().getText().length());
                        }
                    }
                    expiry = expiryLayout.getEditText().getText().toString();
                    // Second case: exactly two digits, no slash yet, and the text grew, e.g. "1"
                    // to "12" gives "12/". Because previousExpiry must be shorter, deleting the
                    // slash from "12/" back to "12" does not put it back.
                    if (expiry.replaceAll("[^\\d.]", "").length() == 2 && !slashInserted && !expiry.contains("/") && previousExpiry.length() < expiry.length()) {
                        slashInserted = true;
                        expiryLayout.getEditText().setText(expiryLayout.getEditText().getText() + "/");
                        expiryLayout.getEditText().setSelection(expiryLayout.getEditText().getText().length());
                    }
                    // Only a full MM/YY is checked; partial input keeps whatever error it had,
                    // except that an empty field is cleared above.
                    if (expiryLayout.getEditText().getText().toString().matches("\\d{2}/\\d{2}")) {
                        year = Integer.parseInt(expiryLayout.getEditText().getText().toString().substring(3));
                        month = Integer.parseInt(expiryLayout.getEditText().getText().toString().substring(0, 2));
                        // Two-digit year comparison: a year equal to the current YY needs a month
                        // no earlier than the current one (Calendar.MONTH counts from zero, hence
                        // the +1), a later YY accepts any month 01–12, and month 00 or 13 always
                        // fails.
                        int n = Calendar.getInstance().get(Calendar.YEAR) % 100;
                        int n2 = Calendar.getInstance().get(Calendar.MONTH) + 1;
                        if (month > 0 && month <= 12 && year >= n && (year > n || month >= n2)) {
                            expiryLayout.setError(null);

                        } else {
                            expiryLayout.setError(TPVVConfiguration.getUiDirectPaymentConfig().getExpiryTextError());
                            return;
                        }

                    }
                }
            }
        });
        backButton = findViewById(R.id.ic_backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The activity's own onBackPressed does nothing, so this button calls the
                // superclass version to close the screen, then tells the presenter the payment was
                // cancelled.
                DirectPaymentActivity.super.onBackPressed();
                paymentPresenter.cancel();
            }
        });
        // Built after the listeners, which only use it on click, by the time it is set. This
        // activity is passed twice, as the view and as a further argument.
        paymentPresenter = new DirectPaymentHandler(
                PaymentConfigProvider.getInstance(),
                this,
                new DirectPaymentTask(ServiceHolder.getInstance(VolleyRequester.getInstance(this))),
                this);

        // hasReference is set before the placeholder masks are written so the watchers skip them;
        // each field is then disabled with no input type, so no keyboard appears for it.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("withRefererence") != null) {
            hasReference = true;
            cardNumberLayout.getEditText().setText("**** **** **** ****");
            cardNumberLayout.setEnabled(false);
            cardNumberLayout.getEditText().setInputType(InputType.TYPE_NULL);
            expiryLayout.getEditText().setText("**/**");
            expiryLayout.getEditText().setEnabled(false);
            expiryLayout.getEditText().setInputType(InputType.TYPE_NULL);
            cvvLayout.getEditText().setText("***");
            cvvLayout.getEditText().setEnabled(false);
            cvvLayout.getEditText().setInputType(InputType.TYPE_NULL);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // In reference mode no card data is sent: the presenter gets three empty strings
                // and the return skips the error marking below.
                if (getIntent().getExtras() != null && getIntent().getExtras().getString("withRefererence") != null) {
                    paymentPresenter.submitPayment("", "", "");
                    return;
                } else if (cvvLayout.getEditText().getText().length() >= 3 && isValidExpiry(expiryLayout.getEditText().getText().toString()) && cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "").length() <= 16 && isValidCardNumber(cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", ""))) {
                    // Expiry date is sent as YYMM
                    paymentPresenter.submitPayment(cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", ""), cvvLayout.getEditText().getText().toString(), expiryLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "").substring(2) + expiryLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "").substring(0, 2));
                }
                // These checks run after any submit; a valid form passes all three, so nothing is
                // marked. Example of the submit above: expiry "12/27" strips to "1227" and is sent
                // as "2712". The card error here depends only on the 13–16 digit count; a Luhn
                // failure at valid length is flagged by the text watcher.
                if (cvvLayout.getEditText().getText().length() < 3) {
                    cvvLayout.setError(TPVVConfiguration.getUiDirectPaymentConfig().getCvvTextError());
                }
                if (!isValidExpiry(expiryLayout.getEditText().getText().toString())) {
                    expiryLayout.setError(TPVVConfiguration.getUiDirectPaymentConfig().getExpiryTextError());
                }
                if (cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "").length() < 13 || cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "").length() > 16) {
                    cardNumberLayout.setError(TPVVConfiguration.getUiDirectPaymentConfig().getCardTextError());
                }
            }
        });

    }

    // Luhn checksum
    private static Boolean isValidCardNumber(String digits) {
        // Works on digit values from the right: every second digit starting at the second-last is
        // doubled, and if over 9 replaced by its digit sum; the number passes when the total is a
        // multiple of 10. Example: 4111111111111111 gives 8 from the doubled 4, 14 from seven
        // doubled 1s and 8 from the undoubled 1s, total 30, so it passes. Lengths outside 13–19
        // return false unchecked.
        Boolean valid = false;
        if (digits.length() <= 19 && digits.length() >= 13) {
            int length = digits.length();
            int[] values = new int[length];
            for (int j = 0; j < digits.length(); ++j) {
                values[j] = Integer.parseInt(digits.substring(j, j + 1));
            }
            for (int j = length - 2; j >= 0; j -= 2) {
                int doubled = values[j] * 2;
                if (doubled > 9) {
                    // A doubled digit is at most 18, so %10+1 equals subtracting 9, e.g. 16
                    // becomes 7.
                    doubled = doubled % 10 + 1;
                }
                values[j] = doubled;
            }
            int sum = 0;
            for (int j = 0; j < length; ++j) {
                sum += values[j];
            }
            if (sum % 10 == 0) {
                return true;
            }
        }
        return valid;
    }

    // True for "MM/YY" with a valid month that is not before the current month.
    private static boolean isValidExpiry(String expiry) {
        if (!expiry.matches("\\d{2}/\\d{2}")) {
            return false;
        }
        // Same rule as the expiry watcher; Calendar.getInstance() reads the device clock in the
        // default time zone.
        int year = Integer.parseInt(expiry.substring(3));
        int month = Integer.parseInt(expiry.substring(0, 2));
        int n = Calendar.getInstance().get(Calendar.YEAR) % 100;
        int n2 = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return month > 0 && month <= 12 && year >= n && (year > n || month >= n2);
    }

    /**
     * Patterns are tried in order, and the first match sets the icon at the left of the card
     * field; anything else, an empty field included, gets the generic card icon. Each pattern
     * needs its full prefix, so the icon can change as digits arrive: "34" shows Amex, "30" stays
     * generic until a third digit 0–5 makes it Diners, and "35" stays generic until "3528" to
     * "3589" makes it JCB.
     */
    private void updateCardBrandIcon() {
        Pattern visaPattern = Pattern.compile("^(4)\\d*");
        Pattern mastercardPattern = Pattern.compile("^5[1-5]\\d*");
        Pattern amexPattern = Pattern.compile("^3(4|7)\\d*");
        Pattern discoverPattern = Pattern.compile("^6011\\d*");
        Pattern dinersPattern = Pattern.compile("^30[0-5]\\d*");
        Pattern jcbPattern = Pattern.compile("^35(2[89]|[3-8][0-9])\\d*");
        String digits = cardNumberLayout.getEditText().getText().toString().replaceAll("[^\\d.]", "");
        if (visaPattern.matcher(digits).matches()) {
            this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visa, 0, 0, 0);
            return;
        }
        if (mastercardPattern.matcher(digits).matches()) {
            this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mc, 0, 0, 0);
            return;
        }
        if (amexPattern.matcher(digits).matches()) {
            this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_amex, 0, 0, 0);
            return;
        }
        if (discoverPattern.matcher(digits).matches()) {
            this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_discovery, 0, 0, 0);
            return;
        }
        if (dinersPattern.matcher(digits).matches()) {
            this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dinners, 0, 0, 0);
            return;
        }
        if (jcbPattern.matcher(digits).matches()) {
            this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_jcb, 0, 0, 0);
            return;
        }
        this.cardNumberLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_credit_card_black_24dp, 0, 0, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Left empty so the system back action does nothing; the on-screen back button is the way out,
     * and showLoading disables even that.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public final void showLoading() {
        // A zero-length animation from 0.5 to 0.5 with fillAfter keeps the form at half opacity.
        // The inputs and both buttons are disabled so nothing can be edited, resubmitted or
        // cancelled while the payment runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.5f);
        alphaAnimation.setDuration(0L);
        alphaAnimation.setFillAfter(true);
        this.expiryLayout.setEnabled(false);
        this.cardNumberLayout.setEnabled(false);
        this.cvvLayout.setEnabled(false);
        this.backButton.setEnabled(false);
        this.acceptButton.setEnabled(false);
        this.formLayout.startAnimation(alphaAnimation);
        this.progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public final void finishWithResult() {
        // Closes the activity when the presenter asks.
        this.finish();
    }

}
