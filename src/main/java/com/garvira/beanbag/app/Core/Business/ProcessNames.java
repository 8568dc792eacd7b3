/*
 * Process names numbered 0 to 3, read with getProcessNamesValue. getFromProcessNamesValue maps a
 * number back by scanning the constants and returns None when nothing matches, for example for 4.
 */
package com.garvira.beanbag.app.Core.Business;

public enum ProcessNames {
    None(0),
    ChangeModes(1),
    GeneralPropertySettings(2),
    Planning(3);

    private int processNamesValue;

    ProcessNames(int value) {
        processNamesValue = value;
    }

    public int getProcessNamesValue() {
        return processNamesValue;
    }

    public static ProcessNames getFromProcessNamesValue(int value) {
        for (ProcessNames type : ProcessNames.values()) {
            if (value == type.getProcessNamesValue()) {
                return type;
            }
        }
        return None;
    }
}
