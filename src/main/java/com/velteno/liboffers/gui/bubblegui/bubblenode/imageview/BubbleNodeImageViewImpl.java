/*
 * Shows one offer as a floating bubble view that hosts up to three sprites (icon, bubble image and
 * reflection) and hands its movement to a state machine. initialise must run first. It adds the
 * view to the parent given in the parameters, sizes it, places it just beyond the chosen screen
 * corner, builds the sprites and registers the states, starting in "introdelay". Each update call
 * advances the state machine, which drives setPosition, setScale, setDirection and setSpeed, and
 * then refreshes the sprite frames and rotation. Touch and gesture events go to the same machine,
 * and methods that take an Intent act only when its "ownerhashcode" extra equals this object's
 * hashCode.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateClose;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStatePop;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateRelease;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateReleaseWithVelocity;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateTransitionToCorner;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * Acts as a bubble node, a touch and gesture target and a scene node in one view. The position
 * field is the bubble's centre in parent coordinates, not the view's top-left corner.
 */
public class BubbleNodeImageViewImpl extends FrameLayout implements BubbleNode,
		TouchEvents, GestureEvents, SceneNode {
	//
	// properties
	//
	private Offer offer;
	/**
	 * Assigned only when the parameters contain "telemetryHandler". The activation, close and
	 * release callbacks report the offer and its index through it.
	 */
	OfferGuiTelemetryHandler telemetryHandler;
	/**
	 * Assigned only from the "guiSession" parameter, and it receives the offer when the deferred
	 * activation completes.
	 */
	OfferGuiSession guiSession;
	/**
	 * Scale in pixels, starting at the radius on both axes. Dividing it by radius() gives the
	 * sprite scale factor, so a value equal to the radius means 1.0.
	 */
	private PointF scale;
	/**
	 * Pixel size after the screen and size factors are applied, never below 75 once initialised.
	 * It fixes the view's width and height.
	 */
	private float diameter;
	/**
	 * Fraction of the radius used for iconSize, raised to at least 0.5 in initialise.
	 */
	private float iconScale;
	/**
	 * Radians per second, converted from the "rotationRateZ" degrees parameter. It is used only by
	 * the rotation step in update.
	 */
	private float rotationRate;
	/**
	 * Half the side of the icon frame, because updateSpriteFrames draws the icon twice this wide.
	 */
	private float iconSize;
	/**
	 * Only x is used; update adds to it on every tick.
	 */
	private PointF rotation;
	private PointF iconOffset;
	/**
	 * Unit vector once set through setDirection or directionForCorner; velocity() multiplies it by
	 * the current speed.
	 */
	private PointF direction;
	private float currentSpeed;
	/**
	 * Defaults to 30 or takes the "speed" parameter. update divides the current speed by it to
	 * scale rotation.
	 */
	private float maxSpeed;
	/**
	 * Centre of the bubble; setPosition stores the passed object itself rather than a copy.
	 */
	private PointF position;
	private float alphaValue;
	private boolean collisionOn;
	private boolean collisionChangesAllowed;
	private BubbleNodeBroadcastReceiver broadcastReceiver;
	private StateMachine stateMachine;
	private Sprite iconSprite;
	private Sprite imageSprite;
	private Sprite reflectionSprite;

	/**
	 * Zero-based or not, it is passed unchanged to every telemetry call.
	 */
	private int offerIndex;

	public BubbleNodeImageViewImpl(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);

		// Points are created here so the getters return non-null values even before initialise
		// replaces some of them.
		iconOffset = new PointF();
		position = new PointF();
		rotation = new PointF();
		scale = new PointF();
		direction = new PointF();
		// The receiver is bound to this node, and shutdown later shuts it down and drops the
		// reference.
		broadcastReceiver = new BubbleNodeBroadcastReceiver(this, getContext());
	}

	/**
	 * Returns a start point a full diameter beyond the corner's edges, so the whole bubble begins
	 * off screen. For example, with diameter 100 and bounds right 1080, bottom 1920, bottom right
	 * gives (1180, 2020), and the view spans 1130 to 1230 horizontally. Any other corner value
	 * leaves (0, 0).
	 */
	private PointF cornerPosition(OffersCorner corner) {
		float x, y;
		x = y = 0.0f;

		RectF bounds = DeviceUtils.screenbounds(getContext());

		switch (corner) {
		case OFFERS_CORNER_BOTTOM_RIGHT:
			x = bounds.right + diameter;
			y = bounds.bottom + diameter;
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			x = -diameter;
			y = bounds.bottom + diameter;
			break;
		case OFFERS_CORNER_TOP_LEFT:
			x = -diameter;
			y = -diameter;
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			x = bounds.right + diameter;
			y = -diameter;
			break;
		default:
			break;
		}

		return new PointF(x, y);
	}

	/**
	 * Signs are chosen so the vector points from the corner into the screen. For example, 45
	 * degrees from bottom right gives about (-0.707, -0.707), up and to the left. cos and sin keep
	 * the result unit length.
	 */
	private PointF directionForCorner(OffersCorner corner, float radians) {
		float x, y;
		x = y = 0.0f;

		switch (corner) {
		case OFFERS_CORNER_BOTTOM_RIGHT:
			x = -(float) Math.cos(radians);
			y = -(float) Math.sin(radians);
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			x = (float) Math.cos(radians);
			y = -(float) Math.sin(radians);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			x = (float) Math.cos(radians);
			y = (float) Math.sin(radians);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			x = -(float) Math.cos(radians);
			y = (float) Math.sin(radians);
			break;
		default:
			break;
		}

		return new PointF(x, y);
	}

	/**
	 * Called from initialise and after every state machine step, so the frames follow any size,
	 * icon or scale change made in that tick.
	 */
	private void updateSpriteFrames() {
		if (iconSprite != null) {
			float w = iconSize * 2.0f;
			float h = w;
			// Centres the icon square inside the bubble. For example, diameter 100 and iconSize
			// 32.5 give a side of 65 and an offset of 17.5.
			float x = (diameter - w) * 0.5f;
			float y = x;

			RectF frame = new RectF(x, y, w, h);

			iconSprite.setFrame(frame);
		}

		if (imageSprite != null) {
			RectF frame = null;

			// if we are allowed to modify the scale of a view directly
			// then we don't need to calculate the dimensions of all
			// the sprites here
			if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
				frame = new RectF(0.0f, 0.0f, diameter, diameter);
			} else {
				// scale the frame manually on API levels less than 11
				float scaleFactorX = (scale.x / radius());
				float scaleFactorY = (scale.x / radius());

				// For example, scale.x 40 and radius 50 give a factor of 0.8, so w is 80 and the
				// offset is 10, shrinking the image around the centre.
				float w = diameter * scaleFactorX;
				float h = diameter * scaleFactorY;
				float x = (diameter - w) * 0.5f;
				float y = (diameter - h) * 0.5f;

				frame = new RectF(x, y, w, h);
			}
			imageSprite.setFrame(frame);
		}

		if (reflectionSprite != null) {
			RectF frame = null;

			// if we are allowed to modify the scale of a view directly
			// then we don't need to calculate the dimensions of all
			// the sprites here
			if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
				frame = new RectF(0.0f, 0.0f, diameter, diameter);
			} else {
				// scale the frame manually on API levels less than 11
				float scaleFactorX = (scale.x / radius());
				float scaleFactorY = (scale.x / radius());

				float w = diameter * scaleFactorX;
				float h = diameter * scaleFactorY;
				float x = (diameter - w) * 0.5f;
				float y = (diameter - h) * 0.5f;

				frame = new RectF(x, y, w, h);
			}
			reflectionSprite.setFrame(frame);
		}
	}

	/**
	 * Returns the resting point for the corner state, pulled inward from the screen corner by
	 * iconSize times offset on both axes. For example, iconSize 32.5 and offset 1 at bottom right
	 * give (right - 32.5, bottom - 32.5). Left and top corners measure from 0 rather than from the
	 * bounds.
	 */
	private PointF cornerTargetPosition(OffersCorner corner, float offset) {
		RectF bounds = DeviceUtils.screenbounds(getContext());

		PointF p0 = new PointF(0, 0);
		float iconOffsetFromBubble = iconSize * offset;
		switch (corner) {
		case OFFERS_CORNER_BOTTOM_RIGHT:
			p0 = new PointF(-iconOffsetFromBubble, -iconOffsetFromBubble);
			p0 = new PointF(bounds.right + p0.x, bounds.bottom + p0.y);
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			p0 = new PointF(iconOffsetFromBubble, -iconOffsetFromBubble);
			p0 = new PointF(p0.x, bounds.bottom + p0.y);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			p0 = new PointF(iconOffsetFromBubble, iconOffsetFromBubble);
			p0 = new PointF(p0.x, p0.y);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			p0 = new PointF(-iconOffsetFromBubble, iconOffsetFromBubble);
			p0 = new PointF(bounds.right + p0.x, p0.y);
			break;
		default:
			break;
		}

		return p0;
	}

	/**
	 * Shuts each sprite down and clears the field, so a later call skips it and
	 * setAlphaMultiplier, setScale and updateSpriteFrames ignore it.
	 */
	private void releaseSprites() {
		if (iconSprite != null) {
			iconSprite.shutdown();
			iconSprite = null;
		}

		if (imageSprite != null) {
			imageSprite.shutdown();
			imageSprite = null;
		}

		if (reflectionSprite != null) {
			reflectionSprite.shutdown();
			reflectionSprite = null;
		}
	}

	private void removeFromScenegraph() {
		Scenegraph.getInstance().removeNode(this);
	}

	/**
	 * Reports the activation, passes the offer with an empty data map to the session and then
	 * leaves the scenegraph. It runs from the delayed runnable in activateOffer.
	 */
	private void completeActivation() {
		telemetryHandler.offerWasActivatedWithIndex(offer, offerIndex);
		guiSession.activateOfferWithData(offer, new HashMap<String, Object>());

		removeFromScenegraph();
	}

	//
	// BubbleNode methods
	//

	public void activateOffer(Intent intent) {
		// A missing extra reads as 0, so it matches only a node whose hashCode is 0.
		int ownerId = intent.getIntExtra("ownerhashcode", 0);

		if (ownerId == hashCode()) {
			try {
				// new Handler() binds to the calling thread's Looper and throws on a thread
				// without one. The catch logs that case, and then activation never completes but
				// the sprites are still released below.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						completeActivation();
					}
				}, 500);
			} catch (Throwable e) {
				OffersLog
						.d("OffersBubbleNode",
								"Exception occured trying to queue up deferred activation");
				e.printStackTrace();
			}

			// Sprites are released at once, before the 500 ms delay ends, so the bubble stops
			// drawing while the activation is pending.
			releaseSprites();
		}
	}

	public boolean allowCollisionChanges() {
		return collisionChangesAllowed;
	}

	public float alphaMultiplier() {
		return alphaValue;
	}

	public void closeOffer(Intent intent) {
		int ownerId = intent.getIntExtra("ownerhashcode", 0);

		if (ownerId == hashCode()) {
			// Telemetry is sent before removal so the offer and index are reported while the node
			// is still in the scenegraph.
			telemetryHandler.offerWasClosedWithIndex(offer, offerIndex);

			removeFromScenegraph();
		}
	}

	public boolean collisionEnabled() {
		return collisionOn;
	}

	public PointF direction() {
		return direction;
	}

	public float iconScaleFactor() {
		return iconScale;
	}

	/**
	 * Requires "parentview", "index" and "offerData" in the parameters; the casts and unboxing
	 * fail without them. Every other key falls back to a default below.
	 */
	public void initialise(HashMap<String, Object> parameters) {
		OffersLog.d("OffersBubbleNode", "Initialise");

		// create absolutely positioned layout params
		// these allow more flexibility for positioning
		// the bubbles around the screen.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(0, 0, 0);
		// The zero-size view is parked far off screen until setPosition gives it a size and a
		// place.
		p.setMargins(-1000, -1000, 0, 0);

		// add the image view to the scene
		ViewGroup parent = (ViewGroup) parameters.get("parentview");
		parent.addView(this, p);

		// offer index is stored for later, it is needed for telemetry data
		offerIndex = (Integer) parameters.get("index");

		// set some defaults
		iconOffset.x = 0.0f;
		iconOffset.y = 0.0f;
		maxSpeed = 30.0f;
		alphaValue = 1.0f;

		// fetch any services the view may need
		if (parameters.containsKey("telemetryHandler")) {
			telemetryHandler = (OfferGuiTelemetryHandler) parameters
					.get("telemetryHandler");
		}
		if (parameters.containsKey("guiSession")) {
			guiSession = (OfferGuiSession) parameters.get("guiSession");
		}

		// parse incoming properties
		if (parameters.containsKey("speed")) {
			maxSpeed = (Float) parameters.get("speed");
		}
		float rotationRateDegrees = 0.0f;
		if (parameters.containsKey("rotationRateZ")) {
			rotationRateDegrees = (Float) parameters.get("rotationRateZ");
		}

		// convert to radians
		rotationRate = (float) Math.toRadians(rotationRateDegrees);

		// load assets
		offer = (Offer) parameters.get("offerData");
		// The icon sprite is always created from the offer's id and bitmap, unlike the optional
		// image and reflection.
		iconSprite = new SpriteImageViewImpl(getContext(), offer.getId()
				.toString(), offer.getPurgableBitmap(), this);

		String image = null;
		if (parameters.containsKey("image")) {
			image = (String) parameters.get("image");
		}
		if (image != null) {
			imageSprite = new SpriteImageViewImpl(getContext(), "bubble", image,
					this);
		}

		boolean reflectionsEnabled = false;
		if (parameters.containsKey("reflectionsEnabled")) {
			reflectionsEnabled = (Boolean) parameters
					.get("reflectionsEnabled");
		}
		// A reflection needs both the flag and a "reflection" path, and either one alone adds
		// nothing.
		if (reflectionsEnabled) {
			String reflection = null;
			if (parameters.containsKey("reflection")) {
				reflection = (String) parameters.get("reflection");
			}
			if (reflection != null) {
				reflectionSprite = new SpriteImageViewImpl(
						getContext(), "bubblereflection", reflection,
						this);
			}
		}

		float size = 128.0f;
		if (parameters.containsKey("size")) {
			size = (Float) parameters.get("size");
		}
		float scaleFactorForScreenSize = DeviceUtils
				.contentScaleFactor(getContext());
		// For example, the default 128 on a screen factor of 2 becomes 256, and a sizeScaleFactor
		// of 0.5 brings it back to 128. A factor of 0.2 would give 51.2, which the floor below
		// lifts to 75.
		size *= scaleFactorForScreenSize;

		// scale values are usually from 0.0f-1.0f, so make sure a scale of
		// one doesn't do anything
		float scaleFactor = 1.0f;
		if (parameters.containsKey("sizeScaleFactor")) {
			scaleFactor = (Float) parameters.get("sizeScaleFactor");
		}
		size *= scaleFactor;

		size = Math.max(size, 75.0f);
		diameter = size;

		OffersCorner corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		if (parameters.containsKey("corner")) {
			corner = (OffersCorner) parameters.get("corner");
		}
		// Runs after diameter is set, because setPosition sizes and offsets the view from
		// radius().
		setPosition(cornerPosition(corner));

		// Holds degrees, default 45, until the conversion two lines below turns it into radians.
		float directionRadians = 45.0f;
		if (parameters.containsKey("releaseAngle")) {
			directionRadians = (Float) parameters.get("releaseAngle");
		}
		directionRadians = (float) Math.toRadians(directionRadians);
		direction = directionForCorner(corner, directionRadians);

		currentSpeed = maxSpeed;
		rotation = new PointF(0.0f, 0.0f);
		float r = radius();
		// Scale equal to the radius means a sprite scale factor of 1.0 in setScale and
		// updateSpriteFrames.
		scale = new PointF(r, r);

		iconScale = 0.65f;
		if (parameters.containsKey("iconScale")) {
			iconScale = (Float) parameters.get("iconScale");
		}
		iconScale = Math.max(iconScale, 0.5f);
		// For example, radius 64 with the default 0.65 gives an icon half-side of 41.6, so the
		// icon is 83.2 wide.
		iconSize = radius() * iconScale;

		collisionOn = true;
		collisionChangesAllowed = false;

		boolean tapToRelease = false;
		if (parameters.containsKey("tapToRelease")) {
			tapToRelease = (Boolean) parameters.get("tapToRelease");
		}

		updateSpriteFrames();

		StateMachine machine = new StateMachine();

		String nextState;
		String releaseNextState;
		// With tap-to-release, the intro delay leads to "transtocorner" and the corner states are
		// registered, and releaseWithVelocity receives "cornerTap". Otherwise the intro leads
		// straight to "releasewithvelocity" with "auto". Both names are passed on as they stand.
		if (tapToRelease) {
			BubbleNodeStateTransitionToCorner transitionToCorner = new BubbleNodeStateTransitionToCorner(
					this);

			float offset = 1.0f;
			if (parameters.containsKey("cornerOffsetScaleFactor")) {
				offset = (Float) parameters.get("cornerOffsetScaleFactor");
			}
			// The target depends on corner and iconSize, so it is computed after both are final.
			transitionToCorner.setTargetPos(cornerTargetPosition(corner,
					offset));
			transitionToCorner.setOfferId(offer.getId().toString());
			transitionToCorner.setInvertedYAxis(true);
			transitionToCorner.setInvertedXAxis(true);
			transitionToCorner.parseProperties(parameters);

			BubbleNodeStateCorner stateCorner = new BubbleNodeStateCorner(this);
			stateCorner.setInvertedYAxis(true);
			stateCorner.setInvertedXAxis(true);
			stateCorner.parseProperties(parameters);
			machine.addState(transitionToCorner, "transtocorner");
			machine.addState(stateCorner, "corner");
			nextState = "transtocorner";
			releaseNextState = "cornerTap";
		} else {
			releaseNextState = "auto";
			nextState = "releasewithvelocity";
		}

		BubbleNodeStateIntroDelay introDelay = new BubbleNodeStateIntroDelay(
				this);
		introDelay.parseProperties(parameters);
		introDelay.setNextState(nextState);

		BubbleNodeStateRelease release = new BubbleNodeStateRelease(this);

		BubbleNodeStateReleaseWithVelocity releaseWithVelocity = new BubbleNodeStateReleaseWithVelocity(
				this, releaseNextState);
		releaseWithVelocity.parseProperties(parameters);

		BubbleNodeStateFloating floating = new BubbleNodeStateFloating(this);
		floating.setOriginalScale(scale);
		floating.setInvertedYAxis(true);
		floating.setInvertedXAxis(true);
		floating.parseProperties(parameters);

		BubbleNodeStatePop pop = new BubbleNodeStatePop(this);
		pop.setOffer(offer);
		pop.parseProperties(parameters);

		BubbleNodeStateSwipeOffRight swipeOffRight = new BubbleNodeStateSwipeOffRight(
				this);
		swipeOffRight.parseProperties(parameters);

		BubbleNodeStateFadeOff fadeOff = new BubbleNodeStateFadeOff(this);
		fadeOff.parseProperties(parameters);

		BubbleNodeStateClose close = new BubbleNodeStateClose(this);

		machine.addState(introDelay, "introdelay");
		machine.addState(releaseWithVelocity, "releasewithvelocity");
		machine.addState(release, "release");
		machine.addState(floating, "floating");
		machine.addState(pop, "pop");
		machine.addState(swipeOffRight, "swipeoffright");
		machine.addState(fadeOff, "fadeoff");
		machine.addState(close, "close");

		// stateMachine is assigned only after all states are added. update, shutdown and the touch
		// and gesture forwards therefore need initialise to have finished.
		machine.setState("introdelay");

		stateMachine = machine;
	}

	public void offerReleased(Intent intent) {
		int ownerId = intent.getIntExtra("ownerhashcode", 0);

		if (ownerId == hashCode()) {
			// Only telemetry is sent; the bubble stays in the scenegraph and keeps its state.
			telemetryHandler.offerWasReleasedWithIndex(offer, offerIndex);
		}
	}

	public PointF position() {
		return position;
	}

	public void processMessage(HashMap<String, Object> parameters) {

	}

	public float radius() {
		return diameter * 0.5f;
	}

	public void removeNode(Intent intent) {
		int ownerId = intent.getIntExtra("ownerhashcode", 0);

		if (ownerId == hashCode()) {
			removeFromScenegraph();
		}
	}

	public PointF rotation() {
		return rotation;
	}

	public PointF scale() {
		return scale;
	}

	public void setAllowCollisionChanges(boolean allow) {
		collisionChangesAllowed = allow;
	}

	public void setAlphaMultiplier(float alpha) {
		alphaValue = alpha;

		// Each sprite still present gets the new alpha at once, while released sprites are
		// skipped.
		if (iconSprite != null) {
			iconSprite.updateAlpha(alpha);
		}
		if (imageSprite != null) {
			imageSprite.updateAlpha(alpha);
		}
		if (reflectionSprite != null) {
			reflectionSprite.updateAlpha(alpha);
		}
	}

	public void setCollisionEnabled(boolean enabled) {
		collisionOn = enabled;
	}

	public void setDirection(PointF direction) {
		// Normalises the input, so (3, 4) becomes (0.6, 0.8). A zero vector is ignored and the
		// previous direction stays.
		float lensq = direction.x * direction.x + direction.y * direction.y;

		if (lensq > 0.0f) {
			float len = (float) Math.sqrt(lensq);

			float nx = direction.x / len;
			float ny = direction.y / len;

			this.direction = new PointF(nx, ny);
		}
	}

	public void setIconOffset(PointF offset) {
		iconOffset = offset;
	}

	public void setIconScale(float toScale) {
		// The value is stored as iconSize, the half-side in pixels, and takes effect on the next
		// updateSpriteFrames. It is not multiplied by the radius.
		iconSize = toScale;
	}

	public void setPosition(PointF position) {
		this.position = position;

		// use absolute positioning to position views around the parent view
		int left = (int) (position.x - radius());
		// For example, centre (540, 960) with diameter 100 gives left 490 and top 910, with right
		// and bottom at 590 and 1010.
		int top = (int) (position.y - radius());

		// below API level 11 the view is sized by its layout params and positioned through its
		// left and top margins
		if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
			setLeft(left);
			setTop(top);
			setRight(left + (int) diameter);
			setBottom(top + (int) diameter);
		} else {
			ViewGroup.LayoutParams p = getLayoutParams();

			// Only margin-style params can carry the offset, which the FrameLayout params set in
			// initialise provide. Other params are written back unchanged.
			if (p instanceof ViewGroup.MarginLayoutParams) {
				p.width = p.height = (int) diameter;
				((ViewGroup.MarginLayoutParams) p).setMargins(left, top, 0, 0);
			}

			setLayoutParams(p);
			requestLayout();
		}
	}

	public void setRotation(PointF rotation) {
		this.rotation = rotation;
	}

	public void setScale(PointF scale) {
		this.scale = scale;

		// the scale of views can be modified directly on API level >= 11
		if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
			// modify the scale of sprites directly if supported
			float scaleFactorX = (this.scale.x / radius());
			// For example, scale (40, 40) with radius 50 gives factors of 0.8. Below API 11 the
			// value is only stored, and updateSpriteFrames applies it through the frame size.
			float scaleFactorY = (this.scale.y / radius());

			if (imageSprite != null) {
				imageSprite.setScale(scaleFactorX, scaleFactorY);
			}

			if (reflectionSprite != null) {
				reflectionSprite.setScale(scaleFactorX, scaleFactorY);
			}
		}
	}

	public void setSpeed(float speed) {
		currentSpeed = speed;
	}

	public void shutdown() {
		OffersLog.d("OffersBubbleNode", "Shutdown");

		// cleanup state machine, receiver and sprites
		stateMachine.shutdown();

		releaseSprites();

		broadcastReceiver.shutdown();
		broadcastReceiver = null;

		ViewGroup view = (ViewGroup) getParent();
		if (view != null) {
			// The view leaves its parent only if it is still attached.
			view.removeView(this);
		}
	}

	public float speed() {
		return currentSpeed;
	}

	public float targetSpeed() {
		return maxSpeed;
	}

	public PointF velocity() {
		// A new point is built on each call, so callers can change it without affecting the
		// bubble.
		PointF velocity = new PointF();
		velocity.x = direction().x * speed();
		velocity.y = direction().y * speed();

		return velocity;
	}

	//
	// Update & Render
	//

	public void draw(float[] ortho) {
	}

	public void update(double elapsed, double appElapsed) {
		// States run before the frame refresh, so frames reflect this tick's changes.
		stateMachine.updateState(elapsed, appElapsed);

		updateSpriteFrames();

		// For example, speed at maximum, a rate of 0.5 rad/s and 0.016 s elapsed add sin(0.008),
		// about 0.008 radians. Slower bubbles turn proportionally less.
		float rotationZ = (float) Math.sin((currentSpeed / maxSpeed)
				* rotationRate * (float) elapsed);
		PointF r = new PointF(rotationZ + rotation().x, 0.0f);
		setRotation(r);
	}

	//
	// Gesture handling
	//

	public void gestureRecognized(GestureRecognizer recognizer) {
		stateMachine.gestureRecognized(recognizer);
	}

	//
	// Hittest support
	//

	public boolean hitTest(PointF point) {
		// use the position of our center as an alternative point for hittest
		PointF p0 = new PointF(position().x, position().y);

		// Compares squared distance with the squared radius to avoid a square root. The boundary
		// counts as a hit: a point 30 and 40 away with radius 50 gives 2500 ≤ 2500.
		float dx = p0.x - point.x;
		float dy = p0.y - point.y;
		float dsq = dx * dx + dy * dy;

		float r = radius();

		return (dsq <= (r * r));
	}

	public boolean hitTest(PointF point, float buffer) {
		// use the position of our center as an alternative point for hittest
		PointF p0 = new PointF(position().x, position().y);

		float dx = p0.x - point.x;
		float dy = p0.y - point.y;
		float dsq = dx * dx + dy * dy;

		float r = radius();

		// The buffer widens the circle, so a radius of 50 with a buffer of 10 accepts points up to
		// 60 from the centre.
		return (dsq <= ((r + buffer) * (r + buffer)));
	}

	public void touchesBegan(MotionEvent event, View view) {
		// Touches are handled entirely by the current state, and this node does no filtering of
		// its own.
		stateMachine.touchesBegan(event, view);
	}

	public void touchesEnded(MotionEvent event, View view) {
		stateMachine.touchesEnded(event, view);
	}

	public void touchesMoved(MotionEvent event, View view) {
		stateMachine.touchesMoved(event, view);
	}

	public void touchesCancelled(MotionEvent event, View view) {
		stateMachine.touchesCancelled(event, view);
	}
}
