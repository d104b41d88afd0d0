package com.velteno.liboffers.session;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;

import java.util.HashMap;

/**
 * Carries out an offer that the player activated, and tells whether the player must confirm it
 * first.
 */
public interface OfferActivationHandler {

    enum DialogType { DIALOG_TYPE_NOT_REQUIRED, DIALOG_TYPE_OPEN_URL }

    DialogType isDialogRequiredForOffer(Offer offer);

    void activateOffer(Offer offer, HashMap<String, Object> data);

    void setAnalyticsPoster(AnalyticsPoster analyticsPoster);
}
