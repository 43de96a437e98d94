/*
 * Resolves the log directory, the ".nao" subdirectory of the app's external files, and the log
 * file path inside it, through the application context.
 */
package app.device.net;

import android.content.Context;

import java.io.File;

public class LogFileLocator {

    public Context context;

    public LogFileLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getLogDirectory() {
        return this.context.getExternalFilesDir(".nao").getAbsolutePath() + File.separator;
    }

    public String getLogFilePath() {
        return getLogDirectory() + "naoServices.naolog";
    }
}
