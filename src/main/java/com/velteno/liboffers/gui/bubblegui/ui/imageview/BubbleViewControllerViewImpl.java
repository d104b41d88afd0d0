/*
 * Hosts the offer bubbles in a FrameLayout-based controller. It creates bubble and badge nodes in
 * the Scenegraph singleton, sends touches to the node under the finger, and fades a dim background
 * in and out while offers are released. A touch first reaches onInterceptTouchEvent, which picks a
 * node with selectNodeAt on ACTION_DOWN. It then reaches onTouchEvent, which feeds the
 * GestureDetector (taps and scrolls become recognizers handed to the selected node) and forwards
 * the raw began, moved, ended and cancelled calls. offerReleased and offerRemoved keep a count of
 * released offers and set dimColor, and each update tick moves backgroundColor a step toward it.
 */
package com.velteno.liboffers.gui.bubblegui.ui.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.badgenode.imageview.BadgeNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.imageview.ImageViewControllerImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview.EmitterNodeImageViewImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BubbleViewControllerViewImpl extends ImageViewControllerImpl implements GestureDetector.OnGestureListener, BubbleViewController {

    /**
     * Told through a posted runnable once cleanup has finished, so it must be set before cleanup
     * is called.
     */
    private ViewControllerDelegate delegate;

    OfferGuiTelemetryHandler telemetryHandler;

    private GestureDetector gestureDetector;
    private int backgroundColor;
    /**
     * Colour that update() fades backgroundColor toward: transparent with no released offer, and
     * black at alpha 128 while one is counted and the layer is allowed.
     */
    private int dimColor;
    private boolean colorChanged;
    /**
     * Set from the "backgroundLayerEnabled" property. When false, the dim target is never changed
     * or faded, but offer counting and the broadcasts still happen.
     */
    private boolean backgroundLayerAllowed;
    /**
     * True while released offers are counted; it makes a touch on empty space dismiss the offers.
     */
    private boolean backgroundLayerActive;
    /**
     * Node that owns the current touch sequence. It is chosen on ACTION_DOWN and cleared on
     * ACTION_UP or ACTION_CANCEL, and the intercept, gesture and touch paths all read it.
     */
    private SceneNode selectedNode;
    private BubbleViewControllerBroadcastReceiver broadcastReceiver;
    /**
     * Sequential index given to each new bubble and to telemetry, starting at 0.
     */
    private int bubbleIndex;
    /**
     * Released offers not yet removed. The background state changes only when the count first
     * becomes positive and when it returns to 0.
     */
    private int offerCount;

    public BubbleViewControllerViewImpl(Context context) {
        super(context);
        initialise();
    }

    /**
     * Moves backgroundColor a fixed fraction of the remaining distance toward dimColor and returns
     * whether anything was still changing. With scale 1 the fraction is 0.2, so fading alpha from
     * 0 toward 128 gives 25, then 45, and so on in shrinking steps. Steps shrink until truncation
     * stops progress and the colour snaps to dimColor, after which the next call returns false.
     */
    private boolean interpolateBackgroundColor(double timestep, double scale) {

        float stepFraction = 0.2f * (float)scale;

        // Normalise all values to be in the range of 0.0 - 1.0
        float dimColorRed = Color.red(dimColor) / 255.f;
        float dimColorGreen = Color.green(dimColor) / 255.f;
        float dimColorBlue = Color.blue(dimColor) / 255.f;
        float dimColorAlpha = Color.alpha(dimColor) / 255.f;
        float currRed = Color.red(backgroundColor) / 255.f;
        float currGreen = Color.green(backgroundColor) / 255.f;
        float currBlue = Color.blue(backgroundColor) / 255.f;
        float currAlpha = Color.alpha(backgroundColor) / 255.f;

        float redDelta = dimColorRed - currRed;
        float greenDelta = dimColorGreen - currGreen;
        float blueDelta = dimColorBlue - currBlue;
        float alphaDelta = dimColorAlpha - currAlpha;

        // A channel more than 0.001 away (under one 8-bit step) still counts as not arrived.
        if (Math.abs(alphaDelta) > 0.001f ||
            Math.abs(redDelta) > 0.001f ||
            Math.abs(greenDelta) > 0.001f ||
            Math.abs(blueDelta) > 0.001f) {
            // Note: Work with normaised values and apply percentage to the delta, as that ensures we interpolate at the same rate for each component
            currAlpha += (alphaDelta * stepFraction);
            currRed += (redDelta * stepFraction);
            currGreen += (greenDelta * stepFraction);
            currBlue += (blueDelta * stepFraction);

            // Components are truncated toward zero when converted back to 0-255, so a step can
            // land short of the exact value; a step too small to change the colour lands on it.
            int steppedColor = Color.argb((int)(currAlpha * 255.f),
                    (int)(currRed * 255.f),
                    (int)(currGreen * 255.f),
                    (int)(currBlue * 255.f)
            );
            backgroundColor = (steppedColor != backgroundColor) ? steppedColor : dimColor;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Hit-tests the scene at the touch point and returns whether this view should claim the touch.
     * A hit selects the node if nothing is selected. If a different node is already selected, the
     * selection switches only when that earlier node also contains the point, but the touch is
     * claimed either way. A miss claims the touch only when the dim layer is both allowed and
     * active; it then broadcasts a local "dismissoffers" intent and selects nothing.
     */
    private boolean selectNodeAt(MotionEvent e) {
        boolean retVal = false;

        PointF location = new PointF(e.getX(), e.getY());

        SceneNode node = Scenegraph.getInstance().pointCollision(location);

        if (node != null) {
            if (selectedNode == null) {
                selectedNode = node;
                retVal = true;
            } else if (selectedNode != node) {
                if (selectedNode.hitTest(location)) {
                    selectedNode = node;
                }
                retVal = true;
            } else {
                retVal = true;
            }
        } else {

            if (backgroundLayerAllowed && backgroundLayerActive) {
                Intent i = new Intent("dismissoffers");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Forwards the raw event only to a selected node that implements TouchEvents; the selection is
     * kept for the rest of the sequence.
     */
    private void dispatchTouchesBegan(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesBegan: " + event.toString());
        if (selectedNode != null && selectedNode instanceof TouchEvents) {
            ((TouchEvents) selectedNode).touchesBegan(event, this);
        }
    }

    private void dispatchTouchesMoved(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesMoved: " + event.toString());
        if (selectedNode != null && selectedNode instanceof TouchEvents) {
            ((TouchEvents) selectedNode).touchesMoved(event, this);
        }
    }

    /**
     * Cancel and end both clear selectedNode after forwarding, so the next sequence must select
     * again through onInterceptTouchEvent.
     */
    private void dispatchTouchesCancelled(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesCancelled: " + event.toString());
        if (selectedNode != null) {
            if (selectedNode instanceof TouchEvents) {
                ((TouchEvents) selectedNode).touchesCancelled(event, this);
            }
            selectedNode = null;
        }
    }

    private void dispatchTouchesEnded(MotionEvent event) {
        OffersLog.d("OffersBubbleViewController", "touchesEnded: " + event.toString());
        if (selectedNode != null) {
            if (selectedNode instanceof TouchEvents) {
                ((TouchEvents) selectedNode).touchesEnded(event, this);
            }

            selectedNode = null;
        }

    }

    @Override
    public void addBubbleViewFromClass(Class<?> theClass) {

    }

    @Override
    public boolean backgroundLayerEnabled() {
        return false;
    }

    /**
     * Tears down in order. The base class stops the update proxy so no further ticks reach the
     * scenegraph, then the receiver is shut down, the Scenegraph singleton released and the
     * children removed. The delegate is told through post(), so the notice arrives on a later pass
     * of the UI message queue, after this call has returned.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        broadcastReceiver.shutdown();

        Scenegraph.releaseInstance();

        removeAllViews();

        post(new Runnable() {
            @Override
            public void run() {
                delegate.onViewControllerCleanupComplete();
            }
        });
    }


    private void applyBackgroundColor() {
        this.setBackgroundColor(backgroundColor);
    }

    /**
     * Called from the constructor. It starts fully transparent with no dim target, allows the
     * background layer, resets the bubble index and routes gesture callbacks to this object's
     * listener methods.
     */
    public void initialise() {
        dimColor = Color.TRANSPARENT;
        backgroundColor = Color.TRANSPARENT;
        applyBackgroundColor();

        colorChanged = false;
        backgroundLayerAllowed = true;
        gestureDetector = new GestureDetector(getContext(), this);
        bubbleIndex = 0;
        broadcastReceiver = new BubbleViewControllerBroadcastReceiver(this, getContext());

    }

    /**
     * Adds bubble nodes in the scene to those still queued for creation and for adding, so bubbles
     * requested but not yet shown are counted.
     */
    @Override
    public int numberOfBubblesActive() {
        int numInScene, numToBeCreated, numToBeAdded;

        numInScene = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeImageViewImpl.class);
        numToBeCreated = Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeImageViewImpl.class);
        numToBeAdded = Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeImageViewImpl.class);

        return numInScene + numToBeCreated + numToBeAdded;
    }


    /**
     * Counts a released offer. On the first one while the layer is inactive, it sets the dim
     * target to black at alpha 128 (only if the layer is allowed), marks the layer active and
     * broadcasts "offerBackgroundLayerActive" with active=true. Further releases only raise the
     * count.
     */
    @Override
    public void offerReleased(Intent intent) {
        ++offerCount;
        if ((offerCount > 0) && !backgroundLayerActive) {
            if (backgroundLayerAllowed) {
                dimColor = Color.argb(128, 0, 0, 0);
            }
            backgroundLayerActive = true;

            Intent i = new Intent("offerBackgroundLayerActive");
            i.putExtra("active", backgroundLayerActive);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);


        }

    }

    /**
     * Mirrors offerReleased: when the count drops back to 0 the target returns to transparent, so
     * update() fades the dim out, and the broadcast carries active=false.
     */
    @Override
    public void offerRemoved(Intent intent) {
        --offerCount;
        if ((offerCount == 0) && backgroundLayerActive) {
            if (backgroundLayerAllowed) {
                dimColor = Color.TRANSPARENT;
            }
            backgroundLayerActive = false;

            Intent i = new Intent("offerBackgroundLayerActive");
            i.putExtra("active", backgroundLayerActive);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }

    }

    @Override
    public void onBubbleViewAdded(BubbleView bubbleView) {

    }

    /**
     * Returns true whether or not a node is selected; node dispatch happens in onTouchEvent and
     * the other gesture callbacks.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onDown: " + e.toString());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        OffersLog.d("OffersBubbleViewController", "onFling: " + e1.toString() + e2.toString());
        if (selectedNode != null && selectedNode instanceof GestureEvents) {
        }
        return true;
    }

    /**
     * On ACTION_DOWN the result of selectNodeAt decides whether this view takes the touch from its
     * children; later actions are intercepted only while a node is selected.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean retVal = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (selectNodeAt(ev)) {
                retVal = true;
            } else {
                retVal = false;
            }
        } else {
            if (selectedNode != null) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * From API level 11 the FrameLayout layout pass is skipped, so children keep the frames set on
     * them directly, such as by SpriteImageViewImpl.applyFrame; below that level the normal layout
     * runs.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onLongPress: " + e.toString());
    }

    /**
     * Hands the scroll to the selected node as a PanGestureRecognizer when that node handles
     * GestureEvents.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        OffersLog.d("OffersBubbleViewController", "onScroll: " + e1.toString() + e2.toString());
        if (selectedNode != null && selectedNode instanceof GestureEvents) {
            ((GestureEvents) selectedNode).gestureRecognized(new PanGestureRecognizer(e1, e2, distanceX, distanceY));
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onShowPress: " + e.toString());
    }

    /**
     * Hands a tap to the selected node as a TapGestureRecognizer when that node handles
     * GestureEvents.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        OffersLog.d("OffersBubbleViewController", "onSingleTapUp: " + e.toString());
        if (selectedNode != null && selectedNode instanceof GestureEvents) {
            ((GestureEvents) selectedNode).gestureRecognized(new TapGestureRecognizer(e));
        }
        return true;
    }

    /**
     * The GestureDetector sees each event first, so on ACTION_UP a tap reaches selectedNode before
     * dispatchTouchesEnded clears it. With no node selected the event is not consumed, and pointer
     * down and up are received but not forwarded.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);

        if (selectedNode == null) {
            return false;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    dispatchTouchesCancelled(ev);
                    break;
                case MotionEvent.ACTION_DOWN:
                    dispatchTouchesBegan(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    dispatchTouchesMoved(ev);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchTouchesEnded(ev);
                    break;

            }
        }
        return true;
    }

    /**
     * Hiding with GONE drops both colours to transparent at once instead of fading, so the view
     * does not come back with a stale dim.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.GONE) {
            dimColor = Color.TRANSPARENT;
            backgroundColor = Color.TRANSPARENT;
            applyBackgroundColor();
        }
    }

    /**
     * Reads the optional Boolean "backgroundLayerEnabled". An absent key leaves the setting
     * unchanged, and a value of another type throws ClassCastException.
     */
    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        Boolean enabled = (Boolean)properties.get("backgroundLayerEnabled");
        if (enabled != null) {
            if (enabled != backgroundLayerAllowed) {
                backgroundLayerAllowed = enabled;
            }
        }
    }

    /**
     * Sends the "shutdown" identifier to the badge nodes only when at least one badge is in the
     * scene.
     */
    @Override
    public void removeBadgeNotification() {
        if (Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeImageViewImpl.class) != 0) {
            HashMap<String, Object> options = new HashMap<String, Object>(1);
            options.put("identifier", "shutdown");

            Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeImageViewImpl.class, options);
        }
    }

    @Override
    public void setBackgroundLayerEnabled(boolean backgroundLayerEnabled) {

    }

    @Override
    public void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler) {
        this.telemetryHandler = telemetryHandler;
    }

    @Override
    public void setViewControllerDelegate(ViewControllerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Per-tick hook from the base class. The view's background is set only when a step changed the
     * colour, and no interpolation runs while the layer is not allowed.
     */
    @Override
    protected void update(double timestep, double scale) {
        if (backgroundLayerAllowed) {
            colorChanged = interpolateBackgroundColor(timestep, scale);
            if (colorChanged) {
                applyBackgroundColor();
            }
        }
    }

    /**
     * Puts this view into the caller's map as "parentview", changing that map in place, then asks
     * the scenegraph to create a badge node from it.
     */
    @Override
    public void updateBadgeNotification(HashMap<String, Object> properties) {

        properties.put("parentview", this);
        Scenegraph.getInstance().createNode(BadgeNodeImageViewImpl.class.getName(), false, properties, getContext());
    }

    /**
     * Fills the caller's map with the offer, this view, the current index and the emitter class
     * name, then creates a bubble node. It reports the display to telemetry with the same index
     * and then advances the index, so bubbles get 0, 1, 2 and so on; telemetryHandler must be set
     * before the first call.
     */
    @Override
    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> properties) {

        properties.put("offerData", offer);
        properties.put("parentview", this);
        properties.put("index", bubbleIndex);
        properties.put("emitterClassName", EmitterNodeImageViewImpl.class.getName());

        Scenegraph.getInstance().createNode(BubbleNodeImageViewImpl.class.getName(), false, properties, getContext());
        telemetryHandler.offerWasDisplayedWithIndex(offer, bubbleIndex);
        ++bubbleIndex;
    }
}
