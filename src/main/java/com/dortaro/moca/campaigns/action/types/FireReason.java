/*
 * Lists why an action was fired, each with the name used when exporting it; fromString maps such a
 * name back to its constant.
 */
package com.dortaro.moca.campaigns.action.types;

public enum  FireReason {

    MOCAFiredByTrigger ("FiredByTrigger"),
    MOCAFiredByNotificationClicked ("FiredByNotificationClicked"),
    MOCAFiredByRemotePushReceived ("FiredByRemotePushReceived"),
    MOCAFiredForced ("FiredForced");

    private final String exportName;

    FireReason(String exportName) {
        this.exportName = exportName;
    }

    public static FireReason fromString(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                // Each constant name is its export name prefixed with "MOCA", so "FiredByTrigger"
                // becomes MOCAFiredByTrigger; an unknown name gives null instead of an exception.
                return valueOf("MOCA" + str);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
        return null;
    }

    public String getExportName() {
        return exportName;
    }
}
