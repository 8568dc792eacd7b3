/*
 * Gson holder for an invitation the current user has received: who sent it, the offered role, the
 * gateway, status, expiry, type, and the home's name and address parts. getFullAddress joins the
 * non-empty address lines, city and area code into one comma-separated line for display.
 */
package com.garvira.beanbag.app.User.ViewModel;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingInvitationDTO {


    @SerializedName("II")
    @Expose
    private long invitationId;

    @SerializedName("IBUI")
    @Expose
    private int invitedByUserId;

    @SerializedName("IBUEI")
    @Expose
    private String invitedByUserEmailId;

    @SerializedName("UR")
    @Expose
    private int userRole;

    @SerializedName("GMI")
    @Expose
    private long gatewayMacId;

    @SerializedName("S")
    @Expose
    private int status;

    /**
     * A plain long, as in InvitationDTO, so Gson reads it as a JSON number and not as a Date.
     */
    @SerializedName("IET")
    @Expose
    private long invitationExpiryTime;

    @SerializedName("HN")
    @Expose
    private String homeName;

    /**
     * The three address lines, the area code and the city are each optional; getFullAddress skips
     * any of them that is null or empty.
     */
    @SerializedName("HA1")
    @Expose
    private String homeAddress1;

    @SerializedName("HA2")
    @Expose
    private String homeAddress2;

    @SerializedName("HA3")
    @Expose
    private String homeAddress3;

    @SerializedName("AC")
    @Expose
    private String areaCode;

    @SerializedName("C")
    @Expose
    private String city;

    /**
     * Key FN here holds the inviter's name, while GatewayUser uses FN for the user's own first
     * name.
     */
    @SerializedName("FN")
    @Expose
    private String invitedByName;

    @SerializedName("IT")
    @Expose
    private int invitationType;

    public long getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    public int getInvitedByUserId() {
        return invitedByUserId;
    }

    public void setInvitedByUserId(int invitedByUserId) {
        this.invitedByUserId = invitedByUserId;
    }

    public String getInvitedByUserEmailId() {
        return invitedByUserEmailId;
    }

    public void setInvitedByUserEmailId(String invitedByUserEmailId) {
        this.invitedByUserEmailId = invitedByUserEmailId;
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

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getHomeAddress1() {
        return homeAddress1;
    }

    public void setHomeAddress1(String homeAddress1) {
        this.homeAddress1 = homeAddress1;
    }

    public String getHomeAddress2() {
        return homeAddress2;
    }

    public void setHomeAddress2(String homeAddress2) {
        this.homeAddress2 = homeAddress2;
    }

    public String getHomeAddress3() {
        return homeAddress3;
    }

    public void setHomeAddress3(String homeAddress3) {
        this.homeAddress3 = homeAddress3;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInvitedByName() {
        return invitedByName;
    }

    public void setInvitedByName(String invitedByName) {
        this.invitedByName = invitedByName;
    }

    public int getInvitationType() {
        return invitationType;
    }

    public void setInvitationType(int invitationType) {
        this.invitationType = invitationType;
    }

    public String getFullAddress()
    {
        String fullAddress = "";

        // The first part is added without a separator because nothing comes before it.
        fullAddress = fullAddress + (TextUtils.isEmpty(homeAddress1) ? "" : homeAddress1);
        fullAddress = fullAddress + (TextUtils.isEmpty(homeAddress2) ? ""
                : (TextUtils.isEmpty(fullAddress)) ? homeAddress2 :  ", " + homeAddress2);
        fullAddress = fullAddress + (TextUtils.isEmpty(homeAddress3) ? ""
                : (TextUtils.isEmpty(fullAddress)) ? homeAddress3 :  ", " + homeAddress3);
        // City is appended before the area code: lines "L1", "L2", "L3", city "C" and area code
        // "Z" give "L1, L2, L3, C, Z".
        fullAddress = fullAddress + (TextUtils.isEmpty(city) ? ""
                : (TextUtils.isEmpty(fullAddress)) ? city :  ", " + city);
        fullAddress = fullAddress + (TextUtils.isEmpty(areaCode) ? ""
                : (TextUtils.isEmpty(fullAddress)) ? areaCode :  ", " + areaCode);

        // Returns an empty string, never null, when every part is null or empty, because the
        // result starts as "" and is only ever concatenated to.
        return fullAddress;
    }

}
