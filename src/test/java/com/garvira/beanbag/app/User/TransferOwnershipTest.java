/*
 * Tests a full ownership offer that is declined. The owner invites an existing member to take over
 * the home and confirms with the account password. The member then logs in, sees the pending offer
 * on the home and declines it. The checks that follow use both the member's screens and UserApi's
 * record of roles to confirm that the member is still a user and the seed account is still the
 * owner.
 */
package com.garvira.beanbag.app.User;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Core.View.PropertyDetailActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.View.ActOnInvitationActivity;
import com.garvira.beanbag.app.User.View.CancelInvitationActivity;
import com.garvira.beanbag.app.User.View.PasswordVerificationActivity;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;
import com.garvira.beanbag.app.User.View.TransferOwnership;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ownership transfer: the owner invites a user to take over (/InviteOwner); the user rejects it. */
@RunWith(RobolectricTestRunner.class)
public class TransferOwnershipTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void ownerOffersTheHomeAndTheUserRejectsIt() {
        // TestHost.standIn() is called before the member is added; its result is used again at the
        // end for the gateway's MAC.
        TestHost.standIn();
        // Sam joins the seed home with the User role and a password, so the same account can log
        // in later.
        UserApi.addMember("sam@example.com", "Member123", "Sam", Role.User.getValue());
        AccountScreens.ownerOpensUsers(app);
        // The list fills in asynchronously, so the test waits for Sam's row before tapping it.
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains("Sam")));
        app.tapRow(R.id.lv_system_list, "Sam");
        assertTrue(app.next(5000) instanceof CancelInvitationActivity);
        app.tap(R.id.rl_transferOwnership);
        assertTrue(app.next(5000) instanceof TransferOwnership);
        app.tap(R.id.tv_transfer_ownership_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.next(5000) instanceof PasswordVerificationActivity);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        // Done is a menu action on this screen rather than a view, so it is clicked through the
        // activity's shadow.
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        assertTrue(app.next(5000) instanceof SuccessfulInvitationActivity);

        assertTrue(AccountScreens.reopen(app) instanceof DashboardActivity);
        // The owner has to log out before the member can log in on the same phone.
        AccountScreens.logOutFromMoreTab(app);
        assertTrue(app.settle(3000) instanceof MainActivity);
        assertTrue(app.logIn("sam@example.com", "Member123") instanceof DashboardActivity);
        AccountScreens.tapInMoreTab(app, R.id.ll_my_properties);
        assertTrue(app.next(5000) instanceof MyPropertiesActivity);
        // The status text is built from the app's format string with the Owner role, the same way
        // the screen shows a pending offer.
        String offer = app.current().getString(R.string.pending_ownership_status, Role.Owner.toString());
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(StandIn.SEED_HOME_NAME)));
        app.tapRow(R.id.lv_system_list, StandIn.SEED_HOME_NAME);
        assertTrue(app.next(5000) instanceof ActOnInvitationActivity);
        assertTrue(app.visibleText().contains(offer));
        app.tap(R.id.tv_decline);

        // Rejected: the offer is gone and Sam keeps the home as a user; Alex stays the owner.
        assertTrue(app.step(5000) instanceof MyPropertiesActivity);
        // Its result is not asserted; the call only waits for the home's row before that row is
        // tapped.
        TestHost.idleUntil(5000, () -> app.visibleText().contains(StandIn.SEED_HOME_NAME));
        app.tapRow(R.id.lv_system_list, StandIn.SEED_HOME_NAME);
        assertTrue(app.next(5000) instanceof PropertyDetailActivity);
        assertTrue(app.visibleText().contains(Role.User.toString()));
        // Checked on the server side as well: the seed account's role on this gateway is still
        // Owner after the decline.
        assertEquals(Role.Owner.getValue(), UserApi.roleOf(StandIn.SEED_EMAIL, TestHost.standIn().gatewayMac()));
    }
}
