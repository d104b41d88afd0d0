/*
 * Declares a two-step download contract: initWithConfig fixes the endpoint, client identity,
 * compliance settings and the SharedData to use, then startDownloadTermsConfig runs a download and
 * hands the listener either a TermsConfig or a failure message.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

/**
 * Downloads the terms configuration from the terms server.
 */
public interface TermsConfigController {

    interface TermsConfigControllerListener {
        void termsDownloadFailed(String message);

        void termsDownloaded(TermsConfig termsConfig);
    }

    TermsConfig getCurrentTermsConfig();

    void initWithConfig(String endpoint, String sdkVersion, String appId, SharedData sharedData,
            boolean preCoppa, Integer complianceVersion, Terms.TermsComplianceLevel complianceLevel,
            Activity activity, String acceptLanguage);

    void startDownloadTermsConfig(TermsConfigControllerListener listener);
}
