/*
 * Lists the CO sensor devices as hidden COSensorFragment children under a themed heading, which
 * shows the device count when there is more than one. onCreateView inflates the layout with the
 * Theme_HotWater style and finds the views the base class needs. It then either adds children from
 * the device list or, after a restore, rewires the toggle and relists the restored children,
 * before the base class applies the theme colour. The static field holds the last instance made by
 * newInstance and is cleared when that instance is destroyed.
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

public class AllCOSensorFragment extends AllBaseSensorFragment {

    private static final String LOG_TAG = AllHumiditySensorFragment.class.getSimpleName();

    private FragmentTransaction fragmentTransaction;
    private static AllCOSensorFragment fragment;

    public static AllCOSensorFragment newInstance() {
        AllCOSensorFragment hotWaterHomeFragment = new AllCOSensorFragment();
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
        // Clears the field only if no newer instance has replaced it.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloned inflater gives the inflated views the Theme_HotWater style without changing
        // the activity theme.
        LayoutInflater contextThemeInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        fragmentView = contextThemeInflater.inflate(R.layout.fragment_co_sensor_dashboard, container, false);

        tvHeadingSensor = (TextView) fragmentView.findViewById(R.id.tv_heading_humidity_sensor);
        collapseView = fragmentView.findViewById(R.id.rl_collapse);
        ivCollapse = (ImageView) fragmentView.findViewById(R.id.iv_co_sensor);
        // Views must be looked up before this call, because addSensorView uses them. On a restore,
        // the fragment manager brings back the saved children instead; the toggle is wired again and
        // the list and heading count are refilled from them.
        if (null == savedInstanceState) {
            addSensorView();
        } else {
            super.addSensorView();
            collectRestoredSensorFragments();
        }

        // The base call comes last because it colours tvHeadingSensor and returns fragmentView,
        // both of which are set above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void addSensorView() {
        // Wires the collapse toggle and resets the expand flag before any child is added.
        super.addSensorView();

        fragmentTransaction = getChildFragmentManager().beginTransaction();
        String serviceType = Integer.toString(ServiceHeaderDTO.ServiceType.COSensor.getValue());
        try {
            List<BBDevice> bbDevices = BBDevice.getBBDeviceListByType(serviceType);
            if (null != bbDevices) {
                // A heading H becomes "H (2)" for two devices; a single device leaves it
                // unchanged.
                if (bbDevices.size() > 1) {
                    tvHeadingSensor.setText(tvHeadingSensor.getText().toString() + " (" + bbDevices.size() + ")");
                }

                for (BBDevice bbDevice : bbDevices) {
                    COSensorFragment fragment = COSensorFragment.newInstance(bbDevice.deviceId, bbDevice.deviceName);
                    // The "sensor" tag is what collectRestoredSensorFragments matches after a
                    // restore.
                    fragmentTransaction.add(R.id.ll_all_sensor, fragment, "sensor");
                    // Each child is added hidden and put in the list, so the collapse toggle
                    // reaches it.
                    fragmentTransaction.hide(fragment);
                    alSensorContainerFragment.add(fragment);
                }
            }
        } finally {
            // Commits even if the lookup throws; a null list commits an empty transaction.
            fragmentTransaction.commit();
        }
    }

}
