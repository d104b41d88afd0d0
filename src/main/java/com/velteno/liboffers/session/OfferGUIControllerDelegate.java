package com.velteno.liboffers.session;

/**
 * Told by the offer GUI controller when the offers GUI takes over the screen and gives it back.
 */
public interface OfferGUIControllerDelegate {

    void guiControllerWillTakeOverScreen();

    void guiControllerWillResignScreen();
}
