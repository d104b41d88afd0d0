/*
 * Maps a rotation algorithm to a list provider: only WEIGHTED_RANDOM gets the weighted provider,
 * and every other value, including UNKNOWN and any constant not listed, gets the ordered list
 * provider.
 */
package com.velteno.liboffers.session.offerlistprovider;

import com.velteno.liboffers.model.OfferConfig;

/**
 * Manufactures algorithm-specific list providers
 */
public class OfferListProviderFactory {

    public static OfferListProvider providerForRotationAlgorithm( OfferConfig.RotationAlgorithm rotationAlgorithm ) {
        OfferListProvider ret;

        // A null algorithm makes this switch throw NullPointerException.
        switch ( rotationAlgorithm ) {
            case WEIGHTED_RANDOM:
                ret = new WeightedRandomOfferListProvider();
                break;
            case UNKNOWN:
            case ORDERED_LIST:
            case ROUND_ROBIN:
            case COMPLETELY_RANDOM:
                ret = new OrderedListOfferListProvider();
                break;
            default:
                ret = new OrderedListOfferListProvider();
        }

        return ret;
    } // providerForRotationAlgorithm()

}
