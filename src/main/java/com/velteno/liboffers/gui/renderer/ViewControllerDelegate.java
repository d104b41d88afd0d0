package com.velteno.liboffers.gui.renderer;

/**
 * Told when a view controller has cleaned up and can be taken off the screen.
 */
public interface ViewControllerDelegate {

    void onViewControllerCleanupComplete();
}
