// Stand-in for the native bridge between the cocos2d-x game and Java (the game itself is native).
// Messages from the game name a method of the registered receiver and carry a JSON object; they
// are run on the UI thread. Messages to the game are kept in order in messagesToNative, where the
// native side would read them.
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AndroidNDKHelper {
    public static final List<JSONObject> messagesToNative = new ArrayList<JSONObject>();
    private static Object receiver;

    public static void SetNDKReceiver(Object ndkReceiver) {
        receiver = ndkReceiver;
    }

    /** A message from the game: {"calling_method_name": name, "calling_method_params": {...}}. */
    public static void RecieveCppMessage(final JSONObject message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String name = message.optString("calling_method_name");
                try {
                    Object result = receiver.getClass().getMethod(name, JSONObject.class)
                            .invoke(receiver, message.optJSONObject("calling_method_params"));
                    if (result instanceof JSONObject) {
                        SendMessageWithParameters(name, (JSONObject) result);
                    }
                } catch (Exception e) {
                    Log.e("AndroidNDKHelper", "Could not call " + name, e);
                }
            }
        });
    }

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        JSONObject message = new JSONObject();
        try {
            message.put("calling_method_name", methodToCall);
            message.put("calling_method_params", paramList);
        } catch (Exception e) {
            Log.e("AndroidNDKHelper", "Bad message " + methodToCall, e);
        }
        messagesToNative.add(message);
    }
}
