/*
 * Provides a device identifier and the Google Play advertising identifier. The device identifier
 * is computed once per instance and cached, while the advertising identifier is fetched again on
 * every request.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.math.BigInteger;
import java.security.SecureRandom;

@EBean(scope = Scope.Singleton)
public class UuidUtils {

    public static final String LOG_TAG = "Offers";

    @RootContext
    Context context;

    String uuid;
    String advertisingId;

    private String readDeviceId() {
        String ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fall back to a random ID when the device ID is missing, the known shared value or too short
        if(ret == null || ret.equals("9774d56d682e549c") || ret.length() < 15){
            SecureRandom random = new SecureRandom();
            // Generates a random number of up to 64 bits and prints it in hex; leading zeros are
            // dropped, so the result can be shorter than 16 characters. It is kept only in the
            // uuid field.
            ret = new BigInteger(64, random).toString(16);
        }
        return ret;
    }

    public String advertisingIdentifier() {
        this.cacheAdvertisingIdentifier();
        return this.advertisingId;
    } // advertisingIdentifier()

    public void cacheAdvertisingIdentifier() {
        // Cleared first so that a failed lookup or limited ad tracking leaves null instead of an
        // older value.
        this.advertisingId = null;

        AdvertisingIdClient.Info adInfo = null;
        try {
            // Blocking call into Google Play Services; any failure is caught and treated as no
            // identifier.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to obtain advertiser id from Google Play Services: " + t);
        }

        if (adInfo != null) {
            if (adInfo.isLimitAdTrackingEnabled() == false) {
                this.advertisingId = adInfo.getId();
                Log.d(LOG_TAG, "Advertising id: " + this.advertisingId);
            } else {
                Log.d(LOG_TAG, "Advertising id disabled");
            }
        }
    } // cacheAdvertisingIdentifier()

    public String getUuid() {
        if ( uuid == null ) {
            this.uuid = readDeviceId();
        }
        return uuid;
    }
}
