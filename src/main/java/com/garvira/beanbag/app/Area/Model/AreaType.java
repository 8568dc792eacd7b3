/*
 * Reads the area types stored by ActiveAndroid: all rows ordered by areaTypeId, their names in
 * that same order, or the id for one name.
 */
package com.garvira.beanbag.app.Area.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reference data (assets/migrations): the kinds of area a device can be placed in.
 */
@Table(name = AreaType.TABLE_NAME, id = "_id")
public class AreaType extends Model implements Serializable {

    public static final String TABLE_NAME = "areaType";
    public static final String COL_AREA_TYPE_ID = "areaTypeId";
    public static final String COL_AREA_TYPE_NAME = "areaTypeName";

    @Column(name = COL_AREA_TYPE_ID)
    public int areaTypeId;

    @Column(name = COL_AREA_TYPE_NAME)
    public String areaTypeName;

    private boolean isChecked = false;

    public AreaType() {
        super();
    }

    public String getAreaTypeName() {
        return areaTypeName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public ArrayList<AreaType> getAreaTypeList() {
        return (ArrayList<AreaType>) getAll();
    }

    private static List<AreaType> getAll() {
        return new Select().from(AreaType.class).orderBy(COL_AREA_TYPE_ID).execute();
    }

    /**
     * Names come in areaTypeId order, because they are read through getAll.
     */
    public static List<String> getAllTypeNames() {
        List<String> names = new ArrayList<>();
        for (AreaType areaType : getAll()) {
            names.add(areaType.areaTypeName);
        }
        return names;
    }

    /**
     * 0 when no type has that name.
     */
    public static int getAreaTypeIDByName(String name) {
        // Exact match through a bound argument; if several rows share the name, executeSingle
        // gives the first.
        AreaType areaType = new Select().from(AreaType.class)
                .where(COL_AREA_TYPE_NAME + "=?", name)
                .executeSingle();
        // A stored areaTypeId of 0 cannot be told apart from a name that is not found.
        return (areaType != null) ? areaType.areaTypeId : 0;
    }
}
