/*
 * Fills a grid of service cells, one per service, each showing a type icon, the service name, a
 * settings badge and the current value. getView reuses recycled cells through a ViewHolder tag and
 * repaints the cell background for the theme. It then asks two selector methods for drawable ids:
 * one keyed on service type and device state, one on HAN state, override type and mode. Both
 * selectors return -1 when nothing applies, and getView hides the matching ImageView in that case.
 * The colour helpers read the hosting BaseActivity's theme colour and fall back to the orange
 * drawable for any colour they do not list.
 */
package com.garvira.beanbag.app.Gateway.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;

import java.util.ArrayList;
import java.util.List;

public class BeanbagServiceAdapter extends BaseAdapter
{
	private static final String LOG_TAG = "BeanbagServiceAdapter";

	/**
	 * Empty until addAll; the list passed there is held directly, not copied.
	 */
	private List<BeanbagService> mServices;

	private Activity mContext;
	private LayoutInflater mInflator;
	private BBApplication bbApplication = null;
	/**
	 * The activity's application must be a BBApplication and the activity itself a BaseActivity,
	 * because fonts and theme colour are read through unchecked casts.
	 */
	public BeanbagServiceAdapter(Activity context)
	{
		super();
		mContext = context;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mServices = new ArrayList<BeanbagService>();
		bbApplication = (BBApplication) mContext.getApplication();
	}

	public void addAll(List<BeanbagService> services)
	{
		// The size is logged before the list is stored, so a null list throws here rather than
		// later in getCount.
		BBLogger.debug(LOG_TAG,
				"Total " + services.size() + " beanbag services exists.");
		this.mServices = services;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mServices.size();
	}

	// get object for given position
	@Override
	public BeanbagService getItem(int position)
	{
		return mServices.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// if convertView is null convertView set object
		if (convertView == null) {
			convertView = mInflator
					.inflate(R.layout.beanbag_service_tuple, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is applied on every bind, not only at inflation, so recycled cells follow
		// the theme in force now.
		setBackgroundColor(holder);

		// -1 marks "no drawable"; Android resource ids are positive, so the >= 0 checks below tell
		// the two apart.
		int imgResId = -1;
		// For example, a HotWater service whose state is Off yields the theme's water-off icon,
		// while a service type with no case yields -1 and hides the icon.
		imgResId = getServiceTypeImageResId(
				mServices.get(position).serviceType, mServices.get(position).currentState);
		if (imgResId >= 0) {
			holder.imgServiceType.setVisibility(View.VISIBLE);
			holder.imgServiceType.setImageResource(imgResId);
		} else {
			holder.imgServiceType.setVisibility(View.GONE);
		}
		// Null and empty names both hide the text view; the else branch makes it visible again for
		// recycled cells that were hidden.
		if ((mServices.get(position).serviceName == null)
				|| (mServices.get(position).serviceName.isEmpty())) {
			holder.txtName.setVisibility(View.GONE);
		} else {
			holder.txtName.setVisibility(View.VISIBLE);
			holder.txtName.setText(mServices.get(position).serviceName);
		}

		// The badge follows the same rule as the type icon: -1 from the badge selector hides the
		// badge.
		imgResId = getCurrentSettingImageResId(
				mServices.get(position).serviceType,
				mServices.get(position).hanState,
				mServices.get(position).currentSetting,
				mServices.get(position).overrideType);
		if (imgResId >= 0) {
			holder.imgCurrentSettings.setVisibility(View.VISIBLE);
			holder.imgCurrentSettings.setImageResource(imgResId);
		} else {
			holder.imgCurrentSettings.setVisibility(View.GONE);
		}
		// The value text follows the same null-or-empty rule as the name.
		if ((mServices.get(position).currentValue == null)
				|| (mServices.get(position).currentValue.isEmpty())) {
			holder.txtValue.setVisibility(View.GONE);
		} else {
			holder.txtValue.setVisibility(View.VISIBLE);
			holder.txtValue.setText(mServices.get(position).currentValue);
		}

		return convertView;
	}
	/**
	 * Picks one of the themed backgrounds for the cell's details layout; any theme colour without
	 * its own case gets the orange background.
	 */
	private void setBackgroundColor(ViewHolder holder) {
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_mustard));
			break;
		case Red:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_red));
			break;
		case Green:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_green));
			break;
		case OceanGreen:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_ocean_green));
			break;
		case SkyBlue:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_sky_blue));
			break;
		case SteelBlue:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_steel_blue));
			break;
		case Purple:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_purple));
			break;
		default:
			holder.rlServiceDetails.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_service_setting_orange));
			break;
		}
	}
	/**
	 * Holds the cell's child views, found once per inflated cell; the name uses the bold font and
	 * the value the regular one.
	 */
	private class ViewHolder {

		TextView txtName;
		TextView txtValue;
		ImageView imgServiceType;
		ImageView imgCurrentSettings;
		RelativeLayout rlServiceDetails;
		public ViewHolder(View view) {

			txtName = (TextView) view.findViewById(R.id.txtName);
			txtValue = (TextView) view.findViewById(R.id.txtValue);
			imgServiceType = (ImageView) view
					.findViewById(R.id.imgServiceType);
			imgCurrentSettings = (ImageView) view
					.findViewById(R.id.imgCurrentSettings);
			rlServiceDetails = (RelativeLayout) view
					.findViewById(R.id.rlServiceDetails);
			txtName.setTypeface(bbApplication.getRobotoBold());
			txtValue.setTypeface(bbApplication.getRobotoRegular());
		}
	}

	/**
	 * Converts the raw type value to the SDK enum and chooses the icon. Thermostat, HotWater and
	 * Light have on and off variants, and any state other than On, including null, gets the off
	 * icon. The three sensor types share one sensor icon, and types without a case return -1.
	 */
	private int getServiceTypeImageResId(int serviceType, DeviceState devcieState) {
		int serviceTypeImageResId = -1;
		
		switch (ServiceHeaderDTO.ServiceType.getServiceTypeFromValue(serviceType)) {
		case Thermostat:


			//if DeviceState is On then show Heating OnImageResId
			//if DeviceState is Off then show Heating OffImageResId
			if(devcieState==DeviceState.On)
				serviceTypeImageResId = getHeatingOnImageResId();
			else
				serviceTypeImageResId = getHeatingOffImageResId();	
			
			break;
		case HotWater:
			if(devcieState==DeviceState.On)
				serviceTypeImageResId = getWaterOnImageResId();
			else
				serviceTypeImageResId = getWaterOffImageResId();
			
			
			break;
		case TemperatureSensor:
		case HumiditySensor:
		case COSensor:
			
			serviceTypeImageResId = getSensorImageResId();
			
		
			break;
		case Appliance:
			
			serviceTypeImageResId =  getApplianceImageResId();
			
			break;

		case Light:
			//if DeviceState is On then show Light OnImageResId
			//if DeviceState is Off then show Light OffImageResId
			if(devcieState==DeviceState.On)
				serviceTypeImageResId = getLightOnImageResId();
			else
				serviceTypeImageResId = getLightOffImageResId();
			
			break;
		default:
			break;
		}

		return serviceTypeImageResId;
	}
	/**
	 * Heating-on icon for a thermostat in state On. It follows the pattern of the theme helpers
	 * below: one case per listed theme colour and an orange default, so the -1 start value is
	 * never returned.
	 */
	private int getHeatingOnImageResId() {
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.heat_on_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.heat_on_red;
			break;
		case Green:
			tempImageResId = R.drawable.heat_on_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.heat_on_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.heat_on_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.heat_on_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.heat_on_purple;
			break;
		default:
			tempImageResId = R.drawable.heat_on_orange;
			break;
		}
		return tempImageResId;
		
	}
	/**
	 * Heating-off counterpart, used whenever a thermostat's state is not On.
	 */
	private int getHeatingOffImageResId() {
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.heat_off_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.heat_off_red;
			break;
		case Green:
			tempImageResId = R.drawable.heat_off_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.heat_off_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.heat_off_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.heat_off_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.heat_off_purple;
			break;
		default:
			tempImageResId = R.drawable.heat_off_orange;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Light-on icon for the current theme, chosen only when a light service reports
	 * DeviceState.On.
	 */
	private int getLightOnImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.light_on_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.light_on_red;
			break;
		case Green:
			tempImageResId = R.drawable.light_on_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.light_on_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.light_on_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.light_on_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.light_on_purple;
			break;
		default:
			tempImageResId = R.drawable.light_on_orange;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Light-off icon for the current theme, used for every other light state.
	 */
	private int getLightOffImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.light_off_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.light_off_red;
			break;
		case Green:
			tempImageResId = R.drawable.light_off_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.light_off_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.light_off_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.light_off_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.light_off_purple;
			break;
		default:
			tempImageResId = R.drawable.light_off_orange;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Water-on icon for hot water services in state On.
	 */
	private int getWaterOnImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.water_on_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.water_on_red;
			break;
		case Green:
			tempImageResId = R.drawable.water_on_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.water_on_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.water_on_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.water_on_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.water_on_purple;
			break;
		default:
			tempImageResId = R.drawable.water_on_orange;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Water-off icon for hot water services in any other state.
	 */
	private int getWaterOffImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.water_off_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.water_off_red;
			break;
		case Green:
			tempImageResId = R.drawable.water_off_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.water_off_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.water_off_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.water_off_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.water_off_purple;
			break;
		default:
			tempImageResId = R.drawable.water_off_orange;
			break;
		}
		return tempImageResId;
	}
	
	/**
	 * Shared icon for temperature, humidity and CO sensors; these have no on or off variant, so
	 * device state is ignored for them.
	 */
	private int getSensorImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
				tempImageResId = R.drawable.sensor_mustard_dark;
			break;
		case Red:
				tempImageResId = R.drawable.sensor_red_dark;
			break;
		case Green:
				tempImageResId = R.drawable.sensor_green_dark;
			break;
		case OceanGreen:
				tempImageResId = R.drawable.sensor_ocean_green_dark;
			break;
		case SkyBlue:
				tempImageResId = R.drawable.sensor_sky_blue_dark;
			break;
		case SteelBlue:
				tempImageResId = R.drawable.sensor_steel_blue_dark;
			break;
		case Purple:
				tempImageResId = R.drawable.sensor_purple_dark;

			break;
		default:
				tempImageResId = R.drawable.sensor_orange_dark;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Appliance icon per theme; like the sensors, appliances ignore device state.
	 */
	private int getApplianceImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.appliance_mustard_dark;
			break;
		case Red:
				tempImageResId = R.drawable.appliance_red_dark;
			break;
		case Green:
				tempImageResId = R.drawable.appliance_green_dark;
			break;
		case OceanGreen:
				tempImageResId = R.drawable.appliance_ocean_dark;
			break;
		case SkyBlue:
				tempImageResId = R.drawable.appliance_sky_blue;
			break;
		case SteelBlue:
				tempImageResId = R.drawable.appliance_steel_blue;
			break;
		case Purple:
				tempImageResId = R.drawable.appliance_purple_dark;
			break;
		default:
				tempImageResId = R.drawable.appliance_orange_dark;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Chooses the badge in priority order. A HAN failure badge wins for every service type.
	 * Otherwise only thermostats get a badge: a geofence entry or exit override beats the mode,
	 * and only Economy or Comfort map to a badge. Example: a thermostat whose HAN has not failed,
	 * with override GeoFenceExit and mode Comfort, shows the geofence icon; with no geofence
	 * override and mode Comfort, it shows the comfort badge.
	 */
	private int getCurrentSettingImageResId(int serviceType, HANState hanState,
			ModeSettings modeSetting, int overrideType) {
		int imageResId = -1;
		if (hanState == HANState.Failure) {
			imageResId = R.drawable.han_failure_badge;
		} else {
			if (serviceType == ServiceHeaderDTO.ServiceType.Thermostat.getValue()) {

				// Override values other than the two geofence cases fall through to the mode
				// check.
				switch (OverrideType.getTypeFromValue(overrideType)) {

				case GeoFenceEntry:
				case GeoFenceExit:
					imageResId = getGeoFanceImageResId();
					break;
				default:
					switch (modeSetting) {
					case Economy:
						imageResId = getEconomyImageResId();
						break;
					case Comfort:
						imageResId = getComfortImageResId();
						break;
					// Modes other than Economy and Comfort leave -1, so the badge is hidden.
					default:
						break;
					}
					break;

				}
			}
		}
		return imageResId;
	}

	/**
	 * Themed geofence icon, chosen only for thermostats whose override is a geofence entry or
	 * exit.
	 */
	private int getGeoFanceImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.geofancing_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.geofancing_red;
			break;
		case Green:
			tempImageResId = R.drawable.geofancing_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.geofancing_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.geofancing_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.geofancing_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.geofancing_purple;
			break;
		default:
			tempImageResId = R.drawable.geofancing_orange;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Themed comfort badge for thermostats in Comfort mode without a geofence override.
	 */
	private int getComfortImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.comfort_badge_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.comfort_badge_red;
			break;
		case Green:
			tempImageResId = R.drawable.comfort_badge_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.comfort_badge_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.comfort_badge_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.comfort_badge_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.comfort_badge_purple;
			break;
		default:
			tempImageResId = R.drawable.comfort_badge_orange;
			break;
		}
		return tempImageResId;
	}
	/**
	 * Themed economy badge for thermostats in Economy mode without a geofence override.
	 */
	private int getEconomyImageResId()
	{
		int tempImageResId = -1;
		
		switch (((BaseActivity) mContext).getThemeColor()) {
		case Mustard:
			tempImageResId = R.drawable.economy_badge_mustard;
			break;
		case Red:
			tempImageResId = R.drawable.economy_badge_red;
			break;
		case Green:
			tempImageResId = R.drawable.economy_badge_green;
			break;
		case OceanGreen:
			tempImageResId = R.drawable.economy_badge_ocean_green;
			break;
		case SkyBlue:
			tempImageResId = R.drawable.economy_badge_sky_blue;
			break;
		case SteelBlue:
			tempImageResId = R.drawable.economy_badge_steel_blue;
			break;
		case Purple:
			tempImageResId = R.drawable.economy_badge_purple;
			break;
		default:
			tempImageResId = R.drawable.economy_badge_orange;
			break;
		}
		return tempImageResId;
	}
	
}
