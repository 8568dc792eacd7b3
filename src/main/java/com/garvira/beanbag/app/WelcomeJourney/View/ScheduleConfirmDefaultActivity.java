/*
 * Confirms a default weekday and weekend schedule and then creates the default modes one after
 * another. The continue button makes each pager fragment save its schedule, reloads all modes into
 * the local database and requests schedules; each finished request reaches update through the
 * Observer link on a ModeViewModel. update counts steps in modeCount and starts Sleep, Away, Relax
 * and, when a hot water device exists, Hot Water in that order, with each step re-registering the
 * observer before its request. After the last step it opens ProgressBarActivity; on an error the
 * counter is reset so a new attempt starts again at Sleep.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.ProgressBarActivity;
import com.garvira.beanbag.app.Installation.View.PagerSlidingTabStrip;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class ScheduleConfirmDefaultActivity extends BaseActivity implements Observer {

    private static final String LOG_TAG = "ScheduleConfirmDefaultActivity";
    private PagerSlidingTabStrip tabsStrip;
    /**
     * Step counter for the mode chain: -1 means no mode has been started yet, 1 to 4 mark Sleep,
     * Away, Relax and Hot Water, and error paths set it back to -1.
     */
    private int modeCount = -1;
    private List<BBDevice> alHeatingDevices;
    private List<BBDevice> alHotWaterDevices;
    /**
     * Number of chained mode steps: 4 when a hot water device is stored, otherwise 3, so the Hot
     * Water step runs only when such a device exists.
     */
    private int maxModeCount;
    private ViewPager viewPager;
    /**
     * Collects every pager fragment so the continue button can make each one save its schedule;
     * the adapter fills it in both getItem and instantiateItem.
     */
    private ArrayList<ScheduleConfirmDefaultFragment> alScheduleDefaultFragment;
    private boolean isScheduleCreated = false;
    private View pbView = null;
    private View rlConfirmSchedule;

    /**
     * The list is created here so the adapter can add fragments to it as soon as the pager asks
     * for pages.
     */
    public ScheduleConfirmDefaultActivity() {
        alScheduleDefaultFragment = new ArrayList<>();
    }

    /**
     * The body is empty and super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_confirm_default);
        hideActionBar();
        setDefaultBehaviour();
        trackPageName("Welcome journey default schedule");
    }

    private void setDefaultBehaviour() {
        // maxModeCount must be set before any update callback, because update compares modeCount
        // against it.
        setMaxModeCount();
        // Kept for createHotWaterMode, which reads the first entry; it is built from the same
        // device type query that setMaxModeCount uses.
        alHotWaterDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        pbView = findViewById(R.id.rl_progress);
        rlConfirmSchedule = findViewById(R.id.rl_confirm_schedule);
        ((TextView) findViewById(R.id.tv_confirm_schedule_heading)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_confirm_schedule_desc)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.btn_schedule_edit)).setTypeface(getBBApplication().getRobotoBold());
        ((TextView) findViewById(R.id.btn_schedule_confirm)).setTypeface(getBBApplication().getRobotoBold());

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_schedule_confirm);
        tabsStrip.setTypeface(getBBApplication().getRobotoMedium(), Typeface.NORMAL);
        tabsStrip.setTextColor(getResources().getColor(R.color.default_color));
        tabsStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabsStrip.setUnderlineColor(getResources().getColor(R.color.default_color));
        tabsStrip.setIndicatorColor(getResources().getColor(R.color.default_color));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.view_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping removes the default weekday and weekend schedule entries before moving
                // on to the mode list.
                removeSchedule();
                startActivity(new Intent(ScheduleConfirmDefaultActivity.this, ModeListingActivity.class));
            }
        });

        findViewById(R.id.view_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the confirm layout and shows the in-page progress view until the mode
                // chain ends or fails.
                rlConfirmSchedule.setVisibility(View.GONE);
                pbView.setVisibility(View.VISIBLE);
                // Every fragment saves its own schedule before any mode work starts.
                for (ScheduleConfirmDefaultFragment fragment : alScheduleDefaultFragment) {
                    fragment.saveSchedule();
                }
                // Starts the asynchronous chain; from here progress is driven by update.
                saveModes();
            }
        });

        // With two pages, the strip shows the weekday and weekend titles taken from the adapter.
        viewPager.setAdapter(new ScheduleConfirmAdapter(getSupportFragmentManager()));
        tabsStrip.setViewPager(viewPager);
    }

    private void saveModes() {
        // Fetches all modes so the local database matches the controller before Sleep, Away and
        // Relax are checked for existence.
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getAllModes(0L, new ICallback() {
            @Override
            public void onSuccess(long requestId, Object response) {
                Gson gson = StringUtility.getGson();
                // Serialises the untyped response to JSON and parses it back as a Mode array,
                // which turns a generic object into typed Mode records.
                Mode[] modeArray = gson.fromJson(gson.toJson(response), Mode[].class);
                ArrayList<Mode> modeList = new ArrayList<>(Arrays.asList(modeArray));
                // Clears the stored modes first so the saved set equals the fetched list, with no
                // leftovers from earlier runs.
                Mode.deleteAllModesByGatewayId();
                for (Mode mode : modeList) {
                    mode.saveToDB();
                    for (ModeTarget target : mode.targets) {
                        // Each target is linked to its parent mode, and its characteristic object
                        // is stored as JSON in parameters before saving.
                        target.modeId = mode.modeId;
                        target.parameters = gson.toJson(target.objectBBCharacteristic);
                        target.saveToDB();
                    }
                }
                // The observer is registered before the request so the first Success in update,
                // with modeCount still -1, starts the Sleep step.
                ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().addObserver(ScheduleConfirmDefaultActivity.this);
                ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getSchedules(true);
            }

            @Override
            public void onFailure(long requestId, int errorCode, final String errorMessage, JSONObject response) {
                // Restores the confirm layout and resets the counter on the UI thread, then shows
                // the error message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlConfirmSchedule.setVisibility(View.VISIBLE);
                        pbView.setVisibility(View.GONE);
                        isScheduleCreated = false;
                        modeCount = -1;
                        showInfoAlert(errorMessage, null);
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Detaches from both view models first so one finished request gives exactly one callback;
        // each create step registers again before its own request.
        ScheduleController.getInstance(this, getCallback()).getModeViewModel().deleteObserver(this);
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().deleteObserver(this);

        // The cast holds for both sources, the schedule controller's and the mode controller's
        // view models.
        ModeViewModel modeViewModel = (ModeViewModel) observable;
        switch (modeViewModel.status) {
            case Success:
                BBLogger.debug(LOG_TAG, "Mode count: " + modeCount + ", max mode count: " + maxModeCount);
                // The first Success comes from the schedule fetch, so it starts Sleep and sets the
                // counter to 1.
                if (modeCount == -1) {
                    modeCount = 1;
                    BBLogger.debug(LOG_TAG, "Creating sleep mode");
                    createSleepMode();
                } else {
                    // Each later Success marks the previous mode as done. With a hot water device
                    // (max 4) the counter goes 2 Away, 3 Relax, 4 Hot Water, and 5 finishes;
                    // without one (max 3), 4 already finishes after Relax.
                    modeCount += 1;
                    if (modeCount <= maxModeCount) {
                        switch (modeCount) {
                            case 2:
                                BBLogger.debug(LOG_TAG, "Creating away mode");
                                createAwayMode();
                                break;
                            case 3:
                                BBLogger.debug(LOG_TAG, "Creating relax mode");
                                createRelaxMode();
                                break;
                            case 4:
                                BBLogger.debug(LOG_TAG, "Creating hot water mode");
                                createHotWaterMode();
                                break;
                        }
                    } else {
                        // End of the chain: the progress dialog and view are hidden before opening
                        // ProgressBarActivity.
                        hideProgress();
                        rlConfirmSchedule.setVisibility(View.VISIBLE);
                        pbView.setVisibility(View.GONE);
                        startActivity(new Intent(ScheduleConfirmDefaultActivity.this, ProgressBarActivity.class));
                    }
                }
                break;
            case Error:
                // The error message arrives as the notification data; the UI reset runs on the UI
                // thread, and modeCount is set back to -1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        rlConfirmSchedule.setVisibility(View.VISIBLE);
                        pbView.setVisibility(View.GONE);
                        isScheduleCreated = false;
                        modeCount = -1;
                        showInfoAlert((String) data, null);
                    }
                });
                break;
        }
    }

    /**
     * Create sleep mode
     */
    private void createSleepMode() {
        // Runs first in the chain and loads the thermostat list that the Away and Relax steps
        // reuse, so the step order must stay as it is.
        alHeatingDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
        // Clears targets left by an earlier request so this mode carries only its own targets.
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).alTargets.clear();
        // If the user cancels the progress dialog, the observer is detached so later callbacks are
        // ignored, the UI is reset and a not-responding alert is shown.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().deleteObserver(ScheduleConfirmDefaultActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlConfirmSchedule.setVisibility(View.VISIBLE);
                        pbView.setVisibility(View.GONE);
                        isScheduleCreated = false;
                        modeCount = -1;
                        showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, null);
                    }
                });
            }
        });
        // Every thermostat gets two TargetTemperature targets, one Comfort and one Economy value.
        // With no thermostats the mode is sent with no targets.
        for (BBDevice device : alHeatingDevices) {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.Thermostat, device.deviceId, DeviceCharacteristics.TargetTemperature, 14000, ModeSettings.Comfort);
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.Thermostat, device.deviceId, DeviceCharacteristics.TargetTemperature, 12000, ModeSettings.Economy);
        }
        // The observer is registered before the request so its result moves the chain on through
        // update.
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().addObserver(this);

        // A mode already in the local database, refreshed in saveModes, is updated; otherwise it
        // is added. Away and Relax make the same choice.
        if (Mode.getMode(ModeID.Sleep.getValue()) != null) {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).
                    updateModeRequest(ModeID.Sleep.getValue(), ModeID.Sleep.toString(), getString(R.string.sleep_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.SkyBlue.getColorValue(), 60, true);
        } else {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).
                    addModeRequest(ModeID.Sleep.getValue(), ModeID.Sleep.toString(), getString(R.string.sleep_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.SkyBlue.getColorValue(), 60, true);
        }
    }

    /**
     * Create away mode
     */
    private void createAwayMode() {
        // Uses the same pattern as Sleep with lower Comfort and Economy values and reuses the
        // thermostat list loaded by createSleepMode.
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).alTargets.clear();
        for (BBDevice device : alHeatingDevices) {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.Thermostat, device.deviceId, DeviceCharacteristics.TargetTemperature, 10000, ModeSettings.Comfort);
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.Thermostat, device.deviceId, DeviceCharacteristics.TargetTemperature, 8000, ModeSettings.Economy);
        }
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().addObserver(this);

        if (Mode.getMode(ModeID.Away.getValue()) != null) {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).
                    updateModeRequest(ModeID.Away.getValue(), ModeID.Away.toString(), getString(R.string.away_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Mustard.getColorValue(), 60, true);
        } else {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).
                    addModeRequest(ModeID.Away.getValue(), ModeID.Away.toString(), getString(R.string.away_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Mustard.getColorValue(), 60, true);
        }
    }

    /**
     * Create relax mode
     */
    private void createRelaxMode() {
        // Uses the same pattern as Sleep with higher Comfort and Economy values.
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).alTargets.clear();
        for (BBDevice device : alHeatingDevices) {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.Thermostat, device.deviceId, DeviceCharacteristics.TargetTemperature, 21000, ModeSettings.Comfort);
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.Thermostat, device.deviceId, DeviceCharacteristics.TargetTemperature, 17000, ModeSettings.Economy);
        }
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().addObserver(this);
        if (Mode.getMode(ModeID.Relax.getValue()) != null) {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).
                    updateModeRequest(ModeID.Relax.getValue(), ModeID.Relax.toString(), getString(R.string.relax_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Orange.getColorValue(), 60, true);
        } else {
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).
                    addModeRequest(ModeID.Relax.getValue(), ModeID.Relax.toString(), getString(R.string.relax_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Orange.getColorValue(), 60, true);
        }
    }

    /**
     * Create Hot Water mode
     */
    private void createHotWaterMode() {
        ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).alTargets.clear();
        // The step runs only when maxModeCount is 4, which requires a non-empty hot water list, so
        // get(0) has an entry. A mode already named Hot Water is not created again.
        if (Mode.isModeAvailable("Hot Water") == false) {
            // One target switches the first hot water device's state to On, with no Comfort or
            // Economy setting.
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback())
                    .addTarget(ServiceHeaderDTO.ServiceType.HotWater, alHotWaterDevices.get(0).deviceId, DeviceCharacteristics.HotWaterState, DeviceState.On.getValue(), ModeSettings.None);
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).getModeViewModel().addObserver(this);
            ModeController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).addModeRequest("Hot Water", "Hot Water", ModeType.UserDefined, ModeState.InActive, BBColors.Red.getColorValue(), 60, true);
        } else {
            // Hot Water already exists, so the chain ends here just as update does after the last
            // step, and the observer is detached because no request follows.
            hideProgress();
            rlConfirmSchedule.setVisibility(View.VISIBLE);
            pbView.setVisibility(View.GONE);
            ModeController.getInstance(this, getCallback()).getModeViewModel().deleteObserver(this);
            startActivity(new Intent(ScheduleConfirmDefaultActivity.this, ProgressBarActivity.class));
        }
    }

    /**
     * Set max count of modes
     */
    private void setMaxModeCount() {
        List<BBDevice> alDeviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        // A null or empty list gives 3 steps, so the Hot Water step is skipped.
        if (alDeviceList != null && alDeviceList.size() > 0) {
            maxModeCount = 4;
        } else {
            maxModeCount = 3;
        }
    }

    /**
     * Remove schedule
     */
    private void removeSchedule() {
        // Removes the default entries for each listed schedule type and mode pair.
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekDay, ModeID.Sleep);
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekDay, ModeID.Relax);
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekDay, ModeID.Away);
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekDay, ModeID.HotWater);
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekEnd, ModeID.Sleep);
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekEnd, ModeID.Relax);
        ScheduleController.getInstance(ScheduleConfirmDefaultActivity.this, getCallback()).removeScheduleList(ScheduleType.WeekEnd, ModeID.HotWater);
    }

    private class ScheduleConfirmAdapter extends FragmentPagerAdapter {

        /**
         * Two pages, indexed 0 and 1, matching the two entries of tabTitles.
         */
        final int PAGE_COUNT = 2;
        private final String tabTitles[] = {getString(R.string.weekdays), getString(R.string.weekends)};


        public ScheduleConfirmAdapter(
                FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // The page position is passed to the fragment, so position 0 shows weekday entries and
            // position 1 weekend entries, as the tab titles indicate.
            ScheduleConfirmDefaultFragment scheduleConfirmDefaultFragment = ScheduleConfirmDefaultFragment.newInstance(position);
            // getItem runs only when the FragmentManager has no fragment for the page, so this
            // records newly created fragments.
            alScheduleDefaultFragment.add(scheduleConfirmDefaultFragment);
            return scheduleConfirmDefaultFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the FragmentManager skip getItem, so they are added here; the
            // contains check keeps fragments already recorded by getItem from being added twice.
            Object item = super.instantiateItem(container, position);
            if (!alScheduleDefaultFragment.contains(item)) {
                alScheduleDefaultFragment.add((ScheduleConfirmDefaultFragment) item);
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
