/*
 * Holds app-wide state for the SDK as a single Application subclass: login tokens, the current
 * gateway's identity and credentials, a CA bundle and a remote-connection flag. Most values are
 * cached in fields and mirrored to the default SharedPreferences. onCreate sets the static context
 * that every preference lookup depends on, then restores the cached values. The class also
 * registers itself for activity lifecycle callbacks and turns the pause/resume stream into
 * foreground and background events, which are delivered, along with gateway-change events, to
 * registered listeners.
 */
package com.garvira.beanbag.androidsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationContext extends Application implements Application.ActivityLifecycleCallbacks {
  public static final String LOG_TAG = ApplicationContext.class.getSimpleName();
  /**
   * Milliseconds to wait after a pause before declaring the app backgrounded; a resume within this
   * window, as when one activity replaces another, cancels the check.
   */
  public static final long CHECK_DELAY = 500;
  private static final String PREF_USER_JWT = "user_jwt";
  private static final String PREF_USER_JWT_TIME = "user_jwt_time";
  private static final String PREF_USER_SESSION = "user_session";
  private static final String PREF_USER_DEFAULT = "";
  private static final String PREF_LAST_CONNECTED_GATEWAY_MACID = "gateway_mac_id";
  private static final String PREF_LAST_CONNECTED_GATEWAY_SRNO = "gateway_serial_number";
  private static final String PREF_SAVED_CONNECTED_GATEWAY_MACID = "saved_gateway_mac_id";

  private static final String PREF_GATEWAY_TIME = "gateway_time";
  private static final String PREF_BACKGROUND_ON = "app_went_background_on";

  /**
   * Set in onCreate and used by every preference read and write in this class, so those methods
   * need onCreate to have run first.
   */
  public static Context mContext;

  public static boolean mSilentLoginProgress;

  private boolean mRemoteConnectionAllowed = true;
  private String mJWTToken;
  private String mSessionId;
  private String mGatewaySerialNumber;
  private String mGatewayAccessPin;
  private String mForceOwnerToken;
  private Certificate[] certificateAuthority;
  private long mGatewayMacId;

  private long mJWTTokenTime;

  private long systemTime = Long.MIN_VALUE;

  /**
   * Stores gateway time in seconds under a key suffixed with the current gateway MAC id, so each
   * gateway keeps its own value; commit writes synchronously, unlike the apply calls elsewhere.
   */
  public void setSystemTime(long time_in_sec) {
    SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(mContext)
        .edit();
    editor.putLong(PREF_GATEWAY_TIME + getGatewayMacId(), time_in_sec).commit();
    systemTime = time_in_sec;
  }

  public long getSystemTime() {
    systemTime = PreferenceManager
        .getDefaultSharedPreferences(mContext)
        .getLong(PREF_GATEWAY_TIME + getGatewayMacId(), Long.MIN_VALUE);
    // Stored in seconds but returned in milliseconds, so a stored 90 comes back as 90000.
    return systemTime *1000;
  }

  // Listener can be used by Activity or Fragment which might want to know about changes to the foreground/background
  public interface Listener {
    /**
     * Receives the epoch-millisecond time recorded at the last pause; each listener call is
     * wrapped so one throwing listener does not stop the rest.
     */
    void onBecameForeground(long quitTime);
    void onBecameBackground();
    void onGatewayMacIdChanged();
  }

  private static ApplicationContext instance;

  private boolean inForeground = false;
  private boolean paused = true;
  /**
   * Created with no looper argument, so it posts to the looper of the thread that constructs this
   * object.
   */
  private Handler handler = new Handler();
  /**
   * Copy-on-write, so listeners may add or remove themselves while a notification loop is
   * iterating.
   */
  private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
  /**
   * The pending background check, kept so a later resume or pause can cancel it.
   */
  private Runnable check;

  /**
   * Only the first call has effect; later calls return the existing instance even when given a
   * different Application. When the application is not an ApplicationContext, a separate instance
   * is created and registered instead.
   */
  public static ApplicationContext init(Application application){
    if (instance == null){
      instance = application instanceof ApplicationContext ? (ApplicationContext) application : new ApplicationContext();
      application.registerActivityLifecycleCallbacks(instance);
    }
    return instance;
  }

  public static ApplicationContext get(Application application){
    if (instance == null){
      init(application);
    }
    return instance;
  }

  /**
   * Falls back to the context's application context, and throws IllegalStateException when that is
   * not an Application and no instance exists yet.
   */
  public static ApplicationContext get(Context context){
    if (instance == null){
      Context appContext = context.getApplicationContext();
      if (appContext instanceof Application) {
        init((Application)appContext);
      } else {
        throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
      }
    }
    return instance;
  }

  /**
   * For callers without a context; this fails until onCreate or one of the parameterised overloads
   * has called init.
   */
  public static ApplicationContext get() {
    if (instance == null) {
      throw new IllegalStateException("Foreground is not initialised - invoke " +
          "at least once with parameterised init/get");
    }
    return instance;
  }

  public static Context getContext() {
    return mContext;
  }

  public boolean isForeground() {
    return inForeground;
  }

  public boolean isBackground() {
    return !inForeground;
  }

  public void setAuthenticationDetails(String jwtToken, long jwtTime, String sessionId) {
    this.mJWTToken = jwtToken;
    this.mJWTTokenTime = jwtTime;
    this.mSessionId = sessionId;
  }

  public String getJWTToken() {
    // Lazily fills a null or empty token from preferences; if nothing is stored, the empty default
    // is returned and the next call reads preferences again.
    if (TextUtils.isEmpty(mJWTToken)) {
      SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
      mJWTToken = defaultSharedPreferences.getString(PREF_USER_JWT, PREF_USER_DEFAULT);
    }
    return mJWTToken;
  }

  public void setCertificateAuthority(Certificate[] certBundle) {
    this.certificateAuthority = certBundle;
  }

  public String getSessionId() {
    if (TextUtils.isEmpty(mSessionId)) {
      SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
      mSessionId =  defaultSharedPreferences.getString(PREF_USER_SESSION, PREF_USER_DEFAULT);
    }
    return mSessionId;
  }

  public String getGatewaySerialNumber() {
    if(TextUtils.isEmpty(mGatewaySerialNumber)) {
      mGatewaySerialNumber = PreferenceManager.getDefaultSharedPreferences(mContext)
          .getString(PREF_LAST_CONNECTED_GATEWAY_SRNO, PREF_USER_DEFAULT);
    }
    return mGatewaySerialNumber;
  }

  public void setGatewaySerialNumber(String mGatewaySerialNumber) {
    this.mGatewaySerialNumber = mGatewaySerialNumber;
    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(
        PREF_LAST_CONNECTED_GATEWAY_SRNO, mGatewaySerialNumber).apply();
  }

  /**
   * Builds "BB_" plus 12 uppercase hex digits, left-padding with zeros by formatting the number 0
   * with width N. Example: id 0x1A2B3C gives "1A2B3C" and padding 6, so "BB_" + "000000" +
   * "1A2B3C" = "BB_0000001A2B3C". Ids of zero or below, including Long.MIN_VALUE, yield an empty
   * string.
   */
  public String getGatewayServiceName() {
    if (getGatewayMacId() > 0) {
      String macString = Long.toHexString(mGatewayMacId).toUpperCase();
      int padding;
      if ((padding = (12 - macString.length())) > 0) {
        return String.format("BB_%0" + padding + "d%s", 0, macString);
      } else {
        return "BB_" + macString;
      }
    } else {
      return "";
    }
  }

  public long getGatewayMacId() {
    // Treats both Long.MIN_VALUE and 0 as unset and reloads the last-connected id, which defaults
    // to 0, so a cleared id is replaced by the stored value on the next call.
    if(mGatewayMacId == Long.MIN_VALUE || mGatewayMacId == 0) {
      mGatewayMacId = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext())
          .getLong(PREF_LAST_CONNECTED_GATEWAY_MACID, 0);
    }
    return mGatewayMacId;
  }

  /**
   * Reads the id parked by setGatewayMacId when it was cleared and makes it current again, which
   * also persists it as the last-connected id; when nothing was parked, Long.MIN_VALUE is returned
   * and applied.
   */
  public long getSavedGatewayMacId(){
    long savedMacId = PreferenceManager.getDefaultSharedPreferences(mContext).getLong(PREF_SAVED_CONNECTED_GATEWAY_MACID, Long.MIN_VALUE);
    setGatewayMacId(savedMacId);
    return savedMacId;
  }

  public void setSavedMacId(long mac) {
    PreferenceManager.getDefaultSharedPreferences(mContext).edit().
    putLong(PREF_SAVED_CONNECTED_GATEWAY_MACID, mac).apply();
  }

  /**
   * Function sets the mac id of the locally connected gateway.
   * The access pin and force owner token are reset if gateway is changed
   */
  public void setGatewayMacId(long mGatewayMacId) {
    // Gateway id has changed, mark any locally stored values as invalid, and reset it to the new gateway
    if (this.mGatewayMacId != Long.MIN_VALUE && this.mGatewayMacId != mGatewayMacId) {
      // The field starts at 0, so the first call from onCreate with any other id also counts as a
      // change.
      mGatewayAccessPin = "";
      mForceOwnerToken = "";

      // Notify the listeners to handle the network changes.
      for (Listener l : listeners) {
        try {
          l.onGatewayMacIdChanged();
        } catch (Exception e) {
          BBLogger.error(LOG_TAG, "Listener threw exception!", e);
        }
      }
    }
    this.mGatewayMacId = mGatewayMacId;
    // Clearing the id: getGatewayMacId sees Long.MIN_VALUE and loads the last-connected id from
    // preferences into the field, and that value is parked under the saved key for
    // getSavedGatewayMacId. The inner assignment must restore Long.MIN_VALUE because the getter
    // call overwrote the field.
    if (mGatewayMacId == Long.MIN_VALUE && getGatewayMacId() != Long.MIN_VALUE) {
      PreferenceManager.getDefaultSharedPreferences(mContext).edit()
          .putLong(PREF_SAVED_CONNECTED_GATEWAY_MACID, getGatewayMacId()).apply();
      this.mGatewayMacId = mGatewayMacId;
    }
    // Persisted last, so a cleared id is stored as Long.MIN_VALUE only after the previous value
    // has been parked.
    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
        .putLong(PREF_LAST_CONNECTED_GATEWAY_MACID, mGatewayMacId).apply();
  }

  public String getGatewayAccessPin() {
    return mGatewayAccessPin;
  }

  public void setGatewayAccessPin(String mGatewayAccessPin) {
    this.mGatewayAccessPin = mGatewayAccessPin;
    BBLogger.debug(LOG_TAG, "Setting local gateway access pin");
  }

  public String getForceOwnerToken() {
    return mForceOwnerToken;
  }

  public void setForceOwnerToken(String mForceOwnerToken) {
    this.mForceOwnerToken = mForceOwnerToken;
    BBLogger.debug(LOG_TAG, "Setting local gateway force owner token");
  }

  public boolean getRemoteConnectionAllowed() {
    return mRemoteConnectionAllowed;
  }

  public void setRemoteConnectionAllowed(boolean allowed) {
    mRemoteConnectionAllowed = allowed;
  }

  public Certificate[] getCertificateAuthority() {
    return certificateAuthority;
  }

  public void addListener(Listener l){
    listeners.add(l);
  }

  public void removeListener(Listener l){
    listeners.remove(l);
  }

  public void onActivityCreated(Activity activity, Bundle savedInstanceState){

  }
  public void onActivityStarted(Activity activity){

  }
  public void onActivityResumed(Activity activity){
    // Clearing paused and cancelling the queued check together keep a quick activity switch from
    // being reported as going to the background.
    paused = false;
    boolean wasBackground = !inForeground;
    inForeground = true;

    if (check != null){
      handler.removeCallbacks(check);
    }

    if (wasBackground){
      BBLogger.debug(LOG_TAG,"went foreground with gateway mac id: "+getGatewayMacId());
      for (Listener l : listeners) {
        try {
          // Passes the time recorded at the last pause, or now if none is stored or it was reset.
          l.onBecameForeground(getBackgroundTimeStamp());
        } catch (Exception e) {
          BBLogger.error(LOG_TAG, "Listener threw exception!", e);
        }
      }
    }else{
      BBLogger.debug(LOG_TAG,"still foreground with gateway mac id: "+getGatewayMacId());
    }
  }

  public void onActivityPaused(Activity activity){
    paused = true;

    // Recorded on every pause, not only on a real transition, so it holds the time the most recent
    // activity paused.
    updateBackgroundTimeStamp();

    if (check != null){
      handler.removeCallbacks(check);
    }

    handler.postDelayed(check = new Runnable(){
      @Override
      public void run() {
        // Both checks are needed: paused is false if something resumed within the window, and
        // inForeground is false if the background event was already reported.
        if (inForeground && paused) {
          inForeground = false;
          for (Listener l : listeners) {
            try {
              l.onBecameBackground();
            } catch (Exception e) {
              BBLogger.error(LOG_TAG, "Listener threw exception!", e);
            }
          }
        }
      }
    }, CHECK_DELAY);
  }

  public void onActivityStopped(Activity activity){

  }

  public void onActivitySaveInstanceState(Activity activity, Bundle outState){

  }

  public void onActivityDestroyed(Activity activity){

  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set before any preference access below, since all getters and setters read through
    // mContext.
    mContext = getApplicationContext();
    ApplicationContext.init(this);

    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    String jwtToken = defaultSharedPreferences.getString(PREF_USER_JWT, PREF_USER_DEFAULT);
    long jwtTime = defaultSharedPreferences.getLong(PREF_USER_JWT_TIME, Long.MIN_VALUE);
    String sessionId = defaultSharedPreferences.getString(PREF_USER_SESSION, PREF_USER_DEFAULT);
    // Defaults to Long.MIN_VALUE when absent, which sends setGatewayMacId down its clearing path.
    long macId = defaultSharedPreferences.getLong(PREF_LAST_CONNECTED_GATEWAY_MACID, Long.MIN_VALUE);
    String serialNumber = defaultSharedPreferences.getString(PREF_LAST_CONNECTED_GATEWAY_SRNO, PREF_USER_DEFAULT);

    // The access pin is not restored from storage and starts empty on each launch.
    setGatewayAccessPin("");
    BBLogger.debug(LOG_TAG, "Setting gw mac id to " + macId);
    setGatewayMacId(macId);
    setGatewaySerialNumber(serialNumber);
    setAuthenticationDetails(jwtToken, jwtTime, sessionId);
  }

  public void updateBackgroundTimeStamp() {
    PreferenceManager.getDefaultSharedPreferences(mContext).edit().
        putLong(PREF_BACKGROUND_ON, System.currentTimeMillis()).apply();
  }

  public void resetBackgroundTimeStamp() {
    PreferenceManager.getDefaultSharedPreferences(mContext).edit().
        remove(PREF_BACKGROUND_ON).apply();
  }

  public long getBackgroundTimeStamp() {
    // Defaults to the current time when no pause is recorded or after resetBackgroundTimeStamp, so
    // the gap to now is about zero.
    return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(PREF_BACKGROUND_ON,
        System.currentTimeMillis());
  }

}
