/*
 * Passes the four bubble actions sent through the app-local broadcast manager on to the bubble
 * that owns this receiver. The constructor registers for all four at once, so the receiver starts
 * working as soon as it is built. shutdown unregisters it; until then the manager keeps both it
 * and its bubble referenced. No filtering by the ownerhashcode extra happens here, so every
 * bubble's receiver passes on every bubble's events.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hands the bubble broadcasts on to a bubble, which checks that they are its own.
 */
public class BubbleNodeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action strings shared with the states that send them, so a change here changes both ends.
     */
    public static final String OFFER_RELEASED = "offerReleased";
    public static final String ACTIVATE_OFFER = "activateOffer";
    public static final String CLOSE_OFFER = "closeOffer";
    public static final String REMOVE_NODE = "removeNode";

    private final BubbleNode owner;
    /**
     * Kept so that shutdown unregisters from the same manager that the constructor registered
     * with.
     */
    private final Context context;

    public BubbleNodeBroadcastReceiver(BubbleNode owner, Context context) {
        this.owner = owner;
        this.context = context;
        IntentFilter filter = new IntentFilter(OFFER_RELEASED);
        filter.addAction(ACTIVATE_OFFER);
        filter.addAction(CLOSE_OFFER);
        filter.addAction(REMOVE_NODE);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant keeps a null action from throwing; actions that match none
        // of the four are ignored.
        if (OFFER_RELEASED.equals(action)) {
            owner.offerReleased(intent);
        } else if (ACTIVATE_OFFER.equals(action)) {
            owner.activateOffer(intent);
        } else if (CLOSE_OFFER.equals(action)) {
            owner.closeOffer(intent);
        } else if (REMOVE_NODE.equals(action)) {
            owner.removeNode(intent);
        }
    }

    public void shutdown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
