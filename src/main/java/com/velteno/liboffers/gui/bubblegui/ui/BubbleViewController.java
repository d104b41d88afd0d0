package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Intent;

import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import java.util.HashMap;

/**
 * Shows the offers' bubbles over the game, and dims the game behind them while any is released.
 */
public interface BubbleViewController {

    void addBubbleViewFromClass(Class<?> theClass);

    boolean backgroundLayerEnabled();

    void setBackgroundLayerEnabled(boolean backgroundLayerEnabled);

    void cleanup();

    int numberOfBubblesActive();

    void offerReleased(Intent intent);

    void offerRemoved(Intent intent);

    void onBubbleViewAdded(BubbleView bubbleView);

    void parseProperties(HashMap<String, Object> properties);

    void removeBadgeNotification();

    void updateBadgeNotification(HashMap<String, Object> properties);

    void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler);

    void setViewControllerDelegate(ViewControllerDelegate delegate);

    /** Adds a bubble for the offer, set up from the properties. */
    void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> properties);
}
