package com.garvira.beanbag.app.Core.Business;

/**
 * BBDeviceType indicates the type of the respective Device.
 */
public enum  BBDeviceType {

    /**
     * Numbers run 0 to 8 without gaps and are what getTypeFromValue matches on.
     */
    None(0), Light(1), BinarySensor(2), Appliance(3), Thermostat(4), Meter(5),
    HotWater(6), TemperatureSensor(7), HumiditySensor(8);

    int bbDeviceType;

    /**
     * @param bbDeviceType Constructor to initialize the deviceType.
     */
    BBDeviceType(int bbDeviceType){
        this.bbDeviceType = bbDeviceType;
    }

    /**
     * @return The bbDeviceType value which indicates the type of the respective Device.
     */
    public int getValue(){
        return bbDeviceType;
    }

    /**
     * @param deviceType indicating the type of the respective Device.
     * @return The DeviceType.
     */
    public static BBDeviceType getTypeFromValue(int deviceType){
        for (BBDeviceType bbDeviceType:BBDeviceType.values()){
            if ((int)bbDeviceType.getValue() == deviceType)
                return bbDeviceType;
        }
        return None;
    }
}
