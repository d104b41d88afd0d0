/*
 * initialiseWithURL sets the base address of requests and is called before startEvent.
 */
package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.ConversionResponse;

/**
 * The conversion server's REST interface.
 */
public interface ConversionRESTService {

    void initialiseWithURL(String restURL);

    ConversionResponse startEvent(String networkName, String offerId);
}
