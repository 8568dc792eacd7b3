package com.garvira.beanbag.app.Planning;

import android.app.AlertDialog;
import android.widget.Switch;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.HolidayModeSettings;
import com.garvira.beanbag.app.Core.View.OptimalSettings;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlanningServices;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Holiday mode set and cancelled, optimal start switched on and off, from the property settings. */
@RunWith(RobolectricTestRunner.class)
public class HolidayOptimalJobTest {

    private final AppDriver app = new AppDriver();

    private static JsonObject holidaySchedule() {
        for (JsonElement schedule : PlanningServices.schedules(TestHost.standIn().gatewayMac()))
            if (schedule.getAsJsonObject().get("L").getAsInt() == 100)
                return schedule.getAsJsonObject();
        return null;
    }

    private boolean switchOn(int id) {
        return ((Switch) app.current().findViewById(id)).isChecked();
    }

    @Test
    public void holidayModeAndOptimalStart() {
        long mac = TestHost.standIn().gatewayMac();
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised);
        assertEquals(PropertySettingsActivity.class, app.propertySettings().getClass());

        // Holiday on: a week from the next five minutes (hidden mode, then a one-time schedule).
        app.tap(R.id.ll_holiday_mode_setting);
        assertEquals(HolidayModeSettings.class, app.step(5000).getClass());
        app.tap(R.id.switch_holiday_mode);
        app.menu(R.id.action_done);
        assertNotNull(AppDriver.alertMessage());
        AppDriver.alertOk();
        assertEquals(PropertySettingsActivity.class, app.step(5000).getClass());
        JsonObject mode = PlanningServices.modes(mac).get(4).getAsJsonObject();
        assertEquals("Holiday_" + mac, mode.get("ML").getAsString());
        assertEquals(3, mode.getAsJsonArray("T").size()); // thermostat comfort and economy, hot water
        JsonObject holiday = holidaySchedule();
        assertEquals(6, holiday.get("RT").getAsInt());
        assertEquals(7 * 24 * 60, holiday.get("D").getAsInt());
        assertEquals(mode.get("MI"), holiday.getAsJsonArray("T").get(0).getAsJsonObject().get("OI"));

        // Opened again it shows the holiday; switched off, the schedule goes.
        app.tap(R.id.ll_holiday_mode_setting);
        app.step(5000);
        assertTrue(switchOn(R.id.switch_holiday_mode));
        app.tap(R.id.switch_holiday_mode);
        assertTrue(TestHost.idleUntil(10000, () -> holidaySchedule() == null));
        assertFalse(switchOn(R.id.switch_holiday_mode));
        // The settings rows open again once the app has heard the holiday is no longer active.
        assertTrue(TestHost.idleUntil(10000, () -> !DashboardController.getInstance(app.current(), null)
                .checkHolidayScheduleInActiveSchedules()));
        app.menu(android.R.id.home);
        app.step(5000);

        // Optimal start: off as read (Rule 28 get), switched on (set, 28_1), on when read again.
        app.tap(R.id.ll_optimal_setting);
        assertEquals(OptimalSettings.class, app.step(5000).getClass());
        assertFalse(switchOn(R.id.switch_optimal));
        app.tap(R.id.switch_optimal);
        app.menu(R.id.action_done);
        assertEquals(app.current().getString(R.string.optimal_started), AppDriver.alertMessage());
        AppDriver.alertOk();
        app.step(5000);
        app.tap(R.id.ll_optimal_setting);
        app.step(5000);
        assertTrue(TestHost.idleUntil(5000, () -> switchOn(R.id.switch_optimal)));

        // Switched off on this second visit: told once, by this screen alone.
        app.tap(R.id.switch_optimal);
        app.menu(R.id.action_done);
        AppDriver.alertOk();
        String off = app.current().getString(R.string.optimal_canceled);
        assertEquals(off, AppDriver.alertMessage());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && off.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }
}
