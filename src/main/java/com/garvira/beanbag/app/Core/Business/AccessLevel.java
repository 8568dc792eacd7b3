package com.garvira.beanbag.app.Core.Business;

/**
 * AccessLevel indicates the permission level to the respective user.
 */
public enum  AccessLevel {
    /**
     * Levels rise with permission, from None at 0 to All at 3.
     */
    None(0),ViewOnly(1),UpdateOnly(2),All(3);

    private int accessLevelValue;

    /**
     * @param accessLevel The constructor to initialize the accessLevel
     */
    AccessLevel(int accessLevel){
        accessLevelValue = accessLevel;
    }

    /**
     * @return The accessLevel value which indicates the permission level to the respective user.
     */
    public int getAccessLevelValue() {
        return accessLevelValue;
    }

    /**
     * @param value indicates the permission level to the respective user.
     * @return The accessLevel value which indicates the permission level to the respective user.
     */
    public static AccessLevel getFromColorValue(int value){
        for (AccessLevel accessLevel : AccessLevel.values()) {
            if (value == accessLevel.accessLevelValue)
                return accessLevel;
        }
        return None;
    }
}
