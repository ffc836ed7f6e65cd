/*
 * Passes upload progress to a Swing progress bar and carries a cancel request from the UI back to
 * the uploading thread.
 */
package ru.dz.roomteem.upload;

import java.awt.EventQueue;

import javax.swing.JProgressBar;

/**
 * Connects an uploader to a progress bar and carries a cancel request back to it.
 */
public class ProgressCallback {

    private JProgressBar progressBar;

    /**
     * Volatile so that a cancel set on the UI thread is seen by the uploading thread. Nothing ever
     * clears it.
     */
    private volatile boolean cancelRequested = false;

    public void setProgressIndicator(JProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void requestCancel() {
        cancelRequested = true;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void setProgress(final int done, final int total) {
        // The bar is copied to a local, so the null check and the queued update use the same bar.
        // Without a bar, progress is dropped.
        final JProgressBar bar = progressBar;
        if( null == bar ) return;

        // Swing components must be changed on the event dispatch thread, so the update is queued
        // there.
        EventQueue.invokeLater( new Runnable() {

            @Override
            public void run() {
                bar.setMaximum(total);
                bar.setValue(done);
            }
        });
    }

}
