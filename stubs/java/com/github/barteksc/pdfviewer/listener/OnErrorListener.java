/*
 * Stand-in for barteksc android-pdf-viewer: told when a document cannot be loaded.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
