/*
 * Sign-up payload holding an email id, a password, an optional nested UserInfo and an OEM id that
 * starts at 1, written by Gson under short keys. The constructor sets only the email and password,
 * so userInfo stays null until setUserInfo is called, and Gson then leaves LUI out by default.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.User.Model.UserInfo;

public class RegistrationInfo {

    public RegistrationInfo(String userEMailId, String userPassword) {
        this.userEMailId = userEMailId;
        this.userPassword = userPassword;
    }

    @SerializedName("UEI")
    @Expose
    private String userEMailId;


    @SerializedName("LUI")
    @Expose
    private UserInfo userInfo;

    @SerializedName("UP")
    @Expose
    private String userPassword;

    /**
     * Same initial OEM id of 1 under the same OI key as LoginCredential; only setOemId changes it,
     * and passing null there fails on unboxing.
     */
    @SerializedName("OI")
    @Expose
    private int oemId = 1;


    public String getUserEMailId() {
        return userEMailId;
    }

    public void setUserEMailId(String userEMailId) {
        this.userEMailId = userEMailId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public Integer getOemId() {
        return oemId;
    }

    public void setOemId(Integer oemId) {
        this.oemId = oemId;
    }

}
