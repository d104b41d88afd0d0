/*
 * Immutable bundle of one download request: activity, SharedData, server URL, preCoppa flag and
 * compliance level, in final package-private fields read by the download controller in this
 * package.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

/**
 * What TermsImpl asks a download for.
 */
public final class TermsConfigurationRequestParameters {
    final Activity activity;
    final SharedData sharedData;
    final String serverUrl;
    final boolean preCoppa;
    final Terms.TermsComplianceLevel complianceLevel;

    public TermsConfigurationRequestParameters(Activity activity, SharedData sharedData,
            String serverUrl, boolean preCoppa, Terms.TermsComplianceLevel complianceLevel) {
        this.activity = activity;
        this.sharedData = sharedData;
        this.serverUrl = serverUrl;
        this.preCoppa = preCoppa;
        this.complianceLevel = complianceLevel;
    }
}
