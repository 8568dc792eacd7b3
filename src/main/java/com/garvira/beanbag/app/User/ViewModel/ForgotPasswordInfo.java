package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ForgotPassword body: the login e-mail the OTP is sent to.
 */
public class ForgotPasswordInfo {

    @SerializedName("UEI")
    @Expose
    private String userEmailId;

    public ForgotPasswordInfo(String userEmailId) {
        this.userEmailId = userEmailId;
    }
}
