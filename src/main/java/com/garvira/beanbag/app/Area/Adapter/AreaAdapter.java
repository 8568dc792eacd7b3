/*
 * Supplies list rows that each show the name of one Area from a list handed in by the caller,
 * using the area_tupple layout. getView inflates a row only when the list view offers no recycled
 * one. It caches the row's text view in a holder stored as the view's tag, and on reuse it reads
 * that holder back, so only the text is rebound for each position.
 */
package com.garvira.beanbag.app.Area.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.Area;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so the count and the rows follow whatever the caller's list
     * holds when the list view asks.
     */
    private ArrayList<Area> alArea=null;
    private Activity context;
    private  BBApplication bbApplication = null;

    public AreaAdapter(Activity context,ArrayList<Area> area) {
        this.context=context;
        alArea= area;
        // The cast requires the activity's Application to be a BBApplication, otherwise
        // construction throws ClassCastException.
        bbApplication = (BBApplication)context.getApplication();
    }

    @Override
    public int getCount() {
        return alArea.size();
    }

    @Override
    public Object getItem(int position) {
        return alArea.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder = null;
        if (rowView == null) {

            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.area_tupple, parent, false);
            viewHolder.tvSpaceName = (TextView) rowView.findViewById(R.id.tv_area_name);
            // The typeface is set once, when the row is inflated, and recycled rows keep it.
            viewHolder.tvSpaceName.setTypeface(bbApplication.getRobotoRegular());
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The name is read again on every call, so a recycled row shows this position's area and
        // not the one it last held.
        viewHolder.tvSpaceName.setText(alArea.get(position).Name);

        return rowView;
    }

    private class ViewHolder {
        public TextView tvSpaceName;
    }

}
