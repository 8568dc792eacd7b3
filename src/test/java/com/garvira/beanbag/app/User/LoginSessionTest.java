/*
 * Covers a full logout and login again from the dashboard, and a login refused for a wrong
 * password. Each test runs preparePhone first and uses its own driver.
 */
package com.garvira.beanbag.app.User;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.View.LoginActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log in, log out and sessions, from the start against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void logInLogOutFromDashboardAndLogInAgain() {
        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        AccountScreens.logOutFromMoreTab(app);
        assertTrue(app.settle(3000) instanceof MainActivity);
        // After logout, SessionInfo's user id must read Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, SessionInfo.getUserId());
        app.tap(R.id.tv_sign_in);
        app.next(5000);
        app.type(R.id.email, StandIn.SEED_EMAIL);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        app.tap(R.id.btnSignIn);
        // Signing in again through LoginActivity must reach the dashboard once more.
        assertTrue(app.settle(5000) instanceof DashboardActivity);
    }

    @Test
    public void wrongPasswordShowsTheCloudsText() {
        // A refused login leaves the driver on LoginActivity, and the alert must show the
        // ERROR_807 string resource.
        assertTrue(app.logIn(StandIn.SEED_EMAIL, "Wrong1234") instanceof LoginActivity);
        assertEquals(app.current().getString(R.string.ERROR_807), AccountScreens.alertText());
    }
}
