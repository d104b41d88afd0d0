package com.velteno.liboffers.gui.interaction.gestures;

/**
 * A gesture made on the offers GUI.
 */
public abstract class GestureRecognizer {
}
