/*
 * Shows one light as a row in one of two forms, chosen by the device's dimming attribute: a
 * dimming slider, or an on/off switch. Each form has a checkbox that decides whether the light
 * takes part and whether its control can be used. onCreateView reads the device id and optional
 * earlier characteristic from the arguments, works out the light type, binds the views and then
 * restores the earlier value. A parent reads the row back through isLightEnabled,
 * isLightTypeDimming, getLightProgress, isDeviceSwitchON and getBBDeviceId, and can set every
 * control at once with setDeviceState.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.LightAttribute;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.View.BaseFragment;

public class LightFragment extends BaseFragment {

    /**
     * The value of the DimSupported device attribute that marks a dimmable light. Any other value
     * gets the on/off switch layout.
     */
    private static final int DIMMING = 1;
    private static String ARG_DEVICE_ID = "deviceId";
    private int bbDeviceId;
    private int lightType;
    private CheckBox chkLightSwitch;
    private CheckBox chkLightDimming;
    private ImageView ivLight;
    private SeekBar seekLightDimming;
    private Switch switchLight;
    private ServiceHeaderDTO.ServiceType serviceId = ServiceHeaderDTO.ServiceType.Light;
    private String deviceType;
    private String deviceName;
    private View lightSwitchView = null;
    private View lightProgressView = null;
    private TextView tvLightName = null;
    private TextView tvLightProgressName = null;
    private ImageView ivLightDimming;
    private BBCharacteristics characteristicDTO;


    public static LightFragment getInstance(int deviceId, BBCharacteristics characteristic) {
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_ID, deviceId);
        args.putSerializable("CharacteristicDTO", characteristic);
        LightFragment lightRowFragment = new LightFragment();
        lightRowFragment.setArguments(args);
        return lightRowFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Light);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View view = localInflater.inflate(R.layout.fragment_light_tupple, container, false);

        Bundle args = getArguments();
        if (args != null) {
            bbDeviceId = args.getInt(ARG_DEVICE_ID);
            characteristicDTO = (BBCharacteristics) args.getSerializable("CharacteristicDTO");

            // The light type must be known before setDefaultBehaviour runs, because that method
            // uses it to decide which of the two row layouts to show. The views are bound only
            // when arguments are present.
            lightType = BBDefinitions.getBBDeviceAttributeValue(bbDeviceId, LightAttribute.DimSupported.getValue());
            setDefaultBehaviour(view);

            // this will populate the switches & values from before
            if (characteristicDTO != null) {
                // The earlier value is restored after the listeners are attached. Restoring the
                // switch therefore fires its listener and sets the bulb icon to match. For a
                // dimmable light, the stored value is used directly as the slider position.
                if (lightType == DIMMING) {
                    this.seekLightDimming.setProgress(characteristicDTO.characteristicValue);
                } else {
                    this.switchLight.setChecked((characteristicDTO.characteristicValue == DeviceState.On.getValue()));
                }
            }
        }
        return view;
    }

    public void setDefaultBehaviour(View view) {
        this.tvLightName = (TextView) view.findViewById(R.id.tv_light_name);
        this.tvLightProgressName = (TextView) view.findViewById(R.id.tv_light_progress_name);

        this.tvLightName.setTypeface(getBBApplication().getRobotoRegular());
        this.tvLightProgressName.setTypeface(getBBApplication().getRobotoRegular());

        this.ivLight = (ImageView) view.findViewById(R.id.iv_light);
        this.ivLightDimming = (ImageView) view.findViewById(R.id.iv_light_progress);
        this.lightSwitchView = view.findViewById(R.id.rl_light_switch);
        this.lightProgressView = view.findViewById(R.id.ll_light_progress);
        this.chkLightSwitch = (CheckBox) view.findViewById(R.id.chk_light_switch);
        this.chkLightDimming = (CheckBox) view.findViewById(R.id.chk_light_progress);
        this.seekLightDimming = (SeekBar) view.findViewById(R.id.seek_mode_light);
        this.switchLight = (Switch) view.findViewById(R.id.switch_light);

        // Each control is enabled only if its checkbox is ticked, using the checkbox state from
        // the layout. The listeners below keep this rule when the checkbox changes.
        seekLightDimming.setEnabled(chkLightDimming.isChecked());
        switchLight.setEnabled(chkLightSwitch.isChecked());

        // The default switch state is set before the switch listener exists, so the bulb icon is
        // not updated for this first setting.
        switchLight.setChecked(Constants.DEFAULT_LIGHT_STATE == DeviceState.On);

        if (this.lightType == DIMMING) {
            this.lightProgressView.setVisibility(View.VISIBLE);
        } else {
            this.lightSwitchView.setVisibility(View.VISIBLE);
        }

        this.chkLightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                switchLight.setEnabled(isChecked);
                // The bulb turns yellow only when the checkbox is ticked and the switch is also
                // on. Unticking the checkbox greys the bulb but keeps the switch's on/off state.
                ivLight.setImageDrawable(getResources().getDrawable((isChecked && switchLight.isChecked()) ? R.drawable.light_yellow : R.drawable.light_gray));
            }
        });

        this.switchLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                ivLight.setImageDrawable(getResources().getDrawable(isChecked ? R.drawable.light_yellow : R.drawable.light_gray));
            }
        });

        this.chkLightDimming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                seekLightDimming.setEnabled(isChecked);
                // In the dimming form, the icon follows only the checkbox and not the slider
                // position, so a light ticked at progress 0 still shows yellow.
                ivLightDimming.setImageDrawable(getResources().getDrawable(isChecked ? R.drawable.light_yellow : R.drawable.light_gray));
            }

        });

    }

    public boolean isLightTypeDimming() {
        return lightType == DIMMING;
    }

    public int getLightProgress() {
        return this.seekLightDimming.getProgress();
    }

    /**
     * Reports the checkbox of the switch form as On or Off, not the position of the switch itself.
     * The switch position is read through isDeviceSwitchON.
     */
    public int getLightStatus() {
        return ((this.chkLightSwitch.isChecked()) ? DeviceState.On : DeviceState.Off).getValue();
    }

    public boolean isLightEnabled() {
        // Reads the checkbox of whichever form is shown, so a light counts as included according
        // to its visible row.
        return isLightTypeDimming() ? this.chkLightDimming.isChecked() : this.chkLightSwitch.isChecked();
    }

    public boolean isDeviceSwitchON() {
        return this.switchLight.isChecked();
    }

    /**
     * Sets all controls in both forms to the same value, whichever form is visible. Changing the
     * checkboxes fires their listeners, and afterwards both icons are set directly from the state.
     */
    public void setDeviceState(boolean state) {
        this.seekLightDimming.setEnabled(state);
        this.switchLight.setEnabled(state);
        this.chkLightSwitch.setEnabled(state);
        this.chkLightSwitch.setChecked(state);
        this.chkLightDimming.setChecked(state);
        this.chkLightDimming.setEnabled(state);
        this.ivLightDimming.setImageDrawable(getResources().getDrawable((state) ? R.drawable.light_yellow : R.drawable.light_gray));
        this.ivLight.setImageDrawable(getResources().getDrawable((state) ? R.drawable.light_yellow : R.drawable.light_gray));
    }

    public int getBBDeviceId() {
        return bbDeviceId;
    }

    public ServiceHeaderDTO.ServiceType getServiceId() {
        return serviceId;
    }
}
