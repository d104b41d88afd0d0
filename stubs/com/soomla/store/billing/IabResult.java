// Stand-in for the billing result text of an outside store library: the Google Play billing
// response codes and their meanings.
package com.soomla.store.billing;

public class IabResult {
    private static final String[] DESCRIPTIONS = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    public static String getResponseDesc(int code) {
        return (code >= 0 && code < DESCRIPTIONS.length) ? code + ":" + DESCRIPTIONS[code] : code + ":Unknown";
    }
}
