/*
 * Collects the values sent with an offer data request. Device and app details come from
 * DeviceUtils, and versions come from Config. The host, user, country and age values come from the
 * caller, and the store name is mapped from the store type enum. The fields are public and
 * mutable, so code that sends the request reads them directly.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.Locale;

/**
 * Parameters sent with an offer data request.
 */
public final class OfferDataRequestParameters {

    public String baseUrl;
    public String sdk;
    public String bundleId;
    public String bundleVersion;
    public String uname;
    public String screenSize;
    public String apiVersion;
    public String userId;
    public String countryCode;
    public String languageCode;
    public String underAge;

    public String storeType;

    /**
     * This constructor sets only apiVersion and leaves every other field null for the caller in
     * this package to fill.
     */
    OfferDataRequestParameters() {
        // The offers API version comes from Config.
        this.apiVersion = Config.OFFERS_API_VERSION;
    }

    /**
     * Builds the parameters from the device information and the given values.
     */
    public OfferDataRequestParameters(Context context,
                                      String host,
                                      OfferSession.StoreType offerStoreType,
                                      String userId,
                                      String country,
                                      String underAge) {
        this.apiVersion = Config.OFFERS_API_VERSION;

        // obtained programmatically.
        this.baseUrl = host;
        // This holds only the bare version, such as "3.1", not the longer string from
        // Config.getSDKString().
        this.sdk = Config.SDK_VERSION;
        this.screenSize = DeviceUtils.screenBoundsString(context);
        this.bundleId = DeviceUtils.getApplicationName(context);
        this.bundleVersion = DeviceUtils.getApplicationVersion(context);
        this.uname = DeviceUtils.deviceInformation();

        this.userId = userId;
        this.countryCode = country;
        // The language comes from the default locale at construction time, not from the country
        // argument. A later locale change is not reflected.
        this.languageCode = Locale.getDefault().getLanguage();
        this.underAge = underAge;

        // This runs last, so an unrecognised store type throws after the other fields are set, and
        // the object never reaches the caller.
        setStoreType(offerStoreType);
    }

    void setStoreType(OfferSession.StoreType offerStoreType) {

        // A null store type throws NullPointerException here, before the default branch is
        // reached.
        switch (offerStoreType) {
            case STORE_TYPE_AMAZON:
                storeType = "amazon";
                break;
            case STORE_TYPE_GOOGLE_PLAY:
                storeType = "googleplay";
                break;
            case STORE_TYPE_SAMSUNG:
                storeType = "samsung";
                break;
            default:
                // This branch covers any enum constant other than the three mapped above.
                throw new IllegalStateException("Unrecognised store type");
        }
    }
}
