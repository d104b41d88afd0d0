/*
 * Creates OfferImageDownloadControllerImpl bound to a context; getInstance_ returns a new instance
 * each call, so every instance has its own queue and limit. rebind changes the context for client
 * downloads started afterwards.
 */
package com.velteno.liboffers.http;

import android.content.Context;

/**
 * The bean for OfferImageDownloadControllerImpl: binds the context.
 */
public final class OfferImageDownloadControllerImpl_ extends OfferImageDownloadControllerImpl {
    private Context context_;

    private OfferImageDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferImageDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferImageDownloadControllerImpl_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
