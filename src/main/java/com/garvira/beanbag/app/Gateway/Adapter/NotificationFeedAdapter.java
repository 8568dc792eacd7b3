/*
 * Backs a ListView of notification feed entries. Callers replace, empty or shrink the list through
 * addAll, clearAll and removeItem, and each of these calls notifyDataSetChanged so the list
 * redraws. The framework then reads entries back through getCount, getItem and getView. getView
 * inflates or recycles a row and caches its child views in a ViewHolder. It then picks the status
 * dot drawable from the hosting activity's theme colour, fills in the title and description, and
 * colours the card red with white text for emergency-level entries. The adapter owns its list:
 * addAll copies the caller's elements in rather than keeping the caller's list.
 */
package com.garvira.beanbag.app.Gateway.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.NotificationFeedLevel;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;

import java.util.ArrayList;
import java.util.List;

public class NotificationFeedAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and never reassigned, so addAll, clearAll and removeItem all
     * change this same ArrayList.
     */
    private List<com.garvira.beanbag.app.Gateway.Business.NotificationFeed> mNotifications; //List of Notification
    private LayoutInflater mInflator;
    /**
     * Kept as an Activity rather than a plain Context because the constructor reads its
     * Application and getView casts it to BaseActivity to get the theme colour.
     */
    private Activity mContext; //context
    /**
     * Source of the Roboto typefaces that each ViewHolder applies when its row is inflated.
     */
    private BBApplication bbApplication = null;

    //Constructor of the class
    public NotificationFeedAdapter(Activity context) {
        super();
        this.mContext = context;
        this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNotifications = new ArrayList<com.garvira.beanbag.app.Gateway.Business.NotificationFeed>();
        // The cast requires the activity's Application to be a BBApplication; any other
        // Application class throws ClassCastException here.
        bbApplication = (BBApplication) mContext.getApplication();
    }

    public void addAll(List<NotificationFeed> notifications) {
        // Clearing first makes this a replace, not an append: passing three entries when five are
        // held leaves a count of three.
        mNotifications.clear();
        this.mNotifications.addAll(notifications);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mNotifications.clear();
        notifyDataSetChanged();
    }

    /**
     * index must be between 0 and getCount()-1, otherwise ArrayList.remove throws
     * IndexOutOfBoundsException before the refresh runs.
     */
    public void removeItem(int index) {
        //Remove the item
        mNotifications.remove(index);
        //Refresh the listView
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotifications.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so ids are not stable: after removeItem(0), the entry that
        // was at position 1 reports id 0.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // General ListView optimization code.
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so one is inflated and its ViewHolder
        // is stored as the tag; a recycled row already carries that tag.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.notification_feed_tuple, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Setting Color
        switch (((BaseActivity) mContext).getThemeColor()) {
            // The switch requires mContext to be a BaseActivity; each theme colour maps to its own
            // dot drawable.
            case Red:
                // On Lollipop and later the drawable comes from Context.getDrawable, which was
                // added in that release; on API 16 to 20 it comes from Resources.getDrawable, and
                // setBackground itself needs API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_red));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_red));

                break;
            case Mustard:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_mustard));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_mustard));
                break;
            case Green:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_green));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_green));
                break;
            case OceanGreen:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_ocean_green));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_ocean_green));
                break;
            case SkyBlue:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_sky_blue));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_sky_blue));
                break;
            case SteelBlue:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_steel_blue));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_steel_blue));
                break;
            case Purple:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_purple));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_purple));
                break;
            // Reached for any theme colour without a case of its own, which gives the orange dot.
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    viewHolder.vNotificationType.setBackground(mContext.getDrawable(R.drawable.dot_orange));
                else if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.vNotificationType.setBackground(mContext.getResources().getDrawable(R.drawable.dot_orange));
                break;
        }

        // The framework passes a position between 0 and getCount()-1, so these get calls return
        // the same entry that getItem does.
        viewHolder.txtTitle.setText(mNotifications.get(position).title);
        // Time, image, image title, separator and action button are blanked or hidden on every
        // row. So whatever a recycled row held before, only the dot, title and description are
        // shown.
        viewHolder.txtTime.setText("");
        viewHolder.imgImage.setVisibility(View.GONE);
        viewHolder.txtImageTitle.setVisibility(View.GONE);
        viewHolder.txtDescription.setText(mNotifications.get(position).description);
        viewHolder.vActionSeperator.setVisibility(View.GONE);
        viewHolder.btnAction.setVisibility(View.GONE);

        // Both branches set the card and text colours because rows are recycled: without the else,
        // a row reused after an emergency entry would stay red for a normal entry.
        if (mNotifications.get(position).level == NotificationFeedLevel.EMERGENCY.getValue()) {
            viewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.txtDescription.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.cardView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else {
            viewHolder.cardView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_heading));
            viewHolder.txtDescription.setTextColor(mContext.getResources().getColor(R.color.text_color_heading));
        }

        return convertView;
    }

    /**
     * Finds each child view once per inflated row so that getView avoids repeated findViewById
     * calls; as an inner class it reads the adapter's bbApplication for typefaces.
     */
    private class ViewHolder {
        View vNotificationType;
        TextView txtTitle;
        TextView txtTime;
        ImageView imgImage;
        TextView txtImageTitle;
        TextView txtDescription;
        Button btnAction;
        View vActionSeperator;
        View cardView;

        public ViewHolder(View view) {
            vNotificationType = (View) view.findViewById(R.id.vNotificationType);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTime = (TextView) view.findViewById(R.id.txtTime);
            imgImage = (ImageView) view.findViewById(R.id.imgImage);
            txtImageTitle = (TextView) view.findViewById(R.id.txtImageTitle);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            btnAction = (Button) view.findViewById(R.id.btnAction);
            vActionSeperator = (View) view.findViewById(R.id.vActionSeperator);
            cardView = view.findViewById(R.id.card_view);
            // A typeface stays fixed on its view, so it is set here once rather than on every
            // getView bind.
            txtTitle.setTypeface(bbApplication.getRobotoBold());
            txtTime.setTypeface(bbApplication.getRobotoRegular());
            txtDescription.setTypeface(bbApplication.getRobotoMedium());
            txtImageTitle.setTypeface(bbApplication.getRobotoRegular());
            btnAction.setTypeface(bbApplication.getRobotoMedium());
        }
    }
}
