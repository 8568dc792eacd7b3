/*
 * Lists modes sorted by ascending ID, each row showing the label, a heating icon and, when any
 * hot-water device exists, a hot-water icon. Each icon uses the theme-colored drawable if the mode
 * has targets of that service, and otherwise a disabled drawable. The row whose mode ID equals the
 * given ID gets its radio button checked. In the more-section variant the radio button and info
 * icon are hidden, and a tap opens CreateMode for that mode. Otherwise a tap finishes the activity
 * with the chosen mode ID as its result, while the info icon opens CreateMode with request code
 * 101.
 */
package com.garvira.beanbag.app.Planning.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Planning.View.CreateMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ModeListingAdapter extends BaseAdapter {

    private class ViewHolder {
        TextView tvModeName = null;
        ImageView ivHeating = null;
        ImageView ivHotWater = null;
        ImageView ivModeInfo = null;
        RadioButton rbMode = null;
        View rlMode;
    }

    /**
     * The Mode List Array
     */
    private ArrayList<Mode> alMode = null;

    /**
     * The activity Context
     */
    private Activity activity = null;

    /**
     * Whether any hot water device is available
     */
    private boolean isHotWaterAvailable = false;

    /**
     * The flag for from more Section screen
     */
    private boolean fromMoreSection = false;

    /**
     * The current mode id and last selected mode id
     */
    private int modeId;

    private View convertView;

    private Typeface typeface;

    /**
     * Collections.sort reorders the caller's own list in place before anything else runs. The
     * hot-water check runs once here, so devices added later are not reflected until a new adapter
     * is built. The activity's Application must be a BBApplication.
     */
    public ModeListingAdapter(Activity activity, ArrayList<Mode> alModes) {
        this.alMode = alModes;
        sortModeOnID();
        this.activity = activity;
        isHotWaterAvailable = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue().intValue())).size() != 0;
        typeface = ((BBApplication) activity.getApplication()).getRobotoRegular();
    }

    /*
    Sort mode based on mode Id
     */
    private void sortModeOnID() {
        // Orders by ascending modeId: for IDs 3 and 1 the comparator gives 3 - 1 = 2, so mode 1
        // comes first. The subtraction is correct only while the difference of two IDs fits in an
        // int.
        Collections.sort(alMode, new Comparator<Mode>() {
            @Override
            public int compare(Mode mode2, Mode mode1) {
                return mode2.modeId - mode1.modeId;
            }
        });
    }

    /**
     * Constructor
     *
     * @param activity,alMode,modeId,fromMoreSection
     */
    public ModeListingAdapter(Activity activity, ArrayList<Mode> alModes, int modeId, boolean fromMoreSection) {
        // Chains to the two-argument constructor, which sorts the list and reads the device list.
        // With that constructor alone, modeId stays 0 and fromMoreSection stays false, so only a
        // mode with ID 0 would be checked.
        this(activity, alModes);
        this.modeId = modeId;
        this.fromMoreSection = fromMoreSection;
    }

    @Override
    public int getCount() {
        return alMode.size();
    }

    @Override
    public Object getItem(int position) {
        return alMode.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        View modeRow = convertView;

        // Visibility of the radio button, info icon and hot-water icon is set only on inflation.
        // This works because the flags behind it do not change after construction, so a recycled
        // row already has the right visibility.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            modeRow = LayoutInflater.from(activity).inflate(R.layout.mode_listing_tupple, parent, false);
            this.convertView = modeRow;

            viewHolder.tvModeName = (TextView) modeRow.findViewById(R.id.tv_mode_name);
            viewHolder.ivHeating = (ImageView) modeRow.findViewById(R.id.iv_heating);
            viewHolder.ivHotWater = (ImageView) modeRow.findViewById(R.id.iv_hot_water);
            viewHolder.rbMode = (RadioButton) modeRow.findViewById(R.id.rb_mode);
            viewHolder.ivModeInfo = (ImageView) modeRow.findViewById(R.id.iv_mode_info);
            if (fromMoreSection) {
                viewHolder.rbMode.setVisibility(View.GONE);
                viewHolder.ivModeInfo.setVisibility(View.GONE);
            }
            viewHolder.rlMode = modeRow.findViewById(R.id.rl_mode);

            viewHolder.tvModeName.setTypeface(typeface);
            if (!isHotWaterAvailable)
                viewHolder.ivHotWater.setVisibility(View.GONE);
            modeRow.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Mode mode = alMode.get(position);
        viewHolder.tvModeName.setText(mode.modeLabel);
        // The info listener is replaced on each bind so it captures the mode now shown in this row
        // rather than the row's previous mode.
        viewHolder.ivModeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CreateMode.class).putExtra("mode_id", mode.modeId);
                activity.startActivityForResult(intent, 101);
            }
        });

        // The cast requires the hosting activity to be a BaseActivity, which supplies the theme
        // color used for both icons.
        BaseActivity baseActivity = (BaseActivity) activity;
        int heatDrawableID;
        // A mode shows the active heating icon only if it has at least one thermostat target; any
        // theme color not listed falls to the orange drawable.
        if (ModeTarget.getTargetList(mode.modeId, ServiceHeaderDTO.ServiceType.Thermostat).size() != 0) {
            switch (baseActivity.getThemeColor()) {
                case Red:
                    heatDrawableID = R.drawable.heat_red;
                    break;

                case Mustard:
                    heatDrawableID = R.drawable.heat_mustard;
                    break;

                case Green:
                    heatDrawableID = R.drawable.heat_green;
                    break;

                case OceanGreen:
                    heatDrawableID = R.drawable.heat_ocean_green;
                    break;

                case SkyBlue:
                    heatDrawableID = R.drawable.heat_sky_blue;
                    break;

                case SteelBlue:
                    heatDrawableID = R.drawable.heat_steel_blue;
                    break;

                case Purple:
                    heatDrawableID = R.drawable.heat_purple;
                    break;

                default:
                    heatDrawableID = R.drawable.heat_orange;
                    break;

            }
            viewHolder.ivHeating.setImageDrawable(activity.getResources().getDrawable(heatDrawableID));
        } else {
            viewHolder.ivHeating.setImageDrawable(activity.getResources().getDrawable(R.drawable.heating_disabled_small));
        }

        // Skipped when no hot-water device exists, since the hot-water icon was hidden when the
        // row was inflated.
        if (isHotWaterAvailable) {
            int waterDrawableID;
            if (ModeTarget.getTargetList(mode.modeId, ServiceHeaderDTO.ServiceType.HotWater).size() != 0) {
                switch (baseActivity.getThemeColor()) {
                    case Red:
                        waterDrawableID = R.drawable.water_red;
                        break;

                    case Mustard:
                        waterDrawableID = R.drawable.water_mustard;
                        break;

                    case Green:
                        waterDrawableID = R.drawable.water_green;
                        break;

                    case OceanGreen:
                        waterDrawableID = R.drawable.water_ocean_green;
                        break;

                    case SkyBlue:
                        waterDrawableID = R.drawable.water_sky_blue;
                        break;

                    case SteelBlue:
                        waterDrawableID = R.drawable.water_steel_blue;
                        break;

                    case Purple:
                        waterDrawableID = R.drawable.water_purple;
                        break;

                    default:
                        waterDrawableID = R.drawable.water_orange;
                        break;
                }
                viewHolder.ivHotWater.setImageDrawable(activity.getResources().getDrawable(waterDrawableID));
            } else {
                viewHolder.ivHotWater.setImageDrawable(activity.getResources().getDrawable(R.drawable.hotwater_disabled_small));
            }
        }

        // Set on every bind, checked or not, because a recycled row keeps the state of its
        // previous mode; with modeId 2, only the row for mode ID 2 is checked.
        viewHolder.rbMode.setChecked((alMode.get(position).modeId == modeId) ? true : false);

        // In the more-section case the activity stays open and CreateMode is started with request
        // code 101 and the fromMoreSection flag; otherwise the chosen mode ID is returned under
        // "mode_id" with RESULT_OK and the activity finishes.
        viewHolder.rlMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMoreSection) {
                    activity.startActivityForResult(new Intent(activity, CreateMode.class).putExtra("mode_id", mode.modeId).putExtra("fromMoreSection", true), 101);
                } else {
                    Intent data = new Intent();
                    data.putExtra("mode_id", alMode.get(position).modeId);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        });
        return modeRow;
    }
}
