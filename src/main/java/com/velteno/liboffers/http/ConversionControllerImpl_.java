package com.velteno.liboffers.http;

import android.content.Context;

/**
 * The bean for ConversionControllerImpl; it has no dependencies to inject.
 */
public final class ConversionControllerImpl_ extends ConversionControllerImpl {

    public static ConversionControllerImpl_ getInstance_(Context context) {
        return new ConversionControllerImpl_();
    }
}
