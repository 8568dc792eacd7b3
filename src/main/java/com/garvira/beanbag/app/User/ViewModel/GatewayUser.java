/*
 * Holds a gateway user's profile as Gson maps it: id, title, names, email, mobile number, a
 * deleted flag and a nested Address. getFullName builds a display label from the first name alone
 * and falls back to the email id when no usable first name is present.
 */
package com.garvira.beanbag.app.User.ViewModel;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.app.User.Model.Address;

public class GatewayUser {


    @SerializedName("UI")
    @Expose
    private int userId;

    @SerializedName("T")
    @Expose
    private String title;

    @SerializedName("FN")
    @Expose
    private String firstName;

    @SerializedName("LN")
    @Expose
    private String lastName;

    @SerializedName("UEI")
    @Expose
    private String userEMailId;

    @SerializedName("MN")
    @Expose
    private String mobileNumber;

    /**
     * This field is public, so it can be read or set directly as well as through getIsDeleted and
     * setIsDeleted.
     */
    @SerializedName("ID")
    @Expose
    public boolean isDeleted;

    @SerializedName("CA")
    @Expose
    private Address contactAddress;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserEMailId() {
        return userEMailId;
    }

    public void setUserEMailId(String userEMailId) {
        this.userEMailId = userEMailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Address getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(Address contactAddress) {
        this.contactAddress = contactAddress;
    }


    public String getFullName()
    {
        String fullName = "";

        // Null, empty, and any casing of the text null, such as NULL, all count as no first name;
        // TextUtils.isEmpty is checked first, so toLowerCase is never called on null.
        fullName = TextUtils.isEmpty(firstName) || firstName.toLowerCase().equals("null") ? "" :  firstName;

        // Falls back to the email id when the first name was rejected: firstName null with
        // userEMailId "x" gives "x", and if the email is also null the result is null.
        fullName =  TextUtils.isEmpty(fullName) ? this.getUserEMailId() : fullName;

        return  fullName;
    }
}
