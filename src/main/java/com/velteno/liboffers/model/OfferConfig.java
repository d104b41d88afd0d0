package com.velteno.liboffers.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The settings that the offer server sends with the offers (JSON).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferConfig implements Serializable {

    public enum RotationAlgorithm { UNKNOWN, ORDERED_LIST, ROUND_ROBIN, COMPLETELY_RANDOM, WEIGHTED_RANDOM }

    private String countryCode;
    private String rotationAlgorithm;
    private Integer maxConcurrentImageDownloads;
    private Long cacheExpiryTime;
    private String conversionServerUrl;

    public String getCountryCode() { return countryCode; }

    /** "orderedList", "roundRobin", "completelyRandom" or "weightedRandom"; anything else is UNKNOWN. */
    public RotationAlgorithm getDecodedRotationAlgorithm() {
        if ("orderedList".equals(rotationAlgorithm)) return RotationAlgorithm.ORDERED_LIST;
        if ("roundRobin".equals(rotationAlgorithm)) return RotationAlgorithm.ROUND_ROBIN;
        if ("completelyRandom".equals(rotationAlgorithm)) return RotationAlgorithm.COMPLETELY_RANDOM;
        if ("weightedRandom".equals(rotationAlgorithm)) return RotationAlgorithm.WEIGHTED_RANDOM;
        return RotationAlgorithm.UNKNOWN;
    }

    public Integer getMaxConcurrentImageDownloads() { return maxConcurrentImageDownloads; }

    /** How long, in milliseconds, the offer data and images may be kept in the cache. */
    public Long getCacheExpiryTime() { return cacheExpiryTime; }

    public String getConversionServerUrl() { return conversionServerUrl; }
}
