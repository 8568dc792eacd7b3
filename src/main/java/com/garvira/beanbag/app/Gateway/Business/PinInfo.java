package com.garvira.beanbag.app.Gateway.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Access PIN returned by the gateway's GetPinInfo: the PIN and its expiration time in seconds.
 */
public class PinInfo {
    @Expose
    @SerializedName("P")
    private int pin;

    @Expose
    @SerializedName("ET")
    private long expirationTime;

    public int getPin() {
        return pin;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
