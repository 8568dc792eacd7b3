/*
 * Lists an array of strings, one checked-text row each, set in the application's regular Roboto
 * typeface, and reuses rows through a holder kept in the view tag. The Checkable methods hold no
 * state: isChecked always reports false, and setChecked and toggle do nothing.
 */
package com.garvira.beanbag.app.Installation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

public class TpiSelectionAdapter extends BaseAdapter implements Checkable {
	/** The Activity */
	private Context activity = null;
	/** The Array string */
	private String[] fuelTypes = null;
	/** The application helper class object */
	private BBApplication bbApplication = null;

	/**
	 * Constructor
	 *
	 * @param activity
	 * @param arrFuelTypes
	 */
	public TpiSelectionAdapter(Activity activity, String[] arrFuelTypes) {
		this.fuelTypes = arrFuelTypes;
		this.activity = activity;
		// The cast requires the activity's Application to be a BBApplication, or construction
		// throws ClassCastException.
		bbApplication = ((BBApplication) activity.getApplication());
	}

	@Override
	public int getCount() {
		return fuelTypes.length;
	}

	@Override
	public Object getItem(int position) {
		return fuelTypes[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so item IDs cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View spaceTypeRow = convertView;

		// The typeface is set only when a row is first inflated, since a recycled row keeps it;
		// the text is set on every bind because a recycled row still shows its old entry.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			spaceTypeRow = LayoutInflater.from(activity).inflate(R.layout.select_space_type, parent, false);
			viewHolder.tvSpaceName = (CheckedTextView) spaceTypeRow.findViewById(R.id.tv_space_type);
			viewHolder.tvSpaceName.setTypeface(bbApplication.getRobotoRegular());
			spaceTypeRow.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) spaceTypeRow.getTag();
		}

		viewHolder.tvSpaceName.setText(fuelTypes[position]);
		return spaceTypeRow;
	}

	/**
	 * View Holder, used to hold the Ui Components.
	 */
	private class ViewHolder {
		CheckedTextView tvSpaceName;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
	}

	@Override
	public void toggle() {
	}

}
