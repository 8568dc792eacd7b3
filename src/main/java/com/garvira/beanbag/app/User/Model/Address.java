/*
 * Stores a postal address as an ActiveAndroid row in the address table, and as JSON through Gson
 * with the short keys DA, C and P. ActiveAndroid needs the no-argument constructor to load rows,
 * and the three-argument constructor fills every field in one step.
 */
package com.garvira.beanbag.app.User.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = Address.TABLE_NAME, id = Address.COL_ID)
public class Address extends Model implements Serializable {

    public static final String TABLE_NAME = "address";
    /**
     * The id column is named _id instead of ActiveAndroid's default.
     */
    public static final String COL_ID = "_id";

    public static final String COL_DETAIL_ADDRESS = "detailAddress";
    public static final String COL_CITY = "city";
    public static final String COL_POSTCODE = "postCode";

    /**
     * The JSON key and the column name are set separately, so renaming one affects only that side.
     */
    @SerializedName("DA")
    @Column(name = COL_DETAIL_ADDRESS)
    @Expose
    private String detailAddress;

    @SerializedName("C")
    @Column(name = COL_CITY)
    @Expose
    private String city;

    @SerializedName("P")
    @Column(name = COL_POSTCODE)
    @Expose
    private String postCode;

    public Address() {
    }

    /**
     * @return The detailAddress
     */
    public String getDetailAddress() {
        return detailAddress;
    }

    /**
     * @param detailAddress The detailAddress
     */
    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city The city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return The postCode
     */
    public String getPostCode() {
        return postCode;
    }

    /**
     * @param postCode The postCode
     */
    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public Address(String detailAddress, String city, String postCode) {
        this.detailAddress = detailAddress;
        this.city = city;
        this.postCode = postCode;
    }

    /**
     * Removes every address row; there is no filter.
     */
    public static void deleteAll(){
        new Delete().from(Address.class).execute();
    }
}
