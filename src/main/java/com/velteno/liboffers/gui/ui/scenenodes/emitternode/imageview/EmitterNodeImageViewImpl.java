/*
 * Runs a particle emitter as an Android view: `initialise` reads a property map, attaches the view
 * to a parent layout and sizes the particle list, then each `update` call emits new image sprites
 * at a target rate and advances or retires the live ones. `emitObject` builds a `Particle` from
 * the shared `objectProperties` and places it by emitter type. `advanceObject` moves, fades,
 * scales and spins it, and `Particle.applyToSprite` pushes that state to its sprite. Once the
 * emission time has passed and every particle has expired, the emitter removes itself from the
 * scene graph.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;

public class EmitterNodeImageViewImpl extends FrameLayout implements SceneNode,EmitterNode {

    private float             duration;
    /**
     * Running total of the per-frame `elapsed` values passed to `update`; it is compared with
     * `duration` to stop emitting and to decide removal.
     */
    private float             elapsed;
    private float             diameter;
    private float             speed;

    /**
     * Counts every particle emitted since `initialise`; it caps emission through `maxEmitted` and
     * is the numerator of the observed emission rate.
     */
    private int               emittedCount;
    private int               maxEmitted;
    /**
     * Limits how many particles may be alive at once; `initialise` sets it to 100 unless the map
     * overrides it.
     */
    private int               maxActive;

    private PointF            position;
    private PointF            scale;
    private PointF            rotation;
    private PointF            direction;

    private HashMap<String, Object>  objectProperties;

    private EmitterType       emitterType;

    private float             emissionRate;
    private float             emitRadius;

    /**
     * Live particles in emission order; it is created in `initialise`, so `update`, `emitObject`
     * and `shutdown` need that call first.
     */
    private ArrayList<Particle>  activeObjects;

    public EmitterNodeImageViewImpl(Context context) {
        super(context);
    }

    /**
     * Builds one particle from `objectProperties`. The keys `image`, `identifier` and `duration`
     * are required and missing ones throw, while the other keys fall back to neutral defaults. The
     * particle is then positioned by emitter type, drawn once and added to `activeObjects`.
     */
    void emitObject() {

        String imageName = null;
        if (objectProperties.containsKey("image")) {
            imageName = (String) objectProperties.get("image");
        }

        if (imageName == null || imageName.isEmpty()) {
            throw new IllegalArgumentException("Invalid imageName for emitted object");
        }

        String identifier = null;
        if (objectProperties.containsKey("identifier")) {
            identifier = (String) objectProperties.get("identifier");
        }

        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier for emitted object");
        }

        // The sprite lives in this emitter's parent view, the layout given as `parentview` in
        // `initialise`, not inside the emitter itself.
        Sprite sprite = new SpriteImageViewImpl(this.getContext(), identifier, imageName, (ViewGroup) this.getParent());
        if (sprite != null) {

            if (!objectProperties.containsKey("duration")) {
                throw new IllegalArgumentException("No duration specified for emitter object");
            }

            Particle p = new Particle();
            p.sprite = sprite;
            // The value must be a `Float`, because any other boxed type fails the cast.
            p.lifetime = (Float) objectProperties.get("duration");

            float directionX = 0;
            if (objectProperties.containsKey("directionX")) {
                directionX = (Float) objectProperties.get("directionX");
            }

            float directionY = 0;
            if (objectProperties.containsKey("directionY")) {
                directionY = (Float) objectProperties.get("directionY");
            }

            p.velocity = new PointF(directionX, directionY);

            if (objectProperties.containsKey("speed")) {
                // Without a `speed` entry the particle keeps speed 0, so `advanceObject` never
                // moves it even when a direction is set.
                p.speed = (Float) objectProperties.get("speed");
            }

            float scaleX = 1.0f;
            if (objectProperties.containsKey("scaleX")) {
                scaleX = (Float) objectProperties.get("scaleX");
            }

            float scaleY = 1.0f;
            if (objectProperties.containsKey("scaleY")) {
                scaleY = (Float) objectProperties.get("scaleY");
            }

            // Scale is a half-extent, not a multiplier: `applyToSprite` draws the sprite at twice
            // this size, so the default of 1 gives a 2x2 pixel sprite.
            p.scale = new PointF(scaleX, scaleY);

            float rotateZ = 0;
            if (objectProperties.containsKey("rotateZ")) {
                rotateZ = (Float) objectProperties.get("rotateZ");
            }

            p.rotationSpeed = rotateZ;

            float scaleFactor = 1.0f;
            if (objectProperties.containsKey("scaleFactor")) {
                scaleFactor = (Float) objectProperties.get("scaleFactor");
            }

            p.scaleFactor = scaleFactor;

            float alphaMult = 1.0f;
            if (objectProperties.containsKey("alphaMult")) {
                alphaMult = (Float) objectProperties.get("alphaMult");
            }

            p.alphaMultiplier = alphaMult;
            // The starting alpha is applied here because `advanceObject` only touches alpha after
            // 60% of the lifetime has passed.
            sprite.updateAlpha(alphaMult);

            float targetAlphaMult = 1.0f;
            if (objectProperties.containsKey("targetAlphaMult")) {
                targetAlphaMult = (Float) objectProperties.get("targetAlphaMult");
            }

            p.targetAlpha = targetAlphaMult;

            // A point emitter hands over its own `PointF`; `advanceObject` always replaces
            // `p.position` with a new object, so moving a particle never moves the emitter.
            if (emitterType == EmitterType.ET_POINT) {
                p.position = position;

            } else if (emitterType == EmitterType.ET_AREA) {

                // The angle feeds sine into x and cosine into y, so 0 degrees points along +y. For
                // example, 90 degrees with magnitude 0.5 and `emitRadius` 40 gives an offset of
                // about (20, 0) from the emitter.
                float angleDegrees = (float) (Math.random() * 360.0);
                float angle = (float) Math.toRadians(angleDegrees);

                float opSin = (float) Math.sin(angle);
                float adjCos = (float) Math.cos(angle);

                float magnitude = (float) Math.random(); // Get a float in range 0.0f - 1.0f

                float targetX = opSin * (magnitude * emitRadius);
                float targetY = adjCos * (magnitude * emitRadius);

                targetX = targetX + position.x;
                targetY = targetY + position.y;

                p.position = new PointF(targetX, targetY);

            } else if (emitterType == EmitterType.ET_PERIMETER) {

                float angleDegrees = (float) (Math.random() * 360.0);
                float angle = (float) Math.toRadians(angleDegrees);

                float opSin = (float) Math.sin(angle);
                float adjCos = (float) Math.cos(angle);

                // A perimeter particle is rotated by minus the angle in radians, and its velocity
                // is overwritten with the outward unit vector, which discards `directionX` and
                // `directionY`.
                p.rotation = new PointF(-1.0f * angle, 0);

                p.velocity = new PointF(opSin, adjCos);

                // For example, an angle of 0 and radius 40 place the particle at `(position.x,
                // position.y + 40)` moving along (0, 1).
                float targetX = opSin * emitRadius;
                float targetY = adjCos * emitRadius;

                targetX = targetX + position.x;
                targetY = targetY + position.y;

                p.position = new PointF(targetX, targetY);

            }

            p.applyToSprite();
            activeObjects.add(p);

            // The hook runs after the particle is in `activeObjects` but before `emittedCount` is
            // incremented.
            onObjectEmitted();

            emittedCount++;
        }
    }

    /**
     * Motion and rotation scale with `elapsed`, while alpha and scale changes scale with `delta`;
     * the sprite is refreshed only if position, scale or rotation changed.
     */
    void advanceObject(Particle p, double elapsed, double delta) {

        boolean setSprite = false;

        if (p.speed > 0) {
            // Work out the velocity..(speed along velocity vector)
            float vx = p.velocity.x * p.speed;
            float vy = p.velocity.y * p.speed;

            // For example, velocity (0, 1), speed 50 and `elapsed` 0.1 move the particle 5 units
            // along y.
            float x = vx * (float) elapsed;
            float y = vy * (float) elapsed;

            float newX = p.position.x + x;
            float newY = p.position.y + y;

            p.position = new PointF(newX, newY);

            setSprite = true;
        }

        // Fading starts past 60% of the lifetime and speeds up with age. At age fraction 0.8,
        // alpha 1, target 0 and `delta` 1, the step is 0.15 * 0.8 * -1 = -0.12, giving 0.88.
        float currentAge = p.age / p.lifetime;
        float alphaDifference = p.targetAlpha - p.alphaMultiplier;
        // The 0.001 tolerance stops the update once alpha is effectively at its target, which it
        // only approaches and never overshoots while the step stays below the gap.
        if (currentAge > 0.6f && Math.abs(alphaDifference) > 0.001f) {
            float modifiedDifference = 0.15f * currentAge * alphaDifference;

            float alphaIncrement = modifiedDifference * (float) delta;
            p.alphaMultiplier += alphaIncrement;

            p.sprite.updateAlpha(p.alphaMultiplier);
        }

        if (p.scaleFactor != 1.0f) {

            // Each frame adds scale * (scaleFactor - 1) * delta, so growth compounds. For example,
            // scale 10, factor 1.1 and `delta` 0.5 give 10.5, and the next frame starts from 10.5.
            float targetScaleX = p.scale.x * p.scaleFactor;
            float targetScaleY = p.scale.y * p.scaleFactor;

            float scaleIncrementX = targetScaleX - p.scale.x;
            float scaleIncrementY = targetScaleY - p.scale.y;

            scaleIncrementX = scaleIncrementX * (float) delta;
            scaleIncrementY = scaleIncrementY * (float) delta;

            float newScaleX = p.scale.x + scaleIncrementX;
            float newScaleY = p.scale.y + scaleIncrementY;

            p.scale = new PointF(newScaleX, newScaleY);

            setSprite = true;
        }

        if (p.rotationSpeed != 0) {
            // The rotation speed is added to `rotation.x` only, and `rotation.y` is kept. For
            // example, speed 2 and `elapsed` 0.5 add 1 to the angle.
            float incrementAngle = p.rotationSpeed * (float) elapsed;
            float newAngle = p.rotation.x + incrementAngle;
            p.rotation = new PointF(newAngle, p.rotation.y);

            setSprite = true;
        }

        if (setSprite) {
            p.applyToSprite();
        }
    }

    void onObjectEmitted() {
        // Hook called after each emitted object; does nothing here
    }

    /**
     * The emitter itself takes no part in collisions or hit tests: these overrides return fixed
     * values, and their setters ignore their arguments.
     */
    @Override
    public boolean allowCollisionChanges() {
        return false;
    }

    @Override
    public float alphaMultiplier() {
        return 1.0f;
    }

    @Override
    public boolean collisionEnabled() {
        return false;
    }

    @Override
    public PointF direction() {
        return direction;
    }

    @Override
    public void draw(float[] mvpMatrix) {
    }

    @Override
    public boolean hitTest(PointF testPoint) {
        return false;
    }

    @Override
    public boolean hitTest(PointF testPoint, float sphereDiameter) {
        return false;
    }

    /**
     * Reads `duration`, `position`, `rotation`, `scale`, `diameter`,
     * `numberOfObjectsToEmitPerSecond`, `type` and `objectProperties`. Both maximums fall back to
     * 100. The view is then added full-size to the `parentview` found inside `objectProperties`.
     */
    @Override
    public void initialise(HashMap<String, Object> data) {

        OffersLog.d("OffersEmitterNode", "Emitter Initialisation Data: " + data);

        // These casts unbox, so a missing `duration`, `diameter` or
        // `numberOfObjectsToEmitPerSecond` key throws a `NullPointerException`.
        this.duration = (Float) data.get("duration");
        this.position = (PointF) data.get("position");
        this.rotation = (PointF) data.get("rotation");
        this.scale = (PointF) data.get("scale");

        this.diameter = (Float) data.get("diameter");
        this.elapsed = 0;

        this.emittedCount = 0;
        this.maxEmitted = 100;
        if (data.containsKey("maximumNumberOfObjectsToEmit")) {
            this.maxEmitted = (Integer) data
                    .get("maximumNumberOfObjectsToEmit");
        }

        this.maxActive = 100;
        if (data.containsKey("maximumNumberOfObjectsActive")) {
            this.maxActive = (Integer) data.get("maximumNumberOfObjectsActive");
        }

        this.emissionRate = (Float) data.get("numberOfObjectsToEmitPerSecond");

        // The capacity is sized to the total emission cap, because at most that many particles can
        // ever exist.
        activeObjects = new ArrayList<Particle>(maxEmitted);

        this.emitterType = (EmitterType) data.get("type");

        this.objectProperties = (HashMap<String, Object>) data
                .get("objectProperties");


        // Attach this layout to the one passed in via object properties "parentview"
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        ((ViewGroup)objectProperties.get("parentview")).addView(this, params);
    }

    @Override
    public PointF position() {
        return this.position;
    }

    /**
     * Only `duration` can be changed by message; lengthening it resumes emission on a later
     * `update`, and shortening it ends emission early.
     */
    @Override
    public void processMessage(HashMap<String, Object> data) {
        if (data.containsKey("duration")) {
            this.duration = (Float) data.get("duration");
        }

    }

    @Override
    public float radius() {
        return 0.0f;
    }

    @Override
    public PointF rotation() {
        return rotation;
    }

    @Override
    public PointF scale() {
        return scale;
    }

    @Override
    public void setAllowCollisionChanges(boolean value) {
    }

    @Override
    public void setAlphaMultiplier(float alphaMultiplier) {
    }

    @Override
    public void setCollisionEnabled(boolean collisionEnabled) {
    }

    /**
     * The diameter is used only by `setPosition`, to size the view.
     */
    public void setDiameter(float diameter) {
        this.diameter = diameter;
    }

    @Override
    public void setDirection(PointF direction) {
        // The vector is normalised using its squared length. For example, (3, 4) becomes (0.6,
        // 0.8), while a zero vector is ignored and the previous direction is kept.
        float len = (direction.x * direction.x) + (direction.y * direction.y);
        if (len > 0) {
            len = (float) Math.sqrt(len);

            float x = direction.x / len;
            float y = direction.y / len;
            this.direction = new PointF(x, y);
        }

    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setEmitterType(EmitterType type) {
        this.emitterType = type;
    }

    public void setMaximumNumberOfObjectsActive(int maximumNumberOfObjectsActive) {
        this.maxActive = maximumNumberOfObjectsActive;
    }

    public void setMaximumNumberOfObjectsToEmit(int maximumNumberOfObjectsToEmit) {
        this.maxEmitted = maximumNumberOfObjectsToEmit;
    }

    public void setNumberOfObjectsToEmitPerSecond(float numberOfObjectsToEmitPerSecond) {
        this.emissionRate = numberOfObjectsToEmitPerSecond;
    }

    @Override
    public void setPosition(PointF position) {

        this.position = position;

        // `radius()` returns 0, so left and top are simply the position truncated to ints.
        int left = (int) (position.x - radius());
        int top = (int) (position.y - radius());

        // View.setLeft and friends exist only from Honeycomb; older devices size the view and
        // position it through its left and top margins and a relayout instead.
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            this.setLeft(left);
            this.setTop(top);
            this.setRight(left + (int) diameter);
            this.setBottom(top + (int) diameter);
        } else {
            ViewGroup.LayoutParams lp = this.getLayoutParams();

            // Only margin-based layout params get the new size and offset; other kinds are set
            // back unchanged before the relayout.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                lp.width = lp.height = (int) diameter;
                ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, 0, 0);
            }
            this.setLayoutParams(lp);
            this.requestLayout();
        }
    }

    @Override
    public void setRotation(PointF rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setScale(PointF scale) {
        this.scale = scale;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void shutdown() {
        // Each particle's sprite is shut down and released, and the list is emptied. The emitter
        // stays in the scene graph.
        for (Particle p : activeObjects) {
            p.sprite.shutdown();
            p.sprite = null;
        }

        activeObjects.clear();
    }

    @Override
    public float speed() {
        return speed;
    }

    @Override
    public void update(double elapsed, double delta) {

        // The loop emits until the observed rate catches up. For example, with `this.elapsed` 0.5
        // and rate 10, emission stops after 5 particles, since 5 / 0.5 = 10.
        this.elapsed += elapsed;
        if (this.elapsed < duration) {

            // While `this.elapsed` is 0 the ratio is NaN, or infinity if particles exist, so no
            // particle is emitted in that frame.
            float emissionRateSoFar = emittedCount / this.elapsed;

            // Emission also stops at the lifetime total `maxEmitted` and while `maxActive`
            // particles are alive.
            while (emissionRateSoFar < emissionRate && emittedCount < maxEmitted && activeObjects.size() < maxActive) {

                OffersLog.d("OffersEmitterNode", "Emission total: " + emittedCount);
                OffersLog.d("OffersEmitterNode", "Number of objects active: " + activeObjects.size());
                OffersLog.d("OffersEmitterNode", "Emitter emission rate: " + emissionRateSoFar);

                emitObject();
                emissionRateSoFar = emittedCount / this.elapsed;
            }

        }

        // Expired particles are collected first and removed afterwards, because removing from
        // `activeObjects` inside the for-each loop would throw `ConcurrentModificationException`.
        ArrayList<Particle> obsoleteObjects = new ArrayList<Particle>(2);
        for (Particle p : activeObjects) {
            // A particle that reaches its lifetime in this frame is not advanced again and is
            // removed below.
            p.age += elapsed;
            if (p.age < p.lifetime) {
                advanceObject(p, elapsed, delta);

            } else {
                obsoleteObjects.add(p);
            }
        }

        for (Particle p : obsoleteObjects) {
            p.sprite.shutdown();
            p.sprite = null;
            activeObjects.remove(p);
        }

        // Removal waits until the emission time is over and the last particle has expired, so
        // visible sprites are never cut off.
        if (this.elapsed >= duration) {
            if (activeObjects.size() == 0) {
                Scenegraph.getInstance().removeNode(this);
            }
        }
    }

    /**
     * The emitter reports no motion of its own and returns a new zero point each call.
     */
    @Override
    public PointF velocity() {
        return new PointF(0.0f, 0.0f);
    }

    /**
     * Mutable state of one emitted sprite. `position` is its centre, `scale` its half-width and
     * half-height, and `age` and `lifetime` use the same time units as `update`'s `elapsed`.
     */
    class Particle {
        float      lifetime;
        float      age;
        PointF     position;
        PointF     rotation;
        PointF     scale;
        PointF     velocity;
        float      rotationSpeed;
        float      speed;
        float      scaleFactor;
        float      targetAlpha;
        float      alphaMultiplier;
        Sprite     sprite;

        public Particle() {
            position = new PointF(0, 0);
            rotation = new PointF(0, 0);
            scale = new PointF(0, 0);
            velocity = new PointF(0, 0);
        }

        /**
         * The sprite is placed by its top-left corner. For example, centre (100, 50) and scale
         * (10, 10) give corner (90, 40) and a 20x20 size.
         */
        void applyToSprite() {
            float actualX = position.x - scale.x;
            float actualY = position.y - scale.y;

            sprite.setPosition(new PointF(actualX, actualY));
            sprite.setWidth((int) (scale.x * 2.0));
            sprite.setHeight((int) (scale.y * 2.0));
            sprite.setRotation(rotation);
        }
    }

}
