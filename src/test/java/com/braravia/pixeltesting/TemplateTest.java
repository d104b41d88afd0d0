/*
 * Drives the Template activity under Robolectric the way the native game would: each test hands a
 * JSON message to AndroidNDKHelper, runs the main looper, and reads the answers the Java side
 * appended to AndroidNDKHelper.messagesToNative. start clears that shared static list and builds a
 * fresh activity before each test, and stop takes it down through its lifecycle afterwards. The
 * remaining tests call the alarm receiver and service, the list splitter, the phone-call handler
 * and the build-flag check directly, without going through the game bridge.
 */
package com.braravia.pixeltesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * Kept so stop can drive the activity down through pause, stop and destroy.
     */
    private ActivityController<Template> app;
    private Template activity;

    @Before
    public void start() {
        // messagesToNative is static and outlives each test, and fromGame reads its last entry, so
        // an answer left by an earlier test would otherwise pass for this test's answer.
        AndroidNDKHelper.messagesToNative.clear();
        // setup() runs the activity through create, start and resume before any message is sent.
        app = Robolectric.buildActivity(Template.class).setup();
        activity = app.get();
    }

    @After
    public void stop() {
        app.pause().stop().destroy();
    }

    /**
     * Sends one message in the shape the bridge expects and returns the newest message sent back.
     * If the call sends nothing, the result is whatever was sent last before it, not null; null
     * comes only when nothing at all has been sent.
     */
    private JSONObject fromGame(String name, String params) throws Exception {
        JSONObject message = new JSONObject();
        message.put("calling_method_name", name);
        message.put("calling_method_params", new JSONObject(params));
        AndroidNDKHelper.RecieveCppMessage(message);
        // The helper only posts the call to the main looper, so nothing has run and nothing has
        // been answered until the looper is idled here.
        ShadowLooper.idleMainLooper();
        int sent = AndroidNDKHelper.messagesToNative.size();
        return sent == 0 ? null : AndroidNDKHelper.messagesToNative.get(sent - 1);
    }

    @Test
    public void gameMessagesReachTheirHandlersAndAnswerTheGame() throws Exception {
        assertNotNull(activity.glSurfaceView);
        JSONObject answer = fromGame("checkForCachedSession", "{}");
        assertEquals("onFinishCheckCachedSession", answer.getString("calling_method_name"));
        assertEquals(0, answer.getJSONObject("calling_method_params").getInt("cachedSessionAvailable"));

        answer = fromGame("login", "{}");
        assertEquals("onSessionStateChange", answer.getString("calling_method_name"));
        assertEquals("CLOSED_LOGIN_FAILED", answer.getJSONObject("calling_method_params").getString("state"));

        // Sets the ad currency directly, then redeems twice: the first redeem answers 7 and the
        // second answers 0, so a redeem hands out the stored amount and leaves zero behind.
        NDKReceiver.currencyEarnedFromAds = 7;
        answer = fromGame("redeemCurrency", "{}");
        assertEquals(7, answer.getJSONObject("calling_method_params").getInt("currencyEarned"));
        assertEquals(0, fromGame("redeemCurrency", "{}").getJSONObject("calling_method_params").getInt("currencyEarned"));

        // The answer is ignored; the message sets the purchase mode that the later purchase and
        // item-list calls run under.
        fromGame("initializeSamsungIap", "{\"IAP_MODE\":1}");
        answer = fromGame("buySamsungInAppPurchase", "{\"GROUP_ID\":\"g\",\"ITEM_ID\":\"i\"}");
        assertEquals("onPayment", answer.getString("calling_method_name"));
        // The payment answer arrives with no product field, so no purchase went through.
        assertFalse(answer.getJSONObject("calling_method_params").has("product"));
        answer = fromGame("getSamsungItemList", "{\"GROUP_ID\":\"g\",\"STARTNUM\":1,\"ENDNUM\":5,\"IAP_MODE\":1}");
        assertEquals("onGetItem", answer.getString("calling_method_name"));

        // The prices answer comes later than this call, so the returned message is not used here.
        fromGame("getLocalizedPrices", "{\"ITEM_ID_LIST\":[\"gems\"]}");
        // Polls up to 200 times at 10 ms, about two seconds, while the newest message is still the
        // earlier onGetItem, idling the looper each time so the late answer can be delivered.
        for (int i = 0; i < 200 && AndroidNDKHelper.messagesToNative.get(AndroidNDKHelper.messagesToNative.size() - 1).getString("calling_method_name").equals("onGetItem"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        answer = AndroidNDKHelper.messagesToNative.get(AndroidNDKHelper.messagesToNative.size() - 1);
        assertEquals("onGetLocalizedPricesFinish", answer.getString("calling_method_name"));
        // The answer is an empty object: no localized price came back for gems.
        assertEquals(0, answer.getJSONObject("calling_method_params").length());

        fromGame("openURL", "{\"url\":\"http://localhost/\"}");
        // The URL must be the data of the activity started for it.
        assertEquals("http://localhost/", shadowOf(activity).getNextStartedActivity().getDataString());
        fromGame("finish", "{}");
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void dialogAnswerGoesBackToTheGame() throws Exception {
        fromGame("showDialogBox", "{\"dialog_title\":\"T\",\"dialog_message\":\"M\",\"dialog_positive_button\":\"Yes\",\"dialog_negative_button\":\"No\",\"dialog_keyboard\":1}");
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject answer = AndroidNDKHelper.messagesToNative.get(AndroidNDKHelper.messagesToNative.size() - 1);
        assertEquals("onPromptDismiss", answer.getString("calling_method_name"));
        assertEquals(true, answer.getJSONObject("calling_method_params").getBoolean("positiveTapped"));
    }

    @Test
    public void notificationIsSetFiresAndIsRemoved() throws Exception {
        // The fire time is a "yyyy-MM-dd HH:mm:ss" string far in the future, so the alarm stays
        // pending; requestCode is passed as a string.
        fromGame("setNotification", "{\"timeFire\":\"2030-01-01 10:00:00\",\"message\":\"Come back\",\"requestCode\":\"3\"}");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The intent saved in the alarm's PendingIntent is what the alarm would deliver when it
        // fires, so it is handed straight to MyReceiver.
        Intent fired = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();

        // Clears services started earlier, so the next started service is the one MyReceiver
        // starts.
        shadowOf(activity.getApplication()).clearStartedServices();
        new MyReceiver().onReceive(activity, fired);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("Come back", service.getStringExtra("Message"));
        // Runs the service with the intent MyReceiver built (flags 0, start id 1).
        Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.text" is the extras key under which a notification keeps its body text.
        assertEquals("Come back", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
        // A sticky restart after the process is killed delivers no intent.
        Robolectric.buildService(MyAlarmService.class).create().get().onStartCommand(null, 0, 2);
        // After the restart with a null intent, notification 0 still shows the same message.
        assertEquals("Come back", shadowOf(notifications).getNotification(0).extras.getString("android.text"));

        // Removing with the same message and requestCode as when it was set leaves no alarm
        // scheduled.
        fromGame("removeNotification", "{\"message\":\"Come back\",\"requestCode\":\"3\"}");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void pricesAreSplitIntoChunksOfTheGivenLength() {
        NDKReceiver receiver = new NDKReceiver();
        ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        // Seven ids in chunks of three give [1,2,3], [4,5,6] and a last chunk [7] holding the
        // remainder.
        ArrayList<ArrayList<Integer>> chunks = receiver.splitArrayList(ids, 3);
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)), chunks);
    }

    @Test
    public void callMutesMusicAndRestoresIt() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Music starts at volume 5; ringing must drop it to 0 and going idle must bring back
        // exactly 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        PhoneCallHandler handler = new PhoneCallHandler();
        handler.onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        handler.onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void flexionFlagIsReadFromTheAppInfo() {
        // The test application's info does not carry the flag, so the check gives false.
        assertFalse(Util.isFlexionBuild(activity));
    }
}
