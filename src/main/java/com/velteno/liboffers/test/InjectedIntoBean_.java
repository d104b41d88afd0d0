/*
 * Wraps InjectedIntoBean and fills its injectedBean field with an InjectedBean_ built from the
 * same context. Each construction or rebind replaces that dependency with a fresh instance rather
 * than reusing the old one.
 */
package com.velteno.liboffers.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class InjectedIntoBean_
    extends InjectedIntoBean
{

    private Context context;

    private InjectedIntoBean_(Context context) {
        this.context = context;
        bindActivity();
    }

    private void bindActivity() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
        injectedBean = InjectedBean_.getInstance_(context);
    }

    public static InjectedIntoBean_ getInstance_(Context context) {
        return new InjectedIntoBean_(context);
    }

    /**
     * The cast holds because bindActivity stores an InjectedBean_ in injectedBean; the call is
     * forwarded only for an Activity context.
     */
    public void afterSetContentView_() {
        if (context instanceof Activity) {
            ((InjectedBean_) injectedBean).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    public void rebind(Context context) {
        this.context = context;
        bindActivity();
    }

}
