/*
 * initialiseWithURL sets the server address before downloadOfferData, which sends every request
 * value as a string.
 */
package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.OfferDataContainer;

/**
 * The offer server's REST interface.
 */
public interface OfferDataRESTService {

    OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
            String size, String sdkVersion, String store);

    void initialiseWithURL(String restURL);
}
