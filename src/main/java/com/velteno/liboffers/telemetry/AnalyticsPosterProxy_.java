package com.velteno.liboffers.telemetry;

import android.content.Context;

/**
 * Poster proxy bean; it has no dependencies to inject.
 */
public final class AnalyticsPosterProxy_ extends AnalyticsPosterProxy {

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_();
    }
}
