package com.velteno.liboffers.http.REST.Raw;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * <h1>Conversion RESTServiceController</h1>
 * Provides access to conversion data by means of a REST interface, using a plain HttpURLConnection
 * and mapping the JSON response with Jackson.
 */
public class ConversionRESTServiceController implements ConversionRESTService {

    private String baseURL;

    @Override
    public void initialiseWithURL(String restURL) {
        this.baseURL = restURL;
    } // initialiseWithURL()

    /**
     * Start an event and fetch conversion information.
     *
     * @param networkName Name of the network providing conversion data
     * @param offerId Offer ID
     * @return Conversion response from the service
     */
    @Override
    public ConversionResponse startEvent(String networkName, String offerId) {
        try {
            URL url = new URL(baseURL + "startEvent?network=" + URLEncoder.encode(networkName, "UTF-8")
                    + "&offerId=" + URLEncoder.encode(offerId, "UTF-8"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                InputStream in = urlConnection.getInputStream();
                return new ObjectMapper().readValue(in, ConversionResponse.class);
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception ex) {
            OffersLog.e("ConversionRESTServiceController", "Failed to start event [" + networkName + "][" + offerId + "]");
            throw new IllegalStateException("Failed to start event", ex);
        }
    } // startEvent()
}
