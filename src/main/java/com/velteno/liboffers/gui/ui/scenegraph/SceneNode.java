package com.velteno.liboffers.gui.ui.scenegraph;

import android.graphics.PointF;

import java.util.HashMap;

/**
 * A thing in the offers GUI's scene: placed, moved and updated by the scene graph.
 */
public interface SceneNode {

    /** Sets the node up from its creation properties; "parentview" is the view to add it to. */
    void initialise(HashMap<String, Object> data);

    void processMessage(HashMap<String, Object> message);

    void update(double timeStep, double elapsedTime);

    void draw(float[] modelview);

    void shutdown();

    boolean hitTest(PointF position);

    boolean hitTest(PointF position, float radius);

    boolean collisionEnabled();

    void setCollisionEnabled(boolean value);

    boolean allowCollisionChanges();

    void setAllowCollisionChanges(boolean value);

    float radius();

    PointF position();

    void setPosition(PointF position);

    PointF velocity();

    PointF direction();

    void setDirection(PointF direction);

    float speed();

    void setSpeed(float speed);

    PointF rotation();

    void setRotation(PointF rotation);

    PointF scale();

    void setScale(PointF scale);

    float alphaMultiplier();

    void setAlphaMultiplier(float alpha);
}
