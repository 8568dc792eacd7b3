/*
 * Shows one property's name, address and current user role, and lets the user leave that property.
 * The details come from the intent extras, or from the bundle saved in onSaveInstanceState when
 * the extras are absent; with neither, the activity closes at once. Leaving asks for confirmation
 * and needs an internet connection. It then calls leaveOwnership for an owner or leaveProperty for
 * anyone else. Success, or error code 856, removes the gateway locally and resets the app's
 * gateway selection before the dashboard opens.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Model.MyGateway;

public class PropertyDetailActivity extends BaseActivity {

	private long gatewayMacId;
	private String name;
	private Role role;
	private TextView btnLeave;
	private static final String STATE_INTENT_EXTRAS = "extras";
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_detail);
		setupActionBar();
		
		extras = getIntent().getExtras();
		if (extras == null && savedInstanceState != null) {
			extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
		}
		
		// Returning here skips every view lookup, so the rest of onCreate can rely on extras being
		// present.
		if (extras == null) {
			finish();
			return;
		}
		
		name = extras.getString("key_property_name");
		String address = extras.getString("key_property_address");
		// The stored int is mapped through Role.getTypeFromValue; the role label and the leave
		// message both depend on the result.
		role = Role.getTypeFromValue(extras.getInt("key_gateway_current_user_role"));
		gatewayMacId = extras.getLong("key_property_gateway_mac_id");
		
		TextView tvName = (TextView) findViewById(R.id.tv_property_name);
		TextView tvAddress = (TextView) findViewById(R.id.tv_property_address);
		TextView tvRole = (TextView) findViewById(R.id.tv_user_role);
		
		tvName.setTypeface(getBBApplication().getRobotoMedium());
		tvAddress.setTypeface(getBBApplication().getRobotoMedium());
		tvRole.setTypeface(getBBApplication().getRobotoMedium());

		tvName.setText(name);
		tvAddress.setText(address);
		tvRole.setText(role.toString());
		setTitle(name);
		
		LinearLayout llAddress = (LinearLayout) findViewById(R.id.ll_property_address);
		// The address row is hidden when the address is null or empty, and shown otherwise.
		if (TextUtils.isEmpty(address)) {
			llAddress.setVisibility(View.GONE);
		} else {
			llAddress.setVisibility(View.VISIBLE);
		}
		
		btnLeave = (TextView) findViewById(R.id.btn_leave_property);
		btnLeave.setTypeface(getBBApplication().getRobotoBold());
		btnLeave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leaveProperty();
			}
		});
		
		
		hideSoftKeypad();
	}
	
	@Override
	public void setThemeColor() {
		super.setThemeColor();
		// btnLeave stays null until onCreate looks it up, so this guard skips recolouring on any
		// earlier call.
		if (btnLeave != null) {
			btnLeave.setBackgroundColor(getThemeColor().getColor());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// The extras are saved so that a recreated activity without intent extras can still read
		// them in onCreate.
		outState.putBundle(STATE_INTENT_EXTRAS, extras);
		super.onSaveInstanceState(outState);
	}
	
	public void leaveProperty() {
		String title = getString(R.string.leave_property);
		String message = role == Role.Owner ? getString(R.string.owner_confirm_leave_system, name)
				: getString(R.string.confirm_leave_system, name);
		showAlert(title, message, getString(R.string.action_yes_leave_property), 
				getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The connection check runs after the user confirms; without a connection a
				// message is shown and no request is sent.
				if (!StringUtility.isConnectingToInternet(PropertyDetailActivity.this)) {
					showMessage(R.string.ERROR_NO_INTERNET);
					return;
				}

				showProgress();
				
				if (role == Role.Owner) {
					new GatewayUserController(PropertyDetailActivity.this, getCallback()).leaveOwnership(gatewayMacId, new IActionCallback() {
						@Override
						public void onSuccess(Object arg0) {
							hideProgress();
							MyGateway.removeByMacId(gatewayMacId);
							GatewayMst.deleteAllDBDataByGatewayMacId(gatewayMacId);
							goToHome();
						}
						
						@Override
						public void onFailure(int errorCode, String str) {
							hideProgress();
							// Code 856 is handled like success: the local record and its DB data
							// are removed and the user goes to the dashboard. Other failures only
							// show the message and keep this screen open.
							if (errorCode == 856) {
								MyGateway.removeByMacId(gatewayMacId);
								GatewayMst.deleteAllDBDataByGatewayMacId(gatewayMacId);
								goToHome();
							} else {
								showInfoAlert(str, null);
							}
						}
					});
				} else {
					new GatewayUserController(PropertyDetailActivity.this, getCallback()).leaveProperty(gatewayMacId, new IActionCallback() {
						@Override
						public void onSuccess(Object arg0) {
							hideProgress();
							MyGateway.removeByMacId(gatewayMacId);
							GatewayMst.deleteAllDBDataByGatewayMacId(gatewayMacId);
							goToHome();
						}
						
						@Override
						public void onFailure(int errorCode, String str) {
							hideProgress();
							// Same handling as the owner branch, applied to a non-owner leaving
							// the property.
							if (errorCode == 856) {
								MyGateway.removeByMacId(gatewayMacId);
								GatewayMst.deleteAllDBDataByGatewayMacId(gatewayMacId);
								goToHome();
							} else {
								showInfoAlert(str, null);
							}
						}
					});
				}
			}
		}, 
		null,
		null, true);
	}
	
	private void goToHome() {
		// The selected and saved MAC ids are reset to Long.MIN_VALUE, and the serial number and
		// access PIN are emptied, so no stored setting still names the gateway just left. The
		// dashboard is started without task flags.
		BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
		BBApplication.get().setSavedMacId(Long.MIN_VALUE);
		BBApplication.get().setGatewaySerialNumber("");
		BBApplication.get().setGatewayAccessPin("");
		startActivity(new Intent(PropertyDetailActivity.this,  DashboardActivity.class));
		finish();
	}
}
