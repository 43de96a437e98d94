package com.dortaro.moca;

import com.dortaro.moca.utils.logger.MLog;

/**
 * Reports the warnings of the SDK's services.
 */
public final class MOCAServiceCallback {

    private MOCAServiceCallback() { }

    public static void onWarning(IMOCAStatus.Warning warning, String description) {
        MLog.w("MOCA service warning " + warning + ": " + description);
    }
}
