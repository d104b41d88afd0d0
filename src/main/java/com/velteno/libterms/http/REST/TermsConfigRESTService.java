package com.velteno.libterms.http.REST;

import com.velteno.libterms.model.TermsConfig;

/**
 * The terms server's REST interface.
 */
public interface TermsConfigRESTService {

    TermsConfig downloadConfig(String config, Integer configVersion, String localeCode,
            String languageCode, String appId, Boolean includeVoiceOverData, Integer sdkVersion,
            String storeCode, String intentVersionId);

    void initialiseWithURL(String baseUrl);
}
