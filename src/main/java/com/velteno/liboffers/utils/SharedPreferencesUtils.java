package com.velteno.liboffers.utils;

import android.content.Context;

/**
 * What the offers library keeps between runs: the country code that the offer server last gave.
 */
public final class SharedPreferencesUtils {
    private static final String PREFERENCES_NAME = "velteno_offers";

    private SharedPreferencesUtils() {}

    public static void setCountryCodeInPreferences(String countryCode, Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("countryCode", countryCode).commit();
    }

    public static String getCountryCodeFromPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("countryCode", null);
    }
}
