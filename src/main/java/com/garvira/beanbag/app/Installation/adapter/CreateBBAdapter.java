/*
 * Shows a list of plain strings, one row each. Rows whose text matches a group label are drawn in
 * bold on a grey background, and all other rows in regular type on white. The labels are Heating,
 * hot water, sensor, repeater and SSP. Row views are recycled through a ViewHolder tag.
 */
package com.garvira.beanbag.app.Installation.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import java.util.ArrayList;

/**
 * Adapter class to display list of devices/areas
 */
public class CreateBBAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes to it show after the adapter is notified.
     */
    private ArrayList<String> bbList = null;
    private Activity context;
    private BBApplication bbApplication = null;

    /**
     * Constructor
     *
     * @param context
     * @param bbList
     */
    public CreateBBAdapter(Activity context, ArrayList<String> bbList) {
        this.context = context;
        // Requires the activity's Application to be a BBApplication, which supplies the Roboto
        // typefaces.
        bbApplication = (BBApplication) context.getApplication();
        this.bbList = bbList;
    }

    @Override
    public int getCount() {
        return bbList.size();
    }

    @Override
    public Object getItem(int position) {
        return bbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.create_bb_row, parent, false);
            viewHolder.tvBBName = (TextView) convertView.findViewById(R.id.tv_create_bb);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // "Heating" is compared as a literal while the others come from string resources; sensor
        // is matched both in lowercase and as written, so "Room sensor" and "Sensor 2" both count
        // as headers.
        if(bbList.get(position).equals("Heating") || bbList.get(position).equals(context.getString(R.string.hot_water))
                || bbList.get(position).contains(context.getString(R.string.Sensor).toLowerCase()) || bbList.get(position).contains(context.getString(R.string.Sensor))
                || bbList.get(position).contains(context.getString(R.string.Repeater)) || bbList.get(position).contains(context.getString(R.string.ssp)))
        {
            viewHolder.tvBBName.setTypeface(bbApplication.getRobotoMedium());
            viewHolder.tvBBName.setTypeface(bbApplication.getRobotoMedium(), Typeface.BOLD);
            // Both branches set typeface and background so a recycled row never keeps a header's
            // styling.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.text_grey_disabled));
        }
        else
        {
            viewHolder.tvBBName.setTypeface(bbApplication.getRobotoRegular());
            viewHolder.tvBBName.setTypeface(null, Typeface.NORMAL);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        viewHolder.tvBBName.setText(bbList.get(position));

        return convertView;
    }

    /**
     * Class to hold the TextView
     *
     */
    private class ViewHolder
    {
        TextView tvBBName;
    }
}
