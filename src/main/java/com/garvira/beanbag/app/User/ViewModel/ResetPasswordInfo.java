package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ResetPassword body. The order follows ResetPasswordActivity's call: e-mail, OTP, then the new
 * password as an MD5 digest.
 */
public class ResetPasswordInfo {

    @SerializedName("UEI")
    @Expose
    private String userEmailId;

    @SerializedName("OTP")
    @Expose
    private String OTP;

    @SerializedName("P")
    @Expose
    private String password;

    public ResetPasswordInfo(String userEmailId, String OTP, String password) {
        this.userEmailId = userEmailId;
        this.OTP = OTP;
        this.password = password;
    }
}
