package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferData;

/**
 * Downloads the offer data in the background and reports it on the main thread.
 */
public interface OfferDataDownloadController {

    interface OfferDataDownloadControllerListener {
        void offerDataDownloaded(OfferData offerData, Long cacheExpiryTime);

        void offerDataDownloadFailed(String error);
    }

    void downloadOfferData(String baseUrl, OfferSession.StoreType storeType, OfferDataDownloadControllerListener listener);
}
