/*
 * Process-wide singleton that tells observers such as TermsActivity that a terms download
 * finished. The success flag is set apart from the notification, so setDownloadWasSuccessful must
 * run before notifyEvent for observers to read the right result.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Tells the terms UI that a terms configuration download has finished.
 */
public final class TermsObservable extends Observable {

    public enum Events {
        TERMS_DOWNLOAD_FINISHED
    }

    private static final TermsObservable instance = new TermsObservable();

    private boolean downloadWasSuccessful;

    public static TermsObservable getInstance() {
        return instance;
    }

    public boolean getDownloadWasSuccessful() {
        return downloadWasSuccessful;
    }

    public void setDownloadWasSuccessful(boolean downloadWasSuccessful) {
        this.downloadWasSuccessful = downloadWasSuccessful;
    }

    public void notifyEvent(Events event) {
        // Without setChanged, Observable would skip notifying.
        setChanged();
        notifyObservers(event);
    }
}
