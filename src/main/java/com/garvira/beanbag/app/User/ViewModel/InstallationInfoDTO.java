package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the GetInstallations reply: the cloud's record id and the installation sent
 * earlier with AddInstallation.
 */
public class InstallationInfoDTO {

    @SerializedName("RI")
    @Expose
    private long recordId;

    @SerializedName("ID")
    @Expose
    private InstallationDTO installationDTO;

    public long getRecordId() {
        return recordId;
    }

    public InstallationDTO getInstallationDTO() {
        return installationDTO;
    }
}
