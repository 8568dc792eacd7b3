/*
 * Shows one HotWaterDashBoardFragment child per hot-water device and passes minute ticks to them.
 * On first creation addHotWaterView reads the hot-water list, adds each child in one transaction
 * and records it in alHotWaterFragment. After a restore the list is rebuilt from the restored
 * children instead. Ticks reach only the children in that list.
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

public class AllHotWaterFragment extends BaseFragment {
    private DeviceController controller;
    private View view;
    private static final String LOG_TAG = "AllHotWaterFragment";

    private FragmentTransaction fragmentTransaction = null;
    /**
     * Receivers of the minute tick; the fragment manager's own child list is not used for this.
     */
    private ArrayList<Fragment> alHotWaterFragment = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_hotwater_devices, container, false);
        // Added only on first creation, because saved children come back on restore. In that case
        // alHotWaterFragment is refilled from the restored children.
        if (null == savedInstanceState) {
            addHotWaterView();
        } else {
            // Cleared first, so the rebuilt list holds each restored child once.
            alHotWaterFragment.clear();
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (null != fragments) {
                for (Fragment fragment : fragments) {
                    // Children are matched by container id, not by tag, so the "heating" tag used
                    // when adding plays no part here. The type check keeps the cast in
                    // sendClockMinuteChangedEventToHotWaterFragments valid.
                    if (fragment instanceof HotWaterDashBoardFragment && fragment.getId() == R.id.ll_main_all_hotwater) {
                        alHotWaterFragment.add(fragment);
                    }
                }
            }
        }
        return view;
    }

    public static AllHotWaterFragment newInstance(int page) {
        AllHotWaterFragment allAppliancesFragment = new AllHotWaterFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        allAppliancesFragment.setArguments(args);
        return allAppliancesFragment;
    }

    private void addHotWaterView() {
        // Drops entries from any earlier call before the new children are listed.
        alHotWaterFragment.clear();
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        try {
            List<BBDevice> hotWaterDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
            if (null != hotWaterDevices) {
                for (BBDevice hotWaterDevice : hotWaterDevices) {
                    HotWaterDashBoardFragment hotWaterDashBoardFragment = HotWaterDashBoardFragment.newInstance(hotWaterDevice.deviceId);
                    // Every child goes into the same container, which is the id the restore path
                    // matches on.
                    fragmentTransaction.add(R.id.ll_main_all_hotwater, hotWaterDashBoardFragment, "heating");
                    alHotWaterFragment.add(hotWaterDashBoardFragment);
                }
            }
        } finally {
            // Commits even if the lookup throws; a null list commits an empty transaction and
            // leaves the list empty.
            fragmentTransaction.commit();
        }
    }

    /**
     * Forwards the tick in list order; each entry must be a HotWaterDashBoardFragment, or the cast
     * fails.
     */
    public void sendClockMinuteChangedEventToHotWaterFragments() {
        for (Fragment fragment : alHotWaterFragment) {
            HotWaterDashBoardFragment dashBoardFragment = (HotWaterDashBoardFragment) fragment;
            if (dashBoardFragment != null) {
                dashBoardFragment.onClockMinuteChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        BBLogger.debug(LOG_TAG, "all hot water destroy");
        super.onDestroy();
    }

}
