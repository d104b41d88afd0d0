// Stand-in for Samsung IAP (a billing service, not rebuilt here). The store cannot be reached, so
// the item list comes back empty with an error and no payment is ever made: it answers unpaid.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

public class SamsungIapHelper {
    public static final int IAP_ERROR_INITIALIZATION = -1000;

    private SamsungIapHelper() {
    }

    public static SamsungIapHelper getInstance(Context context, int mode) {
        return new SamsungIapHelper();
    }

    public void getItemList(String groupId, int startNum, int endNum, String itemType, int mode, OnGetItemListener listener) {
        listener.onGetItem(new ErrorVo(IAP_ERROR_INITIALIZATION, "Samsung IAP is not available"), null);
    }

    public void startPayment(String groupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
        listener.onPayment(new ErrorVo(IAP_ERROR_INITIALIZATION, "Samsung IAP is not available"), null);
    }
}
