// Stand-in for the Flurry analytics agent (an outside analytics service); events are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "session started");
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "session ended");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d("FlurryAgent", eventId + " " + parameters);
    }
}
