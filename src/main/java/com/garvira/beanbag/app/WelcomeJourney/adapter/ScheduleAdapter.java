/*
 * Feeds the schedule confirmation ListView with one row per Schedule. A row with a mode ID shows
 * that mode's name, icon and start–end time. A row without one shows a "days" heading with the
 * weekday or weekend label of the first schedule. Inflated rows are reused through a ViewHolder
 * kept in the view's tag, so lookups and typeface setup happen once per inflated row.
 */
package com.garvira.beanbag.app.WelcomeJourney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Schedule;

import java.util.ArrayList;

/**
 * Adapter for schedule screen custom view adapter to provide data to the ListView
 */
public class ScheduleAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The caller's list is kept by reference, so changes to it show after the ListView refreshes.
     */
    private ArrayList<Schedule> alSchedule = null;
    private BBApplication bbApplication = null;

    /**
     * Constructor to initialize internal data members
     *
     * @param context
     * @param alSchedule
     * @param bbApplication
     */
    public ScheduleAdapter(Context context, ArrayList<Schedule> alSchedule, BBApplication bbApplication) {
        this.context = context;
        this.alSchedule = alSchedule;
        this.bbApplication = bbApplication;
    }

    /**
     * @return the size of the data set
     */
    @Override
    public int getCount() {
        // The ListView asks getView for exactly this many positions, 0 to size minus 1.
        return alSchedule.size();
    }

    /**
     * @param i
     * @return the the data member at the location
     */
    @Override
    public Object getItem(int i) {
        // Returns the Schedule itself; a position outside 0 to size minus 1 throws from
        // ArrayList.get.
        return alSchedule.get(i);
    }

    /**
     * Provides view for the tupples at the given locations
     *
     * @param position    of the view
     * @param convertView to be used
     * @param parent      of the listview
     * @return view for this location
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is free for reuse; a new one is inflated and its holder
        // stored as the tag for later reuse.
        if (convertView == null) {

            // attachToRoot is false because the ListView adds the returned row to its parent
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_confirm_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A null mode ID marks a day-type row rather than a timed mode entry.
        if (alSchedule.get(position).getModeID() != null) {
            switch (alSchedule.get(position).getModeID()) {
                case Sleep:
                    // Start and end minutes are each formatted by StringUtility and joined with "
                    // - ", so start 420 and end 480 show as their two formatted times around a
                    // dash.
                    holder.tvModeTime.setText(StringUtility.getFormattedTimeString(context, alSchedule.get(position).getStartTimeInMin()) + " - " + StringUtility.getFormattedTimeString(context, alSchedule.get(position).getEndTimeInMin()));
                    holder.tvModeName.setText(context.getString(R.string.sleep));
                    holder.ivMode.setImageDrawable(context.getResources().getDrawable(R.drawable.sleep_small));
                    break;
                case Away:
                    holder.tvModeTime.setText(StringUtility.getFormattedTimeString(context, alSchedule.get(position).getStartTimeInMin()) + " - " + StringUtility.getFormattedTimeString(context, alSchedule.get(position).getEndTimeInMin()));
                    holder.tvModeName.setText(context.getString(R.string.away));
                    holder.ivMode.setImageDrawable(context.getResources().getDrawable(R.drawable.away_small));
                    break;
                case Relax:
                    holder.tvModeTime.setText(StringUtility.getFormattedTimeString(context, alSchedule.get(position).getStartTimeInMin()) + " - " + StringUtility.getFormattedTimeString(context, alSchedule.get(position).getEndTimeInMin()));
                    holder.tvModeName.setText(context.getString(R.string.relax));
                    holder.ivMode.setImageDrawable(context.getResources().getDrawable(R.drawable.relax_small));
                    break;
                case HotWater:
                    holder.tvModeTime.setText(StringUtility.getFormattedTimeString(context, alSchedule.get(position).getStartTimeInMin()) + " - " + StringUtility.getFormattedTimeString(context, alSchedule.get(position).getEndTimeInMin()));
                    holder.tvModeName.setText(context.getString(R.string.hot_water));
                    holder.ivMode.setImageDrawable(context.getResources().getDrawable(R.drawable.hot_water_orange_small));
                    break;
                // Other modes set nothing, so the row shows whatever a reused view last held, or
                // the layout's defaults if freshly inflated.
                default:
                    break;
            }
        } else {
            // rows without a mode show the schedule's day type, taken from the first entry
            holder.tvModeName.setText(context.getString(R.string.days));
            // get(0) is reached only from getView, which the ListView calls only when getCount is
            // above zero, so the list holds at least one entry.
            switch (alSchedule.get(0).getScheduleType()) {
                case WeekDay:
                    holder.ivMode.setImageDrawable(context.getResources().getDrawable(R.drawable.working_days_small));
                    holder.tvModeTime.setText(context.getString(R.string.weekday_heading));
                    break;
                case WeekEnd:
                    holder.ivMode.setImageDrawable(context.getResources().getDrawable(R.drawable.weekend_days_small));
                    holder.tvModeTime.setText(context.getString(R.string.weekends));
                    break;
                // Other schedule types keep the "days" heading but leave the icon and time text as
                // the reused view last had them.
                default:
                    break;
            }
        }


        return convertView;
    }

    /**
     * @param i
     * @return always 0, item ids are not used
     */
    @Override
    public long getItemId(int i) {
        // Ids are not used to track rows, so every position reports 0.
        return 0;
    }

    /**
     * ViewHolder class to reflect data at the position
     */
    private class ViewHolder {
        TextView tvModeName;
        TextView tvModeTime;
        ImageView ivMode;

        /**
         * Runs only when a row is first inflated; views and typefaces are then reused on every
         * later bind.
         */
        ViewHolder(View v) {
            tvModeName = (TextView) v.findViewById(R.id.tv_mode_heading);
            tvModeTime = (TextView) v.findViewById(R.id.tv_mode_time);
            tvModeName.setTypeface(bbApplication.getRobotoMedium());
            tvModeTime.setTypeface(bbApplication.getRobotoMedium());
            ivMode = (ImageView) v.findViewById(R.id.iv_mode);
        }
    }
}
