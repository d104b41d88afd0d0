package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.Context;
import android.content.Intent;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * An offer's bubble in the scene. Its states move it, and tell it through broadcasts (with its
 * hash code as "ownerhashcode") when it was released onto the screen, activated, closed or is to
 * be removed.
 */
public interface BubbleNode extends SceneNode {

    Context getContext();

    /** The speed that the bubble drifts at. */
    float targetSpeed();

    void offerReleased(Intent intent);

    void activateOffer(Intent intent);

    void closeOffer(Intent intent);

    void removeNode(Intent intent);
}
