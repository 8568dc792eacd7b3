/*
 * Gives the numeric attribute ids for a thermostat's capabilities, set-point and ambient limits,
 * units, presets, set-point step and display precision, read through getValue as a boxed Integer.
 */
package com.garvira.beanbag.app.Core.Business;

public enum ThermostatAttribute {
    ScheduleSupported(1),
    HeatingSupported(2),
    CoolingSupported(3),
    SetPointMax(4),
    SetPointMin(5),
    AmbientTempMax(6),
    AmbientTempMin(7),
    SetPointUnit(8),
    AmbientTempUnit(9),
    PresetEconomySupported(10),
    PresetComfortSupported(11),
    /**
     * Ids jump from 11 to 18 here; getValue returns exactly the declared numbers, so the constants
     * cannot be swapped for their ordinals.
     */
    SetPointStep(18),
    DeviceDisplayPrecisionForTargetTemperature(19),
    DeviceDisplayPrecisionForCurrentTemperature(20);

    private int thermostatAttribute = 0;

    private ThermostatAttribute(int value) {
        thermostatAttribute = value;
    }

    public Integer getValue() {
        return thermostatAttribute;
    }
}
