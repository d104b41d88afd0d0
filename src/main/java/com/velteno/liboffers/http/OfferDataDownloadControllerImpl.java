/*
 * Describes the device and app on the calling thread, copies that description into download
 * parameters, runs the download on a background thread and hands the result to the listener on the
 * main thread. The hand-offs between threads happen only through OfferDataDownloadControllerImpl_,
 * which overrides download and report. With the data, the listener gets the cache time from the
 * offer config, or one hour when the config gives none.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.SharedPreferencesUtils;
import com.velteno.liboffers.utils.UuidUtils_;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Downloads the offer data through an OfferDataController on a background thread, describing the
 * device and app with OfferDataRequestParameters, and reports on the UI thread with the time the
 * data may be cached for.
 */
@EBean
public class OfferDataDownloadControllerImpl implements OfferDataDownloadController {

    /**
     * One hour is 3,600,000 milliseconds.
     */
    private static final long DEFAULT_CACHE_EXPIRY_TIME = TimeUnit.HOURS.toMillis(1);

    @RootContext
    Context context;

    @Override
    public void downloadOfferData(String baseUrl, OfferSession.StoreType storeType, OfferDataDownloadControllerListener listener) {
        // The user id and country code come from UuidUtils_ and the shared preferences, both read
        // on the calling thread.
        OfferDataRequestParameters request = new OfferDataRequestParameters(context, baseUrl, storeType,
                UuidUtils_.getInstance_(context).getUuid(), SharedPreferencesUtils.getCountryCodeFromPreferences(context), null);
        // Only the fields copied below are carried into the download.
        OfferDataDownloadParams params = new OfferDataDownloadParams();
        params.baseUrl = request.baseUrl;
        params.uname = request.uname;
        params.userId = request.userId;
        params.bundleId = request.bundleId;
        params.countryCode = request.countryCode;
        params.screenSize = request.screenSize;
        params.sdk = request.sdk;
        params.storeType = request.storeType;
        // Through OfferDataDownloadControllerImpl_ this call returns at once and the work runs on
        // a background executor; on a plain instance it runs on the calling thread.
        download(params, listener);
    }

    @Background
    void download(OfferDataDownloadParams params, final OfferDataDownloadControllerListener listener) {
        try {
            // Each download gets a new OfferDataController.
            OfferDataController controller = OfferDataControllerImpl_.getInstance_(context);
            controller.initWithConfig(params, context instanceof Activity ? (Activity) context : null);
            // The controller downloads on the calling thread, so this call blocks the background
            // thread until the data or an error is reported.
            controller.startDownload(new OfferDataController.OfferDataControllerListener() {
                @Override
                public void offerDataDownloaded(OfferData offerData) {
                    report(offerData, null, listener);
                }

                @Override
                public void offerDataDownloadFailed(String error) {
                    report(null, error, listener);
                }
            });
        } catch (Throwable t) {
            // Any Throwable, errors included, is logged and reported to the listener as a failure
            // with its toString text.
            OffersLog.e("Offers", "Failed to download offer data: " + t);
            report(null, t.toString(), listener);
        }
    }

    @UiThread
    void report(OfferData offerData, String error, OfferDataDownloadControllerListener listener) {
        // Null data always goes to the failure callback, so a success reported with null data
        // reaches the listener as a failure with a null message.
        if (offerData == null) {
            listener.offerDataDownloadFailed(error);
            return;
        }
        // A config with a cache time of 600000 passes 600000 on unchanged; with no config, or no
        // value in it, 3,600,000 is passed.
        Long cacheExpiryTime = offerData.getOfferConfig() != null && offerData.getOfferConfig().getCacheExpiryTime() != null
                ? offerData.getOfferConfig().getCacheExpiryTime() : DEFAULT_CACHE_EXPIRY_TIME;
        listener.offerDataDownloaded(offerData, cacheExpiryTime);
    }
}
