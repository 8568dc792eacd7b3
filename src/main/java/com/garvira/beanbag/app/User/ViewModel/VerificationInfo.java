/*
 * Gson model for OTP verification, holding the user id, the one-time code, the id to be verified
 * and the verification type under the JSON keys "UI", "OTP", "ITBV" and "NT".
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;

public class VerificationInfo {
    /**
     * A boxed Integer, unlike the int ids in the gateway models, so it can be null, and Gson's
     * default settings then leave "UI" out of the JSON.
     */
    @Expose
    @SerializedName("UI")
    private Integer userId;

    @Expose
    @SerializedName("OTP")
    private String OTP;

    @Expose
    @SerializedName("ITBV")
    private String idToBeVerified;

    /**
     * The JSON key comes from the annotation, not the field name, so renaming the field keeps the
     * wire format, but editing "NT" changes it.
     */
    @Expose
    @SerializedName("NT")
    private OTPVerificationType verificationType;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getIdToBeVerified() {
        return idToBeVerified;
    }

    public void setIdToBeVerified(String idToBeVerified) {
        this.idToBeVerified = idToBeVerified;
    }

    public OTPVerificationType getVerificationType() {
        return verificationType;
    }

    public void setVerificationType(OTPVerificationType verificationType) {
        this.verificationType = verificationType;
    }

    /**
     * Each argument is stored as given, nulls included.
     */
    public VerificationInfo(Integer userId, String OTP, String idToBeVerified, OTPVerificationType verificationType) {
        this.userId = userId;
        this.OTP = OTP;
        this.idToBeVerified = idToBeVerified;
        this.verificationType = verificationType;
    }
}
