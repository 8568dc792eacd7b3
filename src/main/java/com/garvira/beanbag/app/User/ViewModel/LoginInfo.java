/*
 * Top-level login request. The constructor wraps the email and password in a LoginCredential
 * tagged SetLogin and attaches a new MobileDeviceInfo, and Gson nests the two under ULC and UMDI.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.NotificationType;

public class LoginInfo {
    public LoginInfo(String userEmailId, String password) {
        this.userLoginCredential = new LoginCredential(userEmailId,password, NotificationType.SetLogin);
        // Building a MobileDeviceInfo reads SessionInfo's stored registration id at this moment,
        // so an id stored after this object is created is not reflected in it.
        userMobileDeviceInfo = new MobileDeviceInfo();
    }

    @SerializedName("ULC")
    @Expose
    private LoginCredential userLoginCredential;

    @SerializedName("UMDI")
    @Expose
    private MobileDeviceInfo userMobileDeviceInfo;

    public LoginCredential getUserLoginCredential() {
        return userLoginCredential;
    }

    public void setUserLoginCredential(LoginCredential userLoginCredential) {
        this.userLoginCredential = userLoginCredential;
    }

    public MobileDeviceInfo getUserMobileDeviceInfo() {
        return userMobileDeviceInfo;
    }

    public void setUserMobileDeviceInfo(MobileDeviceInfo userMobileDeviceInfo) {
        this.userMobileDeviceInfo = userMobileDeviceInfo;
    }

}
