/*
 * Supplies checkable list rows, one per Area, using the select_space_type layout. Each row shows
 * the area's name and a check mark taken from the area's isChecked flag. Rows are recycled through
 * a holder kept in the view's tag, so findViewById and the typeface setup run only when a new row
 * is inflated.
 */
package com.garvira.beanbag.app.Area.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.Area;

import java.util.ArrayList;

public class AreaListAdapter extends BaseAdapter {

    /**
     * The caller's list is used directly, so toggling isChecked on its items changes what the next
     * rebind draws.
     */
    private ArrayList<Area> alArea=null;
    private Activity context;
    private  BBApplication bbApplication = null;

    public AreaListAdapter(Activity context,ArrayList<Area> area) {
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
        // This is the holder nested in this class, which wraps a CheckedTextView rather than a
        // plain TextView.
        AreaListAdapter.ViewHolder viewHolder = null;
        if (rowView == null) {

            viewHolder = new AreaListAdapter.ViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.select_space_type, parent, false);
            viewHolder.tvSpaceName = (CheckedTextView) rowView.findViewById(R.id.tv_space_type);
            viewHolder.tvSpaceName.setTypeface(bbApplication.getRobotoRegular());
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (AreaListAdapter.ViewHolder) rowView.getTag();
        }

        viewHolder.tvSpaceName.setText(alArea.get(position).Name);
        // Both the text and the check state are set on every bind, because a recycled row still
        // carries the previous position's mark. Without this line, a row reused for an unchecked
        // area would keep showing a check.
        viewHolder.tvSpaceName.setChecked(alArea.get(position).isChecked);
        return rowView;
    }

    private class ViewHolder {
        public CheckedTextView tvSpaceName;
    }

}
