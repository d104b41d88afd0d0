package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Ordered list offer list provider</h1>
 * This algorithm is the simplest as the list of offers returned is the list passed to initWithOffers()
 * in the same order. If no list was given an empty list is returned.
 *
 * NOTE: Algorithms must always return ALL offers in the order in which they wish them to be used
 *
 */
public class OrderedListOfferListProvider implements OfferListProvider {

    /**
     * The caller's list is held as given, so later changes by the caller show through getOffers.
     */
    List<Offer> offers;

    @Override
    public List<Offer> getOffers() {
        if (offers != null) {
            return offers;
        } else {
            // A fresh empty list is returned on each call when no offers were set, so callers
            // never get null.
            return new ArrayList<Offer>();
        }
    } // getOffers()

    @Override
    public void initWithOffers(List<Offer> offers) {
        this.offers = offers;
    } // initWithOffers()

}
