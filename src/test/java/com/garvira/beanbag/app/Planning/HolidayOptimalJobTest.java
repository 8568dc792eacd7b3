package com.garvira.beanbag.app.Planning;

import android.widget.Switch;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HolidayModeSettings;
import com.garvira.beanbag.app.Core.View.OptimalSettings;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlanningServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J15: holiday mode set and cancelled, optimal start switched on, from the property settings. */
@RunWith(RobolectricTestRunner.class)
public class HolidayOptimalJobTest {

    private final Phone phone = new Phone();

    private static JsonObject holidaySchedule() {
        for (JsonElement schedule : PlanningServices.schedules(TestHost.standIn().gatewayMac()))
            if (schedule.getAsJsonObject().get("L").getAsInt() == 100)
                return schedule.getAsJsonObject();
        return null;
    }

    private boolean switchOn(int id) {
        return ((Switch) phone.top().findViewById(id)).isChecked();
    }

    @Test
    public void holidayModeAndOptimalStart() {
        long mac = TestHost.standIn().gatewayMac();
        phone.logIn();
        phone.tap(R.id.bottomBarItemThird);
        phone.tap(R.id.tv_property_settings);
        assertEquals(PropertySettingsActivity.class, phone.follow(5000).getClass());

        // Holiday on: a week from the next five minutes (hidden mode, then a one-time schedule).
        phone.tap(R.id.ll_holiday_mode_setting);
        assertEquals(HolidayModeSettings.class, phone.follow(5000).getClass());
        phone.tap(R.id.switch_holiday_mode);
        phone.menu(R.id.action_done);
        assertNotNull(Phone.alertMessage());
        Phone.ok();
        assertEquals(PropertySettingsActivity.class, phone.follow(5000).getClass());
        JsonObject mode = PlanningServices.modes(mac).get(4).getAsJsonObject();
        assertEquals("Holiday_" + mac, mode.get("ML").getAsString());
        assertEquals(3, mode.getAsJsonArray("T").size()); // thermostat comfort and economy, hot water
        JsonObject holiday = holidaySchedule();
        assertEquals(6, holiday.get("RT").getAsInt());
        assertEquals(7 * 24 * 60, holiday.get("D").getAsInt());
        assertEquals(mode.get("MI"), holiday.getAsJsonArray("T").get(0).getAsJsonObject().get("OI"));

        // Opened again it shows the holiday; switched off, the schedule goes.
        phone.tap(R.id.ll_holiday_mode_setting);
        phone.follow(5000);
        assertTrue(switchOn(R.id.switch_holiday_mode));
        phone.tap(R.id.switch_holiday_mode);
        assertTrue(phone.until(10000, () -> holidaySchedule() == null));
        assertFalse(switchOn(R.id.switch_holiday_mode));
        phone.menu(android.R.id.home);
        phone.follow(5000);

        // Optimal start: off as read (Rule 28 get), switched on (set, 28_1), on when read again.
        phone.tap(R.id.ll_optimal_setting);
        assertEquals(OptimalSettings.class, phone.follow(5000).getClass());
        assertFalse(switchOn(R.id.switch_optimal));
        phone.tap(R.id.switch_optimal);
        phone.menu(R.id.action_done);
        assertEquals(phone.top().getString(R.string.optimal_started), Phone.alertMessage());
        Phone.ok();
        phone.follow(5000);
        phone.tap(R.id.ll_optimal_setting);
        phone.follow(5000);
        assertTrue(phone.until(5000, () -> switchOn(R.id.switch_optimal)));
    }
}
