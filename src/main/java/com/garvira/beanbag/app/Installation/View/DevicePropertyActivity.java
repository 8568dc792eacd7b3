/*
 * Shows one device's stored properties and lets a user with full access rename it, change its
 * location and, for some device types, set an extra attribute. onResume picks a data source (fetch
 * all attributes from the gateway during installation, fetch a signal level, or read what is
 * already stored), and each path ends in refreshData, which fills the views and shows or hides
 * rows by device type. For the gateway device it shows the time zone and a clock that a
 * minute-tick receiver keeps current. It also lets the user pick a new zone and sends it to the
 * gateway. As an Observer it reacts to dashboard subscription keys and to the results of
 * time-setting and device-update requests, refreshing the screen or closing it.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.BatteryStatus;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.TimeZoneEntity;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;
import com.garvira.beanbag.app.Installation.Controller.TimeZoneController;
import com.garvira.beanbag.app.Installation.Controller.UpdateDeviceDetailController;
import com.garvira.beanbag.app.Installation.Model.Appliance;
import com.garvira.beanbag.app.Installation.Model.DeviceLocationType;
import com.garvira.beanbag.app.Installation.ViewModel.GatewayTimeSettingViewModel;
import com.garvira.beanbag.app.Installation.ViewModel.UpdateDeviceViewModel;
import com.garvira.beanbag.app.WelcomeJourney.Controller.WLANController;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity implements an User interface for displaying device details and updating details.
 */

public class DevicePropertyActivity extends BaseActivity implements Observer {

    // Debug log TAG
    private static final String LOG_TAG = "DevicePropertyActivity";
    // Extra keys
    private static final String STATE_INTENT_EXTRAS = "extras";
    /**
     * Physical device id read from the "PDI" extra; -1 means none was given, and refreshData then
     * loads nothing because it needs a value above zero.
     */
    int deviceId = -1;
    /**
     * Device type value copied from the loaded DeviceDetail in refreshData; it stays -1 until
     * then, so update() ignores dashboard events that arrive before the first load.
     */
    int deviceUId = -1;
    /**
     * Read from the "reping_is_allowed" extra and defaults to true; it is one of the four
     * conditions that must all hold for the re-ping row to be shown.
     */
    boolean reping_allowed = true;
    /**
     * Read from the "installation_in_progress" extra. It picks the data source in onResume, the
     * theme flag, the gateway time-zone lookup, and whether the dashboard observer is attached at
     * all.
     */
    boolean installation_in_progress = false;
    /**
     * Created once on the first onResume and then reused; it is registered on every resume and
     * unregistered on every pause, so it only ticks while the screen is in the foreground.
     */
    BroadcastReceiver _broadcastReceiver = null;
    /**
     * Value views filled by refreshData; their label views are local to onCreate because only
     * their typeface is set.
     */
    private TextView tv_device_name_value, tv_device_location_value, tv_additional_attribute_value, tv_signal_strength_value,
            tv_operational_status_value, tv_firmware_version_value, tv_device_serial_value, tv_area_space_value, tv_battery_status_value;
    private TextView tv_current_time_value;
    private EditText etDeviceName;
    private TextView tv_time_zone_value;
    /**
     * Rows, together with the separators below, that refreshData shows or hides according to the
     * device type.
     */
    private LinearLayout rl_current_time, rl_signal_strength;
    private LinearLayout rl_operational_status, rl_area_space;
    private LinearLayout rl_time_zone;
    private LinearLayout rl_battery_status;
    private LinearLayout rl_re_ping_device;
    private View v_re_ping_separator, v_time_zone_separator, v_signal_strength_separator, v_area_space_separator;

    /**
     * Menu instance to refer later
     */
    private Menu menu;

    /**
     * Tappable image view to display extra information about operational status. Visible only when there is a failed HAN interaction.
     */
    private ImageView iv_operation_status_info;

    /**
     * Flag to indicate if the device can be modified
     */
    private boolean isEditMode = false;

    /**
     * GatewaySettingsController instance
     */
    private GatewaySettingsController controller;

    /**
     * ViewModel to get time setting data
     */
    private GatewayTimeSettingViewModel viewModel;
    /**
     * TimeZoneController instance
     */
    private TimeZoneController timeZoneController;
    /**
     * Holds the newly selected zone id form the zone list
     */
    private String newZoneId;
    /**
     * Holds the current zone id
     */
    private String zoneId;

    /**
     * holds the device object to work with
     */
    private DeviceDetail deviceDetail = null;

    /**
     * Flag to indicate if the user has full access to the general property settings
     */
    private boolean userHasAllAccessLevel = false;

    /**
     * Flag to indicate if the gateway is under holiday mode
     */
    private boolean isHolidayModeActive = false;

    /**
     * Flag to indicate if the user should be restricted from performing most of his task
     */
    private boolean isGasSafetyRestricted = false;

    /**
     * Bundle of extras
     */
    private Bundle extras;

    /**
     * Reads the launch extras, sets the theme flag and inflates the layout, then caches
     * controllers, the access level and every view used later. Data loading is left to onResume so
     * it runs again each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find the Extras
        extras = getIntent().getExtras();
        // Lookup extras from other bundle if there is no extras in intent.
        if (extras == null && savedInstanceState != null) {
            // When the intent carries no extras, falls back to the copy that onSaveInstanceState
            // stored, so the device id survives the activity being recreated.
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }
        // Reset before parsing so that a missing "PDI" key leaves the id at -1 rather than at a
        // leftover value.
        deviceId = -1;
        if (extras == null) {
            // Without extras the user gets an error alert, but setup still continues with deviceId
            // at -1 and no device details will be shown.
            showInfoAlert(R.string.ERROR_UNKNOWN, null);
        } else {
            if (extras.containsKey("PDI")) {
                deviceId = extras.getInt("PDI", -1);
            }

            if (extras.containsKey("reping_is_allowed")) {
                // Each flag is read only when its key is present, so an absent key keeps the field
                // initialiser (true for re-ping, false for installation).
                reping_allowed = extras.getBoolean("reping_is_allowed", true);
            }
            if (extras.containsKey("installation_in_progress")) {
                installation_in_progress = extras.getBoolean("installation_in_progress", false);
            }
        }
        // Set before setContentView and again in onResume, so the theme choice follows the
        // installation flag each time the activity is created or shown.
        isRequiredTheme = !installation_in_progress;
        // The layout must be inflated before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.activity_device_property);

        setupActionBar();

        // Full access to the general property settings process is needed for editing the time zone
        // and for showing the re-ping row; refreshData reads this again so later changes are
        // picked up.
        userHasAllAccessLevel = UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) == AccessLevel.All;

        // Get the Controller instance for handling the business logic.
        timeZoneController = TimeZoneController.getInstance();
        //Get instance of GatewaySettingsController
        controller = new GatewaySettingsController(this, getCallback());
        //Get setting data model
        viewModel = controller.getTimeSettingViewModel();

        // Each property repeats one pattern: the label view gets the medium face and the value
        // view, kept in a field, gets the regular face.
        TextView tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_name.setTypeface(getBBApplication().getRobotoMedium());
        tv_device_name_value = (TextView) findViewById(R.id.tv_device_name_value);
        tv_device_name_value.setTypeface(getBBApplication().getRobotoRegular());
        // The edit field shares the name row with tv_device_name_value; edit mode hides the text
        // view and shows this field.
        etDeviceName = (EditText) findViewById(R.id.et_device_name_value);

        TextView tv_device_location = (TextView) findViewById(R.id.tv_device_location);
        tv_device_location.setTypeface(getBBApplication().getRobotoMedium());
        tv_device_location_value = (TextView) findViewById(R.id.tv_device_location_value);
        tv_device_location_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_additional_attribute = (TextView) findViewById(R.id.tv_additional_attribute);
        tv_additional_attribute.setTypeface(getBBApplication().getRobotoMedium());
        tv_additional_attribute_value = (TextView) findViewById(R.id.tv_additional_attribute_value);
        tv_additional_attribute_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_device_serial = (TextView) findViewById(R.id.tv_device_serial);
        tv_device_serial.setTypeface(getBBApplication().getRobotoMedium());
        tv_device_serial_value = (TextView) findViewById(R.id.tv_device_serial_value);
        tv_device_serial_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_area_space = (TextView) findViewById(R.id.tv_area_space);
        tv_area_space.setTypeface(getBBApplication().getRobotoMedium());
        tv_area_space_value = (TextView) findViewById(R.id.tv_area_space_value);
        tv_area_space_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_re_ping = (TextView) findViewById(R.id.tv_re_ping);
        tv_re_ping.setTypeface(getBBApplication().getRobotoMedium());

        TextView tv_signal_strength = (TextView) findViewById(R.id.tv_signal_strength);
        tv_signal_strength.setTypeface(getBBApplication().getRobotoMedium());
        tv_signal_strength_value = (TextView) findViewById(R.id.tv_signal_strength_value);
        tv_signal_strength_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_operational_status = (TextView) findViewById(R.id.tv_operational_status);
        tv_operational_status.setTypeface(getBBApplication().getRobotoMedium());
        tv_operational_status_value = (TextView) findViewById(R.id.tv_operational_status_value);
        tv_operational_status_value.setTypeface(getBBApplication().getRobotoRegular());

        // Starts in its layout state; refreshData makes it visible only when the device reports
        // HAN failures with other devices.
        iv_operation_status_info = (ImageView) findViewById(R.id.iv_operation_status_info);

        TextView tv_battery_status = (TextView) findViewById(R.id.tv_battery_status);
        tv_battery_status.setTypeface(getBBApplication().getRobotoMedium());
        tv_battery_status_value = (TextView) findViewById(R.id.tv_battery_status_value);
        tv_battery_status_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_time_zone_title = (TextView) findViewById(R.id.tv_time_zone);
        tv_time_zone_title.setTypeface(getBBApplication().getRobotoMedium());

        tv_time_zone_value = (TextView) findViewById(R.id.tv_time_zone_value);
        tv_time_zone_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_current_time_title = (TextView) findViewById(R.id.tv_current_time);
        tv_current_time_title.setTypeface(getBBApplication().getRobotoMedium());

        tv_current_time_value = (TextView) findViewById(R.id.tv_current_time_value);
        tv_current_time_value.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        tv_firmware_version.setTypeface(getBBApplication().getRobotoMedium());
        tv_firmware_version_value = (TextView) findViewById(R.id.tv_firmware_version_value);
        tv_firmware_version_value.setTypeface(getBBApplication().getRobotoRegular());

        // Rows and their top separators are kept so that refreshData and the two attribute helpers
        // can switch whole sections per device type.
        v_area_space_separator = findViewById(R.id.v_area_space_separator_top);
        rl_area_space = (LinearLayout) findViewById(R.id.rl_area_space);
        v_signal_strength_separator = findViewById(R.id.v_signal_strength_separator_top);
        rl_signal_strength = (LinearLayout) findViewById(R.id.rl_signal_strength);
        rl_operational_status = (LinearLayout) findViewById(R.id.rl_operational_status);
        rl_battery_status = (LinearLayout) findViewById(R.id.rl_battery_status);
        v_time_zone_separator = findViewById(R.id.v_time_zone_separator_top);
        rl_time_zone = (LinearLayout) findViewById(R.id.rl_time_zone);
        rl_current_time = (LinearLayout) findViewById(R.id.rl_current_time);
        v_re_ping_separator = findViewById(R.id.v_re_ping_separator_top);
        rl_re_ping_device = (LinearLayout) findViewById(R.id.rl_re_ping);

        // Keeps the keyboard closed on entry even though the screen contains an EditText.
        hideSoftKeypad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the launch extras so that onCreate can recover the device id and flags after
        // recreation.
        outState.putBundle(STATE_INTENT_EXTRAS, extras);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isRequiredTheme = !installation_in_progress;

        if (_broadcastReceiver == null) {
            _broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Only the time-tick action is registered, so each tick (one per minute)
                    // recomputes the clock from the stored zone id; with no zone id yet the time
                    // text is cleared.
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        if (!TextUtils.isEmpty(zoneId)) {
                            updateTimeZoneAndTimeValues(zoneId);
                        } else {
                            tv_current_time_value.setText("");
                        }
                    }
                }
            };
        }

        // Registered on every resume and paired with the unregister in onPause; registering
        // without that pairing would leak the receiver.
        registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Three cases: during installation a device id above 1 fetches all attributes from the
        // gateway; outside installation id 1 fetches the station-mode signal level; anything else,
        // for example id 5 outside installation, just redraws from stored data. Every path ends in
        // refreshData.
        if (installation_in_progress && deviceId > 1) {
            //get ATTRIBUTES
            requestDeviceParameterDetails(deviceId);
        } else if (!installation_in_progress && deviceId == 1) {
            getStationModeSignalLevel(deviceId);
        } else {
            //already live data stored in db
            refreshData();
        }

        if (!installation_in_progress) {
            // The observer is added on every resume and removed in onPause, so update() only sees
            // dashboard events while the screen is visible.
            DashboardController.getInstance(this, getCallback()).getDashboardViewModel().addObserver(this);
            // Starts gateway communication through the shared dashboard controller so that
            // subscription events can reach update().
            DashboardController.getInstance(this, getCallback()).startGatewayCommunication();
        }
    }

    /**
     * Method to refresh data.
     */
    private void refreshData() {
        // Runs on the UI thread because it is called from request callbacks and from update(),
        // which may arrive on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The holiday, gas-safety and access flags are re-read on each refresh, so the
                // time-zone click handler and the re-ping row follow the current state rather than
                // the state at creation.
                isHolidayModeActive = DashboardController.getInstance(DevicePropertyActivity.this, getCallback()).checkHolidayScheduleInActiveSchedules();
                isGasSafetyRestricted = GasSafetyController.getInstance(DevicePropertyActivity.this, getCallback()).isGasSafetyRestricted();
                userHasAllAccessLevel = UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) == AccessLevel.All;

                if (deviceId > 0) {
                    //get device details
                    deviceDetail = Devices.getDevice(deviceId);
                    if (deviceDetail != null) {
                        // With an empty name only the text view gets the placeholder, and the edit
                        // field keeps whatever it held, so edit mode starts from an empty or
                        // earlier value.
                        if (TextUtils.isEmpty(deviceDetail.getName())) {
                            tv_device_name_value.setText(R.string.not_specified);
                        } else {
                            etDeviceName.setText(deviceDetail.getName());
                            tv_device_name_value.setText(deviceDetail.getName());
                        }

                        // Missing location and additional attribute are shown as the not-specified
                        // text; the save path later turns the location placeholder back into an
                        // empty string.
                        String locationText = deviceDetail.getDescription();
                        if (TextUtils.isEmpty(locationText)) {
                            locationText = getString(R.string.not_specified);
                        }
                        tv_device_location_value.setText(locationText);

                        String additionalAttributeValue = deviceDetail.getAdditionalAttribute();
                        if (TextUtils.isEmpty(additionalAttributeValue)) {
                            additionalAttributeValue = getString(R.string.not_specified);
                        }
                        tv_additional_attribute_value.setText(additionalAttributeValue);

                        tv_device_serial_value.setText(deviceDetail.getSerialNumber());

                        // Signal status and HAN state are enum-like values that render their own
                        // localised text with this context.
                        tv_signal_strength_value.setText(deviceDetail.getSignalStatus().toString(DevicePropertyActivity.this));
                        tv_operational_status_value.setText(deviceDetail.getHanState().toString(DevicePropertyActivity.this));

                        //"Devices failing to report installation ..." message will be shown when
                        // any device (except gateway) fails to communicate with any other device
                        // in the HAN network.
                        if (deviceDetail.getHanFailureWithDeviceNames().length > 0) {
                            // The info icon and a click handler on the whole status row are set
                            // together, and the else branch clears both, so a device that recovers
                            // no longer opens the failure dialog.
                            iv_operation_status_info.setVisibility(View.VISIBLE);
                            rl_operational_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String deviceNames;
                                    // Builds the list of failing device names for the message. For
                                    // one name, a single-device string; for two, the many-devices
                                    // string with both; for three or more, all but the last joined
                                    // by commas and then the last one.
                                    switch (deviceDetail.getHanFailureWithDeviceNames().length) {
                                        case 1:
                                            deviceNames = getString(R.string.han_failure_with_one_device, deviceDetail.getHanFailureWithDeviceNames()[0]);
                                            break;
                                        case 2:
                                            deviceNames = getString(R.string.han_failure_with_many_devices, deviceDetail.getHanFailureWithDeviceNames()[0], deviceDetail.getHanFailureWithDeviceNames()[1]);
                                            break;
                                        default:
                                            String[] names = deviceDetail.getHanFailureWithDeviceNames();
                                            String lastDevicename = names[names.length - 1];
                                            String combinedNames = TextUtils.join(", ", names);
                                            // Worked example: names A, B, C join to "A, B, C"; the
                                            // last comma is at index 4, so the first part is "A,
                                            // B" and the last name is "C", giving the two
                                            // arguments of the many-devices string.
                                            String firstSetOfNames = combinedNames.substring(0, combinedNames.lastIndexOf(","));
                                            deviceNames = getString(R.string.han_failure_with_many_devices, firstSetOfNames, lastDevicename);
                                            break;
                                    }
                                    showInfoAlert(deviceNames, null);
                                }
                            });
                        } else {
                            iv_operation_status_info.setVisibility(View.GONE);
                            rl_operational_status.setOnClickListener(null);
                        }

                        tv_firmware_version_value.setText(deviceDetail.getFirmwareVersion());

                        // Low battery status wins over the level. Otherwise a positive level such
                        // as 75 shows "75%", and 0 or less shows the not-available text.
                        if (deviceDetail.getBatteryStatus() == BatteryStatus.Low.getValue()) {
                            tv_battery_status_value.setText(getString(R.string.Low_battery_status));
                        } else {
                            if (deviceDetail.getBatteryLevel() > 0) {
                                tv_battery_status_value.setText(Integer.toString(deviceDetail.getBatteryLevel()) + "%");
                            } else {
                                tv_battery_status_value.setText(R.string.not_available);
                            }
                        }

                        //set Re ping device
                        rl_re_ping_device.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click posts the navigation to the UI thread queue; the click
                                // listener itself already runs on that thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        performSystemCheckForDevice();
                                    }
                                });
                            }
                        });

                        // Every later branch, the dashboard filtering in update() and the
                        // attribute choices in edit mode depend on this value.
                        deviceUId = deviceDetail.getUId();

                        // The gateway shows time zone and current time instead of area, signal,
                        // operational status, battery and re-ping.
                        if (deviceUId == DeviceType.Gateway.getValue()) {
                            //hide area andspace in case of HUB
                            v_area_space_separator.setVisibility(View.GONE);
                            rl_area_space.setVisibility(View.GONE);
                            v_signal_strength_separator.setVisibility(View.GONE);

                            rl_signal_strength.setVisibility(View.GONE);
                            rl_operational_status.setVisibility(View.GONE);

                            rl_battery_status.setVisibility(View.GONE);

                            v_time_zone_separator.setVisibility(View.VISIBLE);
                            rl_time_zone.setVisibility(View.VISIBLE);
                            rl_current_time.setVisibility(View.VISIBLE);
                            v_re_ping_separator.setVisibility(View.GONE);
                            rl_re_ping_device.setVisibility(View.GONE);

                            // update the timezone and current time details.
                            if (installation_in_progress) {
                                // The spinner opened here is closed by updateTimeZoneAndTimeValues
                                // on success or by the failure handler, which also closes the
                                // screen once its alert is dismissed.
                                showProgress();
                                timeZoneController.getGatewayTimeZone(new ICallback() {
                                    @Override
                                    public void onSuccess(long requestId, final Object result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The callback result is used as a zone id string
                                                // and is then matched against the known zone list.
                                                updateTimeZoneAndTimeValues(result.toString());
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(long requestId, final int errorResponseType, final String serverMessage, JSONObject responseJSON) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress();
                                                showInfoAlert(serverMessage, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        DevicePropertyActivity.this.finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Outside installation the zone comes from the time zone the
                                // application already holds for the current gateway, with no
                                // request.
                                updateTimeZoneAndTimeValues(BBApplication.currentGatewayTimeZone().getID());
                            }

                            // Zone changes need full access and must not be blocked by holiday
                            // mode or by the gas-safety restriction; otherwise the row's click
                            // handler is removed.
                            if (userHasAllAccessLevel && !isHolidayModeActive && !isGasSafetyRestricted) {
                                rl_time_zone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clears any earlier choice, then opens the zone list
                                        // preselected with the current zone. The chosen value
                                        // comes back through onActivityResult under the same
                                        // "timezonevalue" key.
                                        newZoneId = "";
                                        Intent intent = new Intent(DevicePropertyActivity.this, TimeZoneListActivity.class)
                                                .putExtra("timezonevalue", zoneId)
                                                .putExtra("installation_in_progress", installation_in_progress);
                                        startActivityForResult(intent, 100);
                                    }
                                });
                            } else {
                                rl_time_zone.setOnClickListener(null);
                            }
                        }
                        // For Relay
                        else if (deviceUId == DeviceType.IntelligentRelay.getValue() || deviceUId == DeviceType.IntelligentRelay_S0.getValue()) {
                            // Relays use the mains-powered layout: operational status and re-ping,
                            // with no battery row.
                            setMainsPoweredDeviceAttributes();
                        }
                        // For Smart Plug
                        else if (deviceUId == DeviceType.SmartPlug301.getValue()) {
                            //Visibility of Appliances in Settings based on the firmware version
                            if (StringUtility.isNewInterfaceSupported(Constants.UPDATE_DEVICE_DETAIL_FW_VERSION)) {
                                // On SmartPlug301 the appliance row appears only when the gateway
                                // firmware supports the update interface that carries the extra
                                // attribute; SmartPlug302 below shows it in every case.
                                findViewById(R.id.rl_additional_attribute_control).setVisibility(View.VISIBLE);
                            }

                            TextView tv_additional_attribute_title = (TextView) findViewById(R.id.tv_additional_attribute);
                            tv_additional_attribute_title.setText(DevicePropertyActivity.this.getString(R.string.appliances_control));
                            setMainsPoweredDeviceAttributes();
                        } else if (deviceUId == DeviceType.SmartPlug302.getValue()) {
                            findViewById(R.id.rl_additional_attribute_control).setVisibility(View.VISIBLE);

                            TextView tv_additional_attribute_title = (TextView) findViewById(R.id.tv_additional_attribute);
                            tv_additional_attribute_title.setText(DevicePropertyActivity.this.getString(R.string.appliances_control));
                            setMainsPoweredDeviceAttributes();
                        }
                        // Thermostat.
                        else if (deviceUId == DeviceType.SetPointDevice.getValue() || deviceUId == DeviceType.SetPointDevice_S0.getValue()) {
                            // The helper hides the area row, so it has to run before the line that
                            // shows it again; in the reverse order thermostats would lose their
                            // area.
                            setBatteryPoweredAttribute();
                            rl_area_space.setVisibility(View.VISIBLE);

                            List<AreaDeviceModel> deviceList = AreaDeviceModel.getAreaByDeviceId(deviceId);

                            // Only the first area linked to the device is displayed; with no link
                            // the area value keeps its layout text.
                            if (deviceList.size() > 0) {
                                int areaid = deviceList.get(0).AreaId;
                                String parentName = Area.getAreaNameByID(areaid);
                                List<Area> areaList = Area.getAreaListByParentID(areaid);

                                tv_area_space_value.setText(parentName);
                            }

                        }
                        //For TemperatureAndHumiditySensor, COSensor, SmokeSensor, Door Window, Motion and Flood sensor.

                        else if (deviceUId == DeviceType.TemperatureAndHumiditySensor.getValue() || deviceUId == DeviceType.COSensor.getValue()
                                || deviceUId == DeviceType.SmokeSensor.getValue() || deviceUId == DeviceType.DoorWindowSensor.getValue()
                                || deviceUId == DeviceType.MotionSensor.getValue() || deviceUId == DeviceType.FloodSensor.getValue()) {
                            // These sensors never show area and use the battery-powered layout.
                            rl_area_space.setVisibility(View.GONE);

                            // Door/window sensors reuse the additional-attribute row, retitled
                            // "mounted on", and are edited in edit mode with Door or Window as the
                            // choices.
                            if (deviceUId == DeviceType.DoorWindowSensor.getValue()) {
                                findViewById(R.id.rl_additional_attribute_control).setVisibility(View.VISIBLE);

                                TextView tv_additional_attribute_title = (TextView) findViewById(R.id.tv_additional_attribute);
                                tv_additional_attribute_title.setText(DevicePropertyActivity.this.getString(R.string.mounted_on));
                            }

                            setBatteryPoweredAttribute();
                        }
                    }
                }
                // Runs even when no device was loaded, so the signal value never remains blank.
                if (TextUtils.isEmpty(tv_signal_strength_value.getText().toString().trim())) {
                    tv_signal_strength_value.setText(getString(R.string.not_available));
                }
            }
        });

    }

    @Override
    public void onPause() {
        if (!installation_in_progress) {
            DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
        }
        if (_broadcastReceiver != null) {
            unregisterReceiver(_broadcastReceiver);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned OK result is treated as a zone-list answer. A confirmation is asked only
        // when the picked zone differs from the one on screen, so picking the current zone changes
        // nothing.
        if (resultCode == RESULT_OK) {
            newZoneId = data.getExtras().getString("timezonevalue");
            if (!zoneId.equals(newZoneId)) {
                // Confirmation to set time zone.
                confirmToSetTimeZoneInGateway();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Update for Set Time Settings
        if (observable instanceof GatewayTimeSettingViewModel) {

            // Replaces the field with the notifying instance, so later calls such as
            // deleteObserver in the cancel handler act on that same model.
            viewModel = (GatewayTimeSettingViewModel) observable;
            switch (viewModel.status) {
                // An acknowledgement only closes the open alert; the request stays observed until
                // Success or Error.
                case Acknowledgement:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAlert();
                        }
                    });
                    break;
                case Success:
                    // The observer is removed on a final status, so a single zone change is
                    // handled only once.
                    viewModel.deleteObserver(this);
                    if (BBApplication.getCurrentGateway() != null) {
                        // Fires the set-time-zone subscription, which in turn makes the gateway
                        // branch of update() refresh this screen.
                        DashboardController.getInstance(this, getCallback()).setOnSetTimeZoneSubscription();
                        BBLogger.debug(LOG_TAG, "Synchronised in update --");
                        // Marks the current gateway's data as not synchronised after the zone
                        // change.
                        BBApplication.currentGatewayDataSynchronised = false;
                        // update the timezone id in the gateway entity for the currently logged in gateway
                        if (!BBApplication.getCurrentGateway().timeZoneId.equals(newZoneId)) {
                            BBApplication.getCurrentGateway().timeZoneId = newZoneId;
                            // save it to local db.
                            BBApplication.getCurrentGateway().saveToDB();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAlert();
                            // Redraws the zone text and the clock from the newly applied zone.
                            updateTimeZoneAndTimeValues(newZoneId);
                        }
                    });
                    break;
                case Error:
                    viewModel.deleteObserver(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // The error text comes from the view model's data.
                            showInfoAlert(viewModel.getData().toString(), null);

                        }
                    });
                    break;
            }
        } else if (observable instanceof DashboardViewModel) {
            // Dashboard notifications carry a subscription key string, and any other payload is
            // ignored.
            if (data != null && data instanceof String) {
                // Ignores events until refreshData has loaded a device and set its type value.
                if (deviceUId > 0) {
                    //Updating UI based on the subscriptions triggered from DashboardViewModel
                    if (deviceUId == DeviceType.Gateway.getValue()) {
                        // The gateway screen reacts to device-detail updates and time-zone changes
                        // only.
                        if (DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey.equals(data.toString()) || DashboardController.onSetTimeZoneSubscriptionKey.equals(data.toString())) {
                            refreshData();
                        }

                    } else if (isMainsPoweredDevice(deviceUId)) {

                        // Mains-powered devices also react to HAN state changes, since operational
                        // status is shown for them.
                        if (DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey.equals(data.toString()) ||
                                DashboardController.onPhysicalDeviceHANStateChangedSubscriptionKey.equals(data.toString())) {
                            refreshData();
                        }
                    } else {
                        // Any other device type is handled as battery powered, so low-battery and
                        // battery-level events are added to the list.
                        if (DashboardController.onLowBatteryAlertNotificationSubscriptionKey.equals(data.toString()) ||
                                DashboardController.onBatteryLevelChangedNotificationSubscriptionKey.equals(data.toString()) ||
                                DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey.equals(data.toString()) ||
                                DashboardController.onPhysicalDeviceHANStateChangedSubscriptionKey.equals(data.toString())) {
                            refreshData();
                        }
                    }
                }
            }
        } else if (observable instanceof UpdateDeviceViewModel) {
            // The local variable shadows the time-setting field; only this update model is used in
            // this branch.
            UpdateDeviceViewModel viewModel = (UpdateDeviceViewModel) observable;
            if (viewModel.status == CallStatus.Success) {
                viewModel.deleteObserver(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Broadcasts the detail update to other observers before closing, so other
                        // screens can refresh with the new name and location.
                        DashboardController.getInstance(DevicePropertyActivity.this, null).setOnPhysicalDeviceDetailUpdatedSubscription();
                        DevicePropertyActivity.this.finish();
                    }
                });
            } else if (viewModel.status == CallStatus.Error) {
                viewModel.deleteObserver(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Shows the notification's data as the error text and keeps edit mode
                        // active so the user can retry.
                        showInfoAlert(data.toString(), null);
                    }
                });
            }
        }
    }


    /**
     * Method to confirm the user to set newly selected time zone value
     */
    private void confirmToSetTimeZoneInGateway() {
        // Yes sends the zone to the gateway; No clears newZoneId so that no pending choice is left
        // behind.
        showAlert("", getString(R.string.confirm_time_zone_change, newZoneId),
                getString(R.string.action_yes_change), getString(R.string.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTimeZoneInGateway();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newZoneId = "";
                    }
                }, null, true);
    }

    /**
     * Method to set newly selected time zone to gateway
     */
    private void setTimeZoneInGateway() {
        // Cancelling the spinner unsubscribes from the time-setting model so that a late reply
        // cannot update the screen, then reports that the gateway did not respond.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                viewModel.deleteObserver(DevicePropertyActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                    }
                });
            }
        });
        // The observer is added before the request is sent so that a fast reply cannot be missed;
        // update() removes it again on Success or Error.
        viewModel.addObserver(this);
        // Sends only the new zone id; the result arrives in update() through the time-setting view
        // model.
        controller.setTimeSettings(newZoneId, false);
    }

    /**
     * Method to update time zone and current time details.
     *
     * @param timeZoneId
     */
    private void updateTimeZoneAndTimeValues(String timeZoneId) {

        // Resolves the zone to display, sets the zone text and the clock, and closes any progress
        // spinner. It is called on each minute tick and after every zone lookup or change.
        ArrayList<TimeZoneEntity> timeZoneList = TimeZoneController.getInstance().getTimeZoneList();

        // zoneId is only set on an exact match; without one it keeps its previous value, which the
        // fallbacks below may replace.
        for (final TimeZoneEntity entity : timeZoneList) {
            if (entity.getTimeZoneID().equals(timeZoneId)) {
                zoneId = entity.getTimeZoneID();
                break;
            }
        }

        // Fallbacks: with a non-empty list and still no zone, the first entry is used; with an
        // empty list the given id is taken as is. For example, an unknown id on a first call shows
        // the first listed zone.
        if (TextUtils.isEmpty(zoneId) && timeZoneList.size() > 0) {
            zoneId = timeZoneList.get(0).getTimeZoneID();
        } else if (timeZoneList.size() <= 0) {
            zoneId = timeZoneId;
        }

        //set the timezone value
        TimeZoneEntity entity = TimeZoneController.getTimeZoneEntity(zoneId);
        if (entity != null) {
            // Builds two lines: the zone's display value, then its id in brackets on the next
            // line.
            String timeZoneValue = entity.getTimeZoneValue() + "\n" + "(" + entity.getTimeZoneID() + ")";
            tv_time_zone_value.setText(timeZoneValue);
        } else {
            // When no entity matches, the raw id is shown instead of an empty field.
            tv_time_zone_value.setText(zoneId);
        }

        //get the current time as per the zone id
        String timeFormat = DateFormat.is24HourFormat(this) ? getString(R.string.time_format_24hrs) : getString(R.string.time_format);
        tv_current_time_value.setText(StringUtility.getTimeWithTimeZone(this, zoneId, timeFormat));
        // Closes the spinner opened by the gateway time-zone request or by setTimeZoneInGateway;
        // on other paths it has no spinner to close.
        hideProgress();
    }

    /**
     * Method to re-ping the device
     */
    private void performSystemCheckForDevice() {
        // Opens the system status screen; no device id is passed in the intent.
        Intent intent = new Intent(this, SystemStatusActivity.class);
        startActivity(intent);
    }

    /**
     * Method to get station mode signal level
     *
     * @param deviceId
     */
    private void getStationModeSignalLevel(int deviceId) {
        // Both outcomes close the spinner and refresh, so a failed signal-level call still shows
        // the stored details.
        showProgress();
        WLANController.getInstance(this, getCallback()).getStationModeSignalLevel(new ICallback() {
            @Override
            public void onSuccess(long requestId, Object result) {
                hideProgress();
                refreshData();
            }

            @Override
            public void onFailure(long requestId, int errorResponseType, String errorMessage, JSONObject errorObject) {
                hideProgress();
                refreshData();
            }
        }, deviceId);
    }

    /**
     * Fetch all attributes for the given device ID
     *
     * @param deviceId
     */
    public void requestDeviceParameterDetails(final int deviceId) {
        // Fetches all attribute values for the device from the gateway and replaces the stored
        // attribute rows for it. Success or failure both end in refreshData, so the screen is
        // drawn even when the call fails.
        showProgress();
        Object[] params = {deviceId};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.GetPhysicalDeviceAllAttributeValues
                .getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())),
                params, new ICallback() {

                    @Override
                    public void onSuccess(long macId, Object dataObject) {
                        try {
                            // Stored attributes for the device are removed before parsing begins;
                            // new rows are then saved only when the answering MAC id matches the
                            // current gateway.
                            PhysicalDeviceAttributeDetails.deleteByDeviceId(deviceId);
                            // The result is converted to JSON with Gson and read back as an array,
                            // so each element can be mapped to a PhysicalDeviceAttributeDetails
                            // row.
                            JSONArray list = new JSONArray(StringUtility.getGson().toJson(dataObject));
                            if (list.length() > 0) {
                                if (macId == BBApplication.get().getGatewayMacId()) {
                                    for (int i = 0; i < list.length(); i++) {
                                        PhysicalDeviceAttributeDetails attributeDetails =
                                                StringUtility.getGson().fromJson(
                                                        list.get(i).toString(), PhysicalDeviceAttributeDetails.class);
                                        attributeDetails.saveToDB();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged; the progress spinner is still closed
                            // and the screen refreshed from what is stored.
                            e.printStackTrace();
                        }
                        hideProgress();
                        refreshData();

                    }

                    @Override
                    public void onFailure(long macId, int errorResponseType, String serverMessage, JSONObject responseJSON) {
                        // On failure the screen is still refreshed from stored data, and then the
                        // server message is shown.
                        hideProgress();
                        refreshData();
                        showInfoAlert(serverMessage, null);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in a field so that the edit item's title can switch to "done" when edit
        // mode starts.
        getMenuInflater().inflate(R.menu.menu_edit_mode, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /**
         * Edit option click handling
         */
        if (item.getItemId() == R.id.action_edit) {
            // Activate edit mode
            if (!isEditMode) {
                // Swaps the name text view for the edit field and makes location, plus the extra
                // attribute when its row is visible, selectable from lists.
                isEditMode = true;
                // set up UI details for editing properties - device name, location and additional attribute
                tv_device_name_value.setVisibility(View.GONE);
                etDeviceName.setVisibility(View.VISIBLE);
                tv_device_location_value.setTextColor(getResources().getColor(R.color.text_color_heading));
                tv_device_location_value.setTextColor(Color.BLACK);
                // The location choices are fixed when edit mode starts; a selection only changes
                // the view text and is read back when saving.
                final String[] locTypeNames = DeviceLocationType.getAllTypeNames().toArray(new String[0]);

                tv_device_location_value.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showAlertForItemSelection(R.string.device_location, locTypeNames,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // An index outside the list resets the text to the select
                                        // prompt instead of indexing the array.
                                        if (which >= 0 && which < locTypeNames.length) {
                                            tv_device_location_value.setText(locTypeNames[which]);
                                        } else {
                                            tv_device_location_value.setText(R.string.select);
                                        }
                                    }
                                });
                    }
                });

                // Attribute editing is offered only when refreshData made the row visible, that is
                // for smart plugs and door/window sensors.
                if (findViewById(R.id.rl_additional_attribute_control).getVisibility() == View.VISIBLE) {
                    // Smart plugs choose from the appliance type names; any other device with this
                    // row chooses Door or Window.
                    final String[] additionalAttributeValues = DeviceType.SmartPlug301.getValue() == deviceUId
                            || DeviceType.SmartPlug302.getValue() == deviceUId ?
                            Appliance.getAllTypeNames().toArray(new String[0]) : new String[]{"Door", "Window"};
                    tv_additional_attribute_value.setTextColor(getResources().getColor(R.color.text_color_heading));
                    tv_additional_attribute_value.setTextColor(Color.BLACK);

                    tv_additional_attribute_value.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showAlertForItemSelection(R.string.appliances_control, additionalAttributeValues,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which >= 0 && which < additionalAttributeValues.length) {
                                                tv_additional_attribute_value.setText(additionalAttributeValues[which]);
                                            } else {
                                                tv_additional_attribute_value.setText(R.string.select);
                                            }
                                        }
                                    });
                        }
                    });
                }

                // Retitles the same item so that the next tap takes the save branch.
                menu.findItem(R.id.action_edit).setTitle(getString(R.string.action_done));
            }
            // Save the edited details
            else {
                // check the name of the device is valid.
                String deviceName = etDeviceName.getText().toString().trim();

                if (TextUtils.isEmpty(deviceName)) {
                    showInfoAlert(getResources().getString(R.string.ERROR_SPECIFY_DEVICE_NAME), null);
                    return false;
                } else if (deviceName.equals(tv_device_name_value.getText().toString())
                        && tv_device_location_value.getText().toString().trim().equals(deviceDetail.getDescription())
                        && tv_additional_attribute_value.getText().toString().trim().equals(deviceDetail.getAdditionalAttribute())) {
                    // no change in details
                    finish();
                } else {
                    // Reached only when the name, location or attribute differs from what was
                    // loaded. The observer is added before the request; update() removes it on
                    // Success or Error, and cancelling removes it too.
                    UpdateDeviceDetailController.getInstance(DevicePropertyActivity.this, getCallback()).getUpdateDeviceViewModel().addObserver(this);
                    showProgress(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            UpdateDeviceDetailController.getInstance(DevicePropertyActivity.this, getCallback()).getUpdateDeviceViewModel().deleteObserver(DevicePropertyActivity.this);
                            showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                        }
                    });
                    // The "not specified" placeholder is sent as an empty location.
                    String location = tv_device_location_value.getText().toString();
                    // The not-specified placeholder is converted back into an empty location
                    // before it is sent.
                    if (location.equals(getString(R.string.not_specified))) {
                        location = "";
                    }
                    // Gateway supports the new interface with the additional device attribute
                    if (StringUtility.isNewInterfaceSupported(Constants.UPDATE_DEVICE_DETAIL_FW_VERSION)) {
                        // The newer interface sends one Devices object carrying id, label,
                        // location, area ids and the additional attribute.
                        Devices device = new Devices();
                        device.deviceId = deviceDetail.getId();
                        device.Label = deviceName;
                        device.location = location;
                        // The device's existing area ids are sent unchanged; this screen never
                        // edits areas.
                        device.areaIDs = deviceDetail.getAreaIds().toArray(new Integer[0]);

                        // The placeholder is cleared on the view itself, so the attribute is sent
                        // as an empty string.
                        if (tv_additional_attribute_value.getText().toString().equals(getString(R.string.not_specified))) {
                            tv_additional_attribute_value.setText("");
                        }

                        device.additionalDeviceAttribute = tv_additional_attribute_value.getText().toString();
                        UpdateDeviceDetailController.getInstance(DevicePropertyActivity.this, getCallback()).requestWithDeviceId(device);
                    }else {
                        // The older interface carries only id, name, location and areas; the
                        // additional attribute is not sent on this path.
                        UpdateDeviceDetailController.getInstance(DevicePropertyActivity.this, getCallback()).request(deviceDetail.getId(),
                                etDeviceName.getText().toString(), location, deviceDetail.getAreaIds().toArray());
                    }
                }
            }
        }
        // Every path above except the empty-name rejection falls through to the base handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to set device details related to battery powered devices based on the device type and access level
     */
    private void setBatteryPoweredAttribute() {
        // Battery-powered layout: operational status and battery shown; area, signal strength,
        // time zone and clock hidden.
        v_area_space_separator.setVisibility(View.GONE);
        rl_area_space.setVisibility(View.GONE);
        v_signal_strength_separator.setVisibility(View.VISIBLE);
        rl_signal_strength.setVisibility(View.GONE);
        rl_operational_status.setVisibility(View.VISIBLE);
        rl_battery_status.setVisibility(View.VISIBLE);
        v_time_zone_separator.setVisibility(View.GONE);

        rl_time_zone.setVisibility(View.GONE);
        rl_current_time.setVisibility(View.GONE);

        // Re-ping is offered only when the launch allowed it, the user has full access, and
        // neither holiday mode nor the gas-safety restriction is active; otherwise both the row
        // and its separator are hidden.
        if (reping_allowed && userHasAllAccessLevel && !isHolidayModeActive && !isGasSafetyRestricted) {
            v_re_ping_separator.setVisibility(View.VISIBLE);
            rl_re_ping_device.setVisibility(View.VISIBLE);
        } else {
            v_re_ping_separator.setVisibility(View.GONE);
            rl_re_ping_device.setVisibility(View.GONE);
        }
    }

    /**
     * Method to set device details related to mains powered devices based on the device type and access level
     */
    private void setMainsPoweredDeviceAttributes() {
        // Same rows as the battery-powered layout except that the battery row is hidden.
        v_area_space_separator.setVisibility(View.GONE);
        rl_area_space.setVisibility(View.GONE);
        v_signal_strength_separator.setVisibility(View.VISIBLE);
        rl_signal_strength.setVisibility(View.GONE);
        rl_operational_status.setVisibility(View.VISIBLE);
        rl_battery_status.setVisibility(View.GONE);
        v_time_zone_separator.setVisibility(View.GONE);

        rl_time_zone.setVisibility(View.GONE);
        rl_current_time.setVisibility(View.GONE);
        if (reping_allowed && userHasAllAccessLevel && !isHolidayModeActive && !isGasSafetyRestricted) {
            v_re_ping_separator.setVisibility(View.VISIBLE);
            rl_re_ping_device.setVisibility(View.VISIBLE);
        } else {
            v_re_ping_separator.setVisibility(View.GONE);
            rl_re_ping_device.setVisibility(View.GONE);
        }
    }

    /**
     * Private method to check whether the given device uId is a mains powered device, by comparing with all valid mains powered devices.
     * @param deviceUId
     * @return
     */
    private boolean isMainsPoweredDevice(int deviceUId) {
        // True only for the two relay values and the two smart plug values; update() treats every
        // other non-gateway type as battery powered.
        return deviceUId == DeviceType.IntelligentRelay.getValue() || deviceUId == DeviceType.IntelligentRelay_S0.getValue()
                || deviceUId == DeviceType.SmartPlug301.getValue() || deviceUId == DeviceType.SmartPlug302.getValue();
    }
}
