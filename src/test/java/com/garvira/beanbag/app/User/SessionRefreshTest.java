/*
 * Checks session renewal on three screens and logout on expiry. Each renewal step records
 * SessionInfo's session id, invalidates the seed user's sessions through UserApi, opens a screen
 * that calls the cloud, and waits for the id to change. After the first renewal the screen must
 * still show the seed home, so it carried on with its data. Finally the sessions are expired, and
 * opening My properties must end on MainActivity with the ERROR_813 alert.
 */
package com.garvira.beanbag.app.User;

import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.View.GetUserNameActivity;
import com.garvira.beanbag.app.User.View.UserSettings;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyEnterName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sessions: a 856 is renewed silently and the screen goes on; a 813 logs out (own JVM: fresh app statics). */
@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void invalidSessionIsRenewedSilentlyAndExpiredOneLogsOut() {
        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        // Captured before invalidation; the wait compares against this value, so each later step
        // captures its own copy (renewed, again).
        String session = SessionInfo.getSessionId();
        UserApi.invalidateSessions(StandIn.SEED_EMAIL);
        AccountScreens.tapInMoreTab(app, R.id.ll_my_properties);
        assertTrue(app.next(5000) instanceof MyPropertiesActivity);
        assertTrue(TestHost.idleUntil(5000, () -> !session.equals(SessionInfo.getSessionId())));
        // settle confirms that no other screen replaced My properties after the renewal.
        assertTrue(app.settle(2000) instanceof MyPropertiesActivity);
        assertTrue(app.visibleText().contains(StandIn.SEED_HOME_NAME));
        // So do the user's details: read on the welcome journey's name screen, saved from the account's.
        String renewed = SessionInfo.getSessionId();
        UserApi.invalidateSessions(StandIn.SEED_EMAIL);
        // Launched directly with an empty Intent; only the change of session id is asserted here.
        app.launch(WelcomeJourneyEnterName.class, new Intent());
        assertTrue(TestHost.idleUntil(5000, () -> !renewed.equals(SessionInfo.getSessionId())));
        String again = SessionInfo.getSessionId();
        UserApi.invalidateSessions(StandIn.SEED_EMAIL);
        app.launch(UserSettings.class, new Intent());
        app.tap(R.id.ll_name);
        assertTrue(app.next(5000) instanceof GetUserNameActivity);
        app.type(R.id.tvFirstName, "Alexandra");
        // Saving the name is the call that meets the invalidated session in this step.
        app.tap(R.id.tv_continue);
        assertTrue(TestHost.idleUntil(5000, () -> !again.equals(SessionInfo.getSessionId())));

        // Unlike the invalidated sessions above, an expired one must not be renewed: the app is
        // expected to leave for MainActivity.
        UserApi.expireSessions(StandIn.SEED_EMAIL);
        app.launch(MyPropertiesActivity.class, new Intent());
        assertTrue(app.settle(3000) instanceof MainActivity);
        assertEquals(app.current().getString(R.string.ERROR_813), AccountScreens.alertText());
    }
}
