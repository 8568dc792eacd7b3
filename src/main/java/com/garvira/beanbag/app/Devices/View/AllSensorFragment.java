/*
 * Builds a dashboard page that stacks one group fragment per sensor kind found on the gateway into
 * a single container. onCreateView inflates the page layout and, on a first creation only, runs
 * addSensorView. That method queries BBDevice for smoke, CO, flood, temperature and humidity
 * sensors and adds the matching group fragment as a child, all in one transaction. The temperature
 * group is the only one handed its device list from here.
 */
package com.garvira.beanbag.app.Devices.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.View.BaseFragment;

import java.util.ArrayList;

public class AllSensorFragment extends BaseFragment {

    private View view;
    private FragmentTransaction fragmentTransaction = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the framework attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_all_sensor_devices, container, false);

        // On a restore the child fragment manager recreates the children it had, so adding them
        // again here would stack a second copy of each group.
        if(savedInstanceState == null) {
            addSensorView();
        }

        return view;
    }

    /**
     * The page number is stored in the arguments under the key "page".
     */
    public static AllSensorFragment newInstance(int page) {
        AllSensorFragment fragment = new AllSensorFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Children are queued in a fixed order (smoke, CO, flood, temperature, humidity), so they
     * appear top to bottom in that order inside ll_main_all_sensor. All of them share the tag
     * "sensor", so that tag does not single one out.
     */
    private void addSensorView(){
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        try {

            if(BBDevice.isDeviceAvailable(ServiceHeaderDTO.ServiceType.SmokeSensor.getValue())) {
                AllSmokeSensorFragment fragment = AllSmokeSensorFragment.newInstance();
                fragmentTransaction.add(R.id.ll_main_all_sensor, fragment,"sensor");
            }
            if(BBDevice.isDeviceAvailable(ServiceHeaderDTO.ServiceType.COSensor.getValue())) {
                AllCOSensorFragment fragment = AllCOSensorFragment.newInstance();
                fragmentTransaction.add(R.id.ll_main_all_sensor, fragment, "sensor");
            }
            if(BBDevice.isDeviceAvailable(ServiceHeaderDTO.ServiceType.FloodSensor.getValue())) {
                AllFloodSensorFragment fragment = AllFloodSensorFragment.newInstance();
                fragmentTransaction.add(R.id.ll_main_all_sensor, fragment, "sensor");
            }

            // An empty list means no temperature group is added; the size check dereferences the
            // result directly.
            ArrayList<BBDevice> allTempSensorDevices = BBDevice.getTempSensorDevices(ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue());
                    if(allTempSensorDevices.size() != 0){
                AllTemperatureSensorFragment fragment = AllTemperatureSensorFragment.newInstance();
                fragment.setBBDevices(allTempSensorDevices);
                fragmentTransaction.add(R.id.ll_main_all_sensor, fragment, "sensor");
            }

            if(BBDevice.isDeviceAvailable(ServiceHeaderDTO.ServiceType.HumiditySensor.getValue())) {
                AllHumiditySensorFragment fragment = AllHumiditySensorFragment.newInstance();
                fragmentTransaction.add(R.id.ll_main_all_sensor, fragment, "sensor");
            }
        }finally {
            // Committed in finally so the queued adds are applied even if a device lookup throws;
            // the exception still propagates after the commit.
            fragmentTransaction.commit();
        }
    }

}
