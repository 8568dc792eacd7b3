package com.garvira.beanbag.androidsdk.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Calendar;
import java.util.List;

/**
 * This class contains Utility functions for WiFi
 *
 *
 */
public class WifiUtility {
    private static final String LOG_TAG = WifiUtility.class.getSimpleName();

    // this timeout is in millisecond
    private final static long WIFI_CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * Method to check if the device is connected to the given SSID
     * network.
     * @param context
     * @param ssidName
     * @return
     *  success : true
     *  failure : false
     */
    private static boolean isWifiAlreadyConnectedToSSID(Context context, String ssidName) {
        // Get a reference to the Wifi manager
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The reported SSID is wrapped in double quotes when it is readable text, so every quote
        // is stripped before it is compared with the plain name.
        if (ssidName.equals(wifiManager.getConnectionInfo().getSSID().replace("\"", ""))) {
            // While Wi-Fi is still enabling, this polls without pausing until the state is enabled
            // with the same SSID, or until WIFI_CONNECTION_TIMEOUT passes. The calling thread is
            // held for up to 30 seconds.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                //sets starting time in millisecond
                Long startTime = Calendar.getInstance().getTimeInMillis();
                while (true) {
                    //gets the current time while it goes into the loop
                    Long currentTime = Calendar.getInstance().getTimeInMillis();
                    // With a start time of 1000 ms, polling continues while the clock is below
                    // 31000 ms and returns false from then on.
                    if (startTime + WIFI_CONNECTION_TIMEOUT > currentTime) {
                        if (ssidName.equals(wifiManager.getConnectionInfo().getSSID()
                                .replace("\"", ""))
                                && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                            return true;
                        }
                    } else
                        return false;
                }
            } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                return true;
        }
        // Also reached when the SSID differs or Wi-Fi is in any state other than enabling or
        // enabled, such as disabled.
        return false;
    }

    /**
     * Polls until the device reports the given SSID as connected, or until
     * WIFI_CONNECTION_TIMEOUT passes.
     */
    private static boolean waitForConnectionToSSID(Context context, String ssidName) {
        long startTime = Calendar.getInstance().getTimeInMillis();
        while (startTime + WIFI_CONNECTION_TIMEOUT > Calendar.getInstance().getTimeInMillis()) {
            if (isWifiAlreadyConnectedToSSID(context, ssidName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to Start the Wifi module
     * @param context
     * @return
     *  success : true
     *  failure : false
     */
    public static boolean startWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The result only says whether the enable request was accepted, not that Wi-Fi is already
        // on.
        return wifiManager.setWifiEnabled(true);
    }

    /**
     * <p>connectToAP - connect to Wifi Network.</p>
     *
     * Method to connect to Wifi Network. For every scanned network with the
     * given SSID, a configuration is added and enabled, and the method waits
     * until the device is connected to that network.
     * @param context application context
     * @param ssid Wifi name
     * @param passwd Password for network
     * @return networkId of the network
     */
    public static int connectToAP(Context context, String ssid, String passwd) {
        // Get a reference to the Wifi manager
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // These are the results of the last completed scan and no new scan is started, so an SSID
        // not seen in that scan is never tried.
        List<ScanResult> scanResultList = wifiManager.getScanResults();

        for (ScanResult result : scanResultList) {
            // Every scan entry with a matching SSID gets its own configuration and attempt, so
            // access points sharing a name are tried in scan order until one connects.
            if (ssid.equals(result.SSID.replace("\"", ""))) {
                // addNetwork returns -1 on failure, and -1 is also this method's failure result.
                int networkId = -1;
                WifiConfiguration wifiConfiguration = createAPConfiguration(ssid,
                        passwd, getScanResultSecurity(result));
                networkId = wifiManager.addNetwork(wifiConfiguration);
                BBLogger.trace(LOG_TAG, "# addNetwork returned " + networkId);

                // Passing true asks the system to connect to this network and disable the other
                // configured ones.
                boolean res = wifiManager.enableNetwork(networkId, true);
                BBLogger.trace(LOG_TAG, "# enableNetwork returned " + res);

                wifiManager.setWifiEnabled(true);
                // The network counts as joined only if it was added, the configuration was saved
                // and the device reports this SSID as connected.
                boolean changeHappen = wifiManager.saveConfiguration();

                if ((networkId != -1) && changeHappen && waitForConnectionToSSID(context, ssid)) {
                    BBLogger.trace(LOG_TAG, "# Change happen");
                    return networkId;
                } else {
                    BBLogger.trace(LOG_TAG, "# Change NOT happen");
                }
            }
        }
        return -1;
    }

    /**
     * Modes are checked from the last one backwards, so EAP wins over PSK and PSK over WEP when
     * the capabilities name several. With no match the result is OPEN.
     */
    private static String getScanResultSecurity(ScanResult scanResult) {
        final String cap = scanResult.capabilities;
        final String[] securityModes = { "WEP", "PSK", "EAP" };
        int i;
        for (i = securityModes.length - 1; i >= 0; i--) {
            if (cap.contains(securityModes[i])) {
                return securityModes[i];
            }
        }
        return "OPEN";
    }

    /**
     * Builds a configuration for OPEN, WEP or PSK and returns null for any other security value.
     * The quotes around the SSID and keys mark them as text rather than hex.
     */
    private static WifiConfiguration createAPConfiguration(String ssid, String password,
                             String security) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        if (security.equalsIgnoreCase("OPEN")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security.equalsIgnoreCase("WEP")) {
            wifiConfig.wepKeys[0] = "\"" + password + "\"";
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        } else if (security.equalsIgnoreCase("PSK")) {
            // protected network
            wifiConfig.preSharedKey = "\"" + password + "\"";
            // Marked hidden, so the device also probes for this SSID when it is not broadcast.
            wifiConfig.hiddenSSID = true;
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            // TKIP and CCMP are both allowed under WPA and RSN, so WPA and WPA2 access points can
            // accept the same key.
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        } else {
            // unknown network
            BBLogger.error(LOG_TAG, "# Unsupported security mode: " + security);
            return null;
        }

        return wifiConfig;
    }

    /**
     * Method to get Current Wifi network name
     * @param context application context
     * @return
     * success : Wifi name
     * failure : empty string
     */
    public static String getCurrentWiFiName(Context context) {
        if (context != null) {
            /*
             * Get Current WIFI SSID name, without the surrounding quotes.
             */
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String currentSSIDName = wifiInfo.getSSID();
            // Quotes are removed only when they wrap the whole name; any other value is returned
            // as reported.
            if (currentSSIDName.startsWith("\"") && currentSSIDName.endsWith("\"")) {
                currentSSIDName = currentSSIDName.substring(1, currentSSIDName.length() - 1);
            }

            BBLogger.debug(LOG_TAG, currentSSIDName);

            return currentSSIDName;
        }

        // Without a context no manager can be asked, so the empty string signals failure.
        return "";
    }

    /**
     * Method to check if the device Wifi is on and connected to a
     * network.
     * @param context
     * @return
     *  success : true
     *  failure : false
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean wifiStatus = wifiManager.isWifiEnabled();
        if(wifiStatus) {
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            int networkId = mWifiInfo.getNetworkId();
            // A network id of -1 means Wi-Fi is on but the device is not associated with any
            // network.
            if(networkId != -1) {
                return true;
            }
        }
        return false;
    }

}
