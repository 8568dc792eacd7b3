package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Gateway.View.AdvanceSetupActivity;
import com.garvira.beanbag.app.Gateway.View.GatewayAccessPointModeActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WlanService;
import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Z-Wave certification's Change Wi-Fi: an installer's advanced setup reaches a gateway that is none of the user's own
 * (QR scan, its access point), starts Z-Wave certification; the hub's Change Wi-Fi puts the gateway
 * on the home network through GatewayConnecting and comes back to the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWCertificationWifiTest {

    @Test
    public void changeWifiReturnsToTheHub() {
        InstallationSteps s = new InstallationSteps();
        s.toKitList();
        s.pick(R.id.lv_template, 2);
        s.stepTo(AdvanceSetupActivity.class);
        s.tap(R.id.ll_zw_certification);
        s.stepTo(AccessGatewayActivity.class);
        s.scan("GW0001234", null);
        // The local link to the gateway's access point comes up (a condition wait, not a sleep).
        s.joinGateway("GW0001234");
        s.on(ZWCertificationStartActivity.class);
        s.tap(R.id.tv_done);
        s.stepTo(ZWCertificationActivity.class);
        assertTrue(ZWaveCertificationService.of(s.mac).certifying());

        // Change Wi-Fi: the gateway's access point mode, the phone's home network confirmed, its password.
        s.tap(R.id.ll_change_wifi);
        s.stepTo(GatewayAccessPointModeActivity.class);
        s.tap(R.id.tv_continue);
        s.stepTo(ConfirmHomeWiFiNetwork.class);
        s.wifi(WlanService.ROUTER_SSID);
        s.tap(R.id.tv_wifi_continue);
        s.stepTo(HomeWiFiSettings.class);
        s.wifi("BB_GW0001234");
        assertTrue(TestHost.idleUntil(8000, () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));
        s.type(R.id.et_wifi_password_settings, WlanService.ROUTER_PASSWORD);
        s.tap(R.id.tv_wifi_settings_continue);
        s.stepTo(GatewayConnecting.class);
        // The gateway joins the home router; Continue reopens the hub, certification still running.
        assertTrue(s.shows(String.format(s.current().getString(R.string.gateway_connected_desc), WlanService.ROUTER_SSID)));
        assertEquals(WlanService.ROUTER_SSID, WlanService.stationSsid(s.mac));
        s.tap(R.id.tv_gateway_continue);
        s.stepTo(ZWCertificationActivity.class);
        assertTrue(TestHost.idleUntil(5000, () -> s.visible(R.id.ll_network_management)));
        assertTrue(s.visible(R.id.ll_change_wifi));
        assertTrue(ZWaveCertificationService.of(s.mac).certifying());
    }
}
