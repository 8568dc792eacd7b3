/*
 * Each test prepares the phone, launches SplashActivity with the launcher intent and checks the
 * next screen it reaches or, for a too-old app, the alert it shows.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Cloud;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

/** The launcher checks the app version against the cloud, then lands by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * logIn and landing share this driver, so the session stored by logIn is there when the splash
     * launches.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void phone() {
        AppDriver.preparePhone();
    }

    private Class<?> landing() {
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Waits up to 10 s for the activity the splash starts and returns its class.
        return app.next(10000).getClass();
    }

    @Test
    public void loggedOutLandsOnMain() {
        assertEquals(MainActivity.class, landing());
    }

    @Test
    public void storedSessionLandsOnHome() {
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertEquals(HomeActivity.class, landing());
    }

    @Test
    public void unsupportedVersionAsksForUpdate() {
        // Cloud.APP_VERSION is static and would stay raised for later tests, so the finally puts
        // the old value back.
        String minimum = Cloud.APP_VERSION;
        Cloud.APP_VERSION = "9.0.0.0";
        try {
            app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            assertEquals(app.current().getString(R.string.app_update_required), AppDriver.alertMessage());
        } finally {
            Cloud.APP_VERSION = minimum;
        }
    }
}
