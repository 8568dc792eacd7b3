/*
 * Stores the signed-in user's session values in the app's default SharedPreferences, one static
 * getter and setter per key: user id, email, JWT and its time, session id, current and last GCM
 * registration ids, app version at registration, and an installer flag. A UserInfo object is
 * cached in memory next to them. The preferences handle is fetched once, when the class is first
 * initialized, from BBApplication's context, so that context must exist before any member is used.
 * Setters use apply(), so the disk write is queued while reads in this process see the new value
 * at once. removeSessionInfo clears every key and the cached UserInfo together.
 */
package com.garvira.beanbag.app.User.ViewModel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.User.Model.UserInfo;

public class SessionInfo {


    private static final String PREF_USER_SESSION = "user_session";
    private static final String PREF_USER_EMAIL_ID = "user_email_id";
    private static final String PREF_USER_JWT = "user_jwt";
    private static final String PREF_USER_JWT_TIME = "user_jwt_time";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_GCM_REG_ID = "gcm_reg_id";
    private static final String PREF_APP_VER_AT_GCM_REG = "app_ver_at_gcm_reg";
    private static final String PREF_LAST_GCM_REG_ID = "last_gcm_reg_id";
    private static final String PREF_USER_IS_INSTALLER = "user_is_installer";
    /**
     * Default for every string read, so a missing string key comes back as this value rather than
     * null.
     */
    private static final String PREF_USER_DEFAULT = "";

    /**
     * Cache filled lazily by getUserInfo; it is not written to preferences, so after a process
     * restart it is reloaded from the database.
     */
    private static UserInfo userInfo;

    private static final SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(BBApplication.getContext());

    /**
     * Returns Integer.MIN_VALUE when no id is stored, for example after removeSessionInfo, so "no
     * user" stays distinct from a real id such as 0.
     */
    public static int getUserId(){
        return sharedPreferences.getInt(PREF_USER_ID, Integer.MIN_VALUE);
    }

    public static void setUserId(int id){
        sharedPreferences.edit().putInt(PREF_USER_ID, id).apply();
    }


    public static String getUserEmailId(){
        return sharedPreferences.getString(PREF_USER_EMAIL_ID, PREF_USER_DEFAULT);
    }

    public static void setUserEmailId(String emailId){
        sharedPreferences.edit().putString(PREF_USER_EMAIL_ID, emailId).apply();
    }

    public static String getJwtToken(){
        return sharedPreferences.getString(PREF_USER_JWT, PREF_USER_DEFAULT);
    }

    public static void setJwtToken(String jwtToken){
        sharedPreferences.edit().putString(PREF_USER_JWT, jwtToken).apply();
    }

    /**
     * Long.MIN_VALUE means no token time has been stored.
     */
    public static long getJwtTokenTime(){
        return sharedPreferences.getLong(PREF_USER_JWT_TIME, Long.MIN_VALUE);
    }

    public static void setJwtTokenTime(long jwtTime){
        sharedPreferences.edit().putLong(PREF_USER_JWT_TIME, jwtTime).apply();
    }


    public static String getSessionId(){
        return sharedPreferences.getString(PREF_USER_SESSION, PREF_USER_DEFAULT);
    }

    public static void setSessionId(String userSession){
        sharedPreferences.edit().putString(PREF_USER_SESSION, userSession).apply();
    }

    public static String getGcmRegId(){
        return sharedPreferences.getString(PREF_GCM_REG_ID, PREF_USER_DEFAULT);
    }

    public static void setGcmRegId(String gcmRegId){
        sharedPreferences.edit().putString(PREF_GCM_REG_ID, gcmRegId).apply();
    }

    /**
     * Kept under its own key apart from PREF_GCM_REG_ID, so the current and last registration ids
     * can both be held.
     */
    public static void setLastGcmRegId(String gcmRegId){
        sharedPreferences.edit().putString(PREF_LAST_GCM_REG_ID, gcmRegId).apply();
    }

    public static String getLastGcmRegId(){
        return sharedPreferences.getString(PREF_LAST_GCM_REG_ID, PREF_USER_DEFAULT);
    }

    /**
     * Integer.MIN_VALUE means no version was recorded at registration.
     */
    public static int getAppVersionAtGCMRegistration(){
        return sharedPreferences.getInt(PREF_APP_VER_AT_GCM_REG, Integer.MIN_VALUE);
    }

    public static void setAppVersionAtGCMRegistration(int version){
        sharedPreferences.edit().putInt(PREF_APP_VER_AT_GCM_REG, version).apply();
    }

    /**
     * Reads as false when the flag was never set or the session was removed.
     */
    public static boolean isInstaller(){
        return sharedPreferences.getBoolean(PREF_USER_IS_INSTALLER, false);
    }

    public static void setInstaller(boolean isInstaller){
        sharedPreferences.edit().putBoolean(PREF_USER_IS_INSTALLER, isInstaller).apply();
    }

    public static UserInfo getUserInfo(){

        // Loaded from the database on first access and cached until setUserInfo replaces it or the
        // session is removed.
        if(userInfo == null)
            userInfo = new UserInfo().getDBDetails();

        return userInfo;
    }

    /**
     * Only the in-memory cache changes; nothing is saved. Passing null makes the next getUserInfo
     * reload from the database.
     */
    public static void setUserInfo(UserInfo userData){
        userInfo = userData;
    }

    public static void removeSessionInfo(){

        // The cached userInfo goes with the session. All keys are removed in one editor, so they
        // are cleared together.
        userInfo = null;
        sharedPreferences.edit()
                .remove(PREF_USER_ID)
                .remove(PREF_USER_EMAIL_ID)
                .remove(PREF_USER_JWT)
                .remove(PREF_USER_JWT_TIME)
                .remove(PREF_USER_SESSION)
                .remove(PREF_GCM_REG_ID)
                .remove(PREF_APP_VER_AT_GCM_REG)
                .remove(PREF_LAST_GCM_REG_ID)
                .remove(PREF_USER_IS_INSTALLER)
                .apply();

    }
}
