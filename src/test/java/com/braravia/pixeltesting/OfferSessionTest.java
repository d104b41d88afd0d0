/*
 * Robolectric tests that drive the offers library end to end against a stub offers server. Before
 * each test the stub server starts from stubs/offersserver, the offers.server system property is
 * pointed at it, the Template activity is launched, and the test waits until the session has two
 * offers ready; afterwards the activity is destroyed if still alive, the property is pointed
 * elsewhere and the server stops. The tests act as the game through JSON messages, the public
 * OfferSession or the native plug-in, and check bubbles, dialogs, started intents, conversion
 * events, listener calls, the session's offer order and how nodes are sized and placed.
 */
package com.braravia.pixeltesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.easyndk.classes.AndroidNDKHelper;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.gui.bubblegui.badgenode.imageview.BadgeNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.ui.imageview.BubbleViewControllerViewImpl;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview.EmitterNodeImageViewImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.session.OfferActivationHandler;
import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.session.OfferPrivateSession_;
import com.velteno.liboffers.session.offerlistprovider.WeightedRandomOfferListProvider;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.offersnativeplugin.OffersNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import offersserver.OffersServer;

@RunWith(RobolectricTestRunner.class)
public class OfferSessionTest implements OfferSessionListener {
    /**
     * Listener callbacks in arrival order, compared whole in
     * theListenerHearsTheGuiTakeOverTheScreenAndTheBubblesGo.
     */
    private final List<String> events = new ArrayList<String>();
    private OffersServer server;
    private ActivityController<Template> app;
    /**
     * Set by tests that close Template and host offers in a plain Activity; gui() then searches
     * this activity instead.
     */
    private Activity host;
    private OfferPrivateSession session;

    @Override public void pauseDrawing() { events.add("pauseDrawing"); }
    @Override public void restartDrawing() { events.add("restartDrawing"); }
    @Override public void offersReleased() { events.add("offersReleased"); }
    @Override public void offersClosed() { events.add("offersClosed"); }

    @Before
    public void startAppWithOffers() throws Exception {
        server = new OffersServer(new File("stubs/offersserver"), 0);
        // Set before the activity is built so the launched app can find the stub server.
        System.setProperty("offers.server", server.getUrl());
        // setup drives Template through create, start and resume.
        app = Robolectric.buildActivity(Template.class).setup();
        session = OfferPrivateSession_.getInstance_(app.get());
        // Tests start once the stub's two offers are ready under an empty filter.
        await(() -> session.areOffersWithCountReadyInOrder(2, new ArrayList<String>()));
    }

    @After
    public void stopAppAndServer() {
        // Skipped when a test has already destroyed the activity itself.
        if (!app.get().isDestroyed()) {
            app.pause().stop().destroy();
        }
        System.setProperty("offers.server", "http://localhost:9");
        server.stop();
    }

    /**
     * Polls at most 500 times, 10 ms apart, idling the main looper each round so posted work runs;
     * after about 5 s it returns silently and leaves the following assertions to fail.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Acts as the native game: a JSON message naming the method, with empty params, goes to
     * AndroidNDKHelper.RecieveCppMessage, then the main looper is idled so the work it posts runs.
     */
    private void fromGame(String name) throws Exception {
        JSONObject message = new JSONObject();
        message.put("calling_method_name", name);
        message.put("calling_method_params", new JSONObject());
        AndroidNDKHelper.RecieveCppMessage(message);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first BubbleViewControllerViewImpl among the content view's direct children, or
     * null once the offers UI has been removed.
     */
    private BubbleViewControllerViewImpl gui() {
        ViewGroup content = (host != null ? host : app.get()).findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BubbleViewControllerViewImpl) {
                return (BubbleViewControllerViewImpl) content.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Finds a bubble by offer id, comparing the identifier of the Sprite at child index 0 of each
     * bubble node; null means the bubble is gone, and gui() must not be null when this runs.
     */
    private BubbleNodeImageViewImpl bubble(String offerId) {
        for (int i = 0; i < gui().getChildCount(); i++) {
            View child = gui().getChildAt(i);
            if (child instanceof BubbleNodeImageViewImpl && offerId.equals(((Sprite) ((ViewGroup) child).getChildAt(0)).getIdentifier())) {
                return (BubbleNodeImageViewImpl) child;
            }
        }
        return null;
    }

    /**
     * Moves the main looper's clock forward, running the frames and delayed tasks due in that
     * time.
     */
    private void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends down, an optional move and up at event times 0, 50 and 100 ms; a moveRight of 0 is a
     * tap, while e.g. 200 drags the bubble 200 px right before release.
     */
    private void touch(BubbleNodeImageViewImpl bubble, float moveRight) {
        PointF at = bubble.position();
        gui().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        if (moveRight > 0) {
            gui().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at.x + moveRight, at.y, 0));
        }
        gui().dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at.x + moveRight, at.y, 0));
    }

    @Test
    public void offerBubblesFloatOverTheGameAndAreTakenUpOrSentOff() throws Exception {
        // Activates the offers UI as the game would, then lets 2 s of frames run so the bubbles
        // appear.
        fromGame("activateUI");
        frames(2000);
        assertTrue(session.isUIActive());
        // While paused, 500 ms of frames must leave bubble 1 exactly where it was.
        app.pause();
        float x = bubble("1").position().x;
        frames(500);
        assertEquals(x, bubble("1").position().x, 0);
        app.resume();

        // Tapping bubble 2 must bring up an AlertDialog; its positive button opens the offer's URL
        // and reports a conversion to the stub server.
        touch(bubble("2"), 0);
        frames(1000);
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app.get().getApplication()).getNextStartedActivity();
        assertEquals("https://games.example/two", opened.getDataString());
        // The conversion reaches the server asynchronously, hence the wait before comparing
        // events.
        await(() -> !server.getConversionEvents().isEmpty());
        assertEquals(List.of("offers 2"), server.getConversionEvents());
        // The bubble of an offer that was taken up is removed.
        assertNull(bubble("2"));

        // Dragging bubble 1 200 px right sends it off without opening any activity.
        touch(bubble("1"), 200);
        frames(2000);
        assertNull(bubble("1"));
        assertNull(shadowOf(app.get().getApplication()).getNextStartedActivity());

        // State saved with the UI active must reactivate it on restore, even after the game has
        // deactivated it.
        Bundle saved = new Bundle();
        app.saveInstanceState(saved);
        fromGame("deactivateUI");
        assertFalse(session.isUIActive());
        assertNull(gui());
        app.get().onRestoreInstanceState(saved);
        assertTrue(session.isUIActive());

        // Destroying the activity must clear the session the NDK receiver holds.
        app.pause().stop().destroy();
        assertNull(app.get().ndkReceiver.offerSession);
    }

    @Test
    public void theListenerHearsTheGuiTakeOverTheScreenAndTheBubblesGo() throws Exception {
        // Template is closed so a plain Activity hosts a session made through the public factory,
        // with this test as listener.
        app.pause().stop().destroy();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        OfferSession offers = OfferSessionFactory.getInstance(this, "universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, host);
        OfferPrivateSession ours = OfferPrivateSession_.getInstance_(host);
        await(() -> ours.areOffersWithCountReadyInOrder(2, new ArrayList<String>()));
        offers.activateUIOverActivity(host, OfferSession.OffersCorner.OFFERS_CORNER_TOP_LEFT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_HIGH);
        frames(3000);
        // Sending off the first bubble must pause drawing and release the offers in that order;
        // the second drag adds no callback, and deactivateUI with closeSession then add closed
        // followed by restart.
        touch(bubble("1"), 200);
        frames(2000);
        assertEquals(List.of("pauseDrawing", "offersReleased"), events);
        touch(bubble("2"), 200);
        frames(2000);
        offers.deactivateUI();
        offers.closeSession();
        assertEquals(List.of("pauseDrawing", "offersReleased", "offersClosed", "restartDrawing"), events);
    }

    @Test
    public void theNativeGameRunsTheOffersThroughThePlugIn() throws Exception {
        app.pause().stop().destroy();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        OffersNative plugIn = new OffersNative(host);
        // The plug-in takes enum ordinals, as a native caller passes them, and each call is
        // followed by a looper idle so its UI-thread work runs before any check.
        plugIn.initialiseOffersSessionOnUIThread("universal", OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY.ordinal());
        ShadowLooper.idleMainLooper();
        OfferPrivateSession ours = OfferPrivateSession_.getInstance_(host);
        await(() -> ours.areOffersWithCountReadyInOrder(2, new ArrayList<String>()));
        plugIn.activateOffersUIOnUIThread(OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_LEFT.ordinal(), 0);
        frames(2000);
        assertNotNull(bubble("2"));
        plugIn.deactivateOffersUIOnUIThread();
        ShadowLooper.idleMainLooper();
        assertNull(gui());
        plugIn.closeOffersSessionOnUIThread();
        ShadowLooper.idleMainLooper();
        // After closing, the accessor must hand out a different session for the same host.
        assertFalse(OfferPrivateSession_.getInstance_(host) == ours);
    }

    @Test
    public void offersAreOfferedInOrderSkippingThoseAlreadyShown() throws Exception {
        // A fresh session has both stub offers new, with offer 1 first.
        assertEquals(2, session.remainingNewOffersToDisplay());
        assertEquals(Long.valueOf(1), session.nextOfferDataFromListUsingFilter(new ArrayList<String>()).getId());
        // Releasing offer 1 marks it displayed and leaves one new offer.
        session.offerWasReleasedWithData(session.nextOfferDataFromListUsingFilter(new ArrayList<String>()), null);
        assertTrue(session.hasOfferBeenDisplayed("1"));
        assertEquals(1, session.remainingNewOffersToDisplay());
        // Filtering out both ids leaves no next offer.
        assertNull(session.nextOfferDataFromListUsingFilter(new ArrayList<String>(List.of("1", "2"))));
        // Readiness depends on the filter: with ["1"] even a count of 5 reports ready, while ["2",
        // "1"] with a count of 1 does not.
        assertTrue(session.areOffersWithCountReadyInOrder(5, new ArrayList<String>(List.of("1"))));
        assertFalse(session.areOffersWithCountReadyInOrder(1, new ArrayList<String>(List.of("2", "1"))));

        Offer twice = session.nextOfferDataFromListUsingFilter(new ArrayList<String>());
        // A weighted provider given the same offer twice must return both entries.
        WeightedRandomOfferListProvider weighted = new WeightedRandomOfferListProvider();
        weighted.initWithOffers(List.of(twice, twice));
        // Runs on its own thread with a 5 s limit, so a getOffers that never returns fails the
        // test with a timeout instead of blocking it.
        assertEquals(List.of(twice, twice), Executors.newSingleThreadExecutor().submit(weighted::getOffers).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void anActivationDialogStillToComeWhenTheGameHidesTheOffersIsSkipped() throws Exception {
        fromGame("activateUI");
        Offer href = session.nextOfferDataFromListUsingFilter(new ArrayList<String>(List.of("1")));
        ((OfferPrivateSession_) session).doDisplayActivationDialog(app.get(), OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL, href, new HashMap<String, Object>());
        app.get().ndkReceiver.offerSession.deactivateUI();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Builds a point emitter at (10, 20) with diameter 40, emitting 10 particles a second into
     * screen, each starting at the given alpha multiplier.
     */
    private EmitterNodeImageViewImpl emitter(FrameLayout screen, float alpha) {
        HashMap<String, Object> particle = new HashMap<String, Object>(Map.of("image", "particle.png", "identifier", "particle", "duration", 1.0f, "alphaMult", alpha, "parentview", screen));
        HashMap<String, Object> data = new HashMap<String, Object>(Map.of("duration", 1.0f, "position", new PointF(10, 20), "rotation", new PointF(), "scale", new PointF(1, 1), "diameter", 40.0f,
                "numberOfObjectsToEmitPerSecond", 10.0f, "type", EmitterNode.EmitterType.ET_POINT, "objectProperties", particle));
        EmitterNodeImageViewImpl node = new EmitterNodeImageViewImpl(app.get());
        node.initialise(data);
        return node;
    }

    /**
     * Builds a badge showing "1" inside screen.
     */
    private BadgeNodeImageViewImpl badge(FrameLayout screen) {
        BadgeNodeImageViewImpl node = new BadgeNodeImageViewImpl(app.get());
        node.initialise(new HashMap<String, Object>(Map.of("parentview", screen, "text", "1")));
        return node;
    }

    @Test
    public void particlesStartAtTheirAlphaAndAResizedBadgeKeepsToItsCorner() {
        FrameLayout screen = new FrameLayout(app.get());
        // At 10 per second, a 0.1 s update is enough for one particle, expected at child index 1
        // with alpha 0.5.
        emitter(screen, 0.5f).update(0.1, 1.0);
        assertEquals(0.5f, screen.getChildAt(1).getAlpha(), 0.001f);

        BadgeNodeImageViewImpl badge = badge(screen);
        // The two-digit text resizes the badge; 60 updates of 1/60 s give it one second, after
        // which it must sit 24 px left of and 16 px above the screen's bottom-right corner.
        badge.processMessage(new HashMap<String, Object>(Map.of("identifier", "update", "text", "12")));
        for (int i = 0; i < 60; i++) {
            badge.update(1.0 / 60, 1.0);
        }
        RectF bounds = DeviceUtils.screenbounds(app.get());
        assertEquals(bounds.width() - 24, badge.position().x, 0.5f);
        assertEquals(bounds.height() - 16, badge.position().y, 0.5f);
    }

    @Test
    public void belowApiLevel11NodesAreSizedAndPlacedThroughTheirLayout() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 10 to take the pre-API-11 path, and the finally block restores it
        // so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            FrameLayout screen = new FrameLayout(app.get());
            EmitterNodeImageViewImpl emitter = emitter(screen, 1.0f);
            emitter.setPosition(new PointF(10, 20));
            BadgeNodeImageViewImpl badge = badge(screen);
            // Lays out a 480 by 800 screen; the emitter must then span (10, 20) to (50, 60), its
            // position plus the 40 diameter, and the badge a 32 px square at its own position.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            assertEquals(new Rect(10, 20, 50, 60), new Rect(emitter.getLeft(), emitter.getTop(), emitter.getRight(), emitter.getBottom()));
            PointF corner = badge.position();
            assertEquals(new Rect((int) corner.x, (int) corner.y, (int) corner.x + 32, (int) corner.y + 32), new Rect(badge.getLeft(), badge.getTop(), badge.getRight(), badge.getBottom()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
