/*
 * Holds fixed constants for the terms service: endpoint addresses, the request path, API and SDK
 * version labels, the platform name and global defaults. It also joins the SDK and API labels into
 * one lowercase identifier. The private constructor means callers only use the static members.
 */
package com.velteno.libterms.config;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ServerConfig {

    // Server Details
    public static final String ENDPOINT = "http%3A%2F%2Fterms.sdkhost.example";
    public static final String ENDPOINT_FALLBACK = "https://terms.sdkhost.example";
    public static final String TERMS_CONFIG_PATH = "getLatest";

    // Terms information
    public static final String TERMS_API_VERSION = "1.3";
    public static final String TERMS_API_NAME = "TermsAPI";
    public static final String SDK_VERSION = "3.1";
    public static final String SDK_BUILD_NUMBER = "519";
    public static final String PLATFORM = "Android";

    // Global variables
    public static final Integer GLOBAL_MINIMUM_AGE = 13;
    /**
     * Ten minutes expressed in seconds, so the value is 600.
     */
    public static final Integer GLOBAL_DEFAULT_WAIT_TIME_SECONDS = (int)TimeUnit.MINUTES.toSeconds(10);

    private ServerConfig() {}

    /**
     * With SDK_VERSION "3.1" and SDK_BUILD_NUMBER "519" this yields "terms-3.1-519".
     */
    private static String getSdkIdentifier() {
        return "terms-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }

    private static String getApiIdentifier() {
        return TERMS_API_NAME + "-" + TERMS_API_VERSION;
    }

    /**
     * Lowercases with Locale.ENGLISH so the result does not depend on the device locale. With the
     * current constants it returns "terms-3.1-519,termsapi-1.3".
     */
    public static String getCombinedSDKAndAPIString() {
        return getSdkIdentifier().toLowerCase(Locale.ENGLISH) + "," + getApiIdentifier().toLowerCase(Locale.ENGLISH);
    }
}
