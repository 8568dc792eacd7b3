package com.garvira.beanbag.app.Gateway.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Model.Home;

/**
 * This class poses as DTO class for SetHome operation request to local Gateway.
 *
 **/


public class SetHomeDTO {

    /**
     * The Home is written as a nested JSON object under "H". Gson's default settings leave out a
     * null home.
     */
    @SerializedName("H")
    @Expose
    private Home home;

    /**
     * Sent under "GMI" as a JSON number, not as a formatted MAC string.
     */
    @SerializedName("GMI")
    @Expose
    private long gatewayMacId;

    public Home getHome() {
        return home;
    }

    public void setHome(final Home home) {
        this.home = home;
    }

    public long getGatewayMacId() {
        return gatewayMacId;
    }

    public void setGatewayMacId(final long gatewayMacId) {
        this.gatewayMacId = gatewayMacId;
    }

    /**
     * Constructor to create the DTO object.
     *
     * @param home the Home
     * @param gatewayMacId the gateway Mac Id
     */
    public SetHomeDTO(Home home,
                      long gatewayMacId) {
        this.home = home;
        this.gatewayMacId = gatewayMacId;
    }


}
