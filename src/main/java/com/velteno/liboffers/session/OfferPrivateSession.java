package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.http.OfferDownloadControllerImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.assetlistprovider.AssetListProvider;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;
import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.utils.AnnotationUtils;
import com.velteno.liboffers.utils.AnnotationsClosedown;
import com.velteno.liboffers.utils.VeltenoDependencyException;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Private Offer session delegate.
 *
 * Manages the session and GUI and number crunching logic, and handles the calls from the
 * offer session GUI.  Also relays relevant session events to the host client.
 *
 */
@EBean(scope = EBean.Scope.Singleton)
public class OfferPrivateSession implements OfferGuiSession, OfferDownloadController.OfferDownloadControllerListener, AnnotationsClosedown, OfferGUIControllerDelegate {

  /**
   * A compile-time constant that is not read anywhere in this class.
   */
  private static final boolean ENABLE_ACTIVATION_DIALOG = true;

  /**
   * Injected by the generated subclass in init_(). It is null until that runs, so construct
   * instances only through OfferPrivateSession_.getInstance_.
   */
  @Bean
  AnalyticsPostController analyticsPostController;

  /**
   * The generated singleton passes the application context here, so this reference outlives any
   * single activity.
   */
  private final Context context;
  /**
   * Set only by offerListProviderDetermined. While it stays null, a pending shuffle is never
   * applied and the list keeps its download order.
   */
  private OfferListProvider offerListProvider;
  /**
   * Created in init() and set to null in closeSession(). Methods that read it without a null check
   * throw a NullPointerException outside that window.
   */
  private List<Offer> offersList;
  /**
   * IDs of offers already released on screen, in release order. Duplicates are not filtered out.
   */
  private List<String> offersDisplayed;

  // The tag for the theme to use (if any).
  @SuppressWarnings("FieldCanBeLocal")
  private String offerTheme;

  // A weak reference to the object listening for session events (e.g. the client).
  private WeakReference<OfferSessionListener> offerSessionListener = new WeakReference<OfferSessionListener>(null);

  // Receives the offer background layer broadcasts.
  private OfferPrivateSessionBroadcastReceiver receiver = null;

  // The gui controller.
  private OfferGUIController offerGUIController;

  // The offer for display after activation dialog.
  private Offer offerToDisplayAfterActivationDialog = null;

  // Any activation data for which we're maintaining state between display of the activation dialog and the completion of activation.
  private HashMap<String, Object> offerActivationData = null;

  // An activation timer.  While set, the UI counts as active.
  private final Timer activationTimer = null;

  // The activity the offer GUI was most recently displayed on.
  private Activity activityForOfferGui = null;

  // Flag indicating that a shuffle of the order of the offer list is pending.
  private boolean offerListShufflePending = false;

  /**
   * Injected beans like this one are null until init_() in the generated subclass assigns them.
   */
  @Bean
  Cache cache;

  @Bean(OfferActivationHandlerImpl.class)
  OfferActivationHandler offerActivationHandler;

  @Bean(OfferDownloadControllerImpl.class)
  OfferDownloadController offerDownloadController;


  /**
   * Default constructor to initialize context.
   *
   * @param context The context for the session.
   */
  public OfferPrivateSession(Context context) {
    // Every other field is set up in init(), not here, so the session is unusable until init()
    // runs.
    this.context = context;
  }

  /**
   * Receives notification of a change in the offer background layer and handles it with the supplied
   * broadcast.
   *
   * @param intent  The intent received from the broadcast.
   */
  private void offerBackgroundChanged(Intent intent) {
    // Retrieve the session listener.
    OfferSessionListener listener = offerSessionListener.get();

    // Make sure it is valid.
    if (listener != null) {
      // Get the notified state of the overlay.
      boolean activated = intent.getBooleanExtra("active", false);

      // If active...
      if (activated) {
        listener.offersReleased();
      } else {
        listener.offersClosed();
      }
    }
  }

  /**
   * Initialize Offers.
   *
   * @param listener  The object listening for session events (e.g. the client).
   * @param theme     The tag for the theme to use (if any).
   * @param storeType The store type to download offers for.
   */
  public void init(OfferSessionListener listener, String theme, OfferSession.StoreType storeType) {
    // The lists are rebuilt on each init(), so a re-initialised singleton starts with no offers
    // and no display history.
    this.offersList = new ArrayList<Offer>(10);
    this.offersDisplayed = new ArrayList<String>(10);

    this.offerTheme = theme;
    // Only a weak reference is held, so the session does not keep the client alive. Callbacks are
    // silently skipped once the client is collected.
    this.offerSessionListener = new WeakReference<OfferSessionListener>(listener);

    // Must exist before startDownload below, because download callbacks forward to this
    // controller.
    this.offerGUIController = new OfferGUIController(this);

    // Construct the receiver, shutting down one left by an earlier init without closeSession.
    if (this.receiver != null)
      this.receiver.shutdown();
    this.receiver = new OfferPrivateSessionBroadcastReceiver(this, this.context);

    // Clear any expired items from the cache.
    cache.clearCacheOfAllItemsExpiringBefore(new Date());

    // Determine the offer server to use.
    String offerServer = null;
    // If decoding fails, only a log entry is written and the fallback below is used.
    try {
      offerServer = URLDecoder.decode(Config.OFFERS_SERVER, Config.DEFAULT_CHARSET);
    } catch (Exception e) {
      OffersLog.e("Offers", "Failed to decode offer server url: " + e);
    }

    // If no server could be decoded, use a default.
    if (offerServer == null || offerServer.length() == 0) {
      // Also covers a successful decode that yields an empty string.
      offerServer = Config.OFFERS_SERVER_FALLBACK;
    }

    // The setting offers.server points the session at another server, such as one on this machine.
    offerServer = System.getProperty("offers.server", offerServer);

    // Start downloading offer data.
    offerDownloadController.startDownload(offerServer, storeType, this);

    // Report build details.
    // Logged on every init() through the public API log channel.
    OffersLog.publicAPI("Offers", "*** [Offers] v" + Config.SDK_VERSION + " build " + Config.SDK_BUILD_NUMBER + " (release) ***");
  }

  /**
   * Closes Offers.
   */
  public void closeSession() {
    // Runs first so the GUI controller is still available. It is nulled a few lines below.
    deactivateUI(true);

    // Calling closeSession() a second time, or before init(), throws a NullPointerException on
    // these fields.
    this.offersList.clear();
    this.offersList = null;
    offersDisplayed.clear();
    offersDisplayed = null;
    this.offerTheme = null;
    // After this, every method that calls offerSessionListener.get() throws until init() runs
    // again.
    this.offerSessionListener = null;
    this.offerGUIController = null;

    // Shutdown the receiver.
    this.receiver.shutdown();
    // The receiver is unregistered before its reference is dropped, so no broadcast reaches this
    // session after it closes.
    this.receiver = null;
  }

  /**
   * Attempts to display the Offers UI. Note that if the required disk image isn't downloaded, the
   * UI will not be displayed.
   *
   * @param activity        The activity to display the offers GUI on.
   * @param corner          The overlay position.
   * @param frameInterval   When to release this overlay, if designed to be automatically released.
   */
  public void activateUIOverActivity(Activity activity, OfferSession.OffersCorner corner, OfferSession.OffersFrameInterval frameInterval){
    // The activity is stored and later used as the dialog parent, so null is rejected up front.
    if(activity == null) {
      throw new IllegalArgumentException("Invalid activity specified");
    }

    // Save the activity.
    activityForOfferGui = activity;

    // Check for a UI already active.
    if (isUIActive()) {
      // A repeated activate call is ignored, but the activity saved above still replaces the
      // previous one.
      OffersLog.d("Offers", "UI already active");
    }
    else if (activationTimer != null) {
      // activationTimer is final and null, so this branch is never taken.
      OffersLog.d("Offers", "UI activation timer already active");
    }
    else {
      // Record the parameters in the dictionary.
      HashMap<String, Object> parameters = new HashMap<String, Object>(2);
      // These keys must match the ones read in showUIWithDictionary. A mismatch produces nulls or
      // cast failures there.
      parameters.put("activity", activity);
      parameters.put("corner", corner);
      parameters.put("frameinterval", frameInterval);

      // Run an activation attempted with the supplied parameters.
      attemptUIActivationWithDictionary(parameters);
    }
  }

  /**
   * Attempt to display the GUI with the specified dictionary of parameters, when ready.
   *
   * @param parameters  The parameters for activation.
   */
  private void attemptUIActivationWithDictionary(HashMap<String, Object> parameters) {
    // If the first activation timeout detection interval has expired, we can display the UI.
    if (timeSinceFirstActivationExpired()) {
      // timeSinceFirstActivationExpired always returns true, so the UI is shown immediately.
      showUIWithDictionary(parameters);
    }
    else {
      // Never reached with the current expiry check.
      createActivationTimerWithDictionary(parameters);
    }
  }

  /**
   * Has the time interval since the first activation of the UI expired?
   *
   * @return Always true.
   */
  private boolean timeSinceFirstActivationExpired() {
    // A constant true means there is never any activation delay.
    return true;
  }

  /**
   * Creates an activation timer.  Currently does nothing.
   *
   * @param parameters  Parameters to pass to the activation method after the timer fires.
   */
  private void createActivationTimerWithDictionary(HashMap<String, Object> parameters) {
  }

  /**
   * Stop the activation timer.  Currently does nothing.
   */
  private void stopActivationTimer() {
  }

  /**
   * Returns the remaining time before the first activation detection interval expires.
   *
   * @param  firstActivationTimestamp  The timestamp for the first activation of the UI.
   * @return Always zero.
   */
  private double remainingTimeSinceFirstActivation(Date firstActivationTimestamp) {
    // A constant zero means no time ever remains.
    return 0;
  }

  /**
   * Invoked by the activation timer.  Currently does nothing.
   *
   * @param theTimer The sent timer.
   */
  private void showUIOnTimerCompletion(Timer theTimer) {
  }

  /**
   * Shows the Offers UI, if required.
   *
   * @param parameters	The parameters to be passed to the Offers data.
   *             				Accepted keys are:
   *                        - "activity": 	(Activity) The activity onto which the UI should be overlayed.
   *                        - "corner": 		(OfferSession.OffersCorner) The overlay position.
   *                        - "frameinterval": (OfferSession.OffersFrameInterval) The interval in which the next offer will be released once this one has been put in the top layer.
   */
  private void showUIWithDictionary(HashMap<String, Object> parameters){
    // Retrieve the parameters.
    Activity activity = (Activity)parameters.get("activity");
    // Unchecked casts: a value of the wrong type under this key throws a ClassCastException.
    OfferSession.OffersCorner corner = (OfferSession.OffersCorner)parameters.get("corner");
    // May be null if the caller passed a null frame interval. It is forwarded to the GUI
    // controller unchanged.
    OfferSession.OffersFrameInterval frameInterval = (OfferSession.OffersFrameInterval)parameters.get("frameinterval");

    // Retrieve the offer configuration.
    OfferConfig offerConfig = offerDownloadController.getCurrentOfferConfig();

    // Fetch a telemetry handler.
    OfferGuiTelemetryHandler telemetryHandler = analyticsPostController.getOfferGuiTelemetryHandler();

    // Do we have a shuffle list to refresh?
    if (offerListShufflePending && offerListProvider != null) {
      // Retrieve a new sort order for the offers.
      offersList = offerListProvider.getOffers();

      // Update asset list for new offers.
      updateAssetListForOffers();

      // Mark refresh as completed.
      offerListShufflePending = false;
    }

    // Inform the GUI controller of the frame interval that was specified.
    offerGUIController.setFrameInterval(frameInterval);

    // Activate the UI controller.
    offerGUIController.activateUIOverActivity(activity, offerConfig, offerTheme, corner, this, telemetryHandler);
  }

  /**
   * Updates asset list for updated offer list.
   */
  private void updateAssetListForOffers() {
    // Image bundles are rebuilt for each re-ordered offer that has a provider. Offers without a
    // provider keep their current bundles.
    for (Offer offer: offersList) {
      // Asset list provider?
      AssetListProvider assetListProvider = offer.getAssetListProvider();
      if (assetListProvider != null) {
        // Get the asset list for the offer.
        offer.setImageBundles(assetListProvider.assetListFromOffer(offer));
      }
    }
  }

  /**
   * Deactivates the UI
   *
   * @param immediately Whether the UI should be deactivated immediately.
   */
  public void deactivateUI(boolean immediately) {
    // Erase any cached activity.
    activityForOfferGui = null;

    // Stop any pending activation timers.
    stopActivationTimer();

    // Check for an active UI and deactivate if so.
    if (isUIActive() == false) {
      // The activity and timer are still cleared even when the UI was already inactive.
      OffersLog.d("Offers", "UI already inactive");
    }
    else {
      // Deactivate the UI.
      offerGUIController.deactivateUI(immediately);

      // Mark shuffled list as pending when next I reactivate.
      offerListShufflePending = true;
    }
  }

  /**
   * Returns whether or not the Offers UI is active.
   *
   * @return Whether or not the Offers UI is active.
   */
  public boolean isUIActive(){
    // With activationTimer fixed at null, this always defers to the GUI controller. It throws if
    // called before init() or after closeSession().
    return (activationTimer != null) ? true : offerGUIController.isUIActive();
  }

  /*
    Activity lifecycle methods
   */
  /**
   * Handles the save instance state method of the GUI controller.
   *
   * @param activity The activity calling the method
   * @param savedInstanceState  The saved instance state bundle.
   */
  public void onSaveInstanceState(Activity activity, Bundle savedInstanceState) {
    // Forwarded unconditionally. The restore step depends on the controller writing the
    // "offerUIWasActive" key.
    OffersLog.d("Offers", "onSaveInstanceState");
    offerGUIController.onSaveInstanceState(activity, savedInstanceState);
  }

  /**
   * Handles the restore instance state method of the GUI controller.
   *
   * @param activity The activity calling the method
   * @param savedInstanceState  The saved instance state bundle.
   */
  public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    OffersLog.d("Offers", "onRestoreInstanceState");
    // The GUI is restored only when that key is present, so a bundle saved while inactive does not
    // reopen the UI. A null bundle throws here.
    if (savedInstanceState.containsKey("offerUIWasActive")) {
      OffersLog.d("Offers", "UI was active.  Restoring....");
      offerGUIController.onRestoreInstanceState(activity, savedInstanceState);
    }
  }

  /**
   * Handles the configuration changed method of the GUI controller.
   *
   * @param activity The activity calling the method
   * @param newConfig  The new activity configuration.
   */
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    // Each lifecycle forwarder below requires init() to have run, because offerGUIController is
    // null before it.
    OffersLog.d("Offers", "onConfigurationChanged");
    offerGUIController.onConfigurationChanged(activity, newConfig);
  }

  /**
   * Handles the on pause method of the GUI controller.
   */
  public void onPause() {
    // Called before init() or after closeSession(), this throws a NullPointerException.
    offerGUIController.onPause();
  }

  /**
   * Handles the on resume method of the GUI controller.
   */
  public void onResume() {
    offerGUIController.onResume();
  }

  /*
    OfferGUISession protocol
   */

  /**
   * Indicates whether or not offer data is available for display (so that the GUI knows whether to
   * display or not).
   *
   * @return True if offer data is available.
   */
  @Override
  public boolean offerDataAvailable() {
    // Counts downloaded offers whether or not their images are ready. Throws if offersList is
    // null.
    return offersList.size() > 0;
  }

  /**
   * Returns the number of offers remaining to be displayed in the current offer list.
   *
   *
   * @return The number of offers remaining.
   */
  @Override
  public int remainingNewOffersToDisplay() {
    // Each offer in the list counts once if its ID string is absent from offersDisplayed. For
    // example, 5 offers with 2 displayed returns 3.
    int newOffers = 0;
    boolean offerAlreadyDisplayed;


    // Are there any offers in the list?
    if ((this.offersList != null) && (this.offersList.size() > 0)) {
      // Walk through all the offers in the list, testing the displayed offer IDs against each.
      for (Offer offer : this.offersList) {
        offerAlreadyDisplayed = false;

        // Walk through offer IDs, testing.
        for (String offerID : offersDisplayed) {
          // IDs are compared as strings. A null offer ID throws a NullPointerException here.
          if (offerID.equals(offer.getId().toString())) {
            // This is a previously displayed offer.
            offerAlreadyDisplayed = true;
            break;
          }
        }

        // Is this offer a new one?
        if (!offerAlreadyDisplayed) {
          newOffers++;
        }
      }
    }

    // Return the number of new offers.
    return  newOffers;
  }

  /**
   * Adds the supplied offer id to the array of offers displayed.
   *
   * @param offerId The offer id to add.
   */
  private void addOfferToDisplayedList(String offerId) {
    // A null or empty ID is rejected so it cannot match lookups in hasOfferBeenDisplayed.
    if (offerId == null || offerId.isEmpty())
      throw new IllegalArgumentException("Invalid offer Id specified when adding offer to the displayed list");

    // Re-releasing the same offer adds its ID again.
    offersDisplayed.add(offerId);
  }


  /**
   * Already displayed?
   *
   * @param offerID             The external offer id.
   * @return  True if the offer has already been displayed.
   */
  @Override
  public boolean hasOfferBeenDisplayed(String offerID) {
    // Validate the offer ID.
    if (offerID == null || offerID.isEmpty()) {
      // Rejects the same null and empty IDs that addOfferToDisplayedList refuses to store.
      throw new IllegalArgumentException("Invalid offerId supplied");
    }

    return offersDisplayed.contains(offerID);
  }

  /**
   * Returns the next free and ready to display offer from the station offers prioritised offers
   * list
   *
   * @param displayedOffers             An array of offer IDs for offers which have already been displayed..
   * @return The next offer to be released.
   */
  @Override
  public Offer nextOfferDataFromListUsingFilter(ArrayList<String> displayedOffers) {
    // Validate the offers.
    if (displayedOffers == null) {
      // An empty list is allowed and means nothing has been displayed yet.
      throw new IllegalArgumentException("Null displayedOffers");
    }

    // Are there any offers in the list?
    if (this.offersList.size() > 0) {
      // There are.  Walk though them all, testing the supplied offer IDs to see if they are contained in each.
      boolean offerAlreadyDisplayed;

      // Priority is list order. The first offer not displayed and ready to show wins, and offers
      // that are not ready are skipped.
      for (Offer offer : this.offersList) {
        offerAlreadyDisplayed = false;

        // Walk through offer IDs, testing.
        for (String offerID : displayedOffers) {
          // compareTo returning 0 is string equality. This filters against the caller's list, not
          // offersDisplayed.
          if (offerID.compareTo(offer.getId().toString()) == 0) {
            // This is a previously displayed offer.
            offerAlreadyDisplayed = true;
            break;
          }
        }

        // Is this offer free? (Is it also ready to display?)
        if (!offerAlreadyDisplayed && offer.readyToDisplay()) {
          // Yes, return it as the free offer.
          return offer;

        }

      }
    }

    // We found no free offers, return nil.
    return null;
  }


  /**
   * Returns true when, after skipping displayed offers at the start, the next free offers are
   * ready in an unbroken run of numberOfOffersToTest, or the run reaches the list end. Example:
   * offers [A shown, B ready, C ready] with count 2 gives true. [B ready, C not ready] gives
   * false.
   */
  @Override
  public boolean areOffersWithCountReadyInOrder(Integer numberOfOffersToTest, ArrayList<String> displayedOffers) {
    // Validate the offers.
    if (numberOfOffersToTest == 0) {
      // Zero offers can never count as ready. A null count throws when auto-unboxed here.
      return false;
    }

    // The zero check runs first, so a zero count with a null list returns false instead of
    // throwing.
    if (displayedOffers == null) {
      throw new IllegalArgumentException("Null displayedOffers");
    }

    // Are there any offers in the list?
    Integer offersReadyCount;
    boolean offersReadyInOrder = false;
    offersReadyCount = 0;
    boolean offerAlreadyDisplayed;

    // Throws if offersList is null, that is before init() or after closeSession().
    for (Offer offer : this.offersList) {
      offerAlreadyDisplayed = false;

      // Walk through offer IDs, testing.
      for (String offerID : displayedOffers) {
        if (offerID.compareTo(offer.getId().toString()) == 0) {
          // This is a previously displayed offer.
          offerAlreadyDisplayed = true;
          break;
        }
      }

      // Is this offer free?
      if (!offerAlreadyDisplayed) {
        // It is.  Is it ready to display?
        if (offer.readyToDisplay()) {
          // Increase the count of offers ready.
          offersReadyCount += 1;

          // Is the number of offers ready to display the number we were testing for?
          Offer lastObject = this.offersList.get(this.offersList.size() - 1);
          // equals compares the Integer values. The last element also ends the run, so fewer ready
          // offers than requested can still succeed when they run to the end of the list.
          if (offersReadyCount.equals(numberOfOffersToTest) || lastObject == offer) {
            // It is.  The offers desired so far are ready.
            offersReadyInOrder = true;
            break;
          }
        }
        else {
          // A free offer that isn't ready breaks the sequence.
          break;
        }
      }
      else if (offersReadyCount != 0)
      {
        /* 	The current offer is not the first offer available.
            However, we are testing for a sequence of offers and the one we just found is already displayed,
            so the desired sequence isn't available.
            So, break out of the loop, and return NO. */
        break;
      }
    }

    // Return YES if the desired sequence of offers is available, and NO in all other cases..
    return offersReadyInOrder;
  }

  /**
   * gets the current offer config
   *
   * @return The current offer config, or null if there is no download controller.
   */
  @Override
  public OfferConfig getOfferConfig() {
    // The controller is injected, so this is non-null once init_() has run.
    return offerDownloadController != null ? (offerDownloadController.getCurrentOfferConfig()) : null;
  }

  /*
      OfferDownloadControllerListener callbacks
   */
  @Override
  public void offerDownloadControllerFailed(String aMessage) {
    // Only logged. Offers already in the list stay available.
    OffersLog.w("Offers", "Failed to download offer data: " + aMessage);
  }

  @Override
  public void offerDataUpdatedWithConfig(OfferConfig config) {
    // Any failure here is logged and swallowed so a bad config cannot break the download callback.
    // The one exception is VeltenoDependencyException, which is rethrown below.
    try {

      // Analytics set-up is skipped for a null config, but the GUI controller is still notified
      // below with that null.
      if(config != null && analyticsPostController != null){
        analyticsPostController.offerConfigUpdated(config);

        // Extract the connversionServerUrl from config and create a dictionary for it
        String conversionServerUrlString = config.getConversionServerUrl();
        // Stays null when the config has no conversion server URL. The session start event is then
        // logged with null data.
        HashMap<String, String> data = null;
        if (conversionServerUrlString != null) {
          data = new HashMap<String, String>(1);
          data.put("conversionServerUrl", conversionServerUrlString);
        }

        // Log the session start event.
        analyticsPostController.getAnalyticsPoster().logSessionStartEventWithData(data);

        // Hand the analytics poster to the activation handler.
        offerActivationHandler.setAnalyticsPoster(analyticsPostController.getAnalyticsPoster());
      }

      //inform GUI controller
      offerGUIController.offerDataUpdatedWithConfig(config);
    }
    catch (VeltenoDependencyException annotationException) {
      // Throw up the annotation exception.
      throw annotationException;
    }
    catch (Throwable e) {
      OffersLog.e("Offers", "Exception occurred in offerDataUpdatedWithConfig: " + e);
    }
  }

  /**
   * Duplicates are detected with Offer.equals. Offers arriving after closeSession() are dropped
   * because the list is null.
   */
  @Override
  public void offerDownloaded(Offer offer) {
    if (offersList != null) {
      if (offersList.contains(offer)) {
        // The existing entry is kept and the new instance is discarded.
        OffersLog.d("Offers", "Offer with ID " + offer.getId() + " already exists in stack");
      }
      else {
        offersList.add(offer);
      }
    }
  }

  /**
   * Looks up the owning offer by ID. An image for an offer that is not in the list is only logged.
   */
  @Override
  public void offerImageDownloaded(Long offerId, byte[] imageData, String imageUrl) {
    //attempt to find appropriate offer
    Offer offer = null;
    if (offersList != null) {
      for (Offer o: offersList) {
        // Long.equals returns false for a null offerId, so a null ID falls through to the warning
        // branch.
        if (o.getId().equals(offerId)) {
          offer = o;
          break;
        }
      }
    }

    if (offer != null) {
      // The offer is given the image before the GUI is told to refresh, so the redraw sees the new
      // data.
      offer.imageDownloadedForUrl(context, imageData, imageUrl);
      informOfferGUIOfImageDataUpdate();
    }
    else {
      OffersLog.w("Offers", "Failed to find offer with id " + offerId + " when trying to update image data");
    }
  }


  @Override
  public void offerListProviderDetermined(OfferListProvider offerListProvider) {
    // Takes effect on the next showUIWithDictionary after a deactivation marks a shuffle as
    // pending.
    this.offerListProvider = offerListProvider;
  }

  /**
   * Informs the GUI controller that an item of image download data occurred and that it should
   * update the offers GUI.
   */
  private void informOfferGUIOfImageDataUpdate() {
    // Throws if the controller is null, so an image arriving after closeSession() for an offer
    // still listed would fail here.
    offerGUIController.offerImageDataUpdated();
  }

  /*
    OfferActivationHandler callbacks

    In the case that we want to display a dialog before handing off activation to the handler, we
    display it here.  Doing so requires a proxy context from which to display the dialog, so we use
    a stored activity reference from when the UI client display was initiated.
   */

  /**
   * Displays the appropriate activation dialog.  Called on a background thread.
   *
   * @param dialogType The type of dialog to display.
   * @param offer The notified offer.
   * @param data The offer data.
   */
  @Background
  void displayActivationDialog(OfferActivationHandler.DialogType dialogType, Offer offer, HashMap<String, Object> data){
    // The field is read off the UI thread, and deactivateUI can clear it in the meantime. The
    // UI-thread method checks it again.
    Activity currentActivity = activityForOfferGui;
    doDisplayActivationDialog(currentActivity, dialogType, offer, data);
  }

  /**
   * Displays the appropriate activation dialog.  Must be called on the GUI thread because of the
   * dialog creation requirement to do so.
   *
   * @param currentActivity The current activity to display over.
   * @param dialogType The type of dialog to display.
   * @param offer The notified offer.
   * @param data The offer data.
   */
  @UiThread
  void doDisplayActivationDialog(Activity currentActivity, OfferActivationHandler.DialogType dialogType, Offer offer, HashMap<String, Object> data){
    // Argument checks run on the UI thread after the post, so they are raised there and not at the
    // call site.
    if(offer == null)
      throw new IllegalArgumentException("No offer to display after dialog");

    // This checks the field, not the activity argument captured earlier, so a deactivation after
    // capture skips the dialog.
    if (activityForOfferGui == null)
      return;

    // Only the URL dialog type passes this check, so the branch below is the only builder path.
    if (dialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL)
      throw new IllegalArgumentException("Only URL dialog type supported");

    // Save the offer and data.
    this.offerToDisplayAfterActivationDialog = offer;
    // The offer and data are stored in fields read by the OK handler. A second dialog shown before
    // the first is answered replaces them for both.
    this.offerActivationData = data;

    //create dialog builder
    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

    // Always true after the check above.
    if (dialogType == OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL) {
        builder.setCancelable(true)
            .setTitle("Open Web Page")
            .setMessage("You are about to leave the game to view an offer in the web browser. Would you like to proceed?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Activation happens only on OK. Cancel, back or an outside touch dismiss the
                // dialog without activating.
                offerActivationHandler.activateOffer(offerToDisplayAfterActivationDialog, offerActivationData);
              }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // Routes the Cancel button through the cancel listener.
                dialog.cancel();
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              // Cancelling performs no activation and leaves the saved offer and data in place.
              @Override
              public void onCancel(DialogInterface dialog) {
                //this may be a problem if analytics-related methods are called... these should perhaps go straight through perform activation
                //might also be a problem if the user just needs to have a convenient way to cancel the dialog
                return;
              }
            });
    }

    //show dialog
    AlertDialog dialog = builder.create();
    OffersLog.d("Offers", "Showing activation dialog");
    // Shown over the activity captured on the background thread.
    dialog.show();
  }


  /**
   * Activates the offer with the supplied data.
   *
   * @param offer The offer to be activated.
   * @param data  The data associated with the offer.
   * @throws IllegalArgumentException
   */
  @Override
  public void activateOfferWithData(Offer offer, HashMap<String, Object> data) throws IllegalArgumentException{
    // A null offer is not checked here and throws on the getType call below.
    if(data == null)
      throw new IllegalArgumentException("Invalid data specified for offer");

    OffersLog.d("Offers", "Offer activated with [type " + offer.getType() + "]");

    //do we need to display a dialog before activation?
    OfferActivationHandler.DialogType dialogType = offerActivationHandler.isDialogRequiredForOffer(offer);
    // Any dialog type other than NOT_REQUIRED goes through the dialog path. Only the URL type is
    // displayed there, and other types throw on the UI thread.
    if (dialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_NOT_REQUIRED) {
      // Display the dialog on the background thread.
      displayActivationDialog(dialogType, offer, data);
    }
    else{
      //perform activation.
      offerActivationHandler.activateOffer(offer, data);
    }
  }

  /**
   * Offer was released. (Displayed on screen)
   *
   * @param offer         The offer.
   * @param data     The offer data.
   */
  @Override
  public void offerWasReleasedWithData(Offer offer, HashMap<String, Object> data) {
    // Record the offer as displayed.
    addOfferToDisplayedList(offer.getId().toString());
  }

  /*
    AnnotationsClosedown interface
   */
  @Override public void annotationsClosedown() {
    // Release the properties for the annotated object.
    AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(this, OfferPrivateSession_.class);
  }

  /*
    OfferGUIControllerDelegate interface
   */

  /**
   * Tells the delegate that the session GUI is taking over the view.
   */
  @Override public void guiControllerWillTakeOverScreen() {
    // Retrieve the session listener.
    OfferSessionListener listener = offerSessionListener.get();

    // Make sure it is valid.
    if (listener != null) {
      // Lets the client pause its own rendering while the offer GUI covers the screen.
      listener.pauseDrawing();
    }
  }

  /**
   * Tells the delegate that the session GUI is about to resign control of the view.
   */
  @Override public void guiControllerWillResignScreen() {
    // Retrieve the session listener.
    OfferSessionListener listener = offerSessionListener.get();

    // Make sure it is valid.
    if (listener != null) {
      // Counterpart to pauseDrawing. It is skipped if the client has been collected.
      listener.restartDrawing();
    }
  }

  /**
   * Local class to handle life cycle broadcasts from the overlay.
   *
   *
   */
  private class OfferPrivateSessionBroadcastReceiver extends BroadcastReceiver
  {
    // Weak reference to the callback for notification.
    private final WeakReference<OfferPrivateSession> owner;

    // The context on which the receiver is registered.
    private final Context context;

    /**
     * Registration happens in the constructor, so every instance must be matched by a shutdown()
     * call, or it stays registered with LocalBroadcastManager.
     */
    public OfferPrivateSessionBroadcastReceiver(OfferPrivateSession owner, Context context)
    {
      // Record the owner reference.
      this.owner = new WeakReference<OfferPrivateSession>(owner);

      // Save a reference to the context for this receiver, for use when unregistering.
      this.context = context;

      // Register the receiver.
      LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerBackgroundLayerActive"));
    }

    /**
     * The filter admits only this action, but it is checked again. A null action would throw on
     * equals.
     */
    @Override
    public void onReceive(final Context c, final Intent i)
    {
      // Get the intent's action and process accordingly.
      if (i.getAction().equals("offerBackgroundLayerActive"))
      {
        // Get the owner.  (We hold a weak pointer so it can be nil).
        OfferPrivateSession owner = this.owner.get();
        // The owner is held weakly, so a broadcast after the session is collected is ignored.
        if (owner != null)
        {
          // The intent's "active" extra selects the released or closed callback. It defaults to
          // closed when missing.
          owner.offerBackgroundChanged(i);
        }
      }
    }

    /**
     * Shutdown the receiver.
     */
    public void shutdown() {
      // Unregister all notifications.
      LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
    }
  }
}
