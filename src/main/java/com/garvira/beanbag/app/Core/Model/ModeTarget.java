/*
 * Stores the targets of a mode, one row per mode, setting and device, scoped to the current
 * gateway. saveToDB stamps the gateway, and each finder filters on it. modeId, parameters and
 * gatewayId are not exposed, so a target read from JSON lacks them: the caller sets modeId and
 * parameters before saving, and saveToDB sets the gateway. In the other direction,
 * objectBBCharacteristic is sent but not stored.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;

import java.io.Serializable;
import java.util.List;

/**
 * What a mode sets on one BB device for one mode setting: objectBBCharacteristic is
 * [deviceId, BBCharacteristics] and travels as JSON; the table keeps its JSON text in parameters.
 */
@Table(id = "_id", name = "ModeTarget")
public class ModeTarget extends Model implements Serializable {

    public static final String COL_MODE_ID = "ModeId";
    public static final String COL_SERVICE_ID = "ServiceId";
    public static final String COL_HANDLER_ID = "HandlerId";
    public static final String COL_BB_DEVICE_ID = "BBDeviceId";
    public static final String COL_SETTING_ID = "SettingId";
    public static final String COL_PARAMETERS = "Parameters";
    public static final String COL_GATEWAY_ID = "gatewayId";

    /**
     * JSON targets arrive nested in a Mode's "T" list and carry no mode id, so this must be copied
     * from the owning mode before saving.
     */
    @Column(name = COL_MODE_ID)
    public int modeId;

    @Column(name = COL_SERVICE_ID)
    @Expose
    @SerializedName("SI")
    public int serviceId;

    @Column(name = COL_HANDLER_ID)
    @Expose
    @SerializedName("HI")
    public int handlerId;

    @Column(name = COL_BB_DEVICE_ID)
    @Expose
    @SerializedName("DI")
    public int bbDeviceId;

    @Column(name = COL_SETTING_ID)
    @Expose
    @SerializedName("S")
    public int settingId;

    /**
     * This is not a column, so a loaded target has it null; the stored copy is the parameters
     * text.
     */
    @Expose
    @SerializedName("P")
    public Object[] objectBBCharacteristic;

    @Column(name = COL_PARAMETERS)
    public String parameters;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public ModeTarget() {
        super();
    }

    public synchronized void saveToDB() {
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    /**
     * Returns a list, empty when nothing matches, because several rows can share this mode,
     * setting and device.
     */
    public static List<ModeTarget> getTarget(int modeId, int settingId, int bbDeviceId) {
        return new Select().from(ModeTarget.class)
                .where(COL_MODE_ID + "=?", modeId)
                .where(COL_SETTING_ID + "=?", settingId)
                .where(COL_BB_DEVICE_ID + "=?", bbDeviceId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Compares the ServiceId column with serviceType.getValue(), so a null serviceType throws
     * before the query runs.
     */
    public static List<ModeTarget> getTargetList(int modeId, ServiceHeaderDTO.ServiceType serviceType) {
        return new Select().from(ModeTarget.class)
                .where(COL_MODE_ID + "=?", modeId)
                .where(COL_SERVICE_ID + "=?", serviceType.getValue())
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * True when any mode of the current gateway has a hot water target.
     */
    public static boolean isHotWaterAllocatedInModes() {
        // Loads every matching row only to test whether the count is above zero.
        return new Select().from(ModeTarget.class)
                .where(COL_SERVICE_ID + "=?", ServiceHeaderDTO.ServiceType.HotWater.getValue())
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute().size() > 0;
    }
}
