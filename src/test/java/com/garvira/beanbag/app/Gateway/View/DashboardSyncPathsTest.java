/*
 * Logs in against a gateway whose schedules were cleared first and checks that the sync chain
 * still sets its completion flag, leaving no active schedules, the home's name shown and no Start
 * now bar.
 */
package com.garvira.beanbag.app.Gateway.View;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.SyncServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sync chain completes on its paths (one login per class: the app keeps singletons). */
@RunWith(RobolectricTestRunner.class)
public class DashboardSyncPathsTest {

    private final AppDriver app = new AppDriver();

    /**
     * Runs before each test, so every test starts from the prepared phone.
     */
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
    public void syncCompletesOnAGatewayWithoutSchedules() {
        // Cleared before login, so the sync the login starts finds no schedules to load.
        SyncServices.clearSchedules(TestHost.standIn().gatewayMac());
        logInAndSync();
        assertTrue(ActiveSchedule.getAll().isEmpty());
        assertTrue(shows(StandIn.SEED_HOME_NAME));
        // With no schedule there is no next event, so the Start now bar stays hidden.
        assertFalse(app.current().findViewById(R.id.llStartNow).isShown());
    }
}
