/*
 * The caller sets the result handler and limit, then queues images; each result reaches the
 * handler with the offer id, URL and image name.
 */
package com.velteno.liboffers.http;

/**
 * Downloads queued offer images, a limited number at a time.
 */
public interface OfferImageDownloadController {

    interface OfferImageDataClientResultHandler {
        /**
         * OfferImageDownloadControllerImpl passes one day in milliseconds as the cache time.
         */
        void imageDownloaded(Long offerId, byte[] data, String urlString, String imageName, Long cacheExpiryTime);

        void imageDownloadFailed(Long offerId, String urlString, String imageName);
    }

    void setResultHandler(OfferImageDataClientResultHandler resultHandler);

    void setMaxConcurrentDownloads(int maxConcurrentDownloads);

    void queueImageDataToDownloadForOffer(ImageDownloadResourceDetails imageDownloadResourceDetails);
}
