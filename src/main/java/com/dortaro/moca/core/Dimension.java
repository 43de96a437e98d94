/*
 * Enumerates the named properties an event or instance can carry, pairing each with the key under
 * which it is stored and a label for its value type. Event sets and reads its properties through
 * these constants, either by the constant itself or by the key string returned from getName. The
 * type labels used here are string, long, int, double, bool, array and object. The enum only holds
 * these labels and does not check any value against them.
 */
package com.dortaro.moca.core;

/**
 * General list of dimensions used in Event
 */

public enum Dimension {

    /**
     * EVENT_ID and ENTITY_ID share the key "_id", so a lookup by the getName string cannot tell
     * them apart.
     */
    EVENT_ID ("_id", "string"),
    ENTITY_ID ("_id", "string"),
    TYPE ("type", "string"),

    // time
    TIMESTAMP ("t", "long"),
    /**
     * Event fills LOCAL_TIMESTAMP from SystemInfo.getLocalTimestampNow and TIMESTAMP from
     * System.currentTimeMillis, so every event created with a type carries both.
     */
    LOCAL_TIMESTAMP ("lt", "long"),
    // app && moca
    APP_KEY ("appKey", "string"),
    APP_VERSION ("appVersion", "string"),
    INSTANCE_ID ("instance", "string"),
    BIRTHDAY ("birthDay", "long"),
    SESSION ("session", "long"),
    SESSION_LENGTH ("sessionLen", "long"),
    // user
    USER_ID("user", "string"),
    // device
    DEVICE_ID ("deviceId", "string"),
    COUNTRY("country", "string"),
    LANG ("lang", "string"),
    CARRIER ("carrier", "string"),
    OS ("os", "string"),
    OS_VERSION ("osVersion", "string"),
    DEVICE_TYPE ("deviceType", "string"),
    DEVICE_MODEL("deviceModel", "string"),
    DEVICE_NAME("deviceName", "string"),
    LOCATION_STATUS("locationStatus", "string"),
    PUSH_STATUS("pushStatus", "string"),
    MOCA_VERSION("mocaVersion", "string"),
    // high level
    CAMPAIGN ("campaign", "string"),
    SOURCE ("source", "string"),
    VERB ("verb", "string"),
    CATEGORY ("category", "string"),
    ITEM ("item", "string"),
    ITEMS ("items", "array"),
    VALUE ("value", "double"),
    VALUE_2 ("value2", "double"),
    CURRENCY ("currency", "string"),
    TX_ID ("tx_id", "string"),
    // device screen
    SCREEN_WIDTH ("screenWidth", "int"),
    SCREEN_HEIGHT ("screenHeight", "int"),
    SCREEN_SCALE ("screenScale", "double"),
    APP_STATE ("appState", "string"),
    /**
     * Keys from here on may contain dots, such as "push.token"; the dot is simply part of the
     * string returned by getName.
     */
    PUSH_TOKEN ("push.token", "string"),
    PUSH_BADGE ("push.badge", "int"),
    PUSH_ENABLED ("push.enabled", "bool"),
    PUSH_QUIET_TIME ("push.quietTime", "string"),
    PUSH_ALIAS ("push.alias", "string"),
    PUSH_PROVIDER ("push.provider", "string"),
    PUSH_ORIGIN ("push.origin", "string"),
    PUSH_DISPLAYED ("push.displayed", "long"),
    PUSH_RECEIVED ("push.received", "long"),
    PUSH_OPENED ("push.numOpened", "long"),
    LAST_PUSH_T ("push.lastT", "long"),
    EXPERIENCE ("experience", "string"),
    NOTIFICATION_ID ("notificationId", "string"),
    // geo
    PLACE ("place", "string"),
    ZONE ("zone", "string"),
    BEACON ("beacon", "string"),
    GROUP("group", "string"),
    PROXIMITY ("proximity", "string"),
    RSSI ("rssi", "int"),
    LAST_ACTION_T("action.lastT", "long"),
    LAST_SESSION_T("session.lastT", "long"),
    GEO_T("geo.timestamp", "long"),
    GEO_LATITUDE("geo.lat", "double"),
    GEO_LONGITUDE("geo.lon", "double"),
    GEO_ALTITUDE("geo.alt", "double"),
    GEO_ACCURACY("geo.accuracy", "double"),
    GEO_SPEED("geo.speed", "double"),
    GEO_HASH("geo.hash", "string"),
    GEO_BEARING("geo.bearing", "double"),
    GEO_SOURCE("geo.source", "string"),
    GEO_ISO_COUNTRY("geo.country", "string"),
    GEO_REGION("geo.region", "string"),
    GEO_COUNTY("geo.county", "string"),
    GEO_POSTAL_CODE("geo.postalCode", "string"),
    GEO_CITY("geo.city", "string"),
    GEO_CITY_AREA("geo.cityArea", "string"),
    GEO_STREET_ADDRESS("geo.street", "string"),
    // app
    APP_NAME("appName", "string"),
    APP_BUNDLE_ID("app.bundleId", "string"),
    APP_VENDOR_ID("app.vendorId", "string"),
    LOCAL_TIME_ZONE ("ltz", "string"),
    // network
    CARRIER_COUNTRY("carrier.country", "string"),
    NETWORK_NAME("network.name", "string"),
    NETWORK_COUNTRY("network.country", "string"),
    WIFI_IP ("wifi.ip", "string"),
    WIFI_NAME("wifi.name", "string"),
    CONNECTIVITY("connectivity", "string"),
    // sum stats
    SUM_SESSION_LENGTHS("sumSessionLengths", "long"),
    // composite properties (contains multiple simple types)
    TAGS("tags", "object"),
    INSTANCE_CLOUD_TAGS("cloud.tags", "object"),
    BEACONS("beacons", "object"),
    PLACES("places", "object"),
    TOP_LOCATIONS("visits", "object"),
    CUSTOM("custom", "object"),
    // user
    USER_EMAIL("user.email", "string"),
    USER_BIRTH_DATE("user.birthDay", "long"),
    USER_LOGGED_IN("user.logged", "bool"),
    USER_CLOUD_TAGS("user.cloud.tags", "object"),
    VISIT_DWELL_TIME("visit.dwellTime", "long"),
    // ad id
    AD_ID("adid", "string"),
    AD_TRACKING_ENABLED("ad.track", "bool"),
    DISPLAYED("displayed", "int"),
    TAG_NAME("tag", "string"),
    TAG_VALUE("tag_value", "double"),
    TAG_DELTA("tag_delta", "double"),
    // install referrer
    INSTALL_REFERRER("install_referrer", "string"),
    // inapp data
    DIGEST("digest", "string"),
    AB_TEST_GROUP("abTestGroup", "int"),
    /**
     * Event fills seqNo from EventSequenceCounter.shared().next(), so the value rises by one for
     * each event created with a type.
     */
    EVENT_SEQUENCE_COUNTER("seqNo", "long"),
    // beacon telemetry
    TLM_VERSION("tlm.version", "double"),
    TLM_BATTERY_MVOLTS("tlm.batteryMv", "int"),
    TLM_PDU_COUNT("tlm.pduCount", "int"),
    TLM_UPTIME_MS("tlm.uptimeMs", "long"),
    TLM_TEMP_CELSIUS("tlm.tempCelsius", "double"),
    CRM_PROPERTIES("crmProperties", "object"),
    BLE_STATUS("bleStatus", "string"),
    BATTERY_LEVEL("battery.level", "double"),
    BATTERY_STATE("battery.state", "string"),
    EVENT_CUSTOM_PROPS("props", "object"),
    SCREEN_PROGRAMMATIC_NAME("programmaticName", "string"),
    SCREEN_PRETTY_NAME("prettyName", "string"),
    SCREEN_TOTAL_TIME_MS("screenTimeMs", "long"),
    FIRE_REASON("fireReason","string")
    ;

    /**
     * The storage key returned by getName, fixed for each constant.
     */
    private final String _name;
    /**
     * The type label returned by getDataType.
     */
    private final String _datatype;

    /**
     * Each constant passes its key first and its type label second.
     */
    Dimension(String dim, String type) {
        _name = dim;
        _datatype = type;
    }

    /**
     * Returns the label only; Event.setAll and setProperties store any value under a dimension
     * without consulting it.
     */
    public  String getDataType() {
        return _datatype;
    }

    public String getName() {
        return _name;
    }
}
