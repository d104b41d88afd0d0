package com.velteno.liboffers.gui.theme;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A look for the offers GUI: its art lies in the app's assets under themes/(name)/.
 */
public class Theme {

    private final String name;

    public Theme(String name) {
        this.name = name;
    }

    public InputStream openAsset(String assetName, Context context, String folder) throws IOException {
        return context.getAssets().open("themes/" + name + "/" + folder + "/" + assetName);
    }
}
