/*
 * Five security levels with ids 0 to 4 and a reverse lookup.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum SecurityLevel {
    None(0), NA(1), No(2), Low(3), High(4);
    private int levelId;

    SecurityLevel(int levelId) {
        this.levelId = levelId;
    }

    public int getValue() {
        return this.levelId;
    }

    /**
     * Scans all constants; an unmatched id such as 9 returns None.
     */
    public static SecurityLevel getTypeFromValue(int levelId) {

        final SecurityLevel[] values = SecurityLevel.values();
        for (SecurityLevel securityLevel : values) {
            if (levelId == securityLevel.levelId) {
                return securityLevel;
            }
        }

        return SecurityLevel.None;
    }
}
