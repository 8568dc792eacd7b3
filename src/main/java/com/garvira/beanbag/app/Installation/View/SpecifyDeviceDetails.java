/*
 * Collects a name, location and type-specific extras for a device being installed, then sends them
 * through the installation controllers. onCreateView reads the device type and sequence, either
 * from the expansion pack context or from the add/update device controllers, reshapes the layout
 * for that type, and wires selection dialogs and the serial number. A click on the add button
 * validates the input. For intelligent relays it first creates or updates one or two areas through
 * AreaController, counting replies in areaCount against maxAreaCount, and then requests the device
 * detail update. Replies arrive in Observer.update from AddAreaModel or UpdateDeviceViewModel;
 * update unregisters this fragment first, and registration is added again before each new request.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Area.Controller.AreaController;
import com.garvira.beanbag.app.Area.ViewModel.AddAreaModel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Controller.UpdateDeviceDetailController;
import com.garvira.beanbag.app.Installation.Model.Appliance;
import com.garvira.beanbag.app.Installation.Model.DeviceLocationType;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.ViewModel.UpdateDeviceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This class provides specify device details 
 */
public class SpecifyDeviceDetails extends BaseInstallationFragment implements OnClickListener, Observer {

	/**
	 * Index of current device selected by user
	 */
	private int deviceSequence;
	
	/**
	 * Current IR device type added by user
	 */
	private DeviceType deviceType;

	/**
	 * Root of the inflated layout; every findViewById in getDeviceType, setDefaultBehaviour and
	 * setMediumKitConfiguration goes through it, so they must run after onCreateView has inflated
	 * it.
	 */
	private View view = null;

	private EditText etDeviceName = null;

	private EditText etDeviceLocation = null;

	/** Channel name of IR device user given */
	private EditText etChannel1Name = null,etChannel2Name=null;

	/** Channel information of IR device  */
	private int channelInfo;
	/**
	 * Area names entered for each relay channel, rebuilt on every click; updateAreaRequest picks
	 * the entry at position areaCount as the name to send.
	 */
	private ArrayList<String> alChannelNames =new ArrayList<String>();
	/**
	 * Top-level areas (parent id 1) loaded when a GetAllAreas reply arrives; it stays null until
	 * then, and checkIfAreaExists tolerates that.
	 */
	private ArrayList<Area> alArea;
	/**
	 * Area ids sent with the device details. getDeviceType clears it and adds per-type defaults,
	 * and it later grows with ids from the GetAllAreas reply and from created areas.
	 * updateAreaRequest reads position areaCount as the id of the area to update.
	 */
	private ArrayList<Integer> alAreaIDs=new ArrayList<Integer>();
	
	
	/**
	 * Number of area created/updated successfully
	 */
	private int areaCount=0;

	/**
	 * Total number of area to be updated
	 */
	private int maxAreaCount;
	
	/**
	 * Id of the area request in flight; update() branches on it to choose the next step, so it
	 * must be set before each request's reply can arrive.
	 */
	private HandlerIdArea  handlerID;
	
	/**
	 * Layout of channel2 hot water
	 */
	private LinearLayout layoutHotWater;
	

	/** Specify device name given by user */
	private String deviceName;
	
	/** Specify device location given by user */
	private String deviceLocation;
	
	/** Specify appliance control location  given by user */
	private String applianceLocation;

	/** Door or window the sensor is mounted on, given by user */
	private String deviceMountedOn;

	/** The rl device location. */
	private RelativeLayout rlDeviceLocation;

	/** The tv device location value. */
	private TextView tvDeviceLocationValue;
	/**  Appliance Control Layout  */
	private RelativeLayout rlApplianceLocation;

	/** Textview to show appliance location */
	private TextView tvApplianceLocationValue;
	
	/**
	 * Assigned only for intelligent relay types, which are also the only ones that reach
	 * setMediumKitConfiguration.
	 */
	private TextView tvChannel1,tvChannel2;
	/**
	 * Text view to select device mount location like door or window
	 */
	private TextView tvSensorMountedOn;

	/** Layout to select device mount location */
	private RelativeLayout rlMountSensor;
	
	/**
	 * SpecifyDeviceDetails constructor
	 */
	public SpecifyDeviceDetails() {
	}

	/**
	 * getDeviceType must run before setDefaultBehaviour, because the latter reads deviceType and
	 * deviceSequence to pick listeners, hints and the title suffix.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ir_details, container, false);

		getDeviceType();
		setDefaultBehaviour();

		return view;
	}

	/**
	 * Get device type and set bevahiour
	 */
	private void getDeviceType(){
		// Cleared so that recreating the view does not append the same default area ids a second
		// time.
		alAreaIDs.clear();
		// For an expansion pack the sequence is fixed at 0 and the type comes from the "typeId"
		// context key; otherwise both come from the device controllers.
		if (((BaseActivity)mContext).isExpansionIncluded) {
			deviceSequence=0;
			ExpansionPackController expansionPackController=new ExpansionPackController(mContext, null);
			deviceType = DeviceType.getDeviceTypeFromInt((Integer)expansionPackController.getKeyInContext("typeId"));
			} else {
				AddDeviceController.getInstance(mContext,getCallback()).getActionInputDetails();
				deviceSequence = UpdateDeviceDetailController.getInstance(mContext,getCallback()).getDeviceSequence();
				deviceType = DeviceType.getDeviceTypeFromInt(
						AddDeviceController.getInstance(mContext,getCallback()).getDeviceType());
		}
		etChannel1Name = (EditText) view.findViewById(R.id.et_channel1_area_value);
		etChannel2Name=(EditText) view.findViewById(R.id.et_channel2_area_value);

		TextView tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
		tvDeviceName.setTypeface(getBBApplication().getRobotoRegular());

		// check device type
		if (deviceType == DeviceType.IntelligentRelay
				|| deviceType == DeviceType.IntelligentRelay_S0) {
			tvDeviceName.setText(getString(R.string.device_name_optional));
			channelInfo = UpdateDeviceDetailController.getInstance(mContext,getCallback()).getChannelInfo();
			TextView tvChannel2AreaValue=(TextView) view.findViewById(R.id.tv_channel2_area_value);
			tvChannel1=(TextView)view.findViewById(R.id.tv_channel1_area);
			tvChannel2=(TextView)view.findViewById(R.id.tv_channel2_area);
			// Channel labels are looked up by a key built from the class simple name, a channel
			// marker and the device name, for example "SpecifyDeviceDetails_channel2_" followed by
			// the device name.
			tvChannel2.setText(getString(this.getClass().getSimpleName()+"_channel2_"+ deviceType.getDeviceName(getActivity())));
			tvChannel1.setText(getString(this.getClass().getSimpleName()+"_channel1_"+deviceType.getDeviceName(getActivity())));
			// Handled values: 1 gives one editable area plus a fixed second channel, 3 gives two
			// editable areas, and 5 gives no editable area. Any other value leaves the layout as
			// inflated and maxAreaCount at 0.
			switch(channelInfo){
			case 1:
				// One area to update; fetchAllArea loads the existing areas so that the
				// GetAllAreas reply can fill channel 1 with the first area's name.
				maxAreaCount=1;
				fetchAllArea();
				tvChannel2AreaValue.setVisibility(View.VISIBLE);
				view.findViewById(R.id.view_spd).setVisibility(View.GONE);
				view.findViewById(R.id.view_medium_channel).setVisibility(View.VISIBLE);
				tvChannel1.setTextColor(getResources().getColor(R.color.text_color_heading));
				etChannel1Name.setTextColor(getResources().getColor(R.color.text_color_heading));
				tvChannel2.setTextColor(getResources().getColor(R.color.text_grey_disabled));
				tvChannel2AreaValue.setTextColor(getResources().getColor(R.color.text_grey_disabled));
				etChannel1Name.setTypeface(getBBApplication().getRobotoRegular());
				tvChannel2AreaValue.setTypeface(getBBApplication().getRobotoRegular());
				etChannel1Name.setHint(mContext.getString(R.string.small_kit_channel1));
				TextView tvChannelDesc=(TextView) view.findViewById(R.id.tv_channel_desc);
				tvChannelDesc.setText(getString("SmallKit_"+ deviceType.getDeviceName(getActivity())));
				TextView tvChannelNamae=(TextView) view.findViewById(R.id.tv_channel_name);
				tvChannelNamae.setText(getString(R.string.AreaNameHeading_SmallKit));
				// The contains check keeps the Boolean cast from running on a missing key. Channel
				// 2 reads hot water unless heatingOnly is present and true.
				if(!(ActionContext.contains("heatingOnly", mContext)&&((Boolean)ActionContext.getValue("heatingOnly", mContext)))){
					tvChannel2AreaValue.setText(mContext.getString(R.string.hot_water));
				}else{
					tvChannel2AreaValue.setText(mContext.getString(R.string.not_used));
				}
				break;
			case 3:
				setMediumKitConfiguration();
				break;
			case 5:
				TextView tvChannelNameTV=(TextView) view.findViewById(R.id.tv_channel_name);
				tvChannelNameTV.setText(getString(R.string.note));
				view.findViewById(R.id.detail_area_separator).setVisibility(View.GONE);
				TextView tvChannelDescription=(TextView) view.findViewById(R.id.tv_channel_desc);
				// The raw deviceSequence is appended even when it is 0, giving a key ending in the
				// device name followed by "0". setMediumKitConfiguration drops the 0 instead.
				tvChannelDescription.setText(getString(this.getClass().getSimpleName()+"_Area_Desc_"+ deviceType.getDeviceName(getActivity())+deviceSequence));
				// With maxAreaCount 0, onClick skips area requests and goes straight to
				// updateDeviceDetails, with area id 1 added below.
				maxAreaCount=0;
				TextView tvChannel1AreaValue=(TextView) view.findViewById(R.id.tv_channel1_area_value);
				tvChannel1AreaValue.setVisibility(View.VISIBLE);
				tvChannel1AreaValue.setText(mContext.getString(R.string.not_used));
				etChannel1Name.setVisibility(View.GONE);
				etChannel2Name.setVisibility(View.GONE);
				tvChannel2AreaValue.setVisibility(View.VISIBLE);
				tvChannel2AreaValue.setText(mContext.getString(R.string.hot_water));
				tvChannel2AreaValue.setTypeface(getBBApplication().getRobotoRegular());
				view.findViewById(R.id.view_spd).setVisibility(View.GONE);
				view.findViewById(R.id.view_medium_channel).setVisibility(View.VISIBLE);
				tvChannel1.setTextColor(getResources().getColor(R.color.text_grey_disabled));
				tvChannel2.setTextColor(getResources().getColor(R.color.text_grey_disabled));
				alAreaIDs.add(1);
				break;
			}
			
		} else if (deviceType == DeviceType.SetPointDevice||deviceType==DeviceType.SetPointDevice_S0) {
			tvDeviceName.setText(getString(R.string.device_name_optional));
			view.findViewById(R.id.layoutIRDetails).setVisibility(View.GONE);
			view.findViewById(R.id.view_device_area).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tv_device_area).setVisibility(View.VISIBLE);
			TextView tvDeviceAreaVal=(TextView) view.findViewById(R.id.tv_device_area_val);
			tvDeviceAreaVal.setVisibility(View.VISIBLE);
			// Set point devices are tied to a top-level area picked by sequence: sequence 2 takes
			// position 1, while both 0 and 1 take position 0.
			List<Area> alTopLevelAreas=
					AreaController.getInstance(mContext,getCallback()).getAreaListByParentId(1);
			// Only emptiness is checked; the sequence is not compared with the list size.
			if(alTopLevelAreas.size()>0){
				tvDeviceAreaVal.setText(alTopLevelAreas.get(deviceSequence!=0?deviceSequence-1:deviceSequence).Name);
				alAreaIDs.add(alTopLevelAreas.get(deviceSequence!=0?deviceSequence-1:deviceSequence).AreaId);
			}
		}
		else if(deviceType==DeviceType.TemperatureAndHumiditySensor || deviceType==DeviceType.COSensor||
				deviceType==DeviceType.SmokeSensor||deviceType==DeviceType.MotionSensor ||deviceType==DeviceType.FloodSensor){
			tvDeviceName.setText(getString(R.string.device_name));
			view.findViewById(R.id.layoutIRDetails).setVisibility(View.GONE);
			view.findViewById(R.id.view_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area_val).setVisibility(View.GONE);
			// Sensor types show no area rows and are always bound to area id 1.
			alAreaIDs.add(1);
		}
		else if (deviceType==DeviceType.SmartPlug302) {
			tvDeviceName.setText(getString(R.string.device_name));
			view.findViewById(R.id.layoutIRDetails).setVisibility(View.GONE);
			view.findViewById(R.id.view_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area_val).setVisibility(View.GONE);
			view.findViewById(R.id.rl_appliance_control).setVisibility(View.VISIBLE);
			view.findViewById(R.id.view_appliance_control).setVisibility(View.VISIBLE);
			alAreaIDs.add(1);
		}
		else if (deviceType==DeviceType.SmartPlug301) {
			tvDeviceName.setText(getString(R.string.device_name));
			view.findViewById(R.id.layoutIRDetails).setVisibility(View.GONE);
			view.findViewById(R.id.view_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area_val).setVisibility(View.GONE);
			// The appliance control row appears for this plug only when the firmware supports the
			// newer update interface, and onClick checks the appliance choice only while that row
			// is visible.
			if ( StringUtility
					.isNewInterfaceSupported(Constants.UPDATE_DEVICE_DETAIL_FW_VERSION)) {
				view.findViewById(R.id.rl_appliance_control).setVisibility(View.VISIBLE);
				view.findViewById(R.id.view_appliance_control).setVisibility(View.VISIBLE);
			}
			alAreaIDs.add(1);
		} else if(deviceType==DeviceType.DoorWindowSensor){
			tvDeviceName.setText(getString(R.string.device_name));
			view.findViewById(R.id.view_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area).setVisibility(View.GONE);
			view.findViewById(R.id.tv_device_area_val).setVisibility(View.GONE);
			view.findViewById(R.id.layoutIRDetails).setVisibility(View.GONE);
			view.findViewById(R.id.rl_sensor_mounted).setVisibility(View.VISIBLE);
			view.findViewById(R.id.view_appliance_control).setVisibility(View.VISIBLE);
			alAreaIDs.add(1);
		}
	}

	/**
	 * Sets the default behaviour.
	 */
	@SuppressWarnings("unchecked")
	private void setDefaultBehaviour() {
		// The add button routes to this fragment's onClick(View), the single validate-and-submit
		// entry point.
		view.findViewById(R.id.tv_add_device)
		.setOnClickListener(this);

		// Get list of Location Type and set onclick action
		final String[] locTypeNames = DeviceLocationType.getAllTypeNames().toArray(new String[] {});
		// Location choices come from DeviceLocationType, and the chosen name is copied into the
		// text view that onClick later reads.
		tvDeviceLocationValue = (TextView) view.findViewById(R.id.tv_device_location_value);
		rlDeviceLocation = (RelativeLayout) view.findViewById(R.id.rl_device_location);
		rlDeviceLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					showAlertForItemSelection(R.string.device_location, locTypeNames, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An index outside the array, such as a negative button constant,
							// resets the text to the select placeholder, which onClick treats as
							// no choice.
							if(which >=0 && which<locTypeNames.length) {
								tvDeviceLocationValue.setText(locTypeNames[which]);
							} else {
								tvDeviceLocationValue.setText(R.string.select);
							}
							
						}});
				
			}
		});
		
		
		// The appliance views are looked up only for smart plugs, so tvApplianceLocationValue
		// stays null for other types and onClick skips that check.
		if (deviceType == DeviceType.SmartPlug302
				|| deviceType == DeviceType.SmartPlug301) {
		// Get list of Appliances and put onclick action to select appliance control location
			final String[] applianceNames = Appliance.getAllTypeNames().toArray(new String[] {});
			tvApplianceLocationValue = (TextView) view.findViewById(R.id.tv_appliances_control_value);
			rlApplianceLocation = (RelativeLayout) view.findViewById(R.id.rl_appliance_control);
			rlApplianceLocation.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						showAlertForItemSelection(R.string.appliances_control, applianceNames, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which >=0 && which<applianceNames.length) {
									tvApplianceLocationValue.setText(applianceNames[which]);
								} else {
									tvApplianceLocationValue.setText(R.string.select);
								}
								
							}});
					
				}
			});
		} 
		if (deviceType == DeviceType.DoorWindowSensor) {
			// These literal words are what updateDeviceDetails sends as the additional attribute
			// for door/window sensors.
			final String[] mountOptions = { "Door", "Window" };
			tvSensorMountedOn = (TextView) view
					.findViewById(R.id.tv_sensor_mounted_value);
			rlMountSensor = (RelativeLayout) view.findViewById(R.id.rl_sensor_mounted);
			rlMountSensor.setVisibility(View.VISIBLE);
			rlMountSensor.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertForItemSelection(R.string.mounted_on,
							mountOptions, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which >= 0
											&& which < mountOptions.length) {
										tvSensorMountedOn
												.setText(mountOptions[which]);
									} else {
										tvSensorMountedOn
												.setText(R.string.select);
									}

								}
							});

				}
			});
		}

		// ---Setting serial no. of device if applicable ----
		String deviceSrNo = "";
		// The serial number key is the physical device UId, an underscore, the context
		// deviceSequence (or nothing when it is absent) and "_srno", for example "<uid>_2_srno".
		Object objPhyDeviceId = null;
		if(ActionContext.contains("physicalDeviceUId",mContext))
		{
			objPhyDeviceId = ActionContext.getValue("physicalDeviceUId", mContext);
			String deviceSrNoKey = objPhyDeviceId.toString()+"_" 
					+(ActionContext.contains("deviceSequence",mContext)?
							ActionContext.getValue("deviceSequence", mContext).toString():"")+ "_srno";
			if(ActionContext.contains(deviceSrNoKey, mContext))
			{
				Object objDeviceSrNo = ActionContext.getValue(deviceSrNoKey, mContext);
				deviceSrNo = objDeviceSrNo.toString();
			}
		}
		// The not-available text covers both a missing UId and a missing or empty serial entry.
		if(TextUtils.isEmpty(deviceSrNo))
		{
			deviceSrNo = getString(R.string.not_available);
		}

		((TextView)view.findViewById(R.id.tv_device_serial_no_val)).setText(deviceSrNo);
		((TextView)view.findViewById(R.id.tv_ir_detail)).setText(mContext.getString(R.string.SpecifyDeviceDetails)+
				" "+DeviceMst.getDeviceName(mContext)+(deviceSequence>0?" "+deviceSequence:""));
		etDeviceName=(EditText) view.findViewById(R.id.et_device_name);
		// Relay and set point hints are the plain "<device name> <sequence>", because onClick uses
		// that hint as the name when the field is empty. Other types get a "for example" prefix
		// and must be typed in.
		switch (deviceType) {
		case IntelligentRelay:
		case IntelligentRelay_S0:
		case SetPointDevice:
		case SetPointDevice_S0:

			etDeviceName.setHint(new StringBuilder().append(
					DeviceMst.getDeviceName(mContext)).append(" ")
					.append(deviceSequence > 0 ? deviceSequence : "")
					.toString());
			break;

		default:
			etDeviceName.setHint(new StringBuilder().append(
					getString(R.string.for_example))
					.append(" ")
					.append(DeviceMst.getDeviceName(mContext))
					.append(" ")
					.append(deviceSequence>0 ? deviceSequence : "")
					.toString());
			break;
		}

		// Same heatingOnly rule as channel 2 above: when it is set and true, the hot water layout
		// is hidden.
		if (ActionContext.contains("heatingOnly", mContext)
				&& (Boolean) ActionContext.getValue("heatingOnly",
						mContext)) {
			view.findViewById(R.id.layoutHotWater).setVisibility(View.GONE);
		}

	}
	
	/**
	 * Set colours,names for medium kit IR
	 */
	private void setMediumKitConfiguration(){
		// Two areas are updated in turn. fetchAllArea's reply supplies the existing names as hints
		// through setAreaNameOnUI.
		maxAreaCount=2;
		TextView tvChannelDescription=(TextView) view.findViewById(R.id.tv_channel_desc);
		// The sequence is appended only when it is above 0, so sequence 0 ends the key with the
		// device name.
		tvChannelDescription.setText(getString(this.getClass().getSimpleName()+"_Area_Desc_"+ deviceType.getDeviceName(getActivity())+ (deviceSequence>0 ?deviceSequence:"")));
		TextView tvChannelName=(TextView) view.findViewById(R.id.tv_channel_name);
		tvChannelName.setText(getString(R.string.AreaNameHeading_MediumKit));
		fetchAllArea();
		tvChannel1.setTextColor(getResources().getColor(R.color.text_color_heading));
		tvChannel2.setTextColor(getResources().getColor(R.color.text_color_heading));
		etChannel1Name.setTypeface(getBBApplication().getRobotoBold());
		etChannel2Name.setTypeface(getBBApplication().getRobotoBold());
		etChannel2Name.setVisibility(View.VISIBLE);
		etChannel1Name.setHint(mContext.getString(R.string.medium_kit_channel1_name));
		etChannel2Name.setHint(mContext.getString(R.string.medium_kit_channel2_name));
		view.findViewById(R.id.view_spd).setVisibility(View.GONE);
		view.findViewById(R.id.view_medium_channel).setVisibility(View.VISIBLE);
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(final View v) {
		// Checks run in a fixed order: name, name in use, location, appliance, mounted-on. The
		// first failure shows an alert and returns before any request is sent.
		hideSoftKeypad();
		deviceName = etDeviceName.getText().toString().trim();
		
		// Set default Intelligent relay/switch name if edit text is empty.
		switch (deviceType) {
		case IntelligentRelay: case IntelligentRelay_S0:case SetPointDevice: case SetPointDevice_S0:
			if(TextUtils.isEmpty(deviceName)){
				// An empty name for relays and set points falls back to the hint, for example the
				// device name followed by " 2".
				deviceName = etDeviceName.getHint().toString().trim();
			}
			break;
			default:
				break;
		}
		// If device name is not specify then show error.
		if (TextUtils.isEmpty(deviceName)) {
			showInfoAlert(
					getResources().getString(R.string.ERROR_SPECIFY_DEVICE_NAME),
						null);
			return;
		}
		// If device name is already in use then show error.
		if(Devices.isDeviceNameAvailable(deviceName)){
			showInfoAlert(getResources().getString(R.string.ERROR_11_15), null);
			return;
		}
		// If device location is not specify then show error.
		deviceLocation = tvDeviceLocationValue.getText().toString().trim();
		// The select placeholder counts as no location chosen, just like empty text.
		if (TextUtils.isEmpty(deviceLocation)||getString(R.string.select).equals(deviceLocation)) {
			showInfoAlert(getResources().getString(R.string.ERROR_SPECIFY_DEVICE_LOCATION), null);
			return;
		} 
		// The view is null unless the device is a smart plug; the row must also be visible for the
		// choice to be required.
		if( tvApplianceLocationValue != null) {
			applianceLocation = tvApplianceLocationValue.getText().toString().trim();
			if(rlApplianceLocation != null && rlApplianceLocation.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(applianceLocation)|| getString(R.string.select).equals(applianceLocation))) {
				showInfoAlert(getResources().getString(R.string.ERROR_APPLIANCE_CONTROL), null);
				return;
			}
		}
		// Same pattern for door/window sensors: validated only when the view exists and its row is
		// visible.
		if (tvSensorMountedOn != null) {
			deviceMountedOn = tvSensorMountedOn.getText().toString().trim();
			if (rlMountSensor != null
					&& rlMountSensor.getVisibility() == View.VISIBLE
					&& (TextUtils.isEmpty(deviceMountedOn) || getString(
							R.string.select).equals(deviceMountedOn))) {
				showInfoAlert(
						getResources().getString(R.string.ERROR_MOUNTED_ON),
						null);
				return;
			}
		}

		// For relays, as long as areaCount is below maxAreaCount, the channel names are collected
		// and an area request is sent. Otherwise the device details are sent directly.
		if(deviceType==DeviceType.IntelligentRelay || deviceType==DeviceType.IntelligentRelay_S0)	{
			alChannelNames.clear();
			if(areaCount<maxAreaCount){

				switch(channelInfo){
				case 1:
					String channel1Name=etChannel1Name.getText().toString().trim();
					// An empty channel field falls back to its hint, which may be an existing area
					// name set by setAreaNameOnUI.
					if(TextUtils.isEmpty(channel1Name))
						channel1Name=etChannel1Name.getHint().toString().trim();
					// This name is rejected for channel 1; the error text is formatted with the
					// channel number.
					if(channel1Name.equals("Pipe/Tank Root")){
						showInfoAlert(getString(R.string.pipe_area_reserve_error,"1"), null);
						return;
					}
					alChannelNames.add(channel1Name);
					break;
				case 3:
					String channel1NameValue=etChannel1Name.getText().toString().trim();
					if(TextUtils.isEmpty(channel1NameValue))
						channel1NameValue=etChannel1Name.getHint().toString().trim();
					if(channel1NameValue.equals("Pipe/Tank Root")){
						showInfoAlert(getString(R.string.pipe_area_reserve_error,"1"), null);
						return;
					}
					
					String channel2NameValue=etChannel2Name.getText().toString().trim();
					if(TextUtils.isEmpty(channel2NameValue))
						channel2NameValue=etChannel2Name.getHint().toString().trim();
					if(channel2NameValue.equals("Pipe/Tank Root")){
						showInfoAlert(getString(R.string.pipe_area_reserve_error,"2"), null);
						return;
					}
					// Two channels may not share a name, because they would map to the same area.
					if(channel1NameValue.equals(channel2NameValue)){
						showInfoAlert(getString(R.string.area_exist,channel1NameValue), null);
						return;
					}
					alChannelNames.add(channel1NameValue);
					alChannelNames.add(channel2NameValue);
					break;
				default:
					break;
				}
				// Stops before any request if a typed name matches another existing top-level
				// area.
				if(checkIfAreaExists())
					return;
				updateAreaRequest();
			}else{
				updateDeviceDetails();
			}

		}else{
			updateDeviceDetails();
		}
	}

	/**
	 * Check if area is already exist
	 * @return true or false
	 */
	private boolean checkIfAreaExists(){
		// Pairs where the area index equals the channel index are skipped. Since area 0 fills
		// channel 1 and area 1 fills channel 2, a channel keeping its own area's name passes,
		// while channel 2 named like area 0 is flagged. A null alArea returns false.
		for(int i=0;alArea!=null&&i<alArea.size();i++){
			for(int j=0;j<alChannelNames.size();j++){
				if(i!=j){
					if(alArea.get(i).Name.equals(alChannelNames.get(j))){
						showInfoAlert(getString(R.string.area_exist,alChannelNames.get(j)), null);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Update or create area requests in case of IR device
	 */
	private void updateAreaRequest(){
		// Takes the id at position areaCount, or -1 when the list is shorter. For example, with
		// ids [3, 7] and areaCount 1 it picks 7; with an empty list it picks -1.
		int areaID=(alAreaIDs!=null&&alAreaIDs.size()>areaCount)?alAreaIDs.get(areaCount):-1;
		// The observer is added only when the model has none, so repeated calls do not register
		// this fragment twice.
		if(AreaController.getInstance(mContext,getCallback()).getAddAreaModel().countObservers() == 0) 
		{
			AreaController.getInstance(mContext,getCallback()).getAddAreaModel().addObserver(this);
		}
		// Cancelling the progress dialog drops both observers and resets areaCount, so the next
		// click starts again from the first channel.
		showProgress(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				SpecifyDeviceDetails.this.deleteObserver();
				areaCount=0;
				showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
			}});
		// The returned handler id is kept so that update() knows which kind of area reply it is
		// handling.
		handlerID=AreaController.getInstance(mContext,getCallback()).updateAreaRequest(areaID,alChannelNames.get(areaCount), 1, 1);
	}

	/**
	 * Called when an observed object is changed. An application calls an Observable object's notifyObservers method to have all the object's observers notified of the change.
	 * @param  observable the observable object.
	 * @param  data an argument.
	 */
	@SuppressWarnings("unused")
	@Override
	public synchronized void update(Observable observable, final Object data) {
		// Each notification unregisters this fragment from both models. Paths that send another
		// request register again through updateAreaRequest, fetchAllArea or the explicit
		// addObserver in the stale-data branch.
		deleteObserver();
		if(observable instanceof AddAreaModel){
			if(((AddAreaModel)observable).status==CallStatus.Success){
				// UI work is posted through runOnUiThread, so views are touched on the main thread
				// whichever thread sent the notification.
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						hideAlert();
						hideProgress();
						//In case of create area request, update context and send update area request
						if(handlerID==HandlerIdArea.AddArea){
							// add created area into actionContext
							if(data instanceof Area) {
								Area createdArea = (Area)data;
								ActionContext.putValue("name", createdArea, mContext);
								// A created area's id is appended, so later updateAreaRequest
								// calls can find it at its position.
								alAreaIDs.add(createdArea.AreaId);
							}
							// The chain continues while areaCount is below maxAreaCount. Once they
							// are equal, the device details request follows.
							if(areaCount<maxAreaCount){
								updateAreaRequest();
								areaCount++;
							}else{
								updateDeviceDetails();
							}
						}
						//In case of fetch all area request, store the top level areas and show their names
						else if(handlerID==HandlerIdArea.GetAllAreas){
							// The top-level areas are reloaded: the first one is stored in the
							// context under "name", every id is appended, and the names are shown
							// on the channel fields.
							alArea = (ArrayList<Area>) Area.getAreaListByParentID(1);
							if(alArea.size() > 0) {
								ActionContext.putValue("name", alArea.get(0), mContext);
								for(Area area : alArea){
									alAreaIDs.add(area.AreaId);
								}
								setAreaNameOnUI(alArea);
							}
						}
						else if(handlerID==HandlerIdArea.RemoveArea){
							showProgress(new DialogInterface.OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
									SpecifyDeviceDetails.this.deleteObserver();
									showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
								}});
							// After a removal the home area is added again, and the returned id
							// routes the next reply to the AddArea branch.
							handlerID=AreaController.getInstance(mContext,getCallback()).addAreaRequest(getString(R.string.area_name_home), 1, 1);
						}else if(handlerID==HandlerIdArea.UpdateArea){
							// The reply is ignored once the fragment is no longer attached, so no
							// further request is sent from a detached view.
							if(isAdded()) {
							//In case of update area request, send update device details
							if(data instanceof Area) {
								Area updatedArea = (Area)data;//Contains name of area
								ActionContext.putValue("name", updatedArea, mContext);
							}
							if(areaCount<maxAreaCount){
								updateAreaRequest();
								areaCount++;
							}else{
								updateDeviceDetails();
							}
							}
						}
					}});
			}else if(((AddAreaModel)observable).status==CallStatus.Error){
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						hideProgress();
						showInfoAlert(data.toString(), null);
						// Any area error resets the counter, so the next click starts again from
						// the first channel.
						areaCount=0;
						// Stale gateway data triggers a fresh area fetch. The handler id is set
						// first so that the reply takes the GetAllAreas branch.
						if((data.toString()).equals(getString(R.string.ERROR_GW_STALE_DATA))){
							showProgress();
							handlerID=HandlerIdArea.GetAllAreas;
							AreaController.getInstance(mContext,getCallback()).fetchAllArea();
							AreaController.getInstance(mContext,getCallback()).getAddAreaModel().addObserver(SpecifyDeviceDetails.this);
						}
					}});
			}

		}else if(observable instanceof UpdateDeviceViewModel){
			if(((UpdateDeviceViewModel)observable).status==CallStatus.Success){
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						hideAlert();
						hideProgress();
					}});
				// Only the progress hiding is posted to the UI thread; the listener is told about
				// success on the thread that delivered the notification.
				this.deleteObserver();
				mListener.onSuccess(CallStatus.Success);
			}else if(((UpdateDeviceViewModel)observable).status==CallStatus.Error){
				// The observer is still registered after an error here, and the counter is reset
				// for the next attempt.
				areaCount=0;
				mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						hideProgress();
						showInfoAlert(data.toString(), null);
					}});
			}
		}
	}

	
	/**
	 * Set area name in case of medium kit IR.
	 * @param alArea
	 */
	private void setAreaNameOnUI(ArrayList<Area> alArea){
		// With one area the first name becomes the channel 1 text. With two, the names become
		// hints only, so an empty field falls back to its existing area name in onClick.
		switch(maxAreaCount){
		case 1:
			etChannel1Name.setText(alArea.get(0).Name);
			break;
		case 2:// case of medium kit IR
			etChannel1Name.setHint(alArea.get(0).Name);
			if(alArea.size()>1)
				etChannel2Name.setHint(alArea.get(1).Name);
			break;
		}
	}

	/**
	 * This method  call update device details api. 
	 */
	private void updateDeviceDetails(){
		// The observer is registered before the request so that a fast reply is not missed.
		UpdateDeviceDetailController.getInstance(mContext,getCallback()).getUpdateDeviceViewModel().addObserver(this);
		showProgress(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				SpecifyDeviceDetails.this.deleteObserver();
				areaCount=0;
				showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
			}});
		// Payload by type: SmartPlug301 sends a Devices object with the appliance attribute on
		// newer firmware and the legacy name/location/ids form otherwise. SmartPlug302 always
		// sends the appliance attribute, door/window sensors send the mounted-on text, and the
		// rest use Devices or the legacy form depending on firmware.
		if (deviceType == DeviceType.SmartPlug301) {
			//Check if new UpdateDeviceDetail api supported
			if(StringUtility
					.isNewInterfaceSupported(Constants.UPDATE_DEVICE_DETAIL_FW_VERSION)){
				Devices deviceInstance = new Devices();
				deviceInstance.Label = deviceName;
				deviceInstance.location = deviceLocation;
				// The ids are copied into an array sized exactly to the list, for example [1] for
				// sensors bound to area 1.
				deviceInstance.areaIDs = alAreaIDs.toArray(new Integer[alAreaIDs.size()]);
				deviceInstance.additionalDeviceAttribute = tvApplianceLocationValue.getText().toString();
				UpdateDeviceDetailController.getInstance(mContext,getCallback()).
				request(deviceInstance);
			} else{
				UpdateDeviceDetailController.getInstance(mContext,getCallback()).
				request(deviceName, deviceLocation, alAreaIDs);
			}
				
		} else if (deviceType == DeviceType.SmartPlug302) {
			Devices deviceInstance = new Devices();
			deviceInstance.Label = deviceName;
			deviceInstance.location = deviceLocation;
			deviceInstance.areaIDs = alAreaIDs.toArray(new Integer[alAreaIDs.size()]);
			deviceInstance.additionalDeviceAttribute = tvApplianceLocationValue.getText().toString();
			UpdateDeviceDetailController.getInstance(mContext,getCallback()).
			request(deviceInstance);
		}else if (deviceType == DeviceType.DoorWindowSensor) {
			Devices deviceInstance = new Devices();
			deviceInstance.Label = deviceName;
			deviceInstance.location = deviceLocation;
			deviceInstance.areaIDs = alAreaIDs.toArray(new Integer[alAreaIDs.size()]);
			deviceInstance.additionalDeviceAttribute = tvSensorMountedOn.getText().toString();
			UpdateDeviceDetailController.getInstance(mContext,getCallback()).
			request(deviceInstance);
		} else {
			//Check if new UpdateDeviceDetail api supported
			if(StringUtility
					.isNewInterfaceSupported(Constants.UPDATE_DEVICE_DETAIL_FW_VERSION)){
				Devices deviceInstance = new Devices();
				deviceInstance.Label = deviceName;
				deviceInstance.location = deviceLocation;
				deviceInstance.areaIDs = alAreaIDs.toArray(new Integer[alAreaIDs.size()] );
				UpdateDeviceDetailController.getInstance(mContext,getCallback()).
				request(deviceInstance);
			} else
				UpdateDeviceDetailController.getInstance(mContext,getCallback()).
				request(deviceName, deviceLocation, alAreaIDs);
		}

	}
	/**
	 * This function unregisters all observable object.
	 */
	private void deleteObserver(){
		// This fragment is removed from a model only when that model has any observers at all.
		if(AreaController.getInstance(mContext,getCallback()).getAddAreaModel().countObservers()>0){
			AreaController.getInstance(mContext,getCallback()).getAddAreaModel().deleteObserver(this);
		}
		if(UpdateDeviceDetailController.getInstance(mContext,getCallback()).getUpdateDeviceViewModel().countObservers()>0){
			UpdateDeviceDetailController.getInstance(mContext,getCallback()).getUpdateDeviceViewModel().deleteObserver(this);
		}

	}

	/**
	 * This function calls fetch all area api.
	 */
	private void fetchAllArea() {
		// The handler id is set before the fetch so that update() takes the GetAllAreas branch;
		// the observer is added right after the request.
		showProgress();
		handlerID = HandlerIdArea.GetAllAreas;
		AreaController.getInstance(mContext,getCallback()).fetchAllArea();
		AreaController.getInstance(mContext,getCallback()).getAddAreaModel().addObserver(this);
	}

	@Override
	public void onDestroyView() {
		// Observers are removed so that late replies cannot reach views this fragment no longer
		// owns.
		deleteObserver();
		super.onDestroyView();
	}

}
