package com.garvira.beanbag.app.Core.Helper;

/**
 * This is the callback implemented to notify gateway related messages.
 */
public interface IGatewayNotificationCallback {
    /**
     * This method notify the gateway messages.
     *
     * @param gatewayMacId is type of long.This is a unique identification number for the device.
     * @param message      is the message corresponding to the gateway.
     */
    public void onReceive(long gatewayMacId, Object message);
}
