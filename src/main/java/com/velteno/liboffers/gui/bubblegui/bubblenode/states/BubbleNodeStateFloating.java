/*
 * Each update moves the bubble by its direction and speed, reverses the direction on any axis
 * where the bubble's edge has passed the screen edge while still heading outward, and scales it
 * around the scale given to setOriginalScale. A tap moves it to pop, and a drag far enough to the
 * right moves it to swipeoffright.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;

/**
 * The released bubble drifts about the screen, bouncing off its edges and gently swelling and
 * shrinking. A tap pops it (the offer is taken up); a swipe to the right sends it off.
 */
public class BubbleNodeStateFloating extends BubbleNodeState {

    /**
     * Copied, so later changes to the caller's point do not change the pulse; it must be set
     * before the first update, which reads it.
     */
    private PointF originalScale;
    private double time;

    public BubbleNodeStateFloating(BubbleNode node) {
        super(node);
    }

    public void setOriginalScale(PointF originalScale) {
        this.originalScale = new PointF(originalScale.x, originalScale.y);
    }

    @Override
    protected void update(double elapsed, double appElapsed) {
        move(appElapsed);
        PointF p = node.position();
        PointF d = node.direction();
        float r = node.radius();
        RectF screen = screen();
        // Reversing only while the bubble heads outward keeps a bubble that is still past the edge
        // after one bounce from flipping back and forth every frame.
        if ((p.x - r < screen.left && d.x < 0) || (p.x + r > screen.right && d.x > 0)) {
            node.setDirection(new PointF(-d.x, d.y));
        }
        if ((p.y - r < screen.top && d.y < 0) || (p.y + r > screen.bottom && d.y > 0)) {
            // node.direction() is read again so that an x reversal made just above is kept.
            node.setDirection(new PointF(node.direction().x, -d.y));
        }
        // Uses elapsed, not appElapsed; the scale pulses by up to 5% with a period of pi, e.g. at
        // time pi/4, sin(pi/2) = 1 gives 1.05.
        time += elapsed;
        float swell = 1.0f + 0.05f * (float) Math.sin(time * 2.0);
        node.setScale(new PointF(originalScale.x * swell, originalScale.y * swell));
    }

    @Override
    protected void gestureRecognized(GestureRecognizer recognizer) {
        if (recognizer instanceof TapGestureRecognizer) {
            setState("pop");
        } else if (recognizer instanceof PanGestureRecognizer) {
            // The drag's x sign is flipped unless invertedXAxis is set; with invertedXAxis true, a
            // drag of 50 against radius 30 passes the test and swipes the bubble off.
            float toTheRight = ((PanGestureRecognizer) recognizer).translation().x * (invertedXAxis ? 1 : -1);
            if (toTheRight > node.radius()) {
                setState("swipeoffright");
            }
        }
    }
}
