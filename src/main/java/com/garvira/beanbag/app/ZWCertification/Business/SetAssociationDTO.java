/*
 * Gson body for setting an association, with the group id under "GI" and a raw list of node ids
 * under "NI". The list starts empty, so it serializes as [] rather than being left out.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SetAssociationDTO {

    @SerializedName("GI")
    @Expose
    public int groupId;

    @SerializedName("NI")
    @Expose
    public List nodeId = new ArrayList<>();
}
