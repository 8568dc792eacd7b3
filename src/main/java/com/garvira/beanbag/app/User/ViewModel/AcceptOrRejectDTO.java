/*
 * Gson data holder that pairs a pending request id with an integer action code, written and read
 * under the short JSON keys PRI and A.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AcceptOrRejectDTO {

    @SerializedName("PRI")
    @Expose
    private long pendingRequestId;

    @SerializedName("A")
    @Expose
    private int action;

    public long getPendingRequestId() {
        return pendingRequestId;
    }

    public void setPendingRequestId(long pendingRequestId) {
        this.pendingRequestId = pendingRequestId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * There is no shorter constructor, so a caller must supply both the request id and the action
     * code.
     */
    public AcceptOrRejectDTO(long pendingRequestId, int action) {
        this.pendingRequestId = pendingRequestId;
        this.action = action;
    }

}
