/*
 * Adapts the controller interface to an asynchronous download. initWithConfig packs the settings
 * into task parameters, naming itself as the task's listener, and startDownloadTermsConfig
 * launches a TermsConfigAsyncTask. When the task posts its result, this class caches a successful
 * config and forwards both outcomes to the listener given to startDownloadTermsConfig, so
 * getCurrentTermsConfig stays null until then.
 */
package com.velteno.libterms.http;

import android.app.Activity;

import com.velteno.libterms.Terms;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;

public final class TermsConfigControllerAsyncImpl implements TermsConfigController
,TermsConfigController.TermsConfigControllerListener
{
  private Activity activity;
  private TermsConfigController.TermsConfigControllerListener listener;
  private TermsConfigAsyncTaskParams taskParams;
  private TermsConfig termsConfig;
  
  @Override
  public TermsConfig getCurrentTermsConfig()
  {
    return termsConfig;
  }

  @Override
  public void initWithConfig(String endpoint, String sdkVersion, String appId,
      SharedData sharedData, boolean preCoppa, Integer complianceVersion, Terms.TermsComplianceLevel complianceLevel, Activity activity, String acceptLanguage)
  {
    taskParams = new TermsConfigAsyncTaskParams();
    
    taskParams.endpoint = endpoint;
    taskParams.sdkVersion = sdkVersion;
    taskParams.appId = appId;
    taskParams.preCoppa = preCoppa;
    taskParams.complianceVersion = complianceVersion;
    taskParams.complianceLevel = complianceLevel;
    // Registering itself lets termsDownloaded cache the config before the caller hears of it.
    taskParams.listener = this;
    taskParams.sharedData = sharedData;
    taskParams.acceptLanguage = acceptLanguage;
    
    this.activity = activity;
  }

  @Override
  public void startDownloadTermsConfig(TermsConfigController.TermsConfigControllerListener listener)
  {
    // initWithConfig must have run first so that taskParams is set.
    if (listener == null)
    {
      throw new IllegalArgumentException("No listener");
    }
    
    this.listener = listener;
    
    // Without an activity, the task is executed from the calling thread; with one, it is posted to
    // the activity's UI thread, where AsyncTask expects execute to be called.
    if (activity == null)
    {
      new TermsConfigAsyncTask().execute(taskParams);
    }
    else
    {
      activity.runOnUiThread(new Runnable()
      {
        
        @Override
        public void run()
        {
          new TermsConfigAsyncTask().execute(taskParams);
        }
      });
    }
  }

  @Override
  public void termsDownloadFailed(String message)
  {
    listener.termsDownloadFailed(message);
  }

  @Override
  public void termsDownloaded(TermsConfig termsConfig)
  {
    this.termsConfig = termsConfig;
    
    listener.termsDownloaded(termsConfig);
  }
}
