/*
 * Builds the popup that tells the user about pending conditions, and opens the conditions PDF for
 * one document type and subtype. The handler is built either from a DocumentVersionInfo, which
 * supplies the subtype ready-made, or from a type and a user type, which are joined into the
 * subtype. findUserType picks a user-type label for a client, and a caller can pass that label as
 * the user type. showPendingConditionsPopup keeps the dialog it is given and links part of the
 * message text to startPdfActivity. Both PDF methods read the same activity, type and subtype
 * fields.
 */
package com.dalvonex.appmovil.utils;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.PdfViewerActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.ConditionsNotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.DocumentVersionInfo;


/**
 * Class used to manage the Conditions of the app
 */
public class UserConditionsHandler {

    /**
     * User-type labels; findUserType returns LITE, PREMIUM, CAIXA, ECI, TARGOBANK, IMAGIN or RACC,
     * and a label can become the second part of the subtype.
     */
    public static final String LITE = "LITE";
    public static final String PREMIUM = "Premium";
    public static final String DUAL = "DUAL";
    public static final String CAIXA = "Caixa";
    public static final String ECI = "ECI";
    public static final String TARGOBANK = "Targo";
    public static final String BDPAY = "BDPay";
    public static final String IMAGIN = "IMAGIN";
    public static final String RACC = "RACC";

    public static final String GENERAL_CONDITIONS = "CCGG";
    public static final String PENDING = "PENDIENTES";
    public static final String PRECONTRACTUAL_INFO = "PRECONTRATO";
    public static final String PRIVACY_POLICY = "POLITICAS";

    private final Activity activity;
    private final String type;
    private final String userType;
    private final String subtype;
    /**
     * Last dialog handed to showPendingConditionsPopup, kept so the next call can dismiss it
     * before replacing it, leaving no more than one popup open.
     */
    private ConditionsNotificationDialog dialog;

    public UserConditionsHandler(Activity activity, DocumentVersionInfo docVersionInfo) {
        this.activity = activity;
        type = docVersionInfo.getType();
        // No user type here, because the subtype comes straight from the document info.
        userType = null;
        subtype = docVersionInfo.getSubtype();
    }

    public UserConditionsHandler(Activity activity, String type, String userType) {
        this.activity = activity;
        this.type = type;
        this.userType = userType;
        // Must run after type and userType are set, since the private overload reads both; e.g.
        // type "CCGG" and userType "Caixa" give "CCGG-Caixa".
        this.subtype = buildSubtype();
    }

    /**
     * Joins the two parts with a hyphen and drops a null part: ("CCGG", null) gives "CCGG", (null,
     * "LITE") gives "LITE", and two nulls give null.
     */
    public static String buildSubtype(String subtype1, String subtype2) {
        if (subtype2 == null)
            return subtype1;
        if (subtype1 == null)
            return subtype2;
        return subtype1 + "-" + subtype2;
    }

    /**
     * Grouping checks run in a fixed order, so a client in more than one grouping gets the
     * earliest match; only after these does the sign-up channel text decide.
     */
    public static String findUserType(Client client) {
        if (Client.checkClientColective(Client.AGRUPACION_LITE, client))
            return LITE;
        if (Client.checkClientColective(Client.AGRUPACION_CAIXA, client))
            return CAIXA;
        if (Client.checkClientColective(Client.AGRUPACION_IMAGIN, client))
            return IMAGIN;
        if (Client.checkClientColective(Client.AGRUPACION_RACC, client))
            return RACC;

        // A null client or null channel text becomes "", because a switch on a null String throws
        // NullPointerException; "" falls to the default, PREMIUM.
        String nivelAdhesion = client != null && client.getCanalAltaTexto() != null ? client.getCanalAltaTexto() : "";
        switch (nivelAdhesion) {
            case Client.CANAL_ALTA_TARGOBANK:
                return TARGOBANK;
            case Client.CANAL_ALTA_ECI:
                return ECI;
            default:
                return PREMIUM;
        }
    }

    public void showPendingConditionsPopup(ConditionsNotificationDialog dialog) {
        // Dismisses the earlier popup before the field is overwritten, so the old dialog is not
        // left open.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = dialog;
        String message = activity.getString(R.string.general_conditions_popup_text);
        String linkableMessage = activity.getString(R.string.general_conditions_linkable_popup_text);
        SpannableString spannableString = new SpannableString(message);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UserConditionsHandler.this.startPdfActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link styling from super and recolours the linked text with
                // agua_marina.
                ds.setColor(activity.getResources().getColor(R.color.agua_marina));
            }
        };
        // Finds the linkable phrase inside the full message; e.g. message "Read the conditions"
        // and phrase "conditions" give start 9 and end 19.
        int start = message.indexOf(linkableMessage);
        int end = start + linkableMessage.length();
        // If the phrase is missing, indexOf returns -1 and the dialog is neither filled nor shown,
        // although it has already replaced the stored one.
        if (start >= 0 && end <= message.length()) {
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setMessages(true, spannableString, activity.getString(R.string.accept), activity.getString(R.string.exit));
            dialog.show();
        }
    }

    public void startPdfActivity() {
        PdfViewerActivity.openDocument(activity, type, subtype);
    }

    public void startPdfActivityFromMenu() {
        // Same document as startPdfActivity, opened through the viewer's menu entry point.
        PdfViewerActivity.openDocumentFromMenu(activity, type, subtype);
    }

    private String buildSubtype() {
        return buildSubtype(type, userType);
    }
}
