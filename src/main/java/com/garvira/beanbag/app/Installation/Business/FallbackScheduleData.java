/*
 * Gson pair of a characteristic id and its value, written under the keys "CI" and "V".
 */
package com.garvira.beanbag.app.Installation.Business;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FallbackScheduleData {
    @Expose
    @SerializedName("CI")
    private int characteristicId;

    @Expose
    @SerializedName("V")
    private int characteristicValue;

    public int getCharacteristicId() {
        return characteristicId;
    }

    public void setCharacteristicId(int characteristicId) {
        this.characteristicId = characteristicId;
    }

    public int getCharacteristicValue() {
        return characteristicValue;
    }

    public void setCharacteristicValue(int characteristicValue) {
        this.characteristicValue = characteristicValue;
    }

    /**
     * This is the only constructor, so each instance in code starts with both values given.
     */
    public FallbackScheduleData(int characteristicId, int characteristicValue) {
        this.characteristicId = characteristicId;
        this.characteristicValue = characteristicValue;
    }
}
