/*
 * Fetches the offer feed over a plain HTTP GET and turns the JSON body into an OfferDataContainer.
 * initialiseWithURL only stores the base URL, so it must run before downloadOfferData.
 * downloadOfferData appends /offers/offersfeed to that URL, sends the request parameters as
 * headers, reads the whole body as text and then maps it with Jackson.
 */
package com.velteno.liboffers.http.REST.Raw;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * <h1>Offer Data RESTServiceController</h1>
 * Provides access to offer data by means of a REST interface, using a plain HttpURLConnection
 * and mapping the JSON response with Jackson.
 */
public class OfferDataRESTServiceController implements OfferDataRESTService {

    /**
     * Set only by initialiseWithURL; if it is still null the URL becomes "null/offers/offersfeed",
     * which has no protocol, so the URL constructor fails and downloadOfferData throws
     * IllegalStateException.
     */
    private String baseURL;

    /**
     * Joins all lines without their line breaks, which leaves JSON content intact, and closes the
     * given stream once the end is reached; the reader uses the platform default charset.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        is.close();
        return sb.toString();
    }

    /**
     * Download offer data from the specified REST service
     *
     * @return Fully populated instance of OfferDataContainer reflecting response JSON data
     */
    @Override
    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode, String size, String sdkVersion, String store) {
        String responseData = null;

        try {
            URL url = new URL(this.baseURL + "/offers/offersfeed");

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Failures from here on, including an HTTP error status that makes getInputStream
            // throw, are only logged, so responseData stays null and the method returns null
            // instead of throwing.
            try {
                urlConnection.setRequestProperty("x-crystal-uname", uname);
                urlConnection.setRequestProperty("x-crystal-userid", userId);
                urlConnection.setRequestProperty("x-crystal-bundleid", bundleId);
                // Country code is the only optional header; when it is null the header is left out
                // entirely.
                if (countryCode != null) {
                    urlConnection.setRequestProperty("x-crystal-countrycode", countryCode);
                }
                urlConnection.setRequestProperty("x-crystal-screensize", size);
                urlConnection.setRequestProperty("x-crystal-sdk", sdkVersion);
                urlConnection.setRequestProperty("x-crystal-storetype", store);

                Log.d("OfferDataRESTServiceController", "Requesting offer data");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                responseData = readStream(in);
                Log.d("OfferDataRESTServiceController", responseData);
            } catch ( Throwable t ) {
                Log.e("OfferDataRESTServiceController", "Error with accessing " + this.baseURL + "/offers/offersfeed");
                t.printStackTrace();
            } finally {
                // Runs on both success and failure so the connection is released once the body has
                // been read.
                urlConnection.disconnect();
            }
        } catch (Throwable t) {
            Log.e("OfferDataRESTServiceController", "Failed to download offer data");
            t.printStackTrace();
            throw new IllegalStateException("Failed to download offer data");
        }

        try {
            if ( responseData != null ) {
                return new ObjectMapper().readValue(responseData, OfferDataContainer.class);
            } else {
                // No response data was read
                return null;
            }
        } catch (Throwable t) {
            Log.e("OfferDataRESTServiceController", "Failed to convert response JSON data");
            throw new IllegalStateException("Failed to convert response JSON data");
        }
    } // downloadOfferData

    /**
     * Make the service ready for communication
     *
     * @param restURL the URL for the base REST service
     */
    @Override
    public void initialiseWithURL(String restURL) {
        this.baseURL = restURL;
    } // initialiseWithURL()

}
