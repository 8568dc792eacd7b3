/*
 * Drives the welcome journey from its start with the phone on a network the gateway can't find,
 * then moves the phone onto the gateway's access point and submits the router password. The test
 * expects GatewayConnecting to show the "can't connect" alert with the SSID-not-found reason, the
 * top screen to finish, and the gateway to be left with no station network. WifiSteps supplies the
 * driver, the gateway MAC and the alert handling.
 */
package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Wi-Fi step's error path: a network the gateway can't find gets its alert (the gateway on no network yet;
 * on the home network already, it stays there: WifiChangeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiErrorTest {

    private final WifiSteps steps = new WifiSteps();
    private final AppDriver app = steps.app;
    private final long mac = steps.mac;

    @Test
    public void wifiErrorsShowTheirAlert() {
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        // The phone is put on "Neighbour" before the journey starts, so that is the network the
        // confirm screen offers to the gateway.
        TestHost.phoneOnWifi("Neighbour");
        app.launch(WelcomeJourneyStart.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.tap(R.id.tv_welcome_start);
        app.next(3000);
        app.tap(R.id.tv_wifi_continue);
        Activity settings = app.next(3000);
        // Same name as steps.gatewayAp: a MAC of 0x1A2B becomes "BB_000000001A2B".
        TestHost.phoneOnWifi(String.format("BB_%012X", mac));
        app.type(R.id.et_wifi_password_settings, WlanService.ROUTER_PASSWORD);
        // Cleared so that dismissAlert reads the alert this tap raises, not one left over from
        // logging in.
        ShadowAlertDialog.reset();
        app.tap(R.id.tv_wifi_settings_continue);
        assertTrue(app.next(3000) instanceof GatewayConnecting);
        assertEquals(settings.getString(R.string.not_able_to_connect_wifi_router) + "\n"
                + settings.getString(R.string.ERROR_SSID_NOT_FOUND), steps.dismissAlert());
        // dismissAlert idles after its click, so by now the button's handler has run and the
        // screen is finishing.
        assertTrue(app.current().isFinishing());
        assertNull(WlanService.stationSsid(mac));
    }
}
