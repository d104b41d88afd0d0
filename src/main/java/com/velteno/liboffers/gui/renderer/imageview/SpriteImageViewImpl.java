/*
 * An ImageView used as a Sprite whose placement bypasses layout: position and size are stored and
 * pushed straight to View.setFrame by applyFrame. The bitmap constructor adds the view with
 * zero-size params and -1000 margins. The asset constructor decodes a named image from the active
 * theme's "images" assets. The protected constructor leaves the image and the parent to a
 * subclass. Each public constructor throws IllegalArgumentException for a null or empty
 * identifier, a missing image source or a null parent, and adds the view to the parent.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;

public class SpriteImageViewImpl extends ImageView implements Sprite {

    private String identifier;
    private Point position;
    private Point rotation;
    private int spriteWidth;
    private int spriteHeight;

    protected SpriteImageViewImpl(Context context) {
        super(context);

        position = new Point(0, 0);
        rotation = new Point(0, 0);
    }

    public SpriteImageViewImpl(Context context, String identifier, Bitmap image, ViewGroup parent) throws IllegalArgumentException {
        super(context);

        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if (image == null) {
            throw new IllegalArgumentException("Invalid image specified for Sprite");
        }

        if (parent == null) {
            throw new IllegalArgumentException("Invalid view group specified for Sprite");
        }

        this.identifier = identifier;
        this.position = new Point(0, 0);


        setBackgroundColor(Color.TRANSPARENT);
        setImageBitmap(image);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        // A zero size with -1000 margins keeps the sprite outside the parent until a frame is
        // applied.
        params.setMargins(-1000, -1000, 0, 0);
        parent.addView(this, params);
    }


    public SpriteImageViewImpl(Context context, String identifier, String imageName, ViewGroup parent) throws IllegalArgumentException {
        super(context);

        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if (imageName == null || imageName.isEmpty()) {
            throw new IllegalArgumentException("Invalid asset specified for Sprite");
        }

        if (parent == null) {
            throw new IllegalArgumentException("Invalid view group specified for Sprite");
        }

        this.identifier = identifier;
        this.position = new Point(0, 0);


        setBackgroundColor(Color.TRANSPARENT);

        Bitmap image = null;
        InputStream inStream = null;
        Theme theme = ThemeManager.getInstance().activeTheme();

        // Failures to open or decode, including a NullPointerException from a missing theme or
        // stream, are logged and leave the view without an image; it is still added to the parent.
        // The inner finally closes the stream even when decoding throws.
        try {
            inStream = theme.openAsset(imageName, getContext(), "images");
            try {
                image = BitmapFactory.decodeStream(inStream);
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + imageName);
            OffersLog.e("OffersSprite", e.getLocalizedMessage());
        } catch (NullPointerException e) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + imageName);
            OffersLog.e("OffersSprite", e.getLocalizedMessage());
        }

        // decodeStream returns null for data it cannot decode, which leaves the image unset.
        if (image != null) {
            setImageBitmap(image);
        }

        parent.addView(this);
    }

    /**
     * Converts the stored top-left position and size to edges; position (10, 20) with size 50×30
     * gives left 10, top 20, right 60, bottom 50.
     */
    void applyFrame() {
        super.setFrame(position.x, position.y, position.x + spriteWidth, position.y + spriteHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void drawWithProjectionMatrix(float[] matrix) {

    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Reads frame.right and frame.bottom as the width and height rather than as edges; all four
     * values are truncated toward zero.
     */
    @Override
    public void setFrame(RectF frame) {
        this.position = new Point((int) frame.left, (int) frame.top);
        this.spriteWidth = (int) frame.right;
        this.spriteHeight = (int) frame.bottom;

        applyFrame();
    }

    @Override
    public void setHeight(int height) {
        spriteHeight = height;
        applyFrame();
    }

    @Override
    public void setMatrix(float[] matrix) {

    }

    /**
     * Fractions are truncated toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
     */
    @Override
    public void setPosition(PointF position) {
        this.position = new Point((int) position.x, (int) position.y);
        applyFrame();
    }

    @Override
    public void setRotation(PointF rotation) {
        this.rotation = new Point((int) rotation.x, (int) rotation.y);
        applyFrame();
    }

    @Override
    public void setScale(float x, float y) {
        super.setScaleX(x);
        super.setScaleY(y);
    }

    @Override
    public void setWidth(int width) {
        spriteWidth = width;
        applyFrame();
    }

    /**
     * Detaches from the parent if attached; a second call finds no parent and does nothing.
     */
    @Override
    public void shutdown() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * From API level 11 the whole view's alpha is set. Earlier levels set the drawable's 0-255
     * alpha instead, so 0.5 becomes 127, and with no drawable nothing changes.
     */
    @Override
    public void updateAlpha(float alpha) {
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            setAlpha(alpha);
        } else {
            Drawable d = getDrawable();
            if (d != null) {
                d.setAlpha((int) (255 * alpha));
            }
        }
    }

}
