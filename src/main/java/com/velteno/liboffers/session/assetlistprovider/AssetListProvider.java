package com.velteno.liboffers.session.assetlistprovider;

import com.velteno.liboffers.model.Offer;

import java.util.List;

/**
 * Gives the URLs of the images that an offer shows.
 */
public interface AssetListProvider {

    List<String> assetListFromOffer(Offer offer);
}
