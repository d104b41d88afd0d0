/*
 * Downloads an offer's image bytes from the URL held by the offer and stores them on it, retrying
 * once on failure. It then posts the outcome to the result handler on the main thread. The
 * `context` field must be set before a download, because the main looper is taken from it.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;

@EBean
public class OfferImageDataClientImpl implements OfferImageDataClient {

    @RootContext
    Context                                context;

    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private boolean fetchImageData(Offer offer) throws IOException {
        // Returns true only when the full body was read, in which case the bytes are stored on the
        // offer. A bad offer or URL throws `InvalidParameterException`.
        if (offer == null) {
            throw new InvalidParameterException("Null offer");
        }

        if (offer.getImage() == null || offer.getImage().isEmpty()) {
            throw new InvalidParameterException("No image name (url) supplied");
        }

        URL u;
        try {
            u = new URL(offer.getImage());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            throw new InvalidParameterException("Invalid URL in offer data "
                    + offer.getImageName());
        }

        byte bytes[] = null;
        DataInputStream dis = null;
        boolean success = false;

        // Opening the connection sits outside the try blocks, so an `IOException` here propagates
        // to `downloadImageDataForOffer`.
        URLConnection connection = u.openConnection();
        int contentLength = connection.getContentLength();

        try {

            dis = new DataInputStream(connection.getInputStream());

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // With a known length the loop reads exactly that many bytes; with -1 it reads
                // until end of stream. For example, 20000 bytes arrive as reads of 8192, 8192 and
                // 3616.
                while (contentLength < 0 || out.size() < contentLength) {
                    int toRead = buffer.length;
                    if (contentLength >= 0) {
                        toRead = Math.min(buffer.length, contentLength - out.size());
                    }
                    int read = dis.read(buffer, 0, toRead);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                bytes = out.toByteArray();
                // A stream that ends before the declared length counts as a failure, and the
                // partial bytes are dropped.
                if (contentLength >= 0 && bytes.length != contentLength) {
                    OffersLog.e("Offers", "Error reading stream");
                    success = false;
                } else {
                    success = true;
                }
            } catch (IOException e) {
                OffersLog.e("Offers", "Error reading stream");
                success = false;
            }

        } catch (IOException e) {
            OffersLog.e("Offers", "Error reading stream");
            success = false;
        } finally {

            if (dis != null) {
                try {
                    dis.close();
                } catch (Throwable t) {
                }
            }
        }

        if (success) {
            offer.setBitmapData(bytes);

        }

        return success;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    @Background
    public void downloadImageDataForOffer(final Offer offer,
            final OfferImageDataClientResultHandler resultHandler) {

        // Makes at most two attempts. Any throwable from either attempt is logged and treated as
        // failure, and the handler is always told the final result.
        boolean downloadFlag = false;

        try {
            downloadFlag = fetchImageData(offer);
        } catch (Throwable e) {
            OffersLog.e("Offers", "Error downloading image data for offer - "
                    + e.getLocalizedMessage());
            e.printStackTrace();
        }

        if (!downloadFlag) {
            // try again

            try {
                downloadFlag = fetchImageData(offer);
            } catch (Throwable e) {
                OffersLog
                        .e("Offers",
                                "Error downloading image data for offer on retry - "
                                        + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        // Have to post a message in order to return the result on the UI thread

        try {
            OffersLog.d("Offers", "Informing handler of image download finished");

            final boolean downloaded = downloadFlag;

            // Posting to the main looper makes `downloadFinished` run on the UI thread even though
            // this method runs in the background.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultHandler.downloadFinished(downloaded, offer);
                }
            });
        } catch (Throwable t) {
            OffersLog.e("Offers",
                    "Error occurred whilst calling downloadFinished - "
                            + t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

}
