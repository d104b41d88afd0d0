/*
 * A FrameLayout that runs the frame loop for image-view rendering. Ticks come either from an
 * UpdateProxy calling doUpdate or from onDraw when the update method is LINKED_TO_DRAW. Each tick
 * records the time and warns about long gaps. Unless paused, it then updates the Scenegraph
 * singleton followed by the subclass hook update(timestep, scale). The timestep passed on is the
 * expected one derived from the frame interval, not the measured gap.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Date;

public class ImageViewControllerImpl extends FrameLayout implements UpdateProxyDelegate, ViewController {

    private OffersUpdateMethod updateMethod;
    private OffersFrameInterval frameInterval;

    private UpdateProxy updateProxy;
    /**
     * Bracket the last tick. The constructor's setter calls and its own recordTimestamp fill both
     * before the proxy exists, so checkTimestep never sees a null previousTime.
     */
    private Date currentTime;
    private Date previousTime;

    /**
     * Seconds per tick, 1 / (60 / frame interval value); a value of 2 gives 1/30 s.
     */
    private double expectedTimestep;
    private boolean paused;

    public ImageViewControllerImpl(Context context) {
        super(context);

        this.setClipChildren(false);

        paused = false;

        // Ensure touches on this view are not propagated to any view behind it
        this.setClickable(true);

        // Both setters run while updateMethod is still null, so the LOW clamp for draw-linked
        // updating does not apply here. Their proxy calls are skipped because updateProxy is
        // created only below.
        setFrameInterval(OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        setUpdateMethod(OffersUpdateMethod.TIMER);

        // Record the initial timestamp before the update proxy is created
        recordTimestamp();

        updateProxy = new UpdateProxy(this, updateMethod, frameInterval);
    }

    void restartUpdating() {
        recordTimestamp();
        if (updateProxy != null) {
            updateProxy.startUpdating(frameInterval);
        }
    }

    void stopUpdating() {
        if (updateProxy != null) {
            updateProxy.stopUpdating();
        }
    }

    void recordTimestamp() {
        previousTime = currentTime;
        currentTime = new Date();
    }

    /**
     * Shuts the proxy down and drops it, after which stopUpdating and restartUpdating do nothing.
     * Call it only once, since a second call dereferences the null proxy.
     */
    public void cleanup() {
        updateProxy.shutdown();
        updateProxy = null;
    }

    /**
     * Measures the gap between the last two ticks in seconds and logs a public warning at ten
     * times the expected step. With a frame interval value of 2 the expected step is 1/30 s and
     * the threshold about 0.333 s.
     */
    void checkTimestep() {
        double timestep = (currentTime.getTime() - previousTime.getTime()) / 1000.0;
        double expectedTimestep = 1.0 / (60.0 / frameInterval.getValue());

        // Log a warning if the timestep exceeds 10 times the expected one
        double updateTimeThreshold = 10.0 * expectedTimestep;

        if (timestep >= updateTimeThreshold) {
            OffersLog.publicAPI("Offers", "WARNING: Update longer than expected. [Timestep = " + timestep + ", Expected = " + expectedTimestep + ", Threshold = " + updateTimeThreshold + ", FrameInterval = " + frameInterval + "]");
        }
    }

    protected void update(double timestep, double scale) {

    }

    /**
     * post() runs tick on the UI thread that owns this view, so scenegraph updates happen there
     * whatever thread the proxy calls from.
     */
    @Override
    public void doUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        });
    }

    double getExpectedTimestep() {
        return expectedTimestep;
    }

    void tick() {
        recordTimestamp();
        checkTimestep();

        if (!isPaused()) {
            updateScenegraph();
        }
    }

    @Override
    public OffersFrameInterval frameInterval() {
        return frameInterval;
    }


    /**
     * scale is the expected step relative to 1/30 s: a frame interval value of 1 gives 1/60 s and
     * scale 0.5, and a value of 2 gives 1/30 s and scale 1.0.
     */
    void updateScenegraph() {
        double timestep = getExpectedTimestep();

        // 1.0 equates to approximately 30FPS...we will use this value to scale speed/increment values
        double scale = timestep / 0.0333333333;

        // A Throwable from the scenegraph is logged and swallowed, so the loop keeps running and
        // the subclass update below still runs.
        try {
            Scenegraph.getInstance().update(timestep, scale);
        } catch (Throwable t) {
            OffersLog.e("OffersImageViewController", "Failed to update scenegraph");
            t.printStackTrace();
        }

        update(timestep, scale);
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Handle updating via the draw phase of the rendering algorithm if appropriate
        if (updateMethod() == OffersUpdateMethod.LINKED_TO_DRAW) {
            // On API level 11 and above the update is posted to run later rather than performed immediately
            if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                });
            } else {
                tick();
            }
        }

        // invalidate() requests another draw, which keeps the draw-linked loop turning; it is
        // called in every update mode.
        super.onDraw(canvas);
        invalidate();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }



    /**
     * With draw-linked updating the requested value is replaced by LOW. A real change recomputes
     * expectedTimestep and restarts the proxy at the new interval, while setting the same value
     * does nothing.
     */
    @Override
    public void setFrameInterval(OffersFrameInterval frameInterval) {

        if (updateMethod == OffersUpdateMethod.LINKED_TO_DRAW) {
            frameInterval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;


            OffersLog.d("OffersImageViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        if (frameInterval != this.frameInterval) {
            this.frameInterval = frameInterval;
            expectedTimestep = 1.0 / (60.0 / this.frameInterval.getValue());

            stopUpdating();
            restartUpdating();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Below API level 11 the method is forced to LINKED_TO_DRAW. On a change the proxy is stopped,
     * switched and restarted before the field takes the new value.
     */
    @Override
    public void setUpdateMethod(OffersUpdateMethod updateMethod) {
        if (!DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            updateMethod = OffersUpdateMethod.LINKED_TO_DRAW;
            OffersLog.d("OffersImageViewController", "Limiting the update method to be linked to the draw phase due to an older version of Android being detected");
        }

        if (this.updateMethod != updateMethod) {
            stopUpdating();

            if (updateProxy != null) {
                updateProxy.setUpdateMethod(updateMethod);
            }

            restartUpdating();

            this.updateMethod = updateMethod;
        }
    }

    @Override
    public OffersUpdateMethod updateMethod() {
        return updateMethod;
    }
}
