/*
 * Connects native game code to Android services, including Facebook login and Graph requests,
 * Flurry analytics, alert prompts, alarm notifications, an offers overlay and terms screen, Google
 * Play price lookup and Samsung in-app purchases. Native code calls the public methods with a
 * JSONObject of parameters, and most results go back through
 * AndroidNDKHelper.SendMessageWithParameters under a named callback such as onPromptDismiss or
 * onPayment. setActivity must run before nearly every method, because dialogs, intents, alarms and
 * billing calls all go through the stored activity. offerSession, terms and mService are supplied
 * from outside, and initializeSamsungIap must run before the Samsung list or payment calls. The
 * static fields billingAvailable and currencyEarnedFromAds hold state that static accessors read.
 */
package com.braravia.pixeltesting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.velteno.liboffers.OfferSession;
import com.velteno.libterms.Terms;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.samsung.android.sdk.iap.lib.helper.SamsungIapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetItemListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ItemVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.soomla.store.billing.IabResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Samsung IAP listener: getItemList and startPayment receive this, so their
 * results come back to onGetItem and onPayment below.
 */
public class NDKReceiver implements OnPaymentListener, OnGetItemListener {

	/**
	 * Assigned from outside; activateUI and deactivateUI dereference it, and shutdownOffers sets
	 * it back to null.
	 */
	public OfferSession offerSession;
	/**
	 * Set to true by adFinishedReceived; nothing in this class resets it.
	 */
	public boolean currencyDeposited = false;
	Terms terms;
	public void setTerms(Terms terms) { this.terms = terms;}
	public Terms getTerms() { return terms;}

	/**
	 * Bound Google Play billing service supplied from outside; getSkuDetails returns null while it
	 * is still null.
	 */
	public IInAppBillingService mService;
	
	/**
	 * Becomes true only after a SKU query returns a response code outside 3 to 6, and nothing here
	 * sets it back to false.
	 */
	static boolean billingAvailable = false;
	
	String applicationKey = "YOUR_APP_KEY";
	String applicationUserId = "asdfasdf";
	
	public static boolean adsAvailable = false;
	/**
	 * Static ad reward total; redeemCurrency reports it and then resets it to zero.
	 */
	public static int currencyEarnedFromAds = 0;
	
	final int PRODUCTION	= 0;
	final int TEST_SUCCESS	= 1;
	final int TEST_FAILURE	= -1;
	
    static final String TAG = "cocos2d-x"; // Tag for Android logcat
    
    /**
     * Parameter keys that showDialogBox reads, in this order, inside a single try block.
     */
    static final String DIALOG_POSITIVE_BUTTON = "dialog_positive_button";
    static final String DIALOG_NEGATIVE_BUTTON = "dialog_negative_button";
	static final String DIALOG_TITLE = "dialog_title";
	static final String DIALOG_MESSAGE = "dialog_message";
	static final String DIALOG_KEYBOARD = "dialog_keyboard";
	
	private static final int DLG_EXAMPLE1 = 0;
	private static final int TEXT_ID = 0;
	/**
	 * Keys of the payload sent with onPromptDismiss.
	 */
	static final String POSITIVE_TAPPED_KEY = "positiveTapped";
	static final String INPUT_STRING_KEY = "inputString";
	
	static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	static final String FLURRY_LOG_MAP_KEY = "log_map";
	static final String FLURRY_LOG_STRING_KEY = "log_string";
	
	/**
	 * Used twice: as the key of the SKU array in the native parameters, and as the key Google Play
	 * expects in the getSkuDetails query bundle.
	 */
	static final String ITEM_ID_KEY = "ITEM_ID_LIST";
	
    /**
     * Message names the native side listens for.
     */
    static final String SESSION_STATE_CHANGE = "onSessionStateChange";
    static final String ME_REQUEST_COMPLETE = "onMeRequestComplete";
    static final String SESSION_OPENED = "sessionOpened";
   
    /**
     * Required by nearly every method; stays null until setActivity is called.
     */
    private Activity activity;
    
    public NDKReceiver() {
    }
    
    public Activity getActivity() {
        return activity;
    }    
    public void setActivity(Activity actvty) {
        activity = actvty;
    }    

    public static String toUpperCase(String s) {
    	return s.toUpperCase();
    }
    
    public static String toLowerCase(String s) {
    	return s.toLowerCase();
    }
    
    /**
     * If an active session is already open, it sends sessionOpened straight away without calling
     * the status callback; otherwise it opens a session that reports each state change through
     * onSessionStateChange.
     */
    public void login (final JSONObject params) {
    	Log.d(TAG, "public void login(final JSONObject prms)");
    	print("sanity test");

    	Session.StatusCallback statusCallBackFunction = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				print("callback session " + session + " state " + stateToString(state) + " exception " + exception);
				NDKReceiver.this.onSessionStateChange(session, state, exception);			
			}
    	};
    	
    	
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
        	print("Java login() session: " + stateToString(session.getState()));
            sessionOpened();
        } else {
            // The true argument lets the login UI appear when no token is cached. The three
            // permissions are requested up front.
            Session.openActiveSession(getActivity(), true, Arrays.asList("public_profile", "email", "user_friends"), statusCallBackFunction);
        }
    }

    public void checkForCachedSession(final JSONObject params) {
    	// Returns null when no cached token exists, which becomes cachedSessionAvailable 0; any
    	// session returned gives 1.
    	Session session = Session.openActiveSessionFromCache(getActivity());
    	
    	JSONObject sessionValidJsonObject = new JSONObject();
 		try {
 			sessionValidJsonObject.put("cachedSessionAvailable", ((session == null)?0:1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("onFinishCheckCachedSession", sessionValidJsonObject);
    }
  
    /**
     * Clearing the token as well as closing the session means the next login needs the full login
     * flow again. No message is sent back to native code.
     */
    public void closeSession(final JSONObject params) {
    	print("public void logout(final JSONObject params)");

    	Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    public void meRequest(final JSONObject params) {
    
    	print("merequest called");
    	Session session = Session.getActiveSession();
    	// The request below is still built and run even when the session is null; this branch only
    	// logs.
    	if (session == null) {
    		print("session is null!");
    	} else {
    		print("sessionstate: " + stateToString(session.getState()));
    	}
    	
    	Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback(){

			@Override
			public void onCompleted(GraphUser user, Response response) {
				// Only a non-null user produces onMeRequestComplete, carrying the user's raw Graph
				// JSON, so native code gets no message when the user is null.
				if (user != null) {
					Log.d(TAG, "name: " + user.getName() + " id: " + user.getId() + " try ME_REQUEST_COMPLETE");
		            AndroidNDKHelper.SendMessageWithParameters(ME_REQUEST_COMPLETE, user.getInnerJSONObject());
				} else {
					print("User is null!");
				}
				if (response.getError() != null) {
					print("response: " + response.getError().getErrorMessage());
				}
			}
    		
    	});
    	// Pins the request to Graph API version v1.0.
    	meRequest.setVersion("v1.0");
    	meRequest.executeAsync();
    }
    
    
    public void executeGraphPathRequest(final JSONObject params) {
    	print("executeGraphPathRequest(" + "final JSONObject params): " + params.toString());
    	Session session = Session.getActiveSession();
    	// Expects params with a graphPath string and a fields array; with no session or no params,
    	// nothing is sent.
    	if (session != null && params != null) {
    		String graphPath = null;
    		JSONArray fields = null;

    		try {
    			graphPath = params.getString("graphPath");
    			fields = params.getJSONArray("fields");
    		} catch (JSONException e) {
				e.printStackTrace();
			}
    		// If graphPath is missing, getString throws before fields is read, and the request is
    		// skipped.
    		if (graphPath != null) {
    	    	Request installedFriends = Request.newGraphPathRequest(session, graphPath, new Request.Callback(){

    				@Override
    				public void onCompleted(Response response) {
    					print("graph path bundle params test: " + response.getGraphObject());
    		            // Sends null when the response carries no graph object, so native code
    		            // must handle a null payload.
    		            AndroidNDKHelper.SendMessageWithParameters("onFriendsWithAppComplete", 
    		            		(response == null || response.getGraphObject() == null)?null:response.getGraphObject().getInnerJSONObject());
    				}
    	    	});
    			// For example, fields ["id","name"] become "id,name" in the fields query
    			// parameter.
    			String fieldString = join(fields, ",");
    			print("fieldString: " + fieldString);
    			Bundle fieldsBundle = new Bundle();
    			fieldsBundle.putString("fields", fieldString);
    			installedFriends.setParameters(fieldsBundle);
    			installedFriends.setVersion("v1.0");
    			installedFriends.executeAsync();
    		}
    	} else {
    		print("No Facebook session active. Are you logged in to Facebook?");
    	}
    	
    }
    
    private void onSessionStateChange(Session session, SessionState state,
            Exception exception) {
    	print("Java onSessionStateChange: state: " + stateToString(state));

    	JSONObject stateJson = stateToJson(state);
        // Every state change is forwarded as JSON, including closed and failed states.
        AndroidNDKHelper.SendMessageWithParameters(SESSION_STATE_CHANGE, stateJson);

    	if (!session.isOpened()) {
    		print("Java onSessionStateChange: session not open");    		
    	}
    }

    private void sessionOpened() {
        AndroidNDKHelper.SendMessageWithParameters(SESSION_OPENED, null);
    }
    
    /**
     * Any state not listed here maps to an empty string.
     */
    private String stateToString(SessionState state) {
    	String stateString = "";
        if (state == SessionState.CREATED) {
        	stateString = "CREATED";
        } else if (state == SessionState.CREATED_TOKEN_LOADED) {
        	stateString = "CREATED_TOKEN_LOADED";
        } else if (state == SessionState.OPENING) {
        	stateString = "OPENING";
        } else if (state == SessionState.OPENED) {
        	stateString = "OPENED";
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
        	stateString = "OPENED_TOKEN_UPDATED";
        } else if (state == SessionState.CLOSED) {
        	stateString = "CLOSED";
        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
        	stateString = "CLOSED_LOGIN_FAILED";
        } 
        return stateString;
    }

    /**
     * Produces an object such as {"state":"OPENED"}.
     */
    private JSONObject stateToJson(SessionState state) {
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("state", stateToString(state));
		} catch (Exception e) {
			print(e.getStackTrace().toString());
		}
		return jsonObject;
    }
    
    private String join(JSONArray stringJsonArray, String delimeter) {
    	String joinedString = "";

    	// The delimiter goes before every element except the first, so ["a","b","c"] gives
    	// "a,b,c". An element that fails getString throws before its delimiter is added.
    	for (int i = 0; i < stringJsonArray.length(); ++i) {
    		try {
				String tmpString = stringJsonArray.getString(i);
				if (i > 0) {
					joinedString += delimeter;
				}
				joinedString += tmpString;
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return joinedString;
    }
    
	private static void print(String logString) {
		Log.d(TAG, logString);
	}

	// FLURRY ANALYTICS >>>
	public void onStartSession(final JSONObject params) {
		FlurryAgent.onStartSession(activity, FLURRY_API_KEY);
	}
	
	public void onEndSession(final JSONObject params) {
	    FlurryAgent.onEndSession(activity);
	}

	/**
	 * A missing log_string logs the event under an empty name, and a missing or invalid log_map
	 * falls back to an empty map. Each key is handled on its own.
	 */
	public void logEvent(final JSONObject params) {
		String log_string;
		try {
			log_string = params.getString(FLURRY_LOG_STRING_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
			log_string = "";
		}
		
		Map<String, String> logMap;
		try {
			JSONObject logJSONMap = params.getJSONObject(FLURRY_LOG_MAP_KEY);
			logMap = toMap(logJSONMap);
		} catch (JSONException e) {
			e.printStackTrace();
			logMap = Collections.emptyMap();
		}

		FlurryAgent.logEvent(log_string, logMap);
	}
	
	/**
	 * Every value must be a JSON string, because the cast to String throws ClassCastException for
	 * numbers, booleans or nested objects. JSONException is passed on to the caller.
	 */
	public static Map<String, String> toMap(JSONObject object) throws JSONException {
	    Map<String, String> map = new HashMap<String, String>();
	    Iterator<String> keys = object.keys();
	    while (keys.hasNext()) {
	        String key = keys.next();
	        map.put(key, (String)object.get(key));
	    }
	    return map;
	}

	// << FLURRY ANALYTICS
	
	
	
	// method that displays a dialog box that has two buttons, with a text box for users to enter optional strings
	public void showDialogBox(final JSONObject params) {
		// Defaults used for any key that is not read before a JSONException.
		String title = "Title";
		String message = "Message";
		String positive_button = "OK";
		String negative_button = "Cancel";
		int dialog_keyboard = InputType.TYPE_CLASS_NUMBER;
		
		// optString returns an empty string when the key is absent. Any non-empty value gives a
		// plain prompt with no text field.
		final String plainDialog = params.optString("plain_dialog");	// we just need a prompt with no text input
		
		print("showDialogBox: " + params);
		
		// All reads share one try block, so the first missing key stops the rest. If
		// dialog_message is missing, for example, the title is applied but the message, both
		// buttons and the keyboard keep their defaults.
		try {
			title = params.getString(DIALOG_TITLE);
			message = params.getString(DIALOG_MESSAGE);
			positive_button = params.getString(DIALOG_POSITIVE_BUTTON);
			negative_button = params.getString(DIALOG_NEGATIVE_BUTTON);
			dialog_keyboard = params.getInt(DIALOG_KEYBOARD);
		} catch (JSONException e) {
			print(e.getStackTrace().toString());
		}

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		final EditText input = new EditText(activity);
		
		// The EditText is always created but is attached only for input dialogs; dialog_keyboard
		// is an InputType value such as TYPE_CLASS_NUMBER.
		if (plainDialog.isEmpty()) {
			input.setId(TEXT_ID);
			input.setInputType(dialog_keyboard);
			alertBuilder.setView(input);
			print("showDialogBox getting user input");
		} else {
			print("showDialogBox not getting user input.");
		}

		//  callback that runs after a dialog is dismissed
		final DialogInterface.OnClickListener promptClickListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	      		boolean positiveTapped = whichButton == DialogInterface.BUTTON_POSITIVE;
	    		String inputString = "";
	    		// A plain dialog always reports an empty inputString, because its EditText was
	    		// never shown.
	    		if (plainDialog.isEmpty()) {
		    		inputString = input.getText().toString();
	    		}
	            JSONObject paramList = new JSONObject();
	            try {
	            	paramList.put(POSITIVE_TAPPED_KEY, positiveTapped);
	            	paramList.put(INPUT_STRING_KEY, inputString);
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
	            print("Prompt result: " + ((positiveTapped) ? "positive" : "negative"));
	            AndroidNDKHelper.SendMessageWithParameters("onPromptDismiss", paramList);
	        }
	    };
	    alertBuilder.setPositiveButton(positive_button, promptClickListener);
	    alertBuilder.setNegativeButton(negative_button, promptClickListener);

	    alertBuilder.show();
	}
	
	
	 /**
	  * timeFire must follow yyyy-MM-dd HH:mm:ss and is read in the device's default time zone.
	  * requestCode is a numeric string that identifies the alarm. A parse failure is logged and no
	  * alarm is set, while JSON errors are passed to the caller.
	  */
	 public void setNotification(final  JSONObject prms)throws JSONException
	    {
	    	Log.v("Notificaitons cocos", "Notifications Passed params are : "+prms.toString());
	    	
	    	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    	try {
	    		Date timeFire = format.parse(prms.getString("timeFire")); // start time

	    		Intent myIntent = new Intent(getActivity(), MyReceiver.class);
	    		myIntent.putExtra("Message", prms.getString("message"));
	    		// Because of FLAG_UPDATE_CURRENT, a second call with the same requestCode reuses
	    		// the PendingIntent and updates its message extra, so the new set call replaces
	    		// the earlier alarm.
	    		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(prms.getString("requestCode")), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
	    		// A one-shot wall-clock alarm that wakes the device and broadcasts to MyReceiver
	    		// at timeFire.
	    		alarmManager.set(AlarmManager.RTC_WAKEUP,  timeFire.getTime(), pendingIntent); // start time

	    		Log.v("Notificaitons cocos", "Notification that is set : "+format.format(timeFire)+" "+ prms.getString("message") +" is Not Repeating");
	    	} catch (ParseException e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	 /**
	  * Cancels by rebuilding a matching PendingIntent. Intent matching ignores extras, so the
	  * receiver class and requestCode decide which alarm is cancelled, and message must still be
	  * present because getString requires it.
	  */
	 public void removeNotification(final JSONObject prms)throws JSONException
	    {
	    	Log.v("Notificaitons cocos", "Notifications to be cancel are : "+prms.toString());

	    	AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

	    	Intent myIntent = new Intent(getActivity(), MyReceiver.class);
	    	myIntent.putExtra("Message", prms.getString("message"));
	    	PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(prms.getString("requestCode")), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	try {
				alarmManager.cancel(pendingIntent);
			} catch (Exception e) {
				Log.e("Notificaitons cocos", "AlarmManager update was not canceled. " + e.toString());
			}

	    }
	
	

	public void showTermsUI(final JSONObject params) {
		print("showTermsUI(JSONObject params)");
		// terms must have been set through setTerms first.
		Intent intent = terms.intentForTermsDialogActivity();

		getActivity().startActivity(intent);
	}
	
	/**
	 * Static, and it returns its result directly instead of sending a message. It reads and then
	 * zeroes the total, so each amount is reported once: with 50 earned, the call returns
	 * {"currencyEarned":50} and the next call returns 0.
	 */
	public static JSONObject redeemCurrency(final JSONObject params) {
		print("redeemCurrency(JSONObject params)");
		JSONObject currencyParams = new JSONObject();
		try {
			currencyParams.put("currencyEarned", currencyEarnedFromAds);
			currencyEarnedFromAds = 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return currencyParams;
	}
	
	public void adFinishedReceived(final JSONObject params) {
		print("adFinishedReceived" );
		currencyDeposited = true;
		
	}

	
	public void activateUI(final JSONObject params) {
		print("activateUI" );		
		// Shows the offers overlay over the current activity, anchored at the top right with the
		// low frame interval.
		offerSession.activateUIOverActivity(getActivity(), OfferSession.OffersCorner.OFFERS_CORNER_TOP_RIGHT, OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
	}
	
	public void deactivateUI(final JSONObject params) {
		offerSession.deactivateUI();
	}

	/**
	 * Closes the offers session and drops the reference; activateUI and deactivateUI need a new
	 * offerSession after this.
	 */
	public void shutdownOffers() {
		offerSession.closeSession();
		offerSession = null;
	}
	
	public void getLocalizedPrices(final JSONObject params) {
		print("getLocalizedPrices");
		
		// run the localized price request on a separate thread to improve UI performance
		final Handler handler = new Handler( Looper.getMainLooper() );
		Thread thread = new Thread(new Runnable() {
			public void run() {
				 // Blocking billing calls run here, off the UI thread.
				 final JSONObject localizedPrices = getLocalizedPricesBlocking(params);
				 handler.post(new Runnable() {
					 public void run() {
						// when the call is finished process data on the UI thread - this will cause callback in C++ to be run.
						AndroidNDKHelper.SendMessageWithParameters("onGetLocalizedPricesFinish", localizedPrices);						
					}
				 });
			}
		});
		thread.start();
	}

	/**
	 * Returns a map from productId to the localized price string, for example {"sku1":"$0.99"}.
	 * SKUs that Google Play does not return, or that fail to parse, are simply left out.
	 */
	JSONObject getLocalizedPricesBlocking(final JSONObject params) {
		ArrayList<String> skuList = new ArrayList<String>();
		JSONObject localizedPrices = new JSONObject();

		// extract the item ids from the params so we can search Google Play for the ids.
		try {
			// A missing ITEM_ID_LIST leaves skuList empty.
			JSONArray idList = params.getJSONArray(ITEM_ID_KEY);
			for (int i = 0; i < idList.length(); ++i) {
				skuList.add(idList.getString(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(ITEM_ID_KEY, skuList);     
		
		// getSkuDetails refuses more than 20 SKUs per call, so the list is queried in chunks of at
		// most 20.
		ArrayList<ArrayList<String>> splitArrays = splitArrayList(skuList, 20); // split into multiple arrays if ids passed is greater than 20
		for (ArrayList<String> skusList : splitArrays) {
			Bundle skuDetails = getSkuDetails(skusList);

			// A null bundle, from a missing service or a RemoteException, skips that chunk, and
			// the other chunks still go through.
			if (skuDetails != null) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				if (responseList != null) {
					for (String thisResponse : responseList) {
						JSONObject object;
						String sku, price;
						try {
							object = new JSONObject(thisResponse);
							sku = object.getString("productId");
							price = object.getString("price");
							localizedPrices.put(sku, price);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return localizedPrices;
	}
	
	/**
	 * Returns the raw response bundle, or null when mService is unset or the remote call throws.
	 * More than 20 SKUs throws IllegalArgumentException.
	 */
	Bundle getSkuDetails(ArrayList<String> skuList) {
		print("Bundle getSkuDetails skulist: " + skuList);
		Bundle skuDetails;
		
		if (mService == null) {
			skuDetails = null;
			print("mService null. Cannot get sku details.");
		} else {
			if (skuList.size() > 20) {
				throw new IllegalArgumentException("Cannot retrieve sku information for more than 20 items at a time.");
			}
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList(ITEM_ID_KEY, skuList);
			
			skuDetails = null;
	
			try {
				// The 3 passed first is the billing API version.
				skuDetails = mService.getSkuDetails(3, getActivity().getPackageName(), "inapp", querySkus);
				int response = skuDetails.getInt("RESPONSE_CODE");
				
				print("packageName() " + getActivity().getPackageName());
				// Codes 3 to 6 are only logged; any other code, including 0, marks billing as
				// available.
				if (response == 3) {
					print("Billing api version not supported for the type requested. Google Play not updated, not available, or user not signed in to Google Play.");
				} else if (response == 4) {
					print("item unavailable for purchase");
				} else if (response == 5) {
					print("dev error. Invalid arguments or application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
				} else if (response == 6) {
					print("error during API action");
				} else {
					print("Get price response: " + IabResult.getResponseDesc(response));
					billingAvailable = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return skuDetails;
	}
	
	/**
	 * Static, so native code can query it directly; it stays false until at least one SKU query
	 * has succeeded.
	 */
	public static boolean isBillingAvailable() {
		print("isBillingAvailable " + billingAvailable);
		return billingAvailable;
	}
	
	<T> ArrayList<ArrayList<T>> splitArrayList(ArrayList<T> arrayToSplit, int maxLengthPerArray) {
		// With 45 items and a maximum of 20, 45/20 + 1 gives 3 lists holding 20, 20 and 5 items. A
		// size that is an exact multiple gives an empty last list: 40 items give 20, 20 and an
		// empty one.
		int numOfArrays = (arrayToSplit.size()/maxLengthPerArray) + 1;
		ArrayList<ArrayList<T>> splitArrays = new ArrayList<ArrayList<T>>(numOfArrays);

		print("arrayToSplit size: " + arrayToSplit.size() + " lenPerArray: " + maxLengthPerArray);
		for (int i = 0; i < numOfArrays; ++i) {
			splitArrays.add(new ArrayList<T>());
		}
		for (int i = 0; i < arrayToSplit.size(); ++i) {
			// Integer division picks the chunk, so index 25 with a maximum of 20 lands in list 1.
			ArrayList<T> eachArrayList = splitArrays.get(i/maxLengthPerArray);
			eachArrayList.add((arrayToSplit.get(i)));
		}
		
		return splitArrays;
	}
	
    public void finish(final JSONObject params) {
    	print("finish(" + "final JSONObject params)");
    	getActivity().finish();
    }
	
    /**
     * A missing url key is only logged. FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    public void openURL(final JSONObject params) {
    	print("openURL(" + "final JSONObject params) " + params);
    	
    	try {
    		String url = params.getString("url");
			Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    		getActivity().startActivity(browseIntent);
    		
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /* Start Samsung Item Purchase */
    SamsungIapHelper samsungIapHelper;
    
    /**
     * Must run before getSamsungItemList and buySamsungInAppPurchase, which use samsungIapHelper.
     * IAP_MODE defaults to 0 when absent.
     */
    public void initializeSamsungIap(final JSONObject params) {
       	print("initializeSamsungIap");
        int IAP_MODE = 0;
		try {
			IAP_MODE = params.getInt("IAP_MODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		print("initializeSamsungIap IAP_MODE: " + IAP_MODE);
    	samsungIapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);    	
    }
    
    public void getSamsungItemList(final JSONObject params) {
    	int IAP_MODE = 0;
    	String groupId = "";
        int startnum=0;
        int endnum=0;
        
		// All keys share one try block, so a missing GROUP_ID leaves the rest at their defaults of
		// 0 and an empty string.
		try {
			groupId = params.getString("GROUP_ID");
			startnum = params.getInt("STARTNUM");
			endnum = params.getInt("ENDNUM");
			IAP_MODE = params.getInt("IAP_MODE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		print("getSamsungItemList groupid " + groupId + " IAP_MODE " + IAP_MODE);
		// The request runs asynchronously, and the result arrives in onGetItem because this is
		// passed as the listener.
		samsungIapHelper.getItemList(groupId, startnum, endnum, "10", IAP_MODE, this); 
    }
    
    public void buySamsungInAppPurchase(final JSONObject params) {
    	print("buySamsungInAppPurchase");
    	try {
			// Payment results arrive in onPayment. A missing GROUP_ID or ITEM_ID is only logged,
			// and no payment starts.
			samsungIapHelper.startPayment(params.getString("GROUP_ID"), params.getString("ITEM_ID"), true, this);
			print("GROUP_ID " + params.getString("GROUP_ID") + " ITEM_ID " + params.getString("ITEM_ID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
    }
    
	@Override
	public void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> itemList) {
		print("onGetItem error " + errorVo.dump());
		JSONObject productsJsonObject = new JSONObject();
		JSONArray productsArray = new JSONArray();
		
		if (itemList != null) {
			for(ItemVo itemVo : itemList) {
				JSONObject iapProduct = new JSONObject();
				try {
					iapProduct.put("productIdentifier", itemVo.getItemId());
					iapProduct.put("name", 	itemVo.getItemName());
					iapProduct.put("description", itemVo.getItemDesc());
					iapProduct.put("price", itemVo.getItemPrice());
					iapProduct.put("currencyUnit", itemVo.getCurrencyUnit());
					iapProduct.put("priceString", itemVo.getItemPriceString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				productsArray.put(iapProduct);
			}
			try {
				productsJsonObject.put("products", productsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null item list is sent to native code as a null payload instead of an empty
			// products array.
			productsJsonObject = null;
		}
		print("onGetItem3 returnparams: " + productsJsonObject);
		AndroidNDKHelper.SendMessageWithParameters("onGetItem", productsJsonObject);		
	}
	
	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
		JSONObject params = new JSONObject();
		try {
			JSONObject iapProduct = new JSONObject();
			if (purchaseVo != null) {
				print("onPayment" + purchaseVo.dump() + " error " + errorVo );
				
				iapProduct.put("productIdentifier", purchaseVo.getItemId());
				iapProduct.put("name", 	purchaseVo.getItemName());
				iapProduct.put("description", purchaseVo.getItemDesc());
				iapProduct.put("priceString", purchaseVo.getItemPriceString());
				iapProduct.put("price", purchaseVo.getItemPrice());
				iapProduct.put("currencyUnit", purchaseVo.getCurrencyUnit());
	
				params.put("product", iapProduct);
			}

			JSONObject error = new JSONObject();
			error.put("errorCode", errorVo.getErrorCode());
			error.put("description", errorVo.getErrorString());
			error.put("extraDescription", errorVo.getExtraString());
			params.put("error", error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        AndroidNDKHelper.SendMessageWithParameters("onPayment", params);		
	}

	/* End Samsung Item Purchase */

}
