package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;

/**
 * Tells all that the bubble is released onto the screen, and lets it float.
 */
public class BubbleNodeStateRelease extends BubbleNodeState {

    public BubbleNodeStateRelease(BubbleNode node) {
        super(node);
    }

    @Override
    protected void enter() {
        broadcast(BubbleNodeBroadcastReceiver.OFFER_RELEASED);
        setState("floating");
    }
}
