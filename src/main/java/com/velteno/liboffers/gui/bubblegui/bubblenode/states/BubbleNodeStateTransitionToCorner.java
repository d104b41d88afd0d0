/*
 * Eases the bubble towards targetPos by covering a share of the remaining gap on each update. It
 * snaps onto the target and moves to corner once both axes are within one unit. setTargetPos must
 * be called before the first update.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.utils.OffersLog;

/**
 * Moves a bubble that waits for a tap to its place in the corner.
 */
public class BubbleNodeStateTransitionToCorner extends BubbleNodeState {

    private PointF targetPos;
    private String offerId;

    public BubbleNodeStateTransitionToCorner(BubbleNode node) {
        super(node);
    }

    public void setTargetPos(PointF targetPos) {
        // Kept by reference, not copied.
        this.targetPos = targetPos;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    protected void enter() {
        OffersLog.d("OffersBubbleNode", "Bubble of offer " + offerId + " goes to its corner");
    }

    @Override
    protected void update(double elapsed, double appElapsed) {
        PointF p = node.position();
        float dx = targetPos.x - p.x;
        float dy = targetPos.y - p.y;
        if (Math.abs(dx) < 1.0f && Math.abs(dy) < 1.0f) {
            node.setPosition(new PointF(targetPos.x, targetPos.y));
            setState("corner");
        } else {
            // The share is 0.2 per unit of appElapsed, capped at 1 so a long frame cannot
            // overshoot; a gap of 100 with appElapsed 1 moves 20 and leaves 80.
            float step = Math.min(1.0f, 0.2f * (float) appElapsed);
            node.setPosition(new PointF(p.x + dx * step, p.y + dy * step));
        }
    }
}
