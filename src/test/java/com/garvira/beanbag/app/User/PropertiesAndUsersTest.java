package com.garvira.beanbag.app.User;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.View.ActOnInvitationActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Core.View.SplashActivity;
import com.garvira.beanbag.app.User.View.GatewayUserListActivity;
import com.garvira.beanbag.app.User.View.InstallationArchiveListActivity;
import com.garvira.beanbag.app.User.View.LoginActivity;
import com.garvira.beanbag.app.User.View.UserInfoActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.User.View.InvitationAcceptedActivity;
import com.garvira.beanbag.app.User.View.InviteUserActivity;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;
import com.garvira.beanbag.app.User.View.VerifyOTPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 properties and J7 gateway users and invitations, from the start against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesAndUsersTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void installerHomeMenuAndInstallationArchives() {
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.settle(5000);
        app.tap(R.id.tv_sign_in);
        assertTrue(app.next(5000) instanceof LoginActivity);
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        AccountScreens.chooseItem(0);
        app.type(R.id.email, StandIn.SEED_EMAIL);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        app.tap(R.id.btnSignIn);
        assertTrue(app.settle(5000) instanceof UserInfoActivity);
        app.type(R.id.et_company_name, "Warm Homes Ltd");
        app.tap(R.id.tv_continue);
        assertTrue(app.settle(5000) instanceof HomeActivity);

        app.tap(R.id.ll_installations_archive);
        assertTrue(app.next(5000) instanceof InstallationArchiveListActivity);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(UserApi.SEED_SERIAL_NUMBER)));
        AccountScreens.tapRow(app, R.id.lv_system_list, UserApi.SEED_SERIAL_NUMBER);
        app.tap(R.id.btnDelete);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHost.idleUntil(5000, () -> !app.visibleText().contains(UserApi.SEED_SERIAL_NUMBER)));

        // Opened again, the list comes from the cloud, which no longer has the archive.
        AccountScreens.reopen(app);
        app.tap(R.id.ll_installations_archive);
        app.next(5000);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(app.current().getString(R.string.no_data_for_list_view))));
        assertEquals("Warm Homes Ltd", SessionInfo.getUserInfo().getInstallerPersonalDetails().getCompanyName());
    }

    @Test
    public void ownerInvitesAUserWhoAcceptsInMyProperties() {
        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        AccountScreens.tapInMoreTab(app, R.id.tv_property_settings);
        assertTrue(app.next(5000) instanceof PropertySettingsActivity);
        app.tap(R.id.ll_property_users);
        assertTrue(app.next(5000) instanceof GatewayUserListActivity);
        assertTrue(app.visibleText().contains("Alex (you)"));
        app.tap(R.id.ll_invite);
        assertTrue(app.next(5000) instanceof InviteUserActivity);
        app.type(R.id.tvEmail, "guest.friend@example.com");
        app.tap(R.id.btnInvite);
        assertTrue(app.next(5000) instanceof SuccessfulInvitationActivity);

        assertTrue(AccountScreens.reopen(app) instanceof DashboardActivity);
        AccountScreens.logOutFromMoreTab(app);
        assertTrue(app.settle(3000) instanceof MainActivity);
        assertTrue(AccountScreens.signUpAndLogIn(app, "guest.friend@example.com", "Friend99") instanceof HomeActivity);
        AccountScreens.tapText(app, "My properties");
        assertTrue(app.next(5000) instanceof MyPropertiesActivity);
        TestHost.idleUntil(3000, () -> app.visibleText().contains("Home"));
        AccountScreens.tapRow(app, R.id.lv_system_list, "Home");
        assertTrue(app.next(5000) instanceof ActOnInvitationActivity);
        app.tap(R.id.tv_accept);
        assertTrue(app.next(5000) instanceof InvitationAcceptedActivity);
        MyGateway gateway = MyGateway.getByMacId(TestHost.standIn().gatewayMac());
        assertEquals(Role.Guest.getValue(), gateway.myRole);
    }
}
