/*
 * Fills a list view with one row per time zone entity, showing its value and ID, and checks the
 * radio button of the row whose ID matches the ID given at construction. Tapping a row ends the
 * hosting activity with that row's ID as its result. Rows are inflated once and then reused
 * through a holder kept in the view tag, so getView must reset each bound field on every call.
 */
package com.garvira.beanbag.app.Installation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.Business.TimeZoneEntity;

import java.util.ArrayList;

public class TimeZoneAdapter extends BaseAdapter {
	/** The list of TimeZoneEntity */
	private ArrayList<TimeZoneEntity> arrTimeZoneEntity = null;
	/** The selected zone id */
	private String mSelectedZoneId = "";
	/** The activity */
	private Activity activity = null;

	/**
	 * View Holder, used to hold the Ui Components.
	 */
	private class ViewHolder {
		  TextView tvTimeZoneName;
		  RadioButton rb_selected;
		  ImageView img_selected;
		  View rl_time_zone;
	}

	public TimeZoneAdapter(Activity activity, ArrayList<TimeZoneEntity> mArrTimeZoneEntity, String selectedZoneId) {
		this.arrTimeZoneEntity = mArrTimeZoneEntity;
		this.mSelectedZoneId = selectedZoneId;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return arrTimeZoneEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return arrTimeZoneEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View timeZoneRow = convertView;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			timeZoneRow = LayoutInflater.from(activity).inflate(R.layout.timezone_tupple, parent, false);
			viewHolder.rl_time_zone = timeZoneRow.findViewById(R.id.rl_time_zone) ;
			viewHolder.tvTimeZoneName = (TextView) timeZoneRow.findViewById(R.id.tv_timezone_name);
			viewHolder.rb_selected = (RadioButton) timeZoneRow.findViewById(R.id.rb_selected);
			viewHolder.img_selected = (ImageView) timeZoneRow.findViewById(R.id.img_selected);
			timeZoneRow.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) timeZoneRow.getTag();
		}

		// The row text is the value followed by the ID in parentheses: value "V" and ID "X" show
		// as "V (X)".
		String timeZone = arrTimeZoneEntity.get(position).getTimeZoneValue() + " (" +
				arrTimeZoneEntity.get(position).getTimeZoneID() + ")";
		viewHolder.tvTimeZoneName.setText(timeZone);
		// The else branch is needed because a recycled row keeps the checked state of the entry it
		// showed before; a null or empty selected ID leaves every row unchecked.
		if (!TextUtils.isEmpty(mSelectedZoneId) && mSelectedZoneId.equals(arrTimeZoneEntity.get(position).getTimeZoneID())) {
			viewHolder.rb_selected.setChecked(true);
		}
		else {
			viewHolder.rb_selected.setChecked(false);
		}

		// The listener is replaced on each bind so the captured position matches the entry now
		// shown; a tap returns the ID under "timezonevalue" with RESULT_OK and closes the
		// activity.
		viewHolder.rl_time_zone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra("timezonevalue",arrTimeZoneEntity.get(position).getTimeZoneID());
				activity.setResult(Activity.RESULT_OK,data);
				activity.finish();
			}
		});

		return timeZoneRow;
	}

}
