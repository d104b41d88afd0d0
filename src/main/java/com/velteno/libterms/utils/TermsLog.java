/*
 * Static wrappers over android.util.Log, one per level; publicAPI logs at info level, just like i.
 */
package com.velteno.libterms.utils;

import android.util.Log;

/**
 * The terms library's log.
 */
public final class TermsLog {

    private TermsLog() {}

    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void i(String tag, String message) { Log.i(tag, message); }

    public static void w(String tag, String message) { Log.w(tag, message); }

    public static void e(String tag, String message) { Log.e(tag, message); }

    public static void publicAPI(String tag, String message) { Log.i(tag, message); }
}
