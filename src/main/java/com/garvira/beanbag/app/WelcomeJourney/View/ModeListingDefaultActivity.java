/*
 * Shows a static screen of default modes, with a progress view that stays up while all areas are
 * fetched. It registers as an observer on AreaController's add-area model before starting the
 * fetch, and the first notification hides the progress. Continue unregisters the observer and
 * opens ScheduleConfirmDefaultActivity; onDestroy unregisters it again.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Area.Controller.AreaController;

import java.util.Observable;
import java.util.Observer;

public class ModeListingDefaultActivity extends BaseScheduleActivity implements Observer {
    private View viewPb;
    AreaController areaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_listing_default);
        setupActionBar();
        setTitle(getString(R.string.modes));
        trackPageName("Welcome journey default mode view");

        TextView tvModeDef = (TextView) findViewById(R.id.tv_mode_def);

        TextView tvModePersonalize = (TextView) findViewById(R.id.tv_mode_personalize);

        TextView tvSleepText = (TextView) findViewById(R.id.tv_sleep_text);
        TextView tvSleepDesc = (TextView) findViewById(R.id.tv_sleep_desc);

        TextView tvRelaxText = (TextView) findViewById(R.id.tv_relax_text);
        TextView tvRelaxDesc = (TextView) findViewById(R.id.tv_relax_desc);

        TextView tvAwayText = (TextView) findViewById(R.id.tv_away_text);
        TextView tvAwayDesc = (TextView) findViewById(R.id.tv_away_desc);

        tvModeDef.setTypeface(getBBApplication().getRobotoMedium());
        tvModePersonalize.setTypeface(getBBApplication().getRobotoRegular());

        tvSleepText.setTypeface(getBBApplication().getRobotoMedium());
        tvSleepDesc.setTypeface(getBBApplication().getRobotoRegular());

        tvRelaxText.setTypeface(getBBApplication().getRobotoMedium());
        tvRelaxDesc.setTypeface(getBBApplication().getRobotoRegular());

        tvAwayText.setTypeface(getBBApplication().getRobotoMedium());
        tvAwayDesc.setTypeface(getBBApplication().getRobotoRegular());


        TextView tvModeListingContinue = (TextView) findViewById(R.id.tv_mode_listing_continue);
        tvModeListingContinue.setTypeface(getBBApplication().getRobotoBold());

        viewPb = findViewById(R.id.pb_mode_listing);
        // The progress view stays visible until update is called by the area model.
        viewPb.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_mode_listing_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The observer is removed before leaving, so later area notifications no longer
                // reach this screen while it is in the background.
                areaController.getAddAreaModel().deleteObserver(ModeListingDefaultActivity.this);
                startActivity(new Intent(ModeListingDefaultActivity.this, ScheduleConfirmDefaultActivity.class));
            }
        });

        areaController = AreaController.getInstance(ModeListingDefaultActivity.this, getCallback());
        // The observer is registered before fetchAllArea so that a notification raised during the
        // fetch is not missed.
        areaController.getAddAreaModel().addObserver(this);
        areaController.fetchAllArea();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification hides the progress, whatever data it carries.
        viewPb.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed again here, covering exits other than the continue button.
        areaController.getAddAreaModel().deleteObserver(this);
        super.onDestroy();
    }
}
