package com.velteno.liboffers.gui.bubblegui.ui;

/**
 * A view that a bubble view controller can be told was added to it.
 */
public interface BubbleView {
}
