/*
 * Turns a TermsConfigurationRequestParameters into a download: each call builds a new
 * TermsConfigControllerAsyncImpl, configures it from the parameters and the activity, and starts
 * it with the caller's listener.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.utils.LocalisationResourceUtils;

/**
 * Downloads the terms configuration in the background through TermsConfigControllerAsyncImpl,
 * identifying the app by its package name and the user's language by the app's resources.
 */
public final class TermsConfigurationDownloadControllerAsyncImpl implements TermsConfigurationDownloadController {
    private final Activity activity;

    public TermsConfigurationDownloadControllerAsyncImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void downloadTermsConfiguration(TermsConfigurationRequestParameters params,
            TermsConfigControllerListener listener) {
        // A new controller per call, so two downloads never share a controller object.
        TermsConfigController controller = new TermsConfigControllerAsyncImpl();
        // The app id is the activity's package name, the compliance version is null, and the
        // language comes from the localisation files of the stored resource package, or of the
        // app's package when none is stored.
        controller.initWithConfig(params.serverUrl, ServerConfig.getCombinedSDKAndAPIString(),
                activity.getPackageName(), params.sharedData, params.preCoppa, null,
                params.complianceLevel, activity,
                LocalisationResourceUtils.languageCodeFromLocalisationFiles(activity,
                        params.sharedData.getResourcePackageNameOrDefault()));
        controller.startDownloadTermsConfig(listener);
    }
}
