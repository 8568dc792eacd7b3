/*
 * Invitation types are numbered 0 to 4, and getTypeFromValue maps a number back to its constant by
 * scanning all values.
 */
package com.garvira.beanbag.app.Core.Business;

public enum InvitationType {
    None(0),
    ChangeOwnership(1),
    ForceOwnerPending(2),
    GrantPermission(3),
    ForceOwner(4);


    private int invitationType;

    InvitationType(int i) {
        invitationType = i;
    }


    public int getValue() {
        return invitationType;
    }

    public static InvitationType getTypeFromValue(int value) {
        for (InvitationType type : InvitationType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unlike sibling lookups that fall back to None, an unknown number such as 9 yields null,
        // so callers must check the result.
        return null;
    }
}
