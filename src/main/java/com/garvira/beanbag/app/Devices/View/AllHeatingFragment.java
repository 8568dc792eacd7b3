/*
 * Shows one HeatingDashBoardFragment child per thermostat device and forwards minute ticks to
 * them. On first creation addHeatingView reads the thermostat list, adds every child tagged
 * "heating" in one transaction and records each one in alHeatingFragment. On a restore the
 * fragment manager brings the children back, and collectRestoredHeatingFragments rebuilds the list
 * from them. That list is the only path a minute tick takes, so a child missing from it never gets
 * onClockMinuteChanged.
 */
package com.garvira.beanbag.app.Devices.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;

import java.util.ArrayList;
import java.util.List;

public class AllHeatingFragment extends BaseFragment {
    private DeviceController controller;
    private View view;
    private static final String LOG_TAG = "AllHeatingFragment";

    private FragmentTransaction fragmentTransaction = null;
    /**
     * The children that receive minute ticks, filled by adding or restoring rather than read from
     * the fragment manager.
     */
    private ArrayList<Fragment> alHeatingFragment = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_heating_devices, container, false);
        // Children are added only on first creation, because the fragment manager restores saved
        // ones. After a restore, alHeatingFragment is refilled from the restored children.
        if (null == savedInstanceState) {
            addHeatingView();
        } else {
            collectRestoredHeatingFragments();
        }
        return view;
    }

    public static AllHeatingFragment newInstance(int page) {
        AllHeatingFragment allAppliancesFragment = new AllHeatingFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        allAppliancesFragment.setArguments(args);
        return allAppliancesFragment;
    }

    /**
     * Cleared first, so repeated calls do not forward a tick twice to the same child.
     */
    private void collectRestoredHeatingFragments() {
        alHeatingFragment.clear();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                // Both checks matter: the type check keeps the later cast valid, and the tag check
                // takes only children added by addHeatingView.
                if (fragment instanceof HeatingDashBoardFragment && "heating".equals(fragment.getTag())) {
                    alHeatingFragment.add(fragment);
                }
            }
        }
    }

    private void addHeatingView() {
        // Drops entries from any earlier call before the new children are listed.
        alHeatingFragment.clear();
        try {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            List<BBDevice> heatingDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
            // Logs 0 when the lookup returns null.
            BBLogger.debug(LOG_TAG, "addHeatingView -- " + (null != heatingDevices ? heatingDevices.size() : 0));
            if (null != heatingDevices) {
                for (BBDevice heatingDevice : heatingDevices) {
                    HeatingDashBoardFragment heatingDashBoardFragment = HeatingDashBoardFragment.newInstance(heatingDevice.deviceId);
                    fragmentTransaction.add(R.id.ll_main_all_heating, heatingDashBoardFragment, "heating");
                    alHeatingFragment.add(heatingDashBoardFragment);
                }
            }

            // With three thermostats this logs 3, matching the children added above.
            BBLogger.debug(LOG_TAG, "alHeatingFragment -- " + alHeatingFragment.size());
        } finally {
            // Runs even when the lookup throws; a null list commits an empty transaction.
            fragmentTransaction.commit();
        }
    }

    /**
     * Forwards the minute tick only to children this instance added or restored. The cast requires
     * every entry to be a HeatingDashBoardFragment.
     */
    public void sendClockMinuteChangedEventToHeatingFragments() {
        for (Fragment fragment : alHeatingFragment) {
            HeatingDashBoardFragment dashBoardFragment = (HeatingDashBoardFragment) fragment;
            if (dashBoardFragment != null) {
                dashBoardFragment.onClockMinuteChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        BBLogger.debug(LOG_TAG, "all heating destroy");
        super.onDestroy();
    }
}
