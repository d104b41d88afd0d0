/*
 * Builds a download controller by fetching its cache and its image and data download controllers
 * from their own getInstance_ factories, using the stored context, and then calls afterInject.
 * Calling rebind repeats the whole injection with a new context, which replaces every injected
 * dependency and runs afterInject again.
 */
package com.velteno.liboffers.http;

import android.content.Context;

/**
 * Download controller that injects its dependencies from the given context.
 */
public final class OfferDownloadControllerImpl_ extends OfferDownloadControllerImpl {

    private Context context_;

    private OfferDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call constructs a new instance; nothing is cached here.
     */
    public static OfferDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDownloadControllerImpl_(context);
    }

    private void init_() {
        cache = Cache_.getInstance_(context_);

        offerImageDownloadController = OfferImageDownloadControllerImpl_.getInstance_(context_);
        offerDataDownloadController = OfferDataDownloadControllerImpl_.getInstance_(context_);

        context = context_;

        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
