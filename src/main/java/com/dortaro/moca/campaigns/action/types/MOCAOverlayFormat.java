/*
 * Maps the names "popup" and "fullscreen" to overlay formats, and toString gives that name back.
 */
package com.dortaro.moca.campaigns.action.types;

import com.dortaro.moca.utils.logger.MLog;

public enum MOCAOverlayFormat {
    FULLSCREEN("fullscreen"),
    POP_UP("popup");

    private String type;

    MOCAOverlayFormat(String type) {
        this.type = type;
    }

    public static MOCAOverlayFormat fromString(String str) {
        if (POP_UP.toString().equals(str)) {
            return POP_UP;
        } else if (FULLSCREEN.toString().equals(str)) {
            return FULLSCREEN;
        }

        // Unknown or null input, for example "Popup", is logged and falls back to full screen.
        MLog.e("Unable to recognize overlay format " + str + ". Fallback to FULLSCREEN");
        return FULLSCREEN;
    }

    @Override
    public String toString() {
        return this.type;
    }
}
