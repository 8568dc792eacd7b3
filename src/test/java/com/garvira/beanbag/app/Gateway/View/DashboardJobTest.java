package com.garvira.beanbag.app.Gateway.View;

import android.app.Activity;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.SyncServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard connects, syncs the gateway's data and shows it, live. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

    private final AppDriver app = new AppDriver();

    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    @Test
    public void dashboardSyncsShowsAndFollowsTheGateway() {
        AppDriver.preparePhone();
        Activity screen = app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertEquals(DashboardActivity.class, screen.getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        assertTrue(shows(StandIn.SEED_HOME_NAME));
        assertTrue(shows("21.0° / 19.5°"));

        // The next baseline schedule starts now, then is cancelled (Schedule 3 / 7, event 17_2).
        // The baseline (London): Relax 07:00-22:00, Sleep the rest.
        int hour = java.time.ZonedDateTime.now(java.time.ZoneId.of("Europe/London")).getHour();
        String now = hour >= 7 && hour < 22 ? "Relax" : "Sleep", next = now.equals("Relax") ? "Sleep" : "Relax";
        assertTrue(shows("START NEXT EVENT NOW"));
        app.tap(R.id.btnStartNow);
        assertTrue(shows("Started now: " + next));
        app.tap(R.id.btnStartNow);
        assertTrue(shows("Now: " + now + ", next: " + next));

        // A temperature the thermostat reports reaches the heating tile.
        long mac = TestHost.standIn().gatewayMac();
        SyncServices.changeCharacteristic(mac, 1, 2, 22500);
        assertTrue(shows("21.0° / 22.5°"));

        // The More tab counts what was synced: the seeded receiver, thermostat, temperature and
        // humidity sensor and CO sensor (SyncServices), smoke and flood sensors, smart plug and the
        // gateway's own device (DeviceServices).
        app.tap(R.id.bottomBarItemThird);
        assertTrue(shows("8 devices"));
        assertTrue(shows("2 areas, 0 spaces"));
        app.tap(R.id.bottomBarItemOne);
        TestHost.idleUntil(2000, () -> false);

        // A smoke alarm alone opens the alarm screen on its panel.
        SyncServices.changeCharacteristic(mac, 6, 22, 1);
        Activity alarm = app.next(10000);
        assertEquals(AlarmStatusActivity.class, alarm.getClass());
        app.tap(R.id.smoke_alert_dismiss);
        assertTrue(TestHost.idleUntil(5000, alarm::isFinishing));
    }

    @Test
    public void servicesPageStaysOnRotation() {
        AppDriver.preparePhone();
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        // The services page is restored with its own page, not a restart of the dashboard.
        app.current().recreate();
        TestHost.idleUntil(2000, () -> false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(app.current().isFinishing());
    }
}
