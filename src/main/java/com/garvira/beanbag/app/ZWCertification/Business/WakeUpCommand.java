/*
 * Wake-up command codes read through getValue, with Set as 0x04, Get as 0x05 and GetCapability as
 * 0x09.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum WakeUpCommand {

    Set(0x04),
    Get(0x05),
    GetCapability(0x09);

    int wakeUpCommand;

    WakeUpCommand(int wakeUpCommand) {
        this.wakeUpCommand = wakeUpCommand;
    }

    public int getValue() {
        return wakeUpCommand;
    }
}
