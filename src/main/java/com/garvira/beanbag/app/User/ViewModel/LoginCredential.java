/*
 * Login payload holding an email id, a password, a NotificationType and an OEM id that starts at
 * 1, serialized by Gson under short keys. LoginInfo builds one with NotificationType.SetLogin and
 * nests it under ULC.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.NotificationType;

public class LoginCredential {
    public LoginCredential(String userEmailId, String password, NotificationType type) {
        this.userEmailId = userEmailId;
        this.password = password;
        this.type = type;
    }

    @SerializedName("UEI")
    @Expose
    private String userEmailId;

    @SerializedName("P")
    @Expose
    private String password;

    /**
     * The constructor leaves this at its initial 1; only setOemId changes it.
     */
    @SerializedName("OI")
    @Expose
    private int oemId = 1;

    /**
     * Gson writes an enum constant by its name unless that constant declares a SerializedName.
     */
    @SerializedName("NT")
    @Expose
    private NotificationType type;


    public String getUserEmailId() {
        return userEmailId;
    }

    public void setUserEmailId(String userEmailId) {
        this.userEmailId = userEmailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Boxes the int field into an Integer; setOemId unboxes its argument, so passing null throws a
     * NullPointerException.
     */
    public Integer getOemId() {
        return oemId;
    }

    public void setOemId(Integer oemId) {
        this.oemId = oemId;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }


}
