package com.velteno.liboffers;

/**
 * Told by an offer session when its offers take over the screen and when they leave it.
 */
public interface OfferSessionListener {

    void pauseDrawing();

    void restartDrawing();

    void offersReleased();

    void offersClosed();
}
