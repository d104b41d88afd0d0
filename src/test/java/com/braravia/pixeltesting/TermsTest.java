/*
 * Runs the terms flow against a local TermsServer: the Template activity downloads a terms config
 * from the URL in the "terms.server" system property, the game opens the terms screen with a
 * showTermsUI message, and the test accepts at a chosen age and checks what SharedData, shared
 * preferences and the TermsNDKWrapper callbacks recorded. The test observes the TermsObservable
 * singleton, so update records whether a download succeeded, and awaitDownload polls either that
 * flag or the stored config. Each test gets a new server and has the server, the observer and any
 * activity removed afterwards.
 */
package com.braravia.pixeltesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easyndk.classes.AndroidNDKHelper;
import com.velteno.libterms.R;
import com.velteno.libterms.TermsNDKWrapper;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.Restlet.TermsConfigRestletServiceController;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.libterms.ui.TermsTextIntentProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import termsserver.TermsServer;

@RunWith(RobolectricTestRunner.class)
public class TermsTest implements Observer {
    private TermsServer server;
    private ActivityController<Template> app;
    private Template activity;
    /**
     * Null means no download result has been reported yet.
     */
    private Boolean downloadSucceeded;

    @Before
    public void startServer() throws Exception {
        server = new TermsServer(new File("stubs/termsserver/termsconfig.json"), 0);
        // TermsObservable is a singleton shared across tests, so the observer is removed again in
        // stopServer; otherwise a later test's downloads would still reach this instance.
        TermsObservable.getInstance().addObserver(this);
    }

    @After
    public void stopServer() {
        TermsObservable.getInstance().deleteObserver(this);
        // Resets the property before this test's server is stopped, so later activities are not
        // pointed at it.
        System.setProperty("terms.server", "http://localhost:9");
        server.stop();
        // The last test never builds an activity, so app can still be null here.
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    @Override
    public void update(Observable observable, Object event) {
        // The event argument is ignored; the result is read from the singleton.
        downloadSucceeded = TermsObservable.getInstance().getDownloadWasSuccessful();
    }

    private boolean downloaded() {
        // A fresh SharedData loaded from storage shows what was really persisted, not what one
        // instance holds in memory.
        SharedData stored = new SharedData(activity);
        stored.loadStoredConfig();
        return stored.getLastTermsConfig() != null;
    }

    private void startAppAndAwaitDownload(String serverUrl, boolean success) throws Exception {
        // Set before the activity is built, since the test expects the activity to start its
        // download as it is created.
        System.setProperty("terms.server", serverUrl);
        app = Robolectric.buildActivity(Template.class).setup();
        activity = app.get();
        awaitDownload(success);
    }

    private void awaitDownload(boolean success) throws Exception {
        // Waits up to 500 times 10 ms, about five seconds. When success is expected it waits for a
        // stored config; otherwise it waits for any reported result. On timeout it just returns
        // and the assertions that follow fail.
        for (int i = 0; i < 500 && (success ? !downloaded() : downloadSucceeded == null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private TermsActivity openTermsFromGame() throws Exception {
        JSONObject message = new JSONObject();
        message.put("calling_method_name", "showTermsUI");
        message.put("calling_method_params", new JSONObject());
        AndroidNDKHelper.RecieveCppMessage(message);
        ShadowLooper.idleMainLooper();
        // The showTermsUI call is expected to start an activity; its intent is used to build the
        // TermsActivity under test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
    }

    private void acceptAtAge(TermsActivity dialog, int age) {
        ((SeekBar) dialog.findViewById(R.id.velteno_ageSeekBar)).setProgress(age);
        // The age is set on the seek bar first, so the accept records that age.
        dialog.findViewById(R.id.velteno_acceptButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String firstLink(TermsActivity dialog) {
        Spanned label = (Spanned) ((TextView) dialog.findViewById(R.id.velteno_iAcceptLabel)).getText();
        // The first URL link in the accept label is the terms link the user is shown first.
        return label.getSpans(0, label.length(), URLSpan.class)[0].getURL();
    }

    private String userAgeCompliance() {
        // Null when no accept has written the value yet.
        return activity.getSharedPreferences("velteno", Context.MODE_PRIVATE).getString("userAgeCompliance", null);
    }

    @Test
    public void downloadedTermsAreShownAndTheAcceptIsStoredAndReported() throws Exception {
        startAppAndAwaitDownload(server.getUrl(), true);
        assertTrue(activity.termsWrapper.ageVerificationPendingDialogDisplayCallbackCalled());
        SharedData stored = new SharedData(activity);
        stored.loadStoredConfig();
        assertEquals("US", stored.getCountryCode());

        TermsActivity dialog = openTermsFromGame();
        // The link carries the en/us path from the downloaded config.
        assertEquals("https://terms.example/en/us/tos", firstLink(dialog));
        acceptAtAge(dialog, 20);

        assertTrue(dialog.isFinishing());
        stored.loadStoredConfig();
        assertEquals(Integer.valueOf(20), stored.getAgeOfUserOnAccept());
        // Version 3 is the version in the server's config file.
        assertEquals(Integer.valueOf(3), stored.getVersionUserAccepted());
        assertEquals(Boolean.TRUE, stored.getHasAcceptedOnFirstRun());
        assertEquals("over", userAgeCompliance());
        assertTrue(activity.termsWrapper.ageVerificationCriteriaMetCallbackCalled());
    }

    @Test
    public void failedDownloadFallsBackToTheAppsOwnTermsAndAnUnderAgeAcceptIsReported() throws Exception {
        // The /missing path makes the download fail, so the app falls back to its own terms.
        startAppAndAwaitDownload(server.getUrl() + "/missing", false);
        assertEquals(Boolean.FALSE, downloadSucceeded);

        TermsActivity dialog = openTermsFromGame();
        // The fallback link has no language or country path.
        assertEquals("https://terms.example/tos", firstLink(dialog));
        // Age 10 is stored as "under" and fires the criteria-not-met callback instead of the met
        // one.
        acceptAtAge(dialog, 10);

        assertEquals("under", userAgeCompliance());
        assertTrue(activity.termsWrapper.ageVerificationCriteriaNotMetCallbackCalled());
        assertFalse(activity.termsWrapper.ageVerificationCriteriaMetCallbackCalled());

        // A pre-COPPA game waits for the config before it hears; it hears when the config fails.
        downloadSucceeded = null;
        TermsNDKWrapper preCoppa = new TermsNDKWrapper();
        preCoppa.initTerms(true);
        // downloadSucceeded was reset to null just before, so this waits for the new wrapper's own
        // report, not the earlier one.
        awaitDownload(false);
        assertTrue(preCoppa.ageVerificationCriteriaNotMetCallbackCalled());
    }

    @Test
    public void onlyTheTermsOfTheNewestActivityHearTheAccept() throws Exception {
        startAppAndAwaitDownload(server.getUrl(), true);
        Template first = activity;
        // The first activity is destroyed before the second is built, so only the second one's
        // terms may receive the accept.
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(Template.class).setup();
        activity = app.get();
        acceptAtAge(openTermsFromGame(), 20);
        assertTrue(activity.termsWrapper.ageVerificationCriteriaMetCallbackCalled());
        assertFalse(first.termsWrapper.ageVerificationCriteriaMetCallbackCalled());
    }

    @Test
    public void theConfigCanBeAskedForAgainAndADocumentWithNoLinkStillGivesAnIntent() {
        TermsConfigRestletServiceController client = new TermsConfigRestletServiceController();
        client.initialiseWithURL(server.getUrl());
        for (int i = 0; i < 2; i++) {
            // Two downloads through one client both return version 3, so the client can be asked
            // again.
            assertEquals(Integer.valueOf(3), client.downloadConfig("US", 0, "sdk", "app", "Android", false, 0, "ageSensitive", "en").getVersion());
        }
        // With null passed in for the terms data, the EULA intent is still built, with no data
        // URI.
        assertNull(new TermsTextIntentProvider(null, RuntimeEnvironment.getApplication(), "android").intentForEndUserLicenseAgreement().getData());
    }
}
