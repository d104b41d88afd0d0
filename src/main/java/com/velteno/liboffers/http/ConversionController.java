package com.velteno.liboffers.http;

import com.velteno.liboffers.model.ConversionResponse;

/**
 * Reports conversions of offers to the conversion server.
 */
public interface ConversionController {

    void initialiseWithURL(String conversionServerUrl);

    ConversionResponse startEvent(String networkName, String offerId);
}
