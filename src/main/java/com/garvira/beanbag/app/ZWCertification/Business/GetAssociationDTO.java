/*
 * Gson request body that carries only the association group id, under the key "GI".
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAssociationDTO {

    @SerializedName("GI")
    @Expose
    public int groupId;
}
