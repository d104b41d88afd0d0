/*
 * Compares the device's SDK_INT with a minimum API level, inclusively.
 */
package com.velteno.libterms.utils;

import android.os.Build;

public class Utils {
    public static boolean isRunningOnDeviceWithMinimumAPILevel(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
