package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that wires the beans and runs the annotated thread hops. Obtain the session
 * through getInstance_, not the parent constructor.
 */
public final class OfferPrivateSession_
    extends OfferPrivateSession {

    private Context context_;
    private static OfferPrivateSession_ instance_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The constructor is private, so getInstance_ is the only way to create an instance.
     */
    private OfferPrivateSession_(Context context) {
        super(context);
        context_ = context;
    }

    public static OfferPrivateSession_ getInstance_(Context context) {
        // The singleton is created lazily without synchronisation, so concurrent first calls can
        // create more than one instance.
        if (instance_ == null) {
            // The current view notifier is removed during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's context, so the singleton
            // does not hold an activity.
            instance_ = new OfferPrivateSession_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        offerActivationHandler = OfferActivationHandlerImpl_.getInstance_(context_);
        offerDownloadController = OfferDownloadControllerImpl_.getInstance_(context_);
        analyticsPostController = AnalyticsPostController_.getInstance_(context_);
        cache = Cache_.getInstance_(context_);
    }

    /**
     * Displays the appropriate activation dialog.  Must be called on the GUI thread because of the
     * dialog creation requirement to do so.
     *
     * @param activityForDialog The current activity to display over.
     * @param dialogType        The type of dialog to display.
     * @param offer             The notified offer.
     * @param activationData    The offer data.
     */
    @Override
    public void doDisplayActivationDialog(final Activity activityForDialog, final OfferActivationHandler.DialogType dialogType, final Offer offer, final HashMap<String, Object> activationData) {
        // Always posts, even when already on the UI thread, so the dialog appears on a later loop
        // pass.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                OfferPrivateSession_.super.doDisplayActivationDialog(activityForDialog, dialogType, offer, activationData);
            }
        }
        );
    }

    /**
     * Displays the appropriate activation dialog.  Called on a background thread.
     *
     * @param dialogType     The type of dialog to display.
     * @param offer          The notified offer.
     * @param activationData The offer data.
     */
    @Override
    public void displayActivationDialog(final OfferActivationHandler.DialogType dialogType, final Offer offer, final HashMap<String, Object> activationData) {
        // The lookup of the activity runs on the shared background executor, with an empty id and
        // serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Exceptions are passed to the default uncaught handler instead of being lost
                    // in the executor thread.
                    OfferPrivateSession_.super.displayActivationDialog(dialogType, offer, activationData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
