/*
 * Stores the attribute values of BB devices with ActiveAndroid. The values are parsed from gateway
 * JSON by Gson and stamped with the current gateway on save. getBBDeviceAttributeValue reads one
 * value for a device and an attribute of the current gateway.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One attribute of a BB device (list "D" of BBDevice), per gateway. The device id is set by
 * BBDevice.saveBBDeviceInDB.
 */
@Table(id = "_id", name = "BBDefinitions")
public class BBDefinitions extends Model implements Serializable {

    public static final String COL_BB_DEVICE_ID = "BBDeviceId";
    public static final String COL_ATTRIBUTE_ID = "AttributeId";
    public static final String COL_ATTRIBUTE_VALUE = "AttributeValue";
    public static final String COL_GATEWAY_ID = "gatewayId";

    /**
     * Not exposed to Gson, so a parsed definition holds 0 here until the device id is set.
     */
    @Column(name = COL_BB_DEVICE_ID)
    public int deviceId;

    @Column(name = COL_ATTRIBUTE_ID)
    @Expose
    @SerializedName("I")
    public int attributeId;

    @Column(name = COL_ATTRIBUTE_VALUE)
    @Expose
    @SerializedName("V")
    public int attributeValue;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public BBDefinitions() {
        super();
    }

    public synchronized void saveToDB() {
        // Stamping at save time ties the row to the gateway that the lookup filters on.
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    /**
     * 0 when the device has no such attribute.
     */
    public static int getBBDeviceAttributeValue(int bbDeviceId, int attributeId) {
        // All three conditions must hold; if duplicate rows exist, executeSingle returns the
        // first.
        BBDefinitions definition = new Select().from(BBDefinitions.class)
                .where(COL_BB_DEVICE_ID + "=?", bbDeviceId)
                .where(COL_ATTRIBUTE_ID + "=?", attributeId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
        // A stored value of 0 reads the same as a missing attribute.
        return (definition != null) ? definition.attributeValue : 0;
    }
}
