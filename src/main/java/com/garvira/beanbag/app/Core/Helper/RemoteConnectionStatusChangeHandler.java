package com.garvira.beanbag.app.Core.Helper;

/**
 * Interface to be used by Activities for implementing Remote connection status change
 * events
 */
public interface RemoteConnectionStatusChangeHandler {

    /**
     * Called when the current gateway remote connection status is changed as notified by the SDK
     */
    void onGatewayRemoteConnectionStatusChanged();
}
