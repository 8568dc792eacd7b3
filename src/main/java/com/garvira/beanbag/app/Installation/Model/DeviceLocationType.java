/*
 * Maps the deviceLocationType table of location types and lists them sorted by locTypeId.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = DeviceLocationType.TABLE_NAME,id = BaseColumns._ID)
public class DeviceLocationType extends Model implements Serializable {
    public static final String TABLE_NAME = "deviceLocationType";

    public static final String COL_LOC_TYPE_ID="locTypeId";
    public static final String COL_LOC_TYPE_NAME="locTypeName";
    public static final String COL_LOC_TYPE_DESC="locTypeDesc";

    @Column(name = COL_LOC_TYPE_ID)
    public int locTypeId;

    @Column(name = COL_LOC_TYPE_NAME)
    public String locTypeName;

    @Column(name = COL_LOC_TYPE_DESC)
    public String locTypeDesc;

    /**
     * Returns every row ordered by locTypeId, or an empty list for an empty table.
     */
    public static List<DeviceLocationType> getAll()
    {
        return new Select()
                .from(DeviceLocationType.class)
                .orderBy(COL_LOC_TYPE_ID)
                .execute();
    }
    /**
     * Names follow getAll's order, one per row, so index i matches getAll().get(i) and duplicate
     * names are kept.
     */
    public static List<String> getAllTypeNames()
    {
        List<DeviceLocationType> lst=getAll();
        List<String> temp = new ArrayList<>();

        for (DeviceLocationType loc : lst) {
            temp.add(loc.locTypeName);
        }
        return temp;
    }

}
