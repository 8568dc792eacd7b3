/*
 * Runs the main Z-Wave certification screen. On each resume it shows options for the current
 * gateway role, subscribes to role-change notifications and asks the gateway for the
 * device-under-test details (serial number, DSK, role) through GetDUTDetails. Both the details
 * reply and a role notification update the shared gatewayRole field, then re-apply visibility on
 * the UI thread. The Done button stays disabled until the details request answers. Done sends
 * StopCertification, or skips it when the gateway can't be reached, and then clears back to the
 * dashboard. Back press is swallowed, so Done is the exit this class provides.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Gateway.View.GatewayAccessPointModeActivity;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.ZWCertification.Business.EventIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.GatewayRole;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWCertificationActivity extends BaseZWaveCertificationActivity {

	/**
	 * Subscription key made of the HANCertification service type value, an underscore and the
	 * OnGatewayRoleChanged event id. The same string has to be passed to subscribe and
	 * unSubscribe, or the callback would never be removed.
	 */
	private static final String onGatewayRoleChangedKey = (ServiceHeaderDTO.ServiceType.HANCertification.getValue().toString()
			+ "_" + EventIdHANCertification.OnGatewayRoleChanged.getValue());

	private TextView btnHome;
	private LinearLayout ll_network_management, ll_device_list,
			ll_change_wifi;
	private String serialNo, dskKey;
	/**
	 * Starts as Unknown, so until the details reply or a notification arrives, the default branch
	 * of updateOptionListAsPerRole hides the management options.
	 */
	private GatewayRole gatewayRole = GatewayRole.Unknown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zw_certification);

		((TextView) findViewById(R.id.tv_network_management))
				.setTypeface(this.getBBApplication().getRobotoRegular());

		ll_network_management = (LinearLayout) findViewById(R.id.ll_network_management);
		ll_network_management.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ZWCertificationActivity.this,
						NetworkManagementActivity.class);
				// serialNo and dskKey are null here if the details reply hasn't arrived or lacked
				// SN/DSK.
				intent.putExtra("gwSerialNumber", serialNo);
				intent.putExtra("key_dsk_key", dskKey);
				intent.putExtra("key_gateway_user_role", gatewayRole.getValue());
				startActivity(intent);
			}
		});
		
		// Set text views font in device list communication layout
		
		((TextView) findViewById(R.id.tv_device_list)).setTypeface(this
				.getBBApplication().getRobotoRegular());
		
		ll_device_list = (LinearLayout) findViewById(R.id.ll_device_list);
		ll_device_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ZWCertificationActivity.this,
						ZWCertificationDeviceListActivity.class);
				// The device list screen reads the role back under this same key and falls back to
				// Unknown when it is absent.
				intent.putExtra("key_gateway_user_role", gatewayRole.getValue());
				startActivity(intent);
				
			}
		});
		
		
		//  Open Wi-Fi settings screen on click of the change Wi-Fi layout
		
		ll_change_wifi = (LinearLayout) findViewById(R.id.ll_change_wifi);
		ll_change_wifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {		
				
				ZWCertificationActivity.this.startActivity(new Intent(ZWCertificationActivity.this, GatewayAccessPointModeActivity.class)
						.putExtra("caller", "com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings")
						.putExtra("isFromCertification", true));
		}
		});

		btnHome = ((TextView) findViewById(R.id.tv_done));
		btnHome.setTypeface(this.getBBApplication().getRobotoBold());
		// Stays disabled until getGatewayDetails reports success or failure, so the user can't
		// stop certification while the details are still loading.
		disableButton(btnHome);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopCertification();
			}
		});

		hideSoftKeypad();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applies the role already held before the new details arrive, so the screen isn't left
		// showing stale options while the request is pending.
		updateOptionListAsPerRole();
		setSubscription();
		getGatewayDetails();
	}
	
	/**
	 * Dropping the role subscription while paused means notifications only touch this screen in
	 * the foreground; onResume subscribes again.
	 */
	@Override
	protected void onPause()
	{
		// Clean Subscriptions
		BBApplication.dataProvider.unSubscribe(onGatewayRoleChangedKey);
		
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Override to disable back press
	}
	
	private void getGatewayDetails()
	{
		showProgress();
		Object[] params = new Object[]{ HANType.ZWave.getValue() };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetDUTDetails.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
			@Override
			public void onSuccess(long id, Object data)
			{
				try
				{
					// Each key is optional: a missing SN, DSK or R leaves the earlier value in
					// place. A parse error is only logged, and the UI step below still runs and
					// enables Done.
					JSONObject obj = new JSONObject(data.toString());
					if(obj.has("SN"))
					{
						serialNo = obj.getString("SN");
					}
					if(obj.has("DSK"))
					{
						dskKey = obj.getString("DSK");
					}
					if(obj.has("R"))
					{
						gatewayRole = GatewayRole.getTypeFromValue(obj.getInt("R"));
					}
					
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// Reply callbacks hand view work to runOnUiThread, because hiding progress and
				// changing visibility must happen on the UI thread.
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						hideProgress();
						updateOptionListAsPerRole();
						enableButton(btnHome);
					}
				});
			}

			@Override
			public void onFailure(long id, int errorCode, String errorReason, JSONObject errorDetails)
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						hideProgress();
						enableButton(btnHome);
						// On failure Done is still enabled, so the user can leave even without
						// details.
						showInfoAlert(new ZWCertificationError(errorCode, errorReason, errorDetails).getErrorMessage(), null);
					}
				});
			}
		});

	}
	
	private void setSubscription()
	{
		// Set Subscriptions
		BBApplication.dataProvider.subscribe(onGatewayRoleChangedKey, new IGatewayNotificationCallback() {
			@Override
			public void onReceive(long id, Object data) {
				try {

					// The payload is a JSON array whose first element is the new role value. An
					// empty array is ignored and keeps the current role.
					JSONArray jsonArray = new JSONArray(data.toString());
					if(jsonArray.length()>=1)
					{
						gatewayRole = GatewayRole.getTypeFromValue(jsonArray.getInt(0));
						
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								updateOptionListAsPerRole();
							}
						});	
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	private void updateOptionListAsPerRole()
	{
		// The Wi-Fi option shows only when the gateway can't be reached by PIN (no current
		// gateway, or accessibleViaPin is 0) and no saved MyGateway exists for the MAC id. A saved
		// gateway, or a PIN-accessible one, hides it.
		boolean isGatewayAccessiblePerPin = BBApplication.getCurrentGateway()!=null && BBApplication.getCurrentGateway().accessibleViaPin!=0;
		MyGateway mGtwy = MyGateway.getByMacId(BBApplication.get().getGatewayMacId());
		if(!isGatewayAccessiblePerPin && mGtwy == null)
		{
			ll_change_wifi.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_change_wifi.setVisibility(View.GONE);
		}
		switch(gatewayRole)
		{
		case Primary:
		case Secondary:
		case Inclusion:
			ll_network_management.setVisibility(View.VISIBLE);
			ll_device_list.setVisibility(View.VISIBLE);
			btnHome.setVisibility(View.VISIBLE);
			break;
		// Any other role, Unknown included, hides all three options, overriding the Wi-Fi choice
		// above; Done stays visible so the user can still leave.
		default:
			ll_network_management.setVisibility(View.GONE);
			ll_device_list.setVisibility(View.GONE);
			ll_change_wifi.setVisibility(View.GONE);
			btnHome.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void stopCertification()
	{
		// With no gateway link there is nothing to stop, so the user goes straight home. Otherwise
		// home is reached only after the gateway confirms, and a failure keeps the user here with
		// an alert.
		if(!BBApplication.dataProvider.canCommunicateWithGateway())
		{
			goToHome();
		}
		else
		{
			showProgress();
			Object[] params = new Object[]{ HANType.ZWave.getValue() };
			BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.StopCertification.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
				@Override
				public void onSuccess(long id, Object data)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							goToHome();
						}
					});
				}
	
				@Override
				public void onFailure(long id, int errorCode, String errorReason, JSONObject errorDetails)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							showInfoAlert(new ZWCertificationError(errorCode, errorReason, errorDetails).getErrorMessage(), null);
						}
					});
				}
			});
		}
	}
	
	private void goToHome()
	{
		// Long.MIN_VALUE marks "no gateway selected". A selected gateway with no saved MyGateway
		// record has its MAC id, serial number and PIN reset, so the dashboard doesn't keep
		// working against it.
		if(BBApplication.get().getGatewayMacId()!=Long.MIN_VALUE && MyGateway.getByMacId(BBApplication.get().getGatewayMacId())==null)
		{
			BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
			BBApplication.get().setGatewaySerialNumber("");
			BBApplication.get().setGatewayAccessPin("");
		}
		BBApplication.dataProvider.unSubscribe(onConfirmRequestedSecuritySchemesKey);
		BBApplication.get().setRemoteConnectionAllowed(true);
		
	    Intent intent = new Intent(this, DashboardActivity.class);
	    // Clearing the task makes the dashboard the only activity left, so certification screens
	    // can't be reached with back.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	    
	    finish();
	}
}
