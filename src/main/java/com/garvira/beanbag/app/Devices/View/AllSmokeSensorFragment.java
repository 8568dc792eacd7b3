/*
 * Shows a collapsible group of smoke sensors, each as its own child fragment added hidden beneath
 * one heading. newInstance records the latest instance in a static field, and onDestroy clears it
 * only if it still points at the instance being destroyed. onCreateView themes the inflater and
 * looks up the heading, collapse row and arrow. It then either builds the children from BBDevice's
 * smoke sensor list or, on restore, collects the ones the fragment manager restored, before
 * handing off to the parent's onCreateView.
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

import java.util.Iterator;
import java.util.List;

public class AllSmokeSensorFragment extends AllBaseSensorFragment {

    private static final String LOG_TAG = AllHumiditySensorFragment.class.getSimpleName();
    /**
     * Holds the most recently created instance; each newInstance call replaces it.
     */
    private static AllSmokeSensorFragment fragment;
    private FragmentTransaction fragmentTransaction;

    public static AllSmokeSensorFragment newInstance() {
        AllSmokeSensorFragment fragment = new AllSmokeSensorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        AllSmokeSensorFragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance being destroyed from clearing a newer one
        // already stored by a later newInstance.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only this local inflater carries the hot-water theme; the parent's onCreateView still
        // receives the original inflater.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        fragmentView = localInflater.inflate(R.layout.fragment_smoke_sensor_dashboard, container, false);
        // Must be set before addSensorView, which reads and rewrites the heading text.
        tvHeadingSensor = (TextView) fragmentView.findViewById(R.id.tv_heading_humidity_sensor);
        collapseView = fragmentView.findViewById(R.id.rl_collapse);
        ivCollapse = (ImageView) fragmentView.findViewById(R.id.iv_co_sensor);
        // Skipped on restore, because the fragment manager brings the children back itself; then
        // the toggle is wired again and the list and heading count are refilled from them.
        if(savedInstanceState == null) {
            addSensorView();
        } else {
            super.addSensorView();
            collectRestoredSensorFragments();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void addSensorView() {
        super.addSensorView();
        fragmentTransaction = getChildFragmentManager().beginTransaction();

        // add a hidden fragment for every smoke sensor on the gateway
        String type = Integer.toString(ServiceHeaderDTO.ServiceType.SmokeSensor.getValue());
        try {
            List<BBDevice> allSmokeSensorDevices = BBDevice.getBBDeviceListByType(type);

            // A null list adds nothing, but the empty transaction is still committed in the
            // finally block.
            if(allSmokeSensorDevices != null) {

                // The count is appended only for two or more sensors: three sensors turn a heading
                // "X" into "X (3)", while a single sensor leaves it unchanged.
                if (allSmokeSensorDevices.size() > 1) {
                    String heading = tvHeadingSensor.getText().toString();
                    tvHeadingSensor.setText(heading + " (" + allSmokeSensorDevices.size() + ")");
                }
                for (Iterator<BBDevice> iterator = allSmokeSensorDevices.iterator(); iterator.hasNext(); ) {
                    BBDevice allSmokeSensorDevice = iterator.next();
                    SmokeSensorFragment fragment = SmokeSensorFragment.newInstance(allSmokeSensorDevice.deviceId, allSmokeSensorDevice.deviceName);
                    // The shared tag "sensor" is not unique among siblings, so the children are
                    // tracked through the list rather than by tag.
                    fragmentTransaction.add(R.id.ll_all_smoke_sensor, fragment, "sensor");
                    fragmentTransaction.hide(fragment);
                    alSensorContainerFragment.add(fragment);
                }
            }
        }finally {
            fragmentTransaction.commit();
        }
    }
}
