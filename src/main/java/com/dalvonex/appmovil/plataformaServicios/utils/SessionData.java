/*
 * Holds one process-wide set of session values for the signed-in user, kept in the
 * userSessionPreferences store through SecurePreferencesHandler's load, save and remove calls.
 * Most string values and the login content are cached in fields: a getter reads the store only
 * while its field is null, a setter updates the field and the store together, and a clear method
 * nulls the field and removes the key. Boolean flags, the charging power and the connector
 * selection are read from the store on every call. Objects are saved as Gson JSON text.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoginContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;

import java.util.Locale;

public class SessionData extends SecurePreferencesHandler {

    private static final String PREFERENCES_NAME = "userSessionPreferences";

    private static final String SENT_TOKEN_KEY = "sentTokenKey";
    private static final String LAST_EMAIL_KEY = "lastEmailKey";
    private static final String REGISTERED_GCM_USER_KEY = "registeredGcmUserKey";
    private static final String PASSWORD_KEY = "passwordKey";
    private static final String REMEMBER_ME_KEY = "rememberMeKey";
    private static final String GCM_TOKEN_KEY = "gcmTokenKey";
    private static final String LOGIN_CONTENT_KEY = "loginContentKey";
    private static final String TOKEN_KEY = "tokenKey";
    private static final String USER_KEY = "userKey";
    private static final String LANGUAGE_KEY = "languageKey";
    private static final String POI_ACTIVE_KEY = "poirecarga";
    private static final String POTENCIA_KEY = "potencia";
    private static final String RECARGAINAPP_KEY = "recargainapp";
    private static final String TUTORIAL_RECARGA_KEY = "tutorialrecarga";
    private static final String CONECTORS_KEY = "conectors";
    private static final String TUTORIAL_PAY_KEY = "tutorialpay";
    private static final String APP_VERSION_KEY = "versionApp";

    /**
     * Returned by getLanguage whenever the stored language is missing or empty.
     */
    private static final String DEFAULT_LANGUAGE_KEY = "es";

    /**
     * Shared instance; getInstance builds it on first use and clearPreferences replaces it.
     */
    private static SessionData instance;

    /**
     * Cached copies of stored values; null means not loaded yet or cleared, so the next getter
     * call reads the store again.
     */
    private LoginContent loginContent;
    private String token;
    private String user;
    private String lastEmail;
    private String password;
    private boolean rememberMe;
    private String gcmToken;
    private boolean sentToken;
    private boolean registeredGcmUser;
    private String language;
    private String potencia;
    private String conectorsSelection;

    private String appVersion;

    private SessionData(Context context) {
        super(context, PREFERENCES_NAME);
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static SessionData getInstance(Context context) {
        if (instance == null) {
            instance = new SessionData(context);
        }
        return instance;
    }

    /**
     * Empties the whole store, then swaps in a new instance with no cached fields; anyone still
     * holding the old object keeps its cached values, so call getInstance again afterwards.
     */
    @Override
    public void clearPreferences() {
        super.clearPreferences();
        instance = new SessionData(context);
    }

    public void clearAppVersion() {
        appVersion = null;
        removePreference(APP_VERSION_KEY);
    }

    public void clearLastEmail() {
        lastEmail = null;
        removePreference(LAST_EMAIL_KEY);
    }

    public void clearPassword() {
        password = null;
        removePreference(PASSWORD_KEY);
    }

    public void clearRememberMe() {
        rememberMe = false;
        removePreference(REMEMBER_ME_KEY);
    }

    public void clearSentToken() {
        sentToken = false;
        removePreference(SENT_TOKEN_KEY);
    }

    private void clearGcmToken() {
        gcmToken = null;
        removePreference(GCM_TOKEN_KEY);
    }

    private void clearRegisteredGcmUser() {
        registeredGcmUser = false;
        removePreference(REGISTERED_GCM_USER_KEY);
    }

    public void clearLoginContent() {
        loginContent = null;
        removePreference(LOGIN_CONTENT_KEY);
    }

    public void clearToken() {
        token = null;
        removePreference(TOKEN_KEY);
    }

    public void clearUser() {
        user = null;
        removePreference(USER_KEY);
    }

    /**
     * Removes login content, token, push token, user and the registered flag, but leaves last
     * email, password, remember-me, sent-token, language and the charging values in place.
     */
    public void clearUserSessionData() {
        clearLoginContent();
        clearToken();
        clearGcmToken();
        clearUser();
        clearRegisteredGcmUser();
    }

    public void clearLanguage() {
        language = null;
        removePreference(LANGUAGE_KEY);
    }

    public String getLastEmail() {
        if (lastEmail == null) {
            lastEmail = loadPreference(LAST_EMAIL_KEY);
        }
        return lastEmail;
    }

    public String getPassword() {
        if (password == null) {
            password = loadPreference(PASSWORD_KEY);
        }
        return password;
    }

    /**
     * Reads the store on each call rather than the field; Boolean.valueOf gives true only for the
     * text "true" in any case, so a missing key gives false.
     */
    public boolean getRememberMe() {
        return Boolean.valueOf(loadPreference(REMEMBER_ME_KEY));
    }

    public boolean getSentToken() {
        return Boolean.valueOf(loadPreference(SENT_TOKEN_KEY));
    }

    public boolean getRegisteredGcmUser() {
        return Boolean.valueOf(loadPreference(REGISTERED_GCM_USER_KEY));
    }

    public String getGcmToken() {
        if (gcmToken == null) {
            gcmToken = loadPreference(GCM_TOKEN_KEY);
        }
        return gcmToken;
    }

    /**
     * Parses the stored JSON; for a missing key Gson returns null, so the field stays null and the
     * store is read again on the next call.
     */
    public LoginContent getLoginContent() {
        if (loginContent == null) {
            String json = loadPreference(LOGIN_CONTENT_KEY);
            loginContent = gson.fromJson(json, LoginContent.class);
        }
        return loginContent;
    }

    public String getAppVersion() {
        if (appVersion == null) {
            appVersion = loadPreference(APP_VERSION_KEY);
        }
        return appVersion;
    }

    /**
     * Caches the raw stored value but returns "es" when it is null or empty; getLanguageOrNull
     * returns the raw value, so with nothing stored this gives "es" and that gives null.
     */
    public String getLanguage() {
        if (language == null) {
            language = loadPreference(LANGUAGE_KEY);
        }
        return (language == null || language.isEmpty()) ? DEFAULT_LANGUAGE_KEY : language;
    }

    public String getLanguageOrNull() {
        if (language == null) {
            language = loadPreference(LANGUAGE_KEY);
        }
        return language;
    }

    public String getToken() {
        if (token == null) {
            token = loadPreference(TOKEN_KEY);
        }
        return token;
    }

    public String getUser() {
        if (user == null) {
            user = loadPreference(USER_KEY);
        }
        return user;
    }

    public void setLastEmail(String email) {
        lastEmail = email;
        savePreference(LAST_EMAIL_KEY, email);
    }

    public void setPassword(String password) {
        this.password = password;
        savePreference(PASSWORD_KEY, password);
    }

    /**
     * The Boolean is unboxed here, so a null argument throws NullPointerException; the stored text
     * is "true" or "false".
     */
    public void setRememberMe(Boolean rememberMe) {
        this.rememberMe = rememberMe;
        savePreference(REMEMBER_ME_KEY, String.valueOf(rememberMe));
    }

    public void setSentToken(Boolean sentToken) {
        this.sentToken = sentToken;
        savePreference(SENT_TOKEN_KEY, String.valueOf(sentToken));
    }

    public void setRegisteredGcmUser(boolean registeredGcmUser) {
        this.registeredGcmUser = registeredGcmUser;
        savePreference(REGISTERED_GCM_USER_KEY, String.valueOf(registeredGcmUser));
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
        savePreference(GCM_TOKEN_KEY, gcmToken);
    }

    /**
     * Passing null stores the JSON text "null", which getLoginContent parses back to null.
     */
    public void setLoginContent(LoginContent loginContent) {
        this.loginContent = loginContent;
        savePreference(LOGIN_CONTENT_KEY, gson.toJson(loginContent));
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        savePreference(APP_VERSION_KEY, appVersion);
    }

    /**
     * Also changes the JVM default Locale, which the no-argument String.toUpperCase in
     * ServicesMapper depends on; a null language makes new Locale throw before anything is saved.
     */
    public void setLanguage(String language) {
        this.language = language;
        Locale.setDefault(new Locale(language));
        savePreference(LANGUAGE_KEY, language);
    }

    public void setToken(String token) {
        this.token = token;
        savePreference(TOKEN_KEY, token);
    }

    public void setUser(String email) {
        this.user = email;
        savePreference(USER_KEY, email);
    }

    /**
     * Returns null if the key is missing, empty or holds the text "true"; otherwise it parses the
     * JSON as ByDPoi, and since nothing is cached each call reads and parses the store.
     */
    public ByDPoi getPoiSelected() {
        ByDPoi poiSelected = null;
        String poiJson = loadPreference(POI_ACTIVE_KEY);
        if (!(poiJson == null)) {
            if (poiJson.length() > 0 && !poiJson.contentEquals("true")) {
                poiSelected = gson.fromJson(loadPreference(POI_ACTIVE_KEY), ByDPoi.class);
            }
        }
        return poiSelected;
    }

    /**
     * gson.toJson(null) stores "null", which getPoiSelected parses back to null.
     */
    public void setPoiSelected(ByDPoi poiSelected) {
        savePreference(POI_ACTIVE_KEY, gson.toJson(poiSelected));
    }

    /**
     * Read from the store on each call; a missing or empty value gives "0.0", and the field only
     * keeps the last returned value.
     */
    public String getPotencia() {
        potencia = loadPreference(POTENCIA_KEY);
        if (potencia == null || potencia.isEmpty()) {
            potencia = "0.0";
        }
        return potencia;
    }

    public void setPotenciaSelected(String _potencia) {
        potencia = _potencia;
        savePreference(POTENCIA_KEY, potencia);
    }

    /**
     * Stored as "activa" or "inactiva"; a null argument throws on unboxing.
     */
    public void saveStateRecargainapp(Boolean estate) {
        savePreference(RECARGAINAPP_KEY, estate ? "activa" : "inactiva");
    }

    /**
     * Only the exact text "activa" gives true; a missing key or any other text gives false.
     */
    public Boolean getStateRecargainapp() {
        Boolean estate = false;
        String sestate = loadPreference(RECARGAINAPP_KEY);
        if (!(sestate == null)) {
            if (sestate.contentEquals("activa")) {
                estate = true;

            }
        }
        return estate;
    }

    /**
     * True only for the stored text "si" written by showtutorial(true); false when never set.
     */
    public boolean isshowtutorial() {
        Boolean show = false;
        String ssshow = loadPreference(TUTORIAL_RECARGA_KEY);
        if (!(ssshow == null)) {
            if (ssshow.contentEquals("si")) {
                show = true;

            }
        }
        return show;

    }

    public void showtutorial(boolean estate) {
        savePreference(TUTORIAL_RECARGA_KEY, estate ? "si" : "no");


    }

    /**
     * Same "si"/"no" encoding under its own key, read by isshowtutorialPay; a null argument throws
     * on unboxing.
     */
    public void showPayTutorial(Boolean estate) {
        savePreference(TUTORIAL_PAY_KEY, estate ? "si" : "no");


    }

    public boolean isshowtutorialPay() {
        Boolean show = false;
        String ssshow = loadPreference(TUTORIAL_PAY_KEY);
        if (!(ssshow == null)) {
            if (ssshow.contentEquals("si")) {
                show = true;

            }
        }
        return show;

    }

    public void setConectosrsSelection(String conectorsSelection) {
        this.conectorsSelection = conectorsSelection;
        savePreference(CONECTORS_KEY, conectorsSelection);
    }


    /**
     * Reads the store on each call and never returns null: a missing or empty value becomes the
     * empty string.
     */
    public String getConectorsSelection() {
        conectorsSelection = loadPreference(CONECTORS_KEY);
        if (conectorsSelection == null || conectorsSelection.isEmpty()) {
            conectorsSelection = "";
        }
        return conectorsSelection;
    }

    /**
     * Gives direct access to the underlying SharedPreferences; values written through it do not
     * update fields this class has already cached.
     */
    public SharedPreferences getPreferences() {
        return this.preferences;
    }
}
