/*
 * Drives the account screens end to end on Robolectric: sign up with an emailed one-time code, a
 * forgotten and reset password, rejected sign-up input, and a wrong and then an expired code. Each
 * test starts from a fresh launch that must land on MainActivity and goes through the shared
 * AppDriver, whose next and settle calls return the activity reached within a time limit. The
 * codes are read back from UserApi rather than typed from a known value, and the one static
 * setting changed, the code's lifetime, is put back in a finally block.
 */
package com.garvira.beanbag.app.User;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.ColorUtils;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.SplashActivity;
import com.garvira.beanbag.app.Core.View.SuccessActivity;
import com.garvira.beanbag.app.User.View.ForgotPasswordActivity;
import com.garvira.beanbag.app.User.View.LoginActivity;
import com.garvira.beanbag.app.User.View.ResetPasswordActivity;
import com.garvira.beanbag.app.User.View.SignupActivity;
import com.garvira.beanbag.app.User.View.VerifyOTPActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with OTP and forgot/reset password, from the start against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndPasswordTest {

    /**
     * One driver per test instance, so the screens it tracks never carry over between tests.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void start() {
        AppDriver.preparePhone();
        // SessionInfo keeps the first test's preferences in a static: start each test logged out.
        SessionInfo.removeSessionInfo();
        // The launcher intent makes the splash screen start as it would from the phone's home
        // screen.
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity first = app.settle(5000);
        // The activity's string is the failure message, so a wrong landing screen is named in the
        // report.
        assertTrue(String.valueOf(first), first instanceof MainActivity);
    }

    /**
     * Returns whatever screen follows the sign-up tap: VerifyOTPActivity when the input is
     * accepted, or SignupActivity again when it is refused.
     */
    private Activity signUp(String email, String password) {
        app.tap(R.id.tv_sign_up);
        assertTrue(app.next(5000) instanceof SignupActivity);
        app.type(R.id.email, email);
        app.type(R.id.password, password);
        app.tap(R.id.btnSignup);
        return app.next(5000);
    }

    /**
     * Assumes a screen with the code field is already on top; returns the screen that the verify
     * tap leads to.
     */
    private Activity enterOtp(String otp) {
        app.type(R.id.txtOTP, otp);
        app.tap(R.id.btnVerifyOTP);
        return app.next(5000);
    }

    @Test
    public void signUpWithOtpThenLogIn() {
        assertTrue(signUp("new.user@example.com", "Secret12") instanceof VerifyOTPActivity);
        // The count-down ends (with the phone's notification sound) and offers to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Idling the main looper for 60 s runs the count-down to its end, after which the resend
        // action appears.
        assertTrue(app.shows(app.current().getString(R.string.action_resend_otp)));
        // The code is read back for the address it was sent to, so the test never needs to know
        // its value.
        assertTrue(enterOtp(UserApi.otpSentTo("new.user@example.com")) instanceof SuccessActivity);
        app.tap(R.id.btnContinue);
        assertTrue(app.next(5000) instanceof LoginActivity);
        app.type(R.id.email, "new.user@example.com");
        app.type(R.id.password, "Secret12");
        app.tap(R.id.btnSignIn);
        assertTrue(app.settle(5000) instanceof HomeActivity);
    }

    @Test
    public void forgotAndResetPasswordThenLogIn() {
        // An account of its own, so the seed account keeps its password.
        assertTrue(signUp("forgetful@example.com", "First123") instanceof VerifyOTPActivity);
        // The sign-up results are not checked again here because the first test covers them; the
        // account only has to exist.
        enterOtp(UserApi.otpSentTo("forgetful@example.com"));
        app.tap(R.id.btnContinue);
        // The login screen is reached here, and the forgot-password link is on that screen.
        app.next(5000);

        app.tap(R.id.txtForgotPassword);
        assertTrue(app.next(5000) instanceof ForgotPasswordActivity);
        app.type(R.id.email, "forgetful@example.com");
        app.tap(R.id.btnContinue);
        assertTrue(app.next(5000) instanceof VerifyOTPActivity);
        // The second code is the one issued by the forgot-password request, and here it opens the
        // reset screen instead of the success screen.
        assertTrue(enterOtp(UserApi.otpSentTo("forgetful@example.com")) instanceof ResetPasswordActivity);
        app.type(R.id.password, "Second456");
        app.tap(R.id.btnResetPassword);
        assertTrue(app.next(5000) instanceof SuccessActivity);
        app.tap(R.id.btnContinue);
        assertTrue(app.next(5000) instanceof LoginActivity);
        app.type(R.id.email, "forgetful@example.com");
        app.type(R.id.password, "Second456");
        app.tap(R.id.btnSignIn);
        assertTrue(app.settle(5000) instanceof HomeActivity);
    }

    @Test
    public void wrongEmailWeakPasswordOrTakenEmailStopSignUp() {
        // Both inputs are invalid, so the form stays open and each field shows its own error at
        // the same time.
        assertTrue(signUp("bad@", "letters") instanceof SignupActivity);
        assertEquals(app.current().getString(R.string.ERROR_INCORRECT_EMAILID),
                ((TextInputLayout) app.current().findViewById(R.id.tilEmail)).getError().toString());
        assertEquals("The password must be 6 to 12 characters, with letters and numbers.",
                ((TextInputLayout) app.current().findViewById(R.id.tilPassword)).getError().toString());
        // A refused address gets no code, so otpSentTo returns null for it.
        assertNull(UserApi.otpSentTo("bad@"));

        // Typing replaces the rejected values; the seed address already has an account, which the
        // sign-up answers with the ERROR_819 alert.
        app.type(R.id.email, StandIn.SEED_EMAIL);
        app.type(R.id.password, "Secret12");
        app.tap(R.id.btnSignup);
        assertEquals(app.current().getString(R.string.ERROR_819), alertText());
        // The button, enabled again, reads on its background.
        TextView button = app.current().findViewById(R.id.btnSignup);
        // A contrast ratio of at least 3 between the text colour and the plain colour background;
        // the cast expects that background to be a ColorDrawable.
        assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), ((ColorDrawable) button.getBackground()).getColor()) >= 3);
    }

    @Test
    public void wrongThenExpiredOtpIsShownAndEndsTheCheck() {
        assertTrue(signUp("slow.reader@example.com", "Secret12") instanceof VerifyOTPActivity);
        String otp = UserApi.otpSentTo("slow.reader@example.com");
        // Any six digits other than the real code will do, so "111111" is used only when the code
        // happens to be "000000".
        String wrong = otp.equals("000000") ? "111111" : "000000";
        app.type(R.id.txtOTP, wrong);
        app.tap(R.id.btnVerifyOTP);
        assertEquals(app.current().getString(R.string.ERROR_6105), alertText());
        AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
        // After a wrong code the screen stays open and the user can try again.
        assertTrue(!app.current().isFinishing());

        // A lifetime of 0 seconds makes the correct code count as expired when it is checked.
        UserApi.otpLifetimeSeconds = 0;
        try {
            app.type(R.id.txtOTP, otp);
            app.tap(R.id.btnVerifyOTP);
            assertEquals(app.current().getString(R.string.ERROR_6104), alertText());
            AccountScreens.answerAlert(DialogInterface.BUTTON_POSITIVE);
            // After the expiry alert is answered, the screen has to finish within 2 s.
            assertTrue(TestHost.idleUntil(2000, () -> app.current().isFinishing()));
        } finally {
            // The lifetime is a static field, so it is set back even when an assertion fails, or
            // later tests would get codes that expire at once.
            UserApi.otpLifetimeSeconds = 600;
        }
    }

    /**
     * Delegates to AccountScreens so the tests in this package read the alert in the same way.
     */
    private static String alertText() {
        return AccountScreens.alertText();
    }
}
