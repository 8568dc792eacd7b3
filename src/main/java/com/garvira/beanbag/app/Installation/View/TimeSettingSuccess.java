/*
 * Confirmation screen shown after the time setting step: it disables back navigation, shows
 * installation progress, styles its texts and opens InstallationActivity when Continue is tapped.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;

/**
 * Screen to show success message for time setting
 *
 */

public class TimeSettingSuccess extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting_success);
        setTitle(R.string.configure_gateway);
        // Clears the base class's backPressAllowed flag for this screen.
        backPressAllowed = false;

        // pbStatus is the base class's progress bar field and must be found before setProgressBar
        // is called.
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        TextView tvStart = (TextView) findViewById(R.id.tv_start);
        tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));

        setInstallationProgress();
        setProgressBar(35);

        TextView tvTimeSettingsDetails = (TextView) findViewById(R.id.tv_time_settings_details);
        tvTimeSettingsDetails.setTypeface(getBBApplication().getRobotoMedium());

        TextView tvTimeSettingsConfirmedDetails = (TextView) findViewById(R.id.tv_time_settings_confirmed_details);
        tvTimeSettingsConfirmedDetails.setTypeface(getBBApplication().getRobotoRegular());

        TextView tvFuelSetContinue = (TextView) findViewById(R.id.tv_time_setting_continue);
        tvFuelSetContinue.setTypeface(getBBApplication().getRobotoBold());
        // Continue is the only view given this listener, so onClick does not check which view was
        // tapped.
        findViewById(R.id.tv_time_setting_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // InstallationActivity is started without finishing this screen.
        Intent intent = new Intent(this, InstallationActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
