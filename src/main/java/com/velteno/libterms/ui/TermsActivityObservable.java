package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Tells Terms what the user did in the TermsActivity.
 */
public final class TermsActivityObservable extends Observable {

    public enum Events {
        DIALOG_ACCEPT_WAS_PRESSED
    }

    private static final TermsActivityObservable instance = new TermsActivityObservable();

    private Integer ageOnAcceptance;

    public static TermsActivityObservable getInstance() {
        return instance;
    }

    /** The age the user gave on accepting, or null when no age was asked. */
    public Integer getAgeOnAcceptance() {
        return ageOnAcceptance;
    }

    public void acceptWasPressed(Integer age) {
        ageOnAcceptance = age;
        setChanged();
        notifyObservers(Events.DIALOG_ACCEPT_WAS_PRESSED);
    }
}
