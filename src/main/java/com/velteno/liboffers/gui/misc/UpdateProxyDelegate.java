package com.velteno.liboffers.gui.misc;

/**
 * Updated by an UpdateProxy once every frame interval.
 */
public interface UpdateProxyDelegate {

    void doUpdate();
}
