package com.velteno.liboffers.partnerapi;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the offers GUI asks of its session: which offers to release, and what became of them.
 */
public interface OfferGuiSession {

    boolean offerDataAvailable();

    int remainingNewOffersToDisplay();

    boolean hasOfferBeenDisplayed(String offerID);

    Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers);

    boolean areOffersWithCountReadyInOrder(Integer numberOfOffersToTest, ArrayList<String> displayedOffers);

    OfferConfig getOfferConfig();

    void activateOfferWithData(Offer offer, HashMap<String, Object> data);

    void offerWasReleasedWithData(Offer offer, HashMap<String, Object> data);
}
