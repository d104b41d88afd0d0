/*
 * Wraps InjectedBean with the context it was created from; each getInstance_ call builds a new
 * instance, and binding only records the context, injecting nothing.
 */
package com.velteno.liboffers.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class InjectedBean_
    extends InjectedBean
{

    private Context context;

    private InjectedBean_(Context context) {
        this.context = context;
        bindActivity();
    }

    private void bindActivity() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    public static InjectedBean_ getInstance_(Context context) {
        return new InjectedBean_(context);
    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
        }
    }

    /**
     * Only valid when the bound context is an Activity; any other context makes the cast throw
     * ClassCastException.
     */
    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    public void rebind(Context context) {
        this.context = context;
        bindActivity();
    }

}
