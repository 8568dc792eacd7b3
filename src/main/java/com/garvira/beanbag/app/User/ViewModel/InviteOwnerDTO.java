/*
 * Gson payload carrying a gateway id, a token and a user id, all set by the constructor. The two
 * Long fields are boxed, so either can be null, and Gson then leaves that key out by default.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InviteOwnerDTO {

    @SerializedName("GMI")
    @Expose
    private Long gatewayMacId;

    @SerializedName("BOT")
    @Expose
    private Long boToken;

    @SerializedName("UI")
    @Expose
    private int userId;

    public Long getBoToken() {
        return boToken;
    }

    public void setBoToken(Long boToken) {
        this.boToken = boToken;
    }

    /**
     * Returns the int userId sent under key UI, not an email string; setUserEmailId below sets
     * that same field.
     */
    public int getUserEmailId() {
        return userId;
    }

    public void setUserEmailId(int userId) {
        this.userId = userId;
    }

    public Long getGatewayMacId() {
        return gatewayMacId;
    }

    public void setGatewayMacId(Long gatewayMacId) {
        this.gatewayMacId = gatewayMacId;
    }

    public InviteOwnerDTO(Long boToken, int userId, Long gatewayMacId) {
        this.boToken = boToken;
        this.userId = userId;
        this.gatewayMacId = gatewayMacId;
    }


}
