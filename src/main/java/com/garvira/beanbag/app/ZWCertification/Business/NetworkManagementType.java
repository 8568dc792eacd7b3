/*
 * Kinds of network management operation numbered 0x00 to 0x09. getTypeFromValue turns a number
 * back into a constant, and toString(Context) gives the screen title for each kind.
 * ZWDeviceListAdapter treats None as "no operation running" when it decides whether to update
 * status icons.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

import android.content.Context;

import com.garvira.beanbag.R;

public enum NetworkManagementType {

    None(0x00),
    AddNode(0x01),
    StartLearnMode(0x02),
    SendNodeInfo(0x03),
    ReplaceFailedNode(0x04),
    RemoveFailedNode(0x05),
    Reset(0x06),
    RemoveNode(0x07),
    IsFailedNode(0x08),
    AddNodeWithInclusion(0x09);

    private int typeId;

    NetworkManagementType(int id) {
        typeId = id;
    }

    public int getValue() {
        return typeId;
    }

    /**
     * Returns None for any number that matches no constant, for example 0x0A gives None.
     */
    public static NetworkManagementType getTypeFromValue(int id) {
        for (NetworkManagementType type : NetworkManagementType.values()) {
            if (id == type.getValue())
                return type;
        }
        return None;
    }

    /**
     * This is an overload, not an override, so plain toString() still returns the constant's name.
     */
    public String toString(Context context) {
        String string;
        switch (this) {
            case AddNode:
                string = context.getString(R.string.add_node);
                break;

            case StartLearnMode:
                string = context.getString(R.string.start_learn_mode_classic);
                break;

            case SendNodeInfo:
                string = context.getString(R.string.send_node_info);
                break;

            case ReplaceFailedNode:
                string = context.getString(R.string.replace_failed_node);
                break;

            case RemoveFailedNode:
                string = context.getString(R.string.remove_failed_node);
                break;

            case Reset:
                string = context.getString(R.string.reset);
                break;

            case RemoveNode:
                string = context.getString(R.string.remove_node);
                break;

            // These two kinds fall through to the same title, device_authentication.
            case IsFailedNode:
            case AddNodeWithInclusion:
                string = context.getString(R.string.device_authentication);
                break;

            // Only None reaches this branch, because every other constant has its own case, and it
            // gets the device list title.
            default:
                string = context.getString(R.string.device_list);

        }
        return string;
    }
}
