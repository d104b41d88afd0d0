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
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsNDKWrapper;

/**
 * The main activity: shows the game view and hands the native game's messages to NDKReceiver.
 */
public class Template extends Activity {

    NoFlickerGLSurfaceView glSurfaceView;
    NDKReceiver ndkReceiver;
    TermsNDKWrapper termsWrapper;

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ndkReceiver.mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ndkReceiver.mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = new NoFlickerGLSurfaceView(this);
        setContentView(glSurfaceView);

        ndkReceiver = new NDKReceiver();
        ndkReceiver.setActivity(this);
        AndroidNDKHelper.SetNDKReceiver(ndkReceiver);

        TermsNDKWrapper.initTermsNDKWrapperFromJava(this, null, Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
        termsWrapper = new TermsNDKWrapper();
        termsWrapper.initTerms(false);
        ndkReceiver.setTerms(termsWrapper.getTerms());

        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindService(billingConnection);
        super.onDestroy();
    }
}
