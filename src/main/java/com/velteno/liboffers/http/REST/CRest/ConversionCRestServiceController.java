package com.velteno.liboffers.http.REST.CRest;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

/**
 * <h1>Conversion CRestServiceController</h1>
 * Provides access to conversion data by means of a REST interface.
 *
 * To understand how this class works you need to look at the {@link ConversionCrestService}
 * that defines the specifics of how CRest communications should work
 */
public class ConversionCRestServiceController implements ConversionRESTService{

    private CRest restClient;
    private ConversionCrestService conversionService;

    /**
     * Make the service ready for communication
     *
     * @param restURL the URL for the base REST service
     */
    @Override
    public void initialiseWithURL( String restURL ){
        // The client is built once; later calls keep the first endpoint, so a different URL passed
        // afterwards is ignored.
        if ( restClient == null ) {
            restClient = new CRestBuilder()
                    .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                    .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, restURL)
                    .bindJsonDeserializerWith("text/plain")
                    .build();

            // Until initialiseWithURL has run, conversionService is null and both event calls fail
            // with a NullPointerException.
            conversionService = restClient.build(ConversionCrestService.class);
        }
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
            return conversionService.startEvent( networkName, offerId );
        } catch (CRestException ex) {
            OffersLog.e("ConversionCRestServiceController", "Failed to start event [" + networkName + "][" + offerId + "]");
            throw ex;
        }
    } // startEvent()

    /**
     * Store the result / metadata for completed conversion
     *
     * @param networkName Name of the network providing conversion data
     * @param offerId Offer ID
     * @param data Result of conversion
     * @return Response string from the service
     */
    @Override
    public String storeEvent(String networkName, String offerId, String data) {
        try {
            return conversionService.storeEvent( networkName, offerId, data );
        } catch (CRestException ex) {
            // The logged message includes the full data payload as well as the network and offer
            // IDs.
            OffersLog.e("ConversionCRestServiceController", "Failed to store event [" + networkName + "][" + offerId + "][" + data + "]");
            throw ex;
        }
    } // storeEvent()
}
