/*
 * Maps the deviceMst table through ActiveAndroid and gathers static lookups over it and over the
 * expansionKitDevices table. Most device lookups match on physicalDeviceUId, either through
 * getByPhysicalDeviceUId or through a similar select. Two queries filter on typeId instead. Some
 * methods return a raw Cursor from Cache.openDatabase(), which the caller then owns and must
 * close, while others return loaded model lists. When no row matches, each lookup falls back to
 * its own default: null, 0, the input id, or SecurityLevel.None's value.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.content.Context;
import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceParameterDetails;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;

import java.io.Serializable;
import java.util.List;

/**
 * <p/>
 * Table for Store Device Master data. Using Active Android  Object
 * Relation Mappping(ORM)
 */
@Table(id = "_id", name = DeviceMst.TABLE_NAME)
public class DeviceMst extends Model implements Serializable {
    /**
     * Device type that many rows can share; getDeviceParameterDetailsByDeviceTypeID and the two
     * ByType queries filter on it.
     */
    @Column(name = DeviceMst.COL_TYPE_ID)
    public int typeId;
    @Column(name = DeviceMst.COL_NAME)
    public String name;
    @Column(name = DeviceMst.COL_DESCRIPTION)
    public String desc;
    @Column(name = DeviceMst.COL_NO_OF_CHANNELS)
    public int noOfChannels;
    @Column(name = DeviceMst.COL_HAN_Type)
    public int hanType;
    /**
     * getDeviceParameterDetails turns any value above 0 into true, while isSleepyDevice returns
     * the stored int unchanged.
     */
    @Column(name = DeviceMst.COL_SLEEPY_DEVICE)
    public int sleepyDevice;

    /**
     * Key that most lookups here match on; the single-row lookups return only the first row that
     * matches.
     */
    @Column(name = DeviceMst.COL_PHYSICAL_DEVICE_UID)
    public int physicalDeviceUId;

    /**
     * Returned by getEquivalentNonSecuredDeviceUId as the counterpart of this row's physical id.
     */
    @Column(name = DeviceMst.COL_UNSECURED_DEVICE_UID)
    public int unSecuredUId;
    /**
     * Returned by deviceSecurityLevel as the device's security level value.
     */
    @Column(name = DeviceMst.COL_SECURED_DEVICE)
    public int securedDevice;

    public static final String TABLE_NAME = "deviceMst";
    public static final String COL_TYPE_ID = "typeId";
    public static final String COL_NAME = "name";
    public static final String COL_DESCRIPTION = "desc";
    public static final String COL_NO_OF_CHANNELS = "noOfChannels";
    public static final String COL_HAN_Type = "hanType";
    public static final String COL_SLEEPY_DEVICE = "sleepyDevice";

    public static final String COL_PHYSICAL_DEVICE_UID = "physicalDeviceUId";
    public static final String COL_SECURED_DEVICE = "securedDevice";
    public static final String COL_UNSECURED_DEVICE_UID = "unSecuredUId";



    /**
     * Get the row details associated with a particular Device.
     */
    public static DeviceParameterDetails getDeviceParameterDetails(int deviceUId) {
        // Stays null when no row matches, and that null is what the caller receives.
        DeviceParameterDetails deviceParameterDetails = null;
        // The SELECT qualifies columns with the table name, but the loop below reads them back by
        // bare column name.
        String[] cols = new String[]{DeviceMst.TABLE_NAME + "._id", DeviceMst.TABLE_NAME + "." + COL_HAN_Type, DeviceMst.TABLE_NAME + "." + DeviceMst.COL_NO_OF_CHANNELS, DeviceMst.TABLE_NAME + "." + COL_PHYSICAL_DEVICE_UID, DeviceMst.TABLE_NAME + "." + DeviceMst.COL_SLEEPY_DEVICE};
        From from = new Select(cols).from(DeviceMst.class).where(DeviceMst.COL_PHYSICAL_DEVICE_UID + " = ?", deviceUId);
        Cursor c = Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
        if (c != null) {
            // Each matching row replaces the previous result, so if several rows share one id, the
            // last row the cursor yields is returned.
            while (c.moveToNext()) {
                deviceParameterDetails = new DeviceParameterDetails();
                deviceParameterDetails.hanType =
                        c.getInt(c.getColumnIndex(COL_HAN_Type));
                deviceParameterDetails.noOfChannels =
                        c.getInt(c.getColumnIndex(COL_NO_OF_CHANNELS));
                deviceParameterDetails.physicalDeviceId =
                        c.getInt(c.getColumnIndex(COL_PHYSICAL_DEVICE_UID));
                // Any stored value above 0 becomes true; 0 or a negative value becomes false.
                deviceParameterDetails.isSleepy =
                        c.getInt(c.getColumnIndex(COL_SLEEPY_DEVICE)) > 0 ? true : false;
            }
        }
        c.close();
        return deviceParameterDetails;
    }


    /**
     * Get the row details associated with a particular Device type.
     */
    public static DeviceParameterDetails getDeviceParameterDetailsByDeviceTypeID(int deviceTypeId) {
        DeviceParameterDetails deviceParameterDetails = null;
        String[] cols = new String[]{DeviceMst.TABLE_NAME + "._id", DeviceMst.TABLE_NAME + "." + COL_HAN_Type, DeviceMst.TABLE_NAME + "." + DeviceMst.COL_NO_OF_CHANNELS, DeviceMst.TABLE_NAME + "." + COL_PHYSICAL_DEVICE_UID, DeviceMst.TABLE_NAME + "." + DeviceMst.COL_SLEEPY_DEVICE};
        // Uses the same columns and mapping as getDeviceParameterDetails but matches on typeId.
        // Since many devices can share a type, the result is whichever matching row comes last.
        From from = new Select(cols).from(DeviceMst.class).where(DeviceMst.COL_TYPE_ID + " = ?", deviceTypeId);
        Cursor c = Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
        if (c != null) {
            while (c.moveToNext()) {
                deviceParameterDetails = new DeviceParameterDetails();
                deviceParameterDetails.hanType =
                        c.getInt(c.getColumnIndex(COL_HAN_Type));
                deviceParameterDetails.noOfChannels =
                        c.getInt(c.getColumnIndex(COL_NO_OF_CHANNELS));
                deviceParameterDetails.physicalDeviceId =
                        c.getInt(c.getColumnIndex(COL_PHYSICAL_DEVICE_UID));
                deviceParameterDetails.isSleepy =
                        c.getInt(c.getColumnIndex(COL_SLEEPY_DEVICE)) > 0 ? true : false;
            }
        }
        c.close();
        return deviceParameterDetails;
    }

    public static DeviceMst getByPhysicalDeviceUId(int physicalDeviceUId) {
        // executeSingle limits the query to one row and yields null when nothing matches.
        From select = new Select().from(DeviceMst.class).where(DeviceMst.COL_PHYSICAL_DEVICE_UID + " = ?", physicalDeviceUId);
        return (DeviceMst) select.executeSingle();
    }

    public static int getEquivalentNonSecuredDeviceUId(int securedDeviceUId) {
        // Example: if the row for id 12 stores unSecuredUId 5, the result is 5; with no row for
        // 12, the result is 12 itself.
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(securedDeviceUId);
        if (deviceMst != null)
            return deviceMst.unSecuredUId;
        else
            return securedDeviceUId;

    }

    public static int isSleepyDevice(int deviceUId) {
        int isSleepy = 0;
        // Ids of 0 or below skip the query and report 0, the same result as an unknown device.
        if (deviceUId > 0) {
            From select = new Select().from(DeviceMst.class).where(DeviceMst.COL_PHYSICAL_DEVICE_UID + " = ?", deviceUId);
            DeviceMst deviceMst = (DeviceMst) select.executeSingle();
            if (deviceMst != null) {
                isSleepy = deviceMst.sleepyDevice;
            }
        }
        return isSleepy;
    }

    /**
     * Get List of Expansion Kit Devices
     */
    public static Cursor getExpansionDeviceList() {
        // Reads the whole expansionKitDevices table, including _id. The returned cursor stays open
        // until the caller closes it.
        String[] cols = new String[]{ExpansionKitDevices.TABLE_NAME + "._id", ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_DEVICE_NAME, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_IS_ASSOCIATION_REQUIRED, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_TYPE_ID};
        From from = new Select(cols).from(ExpansionKitDevices.class);
        return Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
    }

    /**
     * Get List of Expansion Kit Devices
     */
    public static Cursor getExpansionDeviceList(String commaSeparatedString) {
        String[] cols = new String[]{ExpansionKitDevices.TABLE_NAME + "._id", ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_DEVICE_NAME, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_IS_ASSOCIATION_REQUIRED, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_TYPE_ID};
        // The argument is inserted as-is into the SQL IN clause, so it must already read as a
        // comma-separated list of type ids, for example "3,7".
        From from = new Select(cols).from(ExpansionKitDevices.class).where(ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_TYPE_ID + " in (" + commaSeparatedString + ")");
        return Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
    }

    /**
     * Get List of Expansion Kit Devices
     */
    public static List<ExpansionKitDevices> getExpansionDeviceListArray(String commaSeparatedString) {
        String[] cols = new String[]{ExpansionKitDevices.TABLE_NAME + "._id", ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_DEVICE_NAME, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_IS_ASSOCIATION_REQUIRED, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_TYPE_ID};
        From from = new Select(cols).from(ExpansionKitDevices.class).where(ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_TYPE_ID + " in (" + commaSeparatedString + ")");
        // Unlike the Cursor variant, execute() loads each row into an ExpansionKitDevices object,
        // so no cursor is left for the caller to close.
        return from.execute();
    }

    /**
     * Get List of Expansion Kit Devices
     */
    public static List<ExpansionKitDevices> getExpansionDeviceListArray() {
        String[] cols = new String[]{ExpansionKitDevices.TABLE_NAME + "._id", ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_DEVICE_NAME, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_IS_ASSOCIATION_REQUIRED, ExpansionKitDevices.TABLE_NAME + "." + ExpansionKitDevices.COL_TYPE_ID};
        From from = new Select(cols).from(ExpansionKitDevices.class);
        // Loads every expansionKitDevices row as a model, with no filter.
        return from.execute();
    }

    public static Cursor getExpansionDeviceListByTypeCursor(int typeID) {
        // Selects every column of the deviceMst rows whose typeId equals the argument. The number
        // is written into the WHERE text, so getArguments() has nothing to bind.
        From from = new Select().from(DeviceMst.class).where(DeviceMst.COL_TYPE_ID + "=" + typeID);
        return Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
    }

    /**
     * Get List of devices of the given type
     */
    public static List getExpansionDeviceListByType(int typeId) {
        // Returns DeviceMst models in an untyped List, so callers cast each element to DeviceMst.
        List<DeviceMst> deviceList = new Select().from(DeviceMst.class).where(DeviceMst.COL_TYPE_ID + "=" + typeId).execute();
        return deviceList;
    }



    /**
     * Get Device Name
     */
    public static String getDeviceName(Context context) {
        // Reads the value stored under the key physicalDeviceName and casts it to String, so a
        // stored value of any other type throws ClassCastException.
        return (String) ActionContext.getValue("physicalDeviceName", context);
    }

    /**
     * Get securityLevel of device.
     */
    public static Integer deviceSecurityLevel(int phyiscalDeviceId) {
        // Falls back to SecurityLevel.None's value when no row has this physical id.
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(phyiscalDeviceId);
        if (deviceMst != null) {
            return deviceMst.securedDevice;
        } else return SecurityLevel.None.getValue();
    }

}
