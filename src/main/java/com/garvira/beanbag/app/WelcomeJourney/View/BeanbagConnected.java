/*
 * Confirmation screen for a gateway that has joined the home Wi-Fi, with no action bar and no back
 * navigation. Its continue button either ends a Wi-Fi credential change, which stops the gateway's
 * access point mode and returns to property settings, or moves on to naming in
 * WelcomeJourneyEnterName.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.WelcomeJourney.Controller.WLANController;

public class BeanbagConnected extends BaseScheduleActivity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before onStart runs, so the base class skips its action bar
        // setup for this screen.
        backButton=false;
        setContentView(R.layout.beanbag_connected);
        findViewById(R.id.tv_gateway_continue).setOnClickListener(this);

        setTitle(getString(R.string.beanbag_connected));
        trackPageName("Welcome journey Home WiFi connected");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // In the credential-change path the flag is cleared first. The request to stop access
        // point mode is sent without waiting for its result before navigation continues.
        if (((BBApplication) getApplication()).isWifiCredentialChangeInProgress()) {
            ((BBApplication) getApplication()).setWifiCredentialChangeInProgress(false);
            //stop AP Mode
            WLANController.getInstance(BeanbagConnected.this, getCallback()).stopAPMode();
            intent = new Intent(BeanbagConnected.this, PropertySettingsActivity.class);
            intent.putExtra("wifi_change", true);
        } else {

            intent = new Intent(BeanbagConnected.this, WelcomeJourneyEnterName.class);
        }
        // The next screen starts a fresh task, so back from it cannot return to this confirmation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * The empty override swallows back presses, leaving the continue button as the only way out.
     */
    @Override
    public void onBackPressed() {
    }
}
