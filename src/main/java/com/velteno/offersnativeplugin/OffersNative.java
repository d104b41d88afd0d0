/*
 * Bridges native code and a static OfferSession on Android. Native callers invoke the *OnUIThread
 * methods, which convert integer ordinals to enum values in fields and then post work to the
 * activity's UI thread. The package-private methods then create, close, show or hide the session
 * there. The static lifecycle methods forward host activity events to the session when one exists.
 * Listener callbacks from the session go back out through the native methods. Touches are injected
 * in a fixed order: resetPointerData, then setPointerIdData and setPointerCoordsData for each
 * index, then processTouchEventFromNativeCallback. The activity must be set before any *OnUIThread
 * or touch call, because those dereference it.
 */
package com.velteno.offersnativeplugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.utils.OffersLog;

public class OffersNative implements OfferSessionListener
{
    private final static boolean ENABLE_NATIVE_LOGGING = false;
    /**
     * Converts the nanosecond times from native code into the milliseconds MotionEvent expects.
     * For example, 2,000,000,000 ns becomes 2000 ms.
     */
    private static final long NS_PER_MS = 1000000;
    private static final String LOG_TAG = "OffersNative";

    /**
     * These four fields are written on the calling thread by the *OnUIThread methods and read
     * later inside the posted work on the UI thread.
     */
    private OfferSession.StoreType            storeType;
    private OfferSession.OffersCorner         cornerToDisplayFrom;
    private OfferSession.OffersUpdateMethod   updateMethod;
    private OfferSession.OffersFrameInterval  frameInterval;

    /**
     * Pointer state for one synthetic touch. It is sized by resetPointerData, filled per index,
     * and read by processTouchEventFromNativeCallback.
     */
    private int pointerCount;
    private int[] pointerIds;
    private MotionEvent.PointerCoords[] pointerCoords;

    /**
     * Static, so every instance and the static lifecycle methods share the activity last assigned
     * by setActivity or the constructor.
     */
    private static Activity mActivity;
    private String theme = "universal";
    private String resourcePackageName = null;

    /**
     * One session is shared by all instances. It is created only while null and set back to null
     * on close.
     */
    private static OfferSession offersession;

    public OffersNative()
    {
        OffersLog.publicAPI(LOG_TAG, "Default constructor called");
    }

    /**
     * The default constructor leaves the static activity as it was, so an earlier assignment still
     * applies.
     */
    public OffersNative(Activity activity)
    {
        OffersLog.publicAPI(LOG_TAG, "Constructor called with currentActivity = " + activity);
        OffersNative.mActivity = activity;
    }

    public static void setActivity(Activity activity)
    {
        OffersLog.publicAPI(LOG_TAG, "Assigning currentActivity: " + activity);
        OffersNative.mActivity = activity;
    }

    public void initialiseOffersSessionOnUIThread(String theme, int storeTypeInt)
    {
        OffersLog.publicAPI(LOG_TAG, "initialiseOffersSessionOnUIThread");
        this.theme = theme;
        // The int is an enum ordinal; for example, 0 selects the first StoreType constant. An
        // out-of-range value throws ArrayIndexOutOfBoundsException on the calling thread, before
        // anything is posted.
        this.storeType = OfferSession.StoreType.values()[storeTypeInt];
        // runOnUiThread runs the work at once when the caller is already on the UI thread, and
        // otherwise queues it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initialiseOffersSession();
            }
        });
    }

    public void closeOffersSessionOnUIThread()
    {
        OffersLog.publicAPI(LOG_TAG, "closeOffersSessionOnUIThread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeOffersSession();
            }
        });
    }

    public void activateOffersUIOnUIThread(int cornerInt, int frameIntervalInt)
    {
        OffersLog.publicAPI(LOG_TAG, "activateOffersUIOnUIThread");
        // Both ordinals are resolved before posting, so a bad value fails on the calling thread
        // and nothing is activated.
        cornerToDisplayFrom = OfferSession.OffersCorner.values()[cornerInt];
        frameInterval = OfferSession.OffersFrameInterval.values()[frameIntervalInt];
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activateOffersUI();
            }
        });
    }

    public void deactivateOffersUIOnUIThread()
    {
        OffersLog.publicAPI(LOG_TAG, "deactivateOffersUIOnUIThread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deactivateOffersUI();
            }
        });
    }

    public void setFrameIntervalOnUIThread(int frameIntervalInt)
    {
        OffersLog.publicAPI(LOG_TAG, "setFrameIntervalOnUIThread");
        frameInterval = OfferSession.OffersFrameInterval.values()[frameIntervalInt];
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFrameInterval();
            }
        });
    }

    public void setUpdateMethodOnUIThread(int updateMethodInt)
    {
        OffersLog.publicAPI(LOG_TAG, "setUpdateMethodOnUIThread");
        updateMethod = OfferSession.OffersUpdateMethod.values()[updateMethodInt];
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpdateMethod();
            }
        });
    }

    void initialiseOffersSession()
    {
        OffersLog.d(LOG_TAG, "initialiseOffersSession", ENABLE_NATIVE_LOGGING);
        try
        {
            // A second initialise call keeps the existing session, even when the theme or store
            // type differs.
            if (offersession == null)
            {
                offersession = OfferSessionFactory.getInstance(this, theme, storeType, mActivity.getApplicationContext());
            }
        }
        catch (Throwable t)
        {
            // The throwable is not logged. The session stays null, so later UI and lifecycle calls
            // do nothing.
            OffersLog.e(LOG_TAG, "Failed to initialise offers session");
        }
    }

    void closeOffersSession()
    {
        OffersLog.d(LOG_TAG, "closeOffersSession", ENABLE_NATIVE_LOGGING);
        try
        {
            if (offersession != null)
            {
                offersession.closeSession();
                // Clearing the reference lets the next initialise call create a fresh session.
                offersession = null;
            }
        }
        catch (Throwable t)
        {
            OffersLog.e(LOG_TAG, "Failed to close offers session");
        }
    }

    void activateOffersUI()
    {
        OffersLog.d(LOG_TAG, "activateOffersUI", ENABLE_NATIVE_LOGGING);
        // Without a session this call silently does nothing, so initialise must complete on the UI
        // thread first.
        if (offersession != null)
        {
            try
            {
                // The corner and frame interval are those stored by the last
                // activateOffersUIOnUIThread or setFrameIntervalOnUIThread call.
                offersession.activateUIOverActivity(mActivity, cornerToDisplayFrom, frameInterval);
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to activate Offers UI");
                t.printStackTrace();
            }
        }
    }

    void deactivateOffersUI()
    {
        OffersLog.d(LOG_TAG, "deactivateOffersUI", ENABLE_NATIVE_LOGGING);
        if (offersession != null)
        {
            try
            {
                offersession.deactivateUI();
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to deactivate Offers UI");
                t.printStackTrace();
            }
        }
    }

    /**
     * This only logs. A changed frameInterval reaches the session when activateOffersUI next runs.
     */
    void setFrameInterval() {
        OffersLog.d(LOG_TAG, "setFrameInterval", ENABLE_NATIVE_LOGGING);
    }

    void setUpdateMethod() {
        OffersLog.d(LOG_TAG, "setUpdateMethod", ENABLE_NATIVE_LOGGING);
    }

    /**
     * The static lifecycle methods are meant to be called from the host activity's matching
     * callbacks. Each one does nothing without a session and logs, rather than rethrows, any
     * failure.
     */
    public static void onSaveInstanceState(Activity activity, Bundle savedInstanceState)
    {
        OffersLog.publicAPI(LOG_TAG, "onSaveInstanceState");
        if (offersession != null)
        {
            try
            {
                offersession.onSaveInstanceState(activity, savedInstanceState);
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to call onSaveInstanceState");
                t.printStackTrace();
            }
        }
    }
    public static void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
    {
        OffersLog.publicAPI(LOG_TAG, "onRestoreInstanceState");
        if (offersession != null)
        {
            try
            {
                offersession.onRestoreInstanceState(activity, savedInstanceState);
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to call onRestoreInstanceState");
                t.printStackTrace();
            }
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig)
    {
        OffersLog.publicAPI(LOG_TAG, "onConfigurationChanged");
        if (offersession != null)
        {
            try
            {
                offersession.onConfigurationChanged(activity, newConfig);
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to call onConfigurationChanged");
                t.printStackTrace();
            }
        }
    }
    public static void onPause()
    {
        OffersLog.publicAPI(LOG_TAG, "onPause");
        if (offersession != null)
        {
            try
            {
                offersession.onPause();
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to call onPause");
                t.printStackTrace();
            }
        }
    }
    public static void onResume()
    {
        OffersLog.publicAPI(LOG_TAG, "onResume");
        if (offersession != null)
        {
            try
            {
                offersession.onResume();
            }
            catch (Throwable t)
            {
                OffersLog.e(LOG_TAG, "Failed to call onResume");
                t.printStackTrace();
            }
        }
    }

    /**
     * The four listener callbacks relay session events to native code through the matching native
     * methods.
     */
    @Override
    public void pauseDrawing() {
        OffersLog.i(LOG_TAG, "pauseDrawing", ENABLE_NATIVE_LOGGING);
        offersPauseDrawingCallback();
    }

    @Override
    public void restartDrawing() {
        OffersLog.i(LOG_TAG, "restartDrawing", ENABLE_NATIVE_LOGGING);
        offersRestartDrawingCallback();
    }

    @Override
    public void offersReleased() {
        OffersLog.i(LOG_TAG, "offersReleased", ENABLE_NATIVE_LOGGING);
        offersReleasedCallback();
    }

    @Override
    public void offersClosed() {
        OffersLog.i(LOG_TAG, "offersClosed", ENABLE_NATIVE_LOGGING);
        offersClosedCallback();
    }

    public boolean processTouchEventFromNativeCallback(long downTimeNano,
                                                      long eventTimeNano,
                                                      int actionInt,
                                                      int metaStateInt,
                                                      float xPrecision,
                                                      float yPrecision,
                                                      int deviceIdInt,
                                                      int edgeFlagsInt,
                                                      int sourceInt,
                                                      int flagsInt)
    {
        OffersLog.publicAPI(LOG_TAG, "processTouchEventFromNativeCallback [" +
                downTimeNano + "][" +
                eventTimeNano + "][" +
                actionInt + "][" +
                metaStateInt + "][" +
                xPrecision + "][" +
                yPrecision + "][" +
                deviceIdInt + "][" +
                edgeFlagsInt + "][" +
                sourceInt + "][" +
                flagsInt + "]");

        // Builds the event from the pointer arrays prepared earlier, so pointerCount must match
        // the arrays and every index must already be set.
        MotionEvent motionEvent = MotionEvent.obtain(downTimeNano /NS_PER_MS, eventTimeNano /NS_PER_MS, actionInt, pointerCount, pointerIds, pointerCoords, metaStateInt, xPrecision, yPrecision, deviceIdInt, edgeFlagsInt, sourceInt, flagsInt);
        OffersLog.d(LOG_TAG, "Created motion event: " + motionEvent, ENABLE_NATIVE_LOGGING);
        // Returns whether the activity's view hierarchy consumed the event.
        boolean success = mActivity.dispatchTouchEvent(motionEvent);
        OffersLog.d(LOG_TAG, "processTouchEventFromNativeCallback returning: " + success, ENABLE_NATIVE_LOGGING);
        return success;
    }

    public void resetPointerData(int pointerCount)
    {
        OffersLog.publicAPI(LOG_TAG, "resetPointerData [" + pointerCount + "]");
        // Replacing the arrays discards any previous pointer data, so ids and coordinates must be
        // set again for each index.
        this.pointerCount = pointerCount;
        pointerCoords = new MotionEvent.PointerCoords[pointerCount];
        pointerIds = new int[pointerCount];
    }

    public void setPointerIdData(int pointerIndex, int pointerId)
    {
        OffersLog.publicAPI(LOG_TAG, "setPointerIdData [" + pointerIndex + "][" + pointerId + "]");
        // pointerIndex is an array index in [0, pointerCount).
        pointerIds[pointerIndex] = pointerId;
    }

    public void setPointerCoordsData(int pointerIndex,
                                    float x,
                                    float y,
                                    float pressure,
                                    float size,
                                    float touchMajor,
                                    float touchMinor,
                                    float toolMajor,
                                    float toolMinor,
                                    float orientation)
    {
        OffersLog.publicAPI(LOG_TAG, "setPointerCoordsData [" +
                pointerIndex + "][" +
                x + "][" +
                y + "][" +
                pressure + "][" +
                size + "][" +
                touchMajor + "][" +
                touchMinor + "][" +
                toolMajor + "][" +
                toolMinor + "][" +
                orientation + "]");

        // A new PointerCoords object is made on every call, so entries never share state between
        // indices.
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        coords.size = size;
        coords.touchMajor = touchMajor;
        coords.touchMinor = touchMinor;
        coords.toolMajor = toolMajor;
        coords.toolMinor = toolMinor;
        coords.orientation = orientation;
        pointerCoords[pointerIndex] = coords;
    }

    /**
     * Implemented in native code through JNI. Each listener callback above calls one of these.
     */
    public native void offersPauseDrawingCallback();
    public native void offersRestartDrawingCallback();
    public native void offersReleasedCallback();
    public native void offersClosedCallback();
}
