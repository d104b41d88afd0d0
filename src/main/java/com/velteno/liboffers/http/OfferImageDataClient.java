package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

/**
 * Downloads an offer's image in the background and reports on the main thread.
 */
public interface OfferImageDataClient {

    interface OfferImageDataClientResultHandler {
        void downloadFinished(boolean success, Offer offer);
    }

    void downloadImageDataForOffer(Offer offer, OfferImageDataClientResultHandler resultHandler);
}
