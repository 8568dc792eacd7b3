package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the GetUserList reply: a user of the gateway and that user's Role value.
 */
public class UserRoleInfo {

    @SerializedName("LUI")
    @Expose
    private GatewayUser userInfo;

    @SerializedName("UR")
    @Expose
    private int userRole;

    public GatewayUser getUserInfo() {
        return userInfo;
    }

    public int getUserRole() {
        return userRole;
    }
}
