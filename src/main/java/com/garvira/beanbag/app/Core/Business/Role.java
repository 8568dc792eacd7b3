/*
 * Maps each user role to a fixed numeric id and a display label, and maps an id back to its role.
 */
package com.garvira.beanbag.app.Core.Business;

public enum Role {
    Unknown(0),
    Owner(1),
    User(2),
    Guest(3),
    Installer(4);

    private int roleId = 0;

    Role(int value)
    {
        roleId = value;
    }

    public int getValue()
    {
        return roleId;
    }

    /**
     * Scans the constants in declaration order; an id that matches none, such as 7, yields Unknown
     * rather than null.
     */
    public static Role getTypeFromValue(int type)
    {
        for (Role t : Role.values())
        {
            if (type == t.roleId)
                return t;
        }

        return Unknown;
    }

    @Override
    public String toString() {
        switch (this) {
            case Owner:
                return "Beanbag owner";
            case User:
                return "User";
            case Guest:
                return "Guest";
            case Installer:
                return "Installer";
            default:
                // Unknown falls through to here and shows as an empty label.
                return "";
        }
    }
}
