package com.garvira.beanbag.app.Installation.Business;

import android.content.Context;

import com.garvira.beanbag.R;

/**
 * Maps numeric device type ids to device kinds, with ids 9 to 12 left unused. It also gives each
 * kind a localized display name and builds fixed groups of ids for battery-powered devices and the
 * attributes they support. Each group returned is a subset of the one before it: battery, then
 * tampered, then hardware failure, then replacement.
 */
public enum DeviceType {
    None(0),
    Gateway(1),
    IntelligentRelay_S0(2),
    SetPointDevice_S0(3),
    TRV(4),
    SmartPlug301(5),
    TemperatureAndHumiditySensor(6),
    IntelligentRelay(7),
    SetPointDevice(8),
    MotionSensor(13),
    DoorWindowSensor(14),
    COSensor(15),
    SmartPlug302(16),
    SmokeSensor(17),
    FloodSensor(18),
    ;
    private final int deviceTypeId;

    DeviceType(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public Integer getValue() {
        return this.deviceTypeId;
    }

    /**
     * Linear scan; an id with no constant falls back to None, for example 10 gives None and 14
     * gives DoorWindowSensor.
     */
    public static DeviceType getDeviceTypeFromInt(int deviceTypeId) {
        int deviceTypeLength = DeviceType.values().length;
        DeviceType devName;
        for (int index = 0; index < deviceTypeLength; index++) {
            devName = DeviceType.values()[index];
            if (deviceTypeId == devName.deviceTypeId)
                return devName;
        }

        return DeviceType.None;
    }

    /**
     * None, TRV, SmartPlug302 and MotionSensor have no case here, so they return an empty string.
     * Ids 2 and 7 share the relay name, and ids 3 and 8 share the set-point name.
     */
    public String getDeviceName(Context context) {
        String deviceName = "";
        switch (this) {
            case Gateway:
                deviceName = context.getString(R.string.gateway_device_name);
                break;

            case IntelligentRelay_S0:
            case IntelligentRelay:
                deviceName = context.getString(R.string.IntelligentRelay);
                break;

            case SetPointDevice_S0:
            case SetPointDevice:
                deviceName = context.getString(R.string.SetPointDevice);
                break;

            case SmartPlug301:
                deviceName = context.getString(R.string.Repeater);
                break;

            case TemperatureAndHumiditySensor:
                deviceName = context.getString(R.string.Temp_humidity_sensor);
                break;
            case COSensor:
                //CO sensor
                deviceName = context.getString(R.string.co_sensor);
                break;
            case DoorWindowSensor:
                //Door/Window sensor
                deviceName = context.getString(R.string.door_window_sensor);
                break;
            case SmokeSensor:
                //smoke sensor
                deviceName = context.getString(R.string.smoke_sensor);
                break;
            case FloodSensor:
                //flood sensor
                deviceName = context.getString(R.string.flood_sensor);
                break;
        }

        return deviceName;
    }

    /**
     * Builds a new array on each call, so callers may change it freely; it holds eight ids: 8, 3,
     * 6, 17, 15, 14, 13 and 18.
     */
    public static int[] getBatteryOperatedDevices(){
        return new int[]{SetPointDevice.getValue(), SetPointDevice_S0.getValue(), TemperatureAndHumiditySensor.getValue(),
                SmokeSensor.getValue(), COSensor.getValue(), DoorWindowSensor.getValue(), MotionSensor.getValue(), FloodSensor.getValue()};
    }

    /**
     * Five ids (6, 15, 17, 13, 14), all from the battery list; SetPointDevice and FloodSensor are
     * left out.
     */
    public static int[] getTamperedAttributeSupportedBODevices(){
        return new int[]{TemperatureAndHumiditySensor.getValue(), COSensor.getValue(), SmokeSensor.getValue(), MotionSensor.getValue(), DoorWindowSensor.getValue()};
    }

    /**
     * Three ids (6, 15, 17), a subset of the tampered list.
     */
    public static int[] getHardwareFailureAttributeSupportedBODevices(){
        return new int[]{TemperatureAndHumiditySensor.getValue(), COSensor.getValue(), SmokeSensor.getValue()};
    }

    /**
     * Two ids (6 and 15), a subset of the hardware-failure list.
     */
    public static int[] getDeviceReplacementAttributeSupportedBODevices(){
        return new int[]{TemperatureAndHumiditySensor.getValue(), COSensor.getValue()};
    }
}
