package com.velteno.liboffers.model;

import java.io.Serializable;

/**
 * The conversion server's answer to a started event: the id under which it tracks the event.
 */
public class ConversionResponse implements Serializable {

    private String eventId;

    public String getEventId() { return eventId; }
}
