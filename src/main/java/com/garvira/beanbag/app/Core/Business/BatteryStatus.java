package com.garvira.beanbag.app.Core.Business;

public enum BatteryStatus {

    /**
     * BatteryStatus indicates whether the battery is low.
     */
    NotLow(0),Low(1);

    private final int statusId;

    /**
     * @param pBatteryStatus The constructor to initialize pBatteryStatus.
     */
    BatteryStatus(int pBatteryStatus)
    {
        this.statusId = pBatteryStatus;
    }

    /**
     * The int is boxed here, so getTypeFromValue casts it back to int before comparing with ==.
     */
    public Integer getValue() {
        return statusId;
    }

    /**
     * @param batteryStatus  Returns type corresponding to the matching batteryStatus.
     * @return type
     */
    public static BatteryStatus getTypeFromValue(int batteryStatus){
        for (BatteryStatus batteryAttribute:BatteryStatus.values()){
            if ((int) batteryAttribute.getValue() == batteryStatus)
                return batteryAttribute;
        }
        return NotLow;
    }
}
