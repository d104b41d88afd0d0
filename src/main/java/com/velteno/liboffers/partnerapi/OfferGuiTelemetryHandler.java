package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;

/**
 * Told by the offers GUI what happens to each bubble, by the bubble's index.
 */
public interface OfferGuiTelemetryHandler {

    void offerWasDisplayedWithIndex(Offer offer, int index);

    void offerWasReleasedWithIndex(Offer offer, int index);

    void offerWasActivatedWithIndex(Offer offer, int index);

    void offerWasClosedWithIndex(Offer offer, int index);
}
