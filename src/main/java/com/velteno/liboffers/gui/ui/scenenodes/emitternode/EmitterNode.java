package com.velteno.liboffers.gui.ui.scenenodes.emitternode;

/**
 * A scene node that sends out short-lived images: from its position (ET_POINT), from anywhere
 * within its emit radius (ET_AREA), or from the edge of that radius outwards (ET_PERIMETER).
 */
public interface EmitterNode {

    enum EmitterType { ET_POINT, ET_AREA, ET_PERIMETER }
}
