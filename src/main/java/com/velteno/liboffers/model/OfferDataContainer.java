package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The offer server's answer: {"data": offer data}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDataContainer {
    public OfferData data;

    public OfferData getData() { return data; }
}
