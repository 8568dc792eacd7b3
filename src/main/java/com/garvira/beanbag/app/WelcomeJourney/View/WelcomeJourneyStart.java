/*
 * Opening screen of the welcome journey: it applies fonts and opens ConfirmHomeWiFiNetwork when
 * the start text is tapped.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvira.beanbag.R;

/**
 * First screen of the welcome journey; leads on to confirming the home Wi-Fi network.
 */
public class WelcomeJourneyStart extends BaseScheduleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView; the action bar overlays the layout.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_journey_start);
        setupActionBar();
        setTitle(getString(R.string.start));
        trackPageName("Welcome journey start");

        ((TextView) findViewById(R.id.tv_setup)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_start)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_welcome_start)).setTypeface(getBBApplication().getRobotoBold());


        findViewById(R.id.tv_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(WelcomeJourneyStart.this, ConfirmHomeWiFiNetwork.class);
                // Passes a "caller" extra whose value names HomeWiFiSettings in this package.
                i.putExtra("caller", "com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings");
                startActivity(i);
            }
        });

    }
}
