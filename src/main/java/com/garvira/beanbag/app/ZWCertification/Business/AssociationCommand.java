/*
 * Association command codes read through getValue, with Set as 0x01 and Get as 0x02. There is no
 * reverse lookup from a number.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum AssociationCommand {

    Set(0x01),
    Get(0x02);

    int associationCommand;

    AssociationCommand(int value) {
        associationCommand = value;
    }

    public int getValue() {
        return associationCommand;
    }
}
