/*
 * Gson body for a multi-channel association set. It carries the group id under "GI", end point
 * records under "EPD" and plain node ids under "RNI". Both lists start empty so that they always
 * serialize.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SetMultiAssociationDTO {

    @SerializedName("GI")
    @Expose
    public int groupId;

    @SerializedName("EPD")
    @Expose
    public List<MultiChannelRecord> endPointValue = new ArrayList<>();

    @SerializedName("RNI")
    @Expose
    public List nodeId = new ArrayList<>();
}
