/*
 * Wraps ResourceUtils and supplies the context that readRawResourceAsString relies on. The context
 * is kept in beanContext, and bindActivity copies it into the inherited context field, so both the
 * constructor and rebind call it before the bean is used.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ResourceUtils_
    extends ResourceUtils
{

    private Context beanContext;

    private ResourceUtils_(Context context) {
        beanContext = context;
        bindActivity();
    }

    private void bindActivity() {
        if (beanContext instanceof Activity) {
        }
        context = beanContext;
    }

    public static ResourceUtils_ getInstance_(Context context) {
        return new ResourceUtils_(context);
    }

    public void afterSetContentView_() {
        if (beanContext instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        return ((Activity) beanContext).findViewById(id);
    }

    public void rebind(Context context) {
        beanContext = context;
        bindActivity();
    }

}
