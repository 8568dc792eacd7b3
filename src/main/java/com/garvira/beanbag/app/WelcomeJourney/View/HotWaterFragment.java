/*
 * Shows one hot-water on/off switch with a text label that follows its state. A parent screen
 * creates the fragment through getInstance, which passes the device id and an optional earlier
 * characteristic value in the arguments. The parent later reads the result back through
 * getHotWaterStatus, getBBDeviceId and getServiceId. The parent can also drive the switch with
 * setHotWaterState, setChecked and setClickable.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.View.BaseFragment;

public class HotWaterFragment extends BaseFragment {

    private Switch switchHotWater = null;
    private ServiceHeaderDTO.ServiceType serviceId = ServiceHeaderDTO.ServiceType.HotWater;
    private int bbDeviceId = 0;
    private TextView tvHotWaterStatus, tvModeHotWater, tvWaterHeating;
    private Activity activity;
    private BBCharacteristics characteristicDTO;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Passes the device id and the characteristic (which may be null) through the fragment
     * arguments instead of a constructor, so they are still available when the system recreates
     * the fragment.
     */
    public static HotWaterFragment getInstance(int bbDeviceId, BBCharacteristics characteristic) {
        Bundle args = new Bundle();
        args.putInt("bb_device_id", bbDeviceId);
        args.putSerializable("CharacteristicDTO", characteristic);
        HotWaterFragment hotwaterFragment = new HotWaterFragment();
        hotwaterFragment.setArguments(args);
        return hotwaterFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a copy of the inflater wrapped in the hot-water theme, so this fragment's
        // views take that style without changing the host activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View view = localInflater.inflate(R.layout.fragment_hotwater, container, false);
        setDefaultBehaviour(view);
        return view;
    }

    public void setDefaultBehaviour(View view) {
        switchHotWater = (Switch) view.findViewById(R.id.switch_hot_water);
        this.tvHotWaterStatus = (TextView) view.findViewById(R.id.tv_target_hot_water);
        this.tvModeHotWater = (TextView) view.findViewById(R.id.tv_mode_hot_water);
        this.tvWaterHeating = (TextView) view.findViewById(R.id.tv_water_heating);

        tvHotWaterStatus.setTypeface(getBBApplication().getRobotoBold());
        tvModeHotWater.setTypeface(getBBApplication().getRobotoRegular());
        tvWaterHeating.setTypeface(getBBApplication().getRobotoRegular());

        // The switch starts from the app-wide default, and a stored characteristic then overrides
        // it. For example, a characteristic value equal to DeviceState.On's value leaves the
        // switch checked.
        switchHotWater.setChecked(Constants.DEFAULT_HOT_WATER_STATE == DeviceState.On);
        Bundle args = getArguments();
        if (args != null) {
            bbDeviceId = args.getInt("bb_device_id");
            characteristicDTO = (BBCharacteristics) args.getSerializable("CharacteristicDTO");


            // this will populate the switch from before
            if (characteristicDTO != null) {
                switchHotWater.setChecked(characteristicDTO.characteristicValue == DeviceState.On.getValue());
            }


        }
        tvModeHotWater.setText(getString(R.string.water_heating_caption));
        // The status label is set by hand here, because the listener below is attached after the
        // switch has been given its first state and so did not fire for it.
        tvHotWaterStatus.setText(((switchHotWater.isChecked()) ? DeviceState.On : DeviceState.Off).toString(getActivity()));

        switchHotWater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                tvHotWaterStatus.setText(((isChecked) ? DeviceState.On : DeviceState.Off).toString(getActivity()));
            }

        });
    }

    /**
     * A single flag sets both whether the switch can be used and whether it is on, so a switch
     * turned off this way is also greyed out. The change to the checked state fires the listener,
     * which updates the status label.
     */
    public void setHotWaterState(boolean state) {
        switchHotWater.setEnabled(state);
        switchHotWater.setChecked(state);
    }

    /**
     * Returns the integer code of DeviceState.On or DeviceState.Off, matching the value compared
     * against the characteristic in setDefaultBehaviour.
     */
    public int getHotWaterStatus() {
        return ((switchHotWater.isChecked()) ? DeviceState.On : DeviceState.Off).getValue();
    }

    public int getBBDeviceId() {
        return bbDeviceId;
    }

    public ServiceHeaderDTO.ServiceType getServiceId() {
        return serviceId;
    }

    /**
     * Calls this method and setClickable only after onCreateView has run, because the switch is
     * bound there.
     */
    public void setChecked(boolean checked) {
        switchHotWater.setChecked(checked);

    }

    public void setClickable(boolean clickable) {
        switchHotWater.setClickable(clickable);
    }
}
