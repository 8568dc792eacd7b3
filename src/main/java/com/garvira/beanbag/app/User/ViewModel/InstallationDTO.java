/*
 * Gson payload that bundles a gateway's GatewayInfo and a Home with integer status, kit, template
 * and action ids under short keys. The constructor sets all six fields together, and each setter
 * can change one field later.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.User.Model.GatewayInfo;

public class InstallationDTO {

    @SerializedName("GI")
    @Expose
    private GatewayInfo gatewayInfo;

    /**
     * The Home object is nested whole under HD, so Gson serializes it by that class's own field
     * rules.
     */
    @SerializedName("HD")
    @Expose
    private Home homeDTO;

    /**
     * Starts at 0, but the constructor always replaces it with the caller's value.
     */
    @SerializedName("SC")
    @Expose
    private int statusCode = 0;

    @SerializedName("KI")
    @Expose
    private int kitId;

    @SerializedName("TI")
    @Expose
    private int templateId;

    @SerializedName("AI")
    @Expose
    private  int actionId;

    /**
     * All six values are required because there is no shorter constructor; an id that has no value
     * must still be passed, for example as 0.
     */
    public InstallationDTO(GatewayInfo gatewayInfo, Home homeDTO, int statusCode, int kitId, int templateId, int actionId) {
        this.gatewayInfo = gatewayInfo;
        this.homeDTO = homeDTO;
        this.statusCode = statusCode;
        this.kitId = kitId;
        this.templateId = templateId;
        this.actionId = actionId;
    }

    public GatewayInfo getGatewayInfo() {
        return gatewayInfo;
    }

    public void setGatewayInfo(GatewayInfo gatewayInfo) {
        this.gatewayInfo = gatewayInfo;
    }

    public Home getHomeDTO() {
        return homeDTO;
    }

    public void setHomeDTO(Home homeDTO) {
        this.homeDTO = homeDTO;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getKitId() {
        return kitId;
    }

    public void setKitId(int kitId) {
        this.kitId = kitId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}
