/*
 * Declares the terms server contract: initialiseWithURL sets the base URL, then downloadConfig
 * fetches one TermsConfig for the given country, accepted version, app and compliance parameters.
 */
package com.velteno.libterms.http.REST;

import com.velteno.libterms.model.TermsConfig;

/**
 * The terms server's REST interface.
 */
public interface TermsConfigRESTService {

    TermsConfig downloadConfig(String countryCode, Integer versionUserAccepted, String sdkVersion,
            String appId, String platform, Boolean preCoppa, Integer complianceVersion,
            String complianceLevel, String acceptLanguage);

    void initialiseWithURL(String baseUrl);
}
