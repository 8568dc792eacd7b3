package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.ProgressBarActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.CreateScheduleActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeCreationActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeListingActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeListingDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleConfirmActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleConfirmDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleMainActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.SelectWeekDays;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyDeviceList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import standin.DeviceServices;
import standin.PlanningServices;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J9 by the personalised path: from the device list the user skips the defaults, sets Sleep, Away
 * and Relax (heating, the light, hot water), picks Monday to Saturday as weekdays, adds a second
 * Away slot and no Away on Sunday; the gateway gets the modes and the weekly schedule with the
 * Relax gaps, and the planning tab shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePersonalisedTest {

    private final AppDriver app = new AppDriver();
    private final long mac = TestHost.standIn().gatewayMac();

    @Test
    public void personalisedModesAndWeekReachTheGatewayAndThePlanningTab() {
        DeviceServices.addLight(mac);
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised);
        app.launch(WelcomeJourneyDeviceList.class, new Intent().putExtra("name", "Sam").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.tap(R.id.tv_welcome_device_list_continue);
        assertTrue(app.next(3000) instanceof ModeListingDefaultActivity);
        app.tap(R.id.tv_mode_listing_continue);
        assertTrue(app.next(3000) instanceof ScheduleConfirmDefaultActivity);
        app.tap(R.id.view_skip);
        assertTrue(app.next(3000) instanceof ModeListingActivity);

        // Sleep at 17.5 °C (economy 2 below) with the light on; Away as it is; Relax with hot water.
        mode(R.id.tv_sleep, () -> {
            ((SeekBar) app.current().findViewById(R.id.seek_mode_heating)).setProgress(25); // 5 °C + 25 half degrees
            ((Switch) app.current().findViewById(R.id.switch_light_excluded)).setChecked(true);
        });
        mode(R.id.tv_away, () -> { });
        mode(R.id.tv_relax, () -> ((Switch) app.current().findViewById(R.id.switch_water_excluded)).setChecked(true));
        assertEquals("17500 15500 1", targets(1)); // comfort, economy, light state
        assertEquals("16000 14000", targets(2));
        assertEquals("21000 17000 1", targets(3)); // comfort, economy, hot water state

        app.tap(R.id.tv_mode_listing_continue);
        assertTrue(app.next(3000) instanceof ScheduleMainActivity);
        app.tap(R.id.view_create);
        assertTrue(app.next(3000) instanceof SelectWeekDays);
        for (int day : new int[]{R.id.switch_monday, R.id.switch_tuesday, R.id.switch_wednesday, R.id.switch_thursday,
                R.id.switch_friday, R.id.switch_saturday})
            ((Switch) app.current().findViewById(day)).setChecked(true);
        app.tap(R.id.tv_weekdays_continue);
        assertTrue(app.next(3000) instanceof CreateScheduleActivity); // Sleep 22:00-06:00
        app.tap(R.id.btn_schedule_continue);
        assertTrue(app.next(3000) instanceof CreateScheduleActivity); // Away 08:00-17:00, then 18:00-19:00
        app.tap(R.id.ll_add_time_slot);
        TestHost.idleUntil(500, () -> false);
        app.tap(R.id.btn_schedule_continue);
        // Hot water is in a mode already, so no hot-water times: the weekdays' list with the Relax gaps.
        assertTrue(app.next(3000) instanceof ScheduleConfirmActivity);
        app.tap(R.id.btn_schedule_confirm);
        assertTrue(app.next(3000) instanceof SelectWeekDays); // Sunday, as left over
        app.tap(R.id.tv_weekdays_continue);
        assertTrue(app.next(3000) instanceof CreateScheduleActivity);
        app.tap(R.id.btn_schedule_continue);
        assertTrue(app.next(3000) instanceof CreateScheduleActivity);
        app.tap(R.id.view_skip); // never away on Sunday
        assertTrue(app.next(3000) instanceof ScheduleConfirmActivity);
        app.tap(R.id.btn_schedule_confirm);

        Activity progress = app.next(20000);
        assertTrue(String.valueOf(progress), progress instanceof ProgressBarActivity);
        String complete = progress.getString(R.string.setup_complete);
        assertTrue(TestHost.idleUntil(20000, () -> app.visibleText().contains(complete)));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(app.next(3000) instanceof DashboardActivity);

        TreeSet<String> sent = new TreeSet<>();
        for (JsonElement element : PlanningServices.schedules(mac)) {
            JsonObject schedule = element.getAsJsonObject();
            sent.add(String.format("%s %02d+%d %d", schedule.get("SN").getAsString(), schedule.get("H").getAsInt(),
                    schedule.get("D").getAsInt(), schedule.getAsJsonObject("WR").get("DW").getAsInt()));
        }
        assertEquals(new TreeSet<>(Arrays.asList("Sleep 22+120 63", "Sleep 00+360 63", "Away 08+540 63", "Away 18+60 63",
                "Relax 06+120 63", "Relax 17+60 63", "Relax 19+180 63",
                "Sleep 23+60 64", "Sleep 00+420 64", "Relax 07+960 64")), sent);

        // The planning tab draws them: on a Saturday, Away twice and Relax three times; on Sunday no Away.
        app.tap(R.id.bottomBarItemSecond);
        assertTrue(TestHost.idleUntil(5000, () -> app.current().findViewById(R.id.weekView) != null));
        assertEquals("Away Away Relax Relax Relax Sleep Sleep", day(Calendar.SATURDAY));
        assertEquals("Relax Sleep Sleep", day(Calendar.SUNDAY));
    }

    /** Opens a mode from the list, sets it up and continues; the list marks it done. */
    private void mode(int row, Runnable setUp) {
        app.tap(row);
        assertTrue(app.step(3000) instanceof ModeCreationActivity);
        TestHost.idleUntil(500, () -> false);
        setUp.run();
        app.tap(R.id.card_view_continue);
        assertTrue(app.step(10000) instanceof ModeListingActivity);
    }

    /** A mode's target values on the gateway, in the order sent (comfort, economy, then light and hot water states). */
    private String targets(int modeId) {
        StringBuilder values = new StringBuilder();
        for (JsonElement mode : PlanningServices.modes(mac))
            if (mode.getAsJsonObject().get("MI").getAsInt() == modeId)
                for (JsonElement target : mode.getAsJsonObject().getAsJsonArray("T"))
                    values.append(values.length() > 0 ? " " : "").append(target.getAsJsonObject().getAsJsonArray("P")
                            .get(1).getAsJsonObject().get("V").getAsInt());
        return values.toString();
    }

    /** The names of the events on the coming day of the week, sorted. */
    private String day(int dayOfWeek) {
        WeekView weekView = (WeekView) app.current().findViewById(R.id.weekView);
        Calendar day = Calendar.getInstance(); // the coming one: the schedules start today
        day.add(Calendar.DATE, (dayOfWeek - day.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        List<String> names = new ArrayList<>();
        for (Object event : weekView.getWeekViewLoader().onLoad((int) weekView.getWeekViewLoader().toWeekViewPeriodIndex(day)))
            if (((WeekViewEvent) event).getStartTime().get(Calendar.DAY_OF_WEEK) == dayOfWeek)
                names.add(((WeekViewEvent) event).getName());
        Collections.sort(names);
        return String.join(" ", names);
    }
}
