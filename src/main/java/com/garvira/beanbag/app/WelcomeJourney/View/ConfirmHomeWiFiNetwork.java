/*
 * Shows the Wi-Fi network the phone is currently on and lets the user confirm it before reopening
 * the screen named in the caller extra. The displayed name is re-read at creation, on resume, on
 * restart and whenever a local "WiFiChanged" broadcast arrives. The continue card appears only
 * when a usable SSID is read. On Android P and later a further read follows a successful location
 * permission check when no location dialog is shown. Confirming stores the SSID in default shared
 * preferences for non-installers and starts the caller class by reflection.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.WifiUtility;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class ConfirmHomeWiFiNetwork extends BaseScheduleActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ConfirmHomeWiFiNetwork";
    private String strWiFiName = null;
    private TextView tvWiFiName = null;
    private TextView tvWiFiDesc = null;
    private TextView tvWiFiContinue = null;
    private TextView tvWiFiStatus = null;
    private TextView tvWiFiHeading = null;
    private CardView cvWiFiContinue=null;

    private BroadcastReceiver mWiFiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_home_wifi);
        setupActionBar();
        setTitle(getString(R.string.wifi_network));
        trackPageName("Select WiFi");
        setDefaultBehaviour();
        // setDefaultBehaviour has already read the SSID once; on P and later it is read again only
        // after the location permission check succeeds, because the SSID is not available without
        // location access there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            checkLocationPermission(new IActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The SSID is re-read only when showLocationDialog returns false; a failed
                    // permission check leaves the first reading in place.
                    if (!showLocationDialog(getResources().getString(R.string.location_wifi)))
                        setWiFiCred();

                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });
        }else {
            setWiFiCred();
        }
    }

    private void setDefaultBehaviour() {
        // The receiver is registered before the views are looked up; its handler swallows any
        // exception, so a broadcast arriving this early cannot crash the screen.
        setBroadcast();
        tvWiFiName = (TextView) findViewById(R.id.tv_wifi_name);
        tvWiFiDesc = (TextView) findViewById(R.id.tv_wifi_desc);
        tvWiFiStatus = (TextView) findViewById(R.id.tv_wifi_status);
        tvWiFiHeading = (TextView) findViewById(R.id.tv_wifi_heading);

        tvWiFiContinue = (TextView) findViewById(R.id.tv_wifi_continue);
        cvWiFiContinue = (CardView) findViewById(R.id.card_view_continue);
        tvWiFiHeading.setTypeface(getBBApplication().getRobotoMedium());
        tvWiFiName.setTypeface(getBBApplication().getRobotoBold());
        tvWiFiDesc.setTypeface(getBBApplication().getRobotoRegular());
        tvWiFiContinue.setTypeface(getBBApplication().getRobotoBold());


        // The caller extra picks the heading: the installation template list and the home Wi-Fi
        // settings screen get the confirm text, and any other caller gets the switch text.
        if (getIntent().getExtras() != null) {
            String caller = getIntent().getExtras().getString("caller");
            if (caller.equals("com.garvira.beanbag.app.Installation.View.TemplateListActivity")) {
                tvWiFiHeading.setText(getString(R.string.confirm_home_wifi));
            } else if (caller.equals("com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings")) {
                tvWiFiHeading.setText(getString(R.string.confirm_home_wifi));
            } else {
                tvWiFiHeading.setText(getString(R.string.switch_wifi));
            }

            tvWiFiStatus.setText("");
        }

        setWiFiCred();
    }

    protected void onRestart() {
        super.onRestart();
        // The old receiver is unregistered before setBroadcast replaces the field, so only one
        // receiver stays registered after a restart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWiFiReceiver);
        setBroadcast();
        setWiFiCred();
    }

    private void setWiFiCred() {
        strWiFiName = WifiUtility.getCurrentWiFiName(this);
        // An empty name, "0x" or Android's "<unknown ssid>" placeholder all count as no network,
        // so the user cannot confirm a name that is not real.
        if (TextUtils.isEmpty(strWiFiName) || strWiFiName.equals("0x")
                || strWiFiName.equalsIgnoreCase("<unknown ssid>")) {
            tvWiFiName.setText(getString(R.string.no_wifi));
            tvWiFiDesc.setText(getString(R.string.no_wifi_desc));
            // Hiding the card is what blocks confirmation; a listener attached by an earlier
            // reading stays on the hidden button.
            cvWiFiContinue.setVisibility(View.GONE);
            return;
        } else {
            tvWiFiName.setText(strWiFiName);
            tvWiFiDesc.setText(getString(R.string.confirm_wifi_desc));
            tvWiFiContinue.setOnClickListener(this);
            cvWiFiContinue.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onPause() {
        // While paused the card is hidden and its listener removed; onResume reads the SSID again
        // and restores them only if a network is found.
        cvWiFiContinue.setVisibility(View.GONE);
        tvWiFiContinue.setOnClickListener(null);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        setWiFiCred();
    }
    @Override
    public void onClick(View v) {
        // Installers skip the save. Other users store the shown name under ss_id, and commit
        // writes it synchronously before navigation.
        if (!SessionInfo.isInstaller())
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ss_id", tvWiFiName.getText().toString()).commit();
        // Without a caller extra the click only saves the name and does not navigate.
        if (getIntent().getStringExtra("caller") != null) {
            Intent intent;
            Class c;
            try {
                // Stops Wi-Fi updates before leaving, although this activity is not finished and
                // stays on the back stack.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mWiFiReceiver);
                // The caller extra holds a fully qualified class name. An unknown name is logged,
                // and the user stays on this screen.
                c = Class.forName(getIntent().getStringExtra("caller"));
                // isFromCertification is passed on to the caller screen, defaulting to false when
                // absent.
                intent = new Intent(ConfirmHomeWiFiNetwork.this, c).putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false));
                startActivity(intent);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }


        }
    }

    private void setBroadcast() {
        mWiFiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BBLogger.trace(LOG_TAG, "wifi broadcast");
                try {
                    setWiFiCred();
                } catch (Exception e) {
                }
            }
        };
        // LocalBroadcastManager only delivers broadcasts sent within this app with the action
        // "WiFiChanged".
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mWiFiReceiver, new IntentFilter("WiFiChanged"));
    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWiFiReceiver);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Method to handle action bar Item
        switch (item.getItemId()) {
            case R.id.action_quit:
                // Quitting from the installation template list uses the installation quit dialog,
                // and every other caller uses the welcome-journey one. Without a caller, control
                // falls through to default, where the base class shows the welcome-journey dialog.
                if (getIntent().hasExtra("caller") && getIntent().getStringExtra("caller") != null) {
                    if (getIntent().getStringExtra("caller").equals("com.garvira.beanbag.app.Installation.View.TemplateListActivity"))
                        showInstallationQuitDialog(null);
                    else
                        showWelcomeJourneyQuitDialog();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!showLocationDialog(getResources().getString(R.string.location_wifi))) {
                        setWiFiCred();
                    }
                } else if (grantResults.length == 1) {int grantResult = grantResults[0];

                }
                return;
            }

        }
    }

}
