/*
 * Renders one row per DeviceDetail on the system status list. Each row shows the device name or
 * serial, its location and its signal text, colour and icon. While a device is Checking, a
 * DonutProgress ring shows either a looping animation (progress 0) or the real percentage
 * (progress above 0). The activity must be a BaseActivity for theme colours. The list is held by
 * reference, so the view model's in-place updates appear on the next getView.
 */
package com.garvira.beanbag.app.Installation.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.SignalStrength;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter
{
	private BBApplication bbApplication;
    private Activity activity;
    private List<DeviceDetail> arrDeviceDetail = null;
	private boolean  installation_in_progress = false;

	public DeviceListAdapter(Activity activity, boolean installation_in_progress,List<DeviceDetail> arrDeviceDetail)
	{
        this.arrDeviceDetail = arrDeviceDetail;
        this.activity = activity;
		this.installation_in_progress = installation_in_progress;
		bbApplication = (BBApplication) activity.getApplication();

	}
	@Override
	public int getCount() 
	{
		return arrDeviceDetail.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return arrDeviceDetail.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Uses the position as the id, so ids change when the list is re-sorted.
		return position;
	}

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.system_list_tupple, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
        } else {
			viewHolder = (ViewHolder) convertView.getTag();
        }

		// Guards against a position past the list end if the list shrank between layout passes;
		// the recycled view is then returned unchanged.
		if(arrDeviceDetail.size()>i) {
			DeviceDetail item = arrDeviceDetail.get(i);

			SignalStrength deviceStatus = item.getSignalStatus();
			// Falls back to the serial number when the device has no name.
			if(!TextUtils.isEmpty(arrDeviceDetail.get(i).getName()))
				viewHolder.tvDeviceName.setText(arrDeviceDetail.get(i).getName());
			else
				viewHolder.tvDeviceName.setText(arrDeviceDetail.get(i).getSerialNumber());

			viewHolder.tvDeviceName.setTextColor(deviceStatus.toColor(activity));

			String location =arrDeviceDetail.get(i).getDescription();
			if (TextUtils.isEmpty(location)){
				location = activity.getString(R.string.location_not_specified);
			}
			viewHolder.tvDeviceLocation.setText(location);
			viewHolder.tvDeviceSignal.setText(deviceStatus.toString(activity));
			viewHolder.tvDeviceSignal.setTextColor(deviceStatus.toColor(activity));

			// -1 means the status has no icon; INVISIBLE rather than GONE keeps the row's layout
			// width stable.
			int deviceStatusImage = deviceStatus.getSignalStrengthImageResId(((BaseActivity)activity).getThemeColor());
			if (deviceStatusImage != -1) {
				viewHolder.ivDeviceSignal.setVisibility(View.VISIBLE);
				viewHolder.ivDeviceSignal.setImageResource(deviceStatusImage);
			}
			else {
				viewHolder.ivDeviceSignal.setVisibility(View.INVISIBLE);

			}

			switch (deviceStatus)
			{
				case Good:
					viewHolder.pbDeviceSignal.setVisibility(View.INVISIBLE);
					convertView.setBackgroundColor(Color.TRANSPARENT);
					break;

				// With progress 0 the looping animator drives the ring as a busy indicator; once
				// real progress arrives (e.g. 40) the animator is ended and the ring is set to 40.
				case Checking:
					viewHolder.pbDeviceSignal.setVisibility(View.VISIBLE);
					int progressValue = arrDeviceDetail.get(i).getProgress();
					if (progressValue > 0)
					{
						if (null != viewHolder.pbAnimation && viewHolder.pbAnimation.isRunning())
						{
							viewHolder.pbAnimation.end();
						}
					}
					else
					{
						if (!viewHolder.pbAnimation.isRunning())
						{
							viewHolder.pbAnimation.start();
						}
					}
					// When progress is 0 and the animation is running, this set is overridden on
					// the animator's next frame.
					viewHolder.pbDeviceSignal.setProgress(progressValue);
					convertView.setBackgroundColor(activity.getResources().getColor(R.color.divider_color));
					break;


				case None:
					viewHolder.pbDeviceSignal.setVisibility(View.INVISIBLE);
					convertView.setBackgroundColor(Color.TRANSPARENT);
					break;
				default:
					viewHolder.pbDeviceSignal.setVisibility(View.INVISIBLE);
					convertView.setBackgroundColor(Color.TRANSPARENT);
					break;
			}
		}

        return convertView;
    }

    private class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceLocation;

		TextView tvDeviceSignal;
        ImageView ivDeviceSignal;
        DonutProgress pbDeviceSignal;
        ObjectAnimator pbAnimation;

        /**
         * Typefaces and ring colour are set once per inflated row rather than on every bind.
         */
        ViewHolder(View rootView) {
            tvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);
            tvDeviceLocation = (TextView) rootView.findViewById(R.id.tv_device_location);
			tvDeviceName.setTypeface(bbApplication.getRobotoMedium());
			tvDeviceLocation.setTypeface(bbApplication.getRobotoRegular());

			tvDeviceSignal = (TextView) rootView.findViewById(R.id.tv_device_signal);
            ivDeviceSignal = (ImageView) rootView.findViewById(R.id.iv_device_signal);
            pbDeviceSignal = (DonutProgress) rootView.findViewById(R.id.pb_device_signal);
			// Casts the activity to BaseActivity; any other activity type makes this throw
			// ClassCastException.
			pbDeviceSignal.setFinishedStrokeColor(((BaseActivity) activity).getThemeColor().getColor());

            // Animates the ring's progress property from 0 to 100 in steps of 10 over one second,
            // repeating forever. It starts at once, so a new row spins until getView sees real
            // progress.
            pbAnimation = ObjectAnimator.ofInt(pbDeviceSignal, "progress", 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
            pbAnimation.setDuration(1000);
            pbAnimation.setInterpolator(new DecelerateInterpolator());
            pbAnimation.setRepeatCount(Animation.INFINITE);
            pbAnimation.setRepeatMode(ObjectAnimator.RESTART);
            pbAnimation.start();
        }
    }
}
