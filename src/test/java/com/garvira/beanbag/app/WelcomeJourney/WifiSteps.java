/*
 * Shared by WifiChangeTest, WifiErrorTest and WelcomeSteps; it holds the app driver, the gateway's
 * MAC and the name of its access point. toWifiSettings starts on the confirm-network screen and
 * leaves the phone on the gateway's access point. joinAndConnect picks up after the Wi-Fi
 * settings' continue has been tapped and runs through GatewayConnecting and ConnectHomeWiFiRouter
 * to BeanbagConnected. dismissAlert reads and closes whatever error alert a step raises.
 */
package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.WelcomeJourney.View.BeanbagConnected;
import com.garvira.beanbag.app.WelcomeJourney.View.ConnectHomeWiFiRouter;
import com.garvira.beanbag.app.WelcomeJourney.View.GatewayConnecting;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;

import org.robolectric.shadows.ShadowAlertDialog;

import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The steps the Wi-Fi tests share. */
class WifiSteps {

    final AppDriver app;
    /**
     * Read once, so every step taken by this object targets the same gateway.
     */
    final long mac = TestHost.standIn().gatewayMac();
    /**
     * The MAC as twelve upper-case hex digits after "BB_", for example 0x1A2B gives
     * "BB_000000001A2B".
     */
    final String gatewayAp = String.format("BB_%012X", mac);

    WifiSteps() {
        this(new AppDriver());
    }

    /**
     * Lets a caller share its own driver so that both helpers act on one screen stack;
     * WelcomeSteps passes itself.
     */
    WifiSteps(AppDriver app) {
        this.app = app;
    }

    /** Confirms the phone's network, then the phone joins the gateway's own access point. */
    Activity toWifiSettings() {
        app.tap(R.id.tv_wifi_continue);
        Activity settings = app.next(3000);
        assertTrue(settings instanceof HomeWiFiSettings);
        assertEquals(WlanService.ROUTER_SSID, ((TextView) settings.findViewById(R.id.tv_wifi_name_settings)).getText().toString());
        // The phone switches only after the settings screen has checked the router name, because
        // that name comes from the phone's network at that point.
        TestHost.phoneOnWifi(gatewayAp);
        // On the gateway's access point the phone reaches the gateway's local link.
        assertTrue(TestHost.idleUntil(8000, () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));
        return settings;
    }

    /** GatewayConnecting reports the join; the phone goes back on the home network and the links come up. */
    void joinAndConnect() {
        Activity connecting = app.next(3000);
        assertTrue(String.valueOf(connecting), connecting instanceof GatewayConnecting);
        String joined = String.format(connecting.getString(R.string.gateway_connected_desc), WlanService.ROUTER_SSID);
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains(joined)));
        // The phone must be back on the router before Continue; the later wait gives
        // ConnectHomeWiFiRouter up to 8 seconds to reach BeanbagConnected.
        TestHost.phoneOnWifi(WlanService.ROUTER_SSID);
        app.tap(R.id.tv_gateway_continue);
        assertTrue(app.next(3000) instanceof ConnectHomeWiFiRouter);
        assertTrue(app.next(8000) instanceof BeanbagConnected);
    }

    String dismissAlert() {
        // ProgressDialog is itself an AlertDialog, so a showing spinner is skipped here; the wait
        // ends only on a real alert.
        TestHost.idleUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // The positive button closes the alert and runs the app's handler for it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This condition never holds, so the call just idles for 500 ms. That lets the handler's
        // effects land (for example, a screen finishing) before the caller checks them.
        TestHost.idleUntil(500, () -> false);
        return message;
    }
}
