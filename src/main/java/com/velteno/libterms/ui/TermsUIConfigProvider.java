/*
 * Builds a default TermsUIConfig from theme drawables looked up by name in the given package, plus
 * fixed text colours.
 */
package com.velteno.libterms.ui;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.TermsUIConfig;

public class TermsUIConfigProvider {
    /**
     * Resources.getIdentifier returns 0 when no drawable has that name, and that 0 is logged and
     * returned rather than thrown, so the matching config field is simply left 0.
     */
    private static int getDrawableId(String name, Context context, String packageName) {
        int drawable = context.getResources().getIdentifier(name, "drawable", packageName);
        if (drawable == 0) {
            Log.e("Terms", "Unable to get resource ID for " + name + " [package " + packageName + "]");
        }

        return drawable;
    }

    public static TermsUIConfig defaultUIConfig(Context context, String packageName) {
        TermsUIConfig config = new TermsUIConfig();

        // Each image is looked up on its own, so a missing drawable leaves only its own field 0.
        config.declineButtonBackgroundImage = getDrawableId("def_theme_button_bg_decline", context, packageName);
        config.acceptButtonBackgroundImage = getDrawableId("def_theme_button_bg_accept", context, packageName);
        config.linkButtonBackgroundImage = getDrawableId("def_theme_button_bg_links", context, packageName);
        config.ageEditTextBackgroundImage = getDrawableId("def_theme_input_box", context, packageName);
        config.activityBackgroundImage = getDrawableId("def_theme_background", context, packageName);

        // Colours are ARGB ints whose 0xff alpha byte makes each one fully opaque.
        config.labelColor = 0xff111111;
        config.introTitleColor = 0xff111111;
        config.introTextColor = 0xff333333;
        config.ageEditTextColor = 0xff111111;

        config.linkButtonTextColor = 0xff2D2D2D;
        config.acceptButtonTextColor = 0xff124700;
        config.declineButtonTextColor = 0xff2D2D2D;

        return config;
    }
}
