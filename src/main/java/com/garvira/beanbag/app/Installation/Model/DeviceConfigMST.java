/*
 * Maps the deviceConfigMst table of per-device configuration entries. A raw cursor query reads the
 * entries that match one device UId and type id into DeviceConfigurations objects.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.garvira.beanbag.app.Installation.Business.DeviceConfigurations;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = DeviceConfigMST.TABLE_NAME, id = BaseColumns._ID)
public class DeviceConfigMST extends Model implements Serializable {
    public static final String TABLE_NAME = "deviceConfigMst";
    public static final String COL_DEVICE_UID = "deviceUId";
    public static final String COL_TYPE_ID = "typeId";
    public static final String COL_NAME = "name";
    public static final String COL_CONFIG_INDEX = "configIndex";
    public static final String COL_BB_DEVICE_TYPE = "bbDeviceType";
    public static final String COL_CONFIGURATION_ID = "configurationId";


    /**
     * The Integer fields can hold null on the Java side, though getDeviceConfigurations reads
     * every column back as a plain int.
     */
    @Column(name = COL_DEVICE_UID)
    public Integer deviceUId;

    @Column(name = COL_TYPE_ID)
    public Integer typeId;

    @Column(name = COL_NAME)
    public String name;

    @Column(name = COL_CONFIGURATION_ID)
    public Integer configurationId;

    @Column(name = COL_CONFIG_INDEX)
    public Integer configIndex;

    @Column(name = COL_BB_DEVICE_TYPE)
    public Integer bbDeviceType;

    /**
     * Returns a raw ArrayList whose elements are DeviceConfigurations. It is null only when the
     * cursor is null, and empty when no row matches both deviceUId and typeId.
     */
    public  static ArrayList getDeviceConfigurations(int deviceUId,int typeId)
    {
        String [] colArray = new String [] {
                TABLE_NAME +"."+ COL_NAME,
                TABLE_NAME +"."+ COL_DEVICE_UID,
                TABLE_NAME +"."+ COL_TYPE_ID,
                TABLE_NAME +"."+ COL_CONFIG_INDEX,
                TABLE_NAME +"."+ COL_BB_DEVICE_TYPE,
                TABLE_NAME +"."+ COL_CONFIGURATION_ID
        };


        // Column names need no table prefix in these conditions because only this one table is
        // queried.
        From from = new Select(colArray)
                .from(DeviceConfigMST.class)
                .where(COL_DEVICE_UID + " = ?", deviceUId)
                .where(COL_TYPE_ID + " = ?", typeId);

        SQLiteDatabase db = Cache.openDatabase();
        Cursor cursor = db.rawQuery(from.toSql(),from.getArguments());
        ArrayList<DeviceConfigurations> alResult =null;
        if (cursor != null) {
            alResult= new ArrayList<DeviceConfigurations>();
            while (cursor.moveToNext()) {
                DeviceConfigurations obj =new DeviceConfigurations();
                // Columns are looked up by bare name because SQLite drops the table prefix from
                // the qualified columns selected above.
                obj.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                obj.deviceUId = cursor.getInt(cursor.getColumnIndex(COL_DEVICE_UID));
                obj.typeId = cursor.getInt(cursor.getColumnIndex(COL_TYPE_ID));
                obj.configIndex = cursor.getInt(cursor.getColumnIndex(COL_CONFIG_INDEX));
                obj.bbDeviceType = cursor.getInt(cursor.getColumnIndex(COL_BB_DEVICE_TYPE));
                obj.configurationId = cursor.getInt(cursor.getColumnIndex(COL_CONFIGURATION_ID));
                alResult.add(obj);
            }
        }
        cursor.close();
        return alResult;
    }

}
