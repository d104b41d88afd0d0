/*
 * Waits for introDelay, counted in elapsed time from entry, then moves to the state named by
 * setNextState, which must be set before the wait ends.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;

import java.util.HashMap;

/**
 * Keeps the bubble off the screen for its "introDelay" (seconds), then moves on.
 */
public class BubbleNodeStateIntroDelay extends BubbleNodeState {

    private float delay = 0.0f;
    private double waited;
    private String nextState;

    public BubbleNodeStateIntroDelay(BubbleNode node) {
        super(node);
    }

    public void setNextState(String nextState) {
        this.nextState = nextState;
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        if (properties.containsKey("introDelay")) {
            // The value must be a Float, or the cast throws ClassCastException; if the key is
            // absent the delay stays 0 and the first update moves on.
            delay = (Float) properties.get("introDelay");
        }
    }

    @Override
    protected void enter() {
        // Reset on each entry, so re-entering waits the full delay again.
        waited = 0;
    }

    @Override
    protected void update(double elapsed, double appElapsed) {
        waited += elapsed;
        if (waited >= delay) {
            setState(nextState);
        }
    }
}
