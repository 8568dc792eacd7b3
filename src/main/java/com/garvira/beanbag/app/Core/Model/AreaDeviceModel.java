/*
 * Stores area-to-device links with ActiveAndroid, stamping each row with the current gateway id on
 * save. The lookups return only rows of the current gateway, either by device id or by device type
 * UId through a join on Devices. deleteAll empties the table for every gateway.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * Links a physical device (Devices.deviceId) to an area, per gateway.
 */
@Table(id = "_id", name = AreaDeviceModel.TABLE_NAME)
public class AreaDeviceModel extends Model implements Serializable {

    public static final String TABLE_NAME = "AreaDeviceModel";
    public static final String COL_AREA_ID = "AreaId";
    public static final String COL_DEVICE_ID = "DeviceId";
    public static final String COL_GATEWAY_ID = "gatewayId";

    @Column(name = COL_AREA_ID)
    public int AreaId;

    @Column(name = COL_DEVICE_ID)
    public int DeviceId;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public AreaDeviceModel() {
        super();
    }

    public synchronized void saveToDB() {
        // Stamped at save time, so a link belongs to whichever gateway is current when it is
        // saved.
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    public static List<AreaDeviceModel> getAreaByDeviceId(int deviceId) {
        // The chained where calls are combined, so only links of the current gateway match.
        return new Select().from(AreaDeviceModel.class)
                .where(COL_DEVICE_ID + "=?", deviceId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * Links of the current gateway's devices with the given device type UIds, as an ArrayList.
     */
    public static List<AreaDeviceModel> getAreaByDeviceUId(int[] deviceUIds) {
        // For deviceUIds {5, 9} this builds placeholders "?,?" and arguments [5, 9, g, g], where g
        // is the current gateway id.
        String placeholders = "";
        Object[] arguments = new Object[deviceUIds.length + 2];
        for (int i = 0; i < deviceUIds.length; i++) {
            placeholders += (i == 0 ? "" : ",") + "?";
            arguments[i] = deviceUIds[i];
        }
        int gatewayId = GatewayMst.getGatewayId();
        // The gateway id is bound twice, once for the devices row and once for the link row, to
        // fill the last two "?" in the where text.
        arguments[deviceUIds.length] = gatewayId;
        arguments[deviceUIds.length + 1] = gatewayId;
        // Selecting only the link table's columns keeps the Devices columns out of the rows mapped
        // to AreaDeviceModel.
        return new Select(TABLE_NAME + ".*").from(AreaDeviceModel.class)
                .innerJoin(Devices.class)
                .on(TABLE_NAME + "." + COL_DEVICE_ID + "=devices.deviceId")
                .where("devices.deviceUId in (" + placeholders + ") AND devices.gatewayId=? AND " + TABLE_NAME + "." + COL_GATEWAY_ID + "=?", arguments)
                .execute();
    }

    /**
     * Clears the links of every gateway.
     */
    public static void deleteAll() {
        // Unlike the lookups, this has no gateway filter.
        new Delete().from(AreaDeviceModel.class).execute();
    }
}
