/*
 * Posts a notification each time the service is started with an intent, using its "Message" extra
 * as both the text and the ticker. Tapping the notification opens Template. Each start reuses
 * notification id 0, so a new message replaces the one already shown.
 */
package com.braravia.pixeltesting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.velteno.pixelpeople.android.rowgplay.R;

public class MyAlarmService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        // A sticky restart after the process was killed brings no intent, so no message to post.
        if (intent == null)
            return;
    	Intent resultintent = new Intent(this, Template.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every start reuses one pending intent and
        // updates it, rather than creating another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultintent, PendingIntent.FLAG_UPDATE_CURRENT);
        
	
		Notification noti = new Notification.Builder(this)
        						.setContentTitle("Pixel People")
        						.setContentText(intent.getStringExtra("Message"))
        						.setSmallIcon(R.drawable.icon)
        						.setContentIntent(resultPendingIntent)
        						.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gameboyclip))
        						.setTicker(intent.getStringExtra("Message")).getNotification();
		
        // Auto-cancel removes the notification once the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Green LED, on for 300 ms and off for 1000 ms; these timings take effect only because
        // FLAG_SHOW_LIGHTS is set above.
        noti.ledARGB = 0xFF00FF00;
        noti.ledOnMS = 300;
        noti.ledOffMS = 1000;
        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// The fixed id 0 makes each call replace the same notification instead of stacking a new
    	// one.
    	mNotificationManager.notify(0, noti);
        
		Log.v("Notificaitons cocos", "Notification launched : "+intent.getStringExtra("Message"));
		
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
