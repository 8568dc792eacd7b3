/*
 * Binds a list of active schedules to rows inflated from the active schedule layout, and reuses
 * recycled rows through a ViewHolder kept in each row's tag. addAll swaps in a new list and asks
 * the list view to redraw, after which getView reads each schedule's name and remaining time. The
 * time text depends on a global sync flag held by the application class. The badge colour follows
 * the hosting activity's theme.
 */
package com.garvira.beanbag.app.Gateway.Adapter;

import android.app.Activity;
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
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.View.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActiveSchedulesAdapter extends BaseAdapter
{
	private static final String LOG_TAG = "ActiveSchedulesAdapter";

	/**
	 * Starts empty, so getCount returns zero before addAll; addAll then replaces this reference
	 * with the caller's own list rather than a copy.
	 */
	private List<ActiveSchedule> mSchedules;

	private Activity mContext;
	private LayoutInflater mInflator;
	/**
	 * Decides whether getView shows the themed badge; it starts false, so the badge is hidden.
	 */
	private boolean mShowSettingIcon = false;
	private BBApplication bbApplication = null;
	/**
	 * The activity's application must be a BBApplication because it is cast without a check; the
	 * badge path also casts the activity to BaseActivity.
	 */
	public ActiveSchedulesAdapter(Activity context)
	{
		super();
		mContext = context;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bbApplication = (BBApplication) mContext.getApplication();
		mSchedules = new ArrayList<ActiveSchedule>();
	}

	public void addAll(List<ActiveSchedule> schedules)
	{
		// A null list would make getCount throw, so callers pass at least an empty list;
		// notifyDataSetChanged makes the view call getCount and getView again.
		this.mSchedules = schedules;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSchedules.size();
	}

	// get object for given position
	@Override
	public Object getItem(int position)
	{
		return mSchedules.get(position);
	}

	/**
	 * Row ids are just positions, so they do not follow a schedule when the list is replaced.
	 */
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
			convertView = mInflator.inflate(R.layout.active_schedule_tupple,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the child views are not looked up
			// again.
			holder = (ViewHolder) convertView.getTag();
		}

		long timeLeftInMS = mSchedules.get(position).getTimeLeftInMillis();

		holder.tvName.setText(mSchedules.get(position).getScheduleName());
		// Only the last row gets the larger name: with three schedules, row 2 uses size 32 and
		// rows 0 and 1 use 24. Both branches set a size because a recycled row keeps the size from
		// its previous position.
		if (position == (mSchedules.size() - 1)) {
			holder.tvName.setTextSize(32);
		} else {
			holder.tvName.setTextSize(24);
		}
		holder.tvState.setText(R.string.title_active_schedule);

		String timeLeftStr = StringUtility.formatDurationLeft(mContext,
				R.string.active_schedule_duration, R.string.for_next_24hrs,
				timeLeftInMS);
		// The row shows the expired text until the current gateway data is synchronised, or when
		// formatting yields an empty string.
		if (BBApplication.currentGatewayDataSynchronised
				&& !TextUtils.isEmpty(timeLeftStr)) {
			holder.tvTimeLeft.setText(timeLeftStr);
		} else {
			holder.tvTimeLeft.setText(mContext.getString(R.string.expired));
		}
		if (mShowSettingIcon) {
			holder.img_setting_icon.setVisibility(View.VISIBLE);
			int imageId = R.drawable.manual_badge_orange;
			// Orange is assigned before the switch and again in default, so any theme colour not
			// listed gets the orange badge.
			switch (((BaseActivity) mContext).getThemeColor()) {
			case Mustard:
				imageId = R.drawable.manual_badge_mustard;
				break;
			case Red:
				imageId = R.drawable.manual_badge_red;
				break;
			case Green:
				imageId = R.drawable.manual_badge_green;
				break;
			case OceanGreen:
				imageId = R.drawable.manual_badge_ocean_green;
				break;
			case SkyBlue:
				imageId = R.drawable.manual_badge_sky_blue;
				break;
			case SteelBlue:
				imageId = R.drawable.manual_badge_steel_blue;
				break;
			case Purple:
				imageId = R.drawable.manual_badge_purple;
				break;
			default:
				imageId = R.drawable.manual_badge_orange;
				break;
			}
			holder.img_setting_icon.setImageResource(imageId);
		} else {
			// Visibility is set in both branches so a recycled row does not keep a badge from an
			// earlier bind.
			holder.img_setting_icon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views and sets their fonts once, when the row is first inflated.
	 */
	private class ViewHolder {

		TextView tvName;
		TextView tvState;
		TextView tvTimeLeft;
		ImageView img_setting_icon;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tvName);
			tvState = (TextView) view.findViewById(R.id.tvState);
			tvTimeLeft = (TextView) view.findViewById(R.id.tvTimeLeft);
			img_setting_icon = (ImageView) view
					.findViewById(R.id.img_setting_icon);

			tvName.setTypeface(bbApplication.getRobotoMedium());
			tvState.setTypeface(bbApplication.getRobotoRegular());
			tvTimeLeft.setTypeface(bbApplication.getRobotoRegular());
		}
	}
}
