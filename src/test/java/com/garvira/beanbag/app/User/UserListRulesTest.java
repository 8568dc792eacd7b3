package com.garvira.beanbag.app.User;

import android.content.DialogInterface;
import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.View.CancelInvitationActivity;
import com.garvira.beanbag.app.User.View.GatewayUserListActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the user screens: a 856 on the list is renewed and the list asked again; the role a user already has is refused with the cloud's text (936); a user
 * removed meanwhile counts as removed (935); an invitation gone meanwhile is told (931) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListRulesTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void renewedSessionSameRoleAndWhatAnotherScreenDidMeanwhile() {
        TestHost.standIn();
        UserApi.addMember("sam@example.com", "Member123", "Sam", Role.Guest.getValue());
        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        app.propertySettings();
        // The cloud wants the session renewed (856): the list is asked again once it is, and shows.
        String session = SessionInfo.getSessionId();
        UserApi.invalidateSessions(StandIn.SEED_EMAIL);
        app.tap(R.id.ll_property_users);
        app.next(5000);
        assertTrue(TestHost.idleUntil(8000, () -> app.visibleText().contains("Sam")));
        assertFalse(session.equals(SessionInfo.getSessionId()));
        app.tap(R.id.ll_invite);
        app.next(5000);
        app.type(R.id.tvEmail, "late.guest@example.com");
        app.tap(R.id.btnInvite);
        app.next(5000);
        app.tap(R.id.tv_done);

        openTwice("Sam");
        app.tap(R.id.layoutRole);
        AccountScreens.chooseItem(0);
        assertEquals(app.current().getString(R.string.ERROR_936), AccountScreens.alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        removeOnBoth();
        assertEquals(0, UserApi.roleOf("sam@example.com", TestHost.standIn().gatewayMac()));

        openTwice("late.guest@example.com");
        removeOnBoth();
        assertEquals(app.current().getString(R.string.ERROR_931), AccountScreens.alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.step(5000) instanceof GatewayUserListActivity);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains("Alex (you)")));
        assertFalse(app.visibleText().contains("Sam"));
        assertFalse(app.visibleText().contains("late.guest@example.com"));
    }

    /** Opens the row's screen, and the same screen again on top (as a second phone of the owner would). */
    private void openTwice(String text) {
        assertTrue(app.step(5000) instanceof GatewayUserListActivity);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(text)));
        app.tapRow(R.id.lv_system_list, text);
        Intent row = app.next(5000).getIntent();
        app.launch(CancelInvitationActivity.class, row);
    }

    /** Removes (or cancels) on the top screen, then on the stale one below. */
    private void removeOnBoth() {
        app.tap(R.id.card_view_cancel);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.step(5000) instanceof CancelInvitationActivity);
        app.tap(R.id.card_view_cancel);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
    }
}
