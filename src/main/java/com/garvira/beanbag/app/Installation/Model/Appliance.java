/*
 * Maps the ApplianceMst table of appliance types and lists them sorted by ApplianceTypeId.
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

@Table(name = Appliance.TABLE_NAME,id = BaseColumns._ID)
public class Appliance extends Model implements Serializable {
    public static final String TABLE_NAME = "ApplianceMst";

    public static final String COL_APPLIANCE_TYPE_ID="ApplianceTypeId";
    public static final String COL_APPLIANCE_NAME="ApplianceName";
    public static final String COL_APPLIANCE_DESC="ApplianceDesc";

    @Column(name = COL_APPLIANCE_TYPE_ID)
    public int applianceTypeId;

    @Column(name = COL_APPLIANCE_NAME)
    public String applianceName;

    @Column(name = COL_APPLIANCE_DESC)
    public String applianceDesc;

    /**
     * Returns every row ordered by ApplianceTypeId, or an empty list for an empty table.
     */
    public static List<Appliance> getAll()
    {
        return new Select()
                .from(Appliance.class)
                .orderBy(COL_APPLIANCE_TYPE_ID)
                .execute();
    }
    /**
     * Names come out in getAll's order, one per row, so duplicate names are kept and index i
     * matches getAll().get(i) at the time of the call.
     */
    public static List<String> getAllTypeNames()
    {
        List<Appliance> lst=getAll();
        List<String> temp = new ArrayList<>();

        for (Appliance loc : lst) {
            temp.add(loc.applianceName);
        }
        return temp;
    }

}
