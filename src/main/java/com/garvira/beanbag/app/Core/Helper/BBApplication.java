/*
 * Sets up process-wide services when the app starts: logging, analytics, a crash handler, the
 * certificate authorities and remote access set through get(), a data provider, the ActiveAndroid
 * database, a connectivity receiver and an internet check. It also holds static state that the
 * rest of the app reads and writes directly, such as theme colours, connectivity flags, the
 * selected gateway and alarm status. The selected gateway is cached and reloaded by mac id
 * whenever the id stored through get() no longer matches it. Fonts are created lazily and cached,
 * and two in-progress flags are kept in default shared preferences so they persist across
 * restarts.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.User.Model.MyGateway;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.TimeZone;

public class BBApplication extends ApplicationContext {

    /**
     * Assigned in onCreate only after the certificates are installed; if getCertificates throws,
     * the assignment is skipped and this stays null.
     */
    public static DataProvider dataProvider;

    public static BBColors currentThemeColor = BBColors.Orange;
    public static BBColors savedThemeColor = BBColors.Orange;
    /**
     * Holds the platform handler captured before ExceptionHandler replaces it, so it stays
     * reachable afterwards.
     */
    public static Thread.UncaughtExceptionHandler androidDefaultUEH;

    /**
     * keeps a track of pending invitations
     */
    public static int pendingInvitationCount=0;

    public static boolean internetConnected=false;

    public static long internetCheckedOn=0;

    public static boolean macIdResetRequired=true;

    /**
     * keeps a track of current gateway data synchronised or not
     */
    public static boolean currentGatewayDataSynchronised=false;

    /**
     * keeps a track of current gateway accessible remotely and locally
     */
    public static boolean currentGatewayAccessibleRemotely=false;

    /*
    gets the current gateway selected to perform different actions on
     */
    private static MyGateway currentGateway;

    private static boolean alarmDismiss = false;

    /**
     * Keyed by string with long values; setMapAlarmStatus replaces the whole map rather than
     * merging into it.
     */
    private static HashMap<String,Long> mapAlarmStatus = new HashMap<>();

    public Typeface robotoMedium;
    public Typeface robotoRegular;
    public Typeface robotoBold;

    private Tracker sTracker;
    private GoogleAnalytics sAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // The logback configuration (assets/config/logger.xml) writes the log files mailed from Support.
        BBLogger.resetBBLoggers(this);
        sAnalytics = GoogleAnalytics.getInstance(this);

        /*
          stores the default Uncaught Exception Handler
         */
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // Must follow the line above, otherwise the saved handler would be this replacement
        // instead of the platform one.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // The certificate authority is set before remote connections are allowed and before
        // DataProvider is built, so the provider starts with both already configured.
        try {
            get().setCertificateAuthority(getCertificates());
            get().setRemoteConnectionAllowed(true);
            dataProvider=new DataProvider(this);
            ActiveAndroid.initialize(this);
            // Registered on the application context for connectivity changes, so it lives as long
            // as the process.
            registerReceiver(new WifiReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            /**
             * to provide check for internet connection
             */
            InternetStatusCheck checkInternetStatus = new InternetStatusCheck();
            checkInternetStatus.execute();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            BBLogger.error(LOG_TAG, "Error in application creation", e);
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one tracker, built from the
     * global_tracker XML configuration.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    /**
     * Falls back to the device default when no gateway is selected or its timeZoneId is empty; an
     * unrecognised id gives GMT, as TimeZone.getTimeZone does.
     */
    public static TimeZone currentGatewayTimeZone()
    {
        TimeZone ret;
        if(getCurrentGateway()!=null&&!TextUtils.isEmpty(getCurrentGateway().timeZoneId))
        {
            ret=TimeZone.getTimeZone(getCurrentGateway().timeZoneId);
        }else{
            ret=TimeZone.getDefault();
        }
        return ret;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Installs MultiDex support
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }


    /**
     * Returns a two-slot array; when the productionca raw resource is absent, both slots stay null
     * and no stream is opened.
     */
    private Certificate[] getCertificates() throws IOException, GeneralSecurityException {
        Certificate ca = null;
        Certificate ca1 = null;
        // loads the CA certificates from raw resources
        int id = 0;
        Configuration conf = new Configuration();
        conf.setToDefaults();


        // getIdentifier returns 0 when no raw resource has this name, which selects the
        // empty-array path below.
        id = getApplicationContext().getResources().getIdentifier("productionca",
                "raw", getApplicationContext().getPackageName());

        Certificate[] certificates = new Certificate[2];
        if (id != 0) {
            // using getResources().getIdentifier will provide rawResources containing
            // .crt/.cer that is not available as part of getResources() of android. this id is
            // passed to an inputStream which is parsed through certificateFactory which
            // creates a trusted entry that isnt in default android keystore.

            InputStream caInput = getApplicationContext().getResources().openRawResource(id);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            try {
                ca = cf.generateCertificate(new BufferedInputStream(caInput));

                // Closed here because the same variable is then reused for the second CA; the
                // finally block closes whichever stream it holds last.
                caInput.close();
                id = getApplicationContext().getResources().getIdentifier("mfgoperationsca",
                        "raw", getApplicationContext().getPackageName());
                caInput = getApplicationContext().getResources().openRawResource(id);

                ca1 = cf.generateCertificate(new BufferedInputStream(caInput));
                certificates[0] = ca;
                certificates[1] = ca1;

                // Writes the first CA's subject name to standard output, not to BBLogger.
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                try {
                    caInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return certificates;
    }

    public Typeface getRobotoRegular(){
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return robotoRegular;
    }


    public Typeface getRobotoMedium(){
        if (robotoMedium == null) {
            robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return robotoMedium;
    }

    public Typeface getRobotoBold(){
        if (robotoBold == null) {
            robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return robotoBold;
    }


    /**
     * To indicate Wifi/Gateway credential changed
     */
    public boolean isWifiCredentialChangeInProgress() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("wifi_change_in_progress", false);
    }

    /**
     * To indicate Wifi/Gateway credential changed
     */
    public void setWifiCredentialChangeInProgress(boolean progress) {
        // commit writes synchronously and returns only after the value is saved, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean("wifi_change_in_progress", progress)
                .commit();
    }

    /**
     * Reloads when nothing is cached or the stored mac id differs; for example, a cached gateway
     * with mac 5 and a stored id of 7 loads gateway 7. A stored Long.MIN_VALUE means none is
     * selected, and the cached value is returned as is.
     */
    public static MyGateway getCurrentGateway() {
        if(currentGateway==null||get().getGatewayMacId()!=currentGateway.gatewayMacId)
        {
            if(get().getGatewayMacId()!=Long.MIN_VALUE)
            {
                currentGateway=MyGateway.getByMacId(get().getGatewayMacId());
            }
        }
        return currentGateway;
    }

    public static boolean isAdvancedAddExpansionPackInProgress()
    {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("advanced_expansion_pack_in_progress", false);
    }

    public static void setAdvancedAddExpansionPackInProgress(boolean progress)
    {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean("advanced_expansion_pack_in_progress", progress)
                .commit();
    }

    /**
     * sets the current gateway to helper class
     */
    public static void resetCurrentGateway(MyGateway currentGateway) {
        // On null, the stored mac id is also set to Long.MIN_VALUE, so getCurrentGateway will not
        // reload a gateway afterwards.
        BBApplication.currentGateway = currentGateway;
        if(currentGateway==null) {
            get().setGatewayMacId(Long.MIN_VALUE);
        }
    }

    /**
     * gets the value of alarmDismiss
     */
    public static boolean isAlarmDismiss() {
        return alarmDismiss;
    }

    /**
     * sets the value for alarmDismiss field
     */
    public static void setAlarmDismiss(boolean alarmDismiss) {
        BBApplication.alarmDismiss = alarmDismiss;
    }

    /**
     * gets the history of gateway alarms
     */
    public static HashMap<String, Long> getMapAlarmStatus() {
        return mapAlarmStatus;
    }

    /**
     * sets the current status of gateway alarms with the duration
     */
    public static void setMapAlarmStatus(HashMap<String,Long> mapAlarmStatus,boolean get) {
        // Decides the flag from the previous map before it is replaced. If the old map was empty,
        // alarmDismiss becomes true whatever get is; otherwise get true clears it and get false
        // leaves it as it was.
        if(BBApplication.mapAlarmStatus!=null&&BBApplication.mapAlarmStatus.size()==0)
        {
            alarmDismiss=true;
        }
        else if(get)
        {
            alarmDismiss=false;
        }
        // Keeps the caller's map reference, so later changes the caller makes to that map are seen
        // here too.
        BBApplication.mapAlarmStatus = mapAlarmStatus;
    }
}
