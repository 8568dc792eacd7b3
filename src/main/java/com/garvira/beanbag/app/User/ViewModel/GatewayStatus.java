/*
 * Gson holder for whether a gateway is connected and when it last was, using the long-form keys
 * IsConnected and LastConnected.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GatewayStatus {
    @SerializedName("IsConnected")
    @Expose
    private boolean isConnected;

    /**
     * Parsed into a java.util.Date, so the JSON text must match the date format of the Gson
     * instance in use.
     */
    @SerializedName("LastConnected")
    @Expose
    private Date lastConnected;

    public boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public Date getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(Date lastConnected) {
        this.lastConnected = lastConnected;
    }
}
