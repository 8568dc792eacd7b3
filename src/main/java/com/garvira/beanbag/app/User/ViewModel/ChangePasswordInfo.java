/*
 * Holds the old and new passwords of a password change, set once by the constructor and written to
 * JSON under keys OP and NP.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ChangePassword body. Both passwords are lower-case hex MD5 digests.
 */
public class ChangePasswordInfo {

    @SerializedName("OP")
    @Expose
    private String oldPassword;

    @SerializedName("NP")
    @Expose
    private String newPassword;

    public ChangePasswordInfo(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
