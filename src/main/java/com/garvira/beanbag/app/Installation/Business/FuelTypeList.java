/*
 * Three fuel kinds whose ids 1, 2 and 4 are not contiguous, so ordinal and id differ for Electric.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum FuelTypeList {
    Oil(1), Gas(2), Electric(4);
    private final int fuelTypeId;

    private FuelTypeList(int fuelType) {
        fuelTypeId = fuelType;
    }

    /**
     * Names come back in declaration order: Oil, Gas, Electric.
     */
    public static String[] names() {
        FuelTypeList[] pageInformationTypes = values();
        String[] names = new String[pageInformationTypes.length];
        for (int i = 0; i < pageInformationTypes.length; i++) {
            names[i] = pageInformationTypes[i].name();
        }
        return names;
    }

    /**
     * Returns null for an id with no constant, for example 3.
     */
    public static String getNameByValue(int fuelTypeId) {
        for (FuelTypeList fuelType : FuelTypeList.values()) {
            if ( fuelTypeId == fuelType.fuelTypeId) {
                return fuelType.name();
            }
        }
        return null;
    }

    /**
     * Indexes by declaration position, so 2 gives Electric and then 4. Values outside 0 to 2 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int getValueByOrdinal(int ordinalValue) {
        return FuelTypeList.values()[ordinalValue].getValue();
    }

    public Integer getValue() {
        return fuelTypeId;
    }
}
