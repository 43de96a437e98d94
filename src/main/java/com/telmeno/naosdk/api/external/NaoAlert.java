package com.telmeno.naosdk.api.external;

/**
 * An alert fired by a geofence: its name and the content given to the application.
 */
public final class NaoAlert {
    public final String name;
    public final String content;

    public NaoAlert(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return this.name;
    }

    public String getContent() {
        return this.content;
    }
}
