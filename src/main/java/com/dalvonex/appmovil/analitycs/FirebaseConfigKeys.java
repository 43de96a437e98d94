/*
 * Holds three string constants used as configuration key names; nothing here reads their values.
 */
package com.dalvonex.appmovil.analitycs;

public class FirebaseConfigKeys {
    public static final String CAIXA_ENABLED = "caixa_enabled_pre";
    public static final String SHOW_USER_UPDATE = "show_user_update";
    public static final String UPDATE_FORCED = "update_forced";
}
