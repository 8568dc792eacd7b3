/*
 * Stores and looks up BB devices in the BBDevices table through ActiveAndroid, with most queries
 * and every save scoped to the gateway id returned by GatewayMst.getGatewayId(). Gson fills the
 * exposed fields from short JSON keys. The JSON-only list of physical device ids is joined into a
 * comma-separated column by saveToDB and split back apart by getPhysicalDeviceIdByBBDeviceId.
 * saveBBDeviceInDB replaces a device by deleting its rows and then saving it and its definitions.
 * The static flag mIsBBValuesRemoved, shared with deleteBBDeviceById, decides whether
 * characteristics rows are deleted too.
 */
package com.garvira.beanbag.app.Core.Model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Installation.Business.DeviceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(id = "_id", name = "BBDevices")
public class BBDevice extends Model implements Serializable {

    private static final String LOG_TAG = BBDevice.class.getSimpleName();

    /**
     * Virtual device id; the delete methods match it against the BBDeviceId column of the
     * definition and characteristics tables as well.
     */
    @Column(name = COL_BB_DEVICE_ID)
    @Expose
    @SerializedName("I")
    public int deviceId;

    @Column(name = COL_BB_DEVICE_NAME)
    @Expose
    @SerializedName("L")
    public String deviceName;

    @Column(name = COL_DEVICE_LOCATION)
    @Expose
    @SerializedName("AI")
    public int areaId;

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long lastUpdateTimeStamp;

    @Column(name = COL_BB_DEVICE_TYPE_ID)
    @Expose
    @SerializedName("T")
    public int deviceTypeId;

    /**
     * Has no column, so it is filled only from JSON; saveBBDeviceInDB saves each definition
     * separately.
     */
    @Expose
    @SerializedName("D")
    public List<BBDefinitions> bbDefinitions;

    /**
     * Has no column; saveToDB joins it into strPhysicalDeviceIds, for example [5, 9] becomes
     * "5,9".
     */
    @Expose
    @SerializedName("PDI")
    private List<Integer> physicalDeviceIds;

    /**
     * Not persisted; when true, saveBBDeviceInDB deletes the device and saves nothing.
     */
    @Expose
    @SerializedName("ID")
    public boolean isDeleted;

    public static final String COL_BB_DEVICE_ID = "BBDeviceId";
    public static final String COL_BB_DEVICE_TYPE_ID = "BBDeviceTypeId";
    public static final String COL_BB_DEVICE_NAME = "BBDeviceName";
    public static final String COL_DEVICE_LOCATION = "AreaId";
    public static final String COL_PHYSICAL_DEVICE_ID = "physicalDeviceID";
    public static final String COL_STATE = "BBDeviceState";
    public static final String COL_GATEWAY_ID = "gatewayId";

    public static final String TABLE_NAME = "BBDevices";
    private static final String COL_UPDATED_ON = "LastUpdateTimeStamp";

    @Column(name = COL_PHYSICAL_DEVICE_ID)
    public String strPhysicalDeviceIds;

    @Column(name = COL_STATE)
    public int state;

    /**
     * Overwritten with the current gateway id on every saveToDB call.
     */
    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public BBDevice() {
        super();
    }

    public static List<BBDevice> getBBDeviceList() {
        List<BBDevice> bbDevices = new Select().from(BBDevice.class)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .execute();

        // More than two rows is only logged; the full list is still returned.
        if (bbDevices != null && bbDevices.size() > 2){
            BBLogger.error(LOG_TAG, "Unexpected error, BB Device count = " + bbDevices.size());
        }
        return bbDevices;
    }

    /**
     * Returns the first row matching both the device id and the current gateway.
     */
    public static BBDevice getById(int deviceId){
        BBDevice bbDevice =  new Select().from(BBDevice.class)
                .where(COL_BB_DEVICE_ID + "= ?", deviceId)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .executeSingle();

        return bbDevice;
    }

    /**
     * targetDeviceTypes is pasted straight into the IN clause, so it must be a comma-separated
     * list of integer ids such as "3,4"; results are ordered by device id, and more than one match
     * is logged.
     */
    public static List<BBDevice> getBBDeviceListByType(String targetDeviceTypes){
        List<BBDevice> bbDevices = new Select()
                .from(BBDevice.class)
                .where(COL_BB_DEVICE_TYPE_ID + " in (" + targetDeviceTypes + ")")
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .orderBy(COL_BB_DEVICE_ID)
                .execute();

        if (bbDevices != null && bbDevices.size() > 1){
            BBLogger.error(LOG_TAG, "Unexpected error, BB Device count of type (" +
                    targetDeviceTypes + ") = " + bbDevices.size());
        }

        return bbDevices;
    }

    public static List<Integer> getInstalledBBDeviceListTypes(){

        String tableName = BBDevice.TABLE_NAME;
        String serviceColumnName = COL_BB_DEVICE_TYPE_ID;
        String serviceIdColumnName = "serviceId";
        String serviceOrderColumnName = "sequenceOrder";
        String serviceSequenceOrderTableName = "serviceSequenceOrder";

        // Joins each device to the serviceSequenceOrder row whose serviceId equals its type,
        // groups so each type appears once, and orders by sequenceOrder, so the returned type ids
        // follow that service order.
        List<BBDevice> bbDevices = new Select()
                .distinct()
                .from(BBDevice.class)
                .innerJoin(ServicesSequenceOrder.class)
                .on(tableName + "." + serviceColumnName + "=" +
                        serviceSequenceOrderTableName + "." + serviceIdColumnName)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .groupBy(COL_BB_DEVICE_TYPE_ID)
                .orderBy(serviceOrderColumnName)
                .execute();

        List<Integer> deviceList = new ArrayList<>();
        if (bbDevices != null){
            for (BBDevice bbDevice : bbDevices){
                deviceList.add(bbDevice.deviceTypeId);
            }
        }

        if (deviceList.size() > 2){
            BBLogger.error(LOG_TAG, "Unexpected error, BB Device count = " + deviceList.size());
        }

        return deviceList;
    }

    public static List<BBDevice> getBBDeviceListByAreaId(int areaId){
        return new Select().from(BBDevice.class)
                .where(COL_DEVICE_LOCATION + "=?", areaId)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .execute();
    }

    /**
     * The loop keeps the name from the last row read; when the device or its area is missing, the
     * result is "".
     */
    public static String getAreaNameById(int deviceId){
        String areaName = "";

        From query = new Select("Area.Name")
                .from(Area.class)
                .innerJoin(BBDevice.class)
                .on("BBDevices.AreaId=Area.AreaId")
                .where("BBDeviceId=?", deviceId)
                .where("BBDevices.gatewayId = ?", GatewayMst.getGatewayId())
                .where("Area.gatewayId = ?", GatewayMst.getGatewayId());

        Cursor cache = Cache.openDatabase().rawQuery(query.toSql(), query.getArguments());

        if (cache!= null) {
            while (cache.moveToNext()) {
                areaName = cache.getString(cache.getColumnIndex("Name"));
            }
        }

        cache.close();
        return areaName;
    }

    /**
     * Same join as getAreaNameById, restricted to rows where Hidden is 1, so the result is ""
     * unless the area is hidden.
     */
    public static String getAreaNameByIdForHidden(int deviceId){
        String areaName = "";

        From query = new Select("Area.Name")
                .from(Area.class)
                .innerJoin(BBDevice.class)
                .on("BBDevices.AreaId=Area.AreaId")
                .where("BBDeviceId=?", deviceId).where("Hidden=1")
                .where("BBDevices.gatewayId = ?", GatewayMst.getGatewayId())
                .where("Area.gatewayId = ?", GatewayMst.getGatewayId());

        Cursor cache = Cache.openDatabase().rawQuery(query.toSql(), query.getArguments());

        if (cache!= null) {
            while (cache.moveToNext()) {
                areaName = cache.getString(cache.getColumnIndex("Name"));
            }
        }

        cache.close();
        return areaName;
    }

    /**
     * Loads every matching row just to test whether the count is above zero.
     */
    public static boolean isDeviceAvailable(int deviceTypeId){
        return new Select().from(BBDevice.class)
                .where(COL_BB_DEVICE_TYPE_ID + "=?", deviceTypeId)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .execute().size() > 0;
    }

    /**
     * Devices with no stored physical ids are skipped. A device whose first physical device cannot
     * be found is kept. A device whose physical device type is smoke, CO, door/window, motion or
     * flood is excluded.
     */
    public static ArrayList<BBDevice> getTempSensorDevices(int targetDeviceType){
        List<BBDevice> allTempSensorBBDevices = new Select().from(BBDevice.class)
                .where(COL_BB_DEVICE_TYPE_ID + "=?", targetDeviceType)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .orderBy(COL_BB_DEVICE_ID)
                .execute();

        ArrayList<BBDevice> temperatureSensorDevices = new ArrayList<>();

        for (BBDevice device : allTempSensorBBDevices){

            // Runs one more query per device to read its comma-separated physical ids.
            String[] physicalDeviceIds = getPhysicalDeviceIdByBBDeviceId(device.deviceId);

            if (physicalDeviceIds != null && physicalDeviceIds.length > 0) {

                Devices physicalDevice = Devices
                        .getDeviceByID(Integer.parseInt(physicalDeviceIds[0]));

                if (physicalDevice != null) {

                    switch (DeviceType.getDeviceTypeFromInt(physicalDevice.deviceUId)) {
                        case SmokeSensor:
                        case COSensor:
                        case DoorWindowSensor:
                        case MotionSensor:
                        case FloodSensor:
                            break;

                        default:
                            temperatureSensorDevices.add(device);
                    }

                } else {
                    temperatureSensorDevices.add(device);
                }
            }
        }
        return temperatureSensorDevices;
    }

    /**
     * Keeps temperature-sensor devices whose first physical id, once trimmed, equals
     * nPhysicalDeviceID written as text; for example " 12" matches 12. Later ids in the list are
     * ignored.
     */
    public static ArrayList<BBDevice> getTempSensorDevicesForSES(final int nPhysicalDeviceID){

        int targetDeviceType = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue();
        List<BBDevice> allTempSensorBBDevices = new Select().from(BBDevice.class)
                .where(COL_BB_DEVICE_TYPE_ID + "=?", targetDeviceType)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .orderBy(COL_BB_DEVICE_ID)
                .execute();

        ArrayList<BBDevice> temperatureSensorDevices = new ArrayList<>();

        for (BBDevice device : allTempSensorBBDevices){

            String[] physicalDeviceIds = getPhysicalDeviceIdByBBDeviceId(device.deviceId);

            if (physicalDeviceIds != null
                    && physicalDeviceIds.length > 0
                    && physicalDeviceIds[0].trim().equals("" + nPhysicalDeviceID)) {
                temperatureSensorDevices.add(device);
            }
        }
        return temperatureSensorDevices;
    }

    /**
     * Returns the distinct area ids for the given type as a raw list of Integer; unlike the other
     * queries it does not filter by gateway.
     */
    public static ArrayList getAreaIDGroupingForLight(int targetDeviceTypeId){

        String sql = "select DISTINCT " + COL_DEVICE_LOCATION +
                " from " +
                BBDevice.TABLE_NAME +
                " where " +
                COL_BB_DEVICE_TYPE_ID + "=" + targetDeviceTypeId;

        Cursor cache = Cache.openDatabase().rawQuery(sql, null);
        ArrayList areaIDs = new ArrayList<Integer>();

        if (cache != null){
            while (cache.moveToNext()){
                areaIDs.add(cache.getInt(0));
            }
        }

        cache.close();
        return areaIDs;
    }

    /**
     * Clears all three tables for every gateway, deleting characteristics and definitions before
     * the devices they refer to.
     */
    public static void deleteBBDevices(){
        new Delete().from(BBCharacteristics.class).execute();
        new Delete().from(BBDefinitions.class).execute();
        new Delete().from(BBDevice.class).execute();
    }

    public static void deleteBBDevicesByGatewayId(){
        deleteBBDevicesByGatewayId(GatewayMst.getGatewayId());
    }

    /**
     * Same order as deleteBBDevices, limited to one gateway's rows.
     */
    public static void deleteBBDevicesByGatewayId(int gatewayId){
        new Delete().from(BBCharacteristics.class).where("gatewayId = ?", gatewayId).execute();
        new Delete().from(BBDefinitions.class).where("gatewayId = ?", gatewayId).execute();
        new Delete().from(BBDevice.class).where("gatewayId = ?", gatewayId).execute();
    }

    public static void deleteBBDeviceById(int deviceId){
        int gatewayId = GatewayMst.getGatewayId();
        // Characteristics are kept while mIsBBValuesRemoved is true; definitions and the device
        // row are always deleted.
        if (!mIsBBValuesRemoved) {
            new Delete().from(BBCharacteristics.class)
                    .where("BBDeviceId=?", deviceId)
                    .where("gatewayId = ?", gatewayId)
                    .execute();
        }

        new Delete().from(BBDefinitions.class)
                .where("BBDeviceId=?", deviceId)
                .where("gatewayId = ?", gatewayId)
                .execute();

        new Delete().from(BBDevice.class)
                .where(BBDevice.COL_BB_DEVICE_ID + "= ?", deviceId)
                .where("gatewayId = ?", gatewayId)
                .execute();
    }

    /**
     * Builds strPhysicalDeviceIds from the list before save(); if the field already has a value,
     * the ids are added after it with commas.
     */
    public synchronized void saveToDB(){

        gatewayId = GatewayMst.getGatewayId();
        if (physicalDeviceIds != null){
            for (Integer deviceId : physicalDeviceIds)
            {
                if (strPhysicalDeviceIds == null){
                    strPhysicalDeviceIds = deviceId.toString();
                }
                else{
                    strPhysicalDeviceIds += "," + deviceId.toString();
                }
            }
        }
        save();
    }

    /**
     * Returns null when no row matches or the column is null; otherwise "5,9" gives ["5", "9"],
     * with no trimming.
     */
    public static String[] getPhysicalDeviceIdByBBDeviceId(int deviceId){
        BBDevice device = new Select()
                .from(BBDevice.class)
                .where(BBDevice.COL_BB_DEVICE_ID + "=?", deviceId)
                .where("gatewayId = ?", GatewayMst.getGatewayId())
                .executeSingle();

        if (device != null) {

            if (device.strPhysicalDeviceIds != null)
                return device.strPhysicalDeviceIds.split(",");
        }

        return null;
    }

    /**
     * Each id is parsed and looked up; ids with no Devices row are left out, so the list is empty
     * when nothing resolves.
     */
    public static ArrayList<Devices> getPhysicalDeviceByBBDeviceID(int virtualDeviceID){

        String[] physicalDeviceIDs =
                BBDevice.getPhysicalDeviceIdByBBDeviceId(virtualDeviceID);

        ArrayList<Devices> devices = new ArrayList<>();

        if (physicalDeviceIDs != null
                && physicalDeviceIDs.length > 0){

            for (int index =0; index < physicalDeviceIDs.length; index++) {

                Devices device = Devices
                        .getDeviceByID(Integer.parseInt(physicalDeviceIDs[index]));

                if (device != null)
                    devices.add(device);
            }
        }

        return devices;
    }

    /**
     * Shared by both saveBBDeviceInDB overloads and deleteBBDeviceById; it starts as true and is
     * never reset anywhere but in those two methods.
     */
    public static boolean mIsBBValuesRemoved = true;
    public static void saveBBDeviceInDB(long gatewayMacId, BBDevice device) {

        // Does nothing unless the MAC matches the gateway the app currently holds.
        if (gatewayMacId == BBApplication.get().getGatewayMacId()) {

            deleteBBDeviceById(device.deviceId);
            // Set back to true after the delete, so later single-argument saves skip
            // characteristics until the three-argument overload passes false.
            mIsBBValuesRemoved = true;

            if (!device.isDeleted) {
                device.saveToDB();
                // bbDefinitions must not be null here; each definition is tagged with the device
                // id before it is saved.
                for (BBDefinitions definition : device.bbDefinitions) {
                    definition.deviceId = device.deviceId;
                    definition.saveToDB();
                }
            }
        }
    }

    /**
     * Sets the flag before delegating, so passing false makes this call's delete remove
     * characteristics as well.
     */
    public static void saveBBDeviceInDB(long gatewayMacId,
                                        BBDevice device,
                                        boolean isBBValuesRemoved) {
        mIsBBValuesRemoved = isBBValuesRemoved;
        saveBBDeviceInDB(gatewayMacId, device);
    }
}
