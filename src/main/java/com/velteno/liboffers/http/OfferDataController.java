/*
 * initWithConfig must be called before startDownload; the downloaded data or an error message then
 * reaches the listener.
 */
package com.velteno.liboffers.http;

import android.app.Activity;

import com.velteno.liboffers.model.OfferData;

/**
 * Downloads the offer data on the calling thread.
 */
public interface OfferDataController {

    interface OfferDataControllerListener {
        void offerDataDownloaded(OfferData offerData);

        void offerDataDownloadFailed(String error);
    }

    OfferData getCurrentOfferData();

    /**
     * The Activity may be null: OfferDataDownloadControllerImpl passes null when its context is
     * not an Activity.
     */
    void initWithConfig(OfferDataDownloadParams params, Activity context);

    void startDownload(OfferDataControllerListener listener);
}
