/*
 * Gateway roles numbered 0 to 3. getTypeFromValue does a linear scan to turn a number back into a
 * role and returns Unknown for any other number, for example 2 gives Secondary and 5 gives
 * Unknown.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum GatewayRole {

    Unknown(0),
    Primary(1),
    Secondary(2),
    Inclusion(3);

    private int roleId;

    GatewayRole(int role) {
        roleId = role;
    }

    public int getValue() {
        return roleId;
    }

    public static GatewayRole getTypeFromValue(int type) {
        for (GatewayRole gatewayRole : GatewayRole.values()) {
            if (type == gatewayRole.getValue())
                return gatewayRole;
        }
        return Unknown;
    }
}
