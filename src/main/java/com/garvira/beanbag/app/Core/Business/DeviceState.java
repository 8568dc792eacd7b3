package com.garvira.beanbag.app.Core.Business;

import android.content.Context;

import com.garvira.beanbag.R;

/**
 * DeviceState gives the HotWater State of HotWaterDevice.
 */
public enum  DeviceState {

    /**
     * Numbers follow declaration order, from Off at 0 to None at 3.
     */
    Off(0),On(1),Auto(2),None(3);
    private int deviceState;

    /**
     * @param deviceState Constructor to initialize deviceState.
     */
    DeviceState(int deviceState)
    {
        this.deviceState=deviceState;
    }

    /**
     * @return The deviceState of HotWaterDevice.
     */
    public int getValue()
    {
        return deviceState;
    }

    /**
     * @param hotWaterState Returns type corresponding to the matching hotWaterState.
     * @return state
     */
    public static DeviceState getTypeFromValue(int hotWaterState){
        for (DeviceState state : DeviceState.values()) {
            if (hotWaterState == state.deviceState)
                return state;
        }
        return None;
    }

    /**
     * Only On and Off have their own strings; Auto and None both fall to the default string
     * resource.
     */
    public String toString(Context context) {
        switch (this) {
            case On:
                return context.getString(R.string.hot_water_on_state);
            case Off:
                return context.getString(R.string.hot_water_off_state);
            default:
                return context.getString(R.string.negative_zero_target_temperature);

        }
    }
}
