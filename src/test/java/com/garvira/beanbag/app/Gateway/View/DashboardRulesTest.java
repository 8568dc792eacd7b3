/*
 * Checks the dashboard's rules at two levels: direct calls on DashboardViewModel and
 * StringUtility, and one long logged-in run in which the gateway's data is changed through
 * SyncServices, DeviceServices, GatewayManagement and PlanningServices and read back through
 * DashboardController, NotificationFeedController and the screens. The feed helper rebuilds the
 * feed lines from nothing on each call, so the polls see the current state. The long run's steps
 * depend on each other: overrides set early are reset to zero before the feed section expects
 * "running as planned", and the phone's default time zone is restored before the schedule and role
 * checks.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.Context;
import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.HolidayModeSettings;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DeviceServices;
import standin.GatewayManagement;
import standin.PlanningServices;
import standin.StandIn;
import standin.SyncServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the dashboard rests on: its notifications, feed, tiles, schedules and roles. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

    /** The sync thread and the main thread notify at once: none is lost (a lost gas-safety one left the banner off). */
    @Test
    public void concurrentNotificationsAllReachTheScreen() throws Exception {
        // Ten runs, each with a new model, give the two threads more chances to interleave inside
        // setData.
        for (int run = 0; run < 10; run++) {
            DashboardViewModel model = new DashboardViewModel();
            AtomicInteger heard = new AtomicInteger();
            // AtomicInteger because the observer is called on both threads at once.
            model.addObserver((o, data) -> heard.incrementAndGet());
            Runnable notify = () -> {
                for (int i = 0; i < 20000; i++)
                    model.setData("key", CallStatus.Success);
            };
            Thread other = new Thread(notify);
            other.start();
            // Runs the same loop on this thread while the other one runs it, so setData is called
            // from two threads concurrently.
            notify.run();
            other.join();
            // 2 × 20000 calls must give 40000 notifications; any notification lost to the race
            // leaves the count below that.
            assertEquals(40000, heard.get());
        }
    }

    /** Time left: minutes rounded up, "for more than 24 hours" from a day on, nothing when over. */
    @Test
    public void timeLeft() {
        Context context = RuntimeEnvironment.getApplication();
        // (89 × 60 + 30) s is 5370000 ms, 89 min 30 s; rounding the minutes up gives 90, shown as
        // 1h 30min.
        assertEquals("1h 30min left", StringUtility.formatDurationLeft(context, R.string.active_schedule_duration,
                R.string.for_next_24hrs, (89 * 60 + 30) * 1000L));
        // 23 h 59 min 1 s rounds up to 1440 minutes, a full day, which already gives the long-stay
        // text.
        assertEquals("for more than 24 hours", StringUtility.formatDurationLeft(context, R.string.active_schedule_duration,
                R.string.for_next_24hrs, (23 * 3600 + 59 * 60 + 1) * 1000L));
        // Zero time left gives an empty string.
        assertEquals("", StringUtility.formatDurationLeft(context, R.string.active_schedule_duration,
                R.string.for_next_24hrs, 0));
    }

    private static List<String> feed(Context context) {
        List<NotificationFeed> feeds = new ArrayList<>();
        // Fills a fresh list for the active-schedule subscription key; the caller keeps only the
        // descriptions.
        NotificationFeedController.getInstance(context, null).checkNotificationHeatingState(feeds,
                DashboardController.onActiveScheduleChangeSubscriptionKey);
        List<String> lines = new ArrayList<>();
        for (NotificationFeed feed : feeds)
            lines.add(feed.description);
        return lines;
    }

    /**
     * A prefix match, because several feed lines end in variable text such as a date.
     */
    private static boolean has(List<String> lines, String start) {
        for (String line : lines)
            if (line.startsWith(start))
                return true;
        return false;
    }

    @Test
    public void feedTilesNextScheduleAndRoles() {
        AppDriver app = new AppDriver();
        AppDriver.preparePhone();
        long mac = TestHost.standIn().gatewayMac();
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        Context context = app.current();
        // Always false: just lets the app run the full 3000 after sync before reading the tiles.
        TestHost.idleUntil(3000, () -> false);

        // Tiles: heating, hot water, one for the sensors (4 sensors of 5 kinds), one for the smart plug.
        List<BeanbagService> tiles = DashboardController.getInstance(context, null).getAllBBServices();
        // Tile order is heating (15), hot water (16), one sensor summary, then the smart plug
        // (20).
        assertEquals(4, tiles.size());
        assertEquals(15, tiles.get(0).serviceType);
        assertEquals(16, tiles.get(1).serviceType);
        assertEquals("4 Sensors", tiles.get(2).serviceName);
        assertEquals("5 types", tiles.get(2).currentValue);
        assertEquals(20, tiles.get(3).serviceType);
        assertEquals("OFF", tiles.get(3).currentValue);
        // Device 8, characteristic 7 set to 1 turns the plug on; each poll asks the controller for
        // the tiles again.
        SyncServices.changeCharacteristic(mac, 8, 7, 1);
        assertTrue(TestHost.idleUntil(10000, () -> "ON".equals(
                DashboardController.getInstance(context, null).getAllBBServices().get(3).currentValue)));

        // Overrides (Overrides lines): a manual one on the heating, optimal start, a hot-water one.
        SyncServices.changeCharacteristic(mac, 1, 1, 23000, 4);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Heating is overridden manually.")));
        SyncServices.changeCharacteristic(mac, 1, 1, 21000, 10);
        assertTrue(TestHost.idleUntil(10000, () -> feed(context).contains("Heating is warming up early (optimal start).")));
        // The optimal-start line replaces the manual one rather than sitting beside it.
        assertFalse(has(feed(context), "Heating is overridden manually."));
        SyncServices.changeCharacteristic(mac, 2, 4, 1, 1);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Hot water is overridden manually.")));

        // Holiday (set in the property settings, then its start comes): the banner and its feed line
        // replace the override lines; cancelled from the banner, it goes.
        assertEquals(PropertySettingsActivity.class, app.propertySettings().getClass());
        app.tap(R.id.ll_holiday_mode_setting);
        assertEquals(HolidayModeSettings.class, app.step(5000).getClass());
        // Switches holiday mode on, confirms with Done and accepts the alert; the holiday itself
        // only starts when PlanningServices starts it below.
        app.tap(R.id.switch_holiday_mode);
        app.menu(R.id.action_done);
        AppDriver.alertOk();
        assertEquals(PropertySettingsActivity.class, app.step(5000).getClass());
        app.current().finish();
        assertEquals(DashboardActivity.class, app.step(5000).getClass());
        app.tap(R.id.bottomBarItemOne);
        PlanningServices.startHoliday(mac);
        assertTrue(TestHost.idleUntil(20000, () -> app.current().findViewById(R.id.holidayView).isShown()));
        assertTrue(has(feed(context), "Holiday mode is on for heating and hot water."));
        // While the holiday runs, neither the optimal-start line nor the hot-water override line
        // is listed.
        assertFalse(has(feed(context), "Heating is warming up early") || has(feed(context), "Hot water is overridden"));
        app.tap(R.id.btn_cancel_holiday_mode);
        AppDriver.alertOk();
        assertTrue(TestHost.idleUntil(20000, () -> !app.current().findViewById(R.id.holidayView).isShown()));
        assertFalse(has(feed(context), "Holiday mode is on"));
        // Both overrides go back to kind 0 so the feed section below starts from "Heating is
        // running as planned.".
        SyncServices.changeCharacteristic(mac, 1, 1, 21000, 0);
        SyncServices.changeCharacteristic(mac, 2, 4, 0, 0);

        // The feed: nothing to report, then gas safety due, HAN failure, low battery, a CO alarm,
        // gas safety expired, and a phone in another time zone than the gateway.
        List<String> lines = feed(context);
        // The whole list is the failure message, so a failing run prints what the feed held.
        assertTrue(lines.toString(), lines.contains("Heating is running as planned."));
        assertFalse(lines.toString(), has(lines, "Your gas safety") || has(lines, "Some devices") || has(lines, "Low battery"));
        GatewayManagement.gasSafetyDue(mac);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Your gas safety inspection is due on ")));
        // Changes an attribute of device 3; the assertion then expects the unreachable-devices
        // line.
        DeviceServices.attribute(mac, 3, 1, 2);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Some devices have not been reachable since ")));
        DeviceServices.attribute(mac, 4, 3, 1);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Low battery in CO sensor since ")));
        SyncServices.changeCharacteristic(mac, 5, 14, 1);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Carbon monoxide has been detected.")));
        GatewayManagement.expireGasSafety(mac);
        assertTrue(TestHost.idleUntil(10000, () -> has(feed(context), "Your gas safety inspection is overdue.")));
        // The default time zone is process-wide, so it is restored in finally even when the
        // assertion fails; the check after it shows the line goes with the zone.
        TimeZone phone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertTrue(has(feed(context), "The time zone of the phone differs from the gateway time zone."));
        } finally {
            TimeZone.setDefault(phone);
        }
        assertFalse(has(feed(context), "The time zone of the phone differs"));

        // Next schedule: the other baseline block (London: Relax 07:00-22:00, Sleep the rest).
        int hour = ZonedDateTime.now(ZoneId.of("Europe/London")).getHour();
        // Between 07:00 and 22:00 London time Relax runs, so Sleep comes next; otherwise Relax.
        String next = hour >= 7 && hour < 22 ? "Sleep" : "Relax";
        Schedule[] found = new Schedule[1];
        // The callback writes into a one-element array read right after the call, so the check
        // needs onSuccess to have run before the call returns; onFailure leaves null and the read
        // below throws.
        DashboardController.getInstance(context, null).getNextUnderlineSchedule(new IActionCallback() {
            public void onSuccess(Object schedule) {
                found[0] = (Schedule) schedule;
            }

            public void onFailure(int status, String response) {
            }
        });
        assertEquals(next, found[0].getScheduleName());

        // Roles: a guest views planning only and gets no advanced setup rows; the owner gets them.
        BBApplication.getCurrentGateway().myRole = 3;
        assertEquals(AccessLevel.ViewOnly, UserRolePrivileges.getPrivileges(ProcessNames.Planning.ordinal()));
        // The screen is launched again after each role change so it reads the new role.
        app.launch(AdvanceSetupActivity.class, new Intent());
        assertFalse(app.current().findViewById(R.id.ll_replace_device).isShown());
        BBApplication.getCurrentGateway().myRole = 1;
        assertEquals(AccessLevel.All, UserRolePrivileges.getPrivileges(ProcessNames.Planning.ordinal()));
        app.launch(AdvanceSetupActivity.class, new Intent());
        assertTrue(app.current().findViewById(R.id.ll_replace_device).isShown());
    }
}
