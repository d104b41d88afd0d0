/*
 * Loads offer data and the images for its offers, trying memory first, then the cache, then a
 * download through the injected data controller. Downloaded data has unsupported offer types
 * removed and is cached with an expiry. The data is then reordered by a list provider picked from
 * the config's rotation algorithm, and each offer gets its asset list before the listener is told
 * about it. Image downloads are queued last, and images already in the cache are handed to the
 * listener straight away. The listener is held weakly, and afterInject must run before any image
 * is queued so that image results come back to this object.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.http.imagequeuepolicies.OfferImageQueueDownloadPolicy;
import com.velteno.liboffers.http.imagequeuepolicies.OfferImageQueueDownloadPolicyFactory;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.session.assetlistprovider.AssetListProvider;
import com.velteno.liboffers.session.assetlistprovider.AssetListProviderFactory;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;
import com.velteno.liboffers.session.offerlistprovider.OfferListProviderFactory;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.SharedPreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OfferDownloadControllerImpl implements OfferDownloadController, OfferImageDownloadController.OfferImageDataClientResultHandler, OfferDataDownloadController.OfferDataDownloadControllerListener {

    /**
     * Fixed cache key for the whole OfferData entry; image entries use offerId-imageName keys
     * built by getCacheKeyForImage.
     */
    private static final String OFFER_DATA_CACHE_ID = "offerdata";
    /**
     * Fallback used by queueImageDownloadsForOffers when the config gives no limit or a limit of
     * zero or less.
     */
    private static final int DEFAULT_MAX_CONCURRENT_DOWNLOADS = 3;

    /**
     * Starts as an empty reference so the inform methods can call get() without a null check; once
     * the listener is collected, notifications are dropped.
     */
    private WeakReference<OfferDownloadControllerListener> listener = new WeakReference<OfferDownloadControllerListener>(null);

    //We store, in memory, the last retrieved offer data
    private OfferData offerData;

    /**
     * Used only to save the country code to preferences after a successful download.
     */
    @RootContext
    Context context;

    @Bean(OfferDataDownloadControllerImpl.class)
    OfferDataDownloadController offerDataDownloadController;

    @Bean(OfferImageDownloadControllerImpl.class)
    OfferImageDownloadController offerImageDownloadController;

    @Bean
    Cache cache;

    @AfterInject
    public void afterInject() {
        // Routes imageDownloaded and imageDownloadFailed callbacks back here; without it, queued
        // images would never reach the listener or the cache.
        this.offerImageDownloadController.setResultHandler(this);
    }

    @Override
    public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener) {
        // Both checks throw before the stored listener is replaced, so a bad call leaves the
        // previous listener in place.
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalArgumentException("Bad baseUrl");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Null listener");
        }

        // Each call replaces the listener, so callbacks still pending from an earlier call go to
        // the new one.
        this.listener = new WeakReference<OfferDownloadControllerListener>(listener);

        // If we have the offer data in memory, we can use this!
        if (this.offerData == null) {
            // If we don't have it in memory, try and see if it's in the cache.
            OfferData offerDataFromCache = this.retrieveOfferDataFromCache();

            // If nothing in the cache, download it.
            if (offerDataFromCache == null) {
                OffersLog.d("Offers", "Starting download of data [baseUrl " + baseUrl + "][controller " + this + "]");
                // Asynchronous; the result comes back through offerDataDownloaded or
                // offerDataDownloadFailed.
                this.offerDataDownloadController.downloadOfferData(baseUrl, storeType, this);
            } else {
                OffersLog.d("Offers", "Found the OfferData in the cache [OfferData " + offerDataFromCache + "]");
                // Cached data skips stripping and re-caching because offerDataDownloaded stripped
                // it before storing it.
                this.processOfferData(offerDataFromCache);
            }
        } else {
            // On this path the listener receives no callbacks at all, since nothing is processed
            // again.
            OffersLog.d("Offers", "Already got data on startDownload() [controller " + this + "]");
        }
    }

    /**
     * Returns null when the lookup throws, the entry is missing or not an OfferData, or it lacks a
     * config or an offer list.
     */
    private OfferData retrieveOfferDataFromCache() {
        OfferData d = null;

        // Fetching the offer data from cache
        Object cacheObject = null;
        try {
            cacheObject = this.cache.getCacheItemForId(OFFER_DATA_CACHE_ID);
        } catch (Throwable t) {
            OffersLog.e("Offers", "Exception occurred when trying to retrieve offer data from cache: " + t);
        }
        if (cacheObject != null) {
            try {
                if (cacheObject instanceof OfferData) {
                    d = (OfferData) cacheObject;
                }
            } catch (Throwable t) {
                OffersLog.e("Offers", "Failed to cast offer data from cache: " + t);
            }

            // Checking that it's valid
            if (d != null) {
                // Both parts are required because processOfferData reads the rotation algorithm
                // from the config and iterates the offers.
                if (d.getOfferConfig() == null || d.getOffers() == null) d = null;
            }
        }

        return d;
    }

    private void storeOfferDataInCache(OfferData offerData, Long cacheExpiryTime) {
        // Store the OfferData in cache for future requests
        try {
            Date expiryDate = new Date();
            // The expiry is now plus cacheExpiryTime in milliseconds; for example 3600000 gives a
            // time one hour ahead. A null value throws on unboxing and is only logged, so nothing
            // is stored.
            expiryDate.setTime(expiryDate.getTime() + cacheExpiryTime);
            this.cache.replaceCacheItemForId(OFFER_DATA_CACHE_ID, offerData, expiryDate);
        } catch (Throwable t) {
            OffersLog.e("Offers", "Failed to store the offer data in the cache: " + t);
        }
    }

    @Override
    public OfferConfig getCurrentOfferConfig() {
        // Stays null until processOfferData has run for memory, cached or downloaded data.
        return this.offerData == null ? null : this.offerData.getOfferConfig();
    }

    private void processOfferListFromServer() {
        if (this.offerData == null) {
            // Requires processOfferData to have set the field first.
            throw new IllegalStateException("No this.offerData");
        }

        if (offerData.getOffers() != null) { // If there are some offers

            for (Offer mOffer : offerData.getOffers()) {
                OffersLog.d("Offers", "OfferId: " + mOffer.getId());
                OffersLog.d("Offers", "Offer type: " + mOffer.getType());
                OffersLog.d("Offers", "Offer href: " + mOffer.getHref());
                OffersLog.d("Offers", "Offer affiliate redirect: " + mOffer.getAffiliateRedirectUrl());
                OffersLog.d("Offers", "Offer image data: " + mOffer.getImageBundles());
                OffersLog.d("Offers", "Offer transition type: " + mOffer.getTransitionType());
                OffersLog.d("Offers", "Offer split group: " + mOffer.getSplitGroup());

                // Asset lists are filled before the listener sees each offer, so offerDownloaded
                // receives offers whose image bundles are already replaced.
                this.updateAssetList(mOffer);
                this.informListenerOfOfferDownloaded(mOffer);
            }

            // Queue any image downloads for the offers
            this.queueImageDownloadsForOffers(offerData.getOffers(), offerData.getOfferConfig());
        }
    }

    private void updateAssetList(Offer offer) {
        // Each offer gets its own provider, which is kept on the offer and also supplies its new
        // image bundles.
        AssetListProvider assetListProvider = AssetListProviderFactory.assetListProviderForOffer();

        offer.setAssetListProvider(assetListProvider);

        offer.setImageBundles(assetListProvider.assetListFromOffer(offer));
    }

    private void informListenerOfOfferDownloaded(Offer offer) {
        OfferDownloadControllerListener l = this.listener.get();
        if (l != null) {
            l.offerDownloaded(offer);
        }
    }

    private void queueImageDownloadsForOffers(List<Offer> offers, OfferConfig offerConfig) {
        int maxRequests = DEFAULT_MAX_CONCURRENT_DOWNLOADS;

        // For example a limit of 5 gives 5, while null or 0 keeps the default of 3.
        if (offerConfig != null && offerConfig.getMaxConcurrentImageDownloads() != null && offerConfig.getMaxConcurrentImageDownloads() > 0) {
            maxRequests = offerConfig.getMaxConcurrentImageDownloads();
        }

        OffersLog.d("Offers", "Queueing images for download with maximum concurrent requests: " + maxRequests);

        this.offerImageDownloadController.setMaxConcurrentDownloads(maxRequests);

        // The policy chooses which images are requested and in what order, based on the offers and
        // config.
        OfferImageQueueDownloadPolicy policy = OfferImageQueueDownloadPolicyFactory.offerImageQueueDownloadPolicyForOffers(offers, offerConfig);

        // Fetch the images for each one of the offers.
        List<ImageDownloadResourceDetails> imageDownloadResourceDetailsList = policy.offerImageResourcesToRequest();

        for (ImageDownloadResourceDetails imageDownloadResourceDetails : imageDownloadResourceDetailsList) {
            try {

                // Check if the resource is in the cache, if it's there use that instead of performing the download.

                // Generating the key to use to access the image in the cache
                String cacheKey = this.getCacheKeyForImage(imageDownloadResourceDetails.getOfferId(), imageDownloadResourceDetails.getImageName());

                byte[] cacheImageData = this.retrieveOfferImageFromCache(cacheKey);

                if (cacheImageData == null) {
                    // A cache miss is handed to the image controller, whose result arrives later
                    // through imageDownloaded or imageDownloadFailed.
                    this.offerImageDownloadController.queueImageDataToDownloadForOffer(imageDownloadResourceDetails);
                } else {
                    OffersLog.d("Offers", "Found image data in the cache for: " + imageDownloadResourceDetails.getImageUrl());
                    // A cache hit is reported synchronously and is not stored again, so its
                    // original expiry is kept.
                    this.informListenerOfUpdatedImageData(imageDownloadResourceDetails.getOfferId(), cacheImageData, imageDownloadResourceDetails.getImageUrl());
                }
            } catch (Throwable t) {
                // A failure is caught per image, so one bad entry does not stop the rest of the
                // list from being queued.
                OffersLog.d("Offers", "Exception thrown when trying to update image with id " + imageDownloadResourceDetails.getImageName() + ": " + t);
            }
        }
    }

    private String getCacheKeyForImage(Long offerId, String imageName) {
        return offerId + "-" + imageName;
    }

    /**
     * Returns null when the lookup throws, the entry is missing, or it is not a byte array.
     */
    private byte[] retrieveOfferImageFromCache(String imageId) {
        byte[] image = null;

        // Fetching the offer image from cache
        Object cacheObject = null;
        try {
            cacheObject = this.cache.getCacheItemForId(imageId);
        } catch (Throwable t) {
            OffersLog.e("Offers", "Exception occured when trying to retrieve offer image from cache: " + t);
        }
        if (cacheObject != null) {
            try {
                if (cacheObject instanceof byte[]) {
                    image = (byte[]) cacheObject;
                }
            } catch (Throwable t) {
                OffersLog.e("Offers", "Failed to cast image data from cache: " + t);
            }
        }

        return image;
    }

    private void storeOfferImageInCache(byte[] image, String cacheId, Long cacheExpiryTime) {
        // Store the image in cache for future requests
        try {
            Date expiryDate = new Date();
            expiryDate.setTime(expiryDate.getTime() + cacheExpiryTime);
            // Replaces any earlier entry under the same key with the new data and a fresh expiry.
            this.cache.replaceCacheItemForId(cacheId, image, expiryDate);
        } catch (Throwable t) {
            OffersLog.e("Offers", "Failed to store the offer image " + cacheId + "in the cache: " + t);
        }
    }

    /**
     * Method to remove any incompatible or invalid offers from the server response.
     */
    List<Offer> stripOfferListForUnsupportedOfferTypes(List<Offer> originalList) {
        // A null or empty list is returned as the same reference, unchanged.
        List<Offer> newOfferList = originalList;

        if (originalList != null && !originalList.isEmpty()) {

            // Builds a new list so the input list is left as it was, while surviving offers keep
            // their order.
            newOfferList = new ArrayList<Offer>(originalList.size());

            for (Offer offer : originalList) {

                switch (offer.getOfferType()) {
                    // Only these three offer types are kept; every other type is left out.
                    case OFFER_TYPE_HREF:
                    case OFFER_TYPE_GOOGLEPLAY:
                    case OFFER_TYPE_AMAZON:
                        newOfferList.add(offer);
                        break;
                    default:
                        // Don't add any invalid / unsupported offers
                        break;
                }
            }
        }

        return newOfferList;
    }

    private void shuffleOfferDataWithListProvider(OfferData offerData) {
        if (offerData == null) {
            throw new IllegalArgumentException("No offerData provided");
        }

        // Needs a non-null config; the rotation algorithm it names picks the provider that decides
        // offer order.
        OfferListProvider offerListProvider = OfferListProviderFactory.providerForRotationAlgorithm(offerData.getOfferConfig().getDecodedRotationAlgorithm());

        if (offerListProvider == null) {
            throw new IllegalStateException("Didn't get a provider");
        }

        // The provider's ordering replaces the offer list on the same OfferData, so later steps
        // and the in-memory copy use the new order.
        offerListProvider.initWithOffers(offerData.getOffers());
        offerData.setOffers(offerListProvider.getOffers());

        // The listener learns the provider before any offerDownloaded call, because
        // processOfferData shuffles before processing the list.
        this.informListenerOfOfferListProvider(offerListProvider);
    }

    private void informListenerOfOfferListProvider(OfferListProvider offerListProvider) {
        OfferDownloadControllerListener l = this.listener.get();
        if (l != null) {
            l.offerListProviderDetermined(offerListProvider);
        }
    }

    /**
     * Unlike the other inform methods, this one logs a warning when the listener is gone.
     */
    private void informListenerOfUpdatedImageData(Long offerId, byte[] imageData, String imageUrlString) {
        OfferDownloadControllerListener theListener = this.listener.get();
        if (theListener != null) {
            theListener.offerImageDownloaded(offerId, imageData, imageUrlString);
        } else {
            OffersLog.w("Offers", "Listener not available after image data updated");
        }
    }

    // In case of a successful download, update the listener.
    @Override
    public void imageDownloaded(Long offerId, byte[] data, String urlString, String imageName, Long cacheExpiryTime) {
        OffersLog.d("Offers", "Image download finished successfully [URL " + urlString + "]");
        // The listener is told before caching, so it gets the data even if storing in the cache
        // fails.
        this.informListenerOfUpdatedImageData(offerId, data, urlString);

        // Generate the key to use so we can store the image in the cache
        String cacheKey = this.getCacheKeyForImage(offerId, imageName);

        this.storeOfferImageInCache(data, cacheKey, cacheExpiryTime);
    }

    @Override
    public void imageDownloadFailed(Long offerId, String urlString, String imageName) {
        // A failed image is only logged; the listener is not told and nothing is retried here.
        OffersLog.e("Offers", "Failed to download image [URL " + urlString + "]");
    }

    @Override
    public void offerDataDownloaded(OfferData offerData, Long cacheExpiryTime) {
        OffersLog.d("Offers", "Download of offer data succeeded - " + offerData);

        // Stripping happens before caching, so the cached copy is already filtered.
        List<Offer> strippedOfferList = this.stripOfferListForUnsupportedOfferTypes(offerData.getOffers());
        offerData.setOffers(strippedOfferList);


        // Store the OfferData in cache for future requests
        this.storeOfferDataInCache(offerData, cacheExpiryTime);

        // Needs a non-null config; the country code is saved only for downloaded data, not for
        // data loaded from the cache.
        SharedPreferencesUtils.setCountryCodeInPreferences(offerData.getOfferConfig().getCountryCode(), this.context);

        this.processOfferData(offerData);
    }

    @Override
    public void offerDataDownloadFailed(String error) {
        OffersLog.e("Offers", "Failed to download offer data [reason " + error + "]");

        OfferDownloadControllerListener listener = this.listener.get();
        if (listener != null) {
            // offerData stays null after a failure, so the next startDownload call tries the cache
            // and a download again.
            listener.offerDownloadControllerFailed("Failed to download offer data [reason " + error + "]");
        }
    }

    private void processOfferData(OfferData offerData) {
        // keep this for future retrieval if necessary
        this.offerData = offerData;

        // shuffle the offers if necessary according to the specified algorithm
        this.shuffleOfferDataWithListProvider(offerData);

        // process the list
        this.processOfferListFromServer();

        // The config update is sent last, after the provider, every offer and any cached images
        // have been reported.
        this.informListenerOfOfferConfigUpdate(offerData.getOfferConfig());
    }

    private void informListenerOfOfferConfigUpdate(OfferConfig offerConfig) {
        OfferDownloadControllerListener listener = this.listener.get();
        if (listener != null) {
            listener.offerDataUpdatedWithConfig(offerConfig);
        }
    }
}
