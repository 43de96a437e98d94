/*
 * Wraps the key/value payload of a received push in a Bundle and gives typed reads of its fields,
 * plus a campaign action parsed on first use. Both constructors end up holding a Bundle. The Map
 * constructor copies each entry into it as a string. That same Bundle is the only thing written to
 * a Parcel. The creator rebuilds a message from it with the library context taken from MOCA, so
 * the cached action is not carried across and is parsed again on demand.
 */
package com.dortaro.moca.remotepushnotifications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.MOCAAction;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.action.ActionFactory;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable {

    /**
     * Field names of a push message with Moca content
     */
    public static final String FIELD_ACTION = "com.moca.push.action";
    /**
     * The presence of this key alone makes isCommand true, and its value is the command text
     * handed on by getCommand.
     */
    public static final String FIELD_COMMAND = "com.moca.push.cmd";
    public static final String FIELD_SEGMENT = "com.moca.push.segment";
    public static final String FIELD_PUSH_ID = "push_id";
    public static final String FIELD_ALERT = "alert";
    public static final String FIELD_TITLE = "title";
    /**
     * Holds whole seconds since the Unix epoch as a decimal string; read only by isExpired.
     */
    public static final String FIELD_EXPIRATION = "expiration";
    public static final String FIELD_SUBTITLE = "subtitle";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_SUBJECT = "subject";
    /**
     * Private, unlike the other keys; read only through getMediaUrl.
     */
    private static final String FIELD_MEDIA_URL = "com.moca.mediaurl";
    public static final String FIELD_CATEGORY = "category";

    private final MOCA.LibContext libContext;
    private final Bundle data;

    /**
     * Cache for getAction; it stays null while the factory returns null or throws, so each later
     * call tries the parse again.
     */
    private Action action;

    public PushMessage(final Bundle data, final MOCA.LibContext libContext) {
        this.data = data;
        this.libContext = libContext;
    }

    /**
     * The map itself is not kept; every entry is copied into a fresh Bundle as a string value.
     */
    public PushMessage(final Map<String, String> data, final MOCA.LibContext libContext) {
        this.libContext = libContext;
        final Bundle b = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            b.putString(entry.getKey(), entry.getValue());
        }
        this.data = b;
    }

    public Action getAction() {
        try {
            if (action == null) {
                // Any exception from the factory is caught below, logged and turned into a null
                // result instead of propagating.
                action = ActionFactory.actionFromRemotePushNotification(this, libContext);
            }
            return action;
        } catch (final Exception e) {
            MLog.e("Parse action from push failed", e);
            return null;
        }
    }

    public JSONObject getActionJson() {
        try {
            final String data = this.data.getString(FIELD_ACTION);
            // A missing key yields null without parsing, and text that is not a JSON object also
            // ends as null through the catch.
            return data != null ? new JSONObject(data) : null;
        } catch (final JSONException e) {
            MLog.e("Invalid MOCA action json received in push", e);
            return null;
        }
    }

    /**
     * @return the notification body text.
     */
    public String getAlert() {
        // Falls back to the 'message' key when 'alert' is absent.
        final String alert = data.getString(FIELD_ALERT);
        return alert != null ? alert : data.getString(FIELD_MESSAGE);
    }

    public String getCategory() {
        return data.getString(FIELD_CATEGORY);
    }

    public String getCommand() {
        return this.data.getString(FIELD_COMMAND);
    }

    public String getMOCANotificationId() {
        return data.getString(FIELD_PUSH_ID);
    }

    public String getMediaUrl() {
        return data.getString(FIELD_MEDIA_URL);
    }

    public String getSegmentId() {
        return data.getString(FIELD_SEGMENT);
    }

    public String getSubject() {
        return data.getString(FIELD_SUBJECT);
    }


    public String getSubtitle() {
        final String subtitle = data.getString(FIELD_SUBTITLE);
        // Unlike getTitle, this never returns null: a missing subtitle becomes an empty string.
        return subtitle == null ? "" : subtitle;
    }

    public String getTitle() {
        return data.getString(FIELD_TITLE);
    }

    public boolean hasUserMessage() {
        // True when either the alert key or the message key is present, because getAlert falls
        // back from one to the other.
        return this.getAlert() != null;
    }

    /**
     * @return True if this message is a command message.
     */
    public boolean isCommand() {
        return this.data.getString(FIELD_COMMAND) != null;
    }

    public boolean isCustomAction() {
        final MOCAAction ma = this.getAction();
        // Parses the action if needed, then compares its caption to "custom action" ignoring case,
        // so "Custom Action" also matches.
        return (ma != null && "custom action".equalsIgnoreCase(ma.getCaption()));
    }

    /**
     * Check if indicated expiration time, given in seconds since Unix epoch, has passed.
     * @return True if expiration time has passed, false otherwise including malformed times.
     */
    public boolean isExpired() {
        final String expirationMillisAsString = data.getString(FIELD_EXPIRATION);
        if (!Strings.isEmpty(expirationMillisAsString)) {
            MLog.v("Notification expiration time is \"" + expirationMillisAsString + "\"");
            try {
                final long unixEpoch = Long.parseLong(expirationMillisAsString);
                // Seconds are scaled to milliseconds before comparing with the clock; for example
                // "100" becomes 100000 ms, long past, so the message counts as expired. Null,
                // empty or non-numeric text returns false.
                return (unixEpoch * 1000) < System.currentTimeMillis();
            } catch (NumberFormatException nfe) {
                MLog.v("Ignoring malformed expiration time: " + nfe.getMessage());
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushMessage> CREATOR
            = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(final Parcel in) {
            // The message is rebuilt with the global library context, not the one it was created
            // with.
            return new PushMessage(in.readBundle(), (MOCA.LibContext) MOCA.getLibContext());
        }

        @Override
        public PushMessage[] newArray(final int size) {
            return new PushMessage[size];
        }
    };
}
