package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.utils.OffersLog;

/**
 * Moves the bubble in from off the screen until all of it shows, then releases it.
 */
public class BubbleNodeStateReleaseWithVelocity extends BubbleNodeState {

    // How the release came about: "auto", or "cornerTap" for a bubble tapped in its corner.
    private final String releaseType;

    public BubbleNodeStateReleaseWithVelocity(BubbleNode node, String releaseType) {
        super(node);
        this.releaseType = releaseType;
    }

    @Override
    protected void enter() {
        OffersLog.d("OffersBubbleNode", "Releasing bubble [" + releaseType + "]");
        node.setSpeed(node.targetSpeed());
    }

    @Override
    protected void update(double elapsed, double appElapsed) {
        move(appElapsed);
        PointF p = node.position();
        float r = node.radius();
        RectF screen = screen();
        if (p.x - r >= screen.left && p.x + r <= screen.right && p.y - r >= screen.top && p.y + r <= screen.bottom) {
            setState("release");
        }
    }
}
