/*
 * ActiveAndroid model for the devices table, where each row is tied to one gateway through
 * gatewayId. GatewayMst.getGatewayId() supplies that id: saveToDB stamps it on each row, and most
 * queries filter on it. Calling it may first create a gateway row. getAllDevices and getDevice
 * join rows to DeviceMst on the device UID, then build a DeviceDetail from the row. They add the
 * HAN state, battery level and low-battery attributes read from PhysicalDeviceAttributeDetails,
 * and getDevice also adds area links. Gson annotations with short names mark the fields exchanged
 * with the server. isDeleted and areaIDs are exposed there but have no column.
 */
package com.garvira.beanbag.app.Core.Model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.BatteryStatus;
import com.garvira.beanbag.app.Core.Business.DevicesAttributeId;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.SignalStrength;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
    DB table to maintain devices.
    Devices contains the physical devices paired with a gateway and their parameters.
 */
@Table(name = Devices.TABLE_NAME, id = "_id")
public class Devices extends Model implements Serializable {

    private static final String LOG_TAG = "Devices";

    public static final String TABLE_NAME = "devices";

    public static final String COL_DEVICE_ID = "deviceId";
    public static final String COL_DEVICE_UID = "deviceUId";
    public static final String COL_DEVICE_NAME = "deviceName";
    public static final String COL_DEVICE_SR_NO = "deviceSerialNumber";
    public static final String COL_DEVICE_LOCATION = "deviceLocation";
    public static final String COL_DEVICE_STATUS = "deviceStatus";
    public static final String COL_ADDITIONAL_DEVICE_ATTRIBUTE = "DeviceAttribute"; public static final String COL_SIGNAL_STRENGTH = "SignalStrength";
    public static final String COL_FIRMWARE_VERSION = "FirmwareVersion";
    public static final String COL_SECURITY_LEVEL = "SecurityLevel";

    private static final String COL_UPDATED_ON = "LastUpdateTimeStamp";

    public static final String COL_SIGNAL_STRENGTH_ON = "SignalStrengthOn";

    public static final String COL_GATEWAY_ID = "gatewayId";

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long lastUpdateTime;

    /**
     * Not exposed to Gson; saveToDB overwrites it with the current gateway id, and a value of 0
     * makes saveToDB log the save as an add rather than an update.
     */
    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;


    @Column(name = COL_DEVICE_ID)
    @Expose
    @SerializedName("I")
    public int deviceId = 0;

    @Column(name = COL_DEVICE_UID)
    @Expose
    @SerializedName("UI")
    public int deviceUId = 0;

    //    Friendly Name of Node
    @Column(name = COL_DEVICE_NAME)
    @Expose
    @SerializedName("N")
    public String Label = "";

    //    Typed by user description of Node location
    @Column(name = COL_DEVICE_LOCATION)
    @Expose
    @SerializedName("D")
    public String location = "";

    //    Serial number of the Node
    @Column(name = COL_DEVICE_SR_NO)
    @Expose
    @SerializedName("SN")
    public String serialNumber = "";

    //    Status used for Server Sync if device is ready for deletion from server
    @Expose
    @SerializedName("ID")
    public boolean isDeleted = false;

    @Column(name = COL_DEVICE_STATUS)
    //    current state of Node
    @Expose
    @SerializedName("S")
    public int status;

    //    Area ids received from server
    @Expose
    @SerializedName("AI")
    public Integer[] areaIDs;

    /**
     * saveToDB turns a null value into an empty string before storing it.
     */
    @Column(name = COL_ADDITIONAL_DEVICE_ATTRIBUTE)
    @Expose
    @SerializedName("ADI")
    public String additionalDeviceAttribute = "";

    /**
     * Read back as an ordinal into SignalStrength.values(), so a stored value outside that enum's
     * range makes getAllDevices and getDevice throw ArrayIndexOutOfBoundsException.
     */
    @Column(name = COL_SIGNAL_STRENGTH)
    public int signalStrength = 0;

    @Column(name=COL_SIGNAL_STRENGTH_ON)
    public long signalStrengthOn;

    /**
     * Has no default, so it stays null unless set by the constructor or by Gson.
     */
    @Column(name= COL_FIRMWARE_VERSION)
    @Expose
    @SerializedName("FV")
    public String firmwareVersion;
    @Column(name=COL_SECURITY_LEVEL)
    @Expose
    @SerializedName("SL")
    public int securityLevel;


    /**
     * ActiveAndroid builds loaded rows through this no-argument constructor.
     */
    public Devices(){
    }

    /**
     * Fills only the identity and firmware fields; gatewayId stays 0 until saveToDB stamps the
     * current gateway.
     */
    public Devices(int deviceId, int deviceUId, String serialNumber, String firmwareVersion, int securityLevel) {
        this.deviceId = deviceId;
        this.deviceUId = deviceUId;
        this.serialNumber = serialNumber;
        this.firmwareVersion=firmwareVersion;
        this.securityLevel=securityLevel;
    }

    /*
   * get list of all devices of the current gateway
   * #param SleepyFirstOrder if true, sleepy devices and higher device ids are listed first
   *
   */
    public static List<DeviceDetail> getAllDevices(boolean SleepyFirstOrder) {
        List<DeviceDetail> addDevices = new ArrayList<>();
        String ORDERBY = "";

        // sleepyDevice is not a column of this table, so it must come from the joined DeviceMst
        // row. With true the clause reads "sleepyDevice DESC, deviceId DESC, deviceName"; with
        // false all three sort ascending.
        if (SleepyFirstOrder)
            ORDERBY = "sleepyDevice" + " DESC, " + COL_DEVICE_ID + " DESC, " + Devices.COL_DEVICE_NAME;
        else
            ORDERBY = "sleepyDevice" + ", " + COL_DEVICE_ID + ", " + Devices.COL_DEVICE_NAME;

        // The join condition names the tables devices and deviceMst literally, and the where
        // clause binds the current gateway id as its argument.
        From getquery = new Select().from(Devices.class).innerJoin(DeviceMst.class).
                on("devices.deviceUId=deviceMst.physicalDeviceUId").where(COL_GATEWAY_ID + "= ?", GatewayMst.getGatewayId())
                .orderBy(ORDERBY);
        // Runs the built SQL as a raw query so the cursor can read joined DeviceMst columns such
        // as sleepyDevice, which a Devices model has no field for.
        Cursor cursor = Cache.openDatabase().rawQuery(getquery.toSql(), getquery.getArguments());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DeviceDetail detail = new DeviceDetail();
                detail.setId(cursor.getInt(cursor.getColumnIndex(COL_DEVICE_ID)));
                detail.setUId(cursor.getInt(cursor.getColumnIndex(COL_DEVICE_UID)));
                detail.setName(cursor.getString(cursor.getColumnIndex(Devices.COL_DEVICE_NAME)));
                detail.setSerialNumber(cursor.getString(cursor.getColumnIndex(Devices.COL_DEVICE_SR_NO)));
                detail.setDescription(cursor.getString(cursor.getColumnIndex(Devices.COL_DEVICE_LOCATION)));
                detail.setDeleted(false);
                detail.setIsSleepy(cursor.getInt(cursor.getColumnIndex("sleepyDevice")));
                int signalStrength = cursor.getInt(cursor.getColumnIndex(Devices.COL_SIGNAL_STRENGTH));
                // The stored int is used directly as an ordinal, e.g. 2 selects
                // SignalStrength.values()[2].
                detail.setSignalStatus(SignalStrength.values()[signalStrength]);
                detail.setFirmwareVersion(cursor.getString(cursor.getColumnIndex(COL_FIRMWARE_VERSION)));
                detail.setSecurityLevel(cursor.getInt(cursor.getColumnIndex(COL_SECURITY_LEVEL)));

                List<String> hafailuredevice = new ArrayList<>();
                // Fetches every HAN state attribute row recorded for this device id.
                List<PhysicalDeviceAttributeDetails> beanbagAttrDetails = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(detail.getId(), DevicesAttributeId.HANState.getValue());

                if (beanbagAttrDetails != null) {
                    HANState detailSatus = HANState.None;
                    for (PhysicalDeviceAttributeDetails beanbagattr : beanbagAttrDetails) {
                        // Keeps the highest value seen, mapped back by ordinal. With rows of
                        // values 1 and 3, the result is HANState.values()[3]. Values not above
                        // None's value leave the state at None.
                        if (beanbagattr.attributeValue > detailSatus.getValue())
                            detailSatus = HANState.values()[beanbagattr.attributeValue];

                        // For a failure row, triggerType holds the id of the device whose name is
                        // reported.
                        if (beanbagattr.attributeValue == HANState.Failure.getValue()) {
                            int devieid = beanbagattr.triggerType;
                            // no trigger device given: report device 1
                            if (devieid == 0)
                                devieid = 1;

                            // getDeviceNameByID returns "" for an id with no row in the current
                            // gateway, so such ids add nothing to the list.
                            String devicename = getDeviceNameByID(devieid);
                            if (!TextUtils.isEmpty(devicename))
                                hafailuredevice.add(devicename);
                        }
                    }


                    // A null list and an empty list both end as HANState.None with an empty name
                    // array.
                    detail.setHanState(detailSatus);
                    detail.setHanFailureWithDeviceNames(hafailuredevice.toArray(new String[hafailuredevice.size()]));
                } else {
                    detail.setHanState(HANState.None);
                    detail.setHanFailureWithDeviceNames(new String[]{
                    });
                }


                // Only the first battery-level row is used; with no rows the level is 0.
                List<PhysicalDeviceAttributeDetails> beanbagbatterydetails = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(detail.getId(), DevicesAttributeId.BatteryLevel.getValue());
                if (beanbagbatterydetails != null && beanbagbatterydetails.size() > 0) {
                    detail.setBatteryLevel(beanbagbatterydetails.get(0).attributeValue);
                } else {
                    detail.setBatteryLevel(0);
                }

                // Only the first low-battery row is used; with no rows the status is
                // BatteryStatus.NotLow.
                List<PhysicalDeviceAttributeDetails> batteryStatus = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(detail.getId(), DevicesAttributeId.LowBattery.getValue());
                if (batteryStatus != null && batteryStatus.size() > 0) {
                    detail.setBatteryStatus(batteryStatus.get(0).attributeValue);
                } else {
                    detail.setBatteryStatus(BatteryStatus.NotLow.getValue());
                }


                addDevices.add(detail);
            }
        }

        cursor.close();
        return addDevices;
    }

    //get device detail by device id
    public static DeviceDetail getDevice(int id) {
        // The two where calls are combined with AND, so a row must match both the current gateway
        // and the device id. Only the first row in sleepyDevice, deviceUId order is read.
        From getquery = new Select().from(Devices.class).innerJoin(DeviceMst.class).
                on("devices.deviceUId=deviceMst.physicalDeviceUId").where(COL_GATEWAY_ID + "= ?", GatewayMst.getGatewayId()).where(COL_DEVICE_ID + " = ?", id)
                .orderBy("sleepyDevice" + ", " + COL_DEVICE_UID);
        Cursor cursor = Cache.openDatabase().rawQuery(getquery.toSql(), getquery.getArguments());
        // Builds a detail from the first matching row only; with no match it falls through and
        // returns null.
        if (cursor != null && cursor.moveToNext()) {
            DeviceDetail detail = new DeviceDetail();
            detail.setId(cursor.getInt(cursor.getColumnIndex(COL_DEVICE_ID)));
            detail.setUId(cursor.getInt(cursor.getColumnIndex(COL_DEVICE_UID)));
            detail.setName(cursor.getString(cursor.getColumnIndex(Devices.COL_DEVICE_NAME)));
            detail.setSerialNumber(cursor.getString(cursor.getColumnIndex(Devices.COL_DEVICE_SR_NO)));
            detail.setDescription(cursor.getString(cursor.getColumnIndex(Devices.COL_DEVICE_LOCATION)));
            detail.setDeleted(false);
            detail.setIsSleepy(cursor.getInt(cursor.getColumnIndex("sleepyDevice")));
            int signalStrength = cursor.getInt(cursor.getColumnIndex(Devices.COL_SIGNAL_STRENGTH));
            detail.setSignalStatus(SignalStrength.values()[signalStrength]);
            detail.setFirmwareVersion(cursor.getString(cursor.getColumnIndex(COL_FIRMWARE_VERSION)));
            detail.setSecurityLevel(cursor.getInt(cursor.getColumnIndex(COL_SECURITY_LEVEL))) ;
            // Unlike getAllDevices, this also fills the additional attribute string.
            detail.setAdditionalAttribute(cursor.getString(cursor.getColumnIndex(COL_ADDITIONAL_DEVICE_ATTRIBUTE)));

            List<String> hafailuredevice = new ArrayList<>();
            List<PhysicalDeviceAttributeDetails> beanbagAttrDetails = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(detail.getId(), DevicesAttributeId.HANState.getValue());

            if (beanbagAttrDetails != null) {
                HANState detailSatus = HANState.None;
                for (PhysicalDeviceAttributeDetails beanbagattr : beanbagAttrDetails) {
                    if (beanbagattr.attributeValue > detailSatus.getValue())
                        detailSatus = HANState.values()[beanbagattr.attributeValue];

                    if (beanbagattr.attributeValue == HANState.Failure.getValue()) {
                        int devieid = beanbagattr.triggerType;
                        // no trigger device given: report device 1
                        if (devieid == 0)
                            devieid = 1;
                        String devicename = getDeviceNameByID(devieid);
                        if (!TextUtils.isEmpty(devicename))
                            hafailuredevice.add(devicename);
                    }
                }


                detail.setHanState(detailSatus);
                detail.setHanFailureWithDeviceNames(hafailuredevice.toArray(new String[hafailuredevice.size()]));
            } else {
                detail.setHanState(HANState.None);
                detail.setHanFailureWithDeviceNames(new String[]{
                });
            }

            List<PhysicalDeviceAttributeDetails> beanbagbatterydetails = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(detail.getId(), DevicesAttributeId.BatteryLevel.getValue());
            if (beanbagbatterydetails != null && beanbagbatterydetails.size() > 0) {
                detail.setBatteryLevel(beanbagbatterydetails.get(0).attributeValue);
            } else {
                detail.setBatteryLevel(0);
            }

            List<PhysicalDeviceAttributeDetails> batteryStatus = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(detail.getId(), DevicesAttributeId.LowBattery.getValue());
            if (batteryStatus != null && batteryStatus.size() > 0) {
                detail.setBatteryStatus(batteryStatus.get(0).attributeValue);
            } else {
                detail.setBatteryStatus(BatteryStatus.NotLow.getValue());
            }

            // Collects the AreaId of every area link stored for this device id into the detail.
            List<AreaDeviceModel> areaDeviceModels = AreaDeviceModel.getAreaByDeviceId(id);
            ArrayList<Integer> areas = new ArrayList<>();
            for (AreaDeviceModel areaDeviceModel : areaDeviceModels) {
                areas.add(areaDeviceModel.AreaId);
            }
            detail.setAreaIds(areas);
            // Closes the cursor on the found path before returning.
            cursor.close();
            return detail;
        }

        cursor.close();
        return null;
    }

    /**
     * Joins the UIDs into a comma list inlined into the IN clause, e.g. {5, 7, 9} becomes "5,7,9".
     * The values are ints, so only digits and minus signs enter the SQL.
     */
    public static List<Devices> getDevicesByUID(int[] UIDs) {
        String IDs = "";
        for (int id : UIDs) {
            if (TextUtils.isEmpty(IDs))
                IDs = Integer.toString(id);
            else
                IDs = IDs + "," + Integer.toString(id);
        }

        // An empty array returns null rather than an empty list, so callers must check for null.
        if (TextUtils.isEmpty(IDs))
            return null;


        return new Select().from(Devices.class).where("deviceUId in (" + IDs + ")").where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId()).execute();
    }

    //get device name by device id
    public static String getDeviceNameByID(int id) {
        // Filtered by the current gateway; returns "" when no row matches, which the HAN failure
        // loops rely on to skip unknown ids.
        Devices result = new Select().from(Devices.class).where(COL_DEVICE_ID + " = ?", id).where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId()).executeSingle();
        return (result != null) ? result.Label : "";
    }

    //get device by device id
    public static Devices getDeviceByID(int id) {
        // Returns null when the current gateway has no device with this id.
        return new Select().from(Devices.class).where(COL_DEVICE_ID + " = ?", id).where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId()).executeSingle();
    }


    public String getDeviceNameORSNO() {
        // An empty label falls back to the serial number.
        return Label.equals("") ? serialNumber : Label;
    }

    public String getDeviceLocation(Context context) {
        // An empty location is replaced by the localized "location not specified" string.
        return location.isEmpty() ? context.getString(R.string.location_not_specified) : location;
    }

    /**
     * Returns true when any device of the current gateway already has this label, compared
     * ignoring case. Only the stored label is trimmed: a stored " hall" matches "Hall" but not
     * "Hall ".
     */
    public static boolean isDeviceNameAvailable(String nickName) {
        List<Devices> list = getAll();

        if (list != null && list.size() != 0) {
            for (Devices device : list) {
                if (nickName.equalsIgnoreCase(device.Label.trim()))
                    return true;
            }
        }
        return false;
    }

    //    Delete all devices of all gateways
    public static void deleteAllDevices() {
        //Delete the area links and attribute details first
        AreaDeviceModel.deleteAll();
        PhysicalDeviceAttributeDetails.deleteAll();
        // This delete has no gateway filter, so it removes device rows of every gateway.
        new Delete().from(Devices.class).execute();
    }

    public static void deleteAllDevicesByGatewayId() {
        // Resolving the current gateway id here may create a gateway row if none exists yet.
        deleteAllDevicesByGatewayId(GatewayMst.getGatewayId());
    }

    /**
     * Removes area links first, then device rows, both for the given gateway. It leaves
     * PhysicalDeviceAttributeDetails rows in place, unlike deleteAllDevices.
     */
    public static void deleteAllDevicesByGatewayId(int gatewayId) {
        // Bulk Delete following devices under that GatewayId
        new Delete().from(AreaDeviceModel.class).where("gatewayId" + " = ?", gatewayId).execute();
        new Delete().from(Devices.class).where(COL_GATEWAY_ID + " = ?", gatewayId).execute();

    }
    public static void deleteDeviceById(int deviceId) {
        int gatewayId = GatewayMst.getGatewayId();
        // Deletes the area links of this device, then the device row, both limited to the current
        // gateway.
        new Delete().from(AreaDeviceModel.class).where("DeviceId" + " = ?", deviceId)
                .where("gatewayId" + " = ?", gatewayId).execute();
        new Delete().from(Devices.class).where(COL_DEVICE_ID + " = ?", deviceId).where(COL_GATEWAY_ID + " = ?", gatewayId).execute();
    }

    public static List<Devices> getAll() {
        // Returns only devices of the current gateway; isDeviceNameAvailable relies on this list.
        return new Select().from(Devices.class).where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId()).execute();
    }



    /**
     * Synchronized on the instance. The log line says add or update depending on whether gatewayId
     * is still 0.
     */
    public synchronized void saveToDB() {
        if(gatewayId == 0) {
            BBLogger.debug(LOG_TAG, "Adding device: " + Label + ", " + gatewayId + ", " +
                            serialNumber + ", " + deviceUId
            );
        }
        else {
            BBLogger.debug(LOG_TAG, "Updating device: " + Label + ", " + gatewayId + ", " +
                            serialNumber + ", " + deviceUId
            );
        }

        if(additionalDeviceAttribute == null)
            additionalDeviceAttribute = "";
        // Stamps the current gateway before saving, so a row loaded under another gateway is saved
        // under the current one.
        gatewayId = GatewayMst.getGatewayId();
        save();
    }
}
