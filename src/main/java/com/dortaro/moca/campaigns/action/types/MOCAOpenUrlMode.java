/*
 * Maps the names "inApp" and "externally" to URL opening modes, and toString gives that name back.
 */
package com.dortaro.moca.campaigns.action.types;

import com.dortaro.moca.utils.logger.MLog;

public enum MOCAOpenUrlMode {
    MOCAOpenUrlModeInApp ("inApp"),

    MOCAOpenUrlModeExternally ("externally");

    private final String name;

    MOCAOpenUrlMode(String name) {
        this.name = name;
    }



    /**
     * The comparison is exact and case-sensitive; any other value, null included, is logged and
     * treated as in-app rather than rejected.
     */
    public static MOCAOpenUrlMode fromString(final String name) {
        if(MOCAOpenUrlModeExternally.toString().equals(name)) {
            return MOCAOpenUrlModeExternally;
        } else if (MOCAOpenUrlModeInApp.toString().equals(name)) {
            return MOCAOpenUrlModeInApp;
        }
        MLog.e("Unrecognized MOCAOpenUrlMode '" + name + "'. Using default -> `MOCAOpenUrlModeInApp`");
        return MOCAOpenUrlModeInApp;
    }

    @Override
    public String toString() {
        return name;
    }
}
