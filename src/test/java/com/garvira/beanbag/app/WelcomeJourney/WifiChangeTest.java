package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;
import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Wi-Fi credential change: from the property settings through the gateway's access-point
 * mode to the home network, ending the access point; then a change to a network the gateway can't
 * find, which leaves it on the home network.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiChangeTest {

    private final WifiSteps steps = new WifiSteps();
    private final AppDriver app = steps.app;
    private final long mac = steps.mac;

    @Test
    public void wifiChangeEndsAccessPointMode() {
        AppDriver.preparePhone();
        // The shadow quotes the name itself (preparePhone's quoted name reads back as "\"HomeNetwork\"").
        TestHost.phoneOnWifi(WlanService.ROUTER_SSID);
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertTrue(app.propertySettings() instanceof PropertySettingsActivity);
        openChange();
        steps.toWifiSettings();
        app.type(R.id.et_wifi_password_settings, WlanService.ROUTER_PASSWORD);
        app.tap(R.id.tv_wifi_settings_continue);
        steps.joinAndConnect();
        assertTrue(WlanService.accessPointMode(mac));
        app.tap(R.id.tv_gateway_continue);
        Activity back = app.next(3000);
        assertTrue(back instanceof PropertySettingsActivity);
        assertTrue(back.getIntent().getBooleanExtra("wifi_change", false));
        assertTrue(TestHost.idleUntil(3000, () -> !WlanService.accessPointMode(mac)));

        // To a network the gateway can't find: it stays on the home network and reports that one.
        TestHost.phoneOnWifi("Neighbour");
        openChange();
        app.tap(R.id.tv_wifi_continue);
        app.next(3000);
        TestHost.phoneOnWifi(steps.gatewayAp);
        app.type(R.id.et_wifi_password_settings, WlanService.ROUTER_PASSWORD);
        app.tap(R.id.tv_wifi_settings_continue);
        assertTrue(app.next(3000) instanceof GatewayConnecting);
        assertEquals(back.getString(R.string.dear_not_working), steps.dismissAlert());
        assertEquals(WlanService.ROUTER_SSID, WlanService.stationSsid(mac));
    }

    /** Property settings → change Wi-Fi credentials → the phone's network to confirm. */
    private void openChange() {
        app.tap(R.id.ll_change_wifi_credentials);
        app.next(3000);
        app.tap(R.id.tv_continue);
        assertTrue(app.next(3000) instanceof ConfirmHomeWiFiNetwork);
    }

}
