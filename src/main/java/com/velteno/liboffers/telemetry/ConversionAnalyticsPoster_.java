/*
 * Overrides startConversionEvent so that the superclass's body runs as a BackgroundExecutor task,
 * off the caller's thread. getInstance_ ignores its context.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

/**
 * The bean for ConversionAnalyticsPoster: runs the conversion event on a background thread.
 */
public final class ConversionAnalyticsPoster_ extends ConversionAnalyticsPoster {

    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        return new ConversionAnalyticsPoster_();
    }

    @Override
    void startConversionEvent(final String offerId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                // Calls the superclass body by name, because calling startConversionEvent here
                // would reach this override again and queue new tasks without end.
                ConversionAnalyticsPoster_.super.startConversionEvent(offerId);
            }
        });
    }
}
