package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

/**
 * What the states of a bubble share: the bubble, its moves, and its broadcasts.
 */
public abstract class BubbleNodeState extends StateMachine.State {

    protected final BubbleNode node;

    // Whether the state's axes run as the screen's do: x to the right, y downwards.
    protected boolean invertedXAxis;
    protected boolean invertedYAxis;

    protected BubbleNodeState(BubbleNode node) {
        this.node = node;
    }

    public void setInvertedXAxis(boolean invertedXAxis) {
        this.invertedXAxis = invertedXAxis;
    }

    public void setInvertedYAxis(boolean invertedYAxis) {
        this.invertedYAxis = invertedYAxis;
    }

    /** Takes the state's settings from the bubble's properties; by default there are none. */
    public void parseProperties(HashMap<String, Object> properties) {
    }

    /** Sends the bubble's receivers, and the view controller's, an event of this bubble. */
    protected void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("ownerhashcode", node.hashCode());
        LocalBroadcastManager.getInstance(node.getContext()).sendBroadcast(intent);
    }

    /** Moves the bubble along its direction, at its speed, for the given part of a frame. */
    protected void move(double frames) {
        PointF position = node.position();
        PointF direction = node.direction();
        float distance = node.speed() * (float) frames;
        node.setPosition(new PointF(position.x + direction.x * distance, position.y + direction.y * distance));
    }

    protected RectF screen() {
        return DeviceUtils.screenbounds(node.getContext());
    }
}
