package com.velteno.liboffers.session;

import android.content.Context;

/**
 * Activation handler that takes its root context from the given context.
 */
public final class OfferActivationHandlerImpl_ extends OfferActivationHandlerImpl {

    private OfferActivationHandlerImpl_(Context context) {
        this.context = context;
    }

    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        return new OfferActivationHandlerImpl_(context);
    }
}
