package com.garvira.beanbag.androidsdk.connection.ServiceDiscovery;

import android.net.nsd.NsdServiceInfo;

/**
 * NsdHelper calls onDiscoveryFailed from a Timer thread, so implementations must not assume the
 * caller's thread.
 */
public interface IDiscoveryCallback {
    // Callback method triggered when services discovery completed successfully.
    // @param serviceInfo Reference to discovered service info object.
    void onDiscoverySuccess(NsdServiceInfo serviceInfo);

    // Callback method triggered when services discovery had failed.
    // @param errMsg Failure reason.
    void onDiscoveryFailed(String errMsg);

    // Method called to notify that discovery procedure has been stopped.
    // @param stopReason The reason for which discovery procedure has been stopped.
    void onDiscoveryStopped(DiscoveryStopReason stopReason);

    // method called when discovery procedure has been started.
    void onDiscoveryStarted();
}
