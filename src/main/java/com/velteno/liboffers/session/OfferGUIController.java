package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;

/**
 * Runs the offers GUI over an activity for the session: keeps what it was activated with, so that
 * it can be restored after the activity is recreated, and tells its delegate when it takes over
 * the screen and gives it back.
 */
public class OfferGUIController {

    private final WeakReference<OfferGUIControllerDelegate> delegate;

    private boolean active = false;
    private OfferSession.OffersFrameInterval frameInterval;
    private OfferConfig offerConfig;
    private String theme;
    private OfferSession.OffersCorner corner;
    private OfferGuiSession guiSession;
    private OfferGuiTelemetryHandler telemetryHandler;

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
        active = true;
        OffersLog.d("Offers", "Offers GUI active over " + activity + " [corner " + corner + "][frame interval " + frameInterval + "]");

        OfferGUIControllerDelegate listener = delegate.get();
        if (listener != null) {
            listener.guiControllerWillTakeOverScreen();
        }
    }

    public void deactivateUI(boolean immediately) {
        active = false;
        OffersLog.d("Offers", "Offers GUI inactive [immediately " + immediately + "]");

        OfferGUIControllerDelegate listener = delegate.get();
        if (listener != null) {
            listener.guiControllerWillResignScreen();
        }
    }

    public boolean isUIActive() {
        return active;
    }

    public void onSaveInstanceState(Activity activity, Bundle savedInstanceState) {
        if (active) {
            savedInstanceState.putBoolean("offerUIWasActive", true);
        }
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (!active && guiSession != null) {
            activateUIOverActivity(activity, offerConfig, theme, corner, guiSession, telemetryHandler);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        OffersLog.d("Offers", "Offers GUI configuration changed [orientation " + newConfig.orientation + "]");
    }

    public void onPause() {
        OffersLog.d("Offers", "Offers GUI paused");
    }

    public void onResume() {
        OffersLog.d("Offers", "Offers GUI resumed");
    }

    public void offerDataUpdatedWithConfig(OfferConfig config) {
        this.offerConfig = config;
    }

    public void offerImageDataUpdated() {
        OffersLog.d("Offers", "Offer image data updated [offers available " + (guiSession != null && guiSession.offerDataAvailable()) + "]");
    }
}
