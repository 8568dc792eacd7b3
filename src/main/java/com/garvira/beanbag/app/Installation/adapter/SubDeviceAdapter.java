/*
 * Lists DeviceMst entries in the shared sublist row layout, showing each name and, when present,
 * its description. Rows are recycled through a ViewHolder stored in the view tag, and each bind
 * resets every field it uses. The list is held by reference.
 */
package com.garvira.beanbag.app.Installation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.util.ArrayList;

public class SubDeviceAdapter extends BaseAdapter 
{

	private ArrayList<DeviceMst> alDeviceMst = null;
	private Context context = null;
	
	/**
	 * constructor
	 * 
	 * @param context
	 * @param alDeviceMst
	 */
	
	public SubDeviceAdapter(Context  context,ArrayList<DeviceMst> alDeviceMst)
	{
		this.alDeviceMst = alDeviceMst;
		this.context = context;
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
		// Every row reports id 0, so ids cannot identify rows.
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

		
		viewHolder.tvDeviceName.setText(alDeviceMst.get(position).name);
		
		// Shown only when the description is non-null and non-empty; otherwise GONE removes its
		// space. Setting visibility in both branches matters because a recycled row may have shown
		// a description before.
		if (alDeviceMst.get(position).desc != null && !"".equals(alDeviceMst.get(position).desc)) 
		{
			viewHolder.tvDeviceDesc.setVisibility(View.VISIBLE);
			viewHolder.tvDeviceDesc.setText(alDeviceMst.get(position).desc);
		} 
		else 
		{
			viewHolder.tvDeviceDesc.setVisibility(View.GONE);
		}
		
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
