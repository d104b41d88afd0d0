/*
 * startDownload begins the work, and results come back through the listener: each offer, image
 * bytes with their URL, the chosen offer list provider, the offer config, or a failure message.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;

/**
 * Gets a session's offers and their images, from memory, the cache or the offer server.
 */
public interface OfferDownloadController {

    interface OfferDownloadControllerListener {
        void offerDownloaded(Offer offer);

        /**
         * With the URL, the receiver can pass the data to Offer.imageDownloadedForUrl, which keeps
         * it only when the URL equals the offer's image.
         */
        void offerImageDownloaded(Long offerId, byte[] imageData, String imageUrl);

        void offerListProviderDetermined(OfferListProvider offerListProvider);

        void offerDataUpdatedWithConfig(OfferConfig config);

        void offerDownloadControllerFailed(String message);
    }

    void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener);

    OfferConfig getCurrentOfferConfig();
}
