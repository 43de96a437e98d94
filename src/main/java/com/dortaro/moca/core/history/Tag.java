/*
 * Holds one named numeric tag with its creation and modification times. A tag can be built empty,
 * from a PropertyContainer or from JSON, and serialize writes it back out under the same four
 * keys. Whole-number increments change the value and stamp modifiedAt with the current time.
 * updateValue changes the value by parsing a text command and leaves modifiedAt to the caller.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.core.MOCATag;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag implements MOCATag {
    private final String INVALID_CHARS = ".[]@(){}\"'%";

    private long modifiedAt;
    private long createdAt;
    private double value;
    private String name;

    public Tag() {

    }

    /**
     * Reads the same four keys that serialize writes, so a serialized tag round-trips through this
     * constructor.
     */
    public Tag(PropertyContainer container) {
        name = container.getStringProperty("name");
        modifiedAt = container.getLongProperty("modifiedAt");
        createdAt = container.getLongProperty("createdAt");
        value = container.getDoubleProperty("value");
    }

    /**
     * Returns null instead of a partly filled tag when any of the four keys is missing or has the
     * wrong type, and logs the JSON error.
     */
    public static Tag createFromJson(JSONObject json) {
        Tag t = new Tag();
        try {
            t.name = json.getString("name");
            t.modifiedAt = json.getLong("modifiedAt");
            t.createdAt = json.getLong("createdAt");
            t.value = json.getDouble("value");
        } catch (JSONException e) {
            MLog.e("Invalid TAG json " + e.getMessage());
            return null;
        }

        return t;
    }

    /**
     * Yields null for any parse failure, including a null argument, because the exception from
     * trim is caught too; surrounding spaces are ignored.
     */
    private static Double scanDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public long getModifiedAt() {
        return modifiedAt;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getValue() {
        return value;
    }

    public void inc() {
        value += 1.0;
        modifiedAt = System.currentTimeMillis();
    }

    public void incBy(long incBy) {
        value += (double)incBy;
        modifiedAt = System.currentTimeMillis();
    }

    public PropertyContainer serialize() {
        PropertyContainer container = new PropertyContainer();
        container.setProperty("name", name);
        container.setProperty("modifiedAt", modifiedAt);
        container.setProperty("createdAt", createdAt);
        container.setProperty("value", value);
        return container;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Tag{");
        sb.append(" name='").append(name).append('\'');
        sb.append(", modifiedAt=").append(modifiedAt);
        sb.append(", createdAt=").append(createdAt);
        sb.append(", value=").append(value);
        sb.append('}');
        return sb.toString();
    }

    /**
     *
     * @return true if parsing was successful
     */

    public boolean updateValue(String updateString) {
        // A leading "+" adds, "-" subtracts, and "=" or a leading digit replaces; with value 3,
        // "+2.5" gives 5.5, "-1" gives 2 and "7" gives 7. Null, empty or unparseable text, or any
        // other first character, returns false and leaves the value unchanged.
        if (updateString == null) {
            return false;
        }
        updateString = updateString.trim();
        if (updateString.startsWith("+")) {
            Double d = scanDouble(updateString.substring(1));
            if (d != null) {
                value += d;
                return true;
            }
        } else if (updateString.startsWith("-")) {
            Double d = scanDouble(updateString.substring(1));
            if (d != null) {
                value -= d;
                return true;
            }
        } else if (updateString.startsWith("=") || (!updateString.isEmpty() && Character.isDigit(updateString.charAt(0)))) {
            Double d = scanDouble(updateString.startsWith("=") ? updateString.substring(1) : updateString);
            if (d != null) {
                value = d;
                return true;
            }
        }

        // No match

        return false;
    }

}
