/*
 * Holds the SDK and offers API identifiers and the server constants, and joins the identifiers
 * into version strings for the SDK and the API.
 */
package com.velteno.liboffers.config;

/**
 * Container class with the SDK version and offers server address definitions.
 */
public class Config {

    public static final String SDK_VERSION = "3.1";

    // Global server to query.
    public static final String OFFERS_SERVER = "http%3A%2F%2Fcampaigns.promo-host.example";

    // Fallback server.
    public static final String OFFERS_SERVER_FALLBACK = "https://campaigns.promo-host.example";

    // Tracking server to fire to.
    public static final String CONVERSION_SERVER = "http://tracker.promo-host.example/ConversionTracker/";

    // Protocols.
    public static final String OFFERS_API_VERSION = "2.1";

    // Character encoding.
    public static final String DEFAULT_CHARSET = "UTF-8";

    private static final String TARGET_NAME = "offers";
    public static final String SDK_BUILD_NUMBER = "519";


    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private Config() {

    }

    public static String getSDKString()
    {
        // With the current constants this gives "offers-3.1-519".
        return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }

    private static String getOffersAPIString()
    {
        return OFFERS_API_NAME + "-" + OFFERS_API_VERSION;
    }

    public static String getCombinedSDKAndAPIString()
    {
        String sdk = getSDKString();
        String api = getOffersAPIString();

        // Both parts are lowercased and joined by a comma, giving "offers-3.1-519,offersapi-2.1".
        return sdk.toLowerCase() + "," + api.toLowerCase();
    }

    /**
     * A static method runs only after the class is initialized, so declaring this constant after
     * its use is fine.
     */
    private static final String OFFERS_API_NAME = "offersapi";
}
