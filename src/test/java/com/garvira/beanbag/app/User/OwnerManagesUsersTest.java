/*
 * Takes the seed owner's user list through four actions in order: resend an invitation, cancel it,
 * raise a guest's role, then remove that guest. Both a pending invitation and a member open
 * CancelInvitationActivity through openRow, and its buttons act on whichever row was opened. After
 * each action the list is awaited again and checked for what must remain and what must be gone.
 * The role change is also read back from UserApi.
 */
package com.garvira.beanbag.app.User;

import android.content.DialogInterface;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.User.View.CancelInvitationActivity;
import com.garvira.beanbag.app.User.View.GatewayUserListActivity;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the owner's user list: resend and cancel an invitation, change a user's role, remove the user. */
@RunWith(RobolectricTestRunner.class)
public class OwnerManagesUsersTest {

    /**
     * The address that is invited and then cancelled; it must be gone from the list at the end.
     */
    private static final String INVITEE = "changed.mind@example.com";

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void ownerResendsAndCancelsAnInvitationChangesARoleAndRemovesAUser() {
        TestHost.standIn();
        // Sam is added as a Guest before the owner opens the list, so his row is there from the
        // start.
        UserApi.addMember("sam@example.com", "Member123", "Sam", Role.Guest.getValue());
        AccountScreens.ownerOpensUsers(app);
        app.tap(R.id.ll_invite);
        app.next(5000);
        app.type(R.id.tvEmail, INVITEE);
        app.tap(R.id.btnInvite);
        assertTrue(app.next(5000) instanceof SuccessfulInvitationActivity);
        app.tap(R.id.tv_done);

        // The invitation: resent (/ResendInvitation), then cancelled (/CancelInvitation).
        openRow(INVITEE);
        app.tap(R.id.card_view_resend);
        // Resending goes straight back to the list, with no confirmation alert, unlike cancelling.
        assertTrue(app.step(5000) instanceof GatewayUserListActivity);
        openRow(INVITEE);
        app.tap(R.id.card_view_cancel);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.step(5000) instanceof GatewayUserListActivity);
        // Sam's row is awaited first, so the list has reloaded. Only then does a missing invitee
        // mean the invitation was removed rather than that the list was still empty.
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains("Sam")));
        assertFalse(app.visibleText().contains(INVITEE));

        // The user Sam: Guest made User (/SetUserRole), then removed (/DelinkUser).
        openRow("Sam");
        assertTrue(app.visibleText().contains(Role.Guest.toString()));
        app.tap(R.id.layoutRole);
        // Index 1 of the role list is chosen, and the next checks expect User, so this depends on
        // the order of that dialog's items.
        AccountScreens.chooseItem(1);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(Role.User.toString())));
        assertEquals(Role.User.getValue(), UserApi.roleOf("sam@example.com", TestHost.standIn().gatewayMac()));
        // On a member's row the same card_view_cancel button removes the member after the alert is
        // confirmed.
        app.tap(R.id.card_view_cancel);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.step(5000) instanceof GatewayUserListActivity);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains("Alex (you)")));
        assertFalse(app.visibleText().contains("Sam"));
    }

    /** Waits for the user list to show this row, then opens it. */
    private void openRow(String text) {
        // Requires the user list to be the screen, then waits up to 5000 ms for the row's text
        // before tapping it.
        assertTrue(app.step(5000) instanceof GatewayUserListActivity);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(text)));
        app.tapRow(R.id.lv_system_list, text);
        assertTrue(app.next(5000) instanceof CancelInvitationActivity);
    }
}
