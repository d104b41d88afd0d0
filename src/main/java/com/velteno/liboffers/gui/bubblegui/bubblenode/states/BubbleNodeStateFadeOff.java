/*
 * Turns off collisions on entry, then lowers the bubble's alpha on each update until it reaches
 * zero and removal is asked for.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;

/**
 * Fades the bubble out where it is, then removes it.
 */
public class BubbleNodeStateFadeOff extends BubbleNodeState {

    public BubbleNodeStateFadeOff(BubbleNode node) {
        super(node);
    }

    @Override
    protected void enter() {
        node.setCollisionEnabled(false);
    }

    @Override
    protected void update(double elapsed, double appElapsed) {
        // Falls by 0.1 per unit of appElapsed, so full alpha 1.0 takes ten units; for example 0.8
        // with appElapsed 2 gives 0.6.
        float alpha = node.alphaMultiplier() - 0.1f * (float) appElapsed;
        node.setAlphaMultiplier(Math.max(alpha, 0.0f));
        // The unclamped value is tested and nothing leaves this state, so REMOVE_NODE goes out
        // again on every later update until the node is taken away.
        if (alpha <= 0.0f) {
            broadcast(BubbleNodeBroadcastReceiver.REMOVE_NODE);
        }
    }
}
