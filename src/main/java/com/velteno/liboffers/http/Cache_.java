/*
 * Creates a Cache bound to a context; getInstance_ returns a new instance on every call, and
 * rebind changes the context used to find the cache directory.
 */
package com.velteno.liboffers.http;

import android.content.Context;

/**
 * The bean for Cache: binds the context.
 */
public final class Cache_ extends Cache {
    private Context context_;

    private Cache_(Context context) {
        context_ = context;
        init_();
    }

    public static Cache_ getInstance_(Context context) {
        return new Cache_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
