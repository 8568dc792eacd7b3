/*
 * Hosts the main screen after sign-in. It has three bottom-bar tabs (dashboard, calendar planning
 * and more), picks which locally stored gateway to talk to, and keeps its connection and data sync
 * going. On each resume the activity observes the DashboardViewModel and calls refresh(), which
 * chooses a gateway and runs initialiseGateway, then connectAndUpdateGatewayDetails, then
 * updateGatewayDetails, which starts gateway communication once a connection exists. A repeating
 * Timer and a per-minute ACTION_TIME_TICK receiver call refresh() again, while onPause stops both
 * and stops observing. State is shared through static BBApplication fields such as
 * currentGatewayDataSynchronised and currentGatewayAccessibleRemotely, and through the stored
 * gateway MAC id, where Long.MIN_VALUE means none is selected.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Calender.CalendarFragment;
import com.garvira.beanbag.app.Core.Business.AlarmStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Core.View.SupportActivity;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Gateway.Business.DashboardBottomBarFragment;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.View.NewInstallationActivity;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.View.UserSettings;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * It implements Observer so that DashboardViewModel changes arrive in update(). It is added as an
 * observer in onPostResume and removed in onPause and after a successful logout, so no
 * notifications arrive while paused.
 */
public class DashboardActivity extends BaseActivity implements Observer {

    private static final String LOG_TAG = DashboardActivity.class.getSimpleName();

    /**
     * These tags are used to find each tab's fragment in the support FragmentManager. They must
     * stay distinct because each tab adds its fragment under its own tag only once.
     */
    private static final String DASHBOARD_TAG = "Dashboard";
    private static final String PLANNING_TAG = "Planning";
    private static final String MORE_TAG = "More";

    /**
     * This is true when an installer session holds a stored gateway access PIN. In that mode
     * connections are limited to Local, other gateways are left out of the switch list, and a
     * remote connection is not enabled on resume.
     */
    public boolean launchedInAccessPinMode = false;

    /**
     * It is reloaded from the database on each refresh(). onCreateOptionsMenu checks it for null
     * because the menu can be built before the first refresh() has run.
     */
    List<MyGateway> myGateways = null;

    /**
     * These are repeat periods for the refresh timer: 20 000 ms and 60 000 ms.
     * refreshTimePeriodMillis is assigned notConnectedTimerInterval at each reschedule shown here.
     */
    private static final long notConnectedTimerInterval = TimeUnit.SECONDS.toMillis(20);
    private static final long connectedTimerInterval = TimeUnit.MINUTES.toMillis(1);


    /**
     * The value is passed to scheduleAtFixedRate as both delay and period, so the first timed
     * refresh comes one full period after scheduling. For example, at 20 000 ms refreshes run at
     * 20 s, 40 s, 60 s and so on.
     */
    private long refreshTimePeriodMillis = notConnectedTimerInterval;
    /**
     * This is the wall-clock time of the last forced resync, and 0 means none has happened yet.
     * onPostResume and the minute-tick receiver compare it with the current time to decide when to
     * clear currentGatewayDataSynchronised.
     */
    private long lastRefreshedOn = 0;

    /**
     * The timer and its task are handled as a pair. cancelRefreshTimer nulls both, and callers
     * treat either one being null as meaning no schedule is running.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    /**
     * This holds the minute-tick receiver while it is registered and is null otherwise. onPause
     * and the logout success path unregister it and null it, so it is never unregistered twice.
     */
    BroadcastReceiver _broadcastReceiver = null;

    /**
     * It is set by the first back press and cleared by mRunnable TIME_INTERVAL ms later. While it
     * is set, another back press leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;
    private Handler mHandler = new Handler();
    private Snackbar mExitToast;
    /**
     * This is posted after the first back press. Clearing the flag here means a second press that
     * comes after the interval starts the two-press sequence over.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    /** Milliseconds within which a second back press leaves the app. */
    private static final int TIME_INTERVAL = 2000;

    /**
     * This is the last value seen from canCommunicateWithGateway(). update() calls refresh() only
     * when the current value differs from it, so repeated status events that change nothing do not
     * trigger extra refreshes.
     */
    private boolean lastCommunicationStatus = false;

    private BottomBar bottomBar;

    private DashboardController dashboardController;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * This is the key returned by initialiseConnections for the tracked connection request, and
     * Integer.MIN_VALUE means none is pending. connectAndUpdateGatewayDetails aborts the pending
     * request before starting another, so the key always refers to the latest request.
     */
    private int connectionRequestKey = Integer.MIN_VALUE;

    /** True between onPostResume and onPause. */
    private boolean activityResumed = false;

    /**
     * This is the caption passed to setTitle together with the connection status message. Each tab
     * sets it, and refresh, update and initialiseGateway fall back to the upper-cased app name
     * when it is empty.
     */
    private String titleText = "";
    /**
     * This guard lets only one AlarmStatusActivity be started at a time. onActivityResult clears
     * it for request code 101.
     */
    private boolean alarmScreenShowing = false;

    ArrayList list = new ArrayList<>();

    /**
     * These are created once in onCreate and reused. Tab switches hide and show them instead of
     * replacing them, so each fragment keeps its state across tab changes.
     */
    Fragment dashboardFragment;
    Fragment planningFragment;
    Fragment moreFragment;

    /**
     * This is the swap-gateway action item. It is null until onCreateOptionsMenu runs, which is
     * why refresh() checks it before changing its visibility.
     */
    MenuItem menuSwap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        getSupportActionBar().setIcon(R.drawable.beanbag_logo);

        // This is the default caption for the dashboard tab, which the other tabs replace when
        // they are selected.
        titleText = getString(R.string.app_name).toUpperCase();

        // PIN mode needs both an installer session and a non-empty stored access PIN. A customer
        // session never enters PIN mode, even if a PIN is stored.
        launchedInAccessPinMode = SessionInfo.isInstaller() && !TextUtils.isEmpty(BBApplication.get().getGatewayAccessPin());

        // if access pin mode is on
        if (launchedInAccessPinMode) {
            // Long.MIN_VALUE is the "no gateway chosen" value, so without a stored MAC id nothing
            // is written and refresh() later sends the user home.
            long macId = BBApplication.get().getGatewayMacId();
            if (macId != Long.MIN_VALUE) {
                MyGateway gateway = MyGateway.getByMacId(macId);

                // The gateway is marked as reachable by PIN. If it is not stored yet, a row is
                // saved with an Unknown role so that MyGateway.getByMacId can find it in
                // refresh().
                if (gateway != null) {
                    MyGateway.updateAccessPinStatus(1, macId);
                } else {
                    gateway = new MyGateway();
                    gateway.gatewayMacId = macId;
                    gateway.myRole = Role.Unknown.getValue();
                    gateway.accessibleViaPin = 1;
                    gateway.saveToDB();
                }
            }
        }


        // This removes any fragments the framework restored under the tab tags after a recreation.
        // The tab listener looks fragments up by tag but adds or shows the new instances created
        // below, so it starts from a state where none of them is added.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentByTag(DASHBOARD_TAG) != null) {
            t.remove(getSupportFragmentManager().findFragmentByTag(DASHBOARD_TAG));
        }
        if (getSupportFragmentManager().findFragmentByTag(MORE_TAG) != null) {
            t.remove(getSupportFragmentManager().findFragmentByTag(MORE_TAG));
        }
        if (getSupportFragmentManager().findFragmentByTag(PLANNING_TAG) != null) {
            t.remove(getSupportFragmentManager().findFragmentByTag(PLANNING_TAG));
        }
        t.commit();


        // The controller is obtained as a shared instance with this activity's callback. Its
        // DashboardViewModel is the Observable this activity observes between resume and pause.
        dashboardController = DashboardController.getInstance(this, getCallback());

        // These are new instances on every creation. They are attached only when their tab is
        // first selected.
        this.dashboardFragment = DashboardFragment.newInstance();
        this.planningFragment = CalendarFragment.newInstance();
        this.moreFragment = MoreFragment.newInstance();

        this.bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Each tab hides the other two fragments that have been added, then adds its own fragment
        // the first time (checked by tag) or shows it after that. The hide, add or show steps all
        // go into one transaction and are committed together.
        this.bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                if (tabId == R.id.bottomBarItemOne) {
                    if (getSupportFragmentManager().findFragmentByTag(PLANNING_TAG) != null) {
                        fragmentTransaction.hide(planningFragment);
                    }
                    if (getSupportFragmentManager().findFragmentByTag(MORE_TAG) != null) {
                        fragmentTransaction.hide(moreFragment);
                    }
                    // Only the planning tab allows any orientation. The other tabs lock to
                    // portrait, and onConfigurationChanged hides the bottom bar in landscape.
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (getSupportFragmentManager().findFragmentByTag(DASHBOARD_TAG) == null) {
                        fragmentTransaction.add(R.id.fragment, dashboardFragment, DASHBOARD_TAG).commit();
                    } else {
                        fragmentTransaction.show(dashboardFragment).commit();
                    }

                    // The tab caption is set together with the current connection status message
                    // from the data provider.
                    titleText = (getString(R.string.app_name)).toUpperCase();
                    setTitle(titleText, BBApplication.dataProvider.getConnectionStatusMessage());

                } else if (tabId == R.id.bottomBarItemSecond) {
                    if (getSupportFragmentManager().findFragmentByTag(DASHBOARD_TAG) != null) {
                        fragmentTransaction.hide(dashboardFragment);
                    }

                    if (getSupportFragmentManager().findFragmentByTag(MORE_TAG) != null) {
                        fragmentTransaction.hide(moreFragment);
                    }
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    if (getSupportFragmentManager().findFragmentByTag(PLANNING_TAG) == null) {
                        fragmentTransaction.add(R.id.fragment, planningFragment, PLANNING_TAG).commit();
                    } else {
                        fragmentTransaction.show(planningFragment).commit();
                    }

                    titleText = getString(R.string.schedule_caption);
                    setTitle(titleText, BBApplication.dataProvider.getConnectionStatusMessage());

                } else if (tabId == R.id.bottomBarItemThird) {
                    if (getSupportFragmentManager().findFragmentByTag(DASHBOARD_TAG) != null) {
                        fragmentTransaction.hide(dashboardFragment);
                    }
                    if (getSupportFragmentManager().findFragmentByTag(PLANNING_TAG) != null) {
                        fragmentTransaction.hide(planningFragment);
                    }
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (getSupportFragmentManager().findFragmentByTag(MORE_TAG) == null) {
                        fragmentTransaction.add(R.id.fragment, moreFragment, MORE_TAG).commit();
                    } else {
                        fragmentTransaction.show(moreFragment).commit();
                    }

                    titleText = getString(R.string.more_caption);
                    setTitle(titleText, BBApplication.dataProvider.getConnectionStatusMessage());
                }
            }
        });

        hideSoftKeypad();
    }

    @Override
    protected void onPause() {
        // This undoes what onPostResume set up. It stops observing, cancels the refresh timer and
        // unregisters the tick receiver, so no refresh runs while the activity is not in the
        // foreground.
        activityResumed = false;
        dashboardController.getDashboardViewModel().deleteObserver(this);
        BBApplication.savedThemeColor = BBApplication.currentThemeColor;
        cancelRefreshTimer();

        // The null check matters because logout may already have unregistered the receiver and
        // nulled it. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (_broadcastReceiver != null) {
            this.unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        activityResumed = true;
        // Alarms are checked on every resume, so an active CO, smoke or flood alarm opens the
        // alarm screen as soon as the dashboard returns to the foreground.
        showAlarmScreen();
        // Remote connections are enabled only outside PIN mode. When they are not allowed,
        // initialiseGateway only cancels the timer and does not connect.
        if (!launchedInAccessPinMode) {
            BBApplication.get().setRemoteConnectionAllowed(true);
        }

        // The observer is added here and removed in onPause, so adding it each time does not stack
        // observers.
        dashboardController.getDashboardViewModel().addObserver(this);

        // The first resume forces a full resync. Later resumes force one only when more than 120
        // 000 ms have passed since lastRefreshedOn. For example, after a 150 000 ms gap the flag
        // is cleared; after a 90 000 ms gap refresh() still runs, but updateGatewayDetails does
        // not restart sync while the data is marked as synchronised.
        if (lastRefreshedOn == 0) {
            lastRefreshedOn = System.currentTimeMillis();
            BBLogger.debug(LOG_TAG, "Synchronised in onPostResume lastRefreshedOn =0 --");
            BBApplication.currentGatewayDataSynchronised = false;
        } else if (System.currentTimeMillis() - lastRefreshedOn > TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES)) {
            BBLogger.trace(LOG_TAG, "Forced syncing on resume with gateway after 2 minutes");
            lastRefreshedOn = System.currentTimeMillis();
            BBLogger.debug(LOG_TAG, "Synchronised in onPostResume--");
            BBApplication.currentGatewayDataSynchronised = false;
        }

        // This selects and connects the gateway. It may already schedule the refresh timer through
        // connectAndUpdateGatewayDetails, in which case the check below skips scheduling.
        refresh();

        // The 20-second timer is started only when no schedule exists, so a schedule that is
        // already running is not restarted.
        if (refreshTimerTask == null || refreshTimer == null) {
            cancelRefreshTimer();
            refreshTimePeriodMillis = notConnectedTimerInterval;
            rescheduleRefreshTimer();
        }

        // ACTION_TIME_TICK is broadcast once a minute and only to receivers registered in code,
        // which is why it is registered here and not in a manifest.
        if (_broadcastReceiver == null) {
            _broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        // After more than 300 000 ms without a forced resync, the data is marked
                        // unsynchronised and refreshed. For example, with ticks every minute, the
                        // sixth tick after the last resync triggers it.
                        if (System.currentTimeMillis() - lastRefreshedOn > TimeUnit.MINUTES.toMillis(5)) {
                            BBLogger.trace(LOG_TAG, "Forced syncing with gateway after 5 minutes");

                            BBLogger.debug(LOG_TAG, "Synchronised in Forced syncing with gateway after 5 minutes --");
                            BBApplication.currentGatewayDataSynchronised = false;

                            lastRefreshedOn = System.currentTimeMillis();
                            refresh();
                        }
                        // Every tick also rechecks alarms and tells each tab fragment that the
                        // clock minute changed, whether or not a resync happened.
                        sendClockMinuteChangedEventToBottomBarFragments();
                    }
                }
            };
        }
        // This registers on every resume. onPause unregisters the receiver, so only one
        // registration is active at a time.
        this.registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void update(Observable observable, Object data) {
        BBLogger.trace(LOG_TAG, "Gateway data changed notification received");
        // The cast relies on this activity being added only to the dashboard view model as an
        // Observable.
        DashboardViewModel viewModel = (DashboardViewModel) observable;
        if (viewModel != null) {

            // The status tells an error from a success. The data argument, when it is a String, is
            // a DashboardController key that names the event.
            switch (viewModel.status) {
                case Error:
                    if (data != null && data instanceof String) {
                        // When the gateway has been reset, a dialog is shown through
                        // runOnUiThread, because dialogs must be shown on the UI thread.
                        if (DashboardController.onGatewayReset.equals(data.toString())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For a customer, switching is offered when more than one
                                    // gateway is stored, and otherwise only an information alert
                                    // is shown. For an installer, switching is offered unless in
                                    // PIN mode, and otherwise the dialog offers to go home with
                                    // goToHome(false), which keeps the stored data.
                                    if (!SessionInfo.isInstaller()) {
                                        if (myGateways.size() > 1) {
                                            showAlert(-1, R.string.ERROR_GW_HAS_BEEN_RESET_SWITCH_TO_ANOTHER, R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            switchGateway();
                                                        }
                                                    },
                                                    null, -1, true);
                                        } else {
                                            showInfoAlert(R.string.ERROR_GW_HAS_BEEN_RESET, null);
                                        }
                                    } else {
                                        if (!launchedInAccessPinMode && myGateways.size() > 1) {
                                            showAlert(-1, R.string.ERROR_GW_HAS_BEEN_RESET_SWITCH_TO_ANOTHER, R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            switchGateway();
                                                        }
                                                    },
                                                    null, -1, true);
                                        } else {
                                            showAlert(-1, R.string.ERROR_GW_HAS_BEEN_RESET_GO_TO_HOME, R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            goToHome(false);
                                                        }
                                                    },
                                                    null, -1, true);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    break;
                case Success:
                    if (data != null && data instanceof String) {
                        // Each of the three sensor keys leads to showAlarmScreen, which rechecks
                        // all three sensor types. It starts nothing if the alarm screen is already
                        // showing.
                        if (DashboardController.onCOSensorCharacteristicChangedSubscriptionKey.equals(data.toString())) {
                            showAlarmScreen();
                        } else if (DashboardController.onSmokeSensorCharacteristicChangedSubscriptionKey.equals(data.toString())) {
                            showAlarmScreen();
                        } else if (DashboardController.onFloodSensorCharacteristicChangedSubscriptionKey.equals(data.toString())) {
                            showAlarmScreen();
                        }

                        // On a connection-status event the title subtitle is updated. A refresh
                        // runs only when the ability to communicate has flipped since the last
                        // event.
                        if (DashboardController.onWebSocketConnectionStatusChanged.equals(data.toString())) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(titleText)) {
                                        titleText = getString(R.string.app_name).toUpperCase();
                                    }
                                    setTitle(titleText, BBApplication.dataProvider.getConnectionStatusMessage());
                                }
                            });


                            if (BBApplication.getCurrentGateway() != null) {
                                // Recording the new value before posting the refresh means a burst
                                // of events with the same status posts only one refresh.
                                if (lastCommunicationStatus != BBApplication.dataProvider.canCommunicateWithGateway()) {
                                    BBLogger.trace(LOG_TAG, "Refreshing due to connection status change events");
                                    lastCommunicationStatus = BBApplication.dataProvider.canCommunicateWithGateway();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refresh();
                                        }
                                    });
                                }

                                // If a remote connection is up while the last recorded status was
                                // not communicating, this makes sure the retry timer is running so
                                // a later refresh can complete the connection.
                                if (!launchedInAccessPinMode && !lastCommunicationStatus && BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)) {
                                    BBLogger.debug(LOG_TAG, "Refreshing due to remote connected with last connection status false");
                                    if (refreshTimerTask == null || refreshTimer == null) {
                                        cancelRefreshTimer();
                                        refreshTimePeriodMillis = notConnectedTimerInterval;
                                        rescheduleRefreshTimer();
                                    }
                                }
                            }

                        } else if (DashboardController.onSynchronisationFailed.equals(data.toString())) {
                            // The timer is rescheduled so sync is retried. If a schedule is
                            // already running, the exception is caught inside
                            // rescheduleRefreshTimer and that schedule continues.
                            BBLogger.debug(LOG_TAG, "Refreshing due to synchronisation failed, may be request timeout");
                            rescheduleRefreshTimer();
                        } else if (DashboardController.onSetTimeZoneSubscriptionKey.equals(data.toString())) {
                            // time zone changes need no action here
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This scans stored CO sensor devices for a COAlarm characteristic equal to AlarmStatus.ON and
     * returns true on the first match, unless the app-wide alarm-dismissed flag is set. Devices
     * without that characteristic are skipped, and with no devices the result is false.
     */
    private boolean isCOAlarmActive() {
        List<Integer> alarmIdList = new ArrayList<>();
        // The device type is looked up as the service-type number in string form.
        List<BBDevice> deviceList = BBDevice.getBBDeviceListByType(String.valueOf(ServiceHeaderDTO.ServiceType.COSensor.getValue()));
        for (BBDevice device : deviceList) {
            BBCharacteristics bbDeviceCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(device.deviceId, DeviceCharacteristics.COAlarm.getValue());
            if (bbDeviceCharacteristic == null) {
                continue;
            }

            // While the alarm is dismissed app-wide, no device counts as alarming, so the
            // dismissal holds until it is cleared elsewhere.
            if (bbDeviceCharacteristic.characteristicValue == AlarmStatus.ON.getValue() && !BBApplication.isAlarmDismiss()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the same scan as isCOAlarmActive, but for flood sensors and their FloodAlarm
     * characteristic.
     */
    private boolean isFloodAlarmActive() {
        List<Integer> alarmIdList = new ArrayList<>();
        List<BBDevice> deviceList = BBDevice.getBBDeviceListByType(String.valueOf(ServiceHeaderDTO.ServiceType.FloodSensor.getValue()));
        for (BBDevice device : deviceList) {
            BBCharacteristics bbDeviceCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(device.deviceId, DeviceCharacteristics.FloodAlarm.getValue());
            if (bbDeviceCharacteristic == null) {
                continue;
            }

            if (bbDeviceCharacteristic.characteristicValue == AlarmStatus.ON.getValue() && !BBApplication.isAlarmDismiss()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the same scan as isCOAlarmActive, but for smoke sensors and their SmokeAlarm
     * characteristic.
     */
    private boolean isSmokeAlarmActive() {
        List<Integer> alarmIdList = new ArrayList<>();
        List<BBDevice> deviceList = BBDevice.getBBDeviceListByType(String.valueOf(ServiceHeaderDTO.ServiceType.SmokeSensor.getValue()));
        for (BBDevice device : deviceList) {
            BBCharacteristics bbDeviceCharacteristic = BBCharacteristics.getBBDeviceCharacteristic(device.deviceId, DeviceCharacteristics.SmokeAlarm.getValue());
            if (bbDeviceCharacteristic == null) {
                continue;
            }

            if (bbDeviceCharacteristic.characteristicValue == AlarmStatus.ON.getValue() && !BBApplication.isAlarmDismiss()) {
                return true;
            }
        }
        return false;
    }


    /**
     * It cancels and nulls both the task and the timer, and can be called any number of times. The
     * Timer is dropped as well because a cancelled Timer cannot take new tasks, so
     * rescheduleRefreshTimer must create a new one.
     */
    private void cancelRefreshTimer() {
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
        if (refreshTimer != null) {
            // Cancelling the Timer ends its background thread.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * With no current gateway, no timer is scheduled. Otherwise a missing timer or task is created
     * and the task is scheduled at a fixed rate, with refreshTimePeriodMillis as both delay and
     * period.
     */
    private void rescheduleRefreshTimer() {
        if (BBApplication.getCurrentGateway() == null) {
            return;
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTimerTask == null) {
            // A TimerTask runs on the Timer's own background thread, so refresh() is posted to the
            // UI thread, where it touches views and the menu.
            refreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            };
        }
        try {
            // Timer.scheduleAtFixedRate throws IllegalStateException when the task is already
            // scheduled or the timer has been cancelled. That happens when this is called while a
            // schedule is running, and the existing schedule simply continues.
            refreshTimer.scheduleAtFixedRate(refreshTimerTask, refreshTimePeriodMillis
                    , refreshTimePeriodMillis
            ); //repeat interval
        } catch (IllegalStateException e) {
            BBLogger.debug(LOG_TAG, "Error in scheduling refresh timer");
        }

    }

    /**
     * This static callback receives onSuccess(true) just before a newly chosen gateway is
     * initialised.
     */
    public static IActionCallback switchGatewayCallback;

    /**
     * It builds a pick list of the stored gateways other than the current one. gatewayNames and
     * gatewayMacIds are parallel lists, so the dialog's index picks the MAC id at the same
     * position.
     */
    private void switchGateway() {
        if (!SessionInfo.isInstaller()) {
            if (myGateways.size() > 1) {
                // For a customer this is reached only with at least two stored gateways, so at
                // least one entry remains after the current gateway is skipped.
                final List gatewayNames = new ArrayList<>();
                final List gatewayMacIds = new ArrayList<>();
                for (MyGateway gateway : myGateways) {
                    if (BBApplication.getCurrentGateway() != null
                            && (gateway.gatewayMacId == BBApplication.getCurrentGateway().gatewayMacId)) {
                        continue;
                    }
                    gatewayNames.add(gateway.systemName);
                    gatewayMacIds.add(gateway.gatewayMacId);
                }

                // Choosing an entry clears the stored devices and sets the BBServer LUT to 0
                // before the chosen gateway is initialised.
                showAlertForItemSelection(R.string.select_property, (String[]) gatewayNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Long is unboxed because the other side is a primitive long, so this
                        // compares values and not references.
                        if ((Long) gatewayMacIds.get(which) != Long.MIN_VALUE) {
                            BBDevice.deleteBBDevicesByGatewayId();
                            BeanbagMaster.updateLUT(ServiceHeaderDTO.ServiceType.BBServer.getValue(), 0L);
                            switchGatewayCallback.onSuccess(true);
                            initialiseGateway(MyGateway.getByMacId((Long) gatewayMacIds.get(which)));
                        } else {
                            goToHome(false);
                        }
                    }
                });
            } else {
                showMessage(getString(R.string.only_one_property));
            }
        } else {
            // For an installer, other gateways are listed only outside PIN mode, and a Home entry
            // is always appended. For example, with current A and stored B and C the items are [B,
            // C, Home]; in PIN mode the list is just [Home].
            final List gatewayNames = new ArrayList<>();
            final List gatewayMacIds = new ArrayList<>();
            if (!launchedInAccessPinMode) {

                for (MyGateway gateway : myGateways) {
                    if (BBApplication.getCurrentGateway() != null
                            && (gateway.gatewayMacId == BBApplication.getCurrentGateway().gatewayMacId)) {
                        continue;
                    }
                    gatewayNames.add(gateway.systemName);
                    gatewayMacIds.add(gateway.gatewayMacId);
                }
            }
            // Home is paired with Long.MIN_VALUE so the click handler can tell it apart from a
            // real gateway.
            gatewayNames.add(getString(R.string.home_activity_title));
            gatewayMacIds.add(Long.MIN_VALUE);

            showAlertForItemSelection(R.string.select_property, (String[]) gatewayNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unlike the customer path, an installer switching gateways keeps the stored
                    // devices.
                    if ((Long) gatewayMacIds.get(which) != Long.MIN_VALUE) {
                        switchGatewayCallback.onSuccess(true);
                        initialiseGateway(MyGateway.getByMacId((Long) gatewayMacIds.get(which)));
                    } else {
                        // Going home clears the BBServer LUT and the stored gateway MAC id before
                        // leaving, so refresh() does not pick the old gateway again.
                        BeanbagMaster.updateLUT(ServiceHeaderDTO.ServiceType.BBServer.getValue(), 0L);
                        BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
                        goToHome(false);
                    }
                }
            });
        }
    }


    /**
     * It updates the title, reloads the stored gateways and chooses one to connect to. It is
     * called on resume, from the timer, from the tick receiver and on connection-status changes.
     */
    public void refresh() {
        if (TextUtils.isEmpty(titleText)) {
            titleText = getString(R.string.app_name).toUpperCase();
        }
        setTitle(titleText, BBApplication.dataProvider.getConnectionStatusMessage());
        myGateways = MyGateway.getAll();

        // In PIN mode only the gateway matching the stored MAC id is used. Without a matching
        // stored gateway the user is sent home, and without a Local connection nothing more
        // happens on this pass.
        if (launchedInAccessPinMode) {
            if (menuSwap != null) {
                menuSwap.setVisible(true);
            }
            MyGateway gateway = null;
            if (BBApplication.get().getGatewayMacId() != Long.MIN_VALUE) {
                gateway = MyGateway.getByMacId(BBApplication.get().getGatewayMacId());
            }
            if (gateway != null) {
                // Returning here leaves the timer running, so a later pass retries once a Local
                // connection exists.
                if (!BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)) {
                    return;
                }
                if (BBApplication.getCurrentGateway() != null) {
                    if (myGateways.contains(BBApplication.getCurrentGateway())) {
                        if (BBApplication.get().getGatewayMacId() != Long.MIN_VALUE) {
                            connectAndUpdateGatewayDetails();
                        } else {
                            initialiseGateway(gateway);
                        }
                    } else {
                        initialiseGateway(gateway);
                    }
                } else {
                    initialiseGateway(gateway);
                }
            } else {
                goToHome(false);
            }


        } else {
            // With no stored gateways, goToHome(true) clears all stored data.
            if (myGateways == null || myGateways.size() <= 0) {
                goToHome(true);
            } else {
                if (menuSwap != null) {
                    // Installers always see the swap action. Customers see it only when two or
                    // more gateways are stored.
                    menuSwap.setVisible(SessionInfo.isInstaller() ? true : (myGateways.size() > 1));
                }
                // The current gateway is reused when it is still in the stored list and a MAC id
                // is set. Otherwise the choice falls back in order to the gateway for the stored
                // MAC id, then the saved MAC id, then the first stored gateway.
                if (BBApplication.getCurrentGateway() != null) {
                    if (myGateways.contains(BBApplication.getCurrentGateway())) {

                        if (BBApplication.get().getGatewayMacId() != Long.MIN_VALUE) {
                            connectAndUpdateGatewayDetails();
                        } else {
                            initialiseGateway(myGateways.get(0));
                        }
                    } else {
                        // Example: if the stored MAC id matches no row, this falls back to
                        // myGateways.get(0), which exists because the list was checked to be
                        // non-empty.
                        if (BBApplication.get().getGatewayMacId() != Long.MIN_VALUE) {
                            MyGateway gatewayMst = MyGateway.getByMacId(BBApplication.get().getGatewayMacId());
                            if (gatewayMst != null) {
                                initialiseGateway(gatewayMst);
                            } else {
                                initialiseGateway(myGateways.get(0));
                            }
                        } else {
                            // The saved MAC id is consulted only when no current MAC id is set.
                            if (BBApplication.get().getSavedGatewayMacId() != Long.MIN_VALUE) {
                                MyGateway gatewayMst = MyGateway.getByMacId(BBApplication.get().getSavedGatewayMacId());
                                if (gatewayMst != null) {
                                    initialiseGateway(gatewayMst);
                                } else {
                                    initialiseGateway(myGateways.get(0));
                                }
                            } else {
                                initialiseGateway(myGateways.get(0));
                            }
                        }
                    }
                } else {
                    // With no current gateway, the same fallback order applies: stored MAC id,
                    // then saved MAC id, then the first stored gateway.
                    if (BBApplication.get().getGatewayMacId() != Long.MIN_VALUE) {
                        MyGateway gatewayMst = MyGateway.getByMacId(BBApplication.get().getGatewayMacId());
                        if (gatewayMst != null) {
                            initialiseGateway(gatewayMst);
                        } else {
                            initialiseGateway(myGateways.get(0));
                        }
                    } else {
                        if (BBApplication.get().getSavedGatewayMacId() != Long.MIN_VALUE) {
                            MyGateway gatewayMst = MyGateway.getByMacId(BBApplication.get().getSavedGatewayMacId());
                            if (gatewayMst != null) {
                                initialiseGateway(gatewayMst);
                            } else {
                                initialiseGateway(myGateways.get(0));
                            }
                        } else {
                            initialiseGateway(myGateways.get(0));
                        }
                    }
                }
            }
        }
    }


    /**
     * It stops the timer, removes the gateway connection, and on success starts HomeActivity as a
     * fresh task and finishes this activity. showProperty true clears all stored data, while false
     * only resets the current gateway.
     */
    private void goToHome(boolean showProperty) {
        cancelRefreshTimer();
        BBLogger.trace(LOG_TAG, "Calling remove gateway from refresh method");
        removeGateway(showProperty, new IActionCallback() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(DashboardActivity.this, HomeActivity.class);
                        // CLEAR_TASK together with NEW_TASK clears the existing task, so Back from
                        // home does not return to this dashboard.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

            }

            // On failure nothing happens: the user stays on this screen with the refresh timer
            // already cancelled.
            @Override
            public void onFailure(int status, String response) {

            }
        });
    }

    /**
     * A null gateway is ignored. When remote connections are not allowed, only the timer is
     * cancelled.
     */
    private void initialiseGateway(final MyGateway gateway) {
        if (gateway == null) {
            return;
        }

        // Switching to a different MAC id first tears down the old gateway's Local connection,
        // when one was set, and connects from the teardown callback. It then records the new
        // gateway as current, clears the notification feeds and refreshes the tabs.
        if (BBApplication.get().getRemoteConnectionAllowed()) {
            // Gateways are compared by MAC id here but by object reference in the else branch
            // below.
            if (BBApplication.get().getGatewayMacId() != gateway.gatewayMacId) {
                BBLogger.trace(LOG_TAG, "Calling remove gateway from initialiseGateway method");
                // With no previous MAC id there is nothing to tear down, so it connects at once.
                if (BBApplication.get().getGatewayMacId() != Long.MIN_VALUE) {
                    removeGateway(false, new IActionCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectAndUpdateGatewayDetails();
                                }
                            });

                        }

                        @Override
                        public void onFailure(int status, String response) {

                        }
                    });
                } else {
                    connectAndUpdateGatewayDetails();
                }


                BBLogger.debug(LOG_TAG, "Setting gw mac id to " + gateway.gatewayMacId);

                // The cached GatewayMst and the serial number belong to the previous gateway, so
                // they are cleared. currentGatewayAccessibleRemotely starts false for the new
                // gateway.
                GatewayMst.setGatewayMst(null);
                BBApplication.get().setGatewayMacId(gateway.gatewayMacId);
                BBApplication.get().setGatewaySerialNumber("");
                BBApplication.resetCurrentGateway(gateway);
                BBApplication.currentGatewayAccessibleRemotely = false;

                dashboardController.clearNotificationFeeds();

                if (TextUtils.isEmpty(titleText)) {
                    titleText = getString(R.string.app_name).toUpperCase();
                }
                setTitle(titleText, BBApplication.dataProvider.getConnectionStatusMessage());
                refreshBottomBarFragments();
            } else {
                // For the same MAC id, the current gateway is replaced only when it is null or a
                // different object. The tabs are refreshed only then, and the connection is
                // checked either way.
                if (BBApplication.getCurrentGateway() == null || BBApplication.getCurrentGateway() != gateway) {
                    BBApplication.resetCurrentGateway(gateway);
                    BBApplication.currentGatewayAccessibleRemotely = false;
                    refreshBottomBarFragments();
                }
                connectAndUpdateGatewayDetails();
            }
        } else {
            // Cancelling stops the timer from calling refresh() repeatedly while remote
            // connections are not allowed.
            cancelRefreshTimer();
        }
    }

    /**
     * true clears all stored data and false only resets the current gateway. In both cases gateway
     * communication stops and the Local connection is torn down, with the callback receiving the
     * teardown result.
     */
    private void removeGateway(boolean showProperty, IActionCallback callback) {
        if (showProperty) {
            clearAllDBData();
        } else {
            resetCurrentBBApplicationGateway();
        }
        dashboardController.stopGatewayCommunication();
        BBApplication.dataProvider.tearDownConnections(WebSocketConnectionType.Local, callback);
    }

    /**
     * If it can already communicate, it cancels the timer and syncs if needed. Otherwise it marks
     * the data unsynchronised, makes sure the 20-second retry timer is running, and requests a
     * connection.
     */
    private void connectAndUpdateGatewayDetails() {
        // No retry timer is needed once communication works, because later refreshes come from the
        // tick receiver and from status events.
        if (BBApplication.dataProvider.canCommunicateWithGateway()) {
            cancelRefreshTimer();
            updateGatewayDetails();
        } else {
            updateGatewayDetails();

            // The timer keeps calling refresh(), which calls back into this method until a
            // connection succeeds.
            if (refreshTimerTask == null || refreshTimer == null) {
                cancelRefreshTimer();
                refreshTimePeriodMillis = notConnectedTimerInterval;
                rescheduleRefreshTimer();
            }


            // The connection type is Local in PIN mode. It is Both when a remote connection exists
            // but the gateway is not yet known to be reachable remotely, in which case that
            // reachability is checked first. Otherwise it is Any.
            WebSocketConnectionType webSocketConnectionType = WebSocketConnectionType.Any;

            if (launchedInAccessPinMode) {
                webSocketConnectionType = WebSocketConnectionType.Local;
            } else if (BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)
                    && !BBApplication.currentGatewayAccessibleRemotely) {
                dashboardController.isGatewayConnectedOnRemote();
                webSocketConnectionType = WebSocketConnectionType.Both;
            }

            // Any earlier tracked request is aborted, so only the latest request's callbacks are
            // of interest and the key does not leak.
            if (connectionRequestKey != Integer.MIN_VALUE) {
                BBApplication.dataProvider.abortConnectionRequest(connectionRequestKey);
                connectionRequestKey = Integer.MIN_VALUE;
            }

            BBLogger.debug(LOG_TAG, "Calling initialise connection for " + webSocketConnectionType.toString());

            // The returned key is stored so that the next call can abort this request.
            connectionRequestKey = BBApplication.dataProvider.initialiseConnections(webSocketConnectionType,
                    new IServiceCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // On success the details are updated on the UI thread, but only if a
                            // gateway is still current. After goToHome the current gateway may
                            // have been reset by then.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (BBApplication.getCurrentGateway() != null) {
                                        updateGatewayDetails();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            // On a failed connection the timer is rescheduled on the UI thread so
                            // another attempt is made while this activity is resumed; if it is
                            // already running, that schedule simply continues.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activityResumed) {
                                        DashboardActivity.this.rescheduleRefreshTimer();
                                    }
                                }
                            });
                        }
                    });
        }

        // This runs on both branches. When no remote connection exists, one is requested with no
        // callback, separately from the tracked request above.
        if(!BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)) {
            BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Remote, null);
        }
    }

    /**
     * It starts a full sync and refreshes the tabs only when the gateway can be reached and the
     * data is not yet synchronised. When already synchronised, it does nothing.
     */
    private void updateGatewayDetails() {
        if (BBApplication.dataProvider.canCommunicateWithGateway()) {
            // startGatewayCommunication is called with true, and this is the only path shown here
            // that starts communication.
            if (!BBApplication.currentGatewayDataSynchronised) {
                dashboardController.startGatewayCommunication(true);
                refreshBottomBarFragments();
            }
        } else {
            // Without communication the data is marked unsynchronised, so the next successful
            // connection triggers a full sync.
            BBLogger.debug(LOG_TAG, "Synchronised in updateGatewayDetails --");
            BBApplication.currentGatewayDataSynchronised = false;
            refreshBottomBarFragments();
        }
    }

    /**
     * Alarms are rechecked first. Then only tab fragments that implement
     * DashboardBottomBarFragment get onClockMinuteChanged.
     */
    private void sendClockMinuteChangedEventToBottomBarFragments() {
        showAlarmScreen();
        // The instanceof check lets a tab fragment opt out by not implementing the interface.
        if (dashboardFragment != null && dashboardFragment instanceof DashboardBottomBarFragment) {
            DashboardBottomBarFragment bottomBarFragment = (DashboardBottomBarFragment) dashboardFragment;
            bottomBarFragment.onClockMinuteChanged();
        }

        if (planningFragment != null && planningFragment instanceof DashboardBottomBarFragment) {
            DashboardBottomBarFragment bottomBarFragment = (DashboardBottomBarFragment) planningFragment;
            bottomBarFragment.onClockMinuteChanged();
        }

        if (moreFragment != null && moreFragment instanceof DashboardBottomBarFragment) {
            DashboardBottomBarFragment bottomBarFragment = (DashboardBottomBarFragment) moreFragment;
            bottomBarFragment.onClockMinuteChanged();
        }

    }

    /**
     * It applies the theme color, rechecks alarms, and asks each tab fragment that implements
     * DashboardBottomBarFragment to reload. It is called after a gateway change and after a sync
     * starts or fails.
     */
    private void refreshBottomBarFragments() {
        setThemeColor();
        showAlarmScreen();
        if (dashboardFragment != null && dashboardFragment instanceof DashboardBottomBarFragment) {
            DashboardBottomBarFragment bottomBarFragment = (DashboardBottomBarFragment) dashboardFragment;
            bottomBarFragment.refreshFragment();
        }

        if (planningFragment != null && planningFragment instanceof DashboardBottomBarFragment) {
            DashboardBottomBarFragment bottomBarFragment = (DashboardBottomBarFragment) planningFragment;
            bottomBarFragment.refreshFragment();
        }

        if (moreFragment != null && moreFragment instanceof DashboardBottomBarFragment) {
            DashboardBottomBarFragment bottomBarFragment = (DashboardBottomBarFragment) moreFragment;
            bottomBarFragment.refreshFragment();
        }

    }

    /**
     * Property settings open only when a gateway is current, because the settings need one to
     * show.
     */
    public void propertySettings(View view) {
        if (BBApplication.getCurrentGateway() != null) {
            Intent intent = new Intent(DashboardActivity.this, PropertySettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Account settings are blocked while the gas safety controller reports a restriction.
     */
    public void myAccount(View view) {
        GasSafetyController gasSafetyController = GasSafetyController.getInstance(this, getCallback());
        if (gasSafetyController.isGasSafetyRestricted()) {
            return;
        }
        Intent intent = new Intent(DashboardActivity.this, UserSettings.class);
        startActivity(intent);
    }

    public void myProperties(View view) {
        GasSafetyController gasSafetyController = GasSafetyController.getInstance(this, getCallback());
        if (gasSafetyController.isGasSafetyRestricted()) {
            return;
        }
        Intent intent = new Intent(DashboardActivity.this, MyPropertiesActivity.class);
        intent.putExtra("fromMoreSection", true);
        startActivity(intent);
    }

    /**
     * It shows progress, stops the timer and resets the current gateway while keeping stored data.
     * After teardown it starts NewInstallationActivity without finishing this activity.
     */
    public void installNewSystem(View view) {
        GasSafetyController gasSafetyController = GasSafetyController.getInstance(this, getCallback());
        if (gasSafetyController.isGasSafetyRestricted()) {
            return;
        }
        showProgress();
        // The timer is cancelled before teardown so a refresh cannot reconnect the gateway while
        // it is being removed.
        cancelRefreshTimer();
        BBLogger.trace(LOG_TAG, "Calling remove gateway from installNewSystem method");
        // Both outcomes hide the progress on the UI thread. On failure the user stays here and the
        // timer is not restarted until the next resume.
        removeGateway(false, new IActionCallback() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Intent intent = new Intent(DashboardActivity.this, NewInstallationActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int status, String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }

    public void getVersion(View view) {

    }

    public void getSupport(View view) {
        Intent intent = new Intent(DashboardActivity.this, SupportActivity.class);
        startActivity(intent);
    }

    public void setLanguage(View view) {
        showMessage(R.string.upcoming_features);
    }

    /**
     * The about page is shown from a local HTML asset in the web view screen.
     */
    public void about(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.action_about_bb));
        intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
        intent.putExtra("WEB_VIEW_URL", "file:///android_asset/html/About Beanbag.html");
        startActivity(intent);
    }

    /**
     * It asks for confirmation, then stops communication and the timer before the sign-out call.
     * On success it detaches from the controller and the receiver.
     */
    public void logout(View view) {
        // Progress is shown once the user confirms the logout.
        showAlert(0, R.string.prompt_logout, R.string.action_signout, R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The timer is cancelled together with communication so that no refresh reconnects
                // during sign-out.
                showProgress();
                dashboardController.stopGatewayCommunication();
                cancelRefreshTimer();
                logout(new IActionCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The controller is destroyed after this activity stops observing its view
                        // model.
                        dashboardController.getDashboardViewModel().deleteObserver(DashboardActivity.this);
                        dashboardController.destroyController();
                        // The receiver is nulled after unregistering so that the later onPause
                        // does not unregister it again.
                        if (_broadcastReceiver != null) {
                            DashboardActivity.this.unregisterReceiver(_broadcastReceiver);
                            _broadcastReceiver = null;
                        }
                    }

                    // On failure only the progress is hidden. Gateway communication stays stopped
                    // until the next refresh.
                    @Override
                    public void onFailure(int status, String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                });
            }
        }, null, 0, true);
    }

    /**
     * The swap item is kept so refresh() can change its visibility later. The rule matches
     * refresh(): always visible for installers, and visible for customers only with two or more
     * gateways.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        // findItem returns null if the inflated menu has no swap item, so visibility is set only
        // when it exists.
        menuSwap = menu.findItem(R.id.action_swap);
        if (menuSwap != null) {
            if (SessionInfo.isInstaller()) {
                menuSwap.setVisible(true);
            } else if (myGateways != null) {
                menuSwap.setVisible(myGateways.size() > 1);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Help opens support and swap opens the gateway picker. Returning false for anything else
     * leaves the item unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_help:
                Intent intent = new Intent(DashboardActivity.this, SupportActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_swap:
                switchGateway();
                return true;
            default:
                return false;
        }
    }

    /**
     * The pending reset of the back-press flag is removed so that it does not run after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * The first press shows the exit message and opens a 2000 ms window, and a second press within
     * it opens the device home screen. For example, presses at 0 ms and 1500 ms leave the app; a
     * second press at 2500 ms shows the message again.
     */
    @Override
    public void onBackPressed() {

        // It sends the user to the launcher with ACTION_MAIN and CATEGORY_HOME instead of
        // finishing, so this activity stays in the background.
        if (doubleBackToExitPressedOnce) {
            mExitToast.dismiss();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            // The Snackbar returned by showMessage is kept so the second press can dismiss it.
            doubleBackToExitPressedOnce = true;
            mExitToast = showMessage(getString(R.string.exit_instruction));
            mHandler.postDelayed(mRunnable, TIME_INTERVAL);
        }
    }

    /**
     * The alarm screen opens when any CO, smoke or flood alarm is active and not dismissed, and no
     * alarm screen is already showing.
     */
    private void showAlarmScreen() {
        if ((isCOAlarmActive() || isSmokeAlarmActive() || isFloodAlarmActive())&& !alarmScreenShowing) {
            alarmScreenShowing = true;
            Intent alarmIntent = new Intent(this, AlarmStatusActivity.class);
            // Request code 101 is the value onActivityResult checks to clear the guard.
            startActivityForResult(alarmIntent, 101);
        }
    }

    /**
     * The bottom bar is shown only in portrait. Landscape is reachable on the planning tab, which
     * is the only tab that unlocks orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * The guard is cleared for request code 101 whatever the result code. A still-active alarm
     * then reopens the screen at the next check, such as the next minute tick or resume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            alarmScreenShowing = false;
        }
    }
}
