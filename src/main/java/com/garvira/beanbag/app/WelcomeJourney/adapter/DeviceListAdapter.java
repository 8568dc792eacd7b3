package com.garvira.beanbag.app.WelcomeJourney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceType;

import java.util.ArrayList;

/**
 * Adapter class to provide data to the device list view
 */
public class DeviceListAdapter extends BaseAdapter {

    /**
     * This is the caller's list, not a copy. Changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<DeviceDetail> alDevices = null;
    private Context context = null;
    private BBApplication bbApplication;

    /**
     * Public constructor to initialize the internal data members
     *
     * @param context
     * @param alDevices
     * @param bbApplication
     */
    public DeviceListAdapter(Context context, ArrayList<DeviceDetail> alDevices, BBApplication bbApplication) {
        this.alDevices = alDevices;
        this.context = context;
        this.bbApplication = bbApplication;
        // The sort hook runs on construction and on every refresh, so any ordering added there
        // covers both.
        sortDeviceList();
    }

    /**
     * Sorting hook; currently leaves the list order unchanged.
     */
    private void sortDeviceList() {
    }

    /**
     * Specify that data is changed and UI should be updated.
     */
    @Override
    public void notifyDataSetChanged() {
        sortDeviceList();
        super.notifyDataSetChanged();
    }

    /**
     * Returns total number of data items
     * @return total size of the data member
     */
    @Override
    public int getCount() {
        return alDevices.size();
    }

    /**
     * Items are not exposed through this method
     * @param position
     * @return always null
     */
    @Override
    public Object getItem(int position) {
        // Devices are not exposed here. Callers needing a row's device must read their own list by
        // position.
        return null;
    }

    /**
     * Item ids are not used
     * @param position of the item
     * @return always 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Return the view item of the ListView at the desired position
     * @param position of the UI item in the list
     * @param convertView to be used
     * @param parent view group
     * @return views for the occupying space
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.activity_devicelist_tupple, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is made visible again because a recycled row may have been hidden by the
        // default case.
        holder.ivDevice.setVisibility(View.VISIBLE);

        // The icon depends on the device type derived from getUId. Types without an icon hide the
        // image.
        switch (DeviceType.getDeviceTypeFromInt(alDevices.get(position).getUId())) {
            case IntelligentRelay:
            case IntelligentRelay_S0:
                holder.ivDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.ir_orange));
                break;
            case SetPointDevice:
            case SetPointDevice_S0:
                holder.ivDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.spd_orange_small));
                break;
            case TRV:
                holder.ivDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.trv_orange_small));
                break;

            case SmartPlug301:
            case SmartPlug302:
                holder.ivDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.repeater_orange));
                break;
            case Gateway:
                holder.ivDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.gateway));
                break;
            case SmokeSensor:
            case FloodSensor:
            case DoorWindowSensor:
            case MotionSensor:
            case COSensor:
            case TemperatureAndHumiditySensor:
                holder.ivDevice.setImageDrawable(context.getResources().getDrawable(R.drawable.sensor_orange));
                break;
            default:
                holder.ivDevice.setVisibility(View.GONE);
                break;
        }
        // A blank or whitespace-only name falls back to the serial number. getName must not return
        // null here.
        if (TextUtils.isEmpty(alDevices.get(position).getName().trim())) {
            holder.tvDeviceName.setText(alDevices.get(position).getSerialNumber());
        } else {
            holder.tvDeviceName.setText(alDevices.get(position).getName());
        }


        String room = alDevices.get(position).getDescription();

        // A null or empty description shows the "location not specified" text.
        String location = TextUtils.isEmpty(room)?context.getString(R.string.location_not_specified):room;
        holder.tvDeviceLocation.setText(location);


        return convertView;
    }

    /**
     * The holder is built once per inflated row, so view lookups and font setup are not repeated
     * when rows are recycled.
     */
    private class ViewHolder {

        TextView tvDeviceName = null;
        TextView tvDeviceLocation = null;
        ImageView ivDevice = null;


        ViewHolder(View v) {

            tvDeviceName = (TextView) v.findViewById(R.id.tv_device_name);
            tvDeviceLocation = (TextView) v.findViewById(R.id.tv_device_location);
            tvDeviceName.setTypeface(bbApplication.getRobotoMedium());
            tvDeviceLocation.setTypeface(bbApplication.getRobotoMedium());
            ivDevice = (ImageView) v.findViewById(R.id.iv_device);
        }
    }
}
