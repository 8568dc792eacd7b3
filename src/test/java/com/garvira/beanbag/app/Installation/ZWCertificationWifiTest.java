package com.garvira.beanbag.app.Installation;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Gateway.View.AdvanceSetupActivity;
import com.garvira.beanbag.app.Gateway.View.GatewayAccessPointModeActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayStatus;
import com.garvira.beanbag.app.Installation.View.KitListActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WlanService;
import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J18, Change Wi-Fi: an installer's advanced setup reaches a gateway that is none of the user's own
 * (QR scan, its access point), starts Z-Wave certification; the hub's Change Wi-Fi puts the gateway
 * on the home network through GatewayConnecting and comes back to the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWCertificationWifiTest {

    @Test
    public void changeWifiReturnsToTheHub() {
        InstallationFlow flow = new InstallationFlow();
        ((HomeActivity) flow.top()).installNewSystem(null);
        flow.step();
        flow.tap(R.id.tv_continue);
        flow.step();
        flow.on(KitListActivity.class);
        flow.pick(R.id.lv_template, 2);
        flow.step();
        flow.on(AdvanceSetupActivity.class);
        flow.tap(R.id.ll_zw_certification);
        flow.step();
        flow.on(AccessGatewayActivity.class);
        flow.scan("GW0001234", null);
        flow.on(ConnectGatewayActivity.class);
        wifi("BB_GW0001234");
        // The local link to the gateway's access point comes up (a condition wait, not a sleep).
        flow.app.step(40000);
        flow.on(ConnectGatewayStatus.class);
        flow.tap(R.id.tv_gateway_status_continue);
        flow.step();
        flow.on(ZWCertificationStartActivity.class);
        flow.tap(R.id.tv_done);
        flow.step();
        flow.on(ZWCertificationActivity.class);
        assertTrue(ZWaveCertificationService.of(flow.mac).certifying());

        // Change Wi-Fi: the gateway's access point mode, the phone's home network confirmed, its password.
        flow.tap(R.id.ll_change_wifi);
        flow.step();
        flow.on(GatewayAccessPointModeActivity.class);
        flow.tap(R.id.tv_continue);
        flow.step();
        flow.on(ConfirmHomeWiFiNetwork.class);
        wifi(WlanService.ROUTER_SSID);
        flow.tap(R.id.tv_wifi_continue);
        flow.step();
        flow.on(HomeWiFiSettings.class);
        wifi("BB_GW0001234");
        assertTrue(TestHost.idleUntil(8000, () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));
        flow.type(R.id.et_wifi_password_settings, WlanService.ROUTER_PASSWORD);
        flow.tap(R.id.tv_wifi_settings_continue);
        flow.step();
        flow.on(GatewayConnecting.class);
        // The gateway joins the home router; Continue reopens the hub, certification still running.
        assertTrue(flow.shows(5000, String.format(flow.top().getString(R.string.gateway_connected_desc), WlanService.ROUTER_SSID)));
        assertEquals(WlanService.ROUTER_SSID, WlanService.stationSsid(flow.mac));
        flow.tap(R.id.tv_gateway_continue);
        flow.step();
        flow.on(ZWCertificationActivity.class);
        assertTrue(TestHost.idleUntil(5000, () -> InstallationFlow.visible(flow.top(), R.id.ll_network_management)));
        assertTrue(InstallationFlow.visible(flow.top(), R.id.ll_change_wifi));
        assertTrue(ZWaveCertificationService.of(flow.mac).certifying());
    }

    /** The phone joins this network and the app hears of it. */
    private void wifi(String ssid) {
        TestHost.phoneOnWifi(ssid);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("WiFiChanged"));
        TestHost.idleUntil(300, () -> false);
    }
}
