package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;

import java.util.HashMap;

/**
 * Posts the session's analytics events somewhere.
 */
public interface AnalyticsPoster {

    void logSessionStartEventWithData(HashMap<String, String> data);

    /** An event of the offers GUI, such as "offerDisplayed", for the bubble with the given index. */
    void logOfferEventWithIndex(String event, Offer offer, int index);

    /** The offer was carried out, after any confirmation. */
    void logOfferActivatedEventWithData(Offer offer, HashMap<String, Object> data);
}
