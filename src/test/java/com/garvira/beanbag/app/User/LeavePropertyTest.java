/*
 * Checks that leaving a property unlinks the user from the gateway, first for a guest and then for
 * the owner, both through leaveHome. Each leave is checked twice. On screen, My properties must
 * show its empty-list text without the home. In UserApi, the user's role for the gateway must read
 * 0. The guest signs out before the owner logs in on the same driver.
 */
package com.garvira.beanbag.app.User;

import android.content.DialogInterface;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Core.View.PropertyDetailActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Leaving a property: a guest through /DelinkSelfFromGateway, then the owner through /DelinkOwnerFromGateway. */
@RunWith(RobolectricTestRunner.class)
public class LeavePropertyTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void aGuestThenTheOwnerLeaveTheHome() {
        TestHost.standIn();
        // Sam is added as a Guest with the password "Member123", which the login below uses.
        UserApi.addMember("sam@example.com", "Member123", "Sam", Role.Guest.getValue());
        assertTrue(app.logIn("sam@example.com", "Member123") instanceof DashboardActivity);
        leaveHome("Guest");
        // A role of 0 for the gateway is what this test treats as no longer linked.
        assertEquals(0, UserApi.roleOf("sam@example.com", TestHost.standIn().gatewayMac()));
        // After leaving, reopening lands on HomeActivity, where sign-out is a text row confirmed
        // through an alert.
        assertTrue(AccountScreens.reopen(app) instanceof HomeActivity);
        app.tapText("Sign out");
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.settle(3000) instanceof MainActivity);

        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        // The owner's expected label comes from Role.Owner.toString(), while the guest's was
        // passed as the literal "Guest".
        leaveHome(Role.Owner.toString());
        assertEquals(0, UserApi.roleOf(StandIn.SEED_EMAIL, TestHost.standIn().gatewayMac()));
    }

    /** More → My properties → the home → Leave, confirmed; the home is gone from My properties afterwards. */
    private void leaveHome(String role) {
        AccountScreens.tapInMoreTab(app, R.id.ll_my_properties);
        assertTrue(app.next(5000) instanceof MyPropertiesActivity);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(StandIn.SEED_HOME_NAME)));
        app.tapRow(R.id.lv_system_list, StandIn.SEED_HOME_NAME);
        assertTrue(app.next(5000) instanceof PropertyDetailActivity);
        // The detail screen must show the caller's role label, which shows which account is
        // leaving.
        assertTrue(app.visibleText().contains(role));
        app.tap(R.id.btn_leave_property);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.settle(5000) instanceof HomeActivity);
        app.tapText("My properties");
        assertTrue(app.next(5000) instanceof MyPropertiesActivity);
        // Waiting for the empty-list string means the list has finished loading. Without it, the
        // assertFalse below could pass on a list that is still empty while loading.
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(app.current().getString(R.string.no_data_for_list_view))));
        assertFalse(app.visibleText().contains(StandIn.SEED_HOME_NAME));
    }
}
