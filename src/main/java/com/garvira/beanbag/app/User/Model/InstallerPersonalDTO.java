/*
 * Holds the installer's first and last name, mobile number and company in a single-table
 * ActiveAndroid model. Gson also reads and writes it with the short keys FN, LN, MN and CN. The
 * getters return an empty string for a null value or the literal text "null", so display code
 * never gets null. getDBDetails reads only the first row of the table.
 */
package com.garvira.beanbag.app.User.Model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = "installerPersonalDetails", id = "_id")
public class InstallerPersonalDTO extends Model implements Serializable {

    private static final String TABLE_NAME = "firstName";
    private static final String COL_FIRST_NAME = "firstName";
    private static final String COL_LAST_NAME = "lastName";
    private static final String COL_MOBILE_NUMBER = "mobileNumber";
    private static final String COL_COMPANY_NAME = "companyName";

    @SerializedName("FN")
    @Column(name = COL_FIRST_NAME)
    @Expose
    private String firstName;

    @SerializedName("LN")
    @Column(name = COL_LAST_NAME)
    @Expose
    private String lastName;

    @SerializedName("MN")
    @Column(name = COL_MOBILE_NUMBER)
    @Expose
    private String mobileNumber;

    @SerializedName("CN")
    @Column(name = COL_COMPANY_NAME)
    @Expose
    private String companyName;

    /**
     * Only the returned value is normalised; the field keeps its raw value, so a row holding
     * "null" still holds it after a save.
     */
    public String getFirstName() {
        //Safe code for NULL check.
        if ((firstName == null) || (firstName.equals("null") == true)) {
            return "";
        }
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        if ((lastName == null) || (lastName.equals("null") == true)) {
            return "";
        }
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        if ((mobileNumber == null) || (mobileNumber.equals("null") == true)) {
            return "";
        }
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCompanyName() {
        if ((companyName == null) || (companyName.equals("null") == true)) {
            return "";
        }
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Treats null, "" and "null" as missing for each part, then adds the space only when both
     * parts are present. For example "Ann" with "null" gives "Ann", null with "Lee" gives "Lee",
     * and "Ann" with "Lee" gives "Ann Lee".
     */
    public String getFullName() {
        String fullName = null;
        String fixedFirstName;
        String fixedLastName;
        if (TextUtils.isEmpty(firstName) || (firstName.equals("null") == true)) {
            fixedFirstName = "";
        } else {
            fixedFirstName = firstName;
        }
        if (TextUtils.isEmpty(lastName) || (lastName.equals("null") == true)) {
            fixedLastName = "";
        } else {
            fixedLastName = lastName;
        }
        if (TextUtils.isEmpty(fixedFirstName)) {
            if (TextUtils.isEmpty(fixedLastName)) {
                fullName = "";
            } else {
                fullName = fixedLastName;
            }
        } else if (TextUtils.isEmpty(fixedLastName)) {
            fullName = fixedFirstName;
        } else {
            fullName = fixedFirstName + " " + fixedLastName;
        }
        return fullName;
    }

    /**
     * An instance method that ignores this object's fields and returns the first row in the table,
     * or null when the table is empty.
     */
    public InstallerPersonalDTO getDBDetails(){
        return new Select().from(InstallerPersonalDTO.class).executeSingle();
    }

    public static void deleteAll(){
        new Delete().from(InstallerPersonalDTO.class).execute();
    }

    /**
     * Synchronized on this instance only; ActiveAndroid's save inserts or updates the row by its
     * id.
     */
    public synchronized  void saveToDB(){
        this.save();
    }
}
