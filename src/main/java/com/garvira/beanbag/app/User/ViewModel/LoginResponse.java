/*
 * Gson target for the login reply: user and session ids, a list of GatewayHomeDetails for the
 * user's gateways, and a JWT with an accompanying time value. It has only the implicit no-argument
 * constructor, so all of its state comes from parsing or from the setters.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {
    @SerializedName("UI")
    @Expose
    private int userID;

    @SerializedName("SI")
    @Expose
    private int sessionID;

    /**
     * Stays null rather than becoming an empty list when the reply has no GD key, so check it
     * before iterating.
     */
    @SerializedName("GD")
    @Expose
    private List<GatewayHomeDetails> gatewayDetails;

    /**
     * Kept as the raw string from the reply; this class neither parses nor checks it.
     */
    @SerializedName("JT")
    @Expose
    private String jwtToken;

    @SerializedName("JTT")
    @Expose
    private long jwtTokenTime;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public List<GatewayHomeDetails> getGatewayDetails() {
        return gatewayDetails;
    }

    public void setGatewayDetails(List<GatewayHomeDetails> gatewayDetails) {
        this.gatewayDetails = gatewayDetails;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public long getJwtTokenTime() {
        return jwtTokenTime;
    }

    public void setJwtTokenTime(long jwtTokenTime) {
        this.jwtTokenTime = jwtTokenTime;
    }

}
