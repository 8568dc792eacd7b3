package com.garvira.beanbag.app.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3 log in, log out and sessions, from the start against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    @Test
    public void logInLogOutFromDashboardAndLogInAgain() {
        Activity screen = app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertTrue(String.valueOf(screen), screen instanceof DashboardActivity);
        tapText(app.current().getWindow().getDecorView(), "More");
        TestHost.idleUntil(2000, () -> app.current().findViewById(R.id.ll_logout) != null
                && app.current().findViewById(R.id.ll_logout).isShown());
        app.tap(R.id.ll_logout);
        TestHost.idleUntil(3000, () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.settle(3000) instanceof MainActivity);
        app.tap(R.id.tv_sign_in);
        app.next(5000);
        app.type(R.id.email, StandIn.SEED_EMAIL);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        app.tap(R.id.btnSignIn);
        assertTrue(app.settle(5000) instanceof DashboardActivity);
    }

    /** Taps the shown view with this text (or its nearest clickable parent), as a person would. */
    static boolean tapText(View view, String text) {
        if (!view.isShown())
            return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View)
                target = (View) target.getParent();
            target.performClick();
            return true;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
