/*
 * Signs in the seed account through the installer path and checks the installation archive list.
 * Before the credentials are typed, index 0 is chosen from the list alert that the login screen's
 * done menu item opens. A company name is then given on UserInfoActivity before HomeActivity
 * appears. An archive is deleted, and the list is reopened from the launcher to show that the
 * cloud no longer returns it. Last, the company name is read back from the session's installer
 * details.
 */
package com.garvira.beanbag.app.User;

import android.content.DialogInterface;
import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.SplashActivity;
import com.garvira.beanbag.app.User.View.InstallationArchiveListActivity;
import com.garvira.beanbag.app.User.View.LoginActivity;
import com.garvira.beanbag.app.User.View.UserInfoActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The installer's home menu and installation archives, from the start against the stand-in cloud. */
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
        // With item 0 chosen, the sign-in leads to UserInfoActivity, as the next assertion
        // requires.
        AccountScreens.chooseItem(0);
        app.type(R.id.email, StandIn.SEED_EMAIL);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        app.tap(R.id.btnSignIn);
        assertTrue(app.settle(5000) instanceof UserInfoActivity);
        // The company name typed here is compared at the end with SessionInfo's installer details.
        app.type(R.id.et_company_name, "Warm Homes Ltd");
        app.tap(R.id.tv_continue);
        assertTrue(app.settle(5000) instanceof HomeActivity);

        app.tap(R.id.ll_installations_archive);
        assertTrue(app.next(5000) instanceof InstallationArchiveListActivity);
        // The seeded archive is found by its serial number, and the list must have loaded before
        // the row can be tapped.
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(UserApi.SEED_SERIAL_NUMBER)));
        app.tapRow(R.id.lv_system_list, UserApi.SEED_SERIAL_NUMBER);
        app.tap(R.id.btnDelete);
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The row disappearing only shows that the screen's list changed; the reopen below checks
        // the cloud side.
        assertTrue(TestHost.idleUntil(5000, () -> !app.visibleText().contains(UserApi.SEED_SERIAL_NUMBER)));

        // Opened again, the list comes from the cloud, which no longer has the archive.
        AccountScreens.reopen(app);
        app.tap(R.id.ll_installations_archive);
        app.next(5000);
        // After reopening, the empty-list string must appear, so the deleted archive was not
        // returned again.
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(app.current().getString(R.string.no_data_for_list_view))));
        assertEquals("Warm Homes Ltd", SessionInfo.getUserInfo().getInstallerPersonalDetails().getCompanyName());
    }
}
