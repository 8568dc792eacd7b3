/*
 * Lists the system's devices and offers access-pin and advanced-setup entries. Whether those
 * entries are shown and enabled depends on the user's role, the gateway's pin access and current
 * restrictions. While in the foreground the screen observes the dashboard view model: onPostResume
 * registers and starts gateway communication, and onPause unregisters. updateUIBasedOnRestriction
 * reads the holiday-schedule and gas-safety states, refreshes the adapter and rewires the two
 * entries' click handlers. update() calls it on restriction changes and only reloads the list on
 * device changes.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Adapter.SystemDevicesAdapter;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.View.DevicePropertyActivity;

import java.util.Observable;
import java.util.Observer;

public class SystemDeviceListActivity extends BaseActivity implements Observer {


    private LinearLayout ll_generate_access_pin;
    private LinearLayout ll_advance_setup;
    private LinearLayout ll_update_system_list_header;
    private ListView lvDeviceList;
    private SystemDevicesAdapter systemDevicesAdapter;
    /**
     * updateUIBasedOnRestriction caches this flag, and the row click handler and device-change
     * refreshes read it. It stays false until the first resume.
     */
    private boolean isGasSafetyRestricted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_device_list);
        setupActionBar();
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {

        ll_generate_access_pin = (LinearLayout) findViewById(R.id.ll_generate_access_pin);
        ll_advance_setup = (LinearLayout) findViewById(R.id.ll_advance_setup);
        ll_update_system_list_header = (LinearLayout) findViewById(R.id.ll_update_system_list_header);

        TextView tvUpdateSystemListHeading = (TextView) findViewById(R.id.tv_update_system_list_header);
        tvUpdateSystemListHeading.setTypeface(getBBApplication().getRobotoBold());
        TextView tvGenerateAccessPinHeading = (TextView) findViewById(R.id.tv_generate_access_pin);
        tvGenerateAccessPinHeading.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvAdvance_setupHeading = (TextView) findViewById(R.id.tv_advance_setup);
        tvAdvance_setupHeading.setTypeface(getBBApplication().getRobotoRegular());

        TextView tvSystemDeviceListHeading = (TextView) findViewById(R.id.tv_system_devices_list_header);
        tvSystemDeviceListHeading.setTypeface(getBBApplication().getRobotoBold());
        lvDeviceList = (ListView) findViewById(R.id.lv_system_list);
        systemDevicesAdapter = new SystemDevicesAdapter(this, false);
        lvDeviceList.setAdapter(systemDevicesAdapter);
        lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // While gas safety restricts the system, tapping a row does nothing.
                if (isGasSafetyRestricted) {
                    return;
                }

                DeviceDetail deviceDetail = (DeviceDetail) systemDevicesAdapter.getItem(position);
                if (deviceDetail != null) {
                    int deviceId = deviceDetail.getId();
                    // Only the device id is passed, under the same PDI key the other device
                    // screens use.
                    Intent intent = new Intent(SystemDeviceListActivity.this, DevicePropertyActivity.class)
                            .putExtra("PDI", deviceId);
                    startActivity(intent);

                }
            }
        });
        TextView emptyText = (TextView) findViewById(R.id.empty);
        emptyText.setText(R.string.no_data_for_list_view);
        emptyText.setTypeface(getBBApplication().getRobotoRegular());
        // The empty view shows the no-data message whenever the adapter holds no devices.
        lvDeviceList.setEmptyView(emptyText);

        hideSoftKeypad();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registration happens on every resume and is undone in onPause. java.util.Observable
        // ignores an observer that is already registered, so repeated resumes do not double the
        // notifications.
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().addObserver(this);
        DashboardController.getInstance(this, getCallback()).startGatewayCommunication();
        // The user counts as an installer only with full access to general property settings.
        boolean isUserInstaller = UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) == AccessLevel.All;
        // With no current gateway the value is 0, so the pin-access branch below is not taken.
        long accessibleViaPinValue = BBApplication.getCurrentGateway() == null ? 0 : BBApplication.getCurrentGateway().accessibleViaPin;
        boolean accessibleViaPin = accessibleViaPinValue != 0;
        // This sets the click handlers and heading colours; the visibility block that follows
        // decides whether the entries are shown at all.
        updateUIBasedOnRestriction();
        // With pin access, generate-pin is hidden while advanced setup and the header are shown
        // for any user. Without it, installers see all three and other users see none. For
        // example, a non-installer on a gateway whose accessibleViaPin is 0 sees only the device
        // list.
        if (accessibleViaPin) {
            ll_generate_access_pin.setVisibility(View.GONE);
            ll_advance_setup.setVisibility(View.VISIBLE);
            ll_update_system_list_header.setVisibility(View.VISIBLE);
        } else {
            if (isUserInstaller) {
                ll_generate_access_pin.setVisibility(View.VISIBLE);
                ll_advance_setup.setVisibility(View.VISIBLE);
                ll_update_system_list_header.setVisibility(View.VISIBLE);
            } else {
                ll_generate_access_pin.setVisibility(View.GONE);
                ll_advance_setup.setVisibility(View.GONE);
                ll_update_system_list_header.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Removing the observer before pausing stops notifications from reaching a screen that is
        // not visible.
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }

    private void updateUIBasedOnRestriction() {
        // An active holiday schedule counts as a gateway restriction.
        boolean isGatewayRestricted = DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules();

        isGasSafetyRestricted = GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted();
        // The gas-safety flag is stored first, so the adapter and later refreshes use the current
        // value.
        systemDevicesAdapter.setDevices(Devices.getAllDevices(false), isGasSafetyRestricted);
        // There are three outcomes. If gas safety is restricted, generate-pin stays enabled but
        // advanced setup is disabled. If only the holiday schedule applies, both are disabled. If
        // neither applies, both are enabled. Disabled means a grey heading and a null click
        // listener.
        if (isGatewayRestricted || isGasSafetyRestricted) {
            if (isGasSafetyRestricted) {
                TextView tvGenerateAccessPinHeading = (TextView) findViewById(R.id.tv_generate_access_pin);
                tvGenerateAccessPinHeading.setTextColor(getResources().getColor(R.color.text_color_heading));
                ll_generate_access_pin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SystemDeviceListActivity.this, GenerateAccessPinActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                ll_generate_access_pin.setOnClickListener(null);
                TextView tvGenerateAccessPinHeading = (TextView) findViewById(R.id.tv_generate_access_pin);
                tvGenerateAccessPinHeading.setTextColor(getResources().getColor(R.color.text_grey_disabled));
            }

            TextView tvAdvanceSetupHeading = (TextView) findViewById(R.id.tv_advance_setup);
            tvAdvanceSetupHeading.setTextColor(getResources().getColor(R.color.text_grey_disabled));
            // With its listener cleared, the row stays visible but a tap has no effect.
            ll_advance_setup.setOnClickListener(null);

        } else {
            TextView tvGenerateAccessPinHeading = (TextView) findViewById(R.id.tv_generate_access_pin);
            tvGenerateAccessPinHeading.setTextColor(getResources().getColor(R.color.text_color_heading));
            TextView tvAdvanceSetupHeading = (TextView) findViewById(R.id.tv_advance_setup);
            tvAdvanceSetupHeading.setTextColor(getResources().getColor(R.color.text_color_heading));
            ll_generate_access_pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SystemDeviceListActivity.this, GenerateAccessPinActivity.class);
                    startActivity(intent);
                }
            });

            ll_advance_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SystemDeviceListActivity.this, AdvanceSetupActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications arrive as string keys; null or non-string data is ignored by both checks.
        if (data != null && data instanceof String) {
            if (DashboardController.onPhysicalDeviceAddedSubscriptionKey.equals(data.toString())
                    || DashboardController.onPhysicalDeviceRemovedSubscriptionKey.equals(data.toString())
                    || DashboardController.onPhysicalDeviceResetSubscriptionKey.equals(data.toString())
                    || DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey.equals(data.toString())) {
                // Device add, remove, reset and detail-update events only reload the list, keeping
                // the cached gas-safety flag.
                systemDevicesAdapter.setDevices(Devices.getAllDevices(false), isGasSafetyRestricted);
            }
        }
        if (data != null && data instanceof String) {

            if (DashboardController.onOnGasSafetyStatusChangedKey.equals(data.toString())
                    || DashboardController.onActiveScheduleChangeSubscriptionKey.equals(data.toString())) {
                // Gas-safety and active-schedule changes re-evaluate the restrictions, which also
                // reloads the list. The role and pin-based visibility set in onPostResume is not
                // recomputed here.
                updateUIBasedOnRestriction();
            }
        }
    }
}
