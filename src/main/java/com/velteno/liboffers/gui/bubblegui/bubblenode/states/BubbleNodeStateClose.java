/*
 * On entry, broadcasts CLOSE_OFFER to the bubble receivers and OFFER_REMOVED to the view
 * controllers. The state has no update or gesture handling, so the bubble stays here afterwards.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;

/**
 * The released bubble was sent away without its offer being taken up.
 */
public class BubbleNodeStateClose extends BubbleNodeState {

    public BubbleNodeStateClose(BubbleNode node) {
        super(node);
    }

    @Override
    protected void enter() {
        broadcast(BubbleNodeBroadcastReceiver.CLOSE_OFFER);
        broadcast(BubbleViewControllerBroadcastReceiver.OFFER_REMOVED);
    }
}
