package com.velteno.liboffers.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Opens an activated offer's link (a web page, or a store page for store offers) and reports the
 * activation to the analytics poster. Web pages leave the game, so they are confirmed first.
 */
@EBean
public class OfferActivationHandlerImpl implements OfferActivationHandler {

    @RootContext
    Context context;

    private AnalyticsPoster analyticsPoster;

    @Override
    public DialogType isDialogRequiredForOffer(Offer offer) {
        return offer.getOfferType() == Offer.OfferType.OFFER_TYPE_HREF ? DialogType.DIALOG_TYPE_OPEN_URL : DialogType.DIALOG_TYPE_NOT_REQUIRED;
    }

    @Override
    public void activateOffer(Offer offer, HashMap<String, Object> data) {
        OffersLog.d("Offers", "Opening " + offer.getHref() + " for offer " + offer.getId());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getHref()));
        // The context is the application's, so the page opens in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (analyticsPoster != null) {
            analyticsPoster.logOfferActivatedEventWithData(offer, data);
        }
    }

    @Override
    public void setAnalyticsPoster(AnalyticsPoster analyticsPoster) {
        this.analyticsPoster = analyticsPoster;
    }
}
