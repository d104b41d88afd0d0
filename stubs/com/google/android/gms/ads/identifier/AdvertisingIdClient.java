/*
 * Stand-in for Google Play Services' advertising id client (an ad service, not rebuilt): there is
 * no advertising id here, so every answer says that ad tracking is limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {

    public static final class Info {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }
}
