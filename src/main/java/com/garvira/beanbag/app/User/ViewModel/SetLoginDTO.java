/*
 * Gson payload that pairs a new login id with a long token under the short JSON keys "NLI" and
 * "BOT"; @Expose lets a Gson built to exclude unmarked fields still include both.
 */
package com.garvira.beanbag.app.User.ViewModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetLoginDTO {
    @Expose
    @SerializedName("NLI")
    private String newLoginId;  // New Login Id.

    @Expose
    @SerializedName("BOT")
    private long boToken; // Bo token.

    public String getNewLoginId() {
        return newLoginId;
    }

    public void setNewLoginId(String newLoginId) {
        this.newLoginId = newLoginId;
    }

    public long getBoToken() {
        return boToken;
    }

    public void setBoToken(long boToken) {
        this.boToken = boToken;
    }

    /**
     * Stores both values as given, with no checks.
     */
    public SetLoginDTO(String newLoginId, long boToken) {
        this.newLoginId = newLoginId;
        this.boToken = boToken;
    }
}
