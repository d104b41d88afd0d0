package com.velteno.liboffers.http;

import android.content.Context;

public final class OfferDownloadDownloadControllerImpl_
    extends OfferDownloadDownloadControllerImpl
{

    private Context context_;

    /**
     * Each instance gets its own dependency instances built from the given context.
     */
    private OfferDownloadDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferDownloadDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDownloadDownloadControllerImpl_(context);
    }

    private void init_() {
        cache = Cache_.getInstance_(context_);
        offerDataDownloadController = OfferDataDownloadControllerImpl_.getInstance_(context_);
        offerImageDownloadController = OfferImageDownloadControllerImpl_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    /**
     * Rebuilding swaps in new cache and controller instances for the new context and registers
     * this again as the image result handler.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
