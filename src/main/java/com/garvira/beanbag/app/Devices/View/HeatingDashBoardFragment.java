/*
 * Shows one thermostat's heating state (target and current temperature, mode, override label) and
 * sends new target temperatures to the device. onResume registers the fragment as an observer of
 * the HeatingViewModel and asks the DeviceController to load from the database. update then
 * renders the model on the main thread and clears the refresh guard and progress. Dragging the
 * seek bar, picking a mode, or choosing how long to keep a setting all end in
 * sendWriteCharacteristicsRequest, which writes a TargetTemperature characteristic with an
 * override type and duration and marks the update pending. Model temperatures are thousandths of a
 * degree, and the seek bar counts steps of 1/scaleMultiplier degree above tempMin. Progress state
 * is shared with the host DevicesDashBoardActivity through its work-in-progress flag.
 */
package com.garvira.beanbag.app.Devices.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Business.ThermostatAttribute;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Devices.Business.WriteCharacteristicDTO;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.DeviceViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.HeatingViewModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a java.util.Observer of the HeatingViewModel only between onResume and onPause, and as
 * the click listener for the mode row and the maintain label.
 */
public class HeatingDashBoardFragment extends BaseFragment implements Observer, View.OnClickListener {

    /**
     * Holds the most recent instance created by newInstance until that instance is destroyed.
     */
    private static HeatingDashBoardFragment fragment = null;

    private static final String LOG_TAG = HeatingDashBoardFragment.class.getSimpleName();
    private DeviceController deviceController;
    /**
     * Read from the "deviceId" argument in onCreate and passed to each controller call and each
     * write request.
     */
    private int deviceId;
    boolean alreadyRefreshing = false;

    // UI
    private double tempMax = 30;
    private double tempMin = 5;
    private double tempCurrent = 20;
    /**
     * Raw attribute values read in bindData; update treats both being zero as no range, so the
     * current temperature is then always shown.
     */
    private int ambientTempMax, ambientTempMin;

    private SeekBar seekHeatingTemperature = null;
    private TextView tvTargetTempHeading, tvDeviceLocation, tvDeviceCurrentMode, tvCurrentTempValue, tvTargetTempValue, tvMaintainNextMode;
    private LinearLayout currentModeLinearLayout;
    private ImageView modeImage;
    private double scaleMultiplier; //to allow for scalable arrengements to show 0.5 increments

    // ViewModel
    private HeatingViewModel heatingViewModel = null;
    /**
     * Target in thousandths of a degree as last reported by the model in update; the
     * maintain-until-next-mode and fixed-duration choices resend this value, not the seek bar
     * position.
     */
    private int targetTemperature = 0;
    /**
     * Minutes left on the current override, copied from the model in update and turned into
     * milliseconds for the target heading.
     */
    private long durationLeftInMin = 0;

    /**
     * The fragment has to be created here, because onCreate reads the "deviceId" argument and
     * getArguments would otherwise be null. The Integer is unboxed by putInt, so a null id throws
     * NullPointerException.
     */
    public static HeatingDashBoardFragment newInstance(Integer deviceId) {
        HeatingDashBoardFragment fragment = new HeatingDashBoardFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        fragment.setArguments(args);
        HeatingDashBoardFragment.fragment = fragment;
        return fragment;
    }

    public HeatingDashBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments make getArguments null, and getInt on it throws, so this depends on
        // newInstance.
        deviceId = getArguments().getInt("deviceId");
        deviceController = DeviceController.getInstance(getActivity().getApplicationContext(), getCallback());

        // Set viewmodel
        heatingViewModel = (HeatingViewModel) deviceController.getViewModel(deviceId, ServiceHeaderDTO.ServiceType.Thermostat);
        // The set point step attribute decides the seek bar resolution; zero or a negative value
        // falls back to 5.
        int setPointStep = DeviceController.getBBDeviceAttributeValue(deviceId, ThermostatAttribute.SetPointStep.getValue());
        setPointStep = setPointStep > 0 ? setPointStep : 5;
        // The division is done on ints before widening to double: a step of 5 gives 2, and a step
        // of 4 also gives 2, not 2.5. This must run before bindData sizes the seek bar, which
        // holds because onCreate precedes onCreateView.
        scaleMultiplier = 10/setPointStep;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered before the load starts, so the notification that follows the
        // load reaches update.
        heatingViewModel.addObserver(this);
        refreshHeatingFragment();
    }

    /**
     * The guard stops overlapping database loads from resume, the clock tick and error recovery.
     * The flag is cleared when update handles Success or Error, or when the fragment pauses before
     * the result arrives.
     */
    private void refreshHeatingFragment() {
        if (!alreadyRefreshing) {
            alreadyRefreshing = true;
            setWorkInProgress(true);
            deviceController.getDataFromDB(deviceId);
        }
    }

    @Override
    public void onPause() {
        // Notifications stop while paused, so update does not touch views of a fragment that is
        // not resumed.
        heatingViewModel.deleteObserver(this);
        // A load started before pausing is no longer seen by update, so the guard and the host's
        // work flag are cleared here; otherwise the next onResume could not refresh.
        if (alreadyRefreshing) {
            alreadyRefreshing = false;
            setWorkInProgress(false);
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is wrapped in Theme_HotWater, so the layout takes its styles from that
        // theme whatever the host activity uses.
        LayoutInflater contextThemeWrapper = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater));

        // Inflate the layout for this fragment
        View rootView = contextThemeWrapper.inflate(R.layout.fragment_heating_dashboard, container, false);
        // Views are looked up and filled right after inflation, since bindData needs the seek bar
        // and labels.
        bindAttributes(rootView);
        return rootView;
    }

    @Override
    public void onClick(View view) {

        // The options depend on the label text that update sets from the override type. With a
        // fixed duration active, the user can switch back to next mode or pick a new duration;
        // otherwise only a fixed duration is offered.
        if (view.getId() == R.id.tv_maintain_next_mode) {

            String[] modes;

            if (tvMaintainNextMode.getText().toString().equals(getString(R.string.maintain_until_fixed_duration_upper))) {
                modes = new String[]{getString(R.string.maintain_until_next_mode), getString(R.string.maintain_until_fixed_duration)};
            } else {
                modes = new String[]{getString(R.string.maintain_until_fixed_duration)};
            }

            setSettingChangeDialog(modes);
        } else if (view.getId() == R.id.currentModeLinearLayout) {
            // Stays null when the mode label matches none of the three names, which makes
            // setModeChangeDialog show an error and finish the activity.
            String[] modes = null;

            // Manual offers both presets; each preset offers only the other one.
            if (tvDeviceCurrentMode.getText().equals(getString(R.string.manual_mode))) {
                modes = new String[]{getString(R.string.comfort_mode), getString(R.string.economy_mode)};
            } else if (tvDeviceCurrentMode.getText().equals(getString(R.string.comfort_mode))) {
                modes = new String[]{getString(R.string.economy_mode)};
            } else if (tvDeviceCurrentMode.getText().equals(getString(R.string.economy_mode))) {
                modes = new String[]{getString(R.string.comfort_mode)};
            }

            setModeChangeDialog(modes);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Drops notifications once detached, and ignores any Observable that is not a
        // HeatingViewModel.
        if (!this.isAdded()) {
            return;
        } else if (!(observable instanceof HeatingViewModel)) {
            return;
        }
        lastRefreshedOn = System.currentTimeMillis();

        // Observable delivers on whichever thread called notifyObservers, so view work is posted
        // to the main thread. isAdded is checked again because the fragment may detach before the
        // runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // Held in a final local so the error dialog's callbacks below can still read it
                // after this runnable returns.
                final HeatingViewModel.Model model = heatingViewModel.viewModel;
                if (heatingViewModel.type == DeviceViewModel.NotificationType.Success) {
                    if (heatingViewModel != null) {
                        // Show last target temperature if not already updated by user
                        targetTemperature = model.targetTemperature;
                        // The target and duration fields are refreshed on each Success, so later
                        // maintain or duration choices use the values the device last reported.
                        durationLeftInMin = heatingViewModel.viewModel.durationLeftInMin;
                        if (model.targetTemperature > 0) {
                            // The label is left alone while a write is pending or the target has
                            // not changed, so a value the user just dragged to is not overwritten.
                            // Example: 21500 shows "21.5" followed by the unit symbol.
                            if (model.previousTargetTemperature != model.targetTemperature && !heatingViewModel.viewModel.updatePending) {
                                tvTargetTempValue.setText(Double.toString(model.targetTemperature / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                            }
                        } else {
                            // A zero or negative target shows the placeholder string instead of a
                            // number.
                            tvTargetTempValue.setText(R.string.negative_zero_target_temperature);
                        }

                        // Compares the raw model value with the raw attribute bounds, neither
                        // divided by 1000, and the bounds are inclusive.
                        if ((ambientTempMin == 0 && ambientTempMax == 0) || (ambientTempMin <= model.currentTemperature && model.currentTemperature <= ambientTempMax)) {
                            // Show current temperature only when no ambient range is set or it lies within the range
                            tvCurrentTempValue.setText(Double.toString(model.currentTemperature / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                        } else {
                            tvCurrentTempValue.setText(R.string.negative_zero_target_temperature);
                        }

                        tvDeviceCurrentMode.setText(getString(R.string.manual_mode));

                        // Switching on a null enum throws NullPointerException, so a missing
                        // override type is replaced by None first, which also writes None back
                        // into the model.
                        if (model.overrideType == null) {
                            model.overrideType = OverrideType.None;
                        }

                        // onClick reads these label texts back to decide which options to offer,
                        // so the two must stay in step.
                        switch (model.overrideType) {
                            case DurationBased:
                            case DurationBasedFromDevice:
                            case HeatingDiagnostic:
                                tvMaintainNextMode.setText(getString(R.string.maintain_until_fixed_duration_upper));
                                break;
                            default:
                                tvMaintainNextMode.setText(getString(R.string.maintain_until_next_mode_upper));
                                break;
                        }

                        // Any other modeSetting, including null, shows Manual; setThemeAsPerMode
                        // receives the same label to pick the badge.
                        if (model.modeSetting == ModeSettings.Comfort) {
                            tvDeviceCurrentMode.setText(getString(R.string.comfort_mode));
                            setThemeAsPerMode(getString(R.string.comfort_mode));
                        } else if (model.modeSetting == ModeSettings.Economy) {
                            tvDeviceCurrentMode.setText(getString(R.string.economy_mode));
                            setThemeAsPerMode(getString(R.string.economy_mode));
                        } else {
                            tvDeviceCurrentMode.setText(getString(R.string.manual_mode));
                            setThemeAsPerMode(getString(R.string.manual_mode));
                        }

                        //Update set temperature seek bar
                        if (model.previousTargetTemperature != model.targetTemperature && !heatingViewModel.viewModel.updatePending) {
                            // Same gate as the target label. Example: target 21500, tempMin 5 and
                            // scaleMultiplier 2 give progress (21.5 - 5) * 2 = 33. Setting
                            // progress from code fires onProgressChanged with fromUser false,
                            // which that listener ignores.
                            seekHeatingTemperature.setProgress((int) (((model.targetTemperature / 1000.0) - tempMin) * scaleMultiplier));
                        }

                        tempCurrent = model.currentTemperature;

                        // Check the status of installation and show elements accordingly
                        if (deviceController.getInstallationInProgress()) {//if Installation mode is on then hide elements
                            // During installation the heading shows only the label, and the mode,
                            // badge and maintain label are hidden. Otherwise the heading adds the
                            // time left, for example 90 minutes passed as 5,400,000 ms.
                            tvTargetTempHeading.setText(getString(R.string.target_temperature_label));
                            tvDeviceCurrentMode.setVisibility(View.GONE);
                            modeImage.setVisibility(View.GONE);
                            tvMaintainNextMode.setVisibility(View.GONE);
                        } else {
                            tvTargetTempHeading.setText(getString(R.string.target_temperature_label) + " " + StringUtility.formatDurationLeft(getActivity().getApplicationContext(), R.string.heat_duration_left, R.string.heat_duration_left_24hrs, durationLeftInMin * 60 * 1000));
                            tvDeviceCurrentMode.setVisibility(View.VISIBLE);
                            modeImage.setVisibility(View.VISIBLE);
                            tvMaintainNextMode.setVisibility(View.VISIBLE);
                        }
                    }
                    // Clears the guard so the next resume, clock tick or error recovery can
                    // refresh again.
                    alreadyRefreshing = false;
                    // The host's flag may still be set by other work, and a pending write keeps
                    // progress visible until its own result arrives, so progress is hidden only
                    // when neither holds.
                    setWorkInProgress(false);
                    // Hide progress unless work or an update is still pending
                    if (!getWorkInProgress() && !heatingViewModel.viewModel.updatePending) {
                        hideProgress();
                    }
                } else if (heatingViewModel.type == DeviceViewModel.NotificationType.BBDeviceChanged) {

                } else if (heatingViewModel.type == DeviceViewModel.NotificationType.Error) {
                    // The guard and the host's work flag are cleared before any dialog, so the
                    // refresh that follows is not skipped.
                    alreadyRefreshing = false;
                    resetWorkInProgress();
                    hideProgress();
                    // With a message, the reset and refresh wait until the user dismisses the
                    // alert; without one they run at once.
                    if (!TextUtils.isEmpty(heatingViewModel.viewModel.errorMessage)) {
                        showInfoAlert(heatingViewModel.viewModel.errorMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Reset temp and progress
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (model != null) {
                                            // Puts the seek bar and label back on the model's
                                            // target, undoing the value the user chose, with the
                                            // same scaling as the Success path.
                                            seekHeatingTemperature.setProgress((int) (((model.targetTemperature / 1000.0) - tempMin) * scaleMultiplier));
                                            tvTargetTempValue.setText(Double.toString(model.targetTemperature / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                                        }

                                        // Now refresh the dashboard
                                        refreshHeatingFragment();
                                    }
                                });
                            }
                        });
                    } else {
                        //Reset temp and progress
                        if (model != null) {
                            // Same reset as in the alert callback, done immediately because there
                            // is no message to show.
                            seekHeatingTemperature.setProgress((int) (((model.targetTemperature / 1000.0) - tempMin) * scaleMultiplier));
                            tvTargetTempValue.setText(Double.toString(model.targetTemperature / 1000.0) + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                        }

                        // Now refresh the dashboard
                        refreshHeatingFragment();
                    }
                }
            }
        });
    }

    // Bind attributes
    private void bindAttributes(View view) {
        // Typefaces come from the application object; the seek bar, mode row and badge keep the
        // layout's styling.
        tvTargetTempHeading = (TextView) view.findViewById(R.id.tv_target_temp_heading);
        tvTargetTempHeading.setTypeface(getBBApplication().getRobotoRegular());
        tvDeviceLocation = (TextView) view.findViewById(R.id.tv_device_location);
        tvDeviceLocation.setTypeface(getBBApplication().getRobotoRegular());
        tvDeviceCurrentMode = (TextView) view.findViewById(R.id.tv_device_current_mode);
        tvDeviceCurrentMode.setTypeface(getBBApplication().getRobotoRegular());
        tvTargetTempValue = (TextView) view.findViewById(R.id.tv_target_temp_value);
        tvTargetTempValue.setTypeface(getBBApplication().getRobotoBold());
        tvCurrentTempValue = (TextView) view.findViewById(R.id.tv_current_temp_value);
        tvCurrentTempValue.setTypeface(getBBApplication().getRobotoBold());
        tvMaintainNextMode = (TextView) view.findViewById(R.id.tv_maintain_next_mode);
        tvMaintainNextMode.setTypeface(getBBApplication().getRobotoBold());
        seekHeatingTemperature = (SeekBar) view.findViewById(R.id.seek_mode_heating);
        currentModeLinearLayout = (LinearLayout) view.findViewById(R.id.currentModeLinearLayout);
        // The mode row opens the mode dialog through onClick; the maintain label's listener is
        // attached in bindData.
        currentModeLinearLayout.setOnClickListener(this);
        modeImage = (ImageView) view.findViewById(R.id.imageCurrent_mode);
        bindData();
    }

    // Bind data to UI Elements
    private void bindData() {

        // Looks up all thermostat devices; with more than one, the area name tells them apart,
        // otherwise the generic heating title is used.
        List<BBDevice> heating = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
        if (heating.size() > 1) {
            tvDeviceLocation.setText(BBDevice.getAreaNameById(deviceId));
        } else {
            tvDeviceLocation.setText(getString(R.string.heating_tab));
        }

        tvMaintainNextMode.setOnClickListener(this);
        // Controller limits are in thousandths of a degree, so for example 5000 and 30000 become
        // 5.0 and 30.0, replacing the field defaults.
        tempMin = deviceController.getTargetTemperatureMinValue(deviceId) / 1000.0;
        tempMax = deviceController.getTargetTemperatureMaxValue(deviceId) / 1000.0;

        ambientTempMax = DeviceController.getBBDeviceAttributeValue(deviceId, ThermostatAttribute.AmbientTempMax.getValue());
        ambientTempMin = DeviceController.getBBDeviceAttributeValue(deviceId, ThermostatAttribute.AmbientTempMin.getValue());

        // Example: a range of 5 to 30 with scaleMultiplier 2 gives a max of 50 steps of 0.5
        // degree, with progress 0 meaning tempMin.
        seekHeatingTemperature.setMax((int) ((tempMax - tempMin) * scaleMultiplier));

        seekHeatingTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Only drags by the user update the label; progress set from update or from error
                // recovery is ignored here.
                if (!fromUser) {
                    return;
                }

                // Set temperature based on progress bar
                tempCurrent = (progressValue / scaleMultiplier) + tempMin;
                this.progress = progressValue;
                // Example: progress 33 with scaleMultiplier 2 and tempMin 5 gives 21.5 degrees,
                // shown with the unit symbol. Nothing is sent until the touch ends.
                if (tempCurrent > 0) {
                    tvTargetTempValue.setText(tempCurrent + Constants.HEATING_UNIT_FROM_GW.getSymbol());
                } else {
                    tvTargetTempValue.setText("--");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reverses the seek bar scaling into thousandths: progress 33 gives (16.5 + 5) *
                // 1000 = 21500. This local shadows the field, which keeps the model's value. The
                // write is skipped when the result equals the model's target. Outside installation
                // the override lasts until the next mode; during installation it is a fixed
                // 5-minute override (300,000 ms).
                int targetTemperature = (int) (((seekBar.getProgress() / scaleMultiplier) + tempMin) * 1000);
                //Check if old temperature and new are the same
                if (targetTemperature != heatingViewModel.viewModel.targetTemperature)
                    if (!deviceController.getInstallationInProgress())
                        sendWriteCharacteristicsRequest(OverrideType.UntilNextMode, deviceController.calculateNextModeDurationInMillis(deviceId, ServiceHeaderDTO.ServiceType.Thermostat), targetTemperature);
                    else
                        sendWriteCharacteristicsRequest(OverrideType.DurationBased, 5 * 60 * 1000, targetTemperature);
            }
        });
    }

    private void setModeChangeDialog(final String[] actions) {
        // A null or empty array comes from onClick when the mode label matches no known mode; the
        // only way out is an error alert that finishes the host activity.
        if (actions == null || actions.length == 0) {
            showInfoAlert(getString(R.string.ERROR_UNKNOWN), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            return;
        }

        resetWorkInProgress();

        showAlertForItemSelection(R.string.change_mode_settings, actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen preset's temperature from the model becomes the new target. 0 is kept
                // only for an entry matching neither label, and the arrays built in onClick hold
                // only those two labels.
                int mode = 0;

                if (actions[which].equals(getString(R.string.comfort_mode))) {
                    mode = heatingViewModel.viewModel.comfortTemperature;
                } else if (actions[which].equals(getString(R.string.economy_mode))) {
                    mode = heatingViewModel.viewModel.economyTemperature;
                }

                sendWriteCharacteristicsRequest(OverrideType.UntilNextMode, deviceController.calculateNextModeDurationInMillis(deviceId, ServiceHeaderDTO.ServiceType.Thermostat), mode);
                dialog.dismiss();
            }
        });
    }

    private void setSettingChangeDialog(final String[] actions) {
        resetWorkInProgress();

        showAlertForItemSelection(R.string.maintain_this_settings, actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss the dialog
                dialog.dismiss();
                // Until next mode resends the target last reported by the model with the next
                // mode's duration; the other choice asks for a number of hours first.
                if (actions[which].equals(getString(R.string.maintain_until_next_mode))) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendWriteCharacteristicsRequest(OverrideType.UntilNextMode, deviceController.calculateNextModeDurationInMillis(deviceId, ServiceHeaderDTO.ServiceType.Thermostat), targetTemperature);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTimePickerDialog();
                        }
                    });
                }
            }
        });
    }

    // Show time picker dialog
    private void showTimePickerDialog() {
        // Defaults to 1 hour when no fixed duration is active.
        int hour = 1;

        if (heatingViewModel != null && heatingViewModel.viewModel != null && heatingViewModel.viewModel.untilFixedDurationInSeconds > 0) {
            // Rounds the remaining duration up to whole hours: 5400 s converts to 1 hour, and
            // since 3600 < 5400 it becomes 2, while 7200 s stays 2.
            hour = (int) TimeUnit.HOURS.convert(heatingViewModel.viewModel.untilFixedDurationInSeconds, TimeUnit.SECONDS);

            if (TimeUnit.SECONDS.convert(hour, TimeUnit.HOURS) < heatingViewModel.viewModel.untilFixedDurationInSeconds) {
                hour++;
            }
        }
        resetWorkInProgress();

        // Hours from 1 to 24 are offered, with the rounded value preselected.
        showTimeSelectionDialog(R.string.select_hour, 1, 24, hour, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int hour) {
                // The listener's second argument is used as the hour count, so 3 becomes
                // 10,800,000 ms. A target of Integer.MIN_VALUE is replaced by 5000, that is 5
                // degrees.
                sendWriteCharacteristicsRequest(OverrideType.DurationBased, TimeUnit.MILLISECONDS.convert(hour, TimeUnit.HOURS), targetTemperature != Integer.MIN_VALUE ? targetTemperature : 5 * 1000);
            }
        });
    }

    private void sendWriteCharacteristicsRequest(OverrideType type, long duration, int temperature) {

        // Show progress and Set callback on progress bar cancel
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog gives up on the write: the pending flag is
                // cleared, then Error is reported through the view model with a not-responding
                // message.
                heatingViewModel.viewModel.updatePending = false;
                heatingViewModel.viewModel.errorMessage = getString(R.string.ERROR_GW_NOT_RESPONDING);
                heatingViewModel.setValue(DeviceViewModel.NotificationType.Error);
            }
        });

        // Controller payload: index 0 holds the device id, and index 1 holds the TargetTemperature
        // write with its value in thousandths, the override type and the duration in milliseconds.
        Object data[] = new Object[2];
        data[0] = deviceId;
        data[1] = new WriteCharacteristicDTO(DeviceCharacteristics.TargetTemperature.getValue(), temperature, type, duration);

        deviceController.writeCharacteristic(ServiceHeaderDTO.ServiceType.Thermostat, data);

        // Set after the write is issued; while true, update leaves the target label and seek bar
        // alone and keeps progress visible.
        heatingViewModel.viewModel.updatePending = true;
    }

    private void setThemeAsPerMode(String modeName) {
        // The host must be a BaseActivity. Each theme colour sets the same three labels and a
        // matching badge for the mode name. A colour with no case changes nothing, and an
        // unmatched mode name keeps the current badge.
        switch (((BaseActivity) getActivity()).getThemeColor()) {
            case Red:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.red));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.red));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.red));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_red);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_red);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_red);
                }
                break;
            case Mustard:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.mustard));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.mustard));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.mustard));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_mustard);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_mustard);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_mustard);
                }
                break;
            case Green:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.green));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.green));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.green));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_green);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_green);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_green);
                }
                break;
            case OceanGreen:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.ocean_green));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.ocean_green));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.ocean_green));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_ocean_green);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_ocean_green);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_ocean_green);
                }
                break;
            case SkyBlue:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.sky_blue));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.sky_blue));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.sky_blue));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_sky_blue);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_sky_blue);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_sky_blue);
                }
                break;
            case SteelBlue:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.steel_blue));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.steel_blue));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.steel_blue));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_steel_blue);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_steel_blue);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_steel_blue);
                }
                break;
            case Purple:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.purple));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.purple));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.purple));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_purple);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_purple);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_purple);
                }
                break;
            case Orange:
                tvDeviceLocation.setTextColor(getResources().getColor(R.color.orange));
                tvDeviceCurrentMode.setTextColor(getResources().getColor(R.color.orange));
                tvMaintainNextMode.setTextColor(getResources().getColor(R.color.orange));

                if (modeName.equals(getString(R.string.manual_mode))) {
                    modeImage.setImageResource(R.drawable.manual_badge_orange);
                } else if (modeName.equals(getString(R.string.comfort_mode))) {
                    modeImage.setImageResource(R.drawable.comfort_badge_orange);
                } else if (modeName.equals(getString(R.string.economy_mode))) {
                    modeImage.setImageResource(R.drawable.economy_badge_orange);
                }
                break;
        }
    }

    /**
     * A refresh runs only while this instance is attached to an activity. The alreadyRefreshing
     * guard still applies.
     */
    public void onClockMinuteChanged() {
        if (isAdded() && getActivity() != null) {
            refreshHeatingFragment();
        }
    }

    /**
     * Set in update on each notification from the HeatingViewModel that arrives while attached.
     */
    private long lastRefreshedOn = 0;

    // Check progress flag from parent activity
    private boolean getWorkInProgress() {
        // The host must be a DevicesDashBoardActivity or the cast throws ClassCastException; when
        // detached the flag reads as false.
        DevicesDashBoardActivity activity = ((DevicesDashBoardActivity) getActivity());

        return activity != null ? activity.getWorkInProgress() : false;
    }

    // Set progress flag in parent activity
    private void setWorkInProgress(boolean showProgressBar) {
        // Does nothing when detached, so calls from onPause or late callbacks do not fail.
        DevicesDashBoardActivity activity = ((DevicesDashBoardActivity) getActivity());

        if (activity != null) {
            activity.setWorkInProgress(showProgressBar);
        }
    }

    // Reset progress flag in parent activity
    private void resetWorkInProgress() {
        DevicesDashBoardActivity activity = ((DevicesDashBoardActivity) getActivity());

        if (activity != null) {
            activity.resetWorkInProgress();
        }
    }

    @Override
    public void onDestroy() {
        BBLogger.debug(LOG_TAG, "heating destroy");
        // The static reference is cleared only when it still points at this instance, so a newer
        // one from newInstance is kept.
        if (fragment == this) {
            fragment = null;
        }
        super.onDestroy();
    }
}
