/*
 * Stores one geofence row per gateway mac id in the Geofence table through ActiveAndroid, and
 * pairs deleting a row with removing the matching registration from the Play services geofencing
 * client. The mac id string is both the row key and the geofence request id. That is why the
 * delete helpers can pass the same value straight to removeGeofences. Reads return ActiveAndroid
 * models, which are either single rows or the full table.
 */
package com.garvira.beanbag.app.Geofencing.Model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Geofencing  entity.
 */
@Table(name = GeofenceEntity.TABLE_NAME, id = "_id")
public class GeofenceEntity extends Model implements Serializable {
    static final String TABLE_NAME = "Geofence";
    private static final String COL_GATEWAY_MAC_ID = "GatewayMacid";
    private static final String COL_RADIUS = "Radius";
    private static final String COL_ENTRY = "Entry";
    private static final String COL_EXIT = "Exit";

    @Column(name = COL_GATEWAY_MAC_ID )
    public String gatewayMacId;

    @Column(name = COL_RADIUS)
    public int	radius;

    @Column(name = COL_ENTRY)
    public int entry;

    @Column(name = COL_EXIT)
    public int exit;


    /**
     * Returns the first row whose mac id string matches, or null when none is stored; callers in
     * the settings screen treat null as geofencing being off for that gateway.
     */
    public static GeofenceEntity getGeofenceByMacId(String macId) {
        return new Select().from(GeofenceEntity.class).where(COL_GATEWAY_MAC_ID + "=?", macId).executeSingle();
    }

    /**
     * Returns every stored row; deleteAllGeofences uses it to collect the request ids to remove.
     */
    public static List<GeofenceEntity> getGeofences() {
        return new Select().from(GeofenceEntity.class).execute();
    }

    public static void deleteGeofenceByMacId(String macId) {
        new Delete().from(GeofenceEntity.class).where(COL_GATEWAY_MAC_ID + "=?", macId).execute();
    }

    /**
     * Deletes the row first, then asks the geofencing client to drop the geofence with the same
     * request id; the returned removal task is not observed, so a failed removal goes unnoticed
     * here.
     */
    public static void deleteGeofenceByMacIdWithGeoFence(Context context,String macId) {
        ArrayList<String> geofenceIds = new ArrayList<String>();
        geofenceIds.add(macId);
        new Delete().from(GeofenceEntity.class).where(COL_GATEWAY_MAC_ID + "=?", macId).execute();
        GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(context);
        mGeofencingClient.removeGeofences(geofenceIds);
    }

    /**
     * Collects every stored mac id. Only when at least one exists does it remove those geofences
     * and clear the whole table, so an empty table makes no client call at all.
     */
    public static void deleteAllGeofences(Context context) {
        ArrayList<String> geofenceIds = new ArrayList<String>();
        for(GeofenceEntity entity : getGeofences()){
            geofenceIds.add(entity.gatewayMacId);
        }
        if(geofenceIds.size() > 0){
            GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(context);
            mGeofencingClient.removeGeofences(geofenceIds);
            new Delete().from(GeofenceEntity.class).execute();
        }

    }
}
