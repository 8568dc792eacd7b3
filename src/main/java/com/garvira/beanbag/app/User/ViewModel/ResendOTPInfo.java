/*
 * Asks for a one-time code to be sent again, naming the user id and the OTPVerificationType; the
 * constructor sets both, and Gson writes them under UI and N.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;

public class ResendOTPInfo {
    /**
     * A boxed Integer, so a null id is allowed here, and Gson then leaves the UI key out by
     * default.
     */
    @SerializedName("UI")
    @Expose
    private Integer userId;

    @SerializedName("N")
    @Expose
    private OTPVerificationType verificationType;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public OTPVerificationType getVerificationType() {
        return verificationType;
    }

    public void setVerificationType(OTPVerificationType verificationType) {
        this.verificationType = verificationType;
    }

    public ResendOTPInfo(Integer userId, OTPVerificationType verificationType) {
        this.userId = userId;
        this.verificationType = verificationType;
    }
}
