/*
 * Shared state for timed file replays. The constructor resolves filePath under the app's external
 * .nao directory and builds a main-looper Handler, and schedule starts a fresh Timer running the
 * subclass's task at a fixed rate. Subclasses keep position and running, using -1 as the stopped
 * position.
 */
package app.replay;

import android.content.ContextWrapper;
import android.os.Handler;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ReplayBase<ExternalClient> {

    public ExternalClient listener;
    public Handler handler;
    public Timer timer;

    public int position;
    public boolean running;

    public String filePath;

    public abstract String getFileName();
    public abstract int getInitialDelay();
    public abstract int getPeriod();
    public abstract TimerTask createTask();

    public abstract boolean start();
    public abstract void stop();

    public ReplayBase(ExternalClient listener, ContextWrapper ctx) {

        File eDir = ctx.getExternalFilesDir(".nao");
        this.handler = new Handler(ctx.getApplicationContext().getMainLooper());

        this.running = false;
        // getFileName runs during construction, before subclass fields are set, so each
        // implementation returns a constant, e.g. nao.kml.
        this.filePath = new File(eDir, getFileName()).getAbsolutePath();
        this.listener = listener;
    }

    public boolean schedule() {
        timer = new Timer();
        timer.scheduleAtFixedRate(createTask(), getInitialDelay(), getPeriod());
        return true;
    }
}
