/*
 * Tracks in-flight Retrofit calls in a process-wide singleton and tells registered listeners when
 * a call starts, finishes or is cancelled. Callers report each change through startCall,
 * finishCall or cancelCall, and listeners hear of it only when the tracked list actually changes.
 * enqueueSingletonCall works on its own: it uses a static list of URLs to allow at most one
 * in-flight call per exact URL.
 */
package com.dalvonex.appmovil.api;

import android.app.ProgressDialog;
import android.util.Log;

import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class CallHandler {

    public interface CallHandlerListener {

        void startedCall(Call call);
        void finishedCall(Call call);
        void cancelledCall(Call call);
    }

    private ProgressDialog progressDialog;
    private final List<Call> calls;
    private final List<CallHandlerListener> listeners;
    private static CallHandler instance;
    /**
     * Holds the full request URLs, query string included, of calls enqueued through
     * enqueueSingletonCall whose callbacks have not yet finished.
     */
    private static final List<String> singletonCalls = new ArrayList<>();

    public enum Changes {
        START,
        FINISH,
        CANCEL
    }

    private CallHandler() {

        this.calls = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    public static CallHandler getInstance() {

        if (instance == null) {
            instance = new CallHandler();
        }

        return instance;
    }

    private void notifyChange(Changes change, Call call) {

        // If one listener throws, the exception is logged and the remaining listeners are still
        // notified.
        for (CallHandlerListener listener : new ArrayList<>(listeners)) {
            try {
                switch (change) {
                    case START:
                        listener.startedCall(call);
                        break;
                    case FINISH:
                        listener.finishedCall(call);
                        break;
                    case CANCEL:
                        listener.cancelledCall(call);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("CallHandler", "Listener notification failed", e);
            }
        }
    }

    public void addCallHandlerListener(CallHandlerListener listener) {
        listeners.add(listener);
    }

    /**
     * Does nothing if the call is not tracked, so cancelling twice sends only one CANCEL. With
     * cancelAll set, every call still tracked after this one is removed is then cancelled through
     * Call.cancel and dropped.
     */
    public void cancelCall(Call call, boolean cancelAll) {
        String url = call.request().url().toString();

        if (calls.contains(call)) {
            calls.remove(call);
            notifyChange(Changes.CANCEL, call);
            if (cancelAll)
                clearAll();
        }
    }

    /**
     * Listeners get no CANCEL notice for the calls dropped here.
     */
    public void clearAll() {

        for (Call call : calls) {
            call.cancel();
        }

        calls.clear();
    }

    public void finishCall(Call call) {
        String url = call.request().url().toString();
        if (calls.contains(call)) {
            calls.remove(call);
            notifyChange(Changes.FINISH, call);
        }
    }

    public int getActiveCallsCount() {

        return calls.size();
    }

    public void removeCallHandlerListener(CallHandlerListener listener) {
        listeners.remove(listener);
    }

    /**
     * A call that is already tracked is neither added twice nor announced again.
     */
    public void startCall(Call call) {
        String url = call.request().url().toString();
        if (!calls.contains(call)) {
            calls.add(call);
            notifyChange(Changes.START, call);
        }
    }

    public static boolean enqueueSingletonCall(Call call , final BaseCallback callback) {
        final String callUrl =  call.request().url().toString();

        // Example: while a request to Blog?idioma=es is pending, a second call with that exact URL
        // returns false and its callback is never invoked. A different idioma value gives a
        // different URL, so that call is enqueued.
        if (!singletonCalls.contains(callUrl)) {
            singletonCalls.add(callUrl);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    callback.onFailure(call,t);
                    singletonCalls.remove(callUrl);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The URL is removed only after the callback returns, so a callback that
                    // enqueues the same URL again from here gets false.
                    callback.onResponse(call,response);
                    singletonCalls.remove(callUrl);
                }
            });
            return true;
        }
        return false;
    }
}
