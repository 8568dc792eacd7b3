/*
 * Shows one thermostat's target temperature on a SeekBar and lets the user change it. A factory
 * method packs the device id and the temperature in thousandths of a degree into the arguments
 * bundle, and optionally a list index and a mode setting id. onCreateView inflates the layout with
 * a themed inflater, and setDefaultBehaviour reads those arguments, loads the device's set point
 * range and step from BBDefinitions, and wires up the SeekBar. At the end of each drag the value
 * is offered to an OnTempChangedListener, which may reject it; the bar then returns to the last
 * accepted value. Getters give the host the chosen value and the minimum in thousandths.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ThermostatAttribute;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Planning.Business.OnTempChangedListener;

import java.io.Serializable;

/**
 * Fragment class to display heating devices
 */
public class HeatingFragment extends BaseFragment implements Serializable {

    private SeekBar seekHeatingTemperature = null;
    private TextView tvTargetTempValue = null;
    private TextView tvModeHeatingName = null;
    private TextView tvTargetHeating = null;

    /**
     * tempMin and tempMax are always replaced from BBDefinitions in setDefaultBehaviour;
     * tempCurrent keeps 20.0 only when there are no arguments.
     */
    private double tempMax = 30.0;
    private double tempMin = 5.0;
    private double tempCurrent = 20.0;
    /**
     * Never reassigned, so getServiceId always reports Thermostat.
     */
    private ServiceHeaderDTO.ServiceType serviceId = ServiceHeaderDTO.ServiceType.Thermostat;
    private int bbDeviceId = 0;
    private ModeSettings modeSettings = ModeSettings.None;

    /**
     * Position handed back to the listener; stays 0 when the two-argument getInstance created the
     * fragment.
     */
    private int index;
    /**
     * Stored in onAttach and cast to BaseActivity by setModeSettingIcon to read the theme color.
     */
    private Activity activity;
    private ImageView imageCurrent_mode;

    /**
     * Last temperature in degrees that the listener accepted; a rejected drag is rolled back to
     * it.
     */
    private double tempLast;
    private OnTempChangedListener onTempChangedListener = null;

    /**
     * Cleared when a drag is rejected, so the onProgressChanged caused by moving the bar back
     * restores tempLast instead of reading the bar; that call sets the flag to true again.
     */
    private boolean isCorrectTemp = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Function to get instance of HeatingFragment
     *
     * @param temperature Temperature value of heating Device
     * @param bbDeviceId  id of Bean-bag device
     * @return heating fragment object
     */
    public static HeatingFragment getInstance(int temperature, int bbDeviceId) {

        // Without index or setting_id, setDefaultBehaviour falls back to index 0 and the Comfort
        // mode.
        Bundle bundle = new Bundle();
        bundle.putInt("bb_device_id", bbDeviceId);

        bundle.putInt("temp", temperature);

        HeatingFragment heatingFragment = new HeatingFragment();
        heatingFragment.setArguments(bundle);

        return heatingFragment;
    }


    /**
     * Function to get instance of HeatingFragment
     *
     * @param index       index
     * @param temperature Temperature value of heating Device
     * @param bbDeviceId  id of Bean-bag device
     * @param settingId   id of mode settings
     * @return heating fragment object
     */
    public static HeatingFragment getInstance(int index, int temperature, int bbDeviceId, int settingId) {

        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("bb_device_id", bbDeviceId);

        bundle.putInt("temp", temperature);
        // Turned back into an enum with ModeSettings.getTypeFromValue when the view is built.
        bundle.putInt("setting_id", settingId);

        HeatingFragment heatingFragment = new HeatingFragment();
        heatingFragment.setArguments(bundle);

        return heatingFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is cloned with the Theme_HotWater style so that the inflated views take
        // that theme instead of the host's.
        LayoutInflater contextThemeInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));

        View rootView = contextThemeInflater.inflate(R.layout.fragment_heating, container, false);

        setDefaultBehaviour(rootView);

        return rootView;
    }

    /**
     * Function to set default behaviour of the views and the SeekBar
     *
     * @param rootView Object of View
     */
    private void setDefaultBehaviour(View rootView) {

        Bundle bundle = getArguments();
        imageCurrent_mode = (ImageView) rootView.findViewById(R.id.imageCurrent_mode);

        if (bundle != null) {
            bbDeviceId = bundle.getInt("bb_device_id");

            // Temperatures travel as whole thousandths of a degree: 21500 becomes 21.5.
            tempCurrent = bundle.getInt("temp") / 1000.0;

            modeSettings = ModeSettings.getTypeFromValue(bundle.getInt("setting_id", ModeSettings.Comfort.getValue()));

            // The field's current value is the default, so a missing index keeps 0.
            index = bundle.getInt("index", index);
        }

        // The device's set point bounds, also in thousandths, give the range of the bar.
        tempMin = BBDefinitions.getBBDeviceAttributeValue(bbDeviceId, ThermostatAttribute.SetPointMin.getValue()) / 1000.0;
        tempMax = BBDefinitions.getBBDeviceAttributeValue(bbDeviceId, ThermostatAttribute.SetPointMax.getValue()) / 1000.0;

        tvModeHeatingName = (TextView) rootView.findViewById(R.id.tv_mode_heading);

        // With more than one thermostat, the heading names the device's area so that the fragments
        // can be told apart; with one, it shows the generic heating label.
        if (BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue())).size() > 1) {

            tvModeHeatingName.setText(BBDevice.getAreaNameById(bbDeviceId));
        } else {
            tvModeHeatingName.setText(getString(R.string.heating_tab));
        }
        tvModeHeatingName.setTypeface(getBBApplication().getRobotoRegular());

        tvTargetHeating = (TextView) rootView.findViewById(R.id.tv_target_temp_heading);
        tvTargetHeating.setTypeface(getBBApplication().getRobotoRegular());

        tvTargetTempValue = (TextView) rootView.findViewById(R.id.tv_target_temp_value);
        // The double is printed directly, so 21.5 shows as 21.5 and 20 shows as 20.0, each
        // followed by the unit symbol.
        tvTargetTempValue.setText(tempCurrent + Constants.HEATING_UNIT_FROM_GW.getSymbol());

        tvTargetTempValue.setTypeface(getBBApplication().getRobotoMedium());

        // SeekBar steps per degree, derived from the thermostat's set point step
        final double denominator = 10.0 / BBDefinitions.getBBDeviceAttributeValue(bbDeviceId, ThermostatAttribute.SetPointStep.getValue());

        seekHeatingTemperature = (SeekBar) rootView.findViewById(R.id.seek_mode_heating);
        // Worked case: with tempMin 5.0, tempMax 30.0 and a denominator of 2, the bar runs from 0
        // to 50, and 20.0 sits at progress 30; the int casts drop any fraction.
        seekHeatingTemperature.setMax((int) ((tempMax - tempMin) * denominator));
        seekHeatingTemperature.setProgress((int) ((tempCurrent - tempMin) * denominator));

        tempLast = tempCurrent;

        seekHeatingTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (isCorrectTemp) {
                    // Reverses the mapping above: progress 31 with denominator 2 and minimum 5.0
                    // gives 20.5. This also runs for programmatic changes, not only drags.
                    tempCurrent = (double) progress / denominator + tempMin;
                    tvTargetTempValue.setText(tempCurrent + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                } else {
                    // Reached after a rejected drag, when the rollback setProgress fires this
                    // listener; tempCurrent is restored, and the flag is reset.
                    tempCurrent = tempLast;
                    isCorrectTemp = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // With no listener set, every drag is kept, but tempLast is not updated.
                if (onTempChangedListener != null) {

                    // The listener receives the index, the new value and the minimum, both in
                    // thousandths; returning false rejects the change.
                    if (!onTempChangedListener.onTempChanged(index, (int) (tempCurrent * 1000.0), (int) (tempMin * 1000.0))) {

                        isCorrectTemp = false;
                        // The text is reset first, then the bar; when the position changes,
                        // setProgress triggers onProgressChanged, which sees isCorrectTemp as
                        // false.
                        tvTargetTempValue.setText(tempLast + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                        seekBar.setProgress((int) ((tempLast - tempMin) * denominator));
                    } else {
                        tempLast = tempCurrent;
                    }
                }
            }
        });

        setModeSettingIcon();
    }


    /**
     * Method to set the Current icon of Mode Settings
     */

    private void setModeSettingIcon() {

        // -1 means no icon; only Comfort and Economy assign a drawable, so any other mode hides
        // the image.
        int imageResId = -1;

        switch (this.modeSettings) {
            case Comfort:
                // The default label is listed second, but in a Java switch it still matches only
                // theme colors that have no case of their own, which gives the orange icon.
                switch (((BaseActivity) activity).getThemeColor()) {
                    case Red:
                        imageResId = R.drawable.comfort_circle_red;
                        break;
                    default:
                        imageResId = R.drawable.comfort_circle_orange;
                        break;
                    case Mustard:
                        imageResId = R.drawable.comfort_circle_mustard;
                        break;
                    case SkyBlue:
                        imageResId = R.drawable.comfort_circle_sky_blue;
                        break;
                    case SteelBlue:
                        imageResId = R.drawable.comfort_circle_steel_blue;
                        break;
                    case OceanGreen:
                        imageResId = R.drawable.comfort_circle_ocean_green;
                        break;
                    case Green:
                        imageResId = R.drawable.comfort_circle_green;
                        break;
                    case Purple:
                        imageResId = R.drawable.comfort_circle_purple;
                        break;
                }
                break;
            case Economy:
                switch (((BaseActivity) activity).getThemeColor()) {
                    case Red:
                        imageResId = R.drawable.economy_circle_red;
                        break;
                    default:
                        imageResId = R.drawable.economy_circle_orange;
                        break;
                    case Mustard:
                        imageResId = R.drawable.economy_circle_mustard;
                        break;
                    case SkyBlue:
                        imageResId = R.drawable.economy_circle_sky_blue;
                        break;
                    case SteelBlue:
                        imageResId = R.drawable.economy_circle_steel_blue;
                        break;
                    case OceanGreen:
                        imageResId = R.drawable.economy_circle_ocean_green;
                        break;
                    case Green:
                        imageResId = R.drawable.economy_circle_green;
                        break;
                    case Purple:
                        imageResId = R.drawable.economy_circle_purple;
                        break;
                }
                break;
        }

        if (imageResId >= 0) {
            imageCurrent_mode.setVisibility(View.VISIBLE);
            imageCurrent_mode.setImageResource(imageResId);
        } else {
            imageCurrent_mode.setVisibility(View.GONE);
        }
    }

    /**
     * Function to get Heating temperature
     *
     * @return heating temperature value
     */
    public int getHeatingTemperature() {
        // Truncates to whole thousandths: 20.5 returns 20500.
        return (int) (tempCurrent * 1000.0);
    }

    /**
     * Function to get service id
     *
     * @return serviceId
     */
    public ServiceHeaderDTO.ServiceType getServiceId() {
        return this.serviceId;
    }

    /**
     * Function to get Bean-bag device id
     *
     * @return bbDeviceId
     */
    public int getBBDeviceId() {
        return this.bbDeviceId;
    }

    /**
     * Function to get minimum temperature
     *
     * @return tempMin
     */
    public int getTempMinValue() {
        // Uses the same thousandths unit that the listener receives.
        return (int) (tempMin * 1000.0);
    }

    /**
     * Function to set default behaviour of SeekBar
     *
     * @param clickable TRUE is default SeekBar behaviour
     */
    public void setClickable(boolean clickable) {

        // A touch listener returning true consumes every touch, so the bar cannot be dragged;
        // passing true sets nothing, so it does not undo an earlier false.
        if (!clickable) {
            seekHeatingTemperature.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    /**
     * Function to get index
     *
     * @return index value
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Method to set the Temperature changed listener
     *
     * @param onTempChangedListener Object of OnTempChangedListener
     */

    public void setOnTempChangedListener(OnTempChangedListener onTempChangedListener) {
        // Can be set after the view is built, since the SeekBar listener reads this field at the
        // end of each drag.
        this.onTempChangedListener = onTempChangedListener;
    }
}
