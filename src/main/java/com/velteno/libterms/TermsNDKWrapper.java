/*
 * Bridges a host caller to the Terms library. A static setup call stores the activity, UI config,
 * compliance level and optional package name, which every instance shares. initTerms then builds a
 * Terms object through TermsFactory with this instance as its listener. The display methods take
 * an intent from that object and start it from the stored activity, logging errors instead of
 * throwing them. Listener callbacks only set flags, which the caller polls through the matching
 * getters and isDialogStillDisplayed, so calls must go static setup, then initTerms, then any
 * display method.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class TermsNDKWrapper implements TermsListener
{
  /**
   * Static state is set only by initTermsNDKWrapperFromJava and read by every instance; with a
   * null activity, initTerms returns false and the display methods log an error.
   */
  private static Activity activity = null;
  private static TermsUIConfig uiConfig = null;
  private static Terms.TermsComplianceLevel complianceLevel = null;
  
  /**
   * Built by initTerms; it stays null until that succeeds and is reset to null at the start of
   * each attempt.
   */
  private Terms terms = null;
  private static String packageName;

  /**
   * Each flag is set by one listener callback and cleared by resetCallbackBooleans, so it shows
   * whether that callback fired since the last initTerms or displayDialog.
   */
  private boolean pendingDialogCalled = false;
  private boolean criteriaMetCalled = false;
  private boolean criteriaNotMetCalled = false;

  public static void initTermsNDKWrapperFromJava(Activity activity, TermsUIConfig uiConfig, Terms.TermsComplianceLevel complianceLevel)
  {
    android.util.Log.d("TermsNDKWrapper", "initTermsNDKWrapperFromJava [activity " + activity.toString() + "][uiConfig " + uiConfig + "][compliance " + complianceLevel + "]");
    // A null package name makes initTerms pick the TermsFactory overload without one.
    initTermsNDKWrapperFromJava(activity, uiConfig, complianceLevel, null);
  }
  
  public static void initTermsNDKWrapperFromJava(Activity activity, TermsUIConfig uiConfig, Terms.TermsComplianceLevel complianceLevel, String packageName)
  {
    android.util.Log.d("TermsNDKWrapper", "initTermsNDKWrapperFromJava [activity " + activity.toString() + "][uiConfig " + uiConfig + "][compliance " + complianceLevel + "][pkg " + packageName + "]");

    // Only the activity is checked; a null uiConfig or complianceLevel is stored as given and
    // passed on to TermsFactory later.
    if (activity == null)
    {
      android.util.Log.e("TermsNDKWrapper", "initTermsNDKWrapperFromJava - no context set!");
      throw new IllegalArgumentException("activity must be set");
    }
    
    TermsNDKWrapper.activity = activity;
    TermsNDKWrapper.uiConfig = uiConfig;
    TermsNDKWrapper.complianceLevel = complianceLevel;
    TermsNDKWrapper.packageName = packageName;
  }

  public Terms getTerms()
  {
    return terms;
  }

  @Override
  public void ageVerificationCriteriaMet()
  {
    criteriaMetCalled = true;
  }

  public boolean ageVerificationCriteriaMetCallbackCalled()
  {
    return criteriaMetCalled;
  }

  @Override
  public void ageVerificationCriteriaNotMet()
  {
    criteriaNotMetCalled = true;
  }

  public boolean ageVerificationCriteriaNotMetCallbackCalled()
  {
    return criteriaNotMetCalled;
  }

  @Override
  public void ageVerificationPendingDialogDisplay()
  {
    pendingDialogCalled = true;
  }

  public boolean ageVerificationPendingDialogDisplayCallbackCalled()
  {
    return pendingDialogCalled;
  }

  public void displayDialog()
  {
    android.util.Log.d("TermsNDKWrapper","displayDialog");

    // Both state checks throw inside the try, so a missing activity or Terms object, like any
    // launch failure, is only logged, and the caller has no return value to detect it.
    try
    {
      if (activity == null)
      {
        throw new IllegalStateException("No root context set before displaying the dialog");
      }
      if (terms == null)
      {
        throw new IllegalStateException("Terms not initialized");
      }
      
      // Clearing the flags first means they reflect only callbacks from the dialog started below.
      resetCallbackBooleans();
      
      Intent intent = terms.intentForTermsDialogActivity();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
    catch (Throwable e)
    {
      android.util.Log.e("TermsNDKWrapper","displayDialog - EXCEPTION! [" + e.getLocalizedMessage() + "]", e);
    }
  }

  public void displayEndUserLicenseAgreement()
  {
    android.util.Log.d("TermsNDKWrapper","displayEndUserLicenseAgreement");
    
    try
    {
      if (activity == null)
      {
        throw new IllegalStateException("No root context set before displaying the dialog");
      }
      if (terms == null)
      {
        throw new IllegalStateException("Terms not initialized");
      }
      // Uses the same checks and error handling as displayDialog, but leaves the callback flags as
      // they are.
      Intent intent = terms.intentForEndUserLicenseAgreement();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
    catch (Throwable e)
    {
      android.util.Log.e("TermsNDKWrapper","displayPrivacyPolicy - EXCEPTION! [" + e.getLocalizedMessage() + "]", e);
    }
  }

  public void displayPrivacyPolicy()
  {
    android.util.Log.d("TermsNDKWrapper","displayPrivacyPolicy");
    
    try
    {
      if (activity == null)
      {
        throw new IllegalStateException("No root context set before displaying the dialog");
      }
      if (terms == null)
      {
        throw new IllegalStateException("Terms not initialized");
      }
      Intent intent = terms.intentForPrivacyPolicy();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
    catch (Throwable e)
    {
      android.util.Log.e("TermsNDKWrapper","displayPrivacyPolicy - EXCEPTION! [" + e.getLocalizedMessage() + "]", e);
    }
  }

  public void displayTermsOfService()
  {
    android.util.Log.d("TermsNDKWrapper","displayTermsOfService");
    
    try
    {
      if (activity == null)
      {
        throw new IllegalStateException("No root context set before displaying the dialog");
      }
      if (terms == null)
      {
        throw new IllegalStateException("Terms not initialized");
      }
      Intent intent = terms.intentForTermsOfService();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    }
    catch (Throwable e)
    {
      android.util.Log.e("TermsNDKWrapper","displayTermsOfService - EXCEPTION! [" + e.getLocalizedMessage() + "]", e);
    }
  }
  
  public boolean initTerms(boolean preCoppa)
  {
    android.util.Log.d("TermsNDKWrapper", "initTerms [preCoppa " + preCoppa + "]");

    // The flags are cleared even when no activity is set and the method returns false.
    resetCallbackBooleans();
    
    boolean initialized = false;
    
    if (activity == null)
    {
      android.util.Log.e("TermsNDKWrapper", "isInitialized - no activity");
    }
    else
    {
      // Clearing first means a failed factory call leaves null, not an earlier Terms object, so
      // the field matches the return value.
      terms = null;
      try
      {
        if (packageName != null)
        {
          terms = TermsFactory.getInstance(activity, this, preCoppa, complianceLevel, uiConfig, packageName);
        }
        else
        {
          terms = TermsFactory.getInstance(activity, this, preCoppa, complianceLevel, uiConfig);
        }
      }
      catch (Throwable e)
      {
        // Factory exceptions are logged and become a false result instead of propagating.
        android.util.Log.e("TermsNDKWrapper", "isInitialized - EXCEPTION! [" + e.getLocalizedMessage() + "]", e);
      }

      android.util.Log.d("TermsNDKWrapper", "isInitialized [terms " + terms + "]");

      initialized = (terms != null);
    }
    return initialized;
  }

  public boolean isDialogStillDisplayed()
  {
    // Stays true until either the pending-dialog or the criteria-met callback fires; a
    // criteria-not-met callback alone leaves it true. Example: after displayDialog resets the
    // flags, a single ageVerificationPendingDialogDisplay call turns this false.
    boolean dialogCurrentlyDisplayed = !pendingDialogCalled && !criteriaMetCalled; 
    android.util.Log.d("TermsNDKWrapper", "isDialogStillDisplayed [" + dialogCurrentlyDisplayed + "]");
    return dialogCurrentlyDisplayed;
  }

  public boolean isInitialized()
  {
    boolean initialized = false;
    
    // Only the static activity is tested, so this is true right after static setup even if
    // initTerms has not run or has failed.
    if (activity != null)
    {
      android.util.Log.d("TermsNDKWrapper", "isInitialized - true");
      initialized = true;
    }
    else
    {
      android.util.Log.d("TermsNDKWrapper", "isInitialized - false");
    }
    return initialized;
  }

  public void resetCallbackBooleans()
  {
    criteriaMetCalled = false;
    criteriaNotMetCalled = false;
    pendingDialogCalled = false;
  }
}
