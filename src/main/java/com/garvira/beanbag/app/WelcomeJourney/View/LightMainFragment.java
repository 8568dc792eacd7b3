/*
 * Lists one LightFragment row for every device in an area and gathers their settings into mode
 * targets. onCreateView reads the area id from the arguments and builds the rows as child
 * fragments. The list alLightRowFragment is shared by addLightTargets, which turns each included
 * row into a target on the ModeController, and by setDeviceState, which passes a state to every
 * row.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;

import java.util.ArrayList;
import java.util.List;

public class LightMainFragment extends BaseFragment {

    private Activity activity;
    private TextView tvLightSpaceName = null;
    private Switch switchLight = null;
    private int areaId;
    private int modeId;
    private ArrayList<LightFragment> alLightRowFragment = new ArrayList<>();
    private boolean isModeAvailable = false;

    private static final String ARG_SPACE_ID = "space_id";
    private static final String ARG_DEVICE_COUNT = "device_count";

    private int deviceCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Only the area id is stored in the arguments. The area id is read back in onCreateView to
     * choose which devices get rows.
     */
    public static LightMainFragment getInstance(int areaId, boolean existing, int modeId) {

        Bundle args = new Bundle();
        args.putInt(ARG_SPACE_ID, areaId);
        LightMainFragment lightMainFragment = new LightMainFragment();
        lightMainFragment.setArguments(args);
        return lightMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_light, container, false);
        Bundle args = getArguments();
        if (args != null) {
            areaId = args.getInt(ARG_SPACE_ID);
        }

        setDefaultBehaviour(view);
        return view;
    }

    private void setDefaultBehaviour(View view) {
        tvLightSpaceName = (TextView) view.findViewById(R.id.tv_light_space_name);
        tvLightSpaceName.setTypeface(getBBApplication().getRobotoRegular());

        List<BBDevice> bbDeviceList = BBDevice.getBBDeviceListByAreaId(areaId);

        // After the fragment is recreated, the child fragment manager already holds the earlier
        // rows. They are collected again and reused instead of added a second time, which would
        // duplicate every light in the list.
        alLightRowFragment.clear();
        List<Fragment> existingRows = getChildFragmentManager().getFragments();
        if (existingRows != null) {
            for (Fragment fragment : existingRows) {
                if (fragment instanceof LightFragment) {
                    alLightRowFragment.add((LightFragment) fragment);
                }
            }
        }
        if (!alLightRowFragment.isEmpty()) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        for (BBDevice bbDevice : bbDeviceList) {
            // New rows get no earlier characteristic, so each row starts from the default light
            // state.
            LightFragment lightRowFragment = LightFragment.getInstance(bbDevice.deviceId,null);
            ft.add(R.id.ll_main_light, lightRowFragment, "light");
            alLightRowFragment.add(lightRowFragment);

        }
        // commit schedules the transaction, so the rows are already in the list before their views
        // have been created.
        ft.commit();
    }

    public void addLightTargets(ModeCreationActivity modeCreationActivity) {
        for (LightFragment lightFragment : this.alLightRowFragment) {
            // Only rows whose visible checkbox is ticked become targets. A dimming row sends
            // DimLevel with the slider position, so progress 40 gives a DimLevel target of 40. A
            // switch row sends State with the integer value of On or Off, taken from the switch.
            if (lightFragment.isLightEnabled())
                ModeController.getInstance(modeCreationActivity, modeCreationActivity.getCallback()).addTarget(lightFragment.getServiceId(), lightFragment.getBBDeviceId(),
                        lightFragment.isLightTypeDimming() ? DeviceCharacteristics.DimLevel : DeviceCharacteristics.State,
                        lightFragment.isLightTypeDimming() ? lightFragment.getLightProgress() : (lightFragment.isDeviceSwitchON() ? DeviceState.On : DeviceState.Off).getValue(), ModeSettings.None);
        }
    }

    public void setDeviceState(boolean state) {
        for (LightFragment lightFragment : this.alLightRowFragment) {
            lightFragment.setDeviceState(state);
        }
    }
}
