package com.garvira.beanbag.app.ZWCertification;

import android.app.Activity;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ZWCertificationJobTest {

    @Test
    public void explore() throws Exception {
        TestHost.standIn();
        AppDriver.preparePhone();
        AppDriver app = new AppDriver();
        Activity a = app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        System.err.println("== after login " + a.getClass().getSimpleName() + " " + app.visibleText());
        app.tap(R.id.bottomBarItemThird);
        TestHost.idleUntil(500, () -> false);
        System.err.println("== more " + app.visibleText());
        app.tap(R.id.tv_property_settings);
        a = app.next(3000);
        System.err.println("== " + a.getClass().getSimpleName() + " " + app.visibleText());
        app.tap(R.id.ll_hardware);
        a = app.next(3000);
        System.err.println("== " + a.getClass().getSimpleName() + " " + app.visibleText());
        app.tap(R.id.ll_advance_setup);
        a = app.next(3000);
        System.err.println("== " + a.getClass().getSimpleName() + " " + app.visibleText());
        app.tap(R.id.ll_zw_certification);
        a = app.next(3000);
        System.err.println("== " + a.getClass().getSimpleName() + " " + app.visibleText());
    }
}
