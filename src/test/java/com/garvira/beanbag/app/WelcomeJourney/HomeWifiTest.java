package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyEnterName;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J8: the gateway goes on the home Wi-Fi from the welcome journey (a wrong password first, then the
 * right one).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWifiTest {

    private final WifiSteps steps = new WifiSteps();
    private final AppDriver app = steps.app;
    private final long mac = steps.mac;

    @Test
    public void welcomeJourneyPutsTheGatewayOnHomeWifi() {
        AppDriver.preparePhone();
        // The shadow quotes the name itself (preparePhone's quoted name reads back as "\"HomeNetwork\"").
        TestHost.phoneOnWifi(WlanService.ROUTER_SSID);
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        // The end of an installation opens the welcome journey (DevicesDashBoardActivity).
        app.launch(WelcomeJourneyStart.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.tap(R.id.tv_welcome_start);
        assertTrue(app.next(3000) instanceof ConfirmHomeWiFiNetwork);
        assertTrue(app.visibleText().contains(WlanService.ROUTER_SSID));
        Activity settings = steps.toWifiSettings();

        app.type(R.id.et_wifi_password_settings, "wrong-password");
        ShadowAlertDialog.reset();
        app.tap(R.id.tv_wifi_settings_continue);
        assertTrue(app.next(3000) instanceof GatewayConnecting);
        assertEquals(settings.getString(R.string.not_able_to_connect_wifi_router) + "\n"
                + settings.getString(R.string.ERROR_UNABLE_TO_CONNECT_TO_ROUTER), steps.dismissAlert());
        assertTrue(app.current().isFinishing());
        assertEquals(null, WlanService.stationSsid(mac));

        // Back on the settings screen the user types the password again.
        ((TextView) settings.findViewById(R.id.et_wifi_password_settings)).setText(WlanService.ROUTER_PASSWORD);
        settings.findViewById(R.id.tv_wifi_settings_continue).performClick();
        steps.joinAndConnect();
        app.tap(R.id.tv_gateway_continue);
        assertTrue(app.next(3000) instanceof WelcomeJourneyEnterName);
        assertEquals(WlanService.ROUTER_SSID, WlanService.stationSsid(mac));
    }
}
