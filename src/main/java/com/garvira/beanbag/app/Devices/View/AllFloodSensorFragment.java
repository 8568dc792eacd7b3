/*
 * Lists the flood sensor devices as hidden FloodSensorFragment children under a themed heading,
 * which shows the device count when there is more than one. onCreateView inflates the layout with
 * the Theme_HotWater style and finds the heading, collapse row and icon. It then adds children
 * from the device list on first creation, or rewires the toggle and relists the restored children
 * after a restore, and lets the base class colour the heading. The static field holds the last
 * instance made by newInstance and is cleared when that same instance is destroyed.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Model.BBDevice;

import java.util.List;

public class AllFloodSensorFragment extends AllBaseSensorFragment {

    private static final String LOG_TAG = "AllFloodSensorFragment";

    private FragmentTransaction fragmentTransaction;
    private static AllFloodSensorFragment fragment;

    public static AllFloodSensorFragment newInstance() {
        AllFloodSensorFragment hotWaterHomeFragment = new AllFloodSensorFragment();
        Bundle args = new Bundle();
        hotWaterHomeFragment.setArguments(args);
        fragment = hotWaterHomeFragment;
        return hotWaterHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance in the field when an older one is destroyed.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater applies the Theme_HotWater style to this layout only, leaving the
        // activity's theme as it is.
        LayoutInflater contextThemeInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        fragmentView = contextThemeInflater.inflate(R.layout.fragment_flood_sensor_dashboard, container, false);

        tvHeadingSensor = (TextView) fragmentView.findViewById(R.id.tv_heading_humidity_sensor);
        collapseView = fragmentView.findViewById(R.id.rl_collapse);
        ivCollapse = (ImageView) fragmentView.findViewById(R.id.iv_flood_sensor);

        // Views are found first because addSensorView uses them. After a restore, the saved
        // children come back without being added again; the toggle is wired again and the list and
        // heading count are refilled from them.
        if (null == savedInstanceState) {
            addSensorView();
        } else {
            super.addSensorView();
            collectRestoredSensorFragments();
        }

        // Must run after the lookups above, because it colours tvHeadingSensor and returns
        // fragmentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void addSensorView() {
        // Sets up the collapse listener and resets the expand flag before the children are added.
        super.addSensorView();

        fragmentTransaction = getChildFragmentManager().beginTransaction();
        String serviceType = Integer.toString(ServiceHeaderDTO.ServiceType.FloodSensor.getValue());
        try {
            List<BBDevice> bbDevices = BBDevice.getBBDeviceListByType(serviceType);
            if (null != bbDevices) {
                // With four devices a heading H reads "H (4)"; with one it is left as it is.
                if (bbDevices.size() > 1) {
                    tvHeadingSensor.setText(tvHeadingSensor.getText().toString() + " (" + bbDevices.size() + ")");
                }

                for (BBDevice bbDevice : bbDevices) {
                    FloodSensorFragment fragment = FloodSensorFragment.newInstance(bbDevice.deviceId, bbDevice.deviceName);
                    // Tagging with "sensor" lets collectRestoredSensorFragments find this child
                    // again after a restore.
                    fragmentTransaction.add(R.id.ll_all_flood_sensor, fragment, "sensor");
                    // Added hidden and listed, so the collapse toggle can show it.
                    fragmentTransaction.hide(fragment);
                    alSensorContainerFragment.add(fragment);
                }
            }
        } finally {
            // Runs even when the lookup throws; a null list commits an empty transaction.
            fragmentTransaction.commit();
        }
    }

}
