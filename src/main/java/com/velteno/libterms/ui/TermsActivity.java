/*
 * Shows the terms dialog and gates acceptance on it. onCreate loads SharedData, styles the views
 * from the "uiConfig" extra or the default config, subscribes to TermsObservable and calls
 * refresh, which reloads SharedData and shows or hides the age and terms parts from the stored
 * flags. A download-finished notification is passed onto the UI thread and reruns refresh. Decline
 * only shows an explanation; accept checks the seek-bar age against the required minimum and, if
 * it passes, publishes the age through TermsActivityObservable and finishes.
 */
package com.velteno.libterms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velteno.libterms.R;
import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.LocalisationResourceUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The terms dialog: asks the user's age where the age gate is required and the acceptance of the
 * terms, and reports an accept through TermsActivityObservable. It follows the stored dialog
 * logic and updates itself when a terms download finishes.
 */
public class TermsActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Observer {
    /**
     * Only read here: this activity loads but never saves, so it reflects whatever was last
     * committed to the preferences.
     */
    private SharedData sharedData;
    private SeekBar ageSeekBar;
    private TextView ageSeekBarText;
    private TextView iAcceptLabel;
    private Button acceptButton;
    private Button declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        sharedData = new SharedData(this);
        // Loaded before the UI config is applied because the default config needs the stored
        // resource package.
        sharedData.loadStoredConfig();

        ageSeekBar = (SeekBar) findViewById(R.id.velteno_ageSeekBar);
        ageSeekBarText = (TextView) findViewById(R.id.velteno_ageSeekBarText);
        iAcceptLabel = (TextView) findViewById(R.id.velteno_iAcceptLabel);
        acceptButton = (Button) findViewById(R.id.velteno_acceptButton);
        declineButton = (Button) findViewById(R.id.velteno_declineButton);

        ArrayList<Integer> uiConfigList = getIntent().getIntegerArrayListExtra("uiConfig");
        // A missing extra falls back to the default config for the resource package.
        applyUIConfig(uiConfigList != null ? new TermsUIConfig(uiConfigList)
                : TermsUIConfigProvider.defaultUIConfig(this, sharedData.getResourcePackageNameOrDefault()));

        ageSeekBar.setOnSeekBarChangeListener(this);
        // Lets links in the HTML terms text set by refresh respond to taps.
        iAcceptLabel.setMovementMethod(LinkMovementMethod.getInstance());
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        // Registered before the first refresh so a later download triggers another one; onDestroy
        // must remove it, or the singleton keeps this finished activity referenced.
        TermsObservable.getInstance().addObserver(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        TermsObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private void applyUIConfig(TermsUIConfig uiConfig) {
        findViewById(R.id.velteno_mainLayout).setBackgroundResource(uiConfig.activityBackgroundImage);
        acceptButton.setBackgroundResource(uiConfig.acceptButtonBackgroundImage);
        acceptButton.setTextColor(uiConfig.acceptButtonTextColor);
        declineButton.setBackgroundResource(uiConfig.declineButtonBackgroundImage);
        declineButton.setTextColor(uiConfig.declineButtonTextColor);
        ((TextView) findViewById(R.id.velteno_ageLabelTextView)).setTextColor(uiConfig.labelColor);
        iAcceptLabel.setTextColor(uiConfig.labelColor);
        ageSeekBarText.setTextColor(uiConfig.ageEditTextColor);
    }

    /**
     * A null flag counts as required, so the age gate shows until a stored false turns it off.
     */
    private boolean isAgeGateRequired() {
        return !Boolean.FALSE.equals(sharedData.getAgeGateRequired());
    }

    /**
     * Same null-means-required rule as the age gate.
     */
    private boolean isTermAcceptanceRequired() {
        return !Boolean.FALSE.equals(sharedData.getTermAcceptanceRequired());
    }

    private void refresh() {
        // Reloads from the file so values committed by other code since onCreate are seen.
        sharedData.loadStoredConfig();
        int ageVisibility = isAgeGateRequired() ? View.VISIBLE : View.GONE;
        findViewById(R.id.velteno_ageLabelTextView).setVisibility(ageVisibility);
        ageSeekBarText.setVisibility(ageVisibility);
        ageSeekBar.setVisibility(ageVisibility);

        boolean terms = isTermAcceptanceRequired();
        iAcceptLabel.setVisibility(terms ? View.VISIBLE : View.GONE);
        // The label is filled even when hidden, so it is current if a later refresh shows it.
        iAcceptLabel.setText(Html.fromHtml(LocalisationResourceUtils.getTermsString(
                sharedData.getLastTermsConfig(), this, sharedData.getResourcePackageNameOrDefault())));
        acceptButton.setText(terms ? R.string.velteno_acceptButton : R.string.velteno_acceptButtonNoTerms);
        declineButton.setText(terms ? R.string.velteno_declineButton : R.string.velteno_declineButtonNoTerms);
        // The seek-bar listener fires only on progress changes, so the age text is set here by
        // hand for the current value.
        onProgressChanged(ageSeekBar, ageSeekBar.getProgress(), false);
    }

    private int getMinimumAge() {
        TermsConfig config = sharedData.getLastTermsConfig();
        // The downloaded config's age wins, e.g. an ageRequired of 16 makes 16 the minimum; with
        // no config or no age, ServerConfig.GLOBAL_MINIMUM_AGE applies.
        return config != null && config.getAgeRequired() != null ? config.getAgeRequired() : ServerConfig.GLOBAL_MINIMUM_AGE;
    }

    private void showInfoDialog(int title, int message) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(title);
        dialog.setContentView(R.layout.info_dialog);
        ((TextView) dialog.findViewById(R.id.velteno_dialogMessage)).setText(message);
        dialog.findViewById(R.id.velteno_dialogAcceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Decline never finishes or reports anything; the user stays on the dialog, and the
        // message depends on whether terms are part of it.
        if (view.getId() == R.id.velteno_declineButton) {
            showInfoDialog(R.string.velteno_declineErrorTitle, isTermAcceptanceRequired()
                    ? R.string.velteno_declineErrorDescription : R.string.velteno_declineErrorDescriptionNoTerms);
            return;
        }
        Integer age = null;
        if (isAgeGateRequired()) {
            age = ageSeekBar.getProgress();
            // Under-age users pass only when canPassUnderAge is stored true; e.g. with minimum 13
            // and progress 12, a null or false flag shows the error and publishes nothing, while a
            // true flag publishes 12.
            if (age < getMinimumAge() && !Boolean.TRUE.equals(sharedData.getCanPassUnderAge())) {
                showInfoDialog(R.string.velteno_criteriaNotMetTitle, R.string.velteno_criteriaNotMetDescription);
                return;
            }
        }
        // Published before finish so observers act while this activity still exists; the age is
        // null when the gate was off.
        TermsActivityObservable.getInstance().acceptWasPressed(age);
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // At the bar's maximum the number gives way to the velteno_ageOver30 text, while onClick
        // still compares the raw progress.
        ageSeekBarText.setText(progress == seekBar.getMax() ? getString(R.string.velteno_ageOver30) : String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void update(Observable observable, Object event) {
        // update runs on whichever thread notifies TermsObservable, and refresh touches views, so
        // it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
