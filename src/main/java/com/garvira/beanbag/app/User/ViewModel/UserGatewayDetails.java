/*
 * Gson model of one user and gateway link plus the user's Role, under the JSON keys "UI", "GMI"
 * and "UR"; it repeats the UserGatewayDTO fields instead of extending that class, so a change to
 * either key set must be made in both.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.Role;

public class UserGatewayDetails {

    @Expose
    @SerializedName("UI")
    private int userId;

    @Expose
    @SerializedName("GMI")
    private long gatewayMacId;

    @Expose
    @SerializedName("UR")
    private Role userRole;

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

    public Role getUserRole() {
        return userRole;
    }

    public void setUserRole(Role userRole) {
        this.userRole = userRole;
    }

    /**
     * userRole is not checked; if it is null, Gson's default settings leave "UR" out of the JSON.
     */
    public UserGatewayDetails(int userId, long gatewayMacId, Role userRole) {
        this.userId = userId;
        this.gatewayMacId = gatewayMacId;
        this.userRole = userRole;
    }
}
