/*
 * Shows a small text badge as an Android FrameLayout that a scene graph drives call by call.
 * initialise attaches it to a parent view, creates an image sprite and a text sprite, and fades it
 * in at a screen corner. Each update eases alpha, size and position part of the way toward target
 * values, then writes the size and position into the view bounds. Messages change those targets:
 * an update message swaps the text sprite and sets a new size and corner position, while a
 * shutdown message sets a fade-out target and a flag so that update removes the node once it has
 * faded. The collision, hit-testing and motion members do nothing, and shutdown releases the
 * sprites and detaches the view.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.renderer.imageview.SpriteTextImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * Implementation of the badge node for image view renderers
 */
public class BadgeNodeImageViewImpl extends FrameLayout implements SceneNode {
    /**
     * Both sprites are null before initialise and after shutdown, which is why setAlphaMultiplier
     * and updateFrames check for null.
     */
    private Sprite badgeSprite;
    private Sprite textSprite;

    /**
     * Current position and size in pixels, which update moves toward targetPosition and
     * targetScale; setPosition also uses scale as the view's width and height.
     */
    private PointF position;
    private PointF scale;

    /**
     * These give the text sprite's frame in updateFrames.
     */
    private PointF iconOffset;
    private Point iconSize;

    private String text;
    private float alpha;
    private float margin;

    private Typeface typeface;
    private float textSize;
    private int textColor;
    private int textBackgroundColor;

    private OfferSession.OffersCorner corner;
    /**
     * Targets for the easing in update. initialise points targetScale and targetPosition at the
     * same PointF objects as scale and position, so size and place stay put until an update
     * message assigns new targets.
     */
    private PointF targetPosition;
    private PointF targetScale;

    private float targetAlpha;
    /**
     * Set by the shutdown message; update then removes the node once alpha has settled near
     * targetAlpha, which is zero by then.
     */
    private boolean shutdownRequested;

    /**
     * Constructor
     *
     * @param context Android context
     */
    public BadgeNodeImageViewImpl(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        // Non-null defaults let position(), scale() and updateFrames run before initialise
        // replaces them.
        position = new PointF();
        scale = new PointF();
        iconSize = new Point();
        iconOffset = new PointF();
    }

    /**
     * Calculates the position given a corner
     *
     * @param corner The corner for which to calculate the designated position
     * @return Position of the chosen corner
     */
    private PointF cornerPosition(OfferSession.OffersCorner corner) {
        // Corner positions subtract the target scale, the size the badge is heading for, so it
        // sits inside the screen bounds; any corner not matched below, including top right, falls
        // to the default branch.
        PointF scale = this.targetScale;
        PointF position = null;

        // Example: on a 1080×1920 screen with a 24×16 target scale, the bottom right corner gives
        // (1056, 1904).
        RectF bounds = DeviceUtils.screenbounds(getContext());

        switch (corner) {
            case OFFERS_CORNER_TOP_LEFT: {
                position = new PointF(0.0f, 0.0f);
                break;
            }

            case OFFERS_CORNER_BOTTOM_LEFT: {
                position = new PointF(0.0f, bounds.height() - scale.y - 0.0f);
                break;
            }

            case OFFERS_CORNER_BOTTOM_RIGHT: {
                position = new PointF(bounds.width() - scale.x - 0.0f, bounds.height() - scale.y - 0.0f);
                break;
            }
            default: {
                position = new PointF(bounds.width() - scale.x - 0.0f, 0.0f);
                break;
            }
        }

        return position;
    }

    /**
     * The badge takes no touches or collisions. Both hit tests return false, the collision setters
     * and motion setters ignore their arguments, and velocity, direction and rotation return null.
     */
    @Override
    public boolean hitTest(PointF position) {
        return false;
    }

    @Override
    public boolean hitTest(PointF position, float radius) {
        return false;
    }

    @Override
    public void update(double timeStep, double elapsedTime) {
        // updateFrames runs before the easing below, so the sprite frames use the size from the
        // previous call.
        this.updateFrames();

        // Each property moves by gap × rate × elapsedTime; timeStep is not used. Example: alpha 0
        // toward 1 with elapsedTime 0.5 gives 0 + 1 × 0.4 × 0.5 = 0.2, clamped to 0–1. A pending
        // shutdown removes the node only once the gap is within 0.001.
        float value = this.targetAlpha - this.alpha;
        if (Math.abs(value) > 0.001f) {
            float target = value * 0.4f * (float) elapsedTime + this.alpha;
            target = Math.max(target, 0.0f);
            target = Math.min(target, 1.0f);

            this.setAlphaMultiplier(target);
        } else if (this.shutdownRequested) {
            this.removeFromScene();
        }

        PointF scale = this.scale;
        value = this.targetScale.x - this.scale.x;

        // Size eases at rate 0.7 and is clamped to zero and to the target, so growth stops at the
        // target. For example, 20 toward 24 with elapsedTime 2 gives 20 + 4 × 0.7 × 2 = 25.6,
        // capped at 24.
        if (Math.abs(value) > 0.001f) {
            float target = value * 0.7f * (float) elapsedTime + this.scale.x;
            target = Math.max(target, 0.0f);
            target = Math.min(target, this.targetScale.x);

            scale.x = target;
        }

        value = this.targetScale.y - this.scale.y;
        if (Math.abs(value) > 0.001f) {
            float target = value * 0.7f * (float) elapsedTime + this.scale.y;
            target = Math.max(target, 0.0f);
            target = Math.min(target, this.targetScale.y);

            scale.y = target;
        }

        // This comes before setPosition, which reads scale to size the view.
        this.setScale(scale);

        PointF position = this.position;
        value = this.targetPosition.x - this.position.x;
        // Position uses the same 0.7 rate but has no clamp.
        if (Math.abs(value) > 0.001f) {
            position.x = value * 0.7f * (float) elapsedTime + this.position.x;
        }

        value = this.targetPosition.y - this.position.y;
        if (Math.abs(value) > 0.001f) {
            position.y = value * 0.7f * (float) elapsedTime + this.position.y;
        }

        this.setPosition(position);
    }

    @Override
    public void draw(float[] modelview) {
    }

    /**
     * The badge frame spans the whole current size, truncated to whole pixels. RectF takes left,
     * top, right and bottom edges, so for the text sprite iconOffset gives the left and top edges
     * and iconSize the right and bottom.
     */
    void updateFrames() {
        if (this.badgeSprite != null) {
            RectF frame = new RectF(0.0f, 0.0f, (int) this.scale.x, (int) this.scale.y);
            this.badgeSprite.setFrame(frame);
        }

        if (this.textSprite != null) {
            RectF frame = new RectF(this.iconOffset.x, this.iconOffset.y, this.iconSize.x, this.iconSize.y);
            this.textSprite.setFrame(frame);
        }
    }

    @Override
    public boolean collisionEnabled() {
        return false;
    }

    @Override
    public boolean allowCollisionChanges() {
        return false;
    }

    @Override
    public void setAllowCollisionChanges(boolean value) {
    }

    @Override
    public void setCollisionEnabled(boolean value) {
    }

    @Override
    public float radius() {
        return 0.0f;
    }

    @Override
    public PointF position() {
        return this.position;
    }

    @Override
    public void setPosition(PointF position) {
        // radius() is always 0 here, so left and top are the position truncated toward zero. From
        // Honeycomb on, the view's edges are set directly. On older API levels the size and offset
        // go into margin layout params and a layout is requested, which relies on the view already
        // being in a parent.
        this.position = position;

        int left = (int)(position.x - this.radius());
        int top = (int)(position.y - this.radius());

        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            this.setLeft(left);
            this.setTop(top);
            this.setRight(left + (int) (this.scale.x));
            this.setBottom(top + (int) (this.scale.y));
        } else {
            ViewGroup.LayoutParams lp = this.getLayoutParams();

            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;

                // The size goes in width and height; right and bottom margins stay 0.
                mlp.width = (int) (this.scale.x);
                mlp.height = (int) (this.scale.y);
                mlp.setMargins(left, top, 0, 0);
            }

            this.setLayoutParams(lp);
            this.requestLayout();
        }
    }

    @Override
    public PointF velocity() {
        return null;
    }

    @Override
    public PointF direction() {
        return null;
    }

    @Override
    public void setDirection(PointF direction) {
    }

    @Override
    public float speed() {
        return 0.0f;
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public PointF rotation() {
        return null;
    }

    @Override
    public void setRotation(PointF rotation) {
    }

    @Override
    public PointF scale() {
        return this.scale;
    }

    @Override
    public void setScale(PointF scale) {
        this.scale = scale;
    }

    @Override
    public float alphaMultiplier() {
        return this.alpha;
    }

    @Override
    public void setAlphaMultiplier(float alpha) {
        // The same alpha is forwarded to whichever sprites exist.
        this.alpha = alpha;
        if (this.badgeSprite != null) {
            this.badgeSprite.updateAlpha(alpha);
        }

        if (this.textSprite != null) {
            this.textSprite.updateAlpha(alpha);
        }
    }

    @Override
    public void initialise(HashMap<String, Object> data) {
        OffersLog.d("OffersBadgeNode","Badge Node Initialisation Data: " + data);

        // Expected keys are parentview (a ViewGroup, required) and text, plus an optional corner
        // that defaults to bottom right.
        ViewGroup parent = (ViewGroup) data.get("parentview");

        // The view is added with zero size and margins of -1000, up and to the left of the parent.
        // addView must come before setPosition, whose pre-Honeycomb branch edits these layout
        // params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, 0);
        params.setMargins(-1000, -1000, 0, 0);

        parent.addView(this, params);

        this.shutdownRequested = false;

        this.text = (String) data.get("text");

        this.corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        if(data.containsKey("corner")) {
            this.corner = (OfferSession.OffersCorner) data.get("corner");
        }

        float scaleFactor = DeviceUtils.contentScaleFactor(this.getContext());

        // For example, a content scale factor of 2 gives a 64×64 badge.
        float scale = scaleFactor * 32;

        this.scale = new PointF(scale, scale);
        // targetScale must be set before cornerPosition, which reads it.
        this.targetScale = this.scale;
        this.setPosition(this.cornerPosition(this.corner));
        this.targetPosition = this.position;

        this.margin = scaleFactor * 8.0f;

        this.iconSize = new Point(32, 32);

        // This centres the fixed 32×32 icon: a 64×64 badge gives an offset of (16, 16).
        float x = (this.scale.x - this.iconSize.x) / 2;
        float y = (this.scale.y - this.iconSize.y) / 2;

        this.iconOffset = new PointF(x, y);

        this.typeface = Typeface.DEFAULT_BOLD;
        this.textColor = Color.WHITE;
        this.textBackgroundColor = Color.TRANSPARENT;

        this.badgeSprite = new SpriteImageViewImpl(this.getContext(), "badge", "badge.png", this);

        this.textSize = 34;
        this.textSprite = new SpriteTextImageViewImpl(this.getContext(), this.text, this.text, this, this.iconSize,
                Paint.Align.CENTER, this.typeface, this.textSize, this.textColor, this.textBackgroundColor);

        // Starting at 0 with a target of 1 makes update fade the badge in.
        this.alpha = 0.0f;
        this.targetAlpha = 1.0f;

        this.updateFrames();
    }

    @Override
    public void processMessage(HashMap<String, Object> message) {
        OffersLog.d("OffersBadgeNode","Badge Node received message: " + message);

        // The message needs an identifier, because equals is called on it.
        String identifier = (String) message.get("identifier");

        if (identifier.equals("update")) {
            String text = (String) message.get("text");

            // A null text leaves the badge unchanged. Otherwise the old text sprite is shut down,
            // then rebuilt with the new string and the saved style values.
            if (text != null) {
                this.textSprite.shutdown();
                this.textSprite = null;

                this.text = text;

                this.textSprite = new SpriteTextImageViewImpl(this.getContext(), this.text, this.text, this, this.iconSize,
                        Paint.Align.CENTER, this.typeface, this.textSize, this.textColor, this.textBackgroundColor);

                // The new target is 8 pixels per character plus 8 wide and 16 high, without the
                // content scale factor; for example, "12" gives 24×16.
                float w = (this.text.length() * 8 + 8);
                float h = 16;

                this.targetScale = new PointF(w, h);
                // The corner position is computed from the new target scale, so the resized badge
                // ends up in the corner.
                this.targetPosition = this.cornerPosition(this.corner);
            }
        } else if (identifier.equals("shutdown")) {
            // This fades the badge out instead of removing it at once; update removes it when
            // alpha comes within 0.001 of 0.
            this.targetAlpha = 0.0f;
            this.shutdownRequested = true;
        }
    }

    @Override
    public void shutdown() {
        // The null checks make a second shutdown call skip the sprites and the view removal.
        if (this.badgeSprite != null) {
            this.badgeSprite.shutdown();
            this.badgeSprite = null;
        }

        if (this.textSprite != null) {
            this.textSprite.shutdown();
            this.textSprite = null;
        }

        ViewGroup parent = (ViewGroup) this.getParent();

        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Removes the badge from the scene when an offer is released
     *
     * @param intent The intent describing the released offer
     */
    public void offerReleased(Intent intent) {
        // Unlike the shutdown message, this removes the node from the scene graph at once, without
        // fading.
        this.removeFromScene();
    }

    public void removeFromScene() {
        Scenegraph.getInstance().removeNode(this);
    }
}
