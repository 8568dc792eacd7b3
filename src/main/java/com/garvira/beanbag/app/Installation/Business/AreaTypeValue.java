/*
 * Maps numeric area codes (0 and 10 to 20) to named areas and back.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum AreaTypeValue {
    None(0), PipeTank(10), BoilerFlow(11), BoilerReturn(12), HotWaterFlow(13), CentralHeatingValveFlow(14), CentralHeatingZone2ValveFlow(15), HotWaterValveFlow(16), HotWaterCylinderTop(17), HotWaterCylinderMiddle(18), HotWaterCylinderBottom(19), PumpFlow(20);
    private final int areaType;

    private AreaTypeValue(int value) {
        this.areaType = value;
    }

    /**
     * Boxes the stored int into an Integer.
     */
    public Integer getValue() {
        return this.areaType;
    }

    /**
     * Linear scan over all constants; an unknown code falls back to None, for example 5 gives None
     * and 13 gives HotWaterFlow.
     */
    public static AreaTypeValue getServiceTypeFromValue(int areaTypeValue) {
        int serviceTypeLength = AreaTypeValue.values().length;
        AreaTypeValue areaType;
        for (int index = 0; index < serviceTypeLength; index++) {
            areaType = AreaTypeValue.values()[index];
            if (areaTypeValue == areaType.areaType)
                return areaType;
        }

        return AreaTypeValue.None;
    }
}
