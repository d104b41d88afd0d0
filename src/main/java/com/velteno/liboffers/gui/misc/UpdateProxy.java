/*
 * With TIMER, the main-thread handler runs this after each interval, and run calls doUpdate and
 * posts itself again while updating stays true. stopUpdating clears the flag and removes pending
 * posts. setUpdateMethod only stores the method, so a change takes effect on the next
 * startUpdating.
 */
package com.velteno.liboffers.gui.misc;

import android.os.Handler;
import android.os.Looper;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;

/**
 * Updates its delegate once every frame interval on the main thread, while the update method is
 * TIMER; with LINKED_TO_DRAW the delegate's drawing drives the updates instead.
 */
public class UpdateProxy implements Runnable {

    private final UpdateProxyDelegate delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OffersUpdateMethod updateMethod;
    private long intervalMillis;
    private boolean updating;

    public UpdateProxy(UpdateProxyDelegate delegate, OffersUpdateMethod updateMethod, OffersFrameInterval frameInterval) {
        this.delegate = delegate;
        this.updateMethod = updateMethod;
        startUpdating(frameInterval);
    }

    public void startUpdating(OffersFrameInterval frameInterval) {
        // Stopping first keeps a second start from leaving two chains of posts running.
        stopUpdating();
        // Whole milliseconds: 1 frame gives 1000 / 60 = 16, 2 frames give 33 and 3 frames give 50.
        intervalMillis = 1000L * frameInterval.getValue() / 60;
        if (updateMethod == OffersUpdateMethod.TIMER) {
            updating = true;
            handler.postDelayed(this, intervalMillis);
        }
    }

    public void stopUpdating() {
        updating = false;
        handler.removeCallbacks(this);
    }

    public void setUpdateMethod(OffersUpdateMethod updateMethod) {
        this.updateMethod = updateMethod;
    }

    public void shutdown() {
        stopUpdating();
    }

    @Override
    public void run() {
        // The flag also stops a run that was already taken from the queue when stopUpdating was
        // called.
        if (updating) {
            delegate.doUpdate();
            handler.postDelayed(this, intervalMillis);
        }
    }
}
