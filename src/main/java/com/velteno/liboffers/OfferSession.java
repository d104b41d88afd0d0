/*
 * Declares what a host activity calls on an offers session: closing it, showing and hiding the
 * offers UI over an activity in one of four corners, and passing on lifecycle, saved-state and
 * configuration events. The nested enums choose the store, the corner, whether updates run on a
 * timer or follow drawing, and how many frames pass between updates.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An offers session: offers shown over the host's activity.
 */
public interface OfferSession {

    enum StoreType { STORE_TYPE_GOOGLE_PLAY, STORE_TYPE_AMAZON, STORE_TYPE_SAMSUNG }

    enum OffersCorner { OFFERS_CORNER_TOP_LEFT, OFFERS_CORNER_TOP_RIGHT, OFFERS_CORNER_BOTTOM_LEFT, OFFERS_CORNER_BOTTOM_RIGHT }

    enum OffersUpdateMethod { TIMER, LINKED_TO_DRAW }

    /** How many display frames (at 60 a second) pass between two updates of the offers GUI. */
    enum OffersFrameInterval {
        /**
         * Values of 1, 2 and 3 frames; UpdateProxy turns MEDIUM into 1000 * 2 / 60 = 33 ms between
         * updates.
         */
        OFFERS_FRAME_INTERVAL_LOW(1), OFFERS_FRAME_INTERVAL_MEDIUM(2), OFFERS_FRAME_INTERVAL_HIGH(3);

        private final int value;

        OffersFrameInterval(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    void closeSession();

    void activateUIOverActivity(Activity parentActivity, OffersCorner offersCorner, OffersFrameInterval offersFrameInterval);

    void deactivateUI();

    void onSaveInstanceState(Activity parentActivity, Bundle savedInstanceState);

    void onRestoreInstanceState(Activity parentActivity, Bundle savedInstanceState);

    void onConfigurationChanged(Activity parentActivity, Configuration newConfig);

    void onPause();

    void onResume();
}
