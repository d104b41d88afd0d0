/*
 * Loads a raw Android resource fully into memory and decodes it as UTF-8 text. The context field
 * must be set first, as ResourceUtils_ does when binding.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@EBean
public class ResourceUtils {

    @RootContext
    Context context;

    /**
     * Read a RAW resource into a String. Probably shouldn't/wouldn't use for ANY massive resource as unbounded.
     *
     * @param id RAW resource ID
     * @return Resource as string or null
     */
    public String readRawResourceAsString(int id) {
        String ret = null;
        // This call sits outside the try, so an unknown resource id throws from openRawResource
        // instead of returning null.
        InputStream inputStream = context.getResources().openRawResource( id );
        if (inputStream != null) {
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(inputStream);
                int c;
                // Copies one byte at a time; the buffered stream keeps this from reading the raw
                // stream once per byte.
                while ((c = bufferedInputStream.read()) != -1) {
                    dataStream.write(c);
                }
                ret = new String(dataStream.toByteArray(),"UTF-8");
            } catch (Throwable t) {
                // Any read or decode failure leaves ret null, so callers get null rather than
                // partially read text.
                Log.e("Offers", "Unable to read raw resource " + id, t);
            } finally {
                try {
                    if ( bufferedInputStream != null ) {
                        bufferedInputStream.close();
                    }
                } catch ( Throwable t ) {
                    // Fail silently
                }
            }
        }
        return ret;
    } // readRawResourceAsString()

}
