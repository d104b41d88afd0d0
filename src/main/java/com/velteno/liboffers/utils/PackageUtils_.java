/*
 * Wraps PackageUtils with a context; PackageUtils has no injected fields, so binding only stores
 * the context and afterSetContentView_ does nothing. getInstance_ returns a new instance on every
 * call, and rebind merely swaps the stored context.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class PackageUtils_
    extends PackageUtils
{

    private Context context;

    private PackageUtils_(Context context) {
        this.context = context;
        bindActivity();
    }

    private void bindActivity() {
        if (context instanceof Activity) {
        }
    }

    public static PackageUtils_ getInstance_(Context context) {
        return new PackageUtils_(context);
    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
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
