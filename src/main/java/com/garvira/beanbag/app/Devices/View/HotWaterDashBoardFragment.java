/*
 * Shows and controls one device's hot water service: it loads the device's HotWaterViewModel
 * through DeviceController, observes it while resumed, and redraws the on/off switch,
 * heating-state label, remaining-duration text and the one- and two-hour boost buttons whenever
 * the model reports Success. User actions go the other way: the switch and boost buttons send
 * characteristic writes or stop-boost requests through the controller, opening progress with a
 * cancel handler that update() later hides. Loads start on resume, from onClockMinuteChanged and
 * after an error, and the alreadyRefreshing flag together with the host activity's
 * work-in-progress flag keeps loads from overlapping. The host must be a DevicesDashBoardActivity,
 * and newInstance must be used so the device id argument exists.
 */
package com.garvira.beanbag.app.Devices.View;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Devices.Business.WriteCharacteristicDTO;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Devices.ViewModel.DeviceViewModel;
import com.garvira.beanbag.app.Devices.ViewModel.HotWaterViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Acts as a java.util.Observer of its view model only between onResume and onPause, so every
 * redraw is driven by the model's notifications and not by the request methods directly.
 */
public class HotWaterDashBoardFragment extends BaseFragment implements Observer {
    private static final String LOG_TAG = "HotWaterDashBoard";

    private static HotWaterDashBoardFragment fragment;
    private DeviceController deviceController;

    private TextView tvTitle, tvWaterHeatingState, tvHotWaterDurationLeft;
    private TextView tvOneHourBoost, tvTwoHourBoost;

    private CardView cvOneHour, cvTwoHour;
    private Switch hotWaterStateSwitch;

    /**
     * Mirrors the switch state last set from the model. update() assigns it before calling
     * setChecked, so the change listener sees checked equal to it and sends nothing; only a user
     * toggle makes the two differ and triggers a request.
     */
    private boolean manuallyStateChanged = false;
    /**
     * Minutes remaining, copied from the model on each Success; it drives which boost buttons are
     * enabled and is converted to milliseconds for the duration label.
     */
    private long durationLeftInMin;

    private int deviceId;
    private HotWaterViewModel hotWaterViewModel;

    private long lastRefreshedOn = 0;
    boolean alreadyRefreshing = false;

    /**
     * The Integer argument is unboxed by putInt, so passing null throws a NullPointerException
     * here.
     */
    public static HotWaterDashBoardFragment newInstance(Integer deviceId) {
        HotWaterDashBoardFragment fragment = new HotWaterDashBoardFragment();
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        fragment.setArguments(args);

        // This static field holds the most recently created instance until that instance is
        // destroyed.
        HotWaterDashBoardFragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the bundle set in newInstance; a fragment created any other way has no
        // arguments and this line throws.
        deviceId = getArguments().getInt("deviceId");

        deviceController = DeviceController.getInstance(getActivity().getApplicationContext(), getCallback());
        // The cast assumes the controller hands back a HotWaterViewModel for the HotWater service
        // type; any other model type fails with ClassCastException.
        hotWaterViewModel = (HotWaterViewModel) deviceController.getViewModel(deviceId, ServiceHeaderDTO.ServiceType.HotWater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered before the load starts so that the notification produced by
        // this load cannot be missed.
        hotWaterViewModel.addObserver(this);

        refreshHotWaterFragment();
    }

    private void refreshHotWaterFragment() {
        // This guard stops overlapping DB loads. It is cleared when update() receives Success or
        // Error, or when the fragment pauses before the result arrives.
        if (!alreadyRefreshing) {
            alreadyRefreshing = true;
            setWorkInProgress(true);
            deviceController.getDataFromDB(deviceId);
        }
    }

    @Override
    public void onPause() {
        // Detaching first drops any result that arrives while paused. Because update() would then
        // never clear the guard, it is cleared here, otherwise the next onResume would skip its
        // load and the view would stay stale.
        hotWaterViewModel.deleteObserver(this);
        if (alreadyRefreshing) {
            alreadyRefreshing = false;
            setWorkInProgress(false);
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setting the theme to this fragment
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_HotWater);
        // The inflater passed in carries the activity's context; cloning it with the wrapper
        // applies the hot water theme to this layout only.
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = localInflater.inflate(R.layout.fragment_hotwater_dasboard, container, false);
        bindAttributes(rootView);
        return rootView;
    }


    @Override
    public void update(Observable observable, Object o) {
        // Notifications can arrive after the fragment is detached, when getActivity() and
        // resources are unavailable, so they are ignored.
        if (!isAdded()) {
            return;
        }

        if (!(observable instanceof HotWaterViewModel)) {
            return;
        }

        lastRefreshedOn = System.currentTimeMillis();

        // View updates are posted to the UI thread; if update() is already running on it,
        // runOnUiThread executes the block immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment may have been detached between posting and
                // running the block.
                if (!isAdded()) {
                    return;
                }

                switch (hotWaterViewModel.type) {

                    case Success:
                        HotWaterViewModel.Model CVViewModel = hotWaterViewModel.viewModel;

                        durationLeftInMin = CVViewModel.durationLeftInMin;

                        // A switch over a null enum throws, so a missing state is replaced with
                        // None, and the replacement is written back into the model itself.
                        if (CVViewModel.state == null) {
                            CVViewModel.state = DeviceState.None;
                        }
                        // Each branch sets manuallyStateChanged before setChecked so that the
                        // programmatic change does not fire a write request.
                        switch (CVViewModel.state) {
                            case On:
                                manuallyStateChanged = true;

                                hotWaterStateSwitch.setChecked(true);
                                tvWaterHeatingState.setText(getString(R.string.hot_water_on_state));
                                tvWaterHeatingState.setTextColor(getResources().getColor(R.color.red));

                                // With a boost running, the button matching its length becomes a
                                // cancel button and the other is disabled. For example
                                // boostDuration 45 makes the one-hour button cancel and disables
                                // the two-hour one, while 90 does the reverse.
                                if (CVViewModel.isBoostEnabled) {
                                    if (CVViewModel.boostDuration >= 0 && CVViewModel.boostDuration <= 60) {
                                        tvOneHourBoost.setText(getString(R.string.boost_cancel));
                                        tvOneHourBoost.setEnabled(true);
                                        tvTwoHourBoost.setText(getString(R.string.two_hour_boost));
                                        tvTwoHourBoost.setEnabled(false);
                                    } else if (CVViewModel.boostDuration > 60) {
                                        tvOneHourBoost.setText(getString(R.string.one_hour_boost));
                                        tvOneHourBoost.setEnabled(false);
                                        tvTwoHourBoost.setText(getString(R.string.boost_cancel));
                                        tvTwoHourBoost.setEnabled(true);
                                    } else {
                                        // Reached only when boostDuration is negative; both
                                        // buttons then offer a new boost.
                                        tvOneHourBoost.setText(getString(R.string.one_hour_boost));
                                        tvOneHourBoost.setEnabled(true);
                                        tvTwoHourBoost.setText(getString(R.string.two_hour_boost));
                                        tvTwoHourBoost.setEnabled(true);
                                    }
                                } else {
                                    // Without a running boost, enabling depends on the minutes
                                    // left: up to 60 enables both, 61 to 120 enables only
                                    // two-hour, above 120 enables neither. For example 90 minutes
                                    // disables the one-hour button only; negative values fall in
                                    // the first branch.
                                    tvOneHourBoost.setText(getString(R.string.one_hour_boost));
                                    tvTwoHourBoost.setText(getString(R.string.two_hour_boost));

                                    // enabling boost btns
                                    if (durationLeftInMin <= 60) {
                                        tvOneHourBoost.setEnabled(true);
                                        tvTwoHourBoost.setEnabled(true);
                                    } else if (durationLeftInMin > 60 && durationLeftInMin <= (2 * 60)) {
                                        tvOneHourBoost.setEnabled(false);
                                        tvTwoHourBoost.setEnabled(true);
                                    } else if (durationLeftInMin > (2 * 60)) {
                                        tvOneHourBoost.setEnabled(false);
                                        tvTwoHourBoost.setEnabled(false);
                                    }
                                }

                                break;
                            case Off:
                                // Off and None reset both boost buttons to their plain labels and
                                // enable them regardless of the duration left.
                                manuallyStateChanged = false;

                                hotWaterStateSwitch.setChecked(false);
                                tvWaterHeatingState.setText(getString(R.string.hot_water_off_state));
                                tvWaterHeatingState.setTextColor(getResources().getColor(R.color.grey));

                                tvOneHourBoost.setEnabled(true);
                                tvOneHourBoost.setText(getString(R.string.one_hour_boost));

                                tvTwoHourBoost.setEnabled(true);
                                tvTwoHourBoost.setText(getString(R.string.two_hour_boost));
                                break;
                            // Any state other than On and Off falls through into the None branch.
                            default:
                            case None:
                                manuallyStateChanged = false;

                                hotWaterStateSwitch.setChecked(false);
                                tvWaterHeatingState.setText(getString(R.string.negative_zero_target_temperature));
                                tvWaterHeatingState.setTextColor(getResources().getColor(R.color.grey));

                                tvOneHourBoost.setEnabled(true);
                                tvOneHourBoost.setText(getString(R.string.one_hour_boost));

                                tvTwoHourBoost.setEnabled(true);
                                tvTwoHourBoost.setText(getString(R.string.two_hour_boost));
                                break;
                        }


                        // showing duration left
                        tvHotWaterDurationLeft.setText(StringUtility
                                .formatDurationLeft(getActivity(), R.string.hot_water_duration_left, R.string.for_next_24hrs, (durationLeftInMin * 60 * 1000)));


                        // While an installation is in progress the duration and boost controls are
                        // hidden, and setThemeColor is not applied from here.
                        if (deviceController.getInstallationInProgress()) {
                            tvHotWaterDurationLeft.setVisibility(View.GONE);
                            cvOneHour.setVisibility(View.GONE);
                            cvTwoHour.setVisibility(View.GONE);

                        } else {
                            tvHotWaterDurationLeft.setVisibility(View.VISIBLE);
                            cvOneHour.setVisibility(View.VISIBLE);
                            cvTwoHour.setVisibility(View.VISIBLE);

                            // This must run after the enable states above are set, because
                            // setThemeColor colours only the boost buttons that are enabled and
                            // leaves the rest grey.
                            setThemeColor();
                        }


                        // Clearing the guard lets the next refresh, such as the next clock minute,
                        // start a new load.
                        alreadyRefreshing = false;

                        setWorkInProgress(false);

                        // Progress is hidden only if the activity still reports no work in
                        // progress after this fragment has cleared its flag.
                        if (!getWorkInProgress()) {
                            hideProgress();
                        }

                        break;


                    case Error:
                        // The guard and work flags are reset and progress hidden unconditionally,
                        // so the reload below can start.
                        alreadyRefreshing = false;

                        resetWorkInProgress();
                        hideProgress();

                        if (!TextUtils.isEmpty(hotWaterViewModel.viewModel.errorMessage)) {
                            // With a message, the reload waits until the user clicks the alert.
                            showInfoAlert(hotWaterViewModel.viewModel.errorMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshHotWaterFragment();
                                        }
                                    });
                                }
                            });
                        } else {
                            // With no message there is nothing to show, so the load is retried at
                            // once.
                            refreshHotWaterFragment();
                        }
                        break;

                    default:
                        break;

                }
            }
        });
    }

    private void bindAttributes(View view) {

        tvTitle = (TextView) view.findViewById(R.id.tv_mode_hot_water);
        tvTitle.setTypeface(getBBApplication().getRobotoRegular());

        tvWaterHeatingState = (TextView) view.findViewById(R.id.tv_water_heating_state);
        tvWaterHeatingState.setTypeface(getBBApplication().getRobotoBold());

        hotWaterStateSwitch = (Switch) view.findViewById(R.id.switch_hot_water);
        hotWaterStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only a user toggle gets here with a difference; changes made by update() match
                // manuallyStateChanged and are ignored.
                if (manuallyStateChanged != checked) {
                    if (checked) {
                        if (!deviceController.getInstallationInProgress()) {
                            // Turning on outside installation overrides until the next scheduled
                            // mode, with the duration computed by the controller.
                            long duration = deviceController.calculateNextModeDurationInMillis(deviceId, ServiceHeaderDTO.ServiceType.HotWater);
                            sendWriteCharacteristicsRequest(OverrideType.UntilNextMode, duration, true);

                        } else {
                            // During installation, turning on is a fixed 5-minute override,
                            // 300,000 ms.
                            sendWriteCharacteristicsRequest(OverrideType.DurationBased, (5 * 60 * 1000), true);
                        }

                    } else {
                        // Turning off outside installation writes state 0 for the same
                        // until-next-mode duration.
                        if (!deviceController.getInstallationInProgress()) {
                            long duration = deviceController.calculateNextModeDurationInMillis(deviceId, ServiceHeaderDTO.ServiceType.HotWater);
                            sendWriteCharacteristicsRequest(OverrideType.UntilNextMode, duration, false);

                        } else {
                            // During installation, turning off is sent as a stop-boost request,
                            // not as a state write.
                            sendStopBoostRequest();
                        }
                    }
                }

            }
        });

        tvHotWaterDurationLeft = (TextView) view.findViewById(R.id.tv_hot_water_duration_left);
        tvHotWaterDurationLeft.setTypeface(getBBApplication().getRobotoRegular());

        cvOneHour = (CardView) view.findViewById(R.id.cv_one_hour);
        tvOneHourBoost = (TextView) view.findViewById(R.id.tv_one_hour_boost);
        tvOneHourBoost.setTypeface(getBBApplication().getRobotoBold());
        tvOneHourBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label text is the only record of whether this button currently means cancel;
                // update() sets it. The comparison is trimmed and case-insensitive.
                if (getString(R.string.boost_cancel).equalsIgnoreCase(tvOneHourBoost.getText().toString().trim())) {
                    sendStopBoostRequest();
                } else {
                    // One-hour boost: 60 × 60 × 1000 = 3,600,000 ms.
                    sendWriteCharacteristicsRequest(OverrideType.DurationBased, (60 * 60 * 1000), true);
                }

            }
        });

        cvTwoHour = (CardView) view.findViewById(R.id.cv_two_hour);
        tvTwoHourBoost = (TextView) view.findViewById(R.id.tv_two_hour_boost);
        tvTwoHourBoost.setTypeface(getBBApplication().getRobotoBold());
        tvTwoHourBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getString(R.string.boost_cancel).equalsIgnoreCase(tvTwoHourBoost.getText().toString().trim())) {
                    sendStopBoostRequest();
                } else {
                    // Two-hour boost: 7,200,000 ms, which still fits in an int before widening to
                    // long.
                    sendWriteCharacteristicsRequest(OverrideType.DurationBased, (2 * 60 * 60 * 1000), true);
                }
            }
        });
    }

    /**
     * Sends the hot water on/off characteristic with the given override type and duration in
     * milliseconds; the result comes back later through update().
     */
    private void sendWriteCharacteristicsRequest(OverrideType overrideType, long duration, boolean hotWaterState) {
        // Cancelling the progress puts the gateway-not-responding message into the model and marks
        // it Error; once that reaches update(), the Error branch shows the alert and reloads.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hotWaterViewModel.viewModel.errorMessage = getString(R.string.ERROR_GW_NOT_RESPONDING);
                hotWaterViewModel.setValue(DeviceViewModel.NotificationType.Error);
            }
        });

        // The controller receives the device id first and the write DTO second; the boolean state
        // becomes 1 for on and 0 for off.
        Object[] param = {
                deviceId,
                new WriteCharacteristicDTO(
                        DeviceCharacteristics.HotWaterState.getValue(),
                        hotWaterState ? 1 : 0,
                        overrideType,
                        duration
                )
        };

        deviceController.writeCharacteristic(ServiceHeaderDTO.ServiceType.HotWater, param);
    }

    /**
     * Same cancel handling as a write; the controller gets the view model along with the device
     * id.
     */
    private void sendStopBoostRequest() {
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hotWaterViewModel.viewModel.errorMessage = getString(R.string.ERROR_GW_NOT_RESPONDING);
                hotWaterViewModel.setValue(DeviceViewModel.NotificationType.Error);
            }
        });
        deviceController.stopBoost(deviceId, hotWaterViewModel);
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();

        // Both buttons are reset to grey first, so a disabled button keeps grey after the theme
        // branch below, and so do both buttons when the theme matches no case.
        if (tvOneHourBoost != null) {
            tvOneHourBoost.setTextColor(getResources().getColor(R.color.grey));
        }

        if (tvTwoHourBoost != null) {
            tvTwoHourBoost.setTextColor(getResources().getColor(R.color.grey));
        }

        // The host activity is cast to BaseActivity to read its theme colour; the title and each
        // enabled boost button take that colour. The null checks let this run before
        // bindAttributes has set the views.
        switch (((BaseActivity) getActivity()).getThemeColor()) {
            case OceanGreen:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.ocean_green));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.ocean_green));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.ocean_green));
                    }
                }

                break;
            case Orange:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.orange));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.orange));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.orange));
                    }
                }

                break;
            case SkyBlue:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.sky_blue));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.sky_blue));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.sky_blue));
                    }
                }

                break;
            case Mustard:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.mustard));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.mustard));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.mustard));
                    }
                }

                break;
            case SteelBlue:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.steel_blue));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.steel_blue));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.steel_blue));
                    }
                }

                break;
            case Purple:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.purple));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.purple));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.purple));
                    }
                }

                break;
            case Red:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.red));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.red));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.red));
                    }
                }

                break;
            case Green:
                if (tvTitle != null) {
                    tvTitle.setTextColor(getResources().getColor(R.color.green));
                }

                if (tvOneHourBoost != null) {
                    if (tvOneHourBoost.isEnabled()) {
                        tvOneHourBoost.setTextColor(getResources().getColor(R.color.green));
                    }
                }

                if (tvTwoHourBoost != null) {
                    if (tvTwoHourBoost.isEnabled()) {
                        tvTwoHourBoost.setTextColor(getResources().getColor(R.color.green));
                    }
                }

                break;
        }

    }

    /**
     * Reloads from the database when invoked; the alreadyRefreshing guard in
     * refreshHotWaterFragment drops the call while a load is still running.
     */
    public void onClockMinuteChanged() {
        if (isAdded() && getActivity() != null) {
            refreshHotWaterFragment();
        }
    }


    /**
     * work in progress property
     */
    private boolean getWorkInProgress() {
        boolean flag = false;

        // The host is cast to DevicesDashBoardActivity, so hosting this fragment elsewhere throws
        // ClassCastException; when detached the flag reads as false.
        DevicesDashBoardActivity activity = (DevicesDashBoardActivity) getActivity();
        if (activity != null) {
            flag = activity.getWorkInProgress();
        }

        return flag;
    }

    /**
     * Does nothing while detached.
     */
    private void setWorkInProgress(boolean flag) {
        DevicesDashBoardActivity activity = (DevicesDashBoardActivity) getActivity();
        if (activity != null) {
            activity.setWorkInProgress(flag);
        }
    }

    /**
     * Used on error in place of setWorkInProgress(false) and delegates to the activity's reset.
     */
    private void resetWorkInProgress() {
        DevicesDashBoardActivity activity = (DevicesDashBoardActivity) getActivity();
        if (activity != null) {
            activity.resetWorkInProgress();
        }
    }

    @Override
    public void onDestroy() {
        BBLogger.debug(LOG_TAG, "hot water destroy");
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance created through newInstance keeps its reference.
        if (fragment == this) {
            fragment = null;
        }
        super.onDestroy();

    }
}
