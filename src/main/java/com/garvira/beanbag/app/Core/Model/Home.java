/*
 * Keeps the home record of each gateway with ActiveAndroid, parsed from gateway JSON by Gson under
 * short keys. saveToDB stamps the current gateway and removes that gateway's other rows before
 * saving, so later lookups meet one row per gateway. getFullAddress builds a display string from
 * the address fields, and the delete methods clear the rows of one gateway.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Name, address and position of the home a gateway is installed in; one row per gateway. A
 * latitude and longitude of 0 mean no position.
 */
@Table(id = "_id", name = "Home")
public class Home extends Model implements Serializable {

    public static final String COL_HOME_NAME = "HomeName";
    public static final String COL_HOME_ADDRESS_1 = "HomeAddress1";
    public static final String COL_HOME_ADDRESS_2 = "HomeAddress2";
    public static final String COL_CITY = "City";
    public static final String COL_AREA_CODE = "AreaCode";
    public static final String COL_LATITUDE = "Latitude";
    public static final String COL_LONGITUDE = "Longitude";
    public static final String COL_GATEWAY_ID = "gatewayId";

    @Column(name = COL_HOME_NAME)
    @Expose
    @SerializedName("HN")
    private String homeName;

    @Column(name = COL_HOME_ADDRESS_1)
    @Expose
    @SerializedName("HA1")
    private String homeAddress1;

    @Column(name = COL_HOME_ADDRESS_2)
    @Expose
    @SerializedName("HA2")
    private String homeAddress2;

    @Column(name = COL_CITY)
    @Expose
    @SerializedName("C")
    private String city;

    @Column(name = COL_AREA_CODE)
    @Expose
    @SerializedName("AC")
    private String areaCode;

    @Column(name = COL_LATITUDE)
    @Expose
    @SerializedName("LAT")
    private double latitude;

    @Column(name = COL_LONGITUDE)
    @Expose
    @SerializedName("LNG")
    private double longitude;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    public Home() {
        super();
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getHomeAddress1() {
        return homeAddress1;
    }

    public void setHomeAddress1(String homeAddress1) {
        this.homeAddress1 = homeAddress1;
    }

    public String getHomeAddress2() {
        return homeAddress2;
    }

    public void setHomeAddress2(String homeAddress2) {
        this.homeAddress2 = homeAddress2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The non-empty address parts joined by ", ", for example "1 High Street, Leeds, LS1 1AA".
     */
    public String getFullAddress() {
        StringBuilder address = new StringBuilder();
        // The parts are taken in a fixed order: first address line, second line, city, area code.
        for (String part : new String[]{homeAddress1, homeAddress2, city, areaCode}) {
            // Null, empty and whitespace-only parts are skipped, so no empty piece or doubled
            // separator appears; when every part is empty, the result is "".
            if (part != null && !part.trim().isEmpty()) {
                // The separator goes only between parts and never before the first one.
                if (address.length() > 0) {
                    address.append(", ");
                }
                // Each part is trimmed, so " Leeds " is added as "Leeds".
                address.append(part.trim());
            }
        }
        return address.toString();
    }

    /**
     * Replaces the current gateway's home.
     */
    public synchronized void saveToDB() {
        // Stamped before the delete, so the delete and the saved row use the same gateway id.
        gatewayId = GatewayMst.getGatewayId();
        // Removes every other row of this gateway but keeps this one if it is already stored; -1
        // is bound in place of a missing id, so the argument is never null.
        new Delete().from(Home.class).where(COL_GATEWAY_ID + "=? AND _id<>?", gatewayId,
                getId() == null ? -1L : getId()).execute();
        // Saving after the delete leaves this row as the gateway's one home.
        save();
    }

    public static Home getByGatewayId() {
        // Reads the home of whichever gateway is current now, or null when it has none.
        return new Select().from(Home.class)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
    }

    /**
     * The home of any known gateway, or null.
     */
    public static Home getByGatewayMacId(long gatewayMacId) {
        // The MAC id is first resolved to a gateway row; an unknown MAC gives null without
        // querying Home.
        GatewayMst gatewayMst = GatewayMst.getByGatewayMacId(gatewayMacId);
        if (gatewayMst == null) {
            return null;
        }
        // Filters on that gateway's own id, so this can return the home of a gateway other than
        // the current one.
        return new Select().from(Home.class)
                .where(COL_GATEWAY_ID + "=?", gatewayMst.gatewayId)
                .executeSingle();
    }

    public static void deleteAllByGatewayId() {
        // Uses the current gateway id; the overload below takes any gateway id.
        deleteAllByGatewayId(GatewayMst.getGatewayId());
    }

    public static void deleteAllByGatewayId(int gatewayId) {
        new Delete().from(Home.class).where(COL_GATEWAY_ID + "=?", gatewayId).execute();
    }
}
