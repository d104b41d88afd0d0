package com.velteno.liboffers.gui.interaction.gestures;

/**
 * A scene node that is told of the gestures made on it.
 */
public interface GestureEvents {

    void gestureRecognized(GestureRecognizer recognizer);
}
