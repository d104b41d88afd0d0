/*
 * Queued images wait in a first-in, first-out queue. startDownloads moves them from its head into
 * the downloading list while that list is below the limit, and starts a client download for each.
 * When the client reports back, downloadFinished matches the entry by its offer, passes the result
 * to the handler and starts the next waiting images.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.model.Offer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Downloads queued offer images through OfferImageDataClient, no more than the set number at a
 * time, in the order they were queued. Runs on the UI thread, where the client reports.
 */
@EBean
public class OfferImageDownloadControllerImpl implements OfferImageDownloadController, OfferImageDataClient.OfferImageDataClientResultHandler {

    /**
     * 86,400,000 milliseconds, passed with each successful image.
     */
    private static final long IMAGE_CACHE_EXPIRY_TIME = TimeUnit.DAYS.toMillis(1);

    @RootContext
    Context context;

    private OfferImageDownloadController.OfferImageDataClientResultHandler resultHandler;
    /**
     * Until set, images download one at a time. With a limit of 0 or less nothing starts. A
     * changed limit takes effect at the next queue or finish, and running downloads are not
     * stopped.
     */
    private int maxConcurrentDownloads = 1;
    private final LinkedList<ImageDownloadResourceDetails> queue = new LinkedList<ImageDownloadResourceDetails>();
    private final List<ImageDownloadResourceDetails> downloading = new ArrayList<ImageDownloadResourceDetails>();

    @Override
    public void setResultHandler(OfferImageDownloadController.OfferImageDataClientResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void setMaxConcurrentDownloads(int maxConcurrentDownloads) {
        this.maxConcurrentDownloads = maxConcurrentDownloads;
    }

    @Override
    public void queueImageDataToDownloadForOffer(ImageDownloadResourceDetails imageDownloadResourceDetails) {
        queue.add(imageDownloadResourceDetails);
        startDownloads();
    }

    private void startDownloads() {
        while (downloading.size() < maxConcurrentDownloads && !queue.isEmpty()) {
            ImageDownloadResourceDetails details = queue.removeFirst();
            downloading.add(details);
            // Each download gets a new client, which is given only the offer. setResultHandler
            // must be called before any download finishes, because downloadFinished calls the
            // handler without checking it.
            OfferImageDataClientImpl_.getInstance_(context).downloadImageDataForOffer(details.getOffer(), this);
        }
    }

    @Override
    public void downloadFinished(boolean success, Offer offer) {
        for (ImageDownloadResourceDetails details : downloading) {
            // Matches by object identity. When one offer has several entries downloading, the
            // first one started is taken.
            if (details.getOffer() == offer) {
                // The loop breaks straight after this removal, so the iterator is never advanced
                // over the changed list.
                downloading.remove(details);
                if (success) {
                    // The bytes are read from the offer, where the client leaves them.
                    resultHandler.imageDownloaded(offer.getId(), offer.getBitmapData(), details.getImageUrl(), details.getImageName(), IMAGE_CACHE_EXPIRY_TIME);
                } else {
                    resultHandler.imageDownloadFailed(offer.getId(), details.getImageUrl(), details.getImageName());
                }
                break;
            }
        }
        // Runs even when no entry matched, so any free slot is filled.
        startDownloads();
    }
}
