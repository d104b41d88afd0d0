package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What an offer request tells the server about the device and the app, and the screen that the
 * offers GUI draws on.
 */
public final class DeviceUtils {

    private DeviceUtils() {}

    /** The screen size in pixels, as "widthxheight". */
    public static String screenBoundsString(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The screen's bounds in pixels. */
    public static RectF screenbounds(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new RectF(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** Pixels per density-independent pixel, by which the offers GUI scales its sizes. */
    public static float contentScaleFactor(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isRunningOnDeviceWithMinimumAPILevel(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static String getApplicationName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String deviceInformation() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
