/*
 * Builds the JSON body for writing one characteristic value. Gson serializes it under short keys,
 * with the override duration rounded up to whole minutes and an end time in seconds taken from the
 * gateway clock.
 */
package com.garvira.beanbag.app.Devices.Business;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;

import java.util.concurrent.TimeUnit;

public class WriteCharacteristicDTO {
    @Expose
    @SerializedName("I")
    private int characteristicId;

    @Expose
    @SerializedName("V")
    private int characteristicValue;

    @Expose
    @SerializedName("OT")
    private int overrideType;

    @Expose
    @SerializedName("D")
    @Nullable
    private int durationInMinutes;

    @Expose
    @SerializedName("ET")
    @Nullable
    private long endTimeInUTCSeconds;

    public WriteCharacteristicDTO(int characteristicId, int characteristicValue, OverrideType overrideType, long durationInMillis) {
        this.characteristicId = characteristicId;
        this.characteristicValue = characteristicValue;
        this.overrideType = overrideType.getValue();
        // TimeUnit conversion truncates. For example, 90,000 ms gives 1 minute with 30,000 ms
        // extra, so the duration becomes 2; 120,000 ms gives 2 with no extra and stays 2.
        long minutes = TimeUnit.MINUTES.convert(durationInMillis, TimeUnit.MILLISECONDS);

        // round up any partial minute
        long extra = durationInMillis - TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
        this.durationInMinutes = (int)(minutes + (extra > 0 ? 1 : 0));

        long endTime = StringUtility.adjustTimeForGatewayTimeZone(ActiveSchedule.getGatewayLocalTimeInMillis(), false);
        // The end time uses the rounded minutes, so it can fall up to a minute past the requested
        // duration.
        endTime += TimeUnit.MILLISECONDS.convert(this.durationInMinutes, TimeUnit.MINUTES);
        // Integer division drops the milliseconds: for example, 1,120,500 ms becomes 1120 seconds.
        this.endTimeInUTCSeconds = endTime / 1000;
    }
}
