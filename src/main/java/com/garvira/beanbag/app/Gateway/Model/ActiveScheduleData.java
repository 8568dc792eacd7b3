/*
 * Maps a gateway's active-schedule reply to and from Gson JSON under the short keys ASD, GT and
 * SDSBO. The constructor fills the schedule list and gateway time, and the accessors read or
 * replace them.
 */
package com.garvira.beanbag.app.Gateway.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;

import java.util.List;

/**
 * It represents the DTO class containing the list of active schedules in a Gateway.
 */

public class ActiveScheduleData {


    /**
     * The list is kept by reference, so later changes to the caller's list show through here.
     */
    @SerializedName("ASD")
    @Expose
    private List<ActiveSchedule> activeScheduleDetails ;

    public List<ActiveSchedule> getActiveScheduleDetails() {
        return activeScheduleDetails;
    }

    public void setActiveScheduleDetails(final List<ActiveSchedule> activeScheduleDetails) {
        this.activeScheduleDetails = activeScheduleDetails;
    }

    @SerializedName("GT")
    @Expose
    private long gatewayTime ;

    public long getGatewayTime() {
        return gatewayTime;
    }

    public void setGatewayTime(final long gatewayTime) {
        this.gatewayTime = gatewayTime;
    }

    /**
     * The constructor leaves this list null.
     */
    @SerializedName("SDSBO")
    @Expose
    private List<Integer> scheduleDeSynchedBO;

    public ActiveScheduleData(long gatewayTime, List<ActiveSchedule> activeScheduleDetails) {
        this.gatewayTime = gatewayTime;
        this.activeScheduleDetails = activeScheduleDetails;
    }
}
