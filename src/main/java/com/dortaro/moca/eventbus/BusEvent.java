package com.dortaro.moca.eventbus;

import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bus event object. Event has names, date and properties to allow for some granularity in event
 * subscription.
 */
public class BusEvent {

    private String eventName;
    /**
     * Held weakly so an event does not keep its object alive; getEventObject may return null once
     * the object is collected.
     */
    private WeakReference<Object> eventObjectWeakReference;
    private final Date eventDate;
    private Map<String, Object> props;

    /**
     * Create bus event object having and name and date. Name is used by EventBus as a key to map event to
     * subscribers. It is convenient to have a date to perform some further event-processing (e.g. discarding
     * old events).
     *
     * @param eventName Event name.
     */
    public BusEvent(final String eventName) {
        // The creation time is fixed here; equals and the bus buffer expiry both compare against
        // it.
        this.eventName = eventName;
        this.eventDate = new Date();
    }

    /**
     * Deserialize bus event object. Expects to receive event containing resourceKey and event props.
     *
     * @param jsonEvent Serialized event.
     * @param dataStore Store used to look up the event object by resource key.
     * @return Deserialized event or null on failure.
     */
    public static BusEvent fromJSON(final JSONObject jsonEvent, final MOCADataStore dataStore) {

        if (jsonEvent == null || dataStore == null) {
            MLog.e("Cannot deserialize BusEvent. Json or Store is null");
            return null;
        }

        // A missing eventName makes getString throw, and any failure in the lookup or map
        // conversion also yields null.
        try {
            // eventName -> used as a key to find subscribers to handle event calling
            // props -> optional map with event properties
            // resourceKey -> optional key of the event object in the data store
            final String eventName = jsonEvent.getString("eventName");
            final JSONObject props = jsonEvent.optJSONObject("props");
            // optString does not return null for a missing key, so the store lookup below always
            // runs.
            final String resourceKey = jsonEvent.optString("resourceKey");

            Object mocaObject = dataStore.getMocaResource(resourceKey);
            BusEvent busEvent = new BusEvent(eventName);
            busEvent.setEventObject(mocaObject);

            if (props != null) {
                Map<String, Object> propsMap = JsonUtils.toMap(props);
                busEvent.setProps(propsMap);
            }

            return busEvent;
        } catch (JSONException e) {
            MLog.e("JSON Exception, Cannot deserialize BusEvent: " + e.getMessage());
        } catch (Exception e) {
            MLog.e("Cannot deserialize BusEvent: " + e.getMessage());
        }

        return null;
    }

    /**
     * Add prop to the event props map.
     *
     * @param key String key.
     * @param value Value object.
     */
    public void addProp(final String key, final Object value) {

        // Null or empty keys are ignored without error.
        if (key == null || key.isEmpty()) {
            return;
        }

        if (this.props == null) {
            // Created lazily, so props stays null for events that never get a prop.
            this.props = new HashMap<>();
        }

        // A null value removes the prop.
        if (value == null) {
            this.props.remove(key);
            return;
        }

        this.props.put(key, value);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BusEvent busEvent = (BusEvent) o;

        // Events created in different milliseconds are never equal, even with the same name and
        // props.
        if (!eventDate.equals(busEvent.eventDate)) return false;
        if (!eventName.equals(busEvent.eventName)) return false;

        // One null and one non-null props map count as unequal; the event object is not compared.
        if (props != null && props.equals(busEvent.props)) {
            return true;
        } else if (props == null && busEvent.props == null) {
            return true;
        } else {
            return false;
        }
    }

    public Date getEventDate() {
        return eventDate;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventObject() {

        if (eventObjectWeakReference == null) {
            return null;
        }

        return eventObjectWeakReference.get();
    }

    /**
     * Get prop value.
     *
     * @param key String key.
     * @return Returns the value object or null if prop not found.
     */
    public Object getProp(final String key) {
        if (props == null || key == null || key.isEmpty()) {
            return null;
        }

        return props.get(key);
    }

    @Override
    public int hashCode() {
        int result = eventDate.hashCode();
        result = 31 * result + eventName.hashCode();
        result = 31 * result + (props != null ? props.hashCode() : 0);
        return result;
    }

    public void setEventObject(Object object) {
        eventObjectWeakReference = new WeakReference<>(object);
    }

    /**
     * Keeps the given map itself, so later addProp calls modify that same map.
     */
    public void setProps(Map<String, Object> props) {
        this.props = props;
    }

    /**
     * Serialize event.
     *
     * @return Serialized event.
     */
    public JSONObject toJSON() {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", eventName);

            if (eventObjectWeakReference != null) {
                final Object object = eventObjectWeakReference.get();
                // Only MOCARegion objects are written as a resourceKey; any other event object is
                // left out of the JSON.
                if (object != null && object instanceof MOCARegion) {
                    jsonObject.put("resourceKey", ((MOCARegion) object).getResourceKey());
                }
            }

            jsonObject.put("eventDateMs", String.valueOf(eventDate.toString()));

            if (props != null) {
                final JSONObject jsonProps = new JSONObject(props);
                jsonObject.put("props", jsonProps);
            }

            return jsonObject;
        } catch (JSONException e) {
            final String errorMsg = "Event JSON Serialization failed!";
            MLog.e(errorMsg);
            // On failure an empty object is returned, never null.
            return new JSONObject();
        }
    }
}
