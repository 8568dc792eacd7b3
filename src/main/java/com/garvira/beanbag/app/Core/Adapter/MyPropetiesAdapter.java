/*
 * Backs a list of properties and pending invitations, drawing each row as one of three kinds: a
 * property, a pending invitation, or a separator marked by a pending entry whose gatewayMacId is
 * Long.MIN_VALUE. getItemViewType picks the kind from each Property's status and id. getView
 * inflates the matching layout once, caches its widgets in a ViewHolder, then fills in text on
 * every call. The list passed in is kept by reference, so the mutators below change the caller's
 * list and call notifyDataSetChanged to redraw.
 */
package com.garvira.beanbag.app.Core.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.Property;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.User.Business.GatewayUser;

import java.util.Iterator;
import java.util.List;

public class MyPropetiesAdapter extends BaseAdapter{

    /**
     * Row kinds returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1 for
     * ListView recycling.
     */
    private static final int VIEW_PROPERTY = 0;
    private static final int VIEW_INVITATION = 1;
    private static final int VIEW_SEPARATOR = 2;
    private Context mActivity;
    private LayoutInflater mInflator;
    private List<Property> mProperties;
    private BBApplication bbApplication = null;
    
    public MyPropetiesAdapter(Activity activity, List<Property> properties) {
        super();
        this.mActivity = activity;
        this.mInflator = (LayoutInflater)this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mProperties = properties;
        // Source of the Roboto typefaces; the cast throws ClassCastException at construction if
        // the activity's Application is not a BBApplication.
        this.bbApplication = (BBApplication)activity.getApplication();
    }
    
    public void addItem(Property property){
        this.mProperties.add(property);
        notifyDataSetChanged();
    }
    
    public void clearAll(){
        this.mProperties.clear();
        notifyDataSetChanged();
    }
    
    public void removeItem(Property property){
        // List.remove(Object) drops only the first element equal to the argument, as decided by
        // Property.equals.
        this.mProperties.remove(property);
        notifyDataSetChanged();
    }
    
    /**
     * Linear search that returns the first non-null entry whose gatewayMacId matches, or null when
     * none does; the separator entry can match only if Long.MIN_VALUE is passed.
     */
    public Property findItem(long gatewayMacAddress){
    	for (Property property : this.mProperties) {
			if (property != null && property.gatewayMacId == gatewayMacAddress) {
				return property;
			}
		}
    	return null;
    }
    
    public void clearAllAccessibleProperties() {
    	// Keeps only Pending entries, so invitations and the separator row stay while accepted
    	// properties go; removing through the iterator avoids ConcurrentModificationException.
    	for (Iterator<Property> iterator = this.mProperties.iterator(); iterator.hasNext();) {
    		Property property = iterator.next();
    		if (property.status != GatewayUser.InvitationStatus.Pending) {
				iterator.remove();
    		}
		}
    	notifyDataSetChanged();
    }
    
    public void clearAllInvitations() {
    	// Removes every Pending entry, which includes the separator row because it also carries
    	// Pending status.
    	for (Iterator<Property> iterator = this.mProperties.iterator(); iterator.hasNext();) {
    		Property property = iterator.next();
    		if (property.status == GatewayUser.InvitationStatus.Pending) {
				iterator.remove();
    		}
		}
    	notifyDataSetChanged();
    }
    
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_PROPERTY;
        if(mProperties.get(position).status == GatewayUser.InvitationStatus.Pending){
        	// A pending entry with this id marks the separator row
        	if(mProperties.get(position).gatewayMacId == Long.MIN_VALUE) {
        		viewType = VIEW_SEPARATOR;
        	}
        	else{
        		viewType = VIEW_INVITATION;
        	}
        }
        else{
            viewType = VIEW_PROPERTY;
        }
        return viewType;
    }
    
    @Override
    public int getViewTypeCount() {
        // One layout per constant above, so ListView keeps a separate recycle pool per type and
        // hands getView only convertViews of the same type.
        return 3;
    }
    
    @Override
    public int getCount() {
        return mProperties.size();
    }

    @Override
    public Object getItem(int position) {
        return mProperties.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewRow = convertView;
        int viewType = getItemViewType(position);
        ViewHolder viewHolder = null;
        
        // A null convertView means no recycled row is available, so the layout for this kind is
        // inflated and a new holder is attached as its tag.
        if(convertView == null){
            
            switch(viewType){
            case VIEW_PROPERTY:
                viewRow = this.mInflator.inflate(R.layout.gateway_user_list_tupple, parent, false);
                break;
            case VIEW_INVITATION:
                viewRow = this.mInflator.inflate(R.layout.invitation_tupple, parent, false);
                break;
            default:
                viewRow = this.mInflator.inflate(R.layout.separator_tupple, parent, false);
            }
            
            
            viewHolder = new ViewHolder(viewRow, viewType);
            viewRow.setTag(viewHolder);
        }
        else{
            // Recycled rows come from the same type's pool, so the tag holds a ViewHolder built
            // for this layout.
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        switch(viewType){
        case VIEW_PROPERTY:
            viewHolder.tvName.setText(mProperties.get(position).name);
            viewHolder.tvStatus.setVisibility(View.GONE);
            viewHolder.tvDetail.setText(mProperties.get(position).role.toString());
            break;
        case VIEW_INVITATION:
            viewHolder.tvName.setText(mProperties.get(position).name);
            viewHolder.tvStatus.setVisibility(View.GONE);
            viewHolder.tvDaysLeft.setVisibility(View.GONE);
            // The detail text depends on invitationType: the two force-owner cases share one
            // message, and any other type falls back to a countdown.
            switch (mProperties.get(position).invitationType) {
            case ChangeOwnership:
                viewHolder.tvDetail.setText(mActivity.getString(R.string.pending_ownership_status, mProperties.get(position).role.toString()));
                break;

            case ForceOwner:
            case ForceOwnerPending:
                viewHolder.tvDetail.setText(mActivity.getString(R.string.pending_takeover_status));
                break;

            case GrantPermission:
                viewHolder.tvDetail.setText(mActivity.getString(R.string.pending_takeover_permission));
                break;

            default:
                // A daysLeft of zero or below shows the "today" string; otherwise one is added
                // before formatting, so a daysLeft of 2 is shown as 3.
                if(mProperties.get(position).daysLeft <= 0){
                	viewHolder.tvDetail.setText(mActivity.getString(R.string.invitation_status_today));
                }else{
                	viewHolder.tvDetail.setText(mActivity.getString(R.string.invitation_status, (mProperties.get(position).daysLeft + 1)));	
                }
                break;
            }
            // Accept and refuse buttons are hidden on every invitation row here; execution then
            // falls into the separator case, which only breaks.
            viewHolder.btnRefuse.setVisibility(View.GONE);
            viewHolder.btnAccept.setVisibility(View.GONE);
        case VIEW_SEPARATOR:
        	break;
        }
        return viewRow;
    }
    
    /**
     * Caches the widgets of one inflated row; which fields are set depends on the type, and
     * separator rows leave all of them null.
     */
    private class ViewHolder{
        TextView tvName;
        TextView tvStatus;
        TextView tvDetail;
        TextView tvDaysLeft;
        Button btnRefuse;
        Button btnAccept;
        public ViewHolder(View view, int type){
            switch(type){
            case VIEW_PROPERTY:
                tvName = (TextView)view.findViewById(R.id.tvName);
                tvStatus = (TextView)view.findViewById(R.id.tvRole);
                tvDetail = (TextView)view.findViewById(R.id.tvDetail);
                // Typefaces are applied once here at inflation, not on every getView call.
                tvName.setTypeface(bbApplication.getRobotoMedium());
                tvStatus.setTypeface(bbApplication.getRobotoRegular());
                tvDetail.setTypeface(bbApplication.getRobotoRegular());
                break;
            case VIEW_INVITATION:
                tvName = (TextView)view.findViewById(R.id.tvName);
                tvStatus = (TextView)view.findViewById(R.id.tvRole);
                tvDetail = (TextView)view.findViewById(R.id.tvDetail);
                tvName.setTypeface(bbApplication.getRobotoMedium());
                tvStatus.setTypeface(bbApplication.getRobotoRegular());
                tvDetail.setTypeface(bbApplication.getRobotoRegular());
                // Only invitation rows look up tvDaysLeft and the two buttons, matching what
                // getView touches for that type.
                tvDaysLeft = (TextView)view.findViewById(R.id.tvDaysLeft);
                btnRefuse = (Button)view.findViewById(R.id.btnRefuse);
                btnAccept = (Button)view.findViewById(R.id.btnAccept);
                tvDaysLeft.setTypeface(bbApplication.getRobotoRegular());
                btnRefuse.setTypeface(bbApplication.getRobotoBold());
                btnAccept.setTypeface(bbApplication.getRobotoBold());
                break;
            case VIEW_SEPARATOR:
                break;
            }
             
        }
    }
}
