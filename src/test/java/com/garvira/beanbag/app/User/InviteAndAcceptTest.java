/*
 * Runs one invitation round trip across two accounts. The seed owner invites an email address from
 * the property's user list and logs out. The invited address then signs up, finds the home in My
 * properties and accepts. The last check reads the app's local MyGateway record for the gateway,
 * so it shows the role the app stored, not only the screen it reached.
 */
package com.garvira.beanbag.app.User;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.View.ActOnInvitationActivity;
import com.garvira.beanbag.app.User.View.InvitationAcceptedActivity;
import com.garvira.beanbag.app.User.View.InviteUserActivity;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Invitations: the owner invites a new user, who signs up and accepts in My properties (own JVM: fresh app statics). */
@RunWith(RobolectricTestRunner.class)
public class InviteAndAcceptTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void ownerInvitesAUserWhoAcceptsInMyProperties() {
        AccountScreens.ownerOpensUsers(app);
        // The owner's own row reads "Alex (you)", showing the list loaded for the seed owner
        // before the invite.
        assertTrue(app.visibleText().contains("Alex (you)"));
        app.tap(R.id.ll_invite);
        assertTrue(app.next(5000) instanceof InviteUserActivity);
        app.type(R.id.tvEmail, "guest.friend@example.com");
        app.tap(R.id.btnInvite);
        assertTrue(app.next(5000) instanceof SuccessfulInvitationActivity);

        // With the owner still signed in, reopening lands on the dashboard, where the More tab's
        // logout row is.
        assertTrue(AccountScreens.reopen(app) instanceof DashboardActivity);
        AccountScreens.logOutFromMoreTab(app);
        assertTrue(app.settle(3000) instanceof MainActivity);
        // The new account lands on HomeActivity rather than the dashboard, so My properties is
        // reached by its text.
        assertTrue(AccountScreens.signUpAndLogIn(app, "guest.friend@example.com", "Friend99") instanceof HomeActivity);
        app.tapText("My properties");
        assertTrue(app.next(5000) instanceof MyPropertiesActivity);
        // The wait's result is not asserted, so only the row tap that follows depends on it.
        TestHost.idleUntil(3000, () -> app.visibleText().contains("Home"));
        app.tapRow(R.id.lv_system_list, "Home");
        assertTrue(app.next(5000) instanceof ActOnInvitationActivity);
        app.tap(R.id.tv_accept);
        assertTrue(app.next(5000) instanceof InvitationAcceptedActivity);
        MyGateway gateway = MyGateway.getByMacId(TestHost.standIn().gatewayMac());
        // Role values are compared with getValue: the invitee must be stored as Guest.
        assertEquals(Role.Guest.getValue(), gateway.myRole);
    }
}
