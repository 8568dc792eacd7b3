package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyEnterName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Home Wi-Fi: from home's continue installation the gateway goes on the home Wi-Fi (a wrong password
 * first, then the right one).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWifiTest {

    @Test
    public void welcomeJourneyPutsTheGatewayOnHomeWifi() {
        WelcomeSteps s = new WelcomeSteps();
        Activity settings = s.toWifiSettings("wrong-password");
        assertTrue(s.next(3000) instanceof GatewayConnecting);
        assertEquals(settings.getString(R.string.not_able_to_connect_wifi_router) + "\n"
                + settings.getString(R.string.ERROR_UNABLE_TO_CONNECT_TO_ROUTER), s.wifi.dismissAlert());
        assertTrue(s.current().isFinishing());
        assertEquals(null, WlanService.stationSsid(s.mac));

        // Back on the settings screen the user types the password again.
        ((TextView) settings.findViewById(R.id.et_wifi_password_settings)).setText(WlanService.ROUTER_PASSWORD);
        settings.findViewById(R.id.tv_wifi_settings_continue).performClick();
        s.wifi.joinAndConnect();
        s.tap(R.id.tv_gateway_continue);
        s.stepTo(WelcomeJourneyEnterName.class);
        assertEquals(WlanService.ROUTER_SSID, WlanService.stationSsid(s.mac));
    }
}
