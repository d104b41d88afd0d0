/*
 * Builds an AnalyticsPostController whose inherited collaborator fields are obtained from factory
 * calls for one context. The constructor and rebind both run init_, which assigns every field,
 * stores the context, then runs the availability check and afterInject.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.utils.UuidUtils_;

public final class AnalyticsPostController_
    extends com.velteno.liboffers.telemetry.AnalyticsPostController
{

    private Context context_;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Creates a new instance on every call rather than sharing one.
     */
    public static AnalyticsPostController_ getInstance_(Context context) {
        return new AnalyticsPostController_(context);
    }

    private void init_() {
        conversionAnalyticsPoster = ConversionAnalyticsPoster_.getInstance_(context_);
        googleAnalyticsPoster = GoogleAnalyticsPoster_.getInstance_(context_);
        uuidManager = UuidUtils_.getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_.getInstance_(context_);
        conversionController = ConversionControllerImpl_.getInstance_(context_);
        rootContext = context_;
        // Both hooks run after all fields are assigned for the current context.
        checkGoogleAnalyticsAvailability();
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
