package com.garvira.beanbag.app.Core.Business;

/**
 * DeviceCharacteristics identifies the characteristics reported by a device.
 */
public enum DeviceCharacteristics {
    /**
     * Numbers skip 10, 11 and 21, so ordinal and value differ from DoorWindowState on: it has
     * ordinal 10 but value 12.
     */
    None(0), TargetTemperature(1), CurrentTemperature(2), HeatingState(3), HotWaterState(4),
    State(5), DimLevel(6), ApplianceState(7), AmbientTemperature(8), AmbientHumidity(9), DoorWindowState(12),
    COLevel(13), COAlarm(14), Voltage(15), Current(16), PowerFactor(17), ActivePower(18),
    ActiveEnergy(19), ApparentEnergy(20), SmokeAlarm(22), FloodAlarm(23);

    int deviceCharacteristics;

    /**
     * @param pDeviceCharacteristics The constructor to initialize deviceCharacteristics.
     */
    DeviceCharacteristics(int pDeviceCharacteristics)
    {
        this.deviceCharacteristics=pDeviceCharacteristics;
    }

    public Integer getValue() {
        return deviceCharacteristics;
    }

    /**
     * @param deviceCharacteristic indicating the characteristic of the device.
     * @return The deviceCharacteristic
     */
    public static DeviceCharacteristics getTypeFromValue(int deviceCharacteristic){
        for (DeviceCharacteristics deviceCharacteristics:DeviceCharacteristics.values()){
            // The cast unboxes the Integer from getValue before the comparison.
            if (deviceCharacteristic == (int) deviceCharacteristics.getValue())
                return deviceCharacteristics;
        }
        return None;
    }
}
