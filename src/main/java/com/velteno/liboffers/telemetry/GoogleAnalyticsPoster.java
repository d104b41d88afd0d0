package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;

/**
 * Posts events to Google Analytics. The Google Analytics SDK is not part of this build, so the
 * poster is only used where AnalyticsPostController finds the SDK, and it writes the events to
 * the log.
 */
@EBean
public class GoogleAnalyticsPoster implements AnalyticsPoster {

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
        OffersLog.d("Offers", "Analytics: session start " + data);
    }

    @Override
    public void logOfferEventWithIndex(String event, Offer offer, int index) {
        OffersLog.d("Offers", "Analytics: " + event + " offer " + offer.getId() + " index " + index);
    }

    @Override
    public void logOfferActivatedEventWithData(Offer offer, HashMap<String, Object> data) {
        OffersLog.d("Offers", "Analytics: offer " + offer.getId() + " activated");
    }
}
