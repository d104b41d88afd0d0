package com.velteno.liboffers.http.REST.CRest;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

/**
 * <h1>Offer Data CRestServiceController</h1>
 * Provides access to offer data by means of a REST interface.
 *
 * To understand how this class works you need to look at the {@link OfferDataCrestService}
 * that defines the specifics of how CRest communications should work
 */
public class OfferDataCRestServiceController implements OfferDataRESTService {

    private CRest restClient;
    private OfferDataCrestService offerDataService;

    /**
     * Download offer data from the specified REST service
     *
     * @return Fully populated instance of OfferDataContainer reflecting response JSON data
     */
    @Override
    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode, String sizeStr, String sdkVersion, String store)
    {
        // If initialiseWithURL failed, offerDataService is still null and this call throws a
        // NullPointerException, which the catch below does not handle.
        try {
            return this.offerDataService.getOfferData(uname, userId, bundleId, countryCode, sizeStr, sdkVersion, store);
        } catch ( CRestException cre ) {
            // The exception is logged and rethrown unchanged, so the caller sees the CRest error.
            Log.e("OfferDataCRestServiceController", "Failed to download terms config");
            throw cre;
        }
    } // downloadOfferData

    /**
     * Make the service ready for communication
     *
     * @param restURL the URL for the base REST service
     */
    @Override
    public void initialiseWithURL( String restURL ) {
        // Construction failures are logged and swallowed, leaving restClient or offerDataService
        // null instead of failing here.
        try {
            this.restClient = new CRestBuilder()
                    .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                    .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, restURL)
                    .build();

            try {
                // A failure here leaves restClient built but offerDataService null.
                this.offerDataService = this.restClient.build(OfferDataCrestService.class);
            } catch ( Throwable t ) {
                OffersLog.e("Offers", "Failed to create CRest service");
                t.printStackTrace();
            }
        } catch ( Throwable t ) {
            OffersLog.e("Offers", "Failed to create CRest object");
            t.printStackTrace();
        }
    } // initialiseWithURL()

}
