/*
 * Shows the Z-Wave physical devices reported by the gateway. The network-management type taken
 * from the intent picks the title and what tapping a device does: open a command screen, open the
 * add/remove-node screen, or show the device's inclusion status. The list is fetched again with
 * GetAllPhysicalDevices every time the screen resumes, then sorted and handed to the adapter along
 * with the same type.
 */
package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.ZWCertification.Adapter.ZWDeviceListAdapter;
import com.garvira.beanbag.app.ZWCertification.Business.GatewayRole;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWInclusionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ZWCertificationDeviceListActivity extends BaseZWaveCertificationActivity{

	private GatewayRole gatewayRole = GatewayRole.Unknown;
	private NetworkManagementType networkManagementType = NetworkManagementType.None;
	private ListView lvDeviceList;
	private ZWDeviceListAdapter systemDevicesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device_list);
		setupActionBar();

		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			if(bundle.containsKey("key_gateway_user_role"))
			{
				// The default passed to getInt returns Unknown if the stored extra isn't an int.
				gatewayRole = GatewayRole.getTypeFromValue(bundle.getInt("key_gateway_user_role", GatewayRole.Unknown.getValue()));
			}
			if(bundle.containsKey("key_network_management_type"))
			{
				// Without this extra the type stays None, which gives the plain device-list title
				// and the status/unsupported-device tap behaviour.
				networkManagementType = NetworkManagementType.getTypeFromValue(bundle.getInt("key_network_management_type"));
			}
		}
		
		setDefaultBehaviour();
		hideSoftKeypad();
	}

	private void setDefaultBehaviour()
	{
		switch (networkManagementType)
		{
		case RemoveFailedNode:
		case ReplaceFailedNode:
			setTitle(R.string.select_node);
			break;
		default:
			setTitle(R.string.device_list);
			break;
		}

		lvDeviceList = (ListView)findViewById(R.id.lv_system_list);
		// The adapter starts empty and is filled by setDevices once the request in onPostResume
		// returns.
		systemDevicesAdapter = new  ZWDeviceListAdapter(ZWCertificationDeviceListActivity.this, new ArrayList<ZWDeviceDetail>(), getBBApplication());
		lvDeviceList.setAdapter(systemDevicesAdapter);

		lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ZWDeviceDetail deviceDetail = (ZWDeviceDetail)systemDevicesAdapter.getItem(position);
				if(deviceDetail!=null)
				{
					switch (networkManagementType)
					{
					// IsFailedNode and RemoveFailedNode both open the command screen with the type
					// value and the tapped device's physical id under "DUI". ReplaceFailedNode
					// sends the same two extras to the add/remove-node screen instead.
					case IsFailedNode:
					case RemoveFailedNode:
						Intent commandsIntent = new Intent(ZWCertificationDeviceListActivity.this, ZWOtherCommandActivity.class);
						commandsIntent.putExtra("key_network_management_type", networkManagementType.getValue());
						commandsIntent.putExtra("DUI", deviceDetail.getPhysicalDeviceId());
						startActivity(commandsIntent);
						break;
					case ReplaceFailedNode:
						Intent addNodeIntent = new Intent(ZWCertificationDeviceListActivity.this, ZWAddRemoveNodeActivity.class);
						addNodeIntent.putExtra("key_network_management_type", networkManagementType.getValue());
						addNodeIntent.putExtra("DUI", deviceDetail.getPhysicalDeviceId());
						startActivity(addNodeIntent);
						break;
					default:
						String message = "";
						// Three statuses only produce an alert text. Any other status opens the
						// unsupported-device screen with the device's id, type and name and leaves
						// message empty, so no alert follows.
						switch (ZWInclusionStatus.getZWInclusionStatusValue(deviceDetail.getStatus())) {
						case SLEEPY_DEVICE:
							message = "Sleepy device";
							break;
						case NO_COMMUNICATION:
							message = "No communication";
							break;
						case INTERROGATION_FAILED:
							message = "Interrogation failed";
							break;								
						default:
							Intent i = new Intent(ZWCertificationDeviceListActivity.this, ZWUnsupportedDeviceActivity.class);
							i.putExtra("device_id", deviceDetail.getPhysicalDeviceId());
							i.putExtra("device_type", deviceDetail.getType());
							i.putExtra("device_name", deviceDetail.getName());
							startActivity(i);
							break;
						}
						if(!TextUtils.isEmpty(message))
							showInfoAlert(message, null);
						break;
					}			
				}
			}
		});

		TextView emptyview = (TextView)findViewById(R.id.empty);
		emptyview.setText(R.string.no_data_for_list_view);
		emptyview.setTypeface(getBBApplication().getRobotoRegular());
		// The empty view shows whenever the adapter has no rows: before the first reply, after a
		// failure, or when the gateway reports no devices.
		lvDeviceList.setEmptyView(emptyview);	
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Placed in onPostResume so the list is refreshed each time the user comes back, for
		// example after removing or replacing a node elsewhere.
		showProgress();
		Object[] params = new Object[]{ HANType.ZWave.getValue() };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.GetAllPhysicalDevices.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
			@Override
			public void onSuccess(long id, final Object data) 
			{

				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Gson turns data back into JSON and then parses it as a ZWDeviceDetail
						// array, converting whatever object form the provider delivered.
						List<ZWDeviceDetail> devicesList=Arrays.asList(new Gson().fromJson(new Gson().toJson(data), ZWDeviceDetail[].class));
						// Sorted by UId from highest to lowest, with ties broken by name A–Z. For
						// example, UIds 3, 5, 5 named "B", "Z", "A" come out as 5/A, 5/Z, 3/B.
						Collections.sort(devicesList, new Comparator<ZWDeviceDetail>() {
							@Override
							public int compare(ZWDeviceDetail lhs, ZWDeviceDetail rhs) {
								if(lhs.getUId()!= rhs.getUId())
									return rhs.getUId()-lhs.getUId();
								else
									return lhs.getName().compareTo(rhs.getName());
							}
						});
						systemDevicesAdapter.setDevices(devicesList, networkManagementType);
						hideProgress();
					}
				});


			}  

			@Override
			public void onFailure(long id, final int errorCode, final String errorReason, final JSONObject errorDetails) 
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						hideProgress();
						showInfoAlert(new ZWCertificationError(errorCode, errorReason, errorDetails).getErrorMessage(), null);
					}
				});
			}
		});	}

}
