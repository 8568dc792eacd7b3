package com.garvira.beanbag.app.Core.Helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.test.platform.app.InstrumentationRegistry;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A network change re-opens the gateway links (WifiReceiver, registered by the application) and
 * tells the app's screens; coming back to the foreground after ten minutes tears the links down and
 * opens them again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {

    @Test
    public void networkChangeAndReturnToForegroundReconnect() {
        TestHost.standIn();
        AppDriver.preparePhone();
        Activity dashboard = new AppDriver().logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        // The dashboard has synced the gateway over its links.
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        assertTrue(TestHost.idleUntil(10000, ConnectivityJobTest::connected));
        final List<String> changes = new CopyOnWriteArrayList<>();
        BBApplication.dataProvider.subscribeForWebSocket(4711, (type, state) -> changes.add(type + " " + state));
        final int[] wifiChanged = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wifiChanged[0]++;
            }
        }, new IntentFilter("WiFiChanged"));

        // The network goes (no Wi-Fi, no other network): the links drop with it, nothing can reopen
        // them, and the app notes it is offline.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        BBApplication.dataProvider.tearDownConnections(WebSocketConnectionType.Both, null);
        assertTrue(TestHost.idleUntil(10000, () -> !connected()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.idleUntil(300, () -> false);
        assertFalse(BBApplication.internetConnected);
        assertFalse(connected());
        // It comes back: the links are opened again.
        TestHost.phoneOnWifi("\"HomeNetwork\"");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestHost.idleUntil(10000, ConnectivityJobTest::connected));
        assertEquals(2, wifiChanged[0]);

        // Back to the foreground after more than ten minutes away.
        changes.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(dashboard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("app_went_background_on", System.currentTimeMillis() - 11 * 60 * 1000L).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dashboard);
        // The links are torn down (the dashboard may open them again at once, so the drop is read
        // from the app's connection events rather than polled).
        assertTrue(changes.toString(), TestHost.idleUntil(10000, () -> changes.contains("Remote NotConnected")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(changes.toString(), TestHost.idleUntil(10000,
                () -> changes.lastIndexOf("Remote Connected") > changes.indexOf("Remote NotConnected")));
        assertTrue(BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote));
    }

    private static boolean connected() {
        return BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)
                || BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote);
    }
}
