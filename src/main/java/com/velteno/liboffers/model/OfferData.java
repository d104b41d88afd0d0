/*
 * Holds the downloaded offers together with their settings. Jackson fills both fields straight
 * from the JSON, because only field visibility is switched on, and it ignores unknown keys.
 */
package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The offers and their settings, as downloaded.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferData implements Serializable {
    private OfferConfig offerConfig;
    private List<Offer> offers;

    public OfferConfig getOfferConfig() { return offerConfig; }

    public List<Offer> getOffers() { return offers; }

    /**
     * The offers list is the only field with a setter, so code can replace it after parsing, while
     * the config stays as it was parsed.
     */
    public void setOffers(List<Offer> offers) { this.offers = offers; }
}
