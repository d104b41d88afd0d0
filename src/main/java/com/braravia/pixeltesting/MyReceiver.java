package com.braravia.pixeltesting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm set by NDKReceiver.setNotification and starts MyAlarmService with its message.
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MyAlarmService.class);
        service.putExtra("Message", intent.getStringExtra("Message"));
        context.startService(service);
    }
}
