/*
 * Downloads a terms configuration synchronously through a REST service, combining settings from
 * initWithConfig with the country code and accepted version restored from SharedData.
 * initWithConfig must run first: it validates and stores the settings, restores stored state and
 * creates the REST service that startDownloadTermsConfig uses. The result is kept for
 * getCurrentTermsConfig and reported to the listener on the calling thread before the download
 * method returns.
 */
package com.velteno.libterms.http;

import android.app.Activity;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.Restlet.TermsConfigRestletServiceController;
import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigControllerImpl implements TermsConfigController
{
  private TermsConfig termsConfig;
  private String countryCode;
  
  private String errorMessage;
  /**
   * Null means no accepted version; a stored -1 is mapped to null.
   */
  private Integer versionUserAccepted;
  private TermsConfigRESTService restService = null;
  private TermsConfigController.TermsConfigControllerListener listener;
  private SharedData sharedData;
  
  private String sdkVersion;
  private String appId;
  private String acceptLanguage;
  private boolean preCoppa;
  private Terms.TermsComplianceLevel complianceLevel;
  private Integer complianceVersion;
  
  /**
   * Runs once per initWithConfig. Example: a stored accepted version of -1 becomes null, so null
   * is passed to downloadConfig, while a stored 3 is passed as 3.
   */
  private void restoreStoredState()
  {
    sharedData.loadStoredConfig();
    countryCode = sharedData.getCountryCode();
    versionUserAccepted = sharedData.getVersionUserAccepted();
    if (versionUserAccepted != null && versionUserAccepted == -1)
    {
      versionUserAccepted = null;
    }
  }
  
  @Override
  public TermsConfig getCurrentTermsConfig()
  {
    return termsConfig;
  }

  @Override
  public void initWithConfig(String endpointUrl, String sdkVersion, String appId, SharedData sharedPrefs, boolean preCoppa, Integer complianceVersion, Terms.TermsComplianceLevel complianceLevel, Activity activity, String acceptLanguage)
  {
    // complianceVersion is not checked and may be null, and the activity argument is ignored;
    // acceptLanguage may be empty here, unlike in TermsConfigAsyncTask.
    if (endpointUrl == null || endpointUrl.isEmpty())
    {
      throw new IllegalArgumentException("No endpoint");
    }
    if (sdkVersion == null || sdkVersion.isEmpty())
    {
      throw new IllegalArgumentException("No sdkVersion");
    }
    if (appId == null || appId.isEmpty())
    {
      throw new IllegalArgumentException("No appId");
    }
    if (sharedPrefs == null)
    {
      throw new IllegalArgumentException("No sharedData");
    }
    if (complianceLevel == null)
    {
      throw new IllegalArgumentException("No coppaCompliance or not one of the three");
    }
    if (acceptLanguage == null)
    {
      throw new IllegalArgumentException("No accept language");
    }

    this.sdkVersion = sdkVersion;
    this.appId = appId;
    this.sharedData = sharedPrefs;
    this.preCoppa = preCoppa;
    this.complianceVersion = complianceVersion;
    this.complianceLevel = complianceLevel;
    this.acceptLanguage	= acceptLanguage;
    
    restoreStoredState();
    
    restService = new TermsConfigRestletServiceController();
    restService.initialiseWithURL(endpointUrl);
  }

  @Override
  public void startDownloadTermsConfig(TermsConfigControllerListener listener)
  {
    String coppaComplianceString = null;

    this.listener = listener;

    // Maps the enum to the string the REST call takes; if initWithConfig never ran, the level is
    // null and the switch throws a NullPointerException.
    switch (complianceLevel)
    {
      case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
        coppaComplianceString = "ageGated";
        break;
      case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
        coppaComplianceString = "ageSensitive";
        break;
      case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
        coppaComplianceString = "fullyCompliant";
        break;
      default:
        throw new IllegalStateException("Dodgy compliance level");
    }
    
    Log.d("Terms","Device language for HTTP 'accept-language' Header: " + acceptLanguage);

    // Any Throwable from downloadConfig yields a null config and keeps the exception's message for
    // the failure callback.
    try
    {
      termsConfig = restService.downloadConfig(countryCode, versionUserAccepted, sdkVersion, appId, ServerConfig.PLATFORM, preCoppa,
          complianceVersion, coppaComplianceString, acceptLanguage);
    }
    catch (Throwable e)
    {
      termsConfig = null;
      errorMessage = e.getLocalizedMessage();
    }

    // With a null listener, the result is available only through getCurrentTermsConfig.
    // errorMessage is not cleared on success, but it is read only on failure.
    if (listener != null)
    {
      if (termsConfig != null)
      {
        listener.termsDownloaded(termsConfig);
      }
      else
      {
        listener.termsDownloadFailed(errorMessage);
      }
    }
  }
}
