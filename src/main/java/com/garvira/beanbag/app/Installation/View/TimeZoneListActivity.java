/*
 * Shows the time zone list from TimeZoneController and passes the zone id given in the
 * timezonevalue extra to the adapter so it can mark the current choice. The
 * installation_in_progress extra decides the isRequiredTheme flag that the base activity uses.
 */
package com.garvira.beanbag.app.Installation.View;

import android.os.Bundle;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.TimeZoneEntity;
import com.garvira.beanbag.app.Installation.Controller.TimeZoneController;
import com.garvira.beanbag.app.Installation.adapter.TimeZoneAdapter;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneListActivity extends BaseActivity {

    private ListView lvTimeZones;
    /**
     * Stays empty when the timezonevalue extra is absent.
     */
    private String selectedZoneId = "";
    private ArrayList<TimeZoneEntity> arrTimeZoneEntity = null;
    private boolean installation_in_progress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("timezonevalue")) {
            selectedZoneId = getIntent().getStringExtra("timezonevalue");
        }

        if (getIntent().hasExtra("installation_in_progress")) {
            installation_in_progress = getIntent().getBooleanExtra("installation_in_progress", false);
        }

        // Set before setContentView, and again in onResume before super.onResume, so the base
        // class sees the value whenever it reads the flag in either step.
        isRequiredTheme = !installation_in_progress;
        setContentView(R.layout.timezone);
        setupActionBar();

        populateOptions();
        hideSoftKeypad();
    }

    @Override
    protected void onResume() {
        isRequiredTheme = !installation_in_progress;
        super.onResume();
    }

    private void populateOptions() {
        lvTimeZones = (ListView) findViewById(R.id.lv_timezone);

        // The list comes from the controller singleton and is kept in a field.
        arrTimeZoneEntity = TimeZoneController.getInstance().getTimeZoneList();

        TimeZoneAdapter adapter = new TimeZoneAdapter(this, arrTimeZoneEntity, selectedZoneId);
        lvTimeZones.setAdapter(adapter);

    }

    /**
     * Create a string for display
     */
    private String displayTimeZone(TimeZone tz) {

        long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        // absolute value avoids a negative minute part such as -4:-30
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));

        String result;
        if (hours > 0) {
            result = String.format("(GMT+%d:%02d) %s", hours, minutes, tz.getID());
        } else {
            result = String.format("(GMT%d:%02d) %s", hours, minutes, tz.getID());
        }

        return result;
    }
}
