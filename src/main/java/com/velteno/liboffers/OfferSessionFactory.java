/*
 * Builds a new OfferSessionImpl on every call, so two calls give two separate sessions.
 */
package com.velteno.liboffers;

import android.content.Context;

/**
 * Creates offer sessions.
 */
public class OfferSessionFactory {

    public static OfferSession getInstance(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context) {
        return new OfferSessionImpl(listener, theme, storeType, context);
    }
}
