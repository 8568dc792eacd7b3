/*
 * Backs a device list whose rows show a type icon, the device name, its node id and a status icon.
 * The list passed in is kept by reference and sorted in place by the constructor.
 * notifyDataSetChanged is overridden to sort again first, so setDevices and any outside refresh
 * show the devices ordered by node id ascending, with ties ordered by name. The management type
 * given to setDevices decides whether the status icon is updated during binding.
 */
package com.garvira.beanbag.app.ZWCertification.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.ZWCertification.Business.NetworkManagementType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceType;
import com.garvira.beanbag.app.ZWCertification.Business.ZWInclusionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZWDeviceListAdapter extends BaseAdapter {

	private ArrayList<ZWDeviceDetail> alDevices = null;
	private Context context = null;
	private NetworkManagementType networkManagementType;
	private BBApplication bbApplication = null;
	/**
	 * Non-static so it can read bbApplication for the Roboto Medium typeface, which is applied
	 * once when the row is inflated and not on each bind.
	 */
	private class ViewHolder {
		private ImageView ivDevice, ivStatus;
		private TextView tvDeviceName, tvDeviceLocation;

		ViewHolder(View v) {
			tvDeviceName = (TextView) v.findViewById(R.id.tv_device_name);
			tvDeviceLocation = (TextView) v.findViewById(R.id.tv_device_location);
			tvDeviceName.setTypeface(bbApplication.getRobotoMedium());
			tvDeviceLocation.setTypeface(bbApplication.getRobotoMedium());
			ivDevice = (ImageView) v.findViewById(R.id.iv_device);
			ivStatus = (ImageView) v.findViewById(R.id.iv_icon);
		}
	}

	public ZWDeviceListAdapter(Context context, ArrayList<ZWDeviceDetail> alDevices, BBApplication bbApplication) {
		this.alDevices = alDevices;
		this.context = context;
		this.bbApplication = bbApplication;
		sortDeviceList();
	}
	
	/**
	 * Replaces the contents of the adapter's own list, not its reference, so the list handed to
	 * the constructor is emptied and refilled.
	 */
	public void setDevices(List<ZWDeviceDetail> zwPhyDevices, NetworkManagementType networkManagementType) {
		this.networkManagementType = networkManagementType;
		alDevices.clear();
		alDevices.addAll(zwPhyDevices);
		notifyDataSetChanged();
	}

	/**
	 * Sorting here, before the base call, means every redraw sees an ordered list even when
	 * outside code changed it without going through setDevices.
	 */
	@Override
	public void notifyDataSetChanged() {
		sortDeviceList();
		super.notifyDataSetChanged();
	}

	private void sortDeviceList() {

		Collections.sort(alDevices, new Comparator<ZWDeviceDetail>() {
			@Override
			public int compare(ZWDeviceDetail first, ZWDeviceDetail second) {

				// Node id decides first, for example ids 3 and 7 give 3 - 7 = -4, so 3 comes
				// first. Equal ids fall back to String.compareTo on the names, which is
				// case-sensitive.
				if (first.getUId() != second.getUId())
					return (first.getUId() - second.getUId());
				else
					return first.getName().compareTo(second.getName());
			}

		});
	}

	@Override
	public int getCount() {
		return alDevices.size();
	}

	/**
	 * Positions past the end give null here and 0 from getItemId, instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		if (alDevices.size() > position)
			return alDevices.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		if (alDevices.size() > position)
			return alDevices.get(position).getPhysicalDeviceId();
		else
			return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.activity_devicelist_tupple,
					parent, false);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Set again on every bind because a reused row may carry state from an earlier device.
		viewHolder.ivDevice.setVisibility(View.VISIBLE);
		switch (ZWDeviceType.getTypeFromValue(alDevices.get(position).getType())) {
			case UnKnown:
				viewHolder.ivDevice.setImageDrawable(context.getResources().getDrawable(
						R.drawable.non_preferred_device));
				break;
			case Thermostat:
				viewHolder.ivDevice.setImageDrawable(context.getResources().getDrawable(
						R.drawable.preferred_device));
				break;
			case SwitchBinary:
				viewHolder.ivDevice.setImageDrawable(context.getResources().getDrawable(
						R.drawable.switch_binary));
				break;
			case SensorMultilevel:
				viewHolder.ivDevice.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sensor_mutlilevel));
				break;
			case SensorNotification:
				viewHolder.ivDevice.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sensor_notification));
				break;
		}

		viewHolder.tvDeviceName.setText(alDevices.get(position).getName());
		// The location line shows the node id through the formatted string resource
		// node_id_detail.
		viewHolder.tvDeviceLocation.setText(context.getString(R.string.node_id_detail,
				alDevices.get(position).getUId()));

		// The status icon is only changed when no network operation is active. Otherwise a reused
		// row keeps the visibility it had before. Until setDevices is called the field is null,
		// which does not equal None, so this block is skipped.
		if (networkManagementType == NetworkManagementType.None) {
			switch (ZWInclusionStatus.getZWInclusionStatusValue(alDevices.get(position).getStatus())) {
				case NONE:
				case SUCCESS:
					viewHolder.ivStatus.setVisibility(View.GONE);
					break;

				default:
					viewHolder.ivStatus.setVisibility(View.VISIBLE);
					break;
			}
		}

		return convertView;
	}
}
