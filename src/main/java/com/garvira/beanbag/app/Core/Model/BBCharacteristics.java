/*
 * Persists the latest value of each characteristic per BB device with ActiveAndroid; the values
 * are read from gateway JSON through Gson's short keys. Rows are matched on device id,
 * characteristic id and current gateway. updateCharacteristics deletes the matching row before
 * saving, and the getters filter on the same three columns. saveToDB stamps the current gateway
 * id, so rows of other gateways are not read or replaced by these methods.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.Core.Helper.StringUtility;

import java.io.Serializable;

/**
 * Current value of one characteristic of a BB device, per gateway. Times from the gateway are UTC
 * seconds. The device id does not travel in the JSON; the caller sets it.
 */
@Table(id = "_id", name = "BBCharacteristics")
public class BBCharacteristics extends Model implements Serializable {

    public static final String COL_BB_DEVICE_ID = "BBDeviceId";
    public static final String COL_CHARACTERISTIC_ID = "CharacteristicId";
    public static final String COL_CHARACTERISTIC_VALUE = "CharacteristicValue";
    public static final String COL_OVERRIDE_TYPE = "OverrideType";
    public static final String COL_DURATION = "DurationInMinutes";
    public static final String COL_START_TIME = "StartTime";
    public static final String COL_END_TIME = "EndTime";
    public static final String COL_GW_TIME = "GatewayTime";
    public static final String COL_UPDATED_ON = "LastUpdatedTime";
    public static final String COL_APP_TIME = "AppTime";
    public static final String COL_GATEWAY_ID = "gatewayId";

    @Column(name = COL_BB_DEVICE_ID)
    public int deviceId;

    @Column(name = COL_CHARACTERISTIC_ID)
    @Expose
    @SerializedName("I")
    public int characteristicId;

    @Column(name = COL_CHARACTERISTIC_VALUE)
    @Expose
    @SerializedName("V")
    public int characteristicValue;

    @Column(name = COL_OVERRIDE_TYPE)
    @Expose
    @SerializedName("OT")
    public int overrideType;

    @Column(name = COL_DURATION)
    @Expose
    @SerializedName("D")
    public int durationInMinutes;

    @Column(name = COL_START_TIME)
    @Expose
    @SerializedName("ST")
    public long startTimeInSeconds;

    @Column(name = COL_END_TIME)
    @Expose
    @SerializedName("ET")
    public long endTimeInSeconds;

    @Column(name = COL_GW_TIME)
    @Expose
    @SerializedName("GT")
    public long gatewayTimeInSeconds;

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long lastUpdatedTime;

    /**
     * Not read from JSON; it exists only as a stored column.
     */
    @Column(name = COL_APP_TIME)
    public long appTimeInMillis;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public BBCharacteristics() {
        super();
    }

    /**
     * Seconds times 1000 in long arithmetic, for example 1,700,000,000 s gives 1,700,000,000,000
     * ms, which is past the int range.
     */
    public long getUTCEndTimeInMillis() {
        return endTimeInSeconds * 1000L;
    }

    /**
     * The end time as gateway local millis; 0 when there is no end time.
     */
    public long getLocalEndTimeInMillis() {
        // A value of 0 or below means no end time, so 0 is returned without any time zone step.
        if (endTimeInSeconds <= 0) {
            return 0;
        }
        // The UTC millis are passed, together with true, to
        // StringUtility.adjustTimeForGatewayTimeZone for the conversion.
        return StringUtility.adjustTimeForGatewayTimeZone(getUTCEndTimeInMillis(), true);
    }

    public synchronized void saveToDB() {
        // The gateway is stamped at save time, matching the filter that the lookups and the delete
        // use.
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    public static BBCharacteristics getBBDeviceCharacteristic(int deviceId, int characteristicId) {
        // All three conditions must hold; with more than one match, executeSingle returns the
        // first row.
        return new Select().from(BBCharacteristics.class)
                .where(COL_BB_DEVICE_ID + "=?", deviceId)
                .where(COL_CHARACTERISTIC_ID + "=?", characteristicId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    /**
     * Integer.MIN_VALUE when the device has no such characteristic.
     */
    public static int getBBDeviceCharacteristicValue(int deviceId, int characteristicId) {
        BBCharacteristics characteristic = getBBDeviceCharacteristic(deviceId, characteristicId);
        // Integer.MIN_VALUE is used so a stored value of 0 or a negative value stays distinct from
        // a missing row.
        return (characteristic != null) ? characteristic.characteristicValue : Integer.MIN_VALUE;
    }

    /**
     * Replaces the stored row of the same device and characteristic.
     */
    public static void updateCharacteristics(BBCharacteristics characteristic) {
        // Deleting first means the save that follows leaves a single row for this device,
        // characteristic and gateway instead of adding a duplicate.
        new Delete().from(BBCharacteristics.class)
                .where(COL_BB_DEVICE_ID + "=?", characteristic.deviceId)
                .where(COL_CHARACTERISTIC_ID + "=?", characteristic.characteristicId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
        // saveToDB stamps the same current gateway id that the delete filtered on.
        characteristic.saveToDB();
    }

    public static void deleteAllByGatewayId() {
        // Only the current gateway's rows are removed; the rows of other gateways stay.
        new Delete().from(BBCharacteristics.class).where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId()).execute();
    }
}
