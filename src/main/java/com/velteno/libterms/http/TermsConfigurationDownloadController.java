package com.velteno.libterms.http;

/**
 * Starts a terms configuration download and reports its outcome to the listener.
 */
public interface TermsConfigurationDownloadController {

    interface TermsConfigControllerListener extends TermsConfigController.TermsConfigControllerListener {
    }

    void downloadTermsConfiguration(TermsConfigurationRequestParameters params,
            TermsConfigControllerListener listener);
}
