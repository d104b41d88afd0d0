package com.velteno.liboffers.http.imagequeuepolicies;

import com.velteno.liboffers.http.ImageDownloadResourceDetails;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the image queue policy: every image of every offer, in the order of the offers, so the
 * offers shown first get their images first.
 */
public final class OfferImageQueueDownloadPolicyFactory {

    private OfferImageQueueDownloadPolicyFactory() {}

    public static OfferImageQueueDownloadPolicy offerImageQueueDownloadPolicyForOffers(final List<Offer> offers, OfferConfig offerConfig) {
        return new OfferImageQueueDownloadPolicy() {
            @Override
            public List<ImageDownloadResourceDetails> offerImageResourcesToRequest() {
                List<ImageDownloadResourceDetails> resources = new ArrayList<ImageDownloadResourceDetails>();
                for (Offer offer : offers) {
                    if (offer.getImageBundles() != null) {
                        for (String url : offer.getImageBundles()) {
                            resources.add(new ImageDownloadResourceDetails(offer, offer.getImageName(), url));
                        }
                    }
                }
                return resources;
            }
        };
    }
}
