/*
 * Shows one ApplianceFragment child per appliance device inside the fragment_all_appliance_devices
 * layout. On first creation it reads the appliance device list and adds every child in a single
 * child-fragment transaction. On a restore it adds nothing, because the fragment manager brings
 * the saved children back. Unlike the sensor lists, the children are added visible, and no list of
 * them is kept.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.View.BaseFragment;

import java.util.List;

public class AllAppliancesFragment extends BaseFragment {
    private View view;

    private FragmentTransaction fragmentTransaction = null;

    public static AllAppliancesFragment newInstance(int page) {
        AllAppliancesFragment allAppliancesFragment = new AllAppliancesFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        allAppliancesFragment.setArguments(args);
        return allAppliancesFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_appliance_devices, container, false);
        // Skipping this on restore stops the saved children from being added a second time.
        if (null == savedInstanceState) {
            addSensorView();
        }
        return view;
    }

    private void addSensorView() {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        String serviceTypes = Integer.toString(ServiceHeaderDTO.ServiceType.Appliance.getValue());
        try {
            List<BBDevice> bbDevices = BBDevice.getBBDeviceListByType(serviceTypes);
            if (null != bbDevices) {
                for (BBDevice bbDevice : bbDevices) {
                    ApplianceFragment fragment = ApplianceFragment.newInstance(bbDevice.deviceId, bbDevice.deviceName);
                    fragmentTransaction.add(R.id.ll_main_all_appliances, fragment, "sensor");
                }
            }

        } finally {
            // Runs even when the lookup throws or returns null; a null list commits an empty
            // transaction.
            fragmentTransaction.commit();
        }
    }
}
