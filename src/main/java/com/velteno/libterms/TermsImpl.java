package com.velteno.libterms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velteno.libterms.config.VeltenoSharedDataHandler;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.TermsConfigurationDownloadController;
import com.velteno.libterms.http.TermsConfigurationDownloadControllerAsyncImpl;
import com.velteno.libterms.http.TermsConfigurationRequestParameters;
import com.velteno.libterms.legal.RealNameSensitivity;
import com.velteno.libterms.legal.RealNameSensitivityImpl;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.libterms.ui.TermsTextIntentProvider;
import com.velteno.libterms.utils.TermsLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Coordinates the downloading, reporting and presenting of the Terms aspects required by this
 * library. The download of the terms configuration is started automatically when it is stale.
 * 
 * <p>
 * This class determines when downloading, updating or age verification is necessary based on
 * the settings of its members, and reports back through the {@link TermsListener} provided on
 * construction.
 *
 */
public final class TermsImpl implements Terms, TermsConfigurationDownloadController.TermsConfigControllerListener,
        Observer
{
	// maximum age of the cached config before a new download is started
	private static final long configMaxAgeMillis = TimeUnit.DAYS.toMillis(14);

	// flag to indicate that age verification pending dialog has been shown
	private boolean ageVerificationPendingShown = false;
    // flag to indicate that the compliance result has been dispatched
    private boolean complianceDialogHandled = false;

	// activity used for contexts and intents
	private final Activity activity;

	// created on demand when not supplied on construction
	private TermsConfigurationDownloadController downloadController;

	// weak reference in case the listener is no longer present when we get the results
	private final WeakReference<TermsListener> listenerRef;

    // whether we are before COPPA regulation came into effect.
    private boolean preCoppa = false;

	// this tells us what kind of age checking we're expected to do
	private Terms.TermsComplianceLevel complianceLevel;

	// this is the data model for terms configuration
	private SharedData sharedData;

    private VeltenoSharedDataHandler sharedDataHandler;

    private RealNameSensitivity realNameSensitivity;

    //Light ui config
	private TermsUIConfig uiConfig;

	/**
	 * Constructor to allow developers to construct an instance.
	 * 
	 * @param activity
	 *            - In a lot of cases, the app developer's "Main" activity.
	 * @param termsListener
	 *            - Object that will be notified of Terms events.
	 * @param preCOPPA
	 *            - Whether to treat the expected userbase as pre or post coppa regulations coming
	 *            into effect,
	 * @param compliance
	 *            - the level of compliance an app needs to have:
     *                          [TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT],
     *                          [TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT],
     *                          [TERMS_COMPLIANCE_LEVEL_AGE_GATED] or
	 *                          [TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE]
     * @param uiConfig
     *            - Instance of TermsUIConfig which defines the terms dialog layout structure,
     *            can be NULL.
     * @param resourcePackageName
     *            - Package name of the bundle of dedicated resources to be used inside of dialog,
     *            such as strings, colors and names of buttons. If this value is null, the
     *            default package is used.
	 */
	public TermsImpl(Activity activity, TermsListener termsListener,
			boolean preCOPPA, Terms.TermsComplianceLevel compliance,
			TermsUIConfig uiConfig, String resourcePackageName )
	{
		this(activity, termsListener, null, null, preCOPPA, compliance, uiConfig, resourcePackageName);
	}

	TermsImpl(Activity activity, TermsListener termsListener,
			TermsConfigurationDownloadController configController,
			SharedData sharedData, boolean preCoppa,
			Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig,
                                                        String resourcePackageName)
	{
        this(activity, termsListener, configController, sharedData, preCoppa,
                complianceLevel, uiConfig, resourcePackageName, new VeltenoSharedDataHandler(activity));
	}

    TermsImpl(Activity activity, TermsListener termsListener,
              TermsConfigurationDownloadController configController,
              SharedData sharedData, boolean preCoppa,
              Terms.TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig,
              String resourcePackageName, VeltenoSharedDataHandler veltenoSharedDataHandler)
    {
        TermsLog.d("Terms", "Terms constructing [listener " + termsListener +
                "][configController " + configController + "][preCoppa " + preCoppa +
                "][resPkg " + resourcePackageName + "][cmpLvl " + complianceLevel.name() + "]");

        if (null == termsListener)
        {
            throw new IllegalArgumentException("TermsListener must be set on construction of Terms");
        }
        if (activity == null)
        {
            throw new IllegalArgumentException("No activity");
        }

        if (null == veltenoSharedDataHandler)
        {
            throw new IllegalArgumentException("VeltenoSharedDataHandler must be set on construction of Terms");
        }
        // Rejected early so dispatchComplianceResult never meets this level at run time.
        if (TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT == complianceLevel)
        {
            throw new UnsupportedOperationException("Fully Compliant compliance level is no longer supported. Please change the compliance level to Fully Compliant Child Safe or Adult Content");
        }

        this.uiConfig = uiConfig;
        this.realNameSensitivity = new RealNameSensitivityImpl();

        // Register to receive notifications from the Terms activity, in place of any earlier
        // Terms, which the singleton observable would otherwise keep, with its activity, for good.
        TermsActivityObservable.getInstance().deleteObservers();
        TermsActivityObservable.getInstance()
                               .addObserver(this);

        // Take a weak reference to the listener so we don't block its garbage collection.
        this.listenerRef = new WeakReference<TermsListener>(termsListener);
        this.activity = activity;

        this.downloadController = configController;

        this.preCoppa = preCoppa;
        this.complianceLevel = complianceLevel;

        // Fall back to a SharedData bound to the activity
        this.sharedData = sharedData;
        if (null == this.sharedData)
        {
            this.sharedData = new SharedData(activity);
        }

        // Load any existing config and populate the SharedData object
        this.sharedData.loadStoredConfig();
        // The package name is saved right away so the text and intent lookups use it even before
        // any download.
        this.sharedData.setResourcePackageName(resourcePackageName);
        this.sharedData.saveStoredConfig();

        this.sharedDataHandler = veltenoSharedDataHandler;

        // Runs before the staleness check because a level change clears the last-checked date and
        // cached config, which forces a fresh download below.
        handleComplianceLevelChange(this.sharedData, complianceLevel);

        // See if anything is out of date and start a download of config if it is.
        downloadConfigIfStale(this.sharedData);

        // Update shared data for decisions to show dialog
        populateDialogLogic(this.sharedData);

        //we may have completed the steps and be ready to inform of the user's compliance situation
        if(!isAgeGatedWithoutConfig() && !isDialogRequired())
        {
        	reportUserAgeCompliance();
        }

        informListenerOfDialogState();

        TermsLog.publicAPI("Terms", "*** [TermsSDK] v" + ServerConfig.SDK_VERSION + " build " + ServerConfig.SDK_BUILD_NUMBER + " (release) ***");
    }

	/**
	 * Removes the Terms object from the list of those that need to be notified of user dialog
	 * events.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable
	{
		// Without this, the observable singleton keeps a strong reference, so this method would
		// only run after removal elsewhere.
		TermsActivityObservable.getInstance().deleteObserver(this);
		super.finalize();
	}

    @Override
    public Intent intentForTermsDialogActivity()
    {
        Intent      result = new Intent(activity, TermsActivity.class);

        // A non-activity caller needs NEW_TASK. REORDER_TO_FRONT brings back a dialog that is
        // already running instead of stacking a second one.
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if(uiConfig != null)
        {
        	// Sent only when a UI config is set; TermsActivity then falls back to its default
        	// layout.
        	result.putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList());
        }
        return result;
    }

    @Override
    public Intent intentForTermsOfService() {
        TermsConfig         lastResponse = sharedData.getLastTermsConfig();

        TermsTextIntentProvider provider =
                new TermsTextIntentProvider(lastResponse,
                        activity,
                        sharedData.getResourcePackageNameOrDefault());
        return provider.intentForTermsOfService();
    }

    @Override
    public Intent intentForPrivacyPolicy() {
        TermsConfig         lastResponse = sharedData.getLastTermsConfig();

        TermsTextIntentProvider provider = new TermsTextIntentProvider(lastResponse, activity,
                sharedData.getResourcePackageNameOrDefault());
        return provider.intentForPrivacyPolicy();
    }

    @Override
    public Intent intentForEndUserLicenseAgreement() {
        TermsConfig         lastResponse = sharedData.getLastTermsConfig();

        TermsTextIntentProvider provider = new TermsTextIntentProvider(lastResponse, activity,
                sharedData.getResourcePackageNameOrDefault());
        return provider.intentForEndUserLicenseAgreement();
    }

    @Override
    public String textForTermsOfServiceButton() {
        return lookupStringResource("termsButton");
    }

    @Override
    public String textForPrivacyPolicyButton() {
        return lookupStringResource("privacyPolicyButton");
    }

    @Override
    public String textForEndUserLicenseAgreementButton() {
        return lookupStringResource("eulaButton");
    }

    private String lookupStringResource(String name) {
        String result = null;

        Context context = activity.getApplicationContext();
        if (context != null) {
            // The resource name is prefixed with "velteno_", so for example "termsButton" is
            // looked up as "velteno_termsButton". An id of 0 means the resource was not found,
            // and null is returned.
            int resId = context.getResources().getIdentifier("velteno_" + name,
            "string", sharedData.getResourcePackageNameOrDefault());
            if (resId != 0) {
                result = activity.getApplicationContext().getString(resId);
            }
        }

        return result;
    }
	/**
	 * Notifies the listener of the dialog state. For a pre-COPPA age gated or age sensitive game
	 * without a downloaded config nothing is done yet. If the dialog is required then the pending
	 * dialog callback is called. Otherwise, the compliance result is dispatched immediately.
	 */
	private void informListenerOfDialogState()
	{
	    if (isAgeGatedWithoutConfig())
        {
            TermsLog.d("Terms", "informListenerIfDialogRequired - preCOPPA age gated game without download - not doing anything yet");
        }
        else if (isDialogRequired())
        {
            notifyAgeVerificationPending();
        }
        else
        {
            dispatchComplianceResult();
		}
	}

	private boolean isAgeGatedWithoutConfig()
	{
		return preCoppa
		        && (complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED || complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE)
		        && sharedData.getLastTermsConfig() == null;
	}

	private void notifyAgeVerificationPending()
	{
	    // Both guards keep the pending callback to at most one call per instance, and to none once
	    // a compliance result has gone out. A later download cannot call it again.
	    if (ageVerificationPendingShown || complianceDialogHandled)
	    {
	        return;
	    }
	    ageVerificationPendingShown = true;
	    TermsListener listener = listenerRef.get();
	    if (listener != null)
	        listener.ageVerificationPendingDialogDisplay();
	}

	private void dispatchComplianceResult()
	{
        // This guard keeps the result to one dispatch per instance. An accept after a completed
        // dispatch still records the age and reports compliance to the handler, but the listener
        // is not told again.
        if (complianceDialogHandled)
        {
            return;
        }
        complianceDialogHandled = true;

	    switch (complianceLevel)
	    {
	    case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
	        if (hasUserMetAgeRequirement())
	            notifyAgeVerificationCriteriaMet();
	        else
	            notifyAgeVerificationCriteriaNotMet();
	        break;
        // Rejected in the constructor too; this case is here only so the switch covers every enum
        // value.
        case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
            throw new UnsupportedOperationException("Fully Compliant compliance level is no longer supported. Please change the compliance level to Fully Compliant Child Safe or Adult Content");
	    case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
        case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
        case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT:
	        notifyAgeVerificationCriteriaMet();
	        break;
	    default:
	        throw new IllegalStateException("Unsupported compliance level");
	    }
	}

	private void notifyAgeVerificationCriteriaMet()
	{
	    TermsListener listener = listenerRef.get();
	    if (listener != null)
	        listener.ageVerificationCriteriaMet();
	}

	private void notifyAgeVerificationCriteriaNotMet()
	{
	    TermsListener listener = listenerRef.get();
        if (listener != null)
            listener.ageVerificationCriteriaNotMet();
	}

    private int getMinimumAge()
    {
        TermsConfig         lastConfig = sharedData.getLastTermsConfig();

        if ((null != lastConfig) && (null != lastConfig.getAgeRequired()))
        {
            return lastConfig.getAgeRequired();
        }
        else
        {
            return ServerConfig.GLOBAL_MINIMUM_AGE;
        }
    }

	/**
	 * Examines the cached data and determines whether to download config data. If it is below the
	 * amount of time we're allowed to store config, then no update will happen. If there's no
	 * previous check, or it's too old, then a new download will be requested.
	 */
	private void downloadConfigIfStale(SharedData sharedDataToDownloadTo)
	{
		Long millisSinceCheckedDate = sharedDataToDownloadTo
		        .getMillisSinceLastCheckedDate();
		// A value of -1 means no check date has been stored. Example: a check 15 days ago exceeds
		// the 14-day limit, so a download starts.
		if (millisSinceCheckedDate != -1
		        && millisSinceCheckedDate <= configMaxAgeMillis)
		{
			// don't download because it hasn't been too long since check date
		    TermsLog.d("Terms", "TermsConfig is up-to-date");
			return;
		}

		TermsLog.d("Terms", "Starting TermsConfigurationDownloadController...");
		if (downloadController == null)
		{
			downloadController = createDownloadController();
		}
		String serverUrl = getTermsServerUrl();
		TermsLog.d("Terms", "Using Server URL: " + serverUrl);
		TermsConfigurationRequestParameters params = new TermsConfigurationRequestParameters(activity,
		        sharedData, serverUrl, preCoppa, complianceLevel);
		// This instance is the callback target, so termsDownloaded or termsDownloadFailed follows
		// later.
		downloadController.downloadTermsConfiguration(params, this);
	}

	/**
	 * Creates the default download controller.
	 * 
	 * @return instantiated download controller.
	 */
	private TermsConfigurationDownloadController createDownloadController()
	{
		return new TermsConfigurationDownloadControllerAsyncImpl(activity);
	}

	/*
	 * Obtain the terms module endpoint URL.
	 */
	private String getTermsServerUrl()
	{
		String result = null;
		try
		{
			result = URLDecoder.decode(
					"http%3A%2F%2Fterms.example", "UTF-8");

			if ((null == result) || (0 == result.length()))
			{
				throw new IllegalArgumentException(
						"Could not parse the terms configuration url");
			}

			// the terms configuration is always requested over TLS
			if (result.regionMatches(true, 0, "http://", 0, 7))
			{
				result = "https://" + result.substring(7);
			}

		}
		catch (UnsupportedEncodingException ex)
		{
			TermsLog.e("Terms", "Unsupported encoding" + ex);

			// decoding failed - fall back to the default server.
			result = "https://terms.example";
		}

		// the setting terms.server points the download at another server, such as one on this machine
		return System.getProperty("terms.server", result);
	}

	/**
	 * Determines from the compliance level, the pre-COPPA flag and any server overrides whether
	 * terms acceptance and the age gate are required and whether an under age user can pass,
	 * and stores the results in the SharedData object.
	 */
	private void populateDialogLogic(SharedData sharedData)
	{
		boolean showTermsAcceptDialog = false;
		boolean requireAgeGate = false;
		boolean allowPreCoppaAgeSkip = false;

		// Do the rules here
		if (preCoppa
		        && (complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ||
                    complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT ||
                    complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT))
		{
            TermsLog.d("Terms", "Dialog logic: pre-coppa & fully compliant - tau");
            allowPreCoppaAgeSkip = false;
            requireAgeGate = false;
            showTermsAcceptDialog = false;
		} else if (preCoppa
		        && complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE)
		{
		    TermsLog.d("Terms", "Dialog logic: pre-coppa & age sensitive - taU");
            allowPreCoppaAgeSkip = true;
            requireAgeGate = false;
            showTermsAcceptDialog = false;
		} else if (preCoppa
		        && complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED)
		{
            TermsLog.d("Terms", "Dialog logic: pre-coppa & age gated - tau");
            allowPreCoppaAgeSkip = false;
            requireAgeGate = false;
            showTermsAcceptDialog = false;
		} else if (!preCoppa && (complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ||
                complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT ||
                complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT))
		{
            TermsLog.d("Terms", "Dialog logic: post-coppa & fully compliant - TaU");
            allowPreCoppaAgeSkip = true;
            requireAgeGate = false;
            showTermsAcceptDialog = true;
		} else if (!preCoppa
		        && complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE)
		{
            TermsLog.d("Terms", "Dialog logic: post-coppa & age sensitive - TAU");
            allowPreCoppaAgeSkip = true;
            requireAgeGate = true;
            showTermsAcceptDialog = true;
		} else if (!preCoppa
		        && complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED)
		{
            TermsLog.d("Terms", "Dialog logic: post-coppa & age gated - TAu");
            allowPreCoppaAgeSkip = false;
            requireAgeGate = true;
            showTermsAcceptDialog = true;
		}

		// Server config might override
		TermsConfig lastTermsConfig = sharedData.getLastTermsConfig();
		if (null != lastTermsConfig)
		{
		    // age override
		    if (null != lastTermsConfig.getAgeRequired() && 0 == lastTermsConfig.getAgeRequired() && true == requireAgeGate)
		    {
                TermsLog.w("Terms", "Dialog logic: Server override - disabled age gate");
		        requireAgeGate = false;
		    }
            if (null != lastTermsConfig.getRequiresTermsAccept() && false == lastTermsConfig.getRequiresTermsAccept() && true == showTermsAcceptDialog)
            {
                TermsLog.w("Terms", "Dialog logic: Server override - disabled terms acceptance");
                showTermsAcceptDialog = false;
            }
		    // The disable checks run before the enable checks, and they test different values (0
		    // versus greater than 0), so for any one config at most one of each pair fires.
		    if (null != lastTermsConfig.getAgeRequired() && 0 < lastTermsConfig.getAgeRequired() && false == requireAgeGate)
		    {
                TermsLog.w("Terms", "Dialog logic: Server override - enabled age gate");
                requireAgeGate = true;
		    }
            if (null != lastTermsConfig.getRequiresTermsAccept() && true == lastTermsConfig.getRequiresTermsAccept() && false == showTermsAcceptDialog)
            {
                TermsLog.w("Terms", "Dialog logic: Server override - enabled terms acceptance");
                showTermsAcceptDialog = true;
            }
		}

		// Save data into SharedData.
		sharedData.setTermAcceptanceRequired(showTermsAcceptDialog);
		sharedData.setAgeGateRequired(requireAgeGate);
		sharedData.setCanPassUnderAge(allowPreCoppaAgeSkip);

		sharedData.saveStoredConfig();
	}

	// On a compliance level change the cached config is invalidated and, depending on the old and
	// new level and the user's age, re-acceptance of the terms is forced.
	private void handleComplianceLevelChange(SharedData sharedData,
			TermsComplianceLevel complianceLevel)
	{
		TermsComplianceLevel oldComplianceLevel = sharedData
				.getPreviousTermsComplianceLevel();

		if (null == oldComplianceLevel)
		{
			// We are handling first run - this compliance level has not been noted yet!

			sharedData.setPreviousTermsComplianceLevel(complianceLevel);
			sharedData.saveStoredConfig();
		}
		else if (oldComplianceLevel != complianceLevel)
		{
			// We have to handle a Compliance Level change!

			TermsLog.w("Terms", "Compliance level change detected!");

			// Computed before the cached config is cleared, so the minimum age still comes from
			// the old server config rather than the global default.
			boolean underAge = !hasUserMetAgeRequirement();

			sharedData.setDateLastCheckedDate(null);
			sharedData.setLastTermsConfig(null);
			sharedData.setReacceptIsPending(false);

            if (oldComplianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT ||
                oldComplianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT ||
                oldComplianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT) {
                // switching from fully compliant to an age checking level requires asking the age again
                if (complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE ||
                    complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
                    sharedData.setReacceptIsPending(true);
                    // Resetting the stored age to 0 makes hasUserMetAgeRequirement fail until the
                    // user accepts again with a fresh age.
                    sharedData.setAgeOfUserOnAccept(0);
                }
            }
			// switching between age sensitive and age gated only forces re-acceptance when under age
			else if (oldComplianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
					&& complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED)
			{
				if (underAge)
				{
					sharedData.setReacceptIsPending(true);
				}
			}
			else if (oldComplianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED
					&& complianceLevel == TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE)
			{
				if (underAge)
				{
					sharedData.setReacceptIsPending(true);
				}
			}

			if (sharedData.getReacceptIsPending())
			{
				TermsLog.w("Terms", "Compliance level change necessitates a re-display of the dialog");
			}

			sharedData.setPreviousTermsComplianceLevel(complianceLevel);
			sharedData.saveStoredConfig();
		}
	}

	private boolean isDialogRequired()
	{
		boolean result = false;

		// if previous setup determined that these booleans wouldn't be required

		boolean dialogLogicResult = (sharedData.getTermAcceptanceRequired() == null || sharedData.getTermAcceptanceRequired())
									|| (sharedData.getAgeGateRequired() == null  || sharedData.getAgeGateRequired());

		if (dialogLogicResult)
		{
			// if this is the first one, the terms dialog needs to be displayed
			if (sharedData.getHasAcceptedOnFirstRun() == null
			        || !sharedData.getHasAcceptedOnFirstRun())
			{
			    TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - still not accepted on first run");
				result = true;
			}
			else if (sharedData.getReacceptIsPending() != null
			        && sharedData.getReacceptIsPending())
			{
                TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - pending reaccept");
				result = true;
			}
			// the server now requires an older age than the user gave on acceptance
			else if (complianceLevel != TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
			        && sharedData.getLastTermsConfig() != null
			        && sharedData.getLastTermsConfig().getAgeRequired() != null
			        && sharedData.getAgeOfUserOnAccept() != null
			        && sharedData.getLastTermsConfig().getAgeRequired() > sharedData
			                .getAgeOfUserOnAccept())
			{
                TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - new age is older than current accept");
				result = true;
			}
			else
			{
			    TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - not required - inform that we're all good");
			}
		}
		else
		{
            TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - populateSharedDataWithDialogLogic determined that it's not required");
		}
		return result;
	}

	@Override
	public void termsDownloadFailed(final String reason)
	{
        TermsLog.d("Terms", "Terms config download failed [reason " + reason + "]");

		// notify (dismiss dialogs etc if displaying) UI
		TermsObservable observable = TermsObservable.getInstance();
		observable.setDownloadWasSuccessful(false);
		observable.notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);

        // A pre-COPPA age gated game held back in the constructor is told now, from what is
        // stored, since no config came.
        if (isAgeGatedWithoutConfig())
        {
            if (isDialogRequired())
            {
                notifyAgeVerificationPending();
            }
            else
            {
                reportUserAgeCompliance();
                dispatchComplianceResult();
            }
        }

        // On failure the cached config, if any, is still used for the real-name check.
        checkRealNameSensitivity(sharedData.getLastTermsConfig());
	}

	@Override
	public void termsDownloaded(final TermsConfig termsConfig)
	{
        TermsLog.d("Terms", "Terms config downloaded [termsConfig " + termsConfig + "]");

		// reload the SharedData from storage
		sharedData.loadStoredConfig();
		// A pre-COPPA age gated game held back its compliance report in the constructor.
		boolean reportHeldBack = isAgeGatedWithoutConfig();

		// Save details of the download and the check
		if (termsConfig.getRequiresReaccept() != null)
		{
			sharedData
					.setReacceptIsPending(termsConfig.getRequiresReaccept());
		}
		if (termsConfig.getCountryCode() != null)
		{
			sharedData.setCountryCode(termsConfig.getCountryCode());
		}

		sharedData.setDateLastCheckedDate(new Date());
		sharedData.setLastTermsConfig(termsConfig);

		// Runs after the new config is stored, so the server overrides in populateDialogLogic see
		// this download.
		populateDialogLogic(sharedData);
		// write the users details
		sharedData.saveStoredConfig();

		// notify (dismiss dialogs etc if displaying) UI
		TermsObservable observable = TermsObservable.getInstance();
		observable.setDownloadWasSuccessful(true);
		observable.notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);

		if (reportHeldBack && !isDialogRequired())
		{
			reportUserAgeCompliance();
		}

		// This may be the first time a pre-COPPA age-gated game informs the listener, because the
		// constructor held back until a config existed.
		informListenerOfDialogState();

        checkRealNameSensitivity(termsConfig);
	}

    private void checkRealNameSensitivity(TermsConfig termsConfig) {
        if (realNameSensitivity.isUserInACountryThatIsRealNameSensitive(termsConfig)) {
            notifyCountryRealNameSensitive();
        }
    }

    private void notifyCountryRealNameSensitive() {
        // Taken when the notification is scheduled; if the listener has been collected by then,
        // the posted task does nothing.
        final TermsListener listener = listenerRef.get();
        Runnable toRun = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.countryIsRealNameSensitive();
                }
            }
        };


        // The listener is always called on the main thread, whatever thread the download callback
        // arrives on.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(toRun);
    }

	/**
	 * Called when the Terms activity has an event that Terms needs to respond to.
	 * 
	 * @param termsAcceptActivity
	 *            - observable that the event occurred on.
	 * @param notifiedEvent
	 *            - holds the Event information. Should be a value of the 'Events' enum in
	 *            TermsActivityObservable.
	 */
	@Override
	public void update(Observable termsAcceptActivity, Object notifiedEvent)
	{
        // Any event other than accept throws. A payload that is not this enum type fails the cast
        // with ClassCastException.
        switch ((TermsActivityObservable.Events)notifiedEvent)
        {
            case DIALOG_ACCEPT_WAS_PRESSED:
                // Record the user's age on acceptance.
                sharedData.loadStoredConfig();
                sharedData.setAgeOfUserOnAccept(TermsActivityObservable.getInstance()
                        .getAgeOnAcceptance());

                // Set version number on accept
                if (null != sharedData.getLastTermsConfig())
                {
                    sharedData.setVersionUserAccepted(sharedData.getLastTermsConfig()
                            .getVersion());
                }
                else
                {
                    // Without a cached config the accepted version is recorded as 0.
                    sharedData.setVersionUserAccepted(0);
                }

                sharedData.setHasAcceptedOnFirstRun(true);
                sharedData.setReacceptIsPending(false);
                sharedData.saveStoredConfig();

                // The handler is updated before the listener is told, so the stored compliance
                // string already reflects the new age when the callback runs.
                reportUserAgeCompliance();
                dispatchComplianceResult();
                break;
            default:
                throw new IllegalStateException("Unknown event while observing TermsActivity");
        }
	}

    private void reportUserAgeCompliance()
    {
    	sharedDataHandler.setUserAgeCompliance(getUserAgeComplianceString());
    }

	private boolean hasUserMetAgeRequirement()
	{
		Integer ageAtAccept = sharedData.getAgeOfUserOnAccept();
		// No recorded age counts as not meeting the requirement. The comparison uses the server
		// age when one is cached, otherwise the global minimum.
		return ageAtAccept != null && ageAtAccept >= getMinimumAge();
	}

	private String getUserAgeComplianceString()
	{
		return complianceLevelToAgeString(complianceLevel, hasUserMetAgeRequirement());
	}

	/**
	 * Maps the level to the string given to the shared-data handler. Only age sensitive depends on
	 * the user's age; child-safe is always "under".
	 */
	private String complianceLevelToAgeString(TermsComplianceLevel complianceLevel, boolean userMetAgeRequirement)
	{
		String result = null;

		switch (complianceLevel)
		{
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
			case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
            case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT:
				result = "over";
				break;
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
				result = "under";
				break;
			case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
				result = userMetAgeRequirement ? "over" : "under";
				break;
			default:
				TermsLog.e("Terms", "Unsupported compliance level: " + complianceLevel);
				result = "over";
				break;
		}

		return result;
	}

	/**
	 * Clears any stored config data.
	 */
	public void flushCache()
	{
		TermsLog.i("Terms", "*** Clearing Cache ***");
		sharedData.loadStoredConfig();
		sharedData.setLastTermsConfig(null);
		sharedData.setDateLastCheckedDate(null);
		sharedData.saveStoredConfig();
	}
}
