/*
 * Guides the user onto the gateway's own Wi-Fi network, opens a local WebSocket connection to the
 * gateway, and then forwards to ConnectGatewayStatus. It shows the expected network name BB_ plus
 * the serial number and a password taken from a SHA-256 of the gateway service name, with a button
 * that copies it. connectToGatewaySocket is the shared entry point, reached from setup, onResume,
 * the local WiFiChanged broadcast and the retry button. It shows join instructions, moves on when
 * a local connection already exists, or starts one through createConnection, which tracks the
 * single pending request in connectionRequestKey. Intent extras choose the instruction text and
 * are copied into the next screen's intent.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.WifiUtility;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;

/**
 * Connects the device with Gateway
 */

public class ConnectGatewayActivity extends BaseActivity {
    private static final String LOG_TAG = ConnectGatewayActivity.class.getSimpleName();

    private TextView tvProgressStatus;
    private String wifiAPPwd = "";
    /**
     * Integer.MIN_VALUE means no connection request is pending; any other value is the key
     * returned by initialiseConnections and is needed to abort it.
     */
    private int connectionRequestKey = Integer.MIN_VALUE;
    private GatewaySettingsController controller;
    private BroadcastReceiver mWiFiReceiver;
    private TextView tvWifiName;
    private TextView tvWifiPwd;
    private TextView tv_wifi_ap_mode_turn_on_info;
    private TextView tv_copy;
    private ProgressBar pb_gateway_detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRequiredTheme = false;
        setContentView(R.layout.activity_connect_gateway);

        setupActionBar();
        setTitle(getString(R.string.connect_gateway_title));

        // The presence of any extras at all, whatever their keys, hides the status view and shows
        // the access-point info text.
        if (getIntent().getExtras() != null) {
            findViewById(R.id.view_status).setVisibility(View.GONE);
            findViewById(R.id.tv_wifi_ap_mode_turn_on_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_wifi_ap_mode_turn_on_info).setVisibility(View.GONE);
        }
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {
        // The receiver is registered before the rest of setup, so a Wi-Fi change that arrives from
        // here on re-runs the connection check.
        setBroadcast();

        pbStatus = (ProgressBar) findViewById(R.id.pb_status);
        tvProgressStatus = (TextView) findViewById(R.id.tv_progress_status);

        ((TextView) findViewById(R.id.tv_connect_to_gateway)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_wifi_settings)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_wifi_name)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_wifi_name_value)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_current_wifi)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_wifi_password_value)).setTypeface(getBBApplication().getRobotoRegular());
        tv_wifi_ap_mode_turn_on_info = (TextView)findViewById(R.id.tv_wifi_ap_mode_turn_on_info);

        setProgressBar(28);
        ((TextView) findViewById(R.id.tv_start)).setTextColor(getResources().getColor(R.color.colorPrimary));

        controller = new GatewaySettingsController(this, getCallback());
        tvWifiName = (TextView) findViewById(R.id.tv_wifi_name_value);
        tvWifiName.setText("'BB_" + controller.getGatewaySerialNo() + "'");
        tv_wifi_ap_mode_turn_on_info.setTypeface(getBBApplication().getRobotoMedium());
        tvProgressStatus.setTypeface(getBBApplication().getRobotoMedium());
        // String.replace removes every occurrence of BB_, not only a leading one; for a service
        // name of BB_1234 the hash input is 1234.
        final String serviceName = BBApplication.get().getGatewayServiceName().replace("BB_", "");
        if (!TextUtils.isEmpty(serviceName)) {
            try {
                // The password is the first eight characters of the string that getSHA256 returns;
                // if hashing throws, wifiAPPwd stays empty and the password field shows nothing.
                wifiAPPwd = StringUtility.getSHA256(serviceName).substring(0, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tvWifiPwd = (TextView) findViewById(R.id.tv_wifi_password_value);
        if (!TextUtils.isEmpty(wifiAPPwd)) {
            tvWifiPwd.setText("'" + wifiAPPwd + "'");
        } else {
            tvWifiPwd.setText("");
        }

        pb_gateway_detail = (ProgressBar)findViewById(R.id.pb_gateway_detail);

        //wifi password copy
        tv_copy  = (TextView)findViewById(R.id.btn_copy_wifi_password);
        tv_copy.setTypeface(getBBApplication().getRobotoBold());
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The current wifiAPPwd is copied, so an empty password is copied as an empty
                // string.
                ClipData clip = ClipData.newPlainText(getString(R.string.action_copy_password), wifiAPPwd);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ConnectGatewayActivity.this, R.string.password_copied, Toast.LENGTH_SHORT).show();
            }
        });

        // location is required only from android version 9
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // On API 28 and above the location permission is checked first, and the socket check
            // runs only when showLocationDialog returns false; a permission failure leaves the
            // screen waiting with no connection attempt.
            checkLocationPermission(new IActionCallback() {
                @Override
                public void onSuccess(Object response) {
                    // location needs to be enabled
                    if(!showLocationDialog(getResources().getString(R.string.location_wifi)))
                        connectToGatewaySocket();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });
        }
        else{
            connectToGatewaySocket();
        }

        hideSoftKeypad();
    }
    @Override
    protected void onResume() {
        super.onResume();
        isRequiredTheme = false;
        // This also runs right after onCreate, so on older versions connectToGatewaySocket is
        // called twice at start; createConnection aborts the first pending request before starting
        // another, so only one stays pending.
        connectToGatewaySocket();
    }
    /*
    * Connects to the gateway socket when the phone is on the gateway's wifi,
    * otherwise shows the info how to connect to it
    * */
    private void connectToGatewaySocket() {

        // The current network name is compared case-insensitively with BB_ followed by the serial,
        // the same name shown in tvWifiName.
        if (WifiUtility.getCurrentWiFiName(this).equalsIgnoreCase("BB_" + controller.getGatewaySerialNo())) {

            hideProgress();
            // Cancelling this progress dialog is treated as a failed connection and leads to the
            // retry or cancel alert.
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            onConnectionFailed(getString(R.string.ERROR_GW_NO_CONNECTION));
                        }
                    });
                }
            });
            // An existing local connection skips the connection attempt and forwards straight
            // away.
            if (BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)) {

                moveToNextActivity();
            } else {

                tvProgressStatus.setText(getString(R.string.trying_to_connect));
                tv_wifi_ap_mode_turn_on_info.setVisibility(View.GONE);
                pb_gateway_detail.setVisibility(View.GONE);

                createConnection();
            }
        } else {
            hideProgress();
            pb_gateway_detail.setVisibility(View.VISIBLE);
            // The welcome_journey key is checked before access_system_pin_value, so an intent
            // carrying both shows the generic Wi-Fi text.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("welcome_journey")){
                tvProgressStatus.setText(Html.fromHtml(getString(R.string.connect_wifi_connection)));
            }
            else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("access_system_pin_value")){
                tvProgressStatus.setText(Html.fromHtml(String.format(getString(R.string.connect_wifi_access_mode), controller.getGatewaySerialNo())));
            }
            else {
                tvProgressStatus.setText(Html.fromHtml(getString(R.string.connect_wifi_connection)));
            }
            tv_wifi_ap_mode_turn_on_info.setText(String.format(getString(R.string.wifi_ap_mode_turn_on_info), controller.getGatewaySerialNo()));
            tv_wifi_ap_mode_turn_on_info.setVisibility(View.VISIBLE);
        }
    }

    private void createConnection() {
        // Aborting an older request first keeps at most one local connection attempt in flight
        // when this is reached again from onResume, the Wi-Fi broadcast or a retry.
        if (connectionRequestKey != Integer.MIN_VALUE) {
            BBApplication.dataProvider.abortConnectionRequest(connectionRequestKey);
            connectionRequestKey = Integer.MIN_VALUE;
        }

        BBLogger.debug(LOG_TAG, "Calling initialise connection for Local");
        connectionRequestKey = BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Local, new IServiceCallback() {

            @Override
            public void onSuccess(Object data) {
                // Unregistering on success stops later Wi-Fi change broadcasts from starting
                // another connection check while the next screen opens.
                LocalBroadcastManager.getInstance(ConnectGatewayActivity.this).unregisterReceiver(mWiFiReceiver);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        moveToNextActivity();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                String message;
                // An error code of -1 is replaced by the app's own no-connection text; any other
                // code shows the SDK's message as given.
                if (errorCode == -1) {
                    message = getString(R.string.ERROR_GW_NO_CONNECTION);
                } else {
                    message = errorMessage;
                }
                onConnectionFailed(message);
            }
        });
    }

    /**
     * All UI work is pushed onto the UI thread because this is called from SDK callbacks as well
     * as from UI listeners.
     */
    private void onConnectionFailed(final String errorMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideProgress();
                String msgTitle = "";

                // Retry runs the whole Wi-Fi check again rather than only createConnection, so a
                // phone that has left the gateway network gets the join instructions instead.
                showAlert(msgTitle, errorMessage, getString(R.string.action_retry), getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                BBLogger.debug(LOG_TAG, "onConnectionFailed retry");
                                //retry to connect again
                                connectToGatewaySocket();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BBLogger.debug(LOG_TAG, "onConnectionFailed cancel");
                                finish();
                            }
                        }, null, false);
            }
        });
    }

    /**
     * Every branch targets ConnectGatewayStatus; only the extras differ, and the first key found
     * in this order wins, e.g. an intent with both welcome_journey and access_system_pin_value
     * forwards only the welcome_journey extras.
     */
    private void moveToNextActivity() {
        //Hide Alert & progress bar.
        hideProgress();
        hideAlert();

        Intent i;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("welcome_journey")) {
            i = new Intent(getApplicationContext(), ConnectGatewayStatus.class);
            i.putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false));
            i.putExtra("welcome_journey", "welcome_journey");
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_zw_certification")) {
            i = new Intent(getApplicationContext(), ConnectGatewayStatus.class);
            i.putExtra("key_zw_certification", getIntent().getExtras().getString("key_zw_certification"));
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("access_system_pin_value")) {
            i = new Intent(getApplicationContext(), ConnectGatewayStatus.class);
            i.putExtra("access_system_pin_value", getIntent().getExtras().getString("access_system_pin_value"));
            // The gas safety value is forwarded only on the access-PIN path and only when the
            // incoming intent has it.
            if (getIntent().getExtras().containsKey(Constants.GAS_SAFETY)){
                i.putExtra(Constants.GAS_SAFETY, getIntent().getExtras().getString(Constants.GAS_SAFETY));
            }
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_gateway_take_ownership")) {
            i = new Intent(getApplicationContext(), ConnectGatewayStatus.class);
            i.putExtra("key_gateway_take_ownership", "key_gateway_take_ownership");
        }
        else {
            i = new Intent(getApplicationContext(), ConnectGatewayStatus.class);
            // On the default path userSelection is forwarded only when ActionContext holds a kitId
            // equal to 100.
            if (ActionContext.contains("kitId", this) && (long) ActionContext.getValue("kitId", this) == 100) {

                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userSelection"))
                    i.putExtra("userSelection", getIntent().getExtras().getString("userSelection"));
            }
        }
        startActivity(i);
        // Finishing removes this screen from the back stack, so Back from the status screen does
        // not return here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setBroadcast(){

        mWiFiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                BBLogger.debug(LOG_TAG, "wifi broadcast");
                try {
                    hideProgress();
                    connectToGatewaySocket();
                } catch (Exception e) {
                    BBLogger.debug(LOG_TAG, "wifi broadcast handling failed: " + e.getMessage());
                }
            }
        };

        // Listens only through LocalBroadcastManager for the WiFiChanged action; each broadcast
        // dismisses progress and re-runs connectToGatewaySocket.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWiFiReceiver, new IntentFilter("WiFiChanged"));
    }

    @Override
    protected void onStop() {

        // Abort the pending connection request
        if (connectionRequestKey != Integer.MIN_VALUE) {
            BBApplication.dataProvider.abortConnectionRequest(connectionRequestKey);
            connectionRequestKey = Integer.MIN_VALUE;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered again here because the receiver stays registered when no connection ever
        // succeeded.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWiFiReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled; a single granted result continues exactly like the
        // permission success callback in setDefaultBehaviour, and a denial leaves the screen idle.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // location needs to be enabled
                if(!showLocationDialog(getResources().getString(R.string.location_wifi)))
                    connectToGatewaySocket();
            } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            }
        }
    }

}
