package com.garvira.beanbag.app.Gateway.View;

import android.app.Activity;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.SyncServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: the dashboard connects, syncs the gateway's data and shows it, live. */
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
        System.err.println("SCREEN " + app.visibleText());
        assertTrue(shows(StandIn.SEED_HOME_NAME));
        assertTrue(shows("21.0° / 19.5°"));

        // The next baseline schedule starts now, then is cancelled (Schedule 3 / 7, event 17_2).
        assertTrue(shows("START NEXT EVENT NOW"));
        app.tap(R.id.btnStartNow);
        TestHost.idleUntil(5000, () -> false);
        System.err.println("SCREEN " + app.visibleText());

        // A temperature the thermostat reports reaches the heating tile.
        long mac = TestHost.standIn().gatewayMac();
        SyncServices.changeCharacteristic(mac, 1, 2, 22500);
        assertTrue(shows("21.0° / 22.5°"));

        // A CO alarm opens the alarm screen.
        SyncServices.changeCharacteristic(mac, 5, 14, 1);
        Activity alarm = app.next(10000);
        System.err.println("SCREEN " + alarm + app.visibleText());
        assertEquals(AlarmStatusActivity.class, alarm.getClass());
    }
}
