/*
 * Stores attribute values of physical devices, one row per device, attribute and trigger type,
 * scoped to a gateway. saveToDB stamps the current gateway, and each finder and each delete except
 * deleteAll filters on it. The deletes narrow step by step: the whole gateway, then one device,
 * then one device, attribute and trigger type together.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One attribute (DevicesAttributeId) of a physical device, per gateway. For a HAN failure the
 * trigger type holds the id of the failing device. lastUpdateTimestamp is in seconds.
 */
@Table(id = "_id", name = "PhysicalDeviceAttributeDetails")
public class PhysicalDeviceAttributeDetails extends Model implements Serializable {

    public static final String COL_PHYSICAL_DEVICE_ID = "PhysicalDeviceId";
    public static final String COL_ATTRIBUTE_ID = "AttributeId";
    public static final String COL_ATTRIBUTE_VALUE = "AttributeValue";
    public static final String COL_TRIGGER_TYPE = "TriggerType";
    public static final String COL_UPDATED_ON = "LastUpdateTimeStamp";
    public static final String COL_GATEWAY_ID = "gatewayId";

    @Column(name = COL_PHYSICAL_DEVICE_ID)
    @Expose
    @SerializedName("PDI")
    public int physicalDeviceId;

    @Column(name = COL_ATTRIBUTE_ID)
    @Expose
    @SerializedName("AI")
    public int attributeId;

    /**
     * The attribute value is kept as an int.
     */
    @Column(name = COL_ATTRIBUTE_VALUE)
    @Expose
    @SerializedName("V")
    public int attributeValue;

    @Column(name = COL_TRIGGER_TYPE)
    @Expose
    @SerializedName("TT")
    public int triggerType;

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long lastUpdateTimestamp;

    /**
     * This column is not exposed, so JSON never sets it; only saveToDB does.
     */
    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public PhysicalDeviceAttributeDetails() {
        super();
    }

    /**
     * save() updates only when the object already has a row id, so saving a freshly parsed object
     * adds a new row.
     */
    public synchronized void saveToDB() {
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    /**
     * Returns a list because rows with the same device and attribute can differ by trigger type.
     */
    public static List<PhysicalDeviceAttributeDetails> getByDeviceIdAndAttributeId(int physicalDeviceId, int attributeId) {
        return new Select().from(PhysicalDeviceAttributeDetails.class)
                .where(COL_PHYSICAL_DEVICE_ID + "=?", physicalDeviceId)
                .where(COL_ATTRIBUTE_ID + "=?", attributeId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Returns this attribute for every device of the current gateway, for example to find all
     * devices reporting a failure.
     */
    public static List<PhysicalDeviceAttributeDetails> getByAttributeId(int attributeId) {
        return new Select().from(PhysicalDeviceAttributeDetails.class)
                .where(COL_ATTRIBUTE_ID + "=?", attributeId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Removes every attribute row of the device, whatever its trigger type.
     */
    public static void deleteByDeviceId(int physicalDeviceId) {
        new Delete().from(PhysicalDeviceAttributeDetails.class)
                .where(COL_PHYSICAL_DEVICE_ID + "=?", physicalDeviceId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Removes only the row for one trigger type; for a HAN failure, rows that name other failing
     * devices stay.
     */
    public static void deleteByDeviceIdAndAttributeIdAndTriggerType(int physicalDeviceId, int attributeId, int triggerType) {
        new Delete().from(PhysicalDeviceAttributeDetails.class)
                .where(COL_PHYSICAL_DEVICE_ID + "=?", physicalDeviceId)
                .where(COL_ATTRIBUTE_ID + "=?", attributeId)
                .where(COL_TRIGGER_TYPE + "=?", triggerType)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Only the current gateway's rows are removed, unlike deleteAll.
     */
    public static void deleteAllByGatewayId() {
        new Delete().from(PhysicalDeviceAttributeDetails.class).where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId()).execute();
    }

    /**
     * Clears the rows of every gateway.
     */
    public static void deleteAll() {
        new Delete().from(PhysicalDeviceAttributeDetails.class).execute();
    }
}
