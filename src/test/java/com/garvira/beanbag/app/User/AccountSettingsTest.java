/*
 * Drives the account settings screens through AppDriver and checks each result on screen and in
 * the saved user data. The long test logs in the seed owner and edits name, phone, password and
 * email in that order, and each step depends on the one before it: the email row is unlocked with
 * the password set just before. It then logs out and signs up a second account to show that none
 * of the first user's details carry over. passwordThenChange holds the password gate followed by
 * the edit, which the phone and email rows share. A short test rebuilds the password screen to
 * check that typed text survives.
 */
package com.garvira.beanbag.app.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.Model.InstallerPersonalDTO;
import com.garvira.beanbag.app.User.View.ChangePasswordActivity;
import com.garvira.beanbag.app.User.View.GetUserNameActivity;
import com.garvira.beanbag.app.User.View.PasswordVerificationActivity;
import com.garvira.beanbag.app.User.View.UpdateEmailActivity;
import com.garvira.beanbag.app.User.View.UpdatePhoneNumberActivity;
import com.garvira.beanbag.app.User.View.UserSettings;
import com.garvira.beanbag.app.User.View.VerifyOTPWithSessionActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;
import standin.UserApi;
import standin.WelcomeJourneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings, from the dashboard's More tab against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver and screen
     * stack.
     */
    private final AppDriver app = new AppDriver();

    /** Back on the settings screen, as after a row's screen has finished. */
    private void backToSettings() {
        // The screen is launched fresh rather than returned to, so later visible-text checks see
        // whatever a newly created UserSettings shows.
        app.launch(UserSettings.class, new Intent());
    }

    /** The password accepted, the row's screen takes the value and shows its success message. */
    private void passwordThenChange(String password, Class<?> screen, int field, String value, int success) {
        // The caller must already be on PasswordVerificationActivity; both call sites assert this
        // just before.
        app.type(R.id.password, password);
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        // The next screen must be the row's own class, for example UpdatePhoneNumberActivity; this
        // holds only if the password was accepted.
        assertTrue(screen.isInstance(app.next(5000)));
        app.type(field, value);
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        // The alert must match the success string resource exactly. answerAlert then resets the
        // shown dialogs, so a later alert() call cannot pick this one up again.
        assertEquals(app.current().getString(success), AccountScreens.alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** The phone turned while the password screen holds text: it comes back with the text. */
    @Test
    public void passwordScreenTurnedWithTextTyped() {
        AppDriver.preparePhone();
        // setup() takes the activity through create, start and resume; recreate() then rebuilds it
        // the way a configuration change does.
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.password)).setText(StandIn.SEED_PASSWORD);
        screen.recreate();
        // screen.get() now returns the rebuilt instance, so this passes only if the text was
        // restored into the new EditText.
        assertEquals(StandIn.SEED_PASSWORD, ((EditText) screen.get().findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void nameWrongThenRightPasswordPhoneNewPasswordAndEmailWithOtp() {
        AppDriver.preparePhone();
        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        AccountScreens.tapInMoreTab(app, R.id.ll_my_account);
        assertTrue(app.next(5000) instanceof UserSettings);
        // The seed account's full name, checked before any edit so that the later "Alexandra
        // Smith" check shows a change.
        assertTrue(app.visibleText().contains("Alex Smith"));

        app.tap(R.id.ll_name);
        assertTrue(app.next(5000) instanceof GetUserNameActivity);
        // Only the first name is typed; the surname is checked further down to confirm it was kept
        // as "Smith".
        app.type(R.id.tvFirstName, "Alexandra");
        app.tap(R.id.tv_continue);
        // On success the name screen finishes itself rather than opening another, so the test
        // waits for finishing and then relaunches settings.
        assertTrue(TestHost.idleUntil(5000, () -> app.current().isFinishing()));
        backToSettings();
        assertTrue(app.visibleText().contains("Alexandra Smith"));

        app.tap(R.id.ll_phone);
        assertTrue(app.next(5000) instanceof PasswordVerificationActivity);
        app.type(R.id.password, "Wrong1234");
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        // A wrong password keeps the verification screen open and shows the ERROR_957 string. It
        // must be dismissed before the right password is tried on the same screen.
        assertEquals(app.current().getString(R.string.ERROR_957), AccountScreens.alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        passwordThenChange(StandIn.SEED_PASSWORD, UpdatePhoneNumberActivity.class, R.id.phoneNumber, "07700900456", R.string.phone_number_success_msg);
        assertTrue(TestHost.idleUntil(5000, () -> app.current().isFinishing()));
        backToSettings();
        assertTrue(app.visibleText().contains("07700900456"));
        // Each field as typed: the name edit kept the surname, the phone edit the name.
        InstallerPersonalDTO personal = SessionInfo.getUserInfo().getUserPersonalDetails();
        // These read the locally held user record, not the screen, so they confirm what was saved.
        assertEquals("Alexandra", personal.getFirstName());
        assertEquals("Smith", personal.getLastName());

        app.tap(R.id.ll_change_password);
        assertTrue(app.next(5000) instanceof ChangePasswordActivity);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        // The old password goes in password and the new one in password1.
        app.type(R.id.password1, "Changed789");
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        assertEquals(app.current().getString(R.string.password_success_msg), AccountScreens.alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);

        backToSettings();
        app.tap(R.id.ll_email);
        assertTrue(app.next(5000) instanceof PasswordVerificationActivity);
        // "Changed789" only opens the email row if the password change took effect.
        passwordThenChange("Changed789", UpdateEmailActivity.class, R.id.email, "alexandra@example.com", R.string.email_success_msg);
        assertTrue(app.next(5000) instanceof VerifyOTPWithSessionActivity);
        // The verification code is read back through UserApi for the new address, not the old one.
        app.type(R.id.txtOTP, UserApi.otpSentTo("alexandra@example.com"));
        shadowOf(app.current()).clickMenuItem(R.id.action_done);
        // After verifying, the app is back on MainActivity with the email_changed alert, so the
        // new credentials are tried next.
        assertTrue(app.settle(3000) instanceof MainActivity);
        assertEquals(app.current().getString(R.string.email_changed), AccountScreens.alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);

        app.tap(R.id.tv_sign_in);
        app.next(5000);
        app.type(R.id.email, "alexandra@example.com");
        app.type(R.id.password, "Changed789");
        app.tap(R.id.btnSignIn);
        // Reaching the dashboard with both the new email and the new password confirms both
        // changes at once.
        assertTrue(app.settle(5000) instanceof DashboardActivity);

        // Signed out, a new account's settings show nothing of the last user's.
        AccountScreens.logOutFromMoreTab(app);
        // settle waits out the logout; its result is not asserted here.
        app.settle(3000);
        AccountScreens.signUpAndLogIn(app, "next.user@example.com", "Next1234");
        backToSettings();
        // The new account's settings must not show the previous user's name anywhere.
        assertTrue(app.gone("Alexandra Smith"));

        // Before any name is saved, the new account changes its phone number behind its password.
        app.tap(R.id.ll_phone);
        assertTrue(app.next(5000) instanceof PasswordVerificationActivity);
        passwordThenChange("Next1234", UpdatePhoneNumberActivity.class, R.id.phoneNumber, "07911123456", R.string.phone_number_success_msg);
        backToSettings();
        assertTrue(app.visibleText().contains("07911123456"));
        // Reads UserApi's record for the new user: field "MN" of object "UPD" must hold the typed
        // number, so the change reached the cloud side and not only the screen.
        assertEquals("07911123456", WelcomeJourneyApi.userInfo("next.user@example.com").getAsJsonObject("UPD").get("MN").getAsString());
    }
}
