/*
 * Builds Android ACTION_VIEW intents that open the terms of service, privacy policy or EULA. Each
 * builder prefers the URL held in the downloaded TermsConfig and falls back to a
 * "velteno_"-prefixed string resource in the given package. The config, context and package name
 * are fixed at construction and shared by all three builders.
 */
package com.velteno.libterms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.libterms.model.TermsConfig;

public final class TermsTextIntentProvider {
    private final TermsConfig termsConfig;

    private final Context context;
    private final String packageName;

    /**
     * termsConfig may be null; every builder then goes straight to the resource fallback.
     */
    public TermsTextIntentProvider(TermsConfig termsConfig, Context context, String packageName) {
        this.termsConfig = termsConfig;
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Looks up a string resource named "velteno_" + name in packageName; returns null when no
     * such resource exists (identifier 0).
     */
    private String getLocalisedString(Context context, String name)
    {
        int identifier = context.getResources().getIdentifier("velteno_" + name, "string", packageName);
        if (identifier != 0) {
            return context.getString(identifier);
        }

        return null;
    }

    private Intent createViewIntent(String url) {
        // A null URL produces an intent with no data URI, rather than Uri.parse throwing.
        Intent i = new Intent(Intent.ACTION_VIEW, url != null ? Uri.parse(url) : null);
        // Android requires NEW_TASK when an activity is started from a non-Activity context, such
        // as an application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public Intent intentForTermsOfService() {
        // Both a null config and a null getter value lead to the resource fallback. An empty
        // string is still used as the URL.
        if (termsConfig != null && termsConfig.getTermsOfService() != null) {
            return createViewIntent(termsConfig.getTermsOfService());
        } else {
            // If the resource is missing, the intent carries no URL.
            return createViewIntent(getLocalisedString(context, "defaultTermsOfServiceUrl"));
        }
    }

    public Intent intentForPrivacyPolicy() {
        if (termsConfig != null && termsConfig.getPrivacyPolicy() != null) {
            return createViewIntent(termsConfig.getPrivacyPolicy());
        } else {
            // Looks up the resource velteno_defaultPrivacyPolicyUrl.
            return createViewIntent(getLocalisedString(context, "defaultPrivacyPolicyUrl"));
        }
    }

    public Intent intentForEndUserLicenseAgreement() {
        if (termsConfig != null && termsConfig.getEula() != null) {
            return createViewIntent(termsConfig.getEula());
        } else {
            // Looks up the resource velteno_defaultEulaUrl.
            return createViewIntent(getLocalisedString(context, "defaultEulaUrl"));
        }
    }
}
