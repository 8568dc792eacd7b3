package com.garvira.beanbag.app.Installation;

import android.content.Intent;
import android.os.Looper;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Core.View.SplashActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ClearGatewayDataActivity;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;
import com.garvira.beanbag.app.User.View.ActOnInvitationActivity;
import com.garvira.beanbag.app.User.View.InvitationAcceptedActivity;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.InstallationAccounts;
import standin.InstallationServices;
import standin.StandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ownership take-over: a user asks to own a gateway by scanning it (RequestOwnershipChange),
 * its owner grants it in My properties, and the user takes over with the cloud's token
 * (GetForceOwnerToken): the gateway reached by its QR code and Wi-Fi is told to leave its system
 * (SysManager LeaveSystem, event 101_1), which wipes its data; two minutes on, the new owner's
 * welcome journey starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnershipTakeOverJobTest {

    @Test
    public void userAsksOwnerGrantsAndTheNewOwnerWipesTheGateway() {
        InstallationSteps s = new InstallationSteps();
        assertTrue(InstallationServices.describe(s.mac), !InstallationServices.describe(s.mac).startsWith("areas; devices;"));
        s.tap(R.id.ll_ownership_take_over);
        s.stepTo(AccessGatewayActivity.class);
        s.scan("GW0001234", null);
        s.on(SuccessfulInvitationActivity.class);

        // The owner finds the request in My properties and grants it.
        switchTo(s, StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        s.tapText("More");
        s.tap(R.id.ll_my_properties);
        s.stepTo(MyPropertiesActivity.class);
        openRow(s, s.current().getString(R.string.pending_takeover_permission));
        s.tap(R.id.tv_accept);
        s.stepTo(InvitationAcceptedActivity.class);
        assertTrue(s.texts(), s.texts().contains(s.current().getString(R.string.take_over_permission_given_msg, "Sam")));

        // The user takes over: the token fetched, on to the gateway.
        switchTo(s, InstallationAccounts.NEW_USER_EMAIL, InstallationAccounts.NEW_USER_PASSWORD);
        s.tapText("My properties");
        s.stepTo(MyPropertiesActivity.class);
        openRow(s, s.current().getString(R.string.pending_takeover_status));
        s.tap(R.id.tv_accept);
        s.stepTo(PrepareGatewayActivity.class);
        s.tap(R.id.tv_prepare_gateway_continue);
        s.step();
        s.scan("GW0001234", null);
        s.joinGateway("GW0001234");
        s.on(ClearGatewayDataActivity.class);
        assertTrue(TestHost.idleUntil(5000, () -> InstallationServices.describe(s.mac).startsWith("areas; devices; logical;")));
        assertTrue(TestHost.idleUntil(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }));
        s.stepTo(WelcomeJourneyStart.class);
    }

    /** The app opened again: signed out (from home, or the dashboard's More tab), the other person logs in. */
    private static void switchTo(InstallationSteps s, String email, String password) {
        s.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        if (s.settle(5000) instanceof DashboardActivity) {
            s.tapText("More");
            s.tap(R.id.ll_logout);
        } else
            s.tapText("Sign out");
        InstallationSteps.alertOk();
        s.logIn(email, password);
    }

    /** The invitation row with this status, once the cloud's list is in, opened. */
    private static void openRow(InstallationSteps s, String status) {
        assertTrue(s.texts(), s.shows(status));
        s.tapRow(R.id.lv_system_list, status);
        s.stepTo(ActOnInvitationActivity.class);
    }
}
