/*
 * Backs a list of gateway users and invitations, and picks one of three row layouts for each entry
 * from its invitation status and id. Callers fill and edit the in-memory list through clearAll,
 * addItem and removeItem, and each of these asks for a redraw; findItem looks an entry up by
 * email. getView inflates a layout only when no recycled row is given. It caches the row's child
 * views in a ViewHolder stored as the row's tag, then binds text and fonts for user and invitation
 * rows.
 */
package com.garvira.beanbag.app.User.Adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.User.Business.GatewayUser;

import java.util.ArrayList;
import java.util.List;

public class GatewayUserListAdapter extends BaseAdapter
{
	/**
	 * Kept as an Activity because the constructor needs getApplication() and getView needs string
	 * resources.
	 */
	private Activity mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Rows in display order; list positions index straight into it.
	 */
	private List<GatewayUser> gatewayUsers = new ArrayList<GatewayUser>();
	private BBApplication bbApplication = null;
	
	/**
	 * Row kinds returned by getItemViewType; they must stay from 0 to getViewTypeCount() minus
	 * one.
	 */
	private static final int VIEW_USER = 0;
	private static final int VIEW_INVITATION = 1;
	private static final int VIEW_SEPARATOR = 2;
	
	public GatewayUserListAdapter(Activity context)
	{
		this.mContext = context;
		this.bbApplication = (BBApplication) mContext.getApplication();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void clearAll()
	{
		gatewayUsers.clear();
		notifyDataSetChanged();
	}

	public void addItem(GatewayUser user)
	{
		gatewayUsers.add(user);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first entry whose email matches ignoring case, or null if none matches. Null
	 * entries are skipped, but the argument and the email of each entry checked must be non-null.
	 */
	public GatewayUser findItem(String email)
	{
		GatewayUser user = null;
		
		for(GatewayUser usr: gatewayUsers)
		{
			if(usr!=null)
			{
				if(usr.email.toLowerCase().equals(email.toLowerCase()))
				{
					user = usr;
					break;
				}
			}
		}
		
		return user;
	}
	
	/**
	 * Removes the first entry equal to user; with no match the list stays as it is, though a
	 * redraw is still requested.
	 */
	public void removeItem(GatewayUser user)
	{	
		gatewayUsers.remove(user);		
		notifyDataSetChanged(); 
	}
	
	@Override
	public int getViewTypeCount() 
	{
		// One per row layout, so a recycled view is only handed back for a row of the same kind.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// Accepted users get the user layout. A pending entry is a separator only when its
		// invitationId equals Integer.MIN_VALUE, and an invitation otherwise.
		if(gatewayUsers.get(position).status == GatewayUser.InvitationStatus.Pending)
		{
			if(gatewayUsers.get(position).invitationId == -2147483648L )
				return VIEW_SEPARATOR;
			else
				return VIEW_INVITATION;
		}
		else
			return VIEW_USER;
	}

	@Override
	public int getCount() 
	{
		return gatewayUsers.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return gatewayUsers.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		// Positions double as ids, so an id names a different entry after any insert or removal
		// before it.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) 
	{
	    // Disabled for owner and unknown
		Role role = gatewayUsers.get(position).role;
		// Rows whose role is Owner or Unknown cannot be clicked or selected; any other role, null
		// included, leaves the row enabled.
		if (role == Role.Owner || role == Role.Unknown)
	        return false;

	    return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int viewType = getItemViewType(position);
		ViewHolder holder;
		// A view is inflated only when none is recycled. Since recycling is per view type, a
		// reused view's tag holds a holder built for this same type.
		if (convertView == null) 
		{
			switch(viewType)
			{
				case VIEW_USER:
					convertView = mInflater.inflate(R.layout.gateway_user_list_tupple, parent, false);
					break;
					
				case VIEW_INVITATION:
					convertView = mInflater.inflate(R.layout.invitation_tupple, parent, false);
					break;
					
				default:
					convertView = mInflater.inflate(R.layout.separator_tupple, parent, false);
					break;
			}
			
			holder = new ViewHolder(convertView, viewType);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Separator rows need no binding, so only the user and invitation types have cases here.
		switch (viewType) 
		{
			case VIEW_USER:

				holder.tvName.setTypeface(bbApplication.getRobotoRegular());
				holder.tvStatus.setTypeface(bbApplication.getRobotoRegular());
				holder.tvDetail.setTypeface(bbApplication.getRobotoRegular());
				
				if(!TextUtils.isEmpty(gatewayUsers.get(position).name) && !gatewayUsers.get(position).name.toLowerCase().equals("null"))
					holder.tvName.setText(gatewayUsers.get(position).name.trim());
				else if(!TextUtils.isEmpty(gatewayUsers.get(position).email) && !gatewayUsers.get(position).email.toLowerCase().equals("null"))
					holder.tvName.setText(gatewayUsers.get(position).email);
				else
					holder.tvName.setText("");
				// Status text is hidden for members; the role goes into the detail line instead.
				holder.tvStatus.setVisibility(View.GONE);
				holder.tvDetail.setText(gatewayUsers.get(position).role.toString());
				break;

			case VIEW_INVITATION:
			
				holder.tvName.setTypeface(bbApplication.getRobotoRegular());
				holder.tvStatus.setTypeface(bbApplication.getRobotoRegular());
				holder.tvDetail.setTypeface(bbApplication.getRobotoRegular());
				
				if(!TextUtils.isEmpty(gatewayUsers.get(position).name) && !gatewayUsers.get(position).name.toLowerCase().equals("null"))
					holder.tvName.setText(gatewayUsers.get(position).name.trim());
				else if(!TextUtils.isEmpty(gatewayUsers.get(position).email) && !gatewayUsers.get(position).email.toLowerCase().equals("null"))
					holder.tvName.setText(gatewayUsers.get(position).email);
				else
					holder.tvName.setText("");
				holder.tvStatus.setVisibility(View.GONE);
				holder.tvDaysLeft.setTypeface(bbApplication.getRobotoRegular());
				holder.btnAccept.setTypeface(bbApplication.getRobotoBold());
				holder.btnRefuse.setTypeface(bbApplication.getRobotoBold());
				
				// The days-left label, and both buttons below, are hidden on every bind; the
				// remaining time goes into the detail text instead.
				holder.tvDaysLeft.setVisibility(View.GONE);
				switch(gatewayUsers.get(position).invitationType)
				{
					case ChangeOwnership:
						// Ownership changes show the pending role instead of a day count.
						holder.tvDetail.setText(mContext.getString(R.string.pending_ownership_status, gatewayUsers.get(position).role.toString()));
						break;
						
					default:
						// Zero or negative days show the today text. Otherwise one is added before
						// formatting, so a daysLeft of 3 is shown as 4.
						if (gatewayUsers.get(position).daysLeft <= 0)
							holder.tvDetail.setText(mContext.getString(R.string.invitation_status_today));
						else
							holder.tvDetail.setText(mContext.getString(R.string.pending_invitation_status, (gatewayUsers.get(position).daysLeft + 1)));
						break;
				}
				holder.btnAccept.setVisibility(View.GONE);
				holder.btnRefuse.setVisibility(View.GONE);
				break;
		}
		return convertView;
	}

	/**
	 * Caches a row's child views. Only the lookups for the given type are done, so a separator
	 * holder keeps every field null.
	 */
	private class ViewHolder
	{
		TextView tvName;
		TextView tvStatus;
		TextView tvDetail;
		Button btnAccept;
		Button btnRefuse;
		TextView tvDaysLeft;
		
		public ViewHolder(View v, int viewType) 
		{
			switch(viewType)
			{
				case VIEW_USER:
					tvName = (TextView) v.findViewById(R.id.tvName);
					tvStatus = (TextView) v.findViewById(R.id.tvRole);
					tvDetail = (TextView) v.findViewById(R.id.tvDetail);
					break;
					
				case VIEW_INVITATION:
					tvName = (TextView) v.findViewById(R.id.tvName);
					tvStatus = (TextView) v.findViewById(R.id.tvRole);
					tvDetail = (TextView) v.findViewById(R.id.tvDetail);
					
					btnAccept = (Button) v.findViewById(R.id.btnAccept);
					btnRefuse = (Button) v.findViewById(R.id.btnRefuse);
					tvDaysLeft = (TextView) v.findViewById(R.id.tvDaysLeft);
					break;
			}
		}
	}
}
