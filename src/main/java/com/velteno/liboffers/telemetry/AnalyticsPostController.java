/*
 * Wires the injected posters behind one proxy once injection is done. The conversion poster is
 * always added, after its conversion controller has been set, and the Google Analytics poster is
 * added only when the availability flag is true. The controller then serves as the GUI's telemetry
 * handler: each GUI callback becomes a named event on the proxy, which every added poster
 * receives.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.UuidUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Sets up the session's analytics posters behind one proxy, and turns the offers GUI's events
 * into posts.
 */
@EBean
public class AnalyticsPostController implements OfferGuiTelemetryHandler {

    @Bean
    ConversionAnalyticsPoster conversionAnalyticsPoster;

    @Bean
    GoogleAnalyticsPoster googleAnalyticsPoster;

    @Bean
    UuidUtils uuidManager;

    @Bean
    AnalyticsPosterProxy posterProxy;

    @Bean
    ConversionController conversionController;

    @RootContext
    Context rootContext;

    private boolean googleAnalyticsAvailable;

    /**
     * Google Analytics posts only where its SDK is in the app.
     */
    void checkGoogleAnalyticsAvailability() {
        // Class.forName is used only to test whether the SDK class exists; a
        // ClassNotFoundException means it is absent.
        try {
            Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            googleAnalyticsAvailable = true;
        } catch (ClassNotFoundException e) {
            googleAnalyticsAvailable = false;
        }
    }

    @AfterInject
    void afterInject() {
        // The controller is set before the poster joins the proxy, so the poster already has it
        // when any event reaches it.
        conversionAnalyticsPoster.setConversionController(conversionController);
        posterProxy.addPoster(conversionAnalyticsPoster);
        // The flag is read only here, so checkGoogleAnalyticsAvailability must run before
        // afterInject for the result to count.
        if (googleAnalyticsAvailable) {
            posterProxy.addPoster(googleAnalyticsPoster);
        }
    }

    /**
     * Returns this same object, so the GUI's callbacks land in the methods below.
     */
    public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler() {
        return this;
    }

    /**
     * The posters take what they need (the conversion server) from the session start, so nothing
     * here keeps the config.
     */
    public void offerConfigUpdated(OfferConfig config) {
    }

    /**
     * Callers get the proxy rather than any single poster, so one call reaches every poster added
     * in afterInject.
     */
    public AnalyticsPoster getAnalyticsPoster() {
        return posterProxy;
    }

    @Override
    public void offerWasDisplayedWithIndex(Offer offer, int index) {
        // Each callback maps to a fixed event name; for example, offerWasClosedWithIndex(offer, 2)
        // posts "offerClosed" with index 2 to each poster.
        posterProxy.logOfferEventWithIndex("offerDisplayed", offer, index);
    }

    @Override
    public void offerWasReleasedWithIndex(Offer offer, int index) {
        posterProxy.logOfferEventWithIndex("offerReleased", offer, index);
    }

    @Override
    public void offerWasActivatedWithIndex(Offer offer, int index) {
        posterProxy.logOfferEventWithIndex("offerActivated", offer, index);
    }

    @Override
    public void offerWasClosedWithIndex(Offer offer, int index) {
        posterProxy.logOfferEventWithIndex("offerClosed", offer, index);
    }
}
