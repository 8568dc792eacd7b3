/*
 * Stores areas per gateway in an ActiveAndroid table, each with a parent ID and a name, and looks
 * them up by parent, ID or name within the current gateway. Deleting areas also removes the
 * AreaDeviceModel rows for the same areas, which are deleted first. updateArea applies an incoming
 * record: a deleted flag removes the area, and otherwise other rows with the same AreaId are
 * dropped and this one is saved.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = Area.TABLE_NAME, id = "_id")
public class Area extends Model implements Serializable {
    @Column(name = COL_PARENT_ID, notNull = true)
    @Expose
    @SerializedName("PI")
    public int ParentId;
    public static final String TABLE_NAME = "Area";
    public static final String COL_GATEWAY_ID = "gatewayId";
    private static final String COL_UPDATED_ON = "LastUpdateTimeStamp";
    private static final String COL_AREA_TYPE_ID = "AreaTypeId";
    public static final String COL_PARENT_ID = "ParentId";
    public static final String COL_AREA_NAME = "Name";
    public static final String COL_AREA_ID = "AreaId";
    public static final String COL_HIDDEN = "Hidden";

    @Column(name = COL_GATEWAY_ID) // Gateway ID
    public int gatewayId;

    @Column(name = COL_AREA_ID, notNull = true)
    @Expose
    @SerializedName("AI")
    public int AreaId;

    @Column(name = COL_AREA_NAME)
    @Expose
    @SerializedName("N")
    public String Name;

    @Column(name = COL_AREA_TYPE_ID, notNull = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    @Expose
    @SerializedName("ATI")
    public int AreaTypeId;

    @Column(name = COL_HIDDEN)
    @Expose
    @SerializedName("H")
    public boolean Hidden;

    /**
     * This field has no column. It is read from incoming JSON only and never stored, so rows
     * loaded from the database always have false.
     */
    @Expose
    @SerializedName("ID")
    public boolean IsDeleted;

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long LastUpdateTimeStamp;

    /**
     * No column, so the value is not persisted and starts false on every load.
     */
    public boolean isChecked = false;

    public static ArrayList<String> getAreaNames(int ParentId) {
        ArrayList<String> areaNames = new ArrayList<String>();

        List<Area> areaList = getAreaListByParentID(ParentId);

        for(Area mArea : areaList) {
            areaNames.add(mArea.Name);
        }

        return areaNames;
    }

    /**
     * Case-insensitive; returns the first match in AreaId order under the parent, or null when
     * none matches.
     */
    public static Area getArea(int ParentId, String name) {
        List<Area> areaList = getAreaListByParentID(ParentId);

        for(Area mArea : areaList) {
            if(mArea.Name.equalsIgnoreCase(name)){
                return mArea;
            }
        }

        return null;
    }

    /**
     * Uses the same case-insensitive test as getArea, so "Kitchen" and "kitchen" count as
     * duplicates.
     */
    public static boolean isAreaNameDuplicate (int ParentId, String name) {
        //Check for duplicate area name
        ArrayList<String> areaNames = getAreaNames(ParentId);

        if(areaNames != null && areaNames.size() > 0) {
            for(String areaName : areaNames) {
                if(areaName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static List<Area> getAreaList() {
        return new Select().from(Area.class)
                .where(Area.COL_GATEWAY_ID+" = ?", GatewayMst.getGatewayId())
                .execute();
    }

    public static void updateArea(Area oArea) {
        // To update an area, delete any other stored row for it and store the new one
        // using saveToDB method. Device links are kept.
        if (oArea != null) {
            // If IsDeleted is set, the area and its device links are only removed.
            if (oArea.IsDeleted) {
                deleteAreaByID(oArea.AreaId);
            } else {
                From oldRows = new Delete().from(Area.class)
                        .where("AreaId = ?", oArea.AreaId)
                        .where(COL_GATEWAY_ID+" = ?", GatewayMst.getGatewayId());
                // Excluding this row's own _id keeps it when it is already stored, so save updates
                // it in place. A new object with a null id deletes every row for that AreaId
                // before saving.
                if (oArea.getId() != null) {
                    oldRows.where("_id != ?", oArea.getId());
                }
                oldRows.execute();
                oArea.saveToDB();
            }
        }
    }

    public static List<Area> getAreaListByParentID(int ParentId) {
        return new Select()
                .from(Area.class)
                .where(Area.COL_PARENT_ID + " =? ", ParentId)
                .where(Area.COL_GATEWAY_ID+" = ?", GatewayMst.getGatewayId())
                .orderBy(Area.COL_AREA_ID)
                .execute();
    }

    public synchronized void saveToDB() {
        // Deleted records are never saved; updateArea removes them instead.
        if (!this.IsDeleted) {
            this.gatewayId = GatewayMst.getGatewayId();
            this.save();
        }
    }

    public static void deleteAllArea() {
        // Spans all gateways, and device links are removed before the areas.
        new Delete().from(AreaDeviceModel.class).execute();
        new Delete().from(Area.class).execute();
    }

    public static void deleteAllAreaByGatewayId() {
        deleteAllAreaByGatewayId(GatewayMst.getGatewayId());
    }

    public static void deleteAllAreaByGatewayId(int iGatewayID) {
        new Delete().from(AreaDeviceModel.class).where(COL_GATEWAY_ID+" = ?", iGatewayID).execute();
        new Delete().from(Area.class).where(COL_GATEWAY_ID+" = ?", iGatewayID).execute();
    }

    public static void deleteAreaByID(int AreaID) {

        int iGatewayId = GatewayMst.getGatewayId();

        // Device links for the area go first, and both deletes are limited to the current gateway.
        new Delete().from(AreaDeviceModel.class)
                .where("AreaId = ?", AreaID)
                .where(COL_GATEWAY_ID+" = ?", iGatewayId)
                .execute();

        new Delete().from(Area.class)
                .where("AreaId = ?", AreaID)
                .where(COL_GATEWAY_ID+" = ?", iGatewayId)
                .execute();
    }

    public static ArrayList<String> getAreaListById(ArrayList areaIds) {
        // One bound placeholder per id
        String placeholders = "";
        // Example: three IDs give "?,?,?", one placeholder per bound argument.
        for(int i = 0; i < areaIds.size(); i++) {
            placeholders += String.valueOf(i == 0 ? "" : ",") + "?";
        }

        From sAreaName = new Select().from(Area.class).where("AreaId in (" + placeholders + ")", areaIds.toArray()).where(Area.COL_GATEWAY_ID+" =?", GatewayMst.getGatewayId());
        // The names are read straight from a cursor over the built SQL and its arguments, rather
        // than loading Area models.
        Cursor cursor = Cache.openDatabase().rawQuery(sAreaName.toSql(), sAreaName.getArguments());
        ArrayList<String> areaNames = null;

        if (cursor != null) {
            areaNames = new ArrayList<>();

            while(cursor.moveToNext()) {
                areaNames.add(cursor.getString(cursor.getColumnIndex(COL_AREA_NAME)));
            }
        }

        cursor.close();

        // Names come back in cursor order, not in the order of the given IDs.
        return areaNames;
    }

    public static Area getAreaByID(int areaId) {
        return (Area) new Select().from(Area.class).where(COL_AREA_ID + "=?", areaId)
                .where(COL_GATEWAY_ID+"=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    public static String getAreaNameByID(int areaId) {
        Area area = (Area) new Select().from(Area.class).where(COL_AREA_ID + "=?", areaId)
                .where(COL_GATEWAY_ID+"=?", GatewayMst.getGatewayId())
                .executeSingle();

        // Returns "" when the current gateway has no area with this ID.
        if(area!=null)
            return area.Name;
        else
            return "";
    }

}
