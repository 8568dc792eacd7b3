package com.garvira.beanbag.app.Gateway.View;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayManagement;
import standin.StandIn;
import standin.SyncServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the dashboard's feed and banners follow (one login per class: the app keeps singletons). */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    private void logInAndSync() {
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
    }

    @Test
    public void feedAndBannerFollowGasSafetyAndAlarms() {
        logInAndSync();
        long mac = TestHost.standIn().gatewayMac();
        assertFalse(app.current().findViewById(R.id.rl_restricted).isShown());

        GatewayManagement.expireGasSafety(mac);
        assertTrue(shows("Your gas safety inspection is overdue."));
        assertTrue(TestHost.idleUntil(5000, () -> app.current().findViewById(R.id.rl_restricted).isShown()));

        SyncServices.changeCharacteristic(mac, 5, 14, 1);
        assertTrue(shows("Carbon monoxide has been detected."));
    }
}
