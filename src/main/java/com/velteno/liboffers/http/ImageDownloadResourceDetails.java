package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

/**
 * One image to download: the offer that shows it, its name and its URL.
 */
public final class ImageDownloadResourceDetails {
    private final Offer offer;
    private final String imageName;
    private final String imageUrl;

    public ImageDownloadResourceDetails(Offer offer, String imageName, String imageUrl) {
        this.offer = offer;
        this.imageName = imageName;
        this.imageUrl = imageUrl;
    }

    public Offer getOffer() { return offer; }

    public Long getOfferId() { return offer.getId(); }

    public String getImageName() { return imageName; }

    public String getImageUrl() { return imageUrl; }
}
