/*
 * Holds the dialog's five drawable resource ids and seven ARGB colours, and turns them into a
 * twelve-element Integer list and back so they can travel in an Intent extra; TermsActivity
 * rebuilds them from its "uiConfig" extra.
 */
package com.velteno.libterms;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drawable ids and ARGB colours of the terms dialog; travels to TermsActivity as an int list.
 */
public class TermsUIConfig {
    public int declineButtonBackgroundImage;
    public int acceptButtonBackgroundImage;
    public int linkButtonBackgroundImage;
    public int ageEditTextBackgroundImage;
    public int activityBackgroundImage;

    public int labelColor;
    public int introTitleColor;
    public int introTextColor;
    public int ageEditTextColor;

    public int linkButtonTextColor;
    public int acceptButtonTextColor;
    public int declineButtonTextColor;

    /**
     * Leaves all twelve values at 0.
     */
    public TermsUIConfig() {}

    /**
     * Reads indexes 0 to 11 in the order uiConfigAsArrayList writes them; a list shorter than
     * twelve throws IndexOutOfBoundsException, and a null element throws NullPointerException on
     * unboxing.
     */
    public TermsUIConfig(ArrayList<Integer> list) {
        declineButtonBackgroundImage = list.get(0);
        acceptButtonBackgroundImage = list.get(1);
        linkButtonBackgroundImage = list.get(2);
        ageEditTextBackgroundImage = list.get(3);
        activityBackgroundImage = list.get(4);
        labelColor = list.get(5);
        introTitleColor = list.get(6);
        introTextColor = list.get(7);
        ageEditTextColor = list.get(8);
        linkButtonTextColor = list.get(9);
        acceptButtonTextColor = list.get(10);
        declineButtonTextColor = list.get(11);
    }

    /**
     * The order here must match the constructor's indexes, e.g. labelColor sits at index 5 on both
     * sides, so a new field has to be added at the same position in each.
     */
    public ArrayList<Integer> uiConfigAsArrayList() {
        return new ArrayList<Integer>(Arrays.asList(declineButtonBackgroundImage,
                acceptButtonBackgroundImage, linkButtonBackgroundImage, ageEditTextBackgroundImage,
                activityBackgroundImage, labelColor, introTitleColor, introTextColor,
                ageEditTextColor, linkButtonTextColor, acceptButtonTextColor,
                declineButtonTextColor));
    }
}
