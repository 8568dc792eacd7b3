/*
 * Lists installation archives; each row shows a serial number, an address parsed from the
 * archive's stored home JSON, and a selection checkbox. The archive list and the selected record
 * ids are both held by reference from the caller. Edits made here change the caller's list, and
 * changes to the caller's selection show on the next redraw. Every bind parses the JSON again and
 * checks connectivity again.
 */
package com.garvira.beanbag.app.User.Adapter;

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
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.User.Model.GatewayInfo;

import java.util.ArrayList;
import java.util.List;

public class InstallationArchivesAdapter  extends BaseAdapter
{
	private Activity mContext = null;
	private LayoutInflater mInflator = null;
	/**
	 * The same list object the constructor received; clearAll and addItem change it in place.
	 */
	private List<GatewayInfo> mArchives = null;
	private BBApplication bbApplication = null;
	private boolean isDelete = false;
	private List<Long> selectedRecordIDs = new ArrayList<Long>();
	
	public InstallationArchivesAdapter(Activity context, List<GatewayInfo> archives) 
	{
		super();

		this.mContext = context;
		this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mArchives = archives;
		this.bbApplication = (BBApplication) mContext.getApplication();
		
	}

	public void clearAll()
	{
		mArchives.clear();
		notifyDataSetChanged();
	}
	
	public void addItem(GatewayInfo gatewayInfo)
	{
		mArchives.add(gatewayInfo);
		notifyDataSetChanged();
	}

	/**
	 * Drops the first archive with this record id. The break ends the loop right after the
	 * removal, so iteration never goes on over the changed list; an unknown id leaves the list as
	 * it is.
	 */
	public void removeItem(long recordId)
	{
		isDelete = true;
		
		for (GatewayInfo gatewayInfo : mArchives)
		{
			if(gatewayInfo.getRecordId()==recordId)
			{
				mArchives.remove(gatewayInfo);
				break;
			}
		}	
	}
	
	public void setDelete(boolean isDelete)
	{
		this.isDelete = isDelete;
	}
	
	public void setSelectedRecord(List<Long> selectedRecordIDs)
	{
		// Keeps the caller's list itself, so later edits to it change which boxes getView checks.
		this.selectedRecordIDs = selectedRecordIDs;
	}
	
	@Override
	public int getCount() 
	{
		return mArchives.size();
	}

	@Override
	public Object getItem(int position) {
		return mArchives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = mInflator.inflate(R.layout.installation_archive_tupple, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mArchives.get(position).getGatewaySerialNumber());
		Home home = StringUtility.getGson()
		.fromJson(
				mArchives.get(position).getHomeDTOJson(),
				Home.class);
		// An archive whose JSON gives no Home shows an empty address, which also clears text left
		// over from a recycled row.
		if(home!=null)
		{
			holder.tvDetail.setText(home.getFullAddress());
		}
		else
		{
			holder.tvDetail.setText("");
		}
		
		
		// Checked state is set on every bind because recycled rows keep the previous row's state.
		if(selectedRecordIDs.contains(mArchives.get(position).getRecordId()))
			holder.chkSelect.setChecked(true);
		else
			holder.chkSelect.setChecked(false);
		
		// Only synced archives can be selected, and only while online
		if(StringUtility.isConnectingToInternet(mContext) && mArchives.get(position).getSyncStatus()==1)
		{	
			holder.chkSelect.setVisibility(View.VISIBLE);
		}	
		else
		{
			// INVISIBLE rather than GONE keeps the checkbox's space, so rows line up whether or
			// not it shows.
			holder.chkSelect.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private class ViewHolder
	{
		TextView tvName;
		TextView tvDetail;
		CheckBox chkSelect;
		
		public ViewHolder(View v) 
		{
			tvName = (TextView) v.findViewById(R.id.tvName);
			tvDetail = (TextView) v.findViewById(R.id.tvDetail);
			chkSelect = (CheckBox) v.findViewById(R.id.chkSelect);
			
			// Fonts are set once per inflated row, since every row uses the same layout.
			tvName.setTypeface(bbApplication.getRobotoBold());
			tvDetail.setTypeface(bbApplication.getRobotoRegular());
		}
	}
	
		
	
}
