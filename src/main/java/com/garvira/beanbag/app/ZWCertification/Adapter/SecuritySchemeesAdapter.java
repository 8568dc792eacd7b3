/*
 * Backs a list of requested security schemes, one row per scheme with its display name and a
 * checkbox. The list passed to the constructor is kept by reference, so clearAll, addItem and
 * removeItem change the caller's list directly, and each of them calls notifyDataSetChanged to
 * redraw. A row's checkbox is checked when the scheme's value appears in the list given to
 * setSelectedRecord. Rows are inflated once and then reused through a ViewHolder stored in the
 * view's tag.
 */
package com.garvira.beanbag.app.ZWCertification.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;
import com.garvira.beanbag.app.Installation.Business.SecurityScheme;

import java.util.ArrayList;
import java.util.List;

public class SecuritySchemeesAdapter extends BaseAdapter {
	private Activity mContext = null;
	private LayoutInflater mInflator = null;
	private List<RequestedSecurityScheme> listSecurityScheme = null;
	private BBApplication bbApplication = null;
	private boolean isDelete = false;
	private List<Integer> selectedRecordIDs = new ArrayList<>();

	public SecuritySchemeesAdapter(Activity context,
								   List<RequestedSecurityScheme> listSecurityScheme) {
		this.mContext = context;
		this.mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listSecurityScheme = listSecurityScheme;
		bbApplication = (BBApplication) mContext.getApplication();
	}

	public void clearAll() {
		listSecurityScheme.clear();
		notifyDataSetChanged();
	}

	public void addItem(RequestedSecurityScheme requestedSecurityScheme) {
		listSecurityScheme.add(requestedSecurityScheme);
		notifyDataSetChanged();
	}

	public void removeItem(int schemeId) {
		isDelete = true;

		// Stops after the first match, so only one entry with a given scheme is removed. The break
		// also ends the for-each loop right after remove, before its iterator could fail on the
		// changed list.
		for (RequestedSecurityScheme securityScheme : listSecurityScheme) {
			if (securityScheme.getSecurityScheme() == schemeId) {
				listSecurityScheme.remove(securityScheme);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * Keeps the caller's list by reference and does not refresh the view, so the checkboxes change
	 * only after the next notifyDataSetChanged or redraw.
	 */
	public void setSelectedRecord(List<Integer> securitySchemes) {
		selectedRecordIDs = securitySchemes;
	}

	@Override
	public int getCount() {
		return listSecurityScheme.size();
	}

	@Override
	public Object getItem(int position) {
		return listSecurityScheme.get(position);
	}

	/**
	 * Uses the position as the id, so ids shift when an earlier item is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tvName;
		CheckBox chkSelect;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_security_name);
			chkSelect = (CheckBox) view.findViewById(R.id.cb_security_enabled);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.zw_security_scheme_tupple, parent,
					false);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.tvName.setText(SecurityScheme.
				getTypeFromValue(listSecurityScheme.get(position).getSecurityScheme()).toString());

		// Both states are set explicitly because a reused row would otherwise keep the checkbox
		// state of the scheme it showed before.
		if (selectedRecordIDs.contains(listSecurityScheme.get(position).getSecurityScheme()))
			viewHolder.chkSelect.setChecked(true);
		else
			viewHolder.chkSelect.setChecked(false);


		return convertView;
	}
}
