/*
 * Fans each event out to every added poster, in the order they were added. With no posters added,
 * each call does nothing.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Hands each event on to every poster added to it.
 */
@EBean
public class AnalyticsPosterProxy implements AnalyticsPoster {

    /**
     * Duplicates are not checked: a poster added twice receives every event twice.
     */
    private final List<AnalyticsPoster> posters = new ArrayList<AnalyticsPoster>();

    public void addPoster(AnalyticsPoster poster) {
        posters.add(poster);
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
        // If one poster throws, the exception leaves the loop, and the posters after it miss that
        // event.
        for (AnalyticsPoster poster : posters) {
            poster.logSessionStartEventWithData(data);
        }
    }

    @Override
    public void logOfferEventWithIndex(String event, Offer offer, int index) {
        for (AnalyticsPoster poster : posters) {
            poster.logOfferEventWithIndex(event, offer, index);
        }
    }

    @Override
    public void logOfferActivatedEventWithData(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster poster : posters) {
            poster.logOfferActivatedEventWithData(offer, data);
        }
    }
}
