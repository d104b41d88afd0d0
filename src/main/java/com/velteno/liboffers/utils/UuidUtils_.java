/*
 * Keeps one shared UuidUtils_ per process, created on first request from the application context.
 * Contexts passed on later calls are ignored, so every caller shares the same cached uuid.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class UuidUtils_
        extends UuidUtils {

    private Context beanContext;
    private static UuidUtils_ instance;

    private UuidUtils_(Context context) {
        beanContext = context;
        bindActivity();
    }

    private void bindActivity() {
        if ( beanContext instanceof Activity ) {
        }
        context = beanContext;
    }

    public static UuidUtils_ getInstance_(Context context) {
        if (instance == null) {
            instance = new UuidUtils_( context.getApplicationContext() );
        }
        return instance;
    }

    public void afterSetContentView_() {
        if (beanContext instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        return ((Activity) beanContext).findViewById(id);
    }

    /**
     * Does nothing, so the singleton keeps the application context it was created with.
     */
    public void rebind(Context context) {
    }

}
