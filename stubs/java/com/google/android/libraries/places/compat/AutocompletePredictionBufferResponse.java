/*
 * Stand-in for Google Places' AutocompletePredictionBufferResponse (see Places): the predictions
 * of one query.
 */
package com.google.android.libraries.places.compat;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {
    private final List<AutocompletePrediction> predictions;
    private boolean closed;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        return iterator();
    }

    /**
     * Only sets the flag; items stay readable after closing, unlike Google Play services, whose
     * buffer can't be read once released.
     */
    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void release() {
        close();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
