// Replacement for an outside reusable receiver: turns phone-state broadcasts into call events.
// Ringing then off-hook is an answered incoming call, ringing then idle a missed one, and an
// outgoing-call broadcast marks the next off-hook as outgoing.
package com.gabesechan.android.reusable.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static boolean incoming;
    private static Date callStart;
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null || state.equals(lastState)) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incoming = true;
            callStart = new Date();
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            onIncomingCallStarted(context, number, callStart);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (!TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                incoming = false;
                callStart = new Date();
                onOutgoingCallStarted(context, number, callStart);
            }
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
            onMissedCall(context, number, callStart);
        } else if (incoming) {
            onIncomingCallEnded(context, number, callStart, new Date());
        } else {
            onOutgoingCallEnded(context, number, callStart, new Date());
        }
        lastState = state;
    }

    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
