package com.garvira.beanbag.app.Gateway.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * It represents DTO class mapped to JSON variable while passing service engineer email id and service date to Gateway
 */

public class ResetClockInfoDTO {

    @SerializedName("EEI")
    @Expose
    private String engineerEmailId;

    /**
     * The constructor always overwrites this 0, because it is the only constructor.
     */
    @SerializedName("SD")
    @Expose
    private long serviceDate = 0;

    /**
     * There are no getters, so these values are read only through JSON serialization.
     */
    public ResetClockInfoDTO(final String engineerEmailId, final long serviceDate) {
        this.engineerEmailId = engineerEmailId;
        this.serviceDate = serviceDate;
    }
}
