package com.garvira.beanbag.app.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;

import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Core.View.SplashActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.View.GatewayUserListActivity;

import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;
import standin.UserApi;

import static org.junit.Assert.assertTrue;

/** What a person does on the account screens: the More tab's rows, read and answer the alert. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** The dashboard's More tab, then one of its rows by id. */
    static void tapInMoreTab(AppDriver app, int rowId) {
        app.tapText("More");
        TestHost.idleUntil(2000, () -> app.current().findViewById(rowId) != null
                && app.current().findViewById(rowId).isShown());
        app.tap(rowId);
    }

    /** The seeded owner logged in: More → Property settings → the property's users. */
    static void ownerOpensUsers(AppDriver app) {
        assertTrue(app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD) instanceof DashboardActivity);
        assertTrue(app.propertySettings() instanceof PropertySettingsActivity);
        app.tap(R.id.ll_property_users);
        assertTrue(app.next(5000) instanceof GatewayUserListActivity);
    }

    /** The alert now showing (not the progress spinner), waiting for one to come up. */
    static AlertDialog alert() {
        AlertDialog[] shown = new AlertDialog[1];
        TestHost.idleUntil(5000, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof AlertDialog && dialog.isShowing())
                    shown[0] = (AlertDialog) dialog;
            return shown[0] != null;
        });
        return shown[0];
    }

    static String alertText() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    static void answerAlert(int button) {
        alert().getButton(button).performClick();
        ShadowDialog.reset();
    }

    /** From the landing screen: sign up, read the OTP from the stand-in's mail, log in. */
    static Activity signUpAndLogIn(AppDriver app, String email, String password) {
        app.tap(R.id.tv_sign_up);
        app.next(5000);
        app.type(R.id.email, email);
        app.type(R.id.password, password);
        app.tap(R.id.btnSignup);
        app.next(5000);
        app.type(R.id.txtOTP, UserApi.otpSentTo(email));
        app.tap(R.id.btnVerifyOTP);
        app.next(5000);
        app.tap(R.id.btnContinue);
        app.next(5000);
        app.type(R.id.email, email);
        app.type(R.id.password, password);
        app.tap(R.id.btnSignIn);
        return app.settle(5000);
    }

    /** Opens the app again from the launcher. */
    static Activity reopen(AppDriver app) {
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return app.settle(5000);
    }

    /** Chooses an item of the alert's list. */
    static void chooseItem(int position) {
        ListView list = alert().getListView();
        list.performItemClick(null, position, position);
        ShadowDialog.reset();
    }

    static void logOutFromMoreTab(AppDriver app) {
        tapInMoreTab(app, R.id.ll_logout);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
    }
}
