/*
 * Tests the offers download controller against a local OffersServer, with the test class itself as
 * the listener that collects offer ids, image bytes, the config and any failure message. download
 * resets the collected offers, images and config, starts the controller and polls the main looper
 * until a failure arrives, or until a config has come and every offer has its image, or about five
 * seconds pass. The first test downloads, stops the server and downloads again, so the second pass
 * must be served without the server.
 */
package com.velteno.liboffers.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;
import com.velteno.liboffers.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import offersserver.OffersServer;

@RunWith(RobolectricTestRunner.class)
public class OfferDownloadControllerTest implements OfferDownloadController.OfferDownloadControllerListener {
    private final List<Long> offers = new ArrayList<Long>();
    private final Map<Long, byte[]> images = new HashMap<Long, byte[]>();
    private OfferConfig config;
    private String failure;

    @Override public void offerDownloaded(Offer offer) { offers.add(offer.getId()); }

    @Override public void offerImageDownloaded(Long offerId, byte[] imageData, String imageUrl) { images.put(offerId, imageData); }

    @Override public void offerListProviderDetermined(OfferListProvider offerListProvider) {}

    @Override public void offerDataUpdatedWithConfig(OfferConfig config) { this.config = config; }

    @Override public void offerDownloadControllerFailed(String message) { failure = message; }

    private void download(String url, OfferSession.StoreType store) throws Exception {
        offers.clear();
        images.clear();
        config = null;
        // The controller is reached through its shared instance for the application context, and
        // this test is passed as the listener.
        OfferDownloadControllerImpl_.getInstance_(RuntimeEnvironment.getApplication()).startDownload(url, store, this);
        // Stops once a failure arrives, or once a config has come and there are at least as many
        // images as offers: with offers 1 and 2 it waits for both images. Each pass sleeps 10 ms
        // and then idles the looper, for at most 500 passes.
        for (int i = 0; i < 500 && failure == null && (config == null || images.size() < offers.size()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void offersForTheStoreAndTheirImagesComeFromTheServerThenFromTheCache() throws Exception {
        OffersServer server = new OffersServer(new File("stubs/offersserver"), 0);
        download(server.getUrl(), OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY);
        // Stopped straight after the first download, so the repeat below gets no help from the
        // server.
        server.stop();

        assertEquals(List.of(1L, 2L), offers);
        // The image delivered for offer 2 is byte for byte the file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/offersserver/images/offer2.png").toPath()), images.get(2L));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("US", SharedPreferencesUtils.getCountryCodeFromPreferences(context));

        download(server.getUrl(), OfferSession.StoreType.STORE_TYPE_GOOGLE_PLAY);
        assertEquals(null, failure);
        assertEquals(List.of(1L, 2L), offers);
        assertEquals(2, images.size());
    }

    @Test
    public void anUnreachableServerIsReportedAsAFailure() throws Exception {
        OffersServer server = new OffersServer(new File("stubs/offersserver"), 0);
        // Stopped before any download, so its URL reaches nothing.
        server.stop();
        download(server.getUrl(), OfferSession.StoreType.STORE_TYPE_AMAZON);
        assertEquals(true, failure.startsWith("Failed to download offer data"));
        assertEquals(0, offers.size());
    }
}
