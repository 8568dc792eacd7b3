/*
 * Gson holder for one invitation sent to someone: its id, the invitee's email and name, the role
 * offered, the target gateway, a status code, an expiry time and an invitation type. Its keys II,
 * UR, GMI, S, IET and IT are also used by PendingInvitationDTO with the same Java types, so both
 * types read those fields alike.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvitationDTO {

    @SerializedName("II")
    @Expose
    private long invitationId;

    @SerializedName("ITEI")
    @Expose
    private String invitedToEmailId;

    @SerializedName("ITN")
    @Expose
    private String invitedToName;

    /**
     * Role is a raw int here, while LoginGatewayDetails carries its role as the Role type under
     * the same UR key.
     */
    @SerializedName("UR")
    @Expose
    private int userRole;

    /**
     * Same GMI key and long type as in GatewayHomeDetails, so values from the two can be compared
     * directly.
     */
    @SerializedName("GMI")
    @Expose
    private long gatewayMacId;

    @SerializedName("S")
    @Expose
    private int status;

    /**
     * Stored as a long rather than a Date, so Gson reads it as a plain JSON number.
     */
    @SerializedName("IET")
    @Expose
    private long invitationExpiryTime;

    @SerializedName("IT")
    @Expose
    private int invitationType;


    public long getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitedToEmailId() {
        return invitedToEmailId;
    }

    public void setInvitedToEmailId(String invitedToEmailId) {
        this.invitedToEmailId = invitedToEmailId;
    }

    public String getInvitedToName() {
        return invitedToName;
    }

    public void setInvitedToName(String invitedToName) {
        this.invitedToName = invitedToName;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public long getGatewayMacId() {
        return gatewayMacId;
    }

    public void setGatewayMacId(long gatewayMacId) {
        this.gatewayMacId = gatewayMacId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getInvitationExpiryTime() {
        return invitationExpiryTime;
    }

    public void setInvitationExpiryTime(long invitationExpiryTime) {
        this.invitationExpiryTime = invitationExpiryTime;
    }

    public int getInvitationType() {
        return invitationType;
    }

    public void setInvitationType(int invitationType) {
        this.invitationType = invitationType;
    }
}
