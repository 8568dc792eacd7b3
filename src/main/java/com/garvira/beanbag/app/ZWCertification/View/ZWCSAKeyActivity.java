/*
 * Displays the CSA key received by the add-node screen and waits for the gateway's device-added
 * notification. It then opens ZWSucessActivity with the first device's name, id and security
 * level, and finishes. The isDeviceAddedSubscribed flag records whether the handler is still
 * registered, so onDestroy unsubscribes only if the event has not already done so.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;

import java.util.Arrays;
import java.util.List;

public class ZWCSAKeyActivity extends BaseZWaveCertificationActivity {
    private static final String onPhysicalDeviceAddedKey = ServiceHeaderDTO.ServiceType.HANCertification.getValue() + "_" + EventIdHANCertification.OnPhysicalDeviceAdded.getValue();
    /**
     * Volatile because it is written in the notification callback and read in onDestroy, which
     * need not run on the same thread.
     */
    private volatile boolean isDeviceAddedSubscribed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zw_csa);
        setupActionBar();
        TextView _csakey = (TextView) findViewById(R.id.tv_csa_key);
        // Reads the "csaKey" extra put there by ZWAddNodeWithInclusionActivity. The intent must
        // carry extras, since getExtras() returns null when it has none.
        _csakey.setText(this.getIntent().getExtras().getString("csaKey"));

        setOnPhysicalDeviceAddedSubscription();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (isDeviceAddedSubscribed) {
            isDeviceAddedSubscribed = false;
            BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);
        }
        super.onDestroy();
    }

    private void setOnPhysicalDeviceAddedSubscription() {
        // The flag is set before subscribing, so onDestroy removes the handler even if the screen
        // is destroyed right after registration.
        isDeviceAddedSubscribed = true;
        BBApplication.dataProvider.subscribe(onPhysicalDeviceAddedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long requestId, final Object results) {

                isDeviceAddedSubscribed = false;
                BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedKey);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String deviceName = "";
                        final Gson gson = new Gson();
                        // Parses the payload as the add-node screen does: only the first device is
                        // used, and an empty array gives an empty name, id 0 and no securityLevel
                        // extra.
                        ZWDeviceDetail[] resourceModelList = gson.fromJson(results.toString(), ZWDeviceDetail[].class);
                        List<ZWDeviceDetail> devices = Arrays.asList(resourceModelList);
                        int deviceId = 0;
                        if (devices != null && devices.size() > 0) {
                            deviceName = devices.get(0).getName();
                            deviceId = devices.get(0).getUId();
                        }

                        Intent intent = new Intent(ZWCSAKeyActivity.this, ZWSucessActivity.class);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("deviceId", deviceId);
                        if (devices != null && devices.size() > 0) {
                            intent.putExtra("securityLevel", devices.get(0).getSecurityLevel());
                        }
                        // Passes on the network management type from the intent this screen was
                        // started with, reading 0 if absent.
                        intent.putExtra("key_network_management_type", ZWCSAKeyActivity.this.getIntent().getExtras().getInt("key_network_management_type"));
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }
}
