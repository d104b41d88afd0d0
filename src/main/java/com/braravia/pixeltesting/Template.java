/*
 * Hosts the game's GL view and connects the native side to Java. onCreate builds an NDKReceiver,
 * registers it with AndroidNDKHelper, gives it the terms object and an offer session, then binds
 * the Play billing service, whose connection sets and clears the receiver's mService. The
 * lifecycle callbacks pass pause, resume and saved state on to both the GL view and the offer
 * session held by ndkReceiver, which onCreate has already created. onDestroy unbinds billing and
 * shuts the offers down before the superclass runs.
 */
package com.braravia.pixeltesting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.easyndk.classes.AndroidNDKHelper;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionFactory;
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsNDKWrapper;
import com.velteno.offersnativeplugin.OffersNative;

/**
 * The main activity: shows the game view and hands the native game's messages to NDKReceiver.
 */
public class Template extends Activity {

    static {
        // The native game, which the offers plug-in calls back.
        System.loadLibrary("game");
    }

    NoFlickerGLSurfaceView glSurfaceView;
    NDKReceiver ndkReceiver;
    TermsNDKWrapper termsWrapper;

    /**
     * Billing is reachable through ndkReceiver only after this connection has fired, which happens
     * some time after bindService returns.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ndkReceiver.mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the receiver stops using a binder whose service has gone away.
            ndkReceiver.mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = new NoFlickerGLSurfaceView(this);
        setContentView(glSurfaceView);

        // The activity is set before the receiver is registered with the helper, so any message
        // that arrives after registration finds it set.
        ndkReceiver = new NDKReceiver();
        ndkReceiver.setActivity(this);
        AndroidNDKHelper.SetNDKReceiver(ndkReceiver);

        // The wrapper is initialised statically at the age-sensitive compliance level before an
        // instance is made and its terms are handed to the receiver.
        TermsNDKWrapper.initTermsNDKWrapperFromJava(this, null, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        termsWrapper = new TermsNDKWrapper();
        termsWrapper.initTerms(false);
        ndkReceiver.setTerms(termsWrapper.getTerms());

        // The session lives on the receiver, and the lifecycle methods below reach it through
        // ndkReceiver.offerSession; OffersNative, built on this activity, is the session's
        // listener.
        ndkReceiver.offerSession = OfferSessionFactory.getInstance(new OffersNative(this), "universal",
                OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY, this);

        // The package is set explicitly because an implicit intent passed to bindService is
        // rejected on newer Android versions.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        ndkReceiver.offerSession.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
        ndkReceiver.offerSession.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ndkReceiver.offerSession.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ndkReceiver.offerSession.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Billing is unbound and the offers are shut down before super.onDestroy, while the
        // activity and the receiver are still intact.
        unbindService(billingConnection);
        ndkReceiver.shutdownOffers();
        super.onDestroy();
    }
}
