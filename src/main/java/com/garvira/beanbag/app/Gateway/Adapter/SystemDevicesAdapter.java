/*
 * Backs a ListView of devices, with each row showing a device label and its location. Callers hand
 * in a list through setDevices, which can also switch every row to a greyed, disabled style.
 * getView builds each row from that list, using a ViewHolder cache. The label falls back from the
 * device name to its serial number, and the location falls back to a fixed string when the
 * description is empty.
 */
package com.garvira.beanbag.app.Gateway.Adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;

import java.util.ArrayList;
import java.util.List;

public class SystemDevicesAdapter extends BaseAdapter {

    private List<DeviceDetail> mDevices; //List of devices (array list of device detail model)
    private LayoutInflater mInflator;
    private Activity mContext; //context
    private BBApplication bbApplication = null;
    /**
     * When true and the device has a name, the row shows the serial number after the name in
     * brackets.
     */
    private boolean showSerialNoAlso = false;
    /**
     * Applies to every row at once. It is set by the three-argument constructor or by the
     * two-argument setDevices, and is false otherwise.
     */
    private boolean isDisabled = false;

    //Constructor of the class
    public SystemDevicesAdapter(Activity context, boolean showSerialNoAlso) {
        super();
        this.mContext = context;
        this.mInflator = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mDevices = new ArrayList<DeviceDetail>();
        this.showSerialNoAlso = showSerialNoAlso;
        bbApplication = (BBApplication) this.mContext.getApplication();
    }

    //Constructor of the class
    public SystemDevicesAdapter(Activity context, boolean showSerialNoAlso, boolean isDisabled) {
        super();
        this.mContext = context;
        this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDevices = new ArrayList<DeviceDetail>();
        this.showSerialNoAlso = showSerialNoAlso;
        bbApplication = (BBApplication) this.mContext.getApplication();
        this.isDisabled = isDisabled;
    }

    public void setDevices(List<DeviceDetail> devices) {
        // The caller's list is stored by reference, not copied, so later changes to it appear at
        // the next redraw; it must not be null, because getCount calls size on it.
        this.mDevices = devices;
        notifyDataSetChanged();
    }

    /**
     * Changes the list and the disabled style together, then redraws once.
     */
    public void setDevices(List<DeviceDetail> devices, boolean isDisabled) {
        this.mDevices = devices;
        this.isDisabled = isDisabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id equals the position.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.system_device_tupple, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // TextUtils.isEmpty treats null and "" alike, so a device with no name shows only its
        // serial number. For a name "Boiler" and serial 12345, showSerialNoAlso gives "Boiler
        // (12345)", otherwise "Boiler".
        if (!TextUtils.isEmpty(mDevices.get(position).getName())) {
            if (showSerialNoAlso) {
                viewHolder.tvDeviceName.setText(mDevices.get(position).getName() + " (" + mDevices.get(position).getSerialNumber() + ")");
            } else {
                viewHolder.tvDeviceName.setText(mDevices.get(position).getName());
            }
        } else {
            viewHolder.tvDeviceName.setText(mDevices.get(position).getSerialNumber());
        }

        String deviceLocation = mDevices.get(position).getDescription();
        // A null or empty description is replaced by the location_not_specified string resource.
        if (TextUtils.isEmpty(deviceLocation)) {
            deviceLocation = mContext.getString(R.string.location_not_specified);
        }
        viewHolder.tvDeviceLocation.setText(deviceLocation);

        // Both branches set the colours because rows are recycled: otherwise a reused row would
        // keep the grey or heading colour of whatever it showed before.
        if (isDisabled) {
            viewHolder.tvDeviceName.setTextColor(mContext.getResources().getColor(R.color.text_grey_disabled));
            viewHolder.tvDeviceLocation.setTextColor(mContext.getResources().getColor(R.color.text_grey_disabled));
        } else {
            viewHolder.tvDeviceName.setTextColor(mContext.getResources().getColor(R.color.text_color_heading));
            viewHolder.tvDeviceLocation.setTextColor(mContext.getResources().getColor(R.color.text_color_heading));
        }

        return convertView;
    }

    //ViewHolder Model to hold the elements
    private class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceLocation;


        /**
         * Finds the two text views once per inflated row and applies their typefaces, which do not
         * change between binds.
         */
        public ViewHolder(View view) {
            tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            tvDeviceLocation = (TextView) view.findViewById(R.id.tv_device_location);

            tvDeviceName.setTypeface(bbApplication.getRobotoBold());
            tvDeviceLocation.setTypeface(bbApplication.getRobotoRegular());
        }
    }
}
