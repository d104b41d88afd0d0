package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A drag from where it began to where it is now.
 */
public class PanGestureRecognizer extends GestureRecognizer {

    private final PointF translation;

    public PanGestureRecognizer(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        translation = new PointF(current.getX() - start.getX(), current.getY() - start.getY());
    }

    /** How far the drag has gone since it began. */
    public PointF translation() {
        return translation;
    }
}
