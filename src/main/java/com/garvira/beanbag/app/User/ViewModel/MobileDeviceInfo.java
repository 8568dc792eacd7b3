/*
 * Describes the phone to the server: a device id taken from SessionInfo's stored GCM registration
 * id, and an OS code that the constructor fixes at 0.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileDeviceInfo {



    @SerializedName("MDUI")
    @Expose
    private String mobileDeviceUID;

    @SerializedName("MOS")
    @Expose
    private int mobileOS;


    public MobileDeviceInfo() {
        mobileDeviceUID = SessionInfo.getGcmRegId();
        // 0 is the only value the code sets; any other OS code needs setMobileOS, and passing null
        // there throws on unboxing.
        mobileOS = 0;
    }

    public String getMobileDeviceUID() {
        return mobileDeviceUID;
    }

    public void setMobileDeviceUID(String mobileDeviceUID) {
        this.mobileDeviceUID = mobileDeviceUID;
    }

    public Integer getMobileOS() {
        return mobileOS;
    }

    public void setMobileOS(Integer mobileOS) {
        this.mobileOS = mobileOS;
    }

}
