/*
 * Recognises payment error codes and maps them to localized messages. isDefinedError says whether
 * a code is one of the twenty listed codes, and getErrorString picks a string resource for it.
 * Seven errors exist both in a "SIS" form and in a four-digit form, and each such pair shares a
 * message.
 */
package com.dalvonex.appmovil.tpv;

import android.content.Context;

import com.dalvonex.appmovil.R;

public class TPVErrors {

    public static final String CODE_APP_NOT_REGISTER_ERROR = "31";

    public static final String ERROR_SIS0253 = "SIS0253";
    public static final String ERROR_SIS0261 = "SIS0261";
    public static final String ERROR_SIS0093 = "SIS0093";
    public static final String ERROR_SIS0101 = "SIS0101";
    public static final String ERROR_SIS0106 = "SIS0106";
    public static final String ERROR_SIS0190 = "SIS0190";
    public static final String ERROR_SIS0454 = "SIS0454";

    public static final String ERROR_0253 = "0253";
    public static final String ERROR_0093 = "0093";
    public static final String ERROR_0101 = "0101";
    public static final String ERROR_0129 = "0129";
    public static final String ERROR_0106 = "0106";
    public static final String ERROR_0184 = "0184";
    public static final String ERROR_0190 = "0190";
    public static final String ERROR_0191 = "0191";
    public static final String ERROR_0454 = "0454";


    public static final String ERROR_0261 = "0261";
    public static final String ERROR_9261 = "9261";
    public static final String ERROR_9281 = "9281";
    public static final String ERROR_9282 = "9282";

    /**
     * Matches exact, case-sensitive strings. "SIS0253" and "0253" give true, while "sis0253",
     * "253" and null give false.
     */
    public static boolean isDefinedError(String errorCode){
        if(errorCode == null){errorCode = "";}
        switch(errorCode){
            case ERROR_SIS0253:
            case ERROR_SIS0261:
            case ERROR_SIS0093:
            case ERROR_SIS0101:
            case ERROR_SIS0106:
            case ERROR_SIS0190:
            case ERROR_SIS0454:
            case ERROR_0261:
            case ERROR_0253:
            case ERROR_0093:
            case ERROR_0129:
            case ERROR_0101:
            case ERROR_0106:
            case ERROR_0184:
            case ERROR_0190:
            case ERROR_0191:
            case ERROR_0454:
            case ERROR_9261:
            case ERROR_9281:
            case ERROR_9282:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null context gives "" before the code is looked at. A null or unlisted code gets the
     * generic card error, the same message that 0129 and 0184 map to. A code added to
     * isDefinedError needs a case here too, or it falls to that default.
     */
    public static String getErrorString(Context ctx, String errorCode){
        if(ctx==null){return "";}
        else if(errorCode== null){errorCode = "";}
        // 9261, 9281 and 9282 have no "SIS" form and share the invalid-card message with 0261.
        switch(errorCode){
            case ERROR_SIS0261:
            case ERROR_0261:
            case ERROR_9261:
            case ERROR_9281:
            case ERROR_9282:
                return ctx.getString(R.string.invalid_credit_card_text);
            case ERROR_SIS0253:
            case ERROR_0253:
            case ERROR_SIS0093:
            case ERROR_0093:
                return ctx.getString(R.string.incorrect_card_text);
            case ERROR_SIS0101:
            case ERROR_0101:
                return ctx.getString(R.string.incorrect_card_text_lorlavan_error_101);
            case ERROR_SIS0106:
            case ERROR_0106:
                return ctx.getString(R.string.incorrect_card_text_lorlavan_error_106);
            case ERROR_SIS0190:
            case ERROR_0190:
                return ctx.getString(R.string.incorrect_card_text_lorlavan_error_190);
            case ERROR_SIS0454:
            case ERROR_0454:
                return ctx.getString(R.string.lorlavan_amex_credit_card_error_text);
            case ERROR_0129:
            case ERROR_0184:
                return ctx.getString(R.string.lorlavan_generic_card_error);
            case ERROR_0191:
                return ctx.getString(R.string.lorlavan_check_fields_error);
            default: // Error generico
                return ctx.getString(R.string.lorlavan_generic_card_error);

        }
    }
}
