/*
 * Shows the system's devices for one of three user choices (reset the network, replace a device,
 * remove any device) and sends a tapped device on to the matching reset or replace screen. The
 * userSelection extra sets the title, which device types are filtered out and how a tap is routed.
 * While an installation is in progress the list is fetched from the gateway as a request;
 * otherwise it is read from the local Devices store. In the local case the activity observes the
 * dashboard view model from onPostResume to onPause and rebuilds the list whenever a device is
 * added, removed, reset or updated. In remove-any mode a single "others" footer offers a path for
 * devices that are not listed.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Adapter.SystemDevicesAdapter;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * This class is responsible to display list of all the devices in the system. Also handled user selection on
 * either of the device.
 */
public class DeviceListActivity extends BaseActivity implements Observer {

    private ListView lvDeviceList;
    /**
     * Chooses the data source and whether the dashboard observer is registered, and is forwarded
     * to every screen opened from here.
     */
    private boolean installation_in_progress = false;
    /**
     * Expected to hold "key_reset_gateway", "key_replace_device" or "key_remove_any_device"; it is
     * only assigned when the intent carries the extra.
     */
    private String userSelection;
    private SystemDevicesAdapter systemDevicesAdapter;
    /**
     * Guards addFooterView so that repeated list refreshes attach the footer only once.
     */
    private boolean isFooterAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before the base onCreate runs, so any use of it there already sees false.
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setupActionBar();
        // Get extras from intent
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("installation_in_progress")) {
                // Falls back to false if the stored value is not a boolean.
                installation_in_progress = extras.getBoolean("installation_in_progress", false);
            }
            if (extras.containsKey("userSelection"))
                userSelection = extras.getString("userSelection");
        }
        // Must run after the extras are read, because every branch in it depends on userSelection.
        setDefaultBehaviour();
        hideSoftKeypad();
    }

    /**
     * Sets the title for the current mode, binds the adapter, installs the tap routing and sets up
     * the no-data text.
     */
    private void setDefaultBehaviour() {
        if (userSelection.equals("key_reset_gateway")) {
            setTitle(R.string.reset_network_caption);
        } else if (userSelection.equals("key_replace_device")) {
            setTitle(R.string.replace_device);
        } else if (userSelection.equals("key_remove_any_device")){
            setTitle(R.string.remove_any);
        }

        lvDeviceList = (ListView) findViewById(R.id.lv_system_list);
        systemDevicesAdapter = new SystemDevicesAdapter(this, true);
        lvDeviceList.setAdapter(systemDevicesAdapter);
        // Routing for a gateway row: replace mode shows an error; reset mode with more than one
        // row asks for confirmation first; reset mode with only the gateway goes straight to the
        // remove screen; remove-any mode does nothing. Any other row opens the replace screen in
        // replace mode and the remove screen in reset or remove-any mode.
        lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final DeviceDetail deviceDetail = (DeviceDetail) systemDevicesAdapter.getItem(i);
                if (deviceDetail != null) {
                    if (deviceDetail.getUId() == DeviceType.Gateway.getValue()) {
                        if (userSelection.equals("key_replace_device")) {
                            showInfoAlert(R.string.ERROR_GW_REPLACEMENT_NOT_POSSIBLE, null);
                        } else if (userSelection.equals("key_reset_gateway") && systemDevicesAdapter.getCount() > 1){
                            DeviceListActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Only the positive button has a handler; choosing "no" just
                                    // closes the dialog.
                                    showAlert(R.string.remove_gateway_caption, R.string.remove_gateway_at_last, R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goToRemoveDeviceActivity(deviceDetail);
                                        }
                                    }, null, 0, true);
                                }
                            });
                        } else if (userSelection.equals("key_reset_gateway")) {
                            goToRemoveDeviceActivity(deviceDetail);
                        }
                    } else if (!(userSelection.equals("key_reset_gateway"))
                            && !(userSelection.equals("key_remove_any_device"))) {
                        if (userSelection.equals("key_replace_device")) {
                            goToReplaceDeviceActivity(deviceDetail);
                        }
                    } else {
                        goToRemoveDeviceActivity(deviceDetail);
                    }
                }
            }
        });
        // The no-data text is attached as the empty view only outside remove-any mode; in that
        // mode the footer entry stays available as the fallback choice.
        TextView text = (TextView) findViewById(R.id.empty);
        text.setText(R.string.no_data_for_list_view);
        text.setTypeface(getBBApplication().getRobotoRegular());
        if(!userSelection.equals("key_remove_any_device"))
            lvDeviceList.setEmptyView(text);
    }

    /**
     * The list is rebuilt on every resume, so it reflects removals or replacements made on the
     * screens opened from here.
     */
    @Override
    protected void onPostResume() {
        isRequiredTheme = false;
        super.onPostResume();
        refreshDeviceList();

        if (!installation_in_progress) {
            // Registering the observer before gateway communication starts means the events raised
            // by that communication reach update.
            DashboardController.getInstance(DeviceListActivity.this, getCallback()).getDashboardViewModel().addObserver(this);
            DashboardController.getInstance(DeviceListActivity.this, getCallback()).startGatewayCommunication();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors the registration in onPostResume, so the activity only listens while it is in
        // the foreground.
        if (!installation_in_progress) {
            DashboardController.getInstance(DeviceListActivity.this, getCallback()).getDashboardViewModel().deleteObserver(this);
        }
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object obj) {

        // Only the four device-change keys trigger a refresh; any other notification, and any
        // non-String payload, is ignored.
        if (obj != null && obj instanceof String &&
                (DashboardController.onPhysicalDeviceAddedSubscriptionKey.equals(obj.toString()) ||
                        DashboardController.onPhysicalDeviceRemovedSubscriptionKey.equals(obj.toString()) ||
                        DashboardController.onPhysicalDeviceResetSubscriptionKey.equals(obj.toString()) ||
                        DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey.equals(obj.toString()))) {
            refreshDeviceList();
        }
    }

    private void refreshDeviceList() {
        if (installation_in_progress) {
            showProgress();
            Object[] params = {0};
            // Asks the gateway, identified by its MAC id as a string, for all physical devices;
            // the result arrives through the callback below.
            BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.GetAllPhysicalDevices.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
                @Override
                public void onSuccess(long requestId, Object response) {
                    Gson gson = new Gson();
                    // Serialising the response and parsing it again turns whatever generic
                    // structure it holds into typed DeviceDetail objects. Arrays.asList gives a
                    // fixed-size view, which is why the kept items are copied into a new list.
                    List<DeviceDetail> myDevices = Arrays.asList(gson.fromJson(gson.toJson(response), DeviceDetail[].class));
                    List<DeviceDetail> deviceList = new ArrayList<>();
                    for (DeviceDetail deviceDetail : myDevices) {
                        // Replace mode drops only the gateway; remove-any mode also drops
                        // set-point devices and intelligent relays, including their S0 variants;
                        // reset mode keeps every type.
                        if (userSelection.equals("key_replace_device")) {
                            if (deviceDetail.getUId() == DeviceType.Gateway.getValue()) {
                                continue;
                            }
                        } else if (userSelection.equals("key_remove_any_device")) {
                             switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
                                  case Gateway:
                                  case SetPointDevice:
                                  case SetPointDevice_S0:
                                  case IntelligentRelay:
                                  case IntelligentRelay_S0:
                                      continue;
                              }
                        }
                        // Deleted devices are skipped, and each kept device gets its sleepy flag
                        // from its UId.
                        if (!deviceDetail.isDeleted()) {
                            int isSleepy = DeviceMst.isSleepyDevice(deviceDetail.getUId());
                            deviceDetail.setIsSleepy(isSleepy);
                            deviceList.add(deviceDetail);
                        }
                    }
                    // Sorts by UId in descending order: for UIds 3 and 7, compare(3, 7) returns 7
                    // - 3 = 4, so the device with UId 7 is listed first.
                    Collections.sort(deviceList, new Comparator<DeviceDetail>() {
                        @Override
                        public int compare(DeviceDetail deviceDetail, DeviceDetail deviceDetail2) {
                            return deviceDetail2.getUId() - deviceDetail.getUId();
                        }
                    });
                    systemDevicesAdapter.setDevices(deviceList);
                    if(userSelection.equals("key_remove_any_device"))
                        addFooterView();
                    hideProgress();

                }

                @Override
                public void onFailure(long requestId, int errorCode, final String errorMessage, JSONObject response) {
                    // The failure path hides the progress and shows the gateway's error message on
                    // the UI thread.
                    DeviceListActivity.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            hideProgress();
                            showInfoAlert(errorMessage, null);
                        }
                    });
                }
            });

        } else {
            // The local branch runs synchronously, with no progress dialog and without the deleted
            // or sleepy handling used in the remote branch.
            List<DeviceDetail> myDevices = Devices.getAllDevices(true);
            List<DeviceDetail> deviceList = new ArrayList<>();
            for (DeviceDetail deviceDetail : myDevices) {
                // Applies the same per-mode type filtering as the remote branch.
                if (userSelection.equals("key_replace_device")) {
                    switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
                        case Gateway:
                            continue;
                    }
                }
                if (userSelection.equals("key_remove_any_device")) {
                    switch (DeviceType.getDeviceTypeFromInt(deviceDetail.getUId())) {
                        case Gateway:
                        case IntelligentRelay:
                        case IntelligentRelay_S0:
                        case SetPointDevice:
                        case SetPointDevice_S0:
                            continue;
                    }
                }
                deviceList.add(deviceDetail);
            }
            systemDevicesAdapter.setDevices(deviceList);
            if(userSelection.equals("key_remove_any_device"))
                addFooterView();
        }
    }

    /**
     * Hands the device's id, UId, name and serial number to ResetDeviceActivity, along with the
     * mode; the home name is added only outside an installation.
     */
    private void goToRemoveDeviceActivity(DeviceDetail deviceDetail) {
        Intent intent = new Intent(this, ResetDeviceActivity.class);
        intent.putExtra("userSelection", userSelection);
        intent.putExtra("PDI", deviceDetail.getId());
        intent.putExtra("physicalDeviceUId", deviceDetail.getUId());
        intent.putExtra("DeviceName", deviceDetail.getName());
        intent.putExtra("SN", deviceDetail.getSerialNumber());
        intent.putExtra("installation_in_progress", installation_in_progress);
        if (!installation_in_progress)
            intent.putExtra("home_owner", getHomeName());
        startActivity(intent);
    }

    /**
     * Devices whose security level is above No go to ReadyToReplaceDeviceActivity first; the rest
     * go straight to ReplaceDeviceActivity.
     */
    private void goToReplaceDeviceActivity(DeviceDetail deviceDetail) {
        Intent intent;
        if (DeviceMst.deviceSecurityLevel(deviceDetail.getUId()) > SecurityLevel.No.getValue())
            intent = new Intent(DeviceListActivity.this, ReadyToReplaceDeviceActivity.class);
        else
            intent = new Intent(DeviceListActivity.this, ReplaceDeviceActivity.class);
        intent.putExtra("PDI", deviceDetail.getId());
        intent.putExtra("physicalDeviceUId", deviceDetail.getUId());
        intent.putExtra("DeviceName", deviceDetail.getName());
        intent.putExtra("SN", deviceDetail.getSerialNumber());
        intent.putExtra("installation_in_progress", installation_in_progress);
        startActivity(intent);
    }
    private void addFooterView(){
        if(isFooterAdded)
            return;
        ViewGroup footerView = null;
        // Inflated against the list without attaching it, so the footer gets layout params suited
        // to the list; the list itself adds it.
        footerView = (ViewGroup) getLayoutInflater().inflate(R.layout.add_others, lvDeviceList, false);
        lvDeviceList.addFooterView(footerView);
        TextView tv_others = (TextView)footerView.findViewById(R.id.tv_others);
        tv_others.setTypeface(getBBApplication().getRobotoBold());
        // The footer opens the reset screen with KEY_OTHER_DEVICE set and no device extras, for a
        // device that is not in the list.
        footerView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceListActivity.this, ResetDeviceActivity.class);
                intent.putExtra("KEY_OTHER_DEVICE", true);
                intent.putExtra("userSelection", userSelection);
                intent.putExtra("installation_in_progress", installation_in_progress);
                startActivity(intent);
            }
        });
        isFooterAdded = true;

    }
}
