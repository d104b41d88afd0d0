/*
 * Bundles what one background download is handed, including the SharedData and the listener; the
 * fields are package-private and assigned directly by code in this package.
 */
package com.velteno.libterms.http;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;

/**
 * What a TermsConfigAsyncTask needs for one download.
 */
final class TermsConfigAsyncTaskParams {
    String endpoint;
    String sdkVersion;
    String appId;
    boolean preCoppa;
    Integer complianceVersion;
    Terms.TermsComplianceLevel complianceLevel;
    TermsConfigController.TermsConfigControllerListener listener;
    SharedData sharedData;
    String acceptLanguage;
}
