/*
 * Identifies a login on a particular gateway together with its Role, as a Gson payload.
 * ResendInvitationDTO builds one from its own constructor arguments and nests it under LGD.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.Role;

public class LoginGatewayDetails {
    @SerializedName("LI")
    @Expose
    private String loginId;

    @SerializedName("GMI")
    @Expose
    private long gatewayMacId;

    /**
     * Typed as Role, unlike the int UR fields in the other holders, so its JSON form follows how
     * Gson handles Role.
     */
    @SerializedName("UR")
    @Expose
    private Role userRole;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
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

    public LoginGatewayDetails(String loginId, long gatewayMacId, Role userRole) {
        this.loginId = loginId;
        this.gatewayMacId = gatewayMacId;
        this.userRole = userRole;
    }


}
