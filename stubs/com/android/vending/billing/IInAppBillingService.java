// Stand-in for Google Play's in-app billing AIDL interface (a billing service, not rebuilt here).
// Only a bound Play store would hand in an implementation; none is present, so nothing is paid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            return (local instanceof IInAppBillingService) ? (IInAppBillingService) local : null;
        }
    }
}
