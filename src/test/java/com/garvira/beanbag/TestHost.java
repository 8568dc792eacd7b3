package com.garvira.beanbag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.garvira.beanbag.androidsdk.common.Cons;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Random;
import java.util.concurrent.Callable;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone and the network do for the app in a test: the stand-in gateway and cloud on
 * loopback (one per test JVM, under a MAC of its own), Wi-Fi, network callbacks, and running the
 * main looper until something has happened.
 */
public final class TestHost {

    private static StandIn standIn;

    private TestHost() {
    }

    /** Starts the stand-in once and points the app's cloud setting at it. */
    public static synchronized StandIn standIn() {
        if (standIn == null) {
            try {
                standIn = new StandIn(0x02000000000L + new Random().nextInt(0xFFFFFF));
                standIn.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(Cons.CLOUD_SETTING, standIn.baseUrl());
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        }
        return standIn;
    }

    /** The phone is on a Wi-Fi network, as the OS would report it. */
    public static void phoneOnWifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Answers the app's pending network requests with the Wi-Fi network, as the OS does. */
    public static void grantNetworkRequests() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
    }

    /** Runs the main looper (and answers network requests) until the condition holds; false on time-out. */
    public static boolean idleUntil(long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                grantNetworkRequests();
                if (condition.call())
                    return true;
                Thread.sleep(20);
            }
            return condition.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
