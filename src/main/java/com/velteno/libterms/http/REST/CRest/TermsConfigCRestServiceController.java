/*
 * Fetches a TermsConfig over HTTP through a client that CRest generates from
 * TermsConfigCrestService. initialiseWithURL must run before downloadConfig, since it builds the
 * CRest instance and creates the service that downloadConfig calls; until then crestService is
 * null.
 */
package com.velteno.libterms.http.REST.CRest;

import android.util.Log;

import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

@SuppressWarnings("UnusedDeclaration")
public class TermsConfigCRestServiceController implements TermsConfigRESTService {
    private CRest crest;
    private TermsConfigCrestService crestService;

    @Override
    public TermsConfig downloadConfig(String countryCode,
                                      Integer versionUserAccepted,
                                      String sdkVersion,
                                      String appId,
                                      String platform,
                                      Boolean preCoppa,
                                      Integer complianceVersion,
                                      String complianceLevel,
                                      String acceptLanguage) {
        try {
            return crestService.getTermsConfig(countryCode, versionUserAccepted, sdkVersion, appId, platform, preCoppa, complianceVersion,  complianceLevel, acceptLanguage);
        } catch (CRestException e) {
            // The failure is logged and the same CRestException is rethrown, so callers still see
            // it; other exceptions pass through without this log line.
            Log.e("TermsConfigCRestServiceController", "Failed to download terms config");
            throw e;
        }
    }

    @Override
    public void initialiseWithURL(String baseUrl) {
        // Calling this again replaces both the CRest instance and the service, so later downloads
        // go to the new base URL, which is set as the default endpoint for every method.
        this.crest = new CRestBuilder()
                .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, baseUrl)
                .build();
        crestService = crest.build(TermsConfigCrestService.class);
    }
}
