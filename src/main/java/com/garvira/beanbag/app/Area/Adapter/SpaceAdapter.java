/*
 * Supplies checkable list rows for a list of AreaType entries, using the same select_space_type
 * layout as the area list. Each row shows the type's name and its checked flag, both read through
 * AreaType getters. Rows are recycled through a holder kept in the view's tag, so inflation,
 * lookup and typeface setup happen once per physical row.
 */
package com.garvira.beanbag.app.Area.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Area.Model.AreaType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import java.util.ArrayList;

public class SpaceAdapter extends BaseAdapter implements Checkable {

    /**
     * The caller's list is used directly, so the count and the check state reflect that list at
     * the time of each getView call.
     */
    private ArrayList<AreaType> arrSpace = null;
    private Activity context;
    private  BBApplication bbApplication = null;

    public SpaceAdapter(Activity context, ArrayList<AreaType> spaceName){
        arrSpace = spaceName;
        this.context = context;
        // The cast requires the activity's Application to be a BBApplication, otherwise
        // construction throws ClassCastException.
        bbApplication = (BBApplication)context.getApplication();
    }

    @Override
    public int getCount() {
        return arrSpace.size();
    }

    @Override
    public Object getItem(int position) {
        return arrSpace.get(position);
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
                    R.layout.select_space_type, parent, false);
            viewHolder.tvSpaceName = (CheckedTextView) rowView.findViewById(R.id.tv_space_type);
            // The typeface is applied only when the row is inflated, and recycled rows keep it.
            viewHolder.tvSpaceName.setTypeface(bbApplication.getRobotoRegular());
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The text and the check state are both rebound for each position. This clears whatever a
        // recycled row showed for an earlier item, so a row reused from a checked type shows this
        // type's own flag.
        viewHolder.tvSpaceName.setText(arrSpace.get(position).getAreaTypeName());
        viewHolder.tvSpaceName.setChecked(arrSpace.get(position).isChecked());
        return rowView;
    }

    private class ViewHolder {
        public CheckedTextView tvSpaceName;
    }

    @Override
    public boolean isChecked() {
         return false;
    }

    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public void toggle() {

    }
}
