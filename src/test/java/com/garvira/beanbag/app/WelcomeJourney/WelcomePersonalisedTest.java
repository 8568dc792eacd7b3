package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.WelcomeJourney.View.CreateScheduleActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeCreationActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeListingActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeListingDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleConfirmActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleConfirmDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleMainActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.SelectWeekDays;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import standin.DeviceServices;
import standin.PlanningServices;
import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The welcome journey by the personalised path, from home's continue installation (the gateway put on the home
 * Wi-Fi, name, home and phone given): from the device list the user skips the defaults, sets Sleep,
 * Away and Relax (heating, the light, hot water), picks Monday to Saturday as weekdays, adds a
 * second Away slot and no Away on Sunday; the gateway gets the modes and the weekly schedule with
 * the Relax gaps, and the planning tab shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePersonalisedTest {

    private WelcomeSteps s;

    /** The welcome journey from Wi-Fi to the list of modes to personalise, the defaults skipped. */
    private void toModeList() {
        s.toWifiSettings(WlanService.ROUTER_PASSWORD);
        s.wifi.joinAndConnect();
        s.toDeviceList("Robin", "Robin's house", "07700900111");
        s.tap(R.id.tv_welcome_device_list_continue);
        s.stepTo(ModeListingDefaultActivity.class);
        s.tap(R.id.tv_mode_listing_continue);
        s.stepTo(ScheduleConfirmDefaultActivity.class);
        s.tap(R.id.view_skip);
        s.stepTo(ModeListingActivity.class);
    }

    @Test
    public void personalisedModesAndWeekReachTheGatewayAndThePlanningTab() {
        s = new WelcomeSteps();
        long mac = s.mac;
        DeviceServices.addLight(mac);
        toModeList();

        // Sleep at 17.5 °C (economy 2 below) with the light on; Away as it is; Relax with hot water.
        mode(R.id.tv_sleep, () -> {
            ((SeekBar) s.current().findViewById(R.id.seek_mode_heating)).setProgress(25); // 5 °C + 25 half degrees
            ((Switch) s.current().findViewById(R.id.switch_light_excluded)).setChecked(true);
        });
        mode(R.id.tv_away, () -> { });
        mode(R.id.tv_relax, () -> ((Switch) s.current().findViewById(R.id.switch_water_excluded)).setChecked(true));
        assertEquals("17500 15500 1", targets(mac, 1)); // comfort, economy, light state
        assertEquals("16000 14000", targets(mac, 2));
        assertEquals("21000 17000 1", targets(mac, 3)); // comfort, economy, hot water state

        s.tap(R.id.tv_mode_listing_continue);
        assertTrue(s.next(3000) instanceof ScheduleMainActivity);
        s.tap(R.id.view_create);
        assertTrue(s.next(3000) instanceof SelectWeekDays);
        for (int day : new int[]{R.id.switch_monday, R.id.switch_tuesday, R.id.switch_wednesday, R.id.switch_thursday,
                R.id.switch_friday, R.id.switch_saturday})
            ((Switch) s.current().findViewById(day)).setChecked(true);
        s.tap(R.id.tv_weekdays_continue);
        assertTrue(s.next(3000) instanceof CreateScheduleActivity); // Sleep 22:00-06:00
        s.tap(R.id.btn_schedule_continue);
        assertTrue(s.next(3000) instanceof CreateScheduleActivity); // Away 08:00-17:00, then 18:00-19:00
        s.tap(R.id.ll_add_time_slot);
        TestHost.idleUntil(500, () -> false);
        s.tap(R.id.btn_schedule_continue);
        // Hot water is in a mode already, so no hot-water times: the weekdays' list with the Relax gaps.
        assertTrue(s.next(3000) instanceof ScheduleConfirmActivity);
        s.tap(R.id.btn_schedule_confirm);
        assertTrue(s.next(3000) instanceof SelectWeekDays); // Sunday, as left over
        s.tap(R.id.tv_weekdays_continue);
        assertTrue(s.next(3000) instanceof CreateScheduleActivity);
        s.tap(R.id.btn_schedule_continue);
        assertTrue(s.next(3000) instanceof CreateScheduleActivity);
        s.tap(R.id.view_skip); // never away on Sunday
        assertTrue(s.next(3000) instanceof ScheduleConfirmActivity);
        s.tap(R.id.btn_schedule_confirm);

        s.toDashboard();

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
        s.tap(R.id.bottomBarItemSecond);
        assertTrue(TestHost.idleUntil(5000, () -> s.current().findViewById(R.id.weekView) != null));
        assertEquals("Away Away Relax Relax Relax Sleep Sleep", day(Calendar.SATURDAY));
        assertEquals("Relax Sleep Sleep", day(Calendar.SUNDAY));
    }

    /** The list is rebuilt (memory reclaimed) while a mode is set up; it still marks that mode done. */
    @Test
    public void modeSetUpWhileTheListWasRebuiltIsMarkedDone() {
        s = new WelcomeSteps();
        toModeList();
        Activity list = s.current();
        s.tap(R.id.tv_sleep);
        assertTrue(s.step(3000) instanceof ModeCreationActivity);
        list.recreate();
        TestHost.idleUntil(500, () -> false);
        s.tap(R.id.card_view_continue);
        assertTrue(s.step(10000) instanceof ModeListingActivity);
        assertTrue(TestHost.idleUntil(3000, () -> s.current().findViewById(R.id.iv_sleep_done).getVisibility() == View.VISIBLE));
    }

    /** Opens a mode from the list, sets it up and continues; the list marks it done. */
    private void mode(int row, Runnable setUp) {
        s.tap(row);
        assertTrue(s.step(3000) instanceof ModeCreationActivity);
        TestHost.idleUntil(500, () -> false);
        setUp.run();
        s.tap(R.id.card_view_continue);
        assertTrue(s.step(10000) instanceof ModeListingActivity);
    }

    /** A mode's target values on the gateway, in the order sent (comfort, economy, then light and hot water states). */
    private String targets(long mac, int modeId) {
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
        WeekView weekView = (WeekView) s.current().findViewById(R.id.weekView);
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
