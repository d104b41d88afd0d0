package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.ui.imageview.BubbleViewControllerViewImpl;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the offers GUI over an activity for the session: lays the bubble view over the activity,
 * releases a bubble for each offer that is ready, and takes the view away again. It keeps what
 * it was activated with, so that the GUI can be restored, and tells its delegate when it takes
 * over the screen and gives it back.
 */
public class OfferGUIController extends BroadcastReceiver implements ViewControllerDelegate {

    private final WeakReference<OfferGUIControllerDelegate> delegate;

    private BubbleViewControllerViewImpl bubbleViewController;
    private BubbleViewControllerViewImpl viewCleaningUp;
    private Context receiverContext;
    private OfferSession.OffersFrameInterval frameInterval;
    private OfferConfig offerConfig;
    private String theme;
    private OfferSession.OffersCorner corner;
    private OfferGuiSession guiSession;
    private OfferGuiTelemetryHandler telemetryHandler;
    // The offers that have a bubble since the GUI was activated.
    private final ArrayList<String> offersShown = new ArrayList<String>();

    public OfferGUIController(OfferGUIControllerDelegate delegate) {
        this.delegate = new WeakReference<OfferGUIControllerDelegate>(delegate);
    }

    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval) {
        this.frameInterval = frameInterval;
    }

    public void activateUIOverActivity(Activity activity, OfferConfig offerConfig, String theme, OfferSession.OffersCorner corner,
            OfferGuiSession guiSession, OfferGuiTelemetryHandler telemetryHandler) {
        this.offerConfig = offerConfig;
        this.theme = theme;
        this.corner = corner;
        this.guiSession = guiSession;
        this.telemetryHandler = telemetryHandler;
        offersShown.clear();

        ThemeManager.getInstance().setActiveTheme(theme);
        bubbleViewController = new BubbleViewControllerViewImpl(activity);
        bubbleViewController.setViewControllerDelegate(this);
        bubbleViewController.setTelemetryHandler(telemetryHandler);
        if (frameInterval != null) {
            bubbleViewController.setFrameInterval(frameInterval);
        }
        activity.addContentView(bubbleViewController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A tap on the dimmed game behind the bubbles dismisses them.
        receiverContext = activity.getApplicationContext();
        LocalBroadcastManager.getInstance(receiverContext).registerReceiver(this, new IntentFilter("dismissoffers"));

        OfferGUIControllerDelegate listener = delegate.get();
        if (listener != null) {
            listener.guiControllerWillTakeOverScreen();
        }
        releaseReadyOffers();
    }

    /**
     * Gives each ready offer that has no bubble yet one, each a little after the one before.
     */
    private void releaseReadyOffers() {
        for (Offer offer = guiSession.nextOfferDataFromListUsingFilter(offersShown); offer != null;
                offer = guiSession.nextOfferDataFromListUsingFilter(offersShown)) {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("corner", corner);
            properties.put("guiSession", guiSession);
            properties.put("telemetryHandler", telemetryHandler);
            properties.put("introDelay", 0.5f * offersShown.size());
            bubbleViewController.updateBubbleViewForOffer(offer, properties);
            offersShown.add(offer.getId().toString());
            guiSession.offerWasReleasedWithData(offer, properties);
        }
    }

    public void deactivateUI(boolean immediately) {
        OffersLog.d("Offers", "Offers GUI deactivating [immediately " + immediately + "]");
        LocalBroadcastManager.getInstance(receiverContext).unregisterReceiver(this);
        viewCleaningUp = bubbleViewController;
        bubbleViewController = null;
        viewCleaningUp.cleanup();

        OfferGUIControllerDelegate listener = delegate.get();
        if (listener != null) {
            listener.guiControllerWillResignScreen();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isUIActive()) {
            deactivateUI(false);
        }
    }

    /**
     * The bubble view has cleaned up: take it off the activity.
     */
    @Override
    public void onViewControllerCleanupComplete() {
        if (viewCleaningUp != null && viewCleaningUp.getParent() != null) {
            ((ViewGroup) viewCleaningUp.getParent()).removeView(viewCleaningUp);
        }
        viewCleaningUp = null;
    }

    public boolean isUIActive() {
        return bubbleViewController != null;
    }

    public void onSaveInstanceState(Activity activity, Bundle savedInstanceState) {
        if (isUIActive()) {
            savedInstanceState.putBoolean("offerUIWasActive", true);
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (!isUIActive() && guiSession != null) {
            activateUIOverActivity(activity, offerConfig, theme, corner, guiSession, telemetryHandler);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        OffersLog.d("Offers", "Offers GUI configuration changed [orientation " + newConfig.orientation + "]");
    }

    public void onPause() {
        if (isUIActive()) {
            bubbleViewController.setPaused(true);
        }
    }

    public void onResume() {
        if (isUIActive()) {
            bubbleViewController.setPaused(false);
        }
    }

    public void offerDataUpdatedWithConfig(OfferConfig config) {
        this.offerConfig = config;
    }

    /**
     * More offers may be ready: while the GUI is up, they get their bubbles now.
     */
    public void offerImageDataUpdated() {
        if (isUIActive()) {
            releaseReadyOffers();
        }
    }
}
