package com.braravia.pixeltesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.easyndk.classes.AndroidNDKHelper;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.session.OfferPrivateSession_;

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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import offersserver.OffersServer;

@RunWith(RobolectricTestRunner.class)
public class OfferSessionTest implements OfferSessionListener {
    private final List<String> events = new ArrayList<String>();
    private OffersServer server;
    private ActivityController<Template> app;
    private OfferPrivateSession session;

    @Override public void pauseDrawing() { events.add("pauseDrawing"); }
    @Override public void restartDrawing() { events.add("restartDrawing"); }
    @Override public void offersReleased() { events.add("offersReleased"); }
    @Override public void offersClosed() { events.add("offersClosed"); }

    @Before
    public void startAppWithOffers() throws Exception {
        server = new OffersServer(new File("stubs/offersserver"), 0);
        System.setProperty("offers.server", server.getUrl());
        app = Robolectric.buildActivity(Template.class).setup();
        session = OfferPrivateSession_.getInstance_(app.get());
        await(() -> session.areOffersWithCountReadyInOrder(2, new ArrayList<String>()));
    }

    @After
    public void stopAppAndServer() {
        if (!app.get().isDestroyed()) {
            app.pause().stop().destroy();
        }
        System.setProperty("offers.server", "http://localhost:9");
        server.stop();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private void fromGame(String name) throws Exception {
        JSONObject message = new JSONObject();
        message.put("calling_method_name", name);
        message.put("calling_method_params", new JSONObject());
        AndroidNDKHelper.RecieveCppMessage(message);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offersFromTheServerAreShownOverTheGameActivatedAndClosed() throws Exception {
        fromGame("activateUI");
        assertTrue(session.isUIActive());

        Offer offer = session.nextOfferDataFromListUsingFilter(new ArrayList<String>(List.of("1")));
        session.offerWasReleasedWithData(offer, new HashMap<String, Object>());
        session.activateOfferWithData(offer, new HashMap<String, Object>());
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app.get().getApplication()).getNextStartedActivity();
        assertEquals("https://games.example/two", opened.getDataString());
        await(() -> !server.getConversionEvents().isEmpty());
        assertEquals(List.of("offers 2"), server.getConversionEvents());

        Bundle saved = new Bundle();
        app.saveInstanceState(saved);
        fromGame("deactivateUI");
        assertFalse(session.isUIActive());
        app.get().onRestoreInstanceState(saved);
        assertTrue(session.isUIActive());

        app.pause().stop().destroy();
        assertNull(app.get().ndkReceiver.offerSession);
    }

    @Test
    public void theListenerHearsTheGuiTakeOverAndReleaseTheScreen() throws Exception {
        app.pause().stop().destroy();
        OfferSession offers = OfferSessionFactory.getInstance(this, "universal", OfferSession.StoreType.STORE_TYPE_AMAZON, app.get());
        offers.activateUIOverActivity(app.get(), OfferSession.OffersCorner.OFFERS_CORNER_TOP_LEFT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_HIGH);
        LocalBroadcastManager.getInstance(app.get()).sendBroadcast(new Intent("offerBackgroundLayerActive").putExtra("active", true));
        LocalBroadcastManager.getInstance(app.get()).sendBroadcast(new Intent("offerBackgroundLayerActive"));
        ShadowLooper.idleMainLooper();
        offers.deactivateUI();
        offers.closeSession();
        assertEquals(List.of("pauseDrawing", "offersReleased", "offersClosed", "restartDrawing"), events);
    }

    @Test
    public void offersAreOfferedInOrderSkippingThoseAlreadyShown() {
        assertEquals(2, session.remainingNewOffersToDisplay());
        assertEquals(Long.valueOf(1), session.nextOfferDataFromListUsingFilter(new ArrayList<String>()).getId());
        session.offerWasReleasedWithData(session.nextOfferDataFromListUsingFilter(new ArrayList<String>()), null);
        assertTrue(session.hasOfferBeenDisplayed("1"));
        assertEquals(1, session.remainingNewOffersToDisplay());
        assertNull(session.nextOfferDataFromListUsingFilter(new ArrayList<String>(List.of("1", "2"))));
        assertTrue(session.areOffersWithCountReadyInOrder(5, new ArrayList<String>(List.of("1"))));
        assertFalse(session.areOffersWithCountReadyInOrder(1, new ArrayList<String>(List.of("2", "1"))));
    }
}
