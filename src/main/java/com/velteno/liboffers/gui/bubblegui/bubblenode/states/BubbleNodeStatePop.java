/*
 * On entry, logs the offer id, turns off collisions, may ask the scene graph for a particle
 * emitter at the bubble, and then broadcasts ACTIVATE_OFFER and OFFER_REMOVED. setOffer must be
 * called before entry, because the log line reads the offer's id. The emitter is made only when
 * parseProperties found an emitterClassName; without one, only the broadcasts happen.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * The bubble was tapped: it bursts into particles (an emitter of the class given as
 * "emitterClassName"), and its offer is taken up.
 */
public class BubbleNodeStatePop extends BubbleNodeState {

    private Offer offer;
    private String emitterClassName;
    private Object parentView;

    public BubbleNodeStatePop(BubbleNode node) {
        super(node);
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        // Read without checks: a missing key leaves the field null, which skips the emitter for
        // emitterClassName and passes null on to each particle for parentView.
        emitterClassName = (String) properties.get("emitterClassName");
        parentView = properties.get("parentview");
    }

    @Override
    protected void enter() {
        OffersLog.d("OffersBubbleNode", "Popping bubble of offer " + offer.getId());
        node.setCollisionEnabled(false);
        if (emitterClassName != null) {
            // The settings for each particle the emitter makes, handed over under
            // objectProperties.
            HashMap<String, Object> particle = new HashMap<String, Object>();
            particle.put("image", "particle.png");
            particle.put("identifier", "particle");
            particle.put("duration", 0.5f);
            particle.put("speed", 4.0f);
            particle.put("parentview", parentView);
            HashMap<String, Object> emitter = new HashMap<String, Object>();
            emitter.put("duration", 0.25f);
            // A new PointF gives the emitter its own point instead of the one node.position()
            // returned.
            emitter.put("position", new PointF(node.position().x, node.position().y));
            emitter.put("rotation", new PointF());
            emitter.put("scale", new PointF(1.0f, 1.0f));
            // The emitter's diameter matches the bubble: radius 20 gives diameter 40.
            emitter.put("diameter", node.radius() * 2.0f);
            // 40 a second over a duration of 0.25 gives 40 * 0.25 = 10, the same number as the
            // maximum below.
            emitter.put("numberOfObjectsToEmitPerSecond", 40.0f);
            emitter.put("maximumNumberOfObjectsToEmit", 10);
            emitter.put("type", EmitterNode.EmitterType.ET_PERIMETER);
            emitter.put("objectProperties", particle);
            Scenegraph.getInstance().createNode(emitterClassName, false, emitter, node.getContext());
        }
        // ACTIVATE_OFFER goes to the bubble receivers and OFFER_REMOVED to the view controllers,
        // the same removal that the close state sends.
        broadcast(BubbleNodeBroadcastReceiver.ACTIVATE_OFFER);
        broadcast(BubbleViewControllerBroadcastReceiver.OFFER_REMOVED);
    }
}
