/*
 * Holds the request fields for an offer-data download, which `OfferDataControllerImpl` validates
 * and passes to the REST service.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;

public final class OfferDataDownloadParams {

    public String baseUrl;
    public String uname;
    public String userId;
    public String bundleId;
    public String countryCode;
    public String screenSize;
    public String sdk;
    public String storeType;

    public OfferDataDownloadParams() {

    }

    /**
     * Maps the store enum to its request string. A value outside the three known constants throws
     * `IllegalStateException`.
     */
    public void setStoreType(OfferSession.StoreType t) {
        switch (t) {
        case STORE_TYPE_GOOGLE_PLAY:
            storeType = "googleplay";
            break;
        case STORE_TYPE_AMAZON:
            storeType = "amazon";
            break;
        case STORE_TYPE_SAMSUNG:
            storeType = "samsung";
            break;
        default:
            throw new IllegalStateException("Unrecognised store type");
        }
    }
}
