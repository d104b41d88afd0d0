package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

/**
 * Puts the downloaded offers in the order that they are shown in.
 */
public interface OfferListProvider {

    void initWithOffers(List<Offer> offers);

    List<Offer> getOffers();
}
