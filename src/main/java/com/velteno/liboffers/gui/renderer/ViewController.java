package com.velteno.liboffers.gui.renderer;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;

/**
 * The view that the offers GUI draws in, updated once every frame interval.
 */
public interface ViewController {

    OffersFrameInterval frameInterval();

    boolean isPaused();

    void onPause();

    void onResume();

    void setFrameInterval(OffersFrameInterval frameInterval);

    void setPaused(boolean paused);

    void setUpdateMethod(OffersUpdateMethod updateMethod);

    OffersUpdateMethod updateMethod();
}
