package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;

/**
 * The bubble waits in its corner: a tap releases it onto the screen, a swipe fades it off.
 */
public class BubbleNodeStateCorner extends BubbleNodeState {

    public BubbleNodeStateCorner(BubbleNode node) {
        super(node);
    }

    @Override
    protected void gestureRecognized(GestureRecognizer recognizer) {
        if (recognizer instanceof TapGestureRecognizer) {
            setState("releasewithvelocity");
        } else if (recognizer instanceof PanGestureRecognizer) {
            setState("fadeoff");
        }
    }
}
