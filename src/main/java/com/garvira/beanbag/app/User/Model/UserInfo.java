/*
 * Keeps the user's profile as one ActiveAndroid row that links two InstallerPersonalDTO rows: one
 * for the user's own name and mobile, and one for the installer's mobile and company. The same
 * fields map to JSON keys T, UPD and IPD. saveToDB saves the detail rows before the profile, then
 * deletes every other profile and detail row. deleteAll empties both tables.
 */
package com.garvira.beanbag.app.User.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Profile of the logged-in user: title, personal details (name and mobile) and, for an installer,
 * the company details (company name and mobile). Sent to and read from the cloud, and kept as the
 * single local row.
 */
@Table(name = UserInfo.TABLE_NAME, id = "_id")
public class UserInfo extends Model implements Serializable {

    public static final String TABLE_NAME = "userInfo";
    public static final String COL_TITLE = "title";
    public static final String COL_USER_PERSONAL_DETAILS = "userPersonalDetails";
    public static final String COL_INSTALLER_PERSONAL_DETAILS = "installerPersonalDetails";

    @Column(name = COL_TITLE)
    @Expose
    @SerializedName("T")
    private String title;

    @Column(name = COL_USER_PERSONAL_DETAILS)
    @Expose
    @SerializedName("UPD")
    private InstallerPersonalDTO userPersonalDetails;

    @Column(name = COL_INSTALLER_PERSONAL_DETAILS)
    @Expose
    @SerializedName("IPD")
    private InstallerPersonalDTO installerPersonalDetails;

    public UserInfo() {
        super();
    }

    /**
     * Splits the flat values over the two detail objects. The names and the user's mobile go into
     * userPersonalDetails; the installer's mobile and the company name go into
     * installerPersonalDetails. Nothing is stored until saveToDB runs.
     */
    public UserInfo(String title, String firstName, String lastName, String userMobileNumber,
                    String installerMobileNumber, String companyName) {
        super();
        this.title = title;
        userPersonalDetails = new InstallerPersonalDTO();
        userPersonalDetails.setFirstName(firstName);
        userPersonalDetails.setLastName(lastName);
        userPersonalDetails.setMobileNumber(userMobileNumber);
        installerPersonalDetails = new InstallerPersonalDTO();
        installerPersonalDetails.setMobileNumber(installerMobileNumber);
        installerPersonalDetails.setCompanyName(companyName);
    }

    public String getTitle() {
        return title;
    }

    public InstallerPersonalDTO getUserPersonalDetails() {
        return userPersonalDetails;
    }

    public InstallerPersonalDTO getInstallerPersonalDetails() {
        return installerPersonalDetails;
    }

    /**
     * The stored profile, or null.
     */
    public UserInfo getDBDetails() {
        // executeSingle gives the first row of the table, or null when the table is empty; this
        // object's own fields play no part.
        return new Select().from(UserInfo.class).executeSingle();
    }

    /**
     * Replaces the stored profile with this one and the given details.
     */
    public synchronized void saveToDB(InstallerPersonalDTO userPersonal, InstallerPersonalDTO installerPersonal) {
        // The details are saved first so they have ids when this row is saved with links to them,
        // and so the cleanup below can keep them by id.
        if (userPersonal != null) {
            userPersonal.save();
        }
        if (installerPersonal != null) {
            installerPersonal.save();
        }
        userPersonalDetails = userPersonal;
        installerPersonalDetails = installerPersonal;
        save();
        // Must run after save(), which gives this row its id; before it, idOf(this) would be -1
        // and every profile row would be deleted. A null detail also gives -1, so nothing is kept
        // in that slot.
        new Delete().from(UserInfo.class).where("_id != ?", idOf(this)).execute();
        new Delete().from(InstallerPersonalDTO.class)
                .where("_id NOT IN (?, ?)", idOf(userPersonal), idOf(installerPersonal))
                .execute();
    }

    private static long idOf(Model model) {
        return model != null && model.getId() != null ? model.getId() : -1L;
    }

    public static void deleteAll() {
        new Delete().from(InstallerPersonalDTO.class).execute();
        new Delete().from(UserInfo.class).execute();
    }
}
