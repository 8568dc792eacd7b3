/*
 * Gson payload linking a user id to a gateway MAC, under the JSON keys "UI" and "GMI", which
 * UserGatewayDetails reuses.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserGatewayDTO {

    @Expose
    @SerializedName("UI")
    private int userId;

    /**
     * The MAC is held as a long, so it is written as a JSON number, not a string.
     */
    @Expose
    @SerializedName("GMI")
    private long gatewayMacId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getGatewayMacId() {
        return gatewayMacId;
    }

    public void setGatewayMacId(long gatewayMacId) {
        this.gatewayMacId = gatewayMacId;
    }

    public UserGatewayDTO(int userId, long gatewayMacId) {
        this.userId = userId;
        this.gatewayMacId = gatewayMacId;
    }
}
