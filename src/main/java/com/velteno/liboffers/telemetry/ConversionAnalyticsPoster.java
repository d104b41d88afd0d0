package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Starts a conversion event on the conversion server for each activated offer. The server is the
 * one that the session start names under "conversionServerUrl"; without one, nothing is sent.
 */
@EBean
public class ConversionAnalyticsPoster implements AnalyticsPoster {

    private static final String NETWORK_NAME = "offers";

    private ConversionController conversionController;
    private String conversionServerUrl;

    public void setConversionController(ConversionController conversionController) {
        this.conversionController = conversionController;
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
        conversionServerUrl = data != null ? data.get("conversionServerUrl") : null;
        if (conversionServerUrl != null) {
            conversionController.initialiseWithURL(conversionServerUrl);
        }
    }

    @Override
    public void logOfferEventWithIndex(String event, Offer offer, int index) {
    }

    @Override
    public void logOfferActivatedEventWithData(Offer offer, HashMap<String, Object> data) {
        if (conversionServerUrl != null) {
            startConversionEvent(offer.getId().toString());
        }
    }

    /**
     * Starts the event on the conversion server. Called on a background thread.
     */
    @Background
    void startConversionEvent(String offerId) {
        try {
            ConversionResponse response = conversionController.startEvent(NETWORK_NAME, offerId);
            OffersLog.d("Offers", "Conversion event " + response.getEventId() + " started for offer " + offerId);
        } catch (Exception e) {
            OffersLog.w("Offers", "Failed to start conversion event for offer " + offerId + ": " + e);
        }
    }
}
