/*
 * Shows a collapsible group of temperature sensors built from a device list that the caller
 * supplies through setBBDevices. The list must be set before the view is first created, because
 * addSensorView reads it then; without it no children are added. Each sensor becomes a hidden
 * TemperatureSensorFragment child in ll_all_temperature_sensor, and the heading gains a count when
 * there are several. As in the smoke group, a static field tracks the latest instance and is
 * cleared on destroy only if it still points here.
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
import com.garvira.beanbag.app.Core.Model.BBDevice;

import java.util.ArrayList;
import java.util.Iterator;

public class AllTemperatureSensorFragment extends AllBaseSensorFragment {
    private static final String LOG_TAG = AllTemperatureSensorFragment.class.getSimpleName();
    private FragmentTransaction fragmentTransaction = null;
    private static AllTemperatureSensorFragment fragment;
    /**
     * Kept in neither the arguments nor the saved state, so it is null after the fragment is
     * recreated; the restore path works from the recreated children instead.
     */
    private ArrayList<BBDevice> bbDevices;

    public static AllTemperatureSensorFragment newInstance() {
        AllTemperatureSensorFragment fragment = new AllTemperatureSensorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        AllTemperatureSensorFragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hot-water theme wraps only the inflater used for this layout.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));
        fragmentView = localInflater.inflate(R.layout.fragment_temp_sensor_dashboard, container, false);

        // The heading and collapse views are looked up on every creation, before addSensorView,
        // which needs tvHeadingSensor. On a restore the toggle is wired again and the list and
        // heading count are refilled from the restored children.
        tvHeadingSensor = (TextView) fragmentView.findViewById(R.id.tv_heading_temperature_sensor);
        collapseView =fragmentView.findViewById(R.id.rl_collapse);
        ivCollapse = (ImageView)fragmentView.findViewById(R.id.iv_co_sensor);
        if(savedInstanceState == null) {
            addSensorView();
        } else {
            super.addSensorView();
            collectRestoredSensorFragments();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void addSensorView(){
        super.addSensorView();
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        try {
            if (bbDevices != null) {

                // Children are added and hidden in list order, and appended to
                // alSensorContainerFragment in that same order.
                for (Iterator<BBDevice> iterator = bbDevices.iterator(); iterator.hasNext(); ) {
                    BBDevice allTempSensorDevice = iterator.next();
                    TemperatureSensorFragment temperatureSensorFragment = TemperatureSensorFragment.newInstance(allTempSensorDevice.deviceId, allTempSensorDevice.deviceName);
                    fragmentTransaction.add(R.id.ll_all_temperature_sensor, temperatureSensorFragment, "sensor");
                    fragmentTransaction.hide(temperatureSensorFragment);
                    alSensorContainerFragment.add(temperatureSensorFragment);
                }
                // Here the count is appended after the children are queued; the heading is the
                // same either way, e.g. four devices give "X (4)".
                if (bbDevices.size() > 1) {
                    String heading = tvHeadingSensor.getText().toString();
                    tvHeadingSensor.setText(heading + " (" + bbDevices.size() + ")");
                }
            }
       }finally {
            // Committed even if building a child throws, so the adds and hides queued up to that
            // point are applied.
            fragmentTransaction.commit();
        }
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen if addSensorView has
     * not yet run.
     */
    public void setBBDevices(ArrayList<BBDevice> bbDevices) {
        this.bbDevices = bbDevices;
    }
}
