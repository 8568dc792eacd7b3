/*
 * Request to resend an invitation: an invitation id plus a nested LoginGatewayDetails, which the
 * constructor builds from the login id, gateway id and role it is given.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.Role;

public class ResendInvitationDTO {

    @SerializedName("II")
    @Expose
    private long invitationId;

    @SerializedName("LGD")
    @Expose
    private LoginGatewayDetails loginGatewayDetails;

    public long getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    public LoginGatewayDetails getLoginGatewayDetails() {
        return loginGatewayDetails;
    }

    public void setLoginGatewayDetails(LoginGatewayDetails loginGatewayDetails) {
        this.loginGatewayDetails = loginGatewayDetails;
    }

    public ResendInvitationDTO(long invitationId, String loginId, long gatewayMacId, Role userRole) {
        this.invitationId = invitationId;
        // Creates a new LoginGatewayDetails on each call; setLoginGatewayDetails can replace it
        // later, including with null.
        this.loginGatewayDetails = new LoginGatewayDetails(loginId, gatewayMacId, userRole);
    }

}
