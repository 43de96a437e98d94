/*
 * Builds a single analytics event held as a PropertyContainer of dimension values. Creating an
 * event from a type stamps it with an id, timestamps, app, instance, session, user, ad id,
 * connectivity, sequence number and OS details taken from the running MOCA instance. Wrapping an
 * existing container adds none of these. Fluent setters then add properties, custom key/value
 * pairs go into one map under the "props" key, and serialize hands out a read-only container.
 */
package com.dortaro.moca.core;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.NetworkUtils;
import com.dortaro.moca.utils.SystemInfo;
import com.dortaro.moca.utils.UUIDs;

import java.util.HashMap;
import java.util.Map;

/**
 * Representation of Event
 */
public class Event {

    /**
     * The backing store for every property; the container given to Event(PropertyContainer) is
     * used as-is rather than copied.
     */
    private PropertyContainer _props;

    public static Event create(String eventType) {
        return new Event(eventType);
    }

    public static Event create(PropertyContainer pContainer) {
        return new Event(pContainer);
    }

    public static Event create(String eventType, Map<Dimension, Object> properties) {
        return new Event(eventType, properties);
    }

    /**
     * Throws when the type is null or no MOCA instance is available, before any property is
     * written.
     */
    public Event(String eventType) {

        if ( eventType == null ) throw new IllegalArgumentException("Event type must not be null");
        MOCAInstance instance = MOCA.getLibContext().getInstance();
        if (instance == null ) throw new IllegalStateException("Instance is not available");

        _props = new PropertyContainer();
        final String uuid = UUIDs.newUUIDAsStringBase64();
        _props.setProperty(Dimension.EVENT_ID, uuid);
        _props.setProperty(Dimension.TYPE, eventType);
        _props.setProperty(Dimension.TIMESTAMP, System.currentTimeMillis());
        _props.setProperty(Dimension.LOCAL_TIMESTAMP, SystemInfo.getLocalTimestampNow());
        _props.setProperty(Dimension.APP_KEY, MOCA.getAppKey());
        _props.setProperty(Dimension.APP_VERSION, SystemInfo.getAppVersion());
        _props.setProperty(Dimension.INSTANCE_ID, instance.getId());
        _props.setProperty(Dimension.SESSION, instance.getSessionNumber());
        _props.setProperty(Dimension.BIRTHDAY, instance.getBirthDay().getTime());
        final MOCAUser user = instance.getUser();
        _props.setProperty(Dimension.USER_ID, (user != null) ? user.getId() : null);
        // The instance is cast to Instance to read the ad id, so a MOCAInstance of any other class
        // fails here with ClassCastException.
        _props.setProperty(Dimension.AD_ID, ((Instance) instance).getAdId());
        _props.setProperty (Dimension.CONNECTIVITY,
                NetworkUtils.getCurrentConnectivity().name());

        // Each call takes the next sequence number and persists it, so every event built this way
        // uses up one number.
        _props.setProperty(Dimension.EVENT_SEQUENCE_COUNTER, EventSequenceCounter.shared().next());

        // we also add default OS and OS version to every event
        _props.setProperty (Dimension.OS, SystemInfo.getSystemName());
        _props.setProperty (Dimension.OS_VERSION, SystemInfo.getSystemVersion());
    }

    public Event(PropertyContainer pContainer) {
        _props = pContainer;
    }

    /**
     * The map is applied after all defaults have been written. A properties map holding TYPE is
     * therefore written after the eventType argument.
     */
    public Event(String eventType, Map<Dimension, Object> properties) {
        this(eventType);
        if (properties != null) setAll(properties);
    }

    /**
     * Returns the stored custom map, or a new empty HashMap when none is stored yet; the callers
     * store it back so that a new map is kept.
     */
    private Map<String, Object> getCustomPropsMap() {
        Map<String, Object> res = _props.getMapProperty(Dimension.EVENT_CUSTOM_PROPS.getName());
        if (res == null){
            res = new HashMap<>();
        }
        return res;
    }

    public Object get(Dimension dim) {
        return _props.getProperty(dim);
    }

    public String getId() {
        return _props.getStringProperty(Dimension.EVENT_ID);
    }

    /**
     * Looks up by the key string, whereas get passes the Dimension itself.
     */
    public String getString(Dimension dim) {
        return _props.getStringProperty(dim.getName());
    }

    /**
     * Returns 0 when no timestamp is stored, as in a container wrapped without the defaults.
     */
    public Long getTimestamp() {
        return _props.getLongProperty(Dimension.TIMESTAMP, 0L);
    }

    public String getVerb() {
        return _props.getStringProperty(Dimension.VERB);
    }

    /**
     * Each call builds a new ImmutablePropertyContainer from the current properties; its setters
     * throw IllegalStateException.
     */
    public PropertyContainer serialize() {
        return new ImmutablePropertyContainer(_props);
    }

    public void setAll(Map<Dimension, Object> props) {
        for (Map.Entry<Dimension, Object> entry : props.entrySet()) {
            // FIXME: check type
            _props.setProperty(entry.getKey(), entry.getValue());
        }
    }

    public Event setCategory(String category) {
        _props.setProperty(Dimension.CATEGORY, category);
        return this;
    }

    public Event setCurrency(String currency) {
        _props.setProperty(Dimension.CURRENCY, currency);
        return this;
    }

    public Event setCustomProperties(Map<String, Object> props) {
        Map<String, Object> customProps = getCustomPropsMap();
        customProps.putAll(props);
        // Storing the map back is what keeps it when getCustomPropsMap has just created it.
        _props.setProperty(Dimension.EVENT_CUSTOM_PROPS.getName(), customProps);
        return this;
    }

    /**
     * For example, calling setCustomProperty("plan", "gold") on an event with no custom map stores
     * props = {plan=gold}.
     */
    public Event setCustomProperty(String key, Object value) {
        Map<String, Object> customProps = getCustomPropsMap();
        customProps.put(key, value);
        _props.setProperty(Dimension.EVENT_CUSTOM_PROPS.getName(), customProps);
        return this;
    }

    public Event setItem(String item) {
        _props.setProperty(Dimension.ITEM, item);
        return this;
    }

    /**
     * Stored under ITEMS, whose label is "array".
     */
    public Event setItems(Object[] items) {
        _props.setProperty(Dimension.ITEMS, items);
        return this;
    }

    public Event setProperties(Map<Dimension, Object> properties) {
        for (Dimension dim : properties.keySet()) {
            _props.setProperty(dim, properties.get(dim));
        }
        return this;
    }

    public Event setValue(Number value) {
        _props.setProperty(Dimension.VALUE, value);
        return this;
    }

    public Event setValue2(Number value) {
        _props.setProperty(Dimension.VALUE_2, value);
        return this;
    }

    public Event setVerb(String verb) {
        _props.setProperty(Dimension.VERB, verb);
        return this;
    }
}
