/*
 * Runs a blocking TermsConfigControllerImpl download on the AsyncTask background thread and
 * reports the result on the main thread. doInBackground validates the parameters, builds the
 * controller with this task as its listener, and returns the config the controller holds once the
 * synchronous download call returns. The controller's callbacks only record or clear a failure
 * message. onPostExecute passes that message to the caller's listener when the returned config is
 * null.
 */
package com.velteno.libterms.http;

import android.os.AsyncTask;

import com.velteno.libterms.model.TermsConfig;

/**
 * Wraps downloading the terms config object from the terms controller with an async task so it can be 
 * downloaded asynchronously.
 */
public final class TermsConfigAsyncTask extends AsyncTask<TermsConfigAsyncTaskParams, Integer, TermsConfig> implements TermsConfigController.TermsConfigControllerListener
{
  /**
   * Taken from the parameters; it receives the outcome in onPostExecute.
   */
  TermsConfigController.TermsConfigControllerListener listener;
  TermsConfigController controller;
  String failureMessage;

  @Override
  protected TermsConfig doInBackground(TermsConfigAsyncTaskParams... termsConfigAsyncTaskParamsArray)
  {
    // Only the first parameter object is read; any others are ignored.
    TermsConfigAsyncTaskParams termsConfigAsyncTaskParams = termsConfigAsyncTaskParamsArray[0];

    // These checks run on the background thread, so a missing value throws there before any
    // download starts.
    if (termsConfigAsyncTaskParams.appId == null || termsConfigAsyncTaskParams.appId.isEmpty())
    {
      throw new IllegalArgumentException("No appId");
    }
    if (termsConfigAsyncTaskParams.endpoint == null || termsConfigAsyncTaskParams.endpoint.isEmpty())
    {
      throw new IllegalArgumentException("No endpoint");
    }
    if (termsConfigAsyncTaskParams.sdkVersion == null || termsConfigAsyncTaskParams.sdkVersion.isEmpty())
    {
      throw new IllegalArgumentException("No sdkVersion");
    }
    if (termsConfigAsyncTaskParams.listener == null)
    {
      throw new IllegalArgumentException("No listener");
    }
    if (termsConfigAsyncTaskParams.sharedData == null)
    {
      throw new IllegalArgumentException("No sharedPrefs");
    }
    if (termsConfigAsyncTaskParams.complianceLevel == null)
    {
      throw new IllegalArgumentException("No complianceLevel");
    }
    if(termsConfigAsyncTaskParams.acceptLanguage == null || termsConfigAsyncTaskParams.acceptLanguage.isEmpty()) 
    {
    	throw new IllegalArgumentException("No acceptLanguage");
    }
    	
    

    listener = termsConfigAsyncTaskParams.listener;

    controller = new TermsConfigControllerImpl();
    
    // The activity argument is null; TermsConfigControllerImpl does not use it.
    controller.initWithConfig(termsConfigAsyncTaskParams.endpoint, termsConfigAsyncTaskParams.sdkVersion,
        termsConfigAsyncTaskParams.appId, termsConfigAsyncTaskParams.sharedData, termsConfigAsyncTaskParams.preCoppa, termsConfigAsyncTaskParams.complianceVersion,
        termsConfigAsyncTaskParams.complianceLevel, null, termsConfigAsyncTaskParams.acceptLanguage);
    // The download runs synchronously and calls back into this task before returning, so the
    // config and failure message are already set when the next line reads them.
    controller.startDownloadTermsConfig(this);

    return controller.getCurrentTermsConfig();
  }
  
  @Override
  protected void onPostExecute(TermsConfig termsConfig)
  {
    // A null config selects the failure path, which uses the message recorded by
    // termsDownloadFailed.
    if (termsConfig != null)
    {
      listener.termsDownloaded(termsConfig);
    }
    else
    {
      listener.termsDownloadFailed(failureMessage);
    }
  }

  @Override
  public void termsDownloadFailed(String message)
  {
    failureMessage = message;
  }

  @Override
  public void termsDownloaded(TermsConfig termsConfig)
  {
    failureMessage = null;
  }
}
