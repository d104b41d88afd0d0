/*
 * Validates download settings, builds a REST service controller for the base URL, and then
 * performs a blocking offer-data download when `startDownload` is called. The result is kept as
 * the current offer data and reported to the supplied listener. `initWithConfig` must run before
 * `startDownload`, which reads the stored params and service.
 */
package com.velteno.liboffers.http;

import android.app.Activity;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.http.REST.Raw.OfferDataRESTServiceController;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;

@EBean
public class OfferDataControllerImpl implements OfferDataController {

    private OfferDataController.OfferDataControllerListener listener;
    private OfferDataRESTService         restService    = null;          // embedded
    /**
     * Replaced by every `startDownload`; it is null after a null or failed response.
     */
    private OfferData                    currentOfferData;              // offer data as last
                                                                         // downloaded by this object
    private OfferDataDownloadParams      params;
    /**
     * Set only when creating the service or downloading throws, and never cleared afterwards.
     */
    private String                       errorMessage;

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public OfferData getCurrentOfferData() {
        return currentOfferData;
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void initWithConfig(OfferDataDownloadParams params,
            Activity context) {
        // The params are stored before they are checked, so rejected input still replaces any
        // earlier params.
        this.params = params;

        // Six fields must be non-null and non-empty; `baseUrl` and `countryCode` are passed on
        // without checks.
        if (this.params.uname == null || this.params.uname.isEmpty()) {
            throw new IllegalArgumentException("Problem with uname param");
        }

        if (this.params.userId == null || this.params.userId.isEmpty()) {
            throw new IllegalArgumentException("Problem with userId param");
        }

        if (this.params.bundleId == null || this.params.bundleId.isEmpty()) {
            throw new IllegalArgumentException("Problem with bundleId param");
        }

        if (this.params.screenSize == null || this.params.screenSize.isEmpty()) {
            throw new IllegalArgumentException("Problem with screenSize param");
        }

        if (this.params.sdk == null || this.params.sdk.isEmpty()) {
            throw new IllegalArgumentException("Problem with sdk param");
        }

        if (this.params.storeType == null || this.params.storeType.isEmpty()) {
            throw new IllegalArgumentException("Problem with store type");
        }

        // all good

        try {
            // If creating or initialising the controller throws, the error is logged and its
            // message kept. When no service was ever set, `startDownload` skips the request.
            restService = new OfferDataRESTServiceController();
            restService.initialiseWithURL(params.baseUrl);

        } catch (Throwable t) {
            OffersLog.e("Offers", "Failed to create REST service controller");
            t.printStackTrace();
            errorMessage = t.getLocalizedMessage();
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void startDownload(
            OfferDataControllerListener listener_) {
        // The listener is required because the outcome is always reported through it.
        if (listener_ == null) {
            throw new IllegalArgumentException("No Listener");
        }

        listener = listener_;

        try {
            if (restService != null) {
                // Runs on the caller's thread, and the listener is then called on that same
                // thread.
                OfferDataContainer odc = restService.downloadOfferData(
                        params.uname, params.userId, params.bundleId,
                        params.countryCode, params.screenSize, params.sdk,
                        params.storeType);
                if (odc != null) {
                    currentOfferData = odc.getData();
                } else {
                    currentOfferData = null;
                }
            }
        } catch (Throwable t) {
            OffersLog.e("Offers", "Failed to create download offer data");
            currentOfferData = null;
            errorMessage = t.getLocalizedMessage();
        }

        // A null result, including when a previous download succeeded but this one returns null or
        // throws, is reported as failure; errorMessage may be null or stale from an earlier call.
        if (currentOfferData != null) {
            listener.offerDataDownloaded(currentOfferData);
        } else {
            listener.offerDataDownloadFailed(errorMessage);
        }
    }
}
