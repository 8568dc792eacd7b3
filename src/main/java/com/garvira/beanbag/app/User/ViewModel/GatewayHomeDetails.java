/*
 * Holds one gateway's summary as Gson maps it from JSON: a long gateway id, the home name, and
 * integer connection status and user role codes, each under a short key.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GatewayHomeDetails {

    /**
     * Kept as a long, so the JSON value under GMI must be a whole number that fits in 64 bits.
     */
    @SerializedName("GMI")
    @Expose
    private long gatewayMacId;

    @SerializedName("HN")
    @Expose
    private String homeName;

    /**
     * Connection status and role are raw integers whose meaning is set wherever they are read; a
     * missing key leaves either one at 0.
     */
    @SerializedName("CS")
    @Expose
    private int connectionStatus;

    @SerializedName("UR")
    @Expose
    private int userRole;

    public long getGatewayMacId() {
        return gatewayMacId;
    }

    public void setGatewayMacId(long gatewayMacId) {
        this.gatewayMacId = gatewayMacId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

}
