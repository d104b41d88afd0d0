/*
 * Builds the Terms object for callers, and every call constructs a new TermsImpl, so no instance
 * is shared between calls; the five-argument overload forwards a null package name to the
 * six-argument one.
 */
package com.velteno.libterms;

import android.app.Activity;

/**
 * Creates the {@link Terms} implementation.
 */
public final class TermsFactory {

    private TermsFactory() {}

    public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
            Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig) {
        return getInstance(activity, listener, preCoppa, complianceLevel, uiConfig, null);
    }

    public static Terms getInstance(Activity activity, TermsListener listener, boolean preCoppa,
            Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, String packageName) {
        return new TermsImpl(activity, listener, preCoppa, complianceLevel, uiConfig, packageName);
    }
}
