/*
 * Mutes the music audio stream when an incoming call starts, and restores the saved level when
 * that call ends or is missed. Outgoing calls are ignored. The saved level is a static field
 * shared by all instances, so an end callback restores whatever the most recent start callback
 * stored.
 */
package com.braravia.pixeltesting;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.gabesechan.android.reusable.receivers.PhonecallReceiver;

import java.util.Date;

public class PhoneCallHandler extends PhonecallReceiver { 

	
	public PhoneCallHandler() {
		super();
	
		print( "PhoneCallHandler" );
	}
	
	/**
	 * Holds 0 until an incoming call has started, so an end or missed callback with no earlier
	 * start sets the music volume to 0.
	 */
	static int originalVolume;

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    	AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    	originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// Passing 0 as the flags means no volume UI is shown and no sound is played for this
    	// change.
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    	print("onIncomingCallStarted. original volume " + originalVolume);
    }
    
    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }
    
    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    	Log.d("cocos2dx", "onIncomingCallEnded");
    	
    	AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    	
    	print("onIncomingCallEnded. original volume " + originalVolume);
    }
    
    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }
    
    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
    	Log.d("cocos2dx", "onIncomingCallEnded");
    	
    	AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

    	print("onMissedCall. original volume " + originalVolume);
    }
    
	void print( String logString )
	{
		Log.d( "cocos2dx", logString );
	}
}
