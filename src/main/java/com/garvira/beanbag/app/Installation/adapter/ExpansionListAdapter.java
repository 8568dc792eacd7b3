/*
 * Lists ExpansionKitDevices by name in the shared sublist row layout, always hiding the
 * description line. When the list holds more than one entry, an entry named "Repeater" is shown
 * under the appliances label instead.
 */
package com.garvira.beanbag.app.Installation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.Model.ExpansionKitDevices;

import java.util.ArrayList;

public class ExpansionListAdapter extends BaseAdapter 
{

	/**
	 * Fixed at construction from the list size; items added later do not change it.
	 */
	private boolean  isAppliances = false;
	private ArrayList<ExpansionKitDevices> alDeviceMst = null;
	private Context context = null;
	
	public ExpansionListAdapter(Context  context,ArrayList<ExpansionKitDevices> alDeviceMst)
	{
		this.alDeviceMst = alDeviceMst;
		this.context = context;
		if(alDeviceMst.size()>1)
		{
			isAppliances = true;
		}
	}

	@Override
	public int getCount() 
	{
		return alDeviceMst.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return alDeviceMst.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_sublist_tupple, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Overwrites deviceName on the model object itself, so the caller's list keeps the new
		// label and later renders no longer match "Repeater".
		if(isAppliances && alDeviceMst.get(position).deviceName.equals("Repeater"))
		{
			alDeviceMst.get(position).deviceName = context.getString(R.string.appliances_tab);
		}
		
		viewHolder.tvDeviceName.setText(alDeviceMst.get(position).deviceName);
			
		
		// The description view is hidden on every bind, so recycled rows cannot show stale text.
		viewHolder.tvDeviceDesc.setVisibility(View.GONE);
		
		
		return convertView;
	}
	
	/**
	 * Holds the references to the child views.
	 */
	private class ViewHolder 
	{

		TextView tvDeviceName, tvDeviceDesc;

		public ViewHolder(View view)
		{
			tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
			tvDeviceDesc = (TextView) view.findViewById(R.id.tv_device_desc);
			
		}

	}

}
