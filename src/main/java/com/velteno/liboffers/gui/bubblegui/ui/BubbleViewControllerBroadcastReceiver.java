/*
 * Registers with the app-local broadcast manager for OFFER_RELEASED, shared with the bubble
 * receivers, and for its own OFFER_REMOVED, and hands each broadcast to the controller. The
 * controller therefore hears every bubble's events. Registration happens in the constructor;
 * shutdown unregisters the receiver.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;

/**
 * Tells a bubble view controller when a bubble is released onto the screen and when a released
 * one goes.
 */
public class BubbleViewControllerBroadcastReceiver extends BroadcastReceiver {

    public static final String OFFER_REMOVED = "offerRemoved";

    private final BubbleViewController owner;
    private final Context context;

    public BubbleViewControllerBroadcastReceiver(BubbleViewController owner, Context context) {
        this.owner = owner;
        this.context = context;
        IntentFilter filter = new IntentFilter(BubbleNodeBroadcastReceiver.OFFER_RELEASED);
        filter.addAction(OFFER_REMOVED);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // Any action other than OFFER_REMOVED counts as a release; only the two registered actions
        // arrive, so the else branch is taken for OFFER_RELEASED.
        if (OFFER_REMOVED.equals(intent.getAction())) {
            owner.offerRemoved(intent);
        } else {
            owner.offerReleased(intent);
        }
    }

    public void shutdown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
