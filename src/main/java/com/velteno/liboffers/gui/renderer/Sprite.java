package com.velteno.liboffers.gui.renderer;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An image drawn by the offers GUI, placed by frame or position and size.
 */
public interface Sprite {

    void drawWithProjectionMatrix(float[] matrix);

    String getIdentifier();

    /** The frame as left, top, width and height. */
    void setFrame(RectF frame);

    void setHeight(int height);

    void setMatrix(float[] matrix);

    void setPosition(PointF position);

    void setRotation(PointF rotation);

    void setScale(float x, float y);

    void setWidth(int width);

    void shutdown();

    void updateAlpha(float alpha);
}
