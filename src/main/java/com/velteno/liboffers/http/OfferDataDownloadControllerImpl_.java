/*
 * Wraps OfferDataDownloadControllerImpl so that download runs the base method on
 * BackgroundExecutor and report runs the base method on the main looper. This moves the base
 * class's flow across threads. getInstance_ returns a new instance on every call.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velteno.liboffers.model.OfferData;

import org.androidannotations.api.BackgroundExecutor;

/**
 * The bean for OfferDataDownloadControllerImpl: binds the context, runs download in the
 * background and report on the UI thread.
 */
public final class OfferDataDownloadControllerImpl_ extends OfferDataDownloadControllerImpl {
    private Context context_;

    private OfferDataDownloadControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static OfferDataDownloadControllerImpl_ getInstance_(Context context) {
        return new OfferDataDownloadControllerImpl_(context);
    }

    private void init_() {
        context = context_;
    }

    @Override
    void download(final OfferDataDownloadParams params, final OfferDataDownloadControllerListener listener) {
        // Returns at once; the listener hears about the result later.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OfferDataDownloadControllerImpl_.super.download(params, listener);
            }
        });
    }

    @Override
    void report(final OfferData offerData, final String error, final OfferDataDownloadControllerListener listener) {
        // Posts even when already on the main thread, so the listener is always called in a later
        // turn of the main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OfferDataDownloadControllerImpl_.super.report(offerData, error, listener);
            }
        });
    }

    /**
     * Changes the context that later downloads use.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
