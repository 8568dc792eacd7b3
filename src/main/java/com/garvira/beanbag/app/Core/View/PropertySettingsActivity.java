/*
 * Shows the current gateway's name and address above a list of settings rows, and opens the screen
 * behind each row. While resumed, the activity observes the dashboard view model: onPostResume
 * registers it and starts gateway communication, and onPause unregisters it. Any of three
 * notification keys reruns refreshData on the UI thread. refreshData decides which rows are
 * visible, grey or clickable, using holiday schedules, gas-safety restriction, PIN access,
 * privileges and role. onClick routes taps to per-row methods, most of which stop with a message
 * when the gateway cannot be reached.
 */
package com.garvira.beanbag.app.Core.View;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Area.Adapter.AreaAdapter;
import com.garvira.beanbag.app.Area.Controller.AreaController;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Business.Property;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Gateway.View.GatewayAccessPointModeActivity;
import com.garvira.beanbag.app.Gateway.View.SystemDeviceListActivity;
import com.garvira.beanbag.app.Gateway.View.UpdateHomeDetailActivity;
import com.garvira.beanbag.app.Geofencing.View.GeofenceSettingsActivity;
import com.garvira.beanbag.app.Planning.View.ModeListing;
import com.garvira.beanbag.app.User.View.GatewayUserListActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * This Activity controls the access of Property settings 
 *
 */
public class PropertySettingsActivity extends BaseActivity implements Observer, View.OnClickListener {


    /**
     * Header text views, filled by refreshData from the current gateway whenever one is set.
     */
    private TextView txtName, txtAddress, txtRole;
    /**
     * Row containers. The users, wifi, edit-details and separator rows are looked up again on
     * every refreshData call; the other three are looked up once in onCreate.
     */
    private LinearLayout ll_change_wifi_credentials, ll_property_users, ll_edit_property_details, ll_update_address_separator,ll_optimal_setting, ll_location_setting, ll_holiday_mode_setting;
	/**
	 * Set to true once changeWifiCredentials has launched the access-point screen.
	 */
	private boolean requireToLaunchDashboard = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With the wifi_change extra, the dashboard controller's schedule-theme step runs before
        // super.onCreate and setContentView, because an activity theme only affects views inflated
        // after it is set.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("wifi_change", false)){
            DashboardController.getInstance(this, getCallback()).setAppThemeForActiveSchedule();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_settings);
        setupActionBar();

        txtName = (TextView) findViewById(R.id.txtName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtRole = (TextView) findViewById(R.id.txtRole);
        // Fonts come from the application object, so every label on this screen shares the same
        // typeface instances.
        txtName.setTypeface(getBBApplication().getRobotoBold());
        txtAddress.setTypeface(getBBApplication().getRobotoRegular());
        txtRole.setTypeface(getBBApplication().getRobotoRegular());

        ((TextView) findViewById(R.id.tv_edit_property_details)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_hardware)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tvPropertyUsers)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_areas)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_accessible_systems)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_change_wifi_credentials)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_settings)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_moving_house)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_holiday_mode)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_general)).setTypeface(getBBApplication().getRobotoRegular());

        // These three rows are kept as fields because refreshData changes their listeners and
        // visibility on every refresh.
        ll_holiday_mode_setting = (LinearLayout) findViewById(R.id.ll_holiday_mode_setting);
        ll_optimal_setting = (LinearLayout) findViewById(R.id.ll_optimal_setting);
        // These listeners are provisional: refreshData, which runs from onPostResume before the
        // user can tap, sets or clears them again according to the gas-safety state.
        ll_optimal_setting.setOnClickListener(this);
        ll_location_setting = (LinearLayout) findViewById(R.id.ll_location_setting);
        ll_location_setting.setOnClickListener(this);
        hideSoftKeypad();
    }
	
    @Override
    protected void onPause() {
        // Undoes the registration made in onPostResume, so each pause and resume pair stays
        // balanced and no refresh is scheduled for a paused screen.
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }
	
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Remote connection is switched off by changeWifiCredentials before it leaves for the
        // access-point screen; resuming here switches it back on.
        BBApplication.get().setRemoteConnectionAllowed(true);
        
        // The observer is added before communication restarts, so notifications caused by the
        // restart reach this screen. refreshData then draws the current state at once instead of
        // waiting for the first notification.
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().addObserver(this);
        DashboardController.getInstance(this, getCallback()).startGatewayCommunication();
        
        refreshData();
    }
	
    /*
     * Implementing Observer method
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only these three keys trigger a refresh; null, non-String payloads and other keys are
        // ignored. The refresh is posted to the UI thread because refreshData touches views and
        // the notification may arrive on another thread.
        if(data != null && data instanceof String && (DashboardController.onSetHomeSubscriptionKey.equals(data.toString()) || DashboardController.onActiveScheduleChangeSubscriptionKey.equals(data.toString())|| DashboardController.onOnGasSafetyStatusChangedKey.equals(data.toString()))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
    }
	
    private void refreshData() {
        // With no current gateway the header keeps its old text, but the rows below are still
        // computed, with PIN access false and optimal settings hidden.
        if(BBApplication.getCurrentGateway() != null) {
            Property property = new Property(BBApplication.getCurrentGateway().gatewayMacId, BBApplication.getCurrentGateway().systemName, Role.getTypeFromValue(BBApplication.getCurrentGateway().myRole));
            txtName.setText(property.name);
            txtAddress.setText(property.address);
            /*The role is not shown.*/
            txtRole.setVisibility(View.GONE);
        }

        // If either flag is true, the restricted branch below runs instead of the normal one.
        boolean shouldDisableGasSafetyItem = DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules();
        boolean isGasSafetyRestricted = GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted();

        /* Hide the options "General Property Settings" and "Change Systems Wifi Credentials"
            if the privilege is less than All */
        final boolean showGeneralPropertySettings = (UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) == AccessLevel.All) ? true : false;
        // Any nonzero accessibleViaPin counts as PIN access here, while the optimal-settings check
        // at the end needs exactly 1. For example, a value of 2 hides the users row but does not
        // show optimal settings unless the role is Owner.
        final boolean isAccessibleViaPin = ((BBApplication.getCurrentGateway() != null) ? (BBApplication.getCurrentGateway().accessibleViaPin != 0) : false) ? true : false;
        final int accessLevel = (((BBApplication.getCurrentGateway() != null) ? BBApplication.getCurrentGateway().myRole : Role.Unknown.getValue()));

        // These rows are looked up before their listeners are set below; the first refresh happens
        // in onPostResume, after onCreate has set the layout.
        ll_property_users = (LinearLayout) findViewById(R.id.ll_property_users);
        ll_change_wifi_credentials = (LinearLayout) findViewById(R.id.ll_change_wifi_credentials);
        ll_edit_property_details = (LinearLayout) findViewById(R.id.ll_edit_property_details);
        ll_update_address_separator = (LinearLayout) findViewById(R.id.ll_update_address_separator);

        // A row is disabled by giving its label the grey colour and removing its listener, so it
        // stays visible but taps do nothing. In the normal case every label gets the heading
        // colour and every row gets this activity as its listener.
        if(!shouldDisableGasSafetyItem && !isGasSafetyRestricted) {
            ((TextView) findViewById(R.id.tv_edit_property_details)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_hardware)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tvPropertyUsers)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_areas)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_accessible_systems)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_change_wifi_credentials)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_settings)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_moving_house)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_general)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_optimal_setting)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_location_setting)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_holiday_mode)).setTextColor(getResources().getColor(R.color.text_color_heading));
            findViewById(R.id.ll_hardware).setOnClickListener(this);
            findViewById(R.id.ll_areas).setOnClickListener(this);
            findViewById(R.id.ll_modes).setOnClickListener(this);
            ll_property_users.setOnClickListener(this);
            ll_change_wifi_credentials.setOnClickListener(this);
            ll_edit_property_details.setOnClickListener(this);
            ll_optimal_setting.setOnClickListener(this);
            ll_location_setting.setOnClickListener(this);
            ll_holiday_mode_setting.setOnClickListener(this);
        } else {
            ((TextView) findViewById(R.id.tv_edit_property_details)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            // Restricted case: when gas safety is restricted, hardware stays usable and holiday
            // mode is disabled. When only a holiday schedule is active, the reverse applies. For
            // example, an active holiday schedule with no restriction gives true and false, so the
            // inner else runs. If both are true, this branch wins. Every other row is disabled
            // either way.
            if(isGasSafetyRestricted) {
                findViewById(R.id.ll_hardware).setOnClickListener(this);
                ((TextView) findViewById(R.id.tv_hardware)).setTextColor(getResources().getColor(R.color.text_color_heading));
                ll_holiday_mode_setting.setOnClickListener(null);
                ((TextView) findViewById(R.id.tv_holiday_mode)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            } else {
                ((TextView) findViewById(R.id.tv_holiday_mode)).setTextColor(getResources().getColor(R.color.text_color_heading));
                ll_holiday_mode_setting.setOnClickListener(this);
                findViewById(R.id.ll_hardware).setOnClickListener(null);
                ((TextView) findViewById(R.id.tv_hardware)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            }
            ((TextView) findViewById(R.id.tvPropertyUsers)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_areas)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_accessible_systems)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_change_wifi_credentials)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_settings)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_moving_house)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_general)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_optimal_setting)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_location_setting)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            findViewById(R.id.ll_areas).setOnClickListener(null);
            findViewById(R.id.ll_modes).setOnClickListener(null);
            ll_property_users.setOnClickListener(null);
            ll_change_wifi_credentials.setOnClickListener(null);
            ll_edit_property_details.setOnClickListener(null);
            ll_optimal_setting.setOnClickListener(null);
            ll_location_setting.setOnClickListener(null);
        }

        // Visibility is set separately from enablement. A PIN gateway hides the users, wifi and
        // location rows, and leaves the edit-details, separator and holiday rows as they were.
        if(isAccessibleViaPin) {
            ll_property_users.setVisibility(View.GONE);
            ll_change_wifi_credentials.setVisibility(View.GONE);
            ll_location_setting.setVisibility(View.GONE);
        } else {
            ll_location_setting.setVisibility(View.VISIBLE);
            ll_property_users.setVisibility(View.VISIBLE);
            // The edit-details row, its separator and the wifi row are shown or hidden together,
            // based on the general-settings privilege.
            if(showGeneralPropertySettings) {
                ll_edit_property_details.setVisibility(View.VISIBLE);
                ll_update_address_separator.setVisibility(View.VISIBLE);
                ll_change_wifi_credentials.setVisibility(View.VISIBLE);
            } else {
                ll_edit_property_details.setVisibility(View.GONE);
                ll_update_address_separator.setVisibility(View.GONE);
                ll_change_wifi_credentials.setVisibility(View.GONE);
            }
            // The holiday row is shown only when the ChangeModes privilege is All, and only for
            // gateways without PIN access.
            if(UserRolePrivileges.getPrivileges(ProcessNames.ChangeModes.ordinal()) == AccessLevel.All) {
                ll_holiday_mode_setting.setVisibility(View.VISIBLE);
            } else {
                ll_holiday_mode_setting.setVisibility(View.GONE);
            }
        }
        // Optimal settings are shown to PIN users and owners only
        if (BBApplication.getCurrentGateway() != null && (BBApplication.getCurrentGateway().accessibleViaPin == 1 || BBApplication.getCurrentGateway().myRole == Role.Owner.getValue())) {
            ll_optimal_setting.setVisibility(View.VISIBLE);
        } else {
            ll_optimal_setting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id, and ids with no case are ignored. Only rows given this
        // listener by onCreate or refreshData can get here, so disabled rows never reach these
        // methods.
        switch(v.getId()) {
            case R.id.ll_hardware:
                showSystemDevices();
                break;
            case R.id.ll_location_setting:
                locationSettings();
                break;
            case R.id.ll_areas:
                getAreas();
                break;
            case R.id.ll_modes:
                showModeListing();
                break;
            case R.id.ll_property_users:
                getPropertyUsers();
                break;
            case R.id.ll_change_wifi_credentials:
                changeWifiCredentials();
                break;
            case R.id.ll_edit_property_details:
                editPropertyDetails();
                break;
            case R.id.ll_holiday_mode_setting:
                holidayMode();
                break;
            case R.id.ll_optimal_setting:
                optimalSettings();
                break;
        }
    }
	
	/*Geofence settings*/
    private void locationSettings() {
        // The home record is looked up by the application's gateway MAC, before the connection
        // check.
        Home home = Home.getByGatewayMacId(BBApplication.get().getGatewayMacId());

        // The connection check comes first, so without a connection the user sees the connection
        // error even if the home record is also missing.
        if(!BBApplication.dataProvider.canCommunicateWithGateway()) {
            showMessage(R.string.ERROR_GW_NO_CONNECTION);
            return;
        }
        // A null home means local data for this gateway is not available yet, so the syncing
        // message is shown instead of opening geofence settings.
        if(home == null) {
            showMessage(R.string.local_syncing_msg_progress);
            return;
        }
		startActivity(new Intent(PropertySettingsActivity.this, GeofenceSettingsActivity.class));
    }
	
	/**
	 * This method will give list of all the user for particular property
     */
    private void getPropertyUsers() {
		// Unlike the other rows, this one needs an internet connection rather than a gateway
		// connection.
		if(!StringUtility.isConnectingToInternet(PropertySettingsActivity.this)) {	
			showMessage(R.string.ERROR_NO_INTERNET);	
			return;
		}
        // With no current gateway the tap does nothing and no message is shown.
        if(BBApplication.getCurrentGateway() == null) {
            return;
        }
        // The receiving screen gets the gateway MAC and the caller's role as extras under these
        // two keys.
        startActivity(new Intent(PropertySettingsActivity.this, GatewayUserListActivity.class)
        .putExtra("key_property_gateway_mac_id", BBApplication.getCurrentGateway().gatewayMacId)
        .putExtra("key_gateway_current_user_role", BBApplication.getCurrentGateway().myRole));
	}
	
	/**	
	 * This method will direct user to Update home detail screen 
     */
    private void editPropertyDetails() {	
    	if(!BBApplication.dataProvider.canCommunicateWithGateway()) {
			showMessage(R.string.ERROR_GW_NO_CONNECTION);
			return;
		}
	    startActivity(new Intent(PropertySettingsActivity.this, UpdateHomeDetailActivity.class));
	}
    
    /*
	 * Fetches the gateway's areas and lists them by name
	 */
	private void getAreas(){
    	if (!BBApplication.dataProvider.canCommunicateWithGateway()) {
			showMessage(R.string.ERROR_GW_NO_CONNECTION);
			return;
		}
		// The controller's add-area model carries both the fetch status and, through the
		// controller, the area list.
		final AreaController areaController = AreaController.getInstance(this, getCallback());
		// Observes this fetch's result only; it removes itself on the first one.
		areaController.getAddAreaModel().addObserver(new Observer() {
			@Override
			public void update(Observable observable, final Object data) {
				observable.deleteObserver(this);
				// The status is read on the notifying thread, before posting to the UI thread, so
				// the UI decision uses the status from this notification.
				final boolean fetched = areaController.getAddAreaModel().status == CallStatus.Success;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						if (fetched) {
							// The dialog title reuses the Areas row label. The adapter gets its
							// own copy of the controller's area list, and item taps have no
							// listener.
							new AlertDialog.Builder(PropertySettingsActivity.this).setTitle(((TextView) findViewById(R.id.tv_areas)).getText())
									.setAdapter(new AreaAdapter(PropertySettingsActivity.this, new ArrayList<Area>(areaController.getAreaList())), null).show();
						} else {
							// On failure, the notification payload is shown as the message text.
							showMessage(String.valueOf(data));
						}
					}
				});
			}
		});
		// The progress shown here is hidden only by the observer above, on success or failure.
		showProgress();
		areaController.fetchAllArea();
	}
	
	/**
	 * This method will start ModeListing intent with less options that can be added
     */
    private void showModeListing() {
        if(!BBApplication.dataProvider.canCommunicateWithGateway()) {
            showMessage(R.string.ERROR_GW_NO_CONNECTION);
            return;
        }
        final Intent mIntentModeListing = new Intent(PropertySettingsActivity.this, ModeListing.class);
        // modeId -1 together with fromMoreSection true opens the listing in its reduced
        // More-section form.
        mIntentModeListing.putExtra("modeId", -1/*recordSetId*/);
        mIntentModeListing.putExtra("fromMoreSection", true);
        // The request code is the numeric value of the Mode service type.
        startActivityForResult(mIntentModeListing, ServiceHeaderDTO.ServiceType.Mode.getValue().intValue());
    }
    
    /**
     * This method will open the holiday mode settings
     */
    private void holidayMode() {
    	if(!BBApplication.dataProvider.canCommunicateWithGateway()) {
			showMessage(R.string.ERROR_GW_NO_CONNECTION);
			return;
		}
        startActivity(new Intent(PropertySettingsActivity.this, HolidayModeSettings.class));
    }

    private void optimalSettings(){
        if(!BBApplication.dataProvider.canCommunicateWithGateway()) {
            showMessage(R.string.ERROR_GW_NO_CONNECTION);
            return;
        }
        startActivity(new Intent(PropertySettingsActivity.this, OptimalSettings.class));
    }

    
    /**
     * This method will give Activity for all the devices attached with particular zone property
     */
    private void showSystemDevices() {
		if(!BBApplication.dataProvider.canCommunicateWithGateway()) {
			showMessage(R.string.ERROR_GW_NO_CONNECTION);
			return;
		}
		startActivity(new Intent(PropertySettingsActivity.this, SystemDeviceListActivity.class));
	}
	
	/*
	 * This method will provide direction to change system Wifi Credentials
	 */
    private void changeWifiCredentials() {
    	// Gateway communication and remote connection are switched off before the access-point
    	// screen opens. onPostResume switches both back on when this screen is shown again.
    	DashboardController.getInstance(this, getCallback()).stopGatewayCommunication();
		BBApplication.get().setRemoteConnectionAllowed(false);
        startActivity(new Intent(PropertySettingsActivity.this, GatewayAccessPointModeActivity.class)
				.putExtra("caller", "com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings"));
		((BBApplication) getApplication()).setWifiCredentialChangeInProgress(true);
		requireToLaunchDashboard = true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // When this screen was opened with the wifi_change extra, Up starts the dashboard
            // before finishing.
            if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("wifi_change", false)){
                startActivity(new Intent(PropertySettingsActivity.this, DashboardActivity.class));
            }
            finish();
        }
        // Returns true for every menu item, not just Up, so no item falls through to default
        // handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up: with the wifi_change extra it starts the dashboard and finishes;
        // otherwise it uses the default back behaviour.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("wifi_change", false)){
            Intent intent = new Intent(PropertySettingsActivity.this, DashboardActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
