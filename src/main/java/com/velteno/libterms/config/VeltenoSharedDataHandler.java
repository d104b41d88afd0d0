package com.velteno.libterms.config;

import android.content.Context;

/**
 * Keeps what the Velteno libraries share about the user, here whether the user counts as "over"
 * or "under" the required age.
 */
public class VeltenoSharedDataHandler {
    private final Context context;

    public VeltenoSharedDataHandler(Context context) {
        this.context = context;
    }

    public void setUserAgeCompliance(String ageCompliance) {
        context.getSharedPreferences("velteno", Context.MODE_PRIVATE).edit()
                .putString("userAgeCompliance", ageCompliance).commit();
    }
}
