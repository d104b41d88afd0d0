/*
 * Forwards each message to android.util.Log at the matching level. The overloads that take a flag
 * drop the message when the flag is false.
 */
package com.velteno.liboffers.utils;

import android.util.Log;

/**
 * The offers library's log.
 */
public final class OffersLog {

    private OffersLog() {}

    public static void d(String tag, String message) { Log.d(tag, message); }

    /** Logs only when enabled is true. */
    public static void d(String tag, String message, boolean enabled) {
        // When the flag is false, Log is not called at all, so nothing is written at any level.
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) { Log.i(tag, message); }

    /** Logs only when enabled is true. */
    public static void i(String tag, String message, boolean enabled) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) { Log.w(tag, message); }

    public static void e(String tag, String message) { Log.e(tag, message); }

    /**
     * Writes at info level, the same as i, under the caller's tag.
     */
    public static void publicAPI(String tag, String message) { Log.i(tag, message); }
}
