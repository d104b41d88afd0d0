/*
 * Builds the provider that lists the image URLs an offer needs. Each provider lists at most one
 * URL: the offer's own image.
 */
package com.velteno.liboffers.session.assetlistprovider;

import com.velteno.liboffers.model.Offer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the asset list provider for an offer: an offer shows its one image.
 */
public final class AssetListProviderFactory {

    private AssetListProviderFactory() {}

    /**
     * Takes no offer and returns a new provider on each call, so every offer is handled by the
     * same kind of provider.
     */
    public static AssetListProvider assetListProviderForOffer() {
        return new SingleImageAssetListProvider();
    }

    static final class SingleImageAssetListProvider implements AssetListProvider, Serializable {
        @Override
        public List<String> assetListFromOffer(Offer offer) {
            List<String> assets = new ArrayList<String>(1);
            // A null or empty image gives an empty list rather than null, so callers can loop over
            // the result without a null check.
            if (offer.getImage() != null && !offer.getImage().isEmpty()) {
                assets.add(offer.getImage());
            }
            return assets;
        }
    }
}
