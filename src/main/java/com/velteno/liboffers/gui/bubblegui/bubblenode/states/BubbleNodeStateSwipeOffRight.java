/*
 * Turns off collisions, points the bubble right at three times its target speed, and moves it on
 * each update until it has left the screen, then goes to close.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;

/**
 * Sends the bubble fast off the right of the screen, then closes it.
 */
public class BubbleNodeStateSwipeOffRight extends BubbleNodeState {

    public BubbleNodeStateSwipeOffRight(BubbleNode node) {
        super(node);
    }

    @Override
    protected void enter() {
        node.setCollisionEnabled(false);
        node.setDirection(new PointF(1.0f, 0.0f));
        node.setSpeed(node.targetSpeed() * 3.0f);
    }

    @Override
    protected void update(double elapsed, double appElapsed) {
        move(appElapsed);
        // Tests the left edge, so the whole bubble must be gone: with right 1080 and radius 40, x
        // must pass 1120.
        if (node.position().x - node.radius() > screen().right) {
            setState("close");
        }
    }
}
