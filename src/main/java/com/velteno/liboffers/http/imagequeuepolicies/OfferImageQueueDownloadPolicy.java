package com.velteno.liboffers.http.imagequeuepolicies;

import com.velteno.liboffers.http.ImageDownloadResourceDetails;

import java.util.List;

/**
 * Decides which offer images are requested, and in which order.
 */
public interface OfferImageQueueDownloadPolicy {

    List<ImageDownloadResourceDetails> offerImageResourcesToRequest();
}
