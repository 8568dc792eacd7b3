/*
 * Checks whether the phone is on the router Wi-Fi named by the "ss_id" intent extra, and when it
 * is, opens a local gateway connection and then a remote one before moving on to BeanbagConnected.
 * setDefaultBehaviour binds the views, registers a local "WiFiChanged" receiver and, once the
 * Android P location check allows it, calls setWiFiCred, which starts the chain when the current
 * network name matches. connectToGatewaySocket calls connectToBackOffice on success, and its
 * success opens the next screen. Each pending request's key is kept so it can be aborted before a
 * retry and in onDestroy. Each failure alert's button retries only the step that failed.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.WifiUtility;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

/**
 * This view is used as Activity Class to show the WiFi Details
 * In this screen user can see if the phone is on the selected router's WiFi.
 *
 * If both connections are available, user will be automatically moved to the
 * BeanbagConnected screen
 */

public class ConnectHomeWiFiRouter extends BaseScheduleActivity implements View.OnClickListener{
    private final static String LOG_TAG = ConnectHomeWiFiRouter.class.getSimpleName();

    /**
     * Expected network name taken from the "ss_id" extra. setWiFiCred compares it with exact,
     * case-sensitive equals, so 'HomeNet' and 'homenet' do not match.
     */
    private String ssId = null;
    private String strWiFiName = null;
    private BroadcastReceiver mWiFiReceiver;
    private TextView tvWiFiValue, tvProgressStatus ;
    private TextView tvWiFiName,tvWiFiAppReturnInfo,tv_wifi_settings, tvCurrentWifi, tvCurrentWiFiValue;
    private View viewPb;

    /**
     * Integer.MIN_VALUE means no request is pending; otherwise this holds the key returned by
     * initialiseConnections, used later to abort that request.
     */
    private int localConnectionRequestKey = Integer.MIN_VALUE;
    private int remoteConnectionRequestKey = Integer.MIN_VALUE;

    /**
     * Stops BeanbagConnected from being started more than once if remote success is reported again
     * after navigation.
     */
    private boolean hasMovedToNextActivity = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_home_router);
        setTitle(getString(R.string.confirm_wifi));
        trackPageName("Welcome journey connect Home WiFi");
        setupActionBar();
        // Must run after setContentView because it looks up views from that layout.
        setDefaultBehaviour();
    }




    /**
     * This method is used to take reference of all the views in this activity class
     */
    private void setDefaultBehaviour() {
        // Allow remote connections again
        ApplicationContext.get().setRemoteConnectionAllowed(true);
        // Registered again by onRestart; setBroadcast unregisters the earlier receiver first, so
        // only one stays active.
        setBroadcast();
        tvProgressStatus = (TextView) findViewById(R.id.tv_progress_status);
        tvProgressStatus.setTypeface(getBBApplication().getRobotoMedium());

        tvWiFiAppReturnInfo = (TextView) findViewById(R.id.tv_wifi_ap_mode_turn_on_info);
        tvWiFiAppReturnInfo.setTypeface(getBBApplication().getRobotoMedium());
        // Re-parses the layout's own text as HTML so its markup is rendered; toString() drops any
        // styling the text already had.
        tvWiFiAppReturnInfo.setText(Html.fromHtml(tvWiFiAppReturnInfo.getText().toString()));

        tv_wifi_settings = (TextView) findViewById(R.id.tv_wifi_settings);
        tv_wifi_settings.setTypeface(getBBApplication().getRobotoRegular());

        tvWiFiName = (TextView) findViewById(R.id.tv_wifi_name);
        tvWiFiName.setTypeface(getBBApplication().getRobotoMedium());

        tvWiFiValue = (TextView) findViewById(R.id.tv_wifi_name_value) ;
        tvWiFiValue.setTypeface(getBBApplication().getRobotoRegular());

        tvCurrentWifi = (TextView) findViewById(R.id.tv_current_wifi) ;
        tvCurrentWifi.setTypeface(getBBApplication().getRobotoMedium());

        tvCurrentWiFiValue = (TextView) findViewById(R.id.tv_current_wifi_value) ;
        tvCurrentWiFiValue.setTypeface(getBBApplication().getRobotoRegular());

        // The launching intent must carry extras; getExtras() returns null otherwise. If "ss_id"
        // is absent, ssId stays null and the equals call in setWiFiCred throws.
        ssId = getIntent().getExtras().getString("ss_id");
        viewPb = findViewById(R.id.pb_gateway_detail);
        viewPb.setVisibility(View.VISIBLE);
        // Shown wrapped in single quotes, e.g. HomeNet is displayed as 'HomeNet'.
        tvWiFiValue.setText("\'" + ssId + "\'");

        strWiFiName = WifiUtility.getCurrentWiFiName(this);
        // An empty name, "0x" or "<unknown ssid>" (any case) is shown as no Wi-Fi. Android reports
        // "<unknown ssid>" when the name cannot be read.
        if (TextUtils.isEmpty(strWiFiName)
                || strWiFiName.equals("0x")
                || strWiFiName.equalsIgnoreCase("<unknown ssid>")) {
            tvCurrentWiFiValue.setText(getString(R.string.no_wifi));
        } else {
            tvCurrentWiFiValue.setText("\'" +strWiFiName + "\'");
        }

        // On Android P and later, reading the network name depends on location permission. The
        // comparison therefore runs only after the permission check succeeds and
        // showLocationDialog returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            checkLocationPermission(new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (!showLocationDialog((getResources().getString(R.string.location_wifi)))){
                        setWiFiCred();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });

        } else  {
            setWiFiCred();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns to this screen, for example from the system Wi-Fi settings,
        // so the current network is read and compared again.
        setBroadcast();
        setWiFiCred();
    }

    private void setWiFiCred() {
        // Repeats the name check from setDefaultBehaviour, because this method also runs from
        // broadcasts, onRestart and the permission result. Example: ssId "HomeNet" with current
        // "HomeNet" starts the connection; current "Guest" only updates the label.
        strWiFiName = WifiUtility.getCurrentWiFiName(this);
        if (TextUtils.isEmpty(strWiFiName)
                || strWiFiName.equals("0x")
                || strWiFiName.equalsIgnoreCase("<unknown ssid>")) {
            tvCurrentWiFiValue.setText(getString(R.string.no_wifi));
        } else {
            tvCurrentWiFiValue.setText("\'" + strWiFiName + "\'");
        }
        if (ssId.equals(strWiFiName)) {
            tvProgressStatus.setText((R.string.trying_connecting_gateway));
            // connect socket here
            connectToGatewaySocket();
        }

    }

    @Override
    public void onClick(View v) {
        // Reports the first missing link, checking local before remote. If both are connected,
        // nothing is shown.
        if (!BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)) {
            showMessage(R.string.ERROR_NO_LOCAL_CONNECTION);
        } else if (!BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)){
            showMessage(R.string.ERROR_NO_REMOTE_CONNECTION);
        }
    }

    /**
     * This method is used to make connection with the local gateway;
     * on success it goes on to connect to the back office
     */
    private void connectToGatewaySocket() {
        viewPb.setVisibility(View.VISIBLE);
        // Aborts a still-pending local request so that repeated triggers (broadcasts, restarts,
        // alert retries) leave only one outstanding.
        if(localConnectionRequestKey != Integer.MIN_VALUE) {
            BBApplication.dataProvider.abortConnectionRequest(localConnectionRequestKey);
            localConnectionRequestKey = Integer.MIN_VALUE;
        }

        BBLogger.debug(LOG_TAG, "Calling initialise connection for Local");
        // The returned key is stored for later aborts. The callbacks post view changes through
        // runOnUiThread, while connectToBackOffice is called straight from the callback's own
        // thread.
        localConnectionRequestKey =  BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Local, new IServiceCallback() {
            @Override
            public void onSuccess(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvProgressStatus.setText(R.string.trying_connecting_back_office);
                    }
                });

                connectToBackOffice();
            }

            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides progress and shows the provider's message, or
                        // ERROR_GW_COMMS_FAILURE when that message is empty. Tapping the alert
                        // retries the local step.
                        hideProgress();
                        String msg = errorMessage;
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.ERROR_GW_COMMS_FAILURE);
                        }
                        showInfoAlert(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectToGatewaySocket();
                            }
                        });
                    }
                });
            }
        });

    }

    private void connectToBackOffice() {
        // Same single-pending-request rule as the local step, applied to the remote key.
        if(remoteConnectionRequestKey != Integer.MIN_VALUE) {
            BBApplication.dataProvider.abortConnectionRequest(remoteConnectionRequestKey);
            remoteConnectionRequestKey = Integer.MIN_VALUE;
        }

        BBLogger.debug(LOG_TAG, "Calling initialise connection for Remote");
        remoteConnectionRequestKey = BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Remote, new IServiceCallback() {
            @Override
            public void onSuccess(Object result) {
                hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPb.setVisibility(View.GONE);
                        // Checks that the local link still holds after the remote one succeeds. If
                        // it does, this screen navigates once; if it has dropped, the whole chain
                        // restarts from the local step.
                        if (BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)) {
                            if(!hasMovedToNextActivity) {
                                hasMovedToNextActivity = true;

                                // Global flag set before leaving, so later screens can read that
                                // this gateway was reached remotely.
                                BBApplication.currentGatewayAccessibleRemotely = true;

                                Intent intent = new Intent(ConnectHomeWiFiRouter.this, BeanbagConnected.class);
                                startActivity(intent);
                                // finish() takes this screen off the back stack, so Back from
                                // BeanbagConnected does not return here.
                                finish();
                            }
                        } else {
                            connectToGatewaySocket();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Falls back to ERROR_BO_CONNECTION_FAIL when the error text is empty. The
                        // alert's button retries only the remote step, leaving the local
                        // connection as it is.
                        String msg = errorMessage;
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.ERROR_BO_CONNECTION_FAIL);
                        }
                        showInfoAlert(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectToBackOffice();
                            }
                        });
                    }
                });

            }
        });

    }

    /**
     * Receives only broadcasts with action "WiFiChanged" sent through LocalBroadcastManager within
     * this app process, not system Wi-Fi broadcasts.
     */
    private void setBroadcast() {
        // Drop the previous receiver so only one stays registered
        if (mWiFiReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWiFiReceiver);
        }
        mWiFiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BBLogger.trace(LOG_TAG,"wifi broadcast");
                try {
                    // The catch takes any Exception, not only null pointers, so a failed recheck
                    // is silently skipped and the next broadcast tries again.
                    setWiFiCred();
                } catch (Exception e) {
                    // Ignore null pointer
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mWiFiReceiver, new IntentFilter("WiFiChanged"));

    }

    @Override
    protected void onDestroy() {
        // Aborts both pending requests by key before the activity is destroyed, so neither is
        // still held by this screen afterwards.
        if(localConnectionRequestKey != Integer.MIN_VALUE) {
            BBApplication.dataProvider.abortConnectionRequest(localConnectionRequestKey);
            localConnectionRequestKey = Integer.MIN_VALUE;
        }
        if(remoteConnectionRequestKey != Integer.MIN_VALUE) {
            BBApplication.dataProvider.abortConnectionRequest(remoteConnectionRequestKey);
            remoteConnectionRequestKey = Integer.MIN_VALUE;
        }
        // Removes the receiver registered by setBroadcast, so broadcasts stop reaching this
        // activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWiFiReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled. When exactly one result comes back granted, the same
            // showLocationDialog check as in setDefaultBehaviour decides whether setWiFiCred runs.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!showLocationDialog((getResources().getString(R.string.location_wifi)))) {
                        setWiFiCred();
                    }

                } else if (grantResults.length == 1) {
                    // permission was not granted
                }
                return;
            }
        }
    }
}
