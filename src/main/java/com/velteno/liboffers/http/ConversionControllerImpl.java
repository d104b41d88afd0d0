/*
 * Reports conversions through a ConversionRESTServiceController. initialiseWithURL must be called
 * before startEvent, because the stored URL begins every request.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.http.REST.Raw.ConversionRESTServiceController;
import com.velteno.liboffers.model.ConversionResponse;

import org.androidannotations.annotations.EBean;

/**
 * Reports conversions through the conversion server's REST interface.
 */
@EBean
public class ConversionControllerImpl implements ConversionController {

    /**
     * Each instance has its own service holding its own base URL.
     */
    private final ConversionRESTService restService = new ConversionRESTServiceController();

    @Override
    public void initialiseWithURL(String conversionServerUrl) {
        restService.initialiseWithURL(conversionServerUrl);
    }

    @Override
    public ConversionResponse startEvent(String networkName, String offerId) {
        // Blocks the calling thread on the network. A failure arrives as an IllegalStateException
        // from the service.
        return restService.startEvent(networkName, offerId);
    }
}
