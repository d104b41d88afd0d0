package com.velteno.liboffers.telemetry;

import android.content.Context;

/**
 * Google Analytics poster bean; it has no dependencies to inject.
 */
public final class GoogleAnalyticsPoster_ extends GoogleAnalyticsPoster {

    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        return new GoogleAnalyticsPoster_();
    }
}
