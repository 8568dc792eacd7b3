/*
 * Lists the sleep, away, relax and hot-water schedules for the ScheduleType passed in the intent,
 * sorted by start time, with a heading row at index 0. Confirm goes to SelectWeekDays for weekend
 * schedules when a weekday list still has weekend schedules to handle. Otherwise it fetches
 * schedules through ScheduleController and observes that controller's ModeViewModel. A success can
 * then chain the creation of a hot water mode through ModeController before ProgressBarActivity
 * opens. modeCount and maxModeCount decide whether that extra step runs; checkHotwaterSchedule
 * sets maxModeCount before anything is confirmed.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.ProgressBarActivity;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;
import com.garvira.beanbag.app.WelcomeJourney.adapter.ScheduleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ScheduleConfirmActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String LOG_TAG = ScheduleConfirmActivity.class.getSimpleName();

    /**
     * Read from the "schedule_type" extra; the intent must carry extras, or onCreate fails on
     * getExtras().
     */
    private ScheduleType scheduleType = null;
    private ArrayList<Schedule> alAllSchedules;
    private ArrayList<Schedule> alSleepSchedules = null;
    private ArrayList<Schedule> alAwaySchedules = null;
    private ArrayList<Schedule> alRelaxSchedules = null;
    private ArrayList<Schedule> alHotWaterSchedule = null;
    private ListView lvSchedule = null;
    private ScheduleAdapter scheduleAdapter;

    private TextView btnScheduleEdit;
    private TextView btnScheduleConfirm;

    /**
     * These count confirmed steps. Starting at -1, a successful schedule fetch makes modeCount 0.
     * With maxModeCount 0, 0 < 0 is false, so ProgressBarActivity opens at once. With maxModeCount
     * 1, the hot water mode is created first, and its success makes modeCount 1, which ends the
     * chain.
     */
    private int modeCount = -1;
    private int maxModeCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_confirm);
        hideActionBar();
        scheduleType = (ScheduleType) getIntent().getExtras().get("schedule_type");
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {

        alSleepSchedules = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getScheduleList(scheduleType, ModeID.Sleep);
        alAwaySchedules = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getScheduleList(scheduleType, ModeID.Away);
        // Relax schedules are not read directly; they are derived from the sleep and away lists
        // just fetched.
        alRelaxSchedules = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).calculateRelaxSchedules(scheduleType, alSleepSchedules, alAwaySchedules);
        alHotWaterSchedule = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getScheduleList(scheduleType, ModeID.HotWater);

        // The combined list has to exist before the adapter is built below, since the adapter is
        // given alAllSchedules.
        prepareWholeScheduleList();

        // This must run before any confirm tap, because it fixes maxModeCount for the chain in
        // update.
        checkHotwaterSchedule();

        btnScheduleEdit = (TextView) findViewById(R.id.btn_schedule_edit);
        btnScheduleConfirm = (TextView) findViewById(R.id.btn_schedule_confirm);

        btnScheduleEdit.setTypeface(getBBApplication().getRobotoMedium());
        btnScheduleConfirm.setTypeface(getBBApplication().getRobotoMedium());
        btnScheduleConfirm.setOnClickListener(this);
        btnScheduleEdit.setOnClickListener(this);

        TextView tvHeading = (TextView) findViewById(R.id.tv_confirm_schedule_heading);
        tvHeading.setTypeface(getBBApplication().getRobotoMedium());
        TextView tvDesc = (TextView) findViewById(R.id.tv_confirm_schedule_desc);
        tvDesc.setTypeface(getBBApplication().getRobotoRegular());
        //Generate adapter for listing the schedule
        lvSchedule = (ListView) findViewById(R.id.lv_confirm_schedule);
        // The adapter receives the list built by prepareWholeScheduleList, so the heading row at
        // index 0 is its first item.
        scheduleAdapter = new ScheduleAdapter(this, alAllSchedules, getBBApplication());
        lvSchedule.setAdapter(scheduleAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scheduleAdapter != null) {
            // The list is redrawn on every resume so that it reflects any changes to the shared
            // schedule objects.
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    private void prepareWholeScheduleList() {
        alAllSchedules = new ArrayList<Schedule>();
        // The sleep list is added without a null check, so getScheduleList must return a non-null
        // list for Sleep; the other lists may be null and are skipped.
        alAllSchedules.addAll(alSleepSchedules);

        if (alAwaySchedules != null) {
            alAllSchedules.addAll(alAwaySchedules);
        }

        if (alRelaxSchedules != null) {
            alAllSchedules.addAll(alRelaxSchedules);
        }

        if (alHotWaterSchedule != null) {
            alAllSchedules.addAll(alHotWaterSchedule);
        }


        //Sort the whole schedule based on time
        alAllSchedules = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).sortScheduleBasedOnStartTime(alAllSchedules);

        // add schedule heading object in first index of list
        Schedule schedule = new Schedule();
        // The heading row is a Schedule with no ModeID that carries only the schedule type. It is
        // inserted after sorting so it always stays at index 0.
        schedule.setModeID(null);
        schedule.setScheduleType(scheduleType);
        alAllSchedules.add(0, schedule);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_schedule_confirm) {
            if (scheduleType == ScheduleType.WeekDay) {
                // After weekdays are confirmed, existing weekend schedules are handed to
                // SelectWeekDays; only when there are none does the fetch and save chain start
                // here.
                if (ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).isScheduleTypeAvailable(ScheduleType.WeekEnd)) {  // Check weekend schedules
                    Intent intent = new Intent(getApplicationContext(), SelectWeekDays.class);
                    intent.putExtra("mode", ModeID.Sleep).putExtra("schedule_type", ScheduleType.WeekEnd);
                    startActivity(intent);
                } else {
                    startNextActivity();      // Weekend schedules unavailable
                }
            } else {    // Weekend Schedules
                startNextActivity();
            }
        } else if (view.getId() == R.id.btn_schedule_edit) {
            Intent intent = new Intent(getApplicationContext(), SelectWeekDays.class);
            intent.putExtra("mode", ModeID.Sleep).putExtra("schedule_type", scheduleType);
            /* clear activities on top of it */
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes this screen and then reuses the edit path, reopening SelectWeekDays for
        // the same schedule type.
        btnScheduleEdit.performClick();
    }

    @Override
    public void update(Observable observable, final Object data) {
        // The observer is removed from both view models first, so each registration handles
        // exactly one notification; the next step registers again.
        ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getModeViewModel().deleteObserver(this);
        ModeController.getInstance(ScheduleConfirmActivity.this, getCallback()).getModeViewModel().deleteObserver(this);
        ModeViewModel viewModel = (ModeViewModel) observable;
        switch (viewModel.status) {
            case Error:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to -1 lets a later confirm start the count over. The error
                        // data is appended to the alert text.
                        modeCount = -1;
                        hideProgress();
                        showInfoAlert(getString(R.string.dear_not_working) + data, null);
                    }
                });

                break;
            case Success:
                modeCount++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
                // This compares the step count with maxModeCount to choose between creating the
                // hot water mode and opening ProgressBarActivity.
                if (modeCount < maxModeCount) {
                    createHotwaterSchedule();
                } else {
                    startActivity(new Intent(this, ProgressBarActivity.class));
                }
                break;
        }
    }

    private void createHotwaterSchedule() {
        // The device type is passed as the decimal string of the HotWater service type's int
        // value.
        List<BBDevice> alDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue().intValue()));
        // The controller's shared target list is cleared, so the request carries only the single
        // hot water target added next.
        ModeController.getInstance(ScheduleConfirmActivity.this, getCallback()).alTargets.clear();
        // This uses the first hot water device; the list must be non-empty, as it was when
        // checkHotwaterSchedule set maxModeCount to 1.
        ModeController.getInstance(this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.HotWater, alDevices.get(0).deviceId, DeviceCharacteristics.HotWaterState, DeviceState.On.getValue(), ModeSettings.None);
        // Cancelling the progress resets the count, stops observing ModeController and tells the
        // user the gateway did not respond.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                modeCount = -1;
                ModeController.getInstance(ScheduleConfirmActivity.this, getCallback()).getModeViewModel().deleteObserver(ScheduleConfirmActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, null);
                    }
                });
            }
        });
        // The observer is registered before the request is sent, so its result reaches update.
        ModeController.getInstance(this, getCallback()).getModeViewModel().addObserver(this);
        // The mode is named "Hot Water", the same name that checkHotwaterSchedule looks up with
        // Mode.isModeAvailable.
        ModeController.getInstance(this, getCallback()).addModeRequest("Hot Water", "Hot Water", ModeType.UserDefined, ModeState.InActive, "#D03438", 60, true);
    }

    private void startNextActivity() {
        // Cancelling resets the count and stops observing ScheduleController, so a late reply is
        // ignored.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                modeCount = -1;
                ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getModeViewModel().deleteObserver(ScheduleConfirmActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, null);
                    }
                });
            }
        });

        // The observer is registered before the fetch, and update removes it after the first
        // notification.
        ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getModeViewModel().addObserver(this);
        ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getSchedules(true);
    }

    private void checkHotwaterSchedule() {
        List<BBDevice> alDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue().intValue()));
        // With no hot water device, maxModeCount stays 0 and confirmation skips the hot water
        // step.
        if (alDevices != null && alDevices.size() > 0) {
            ArrayList<Schedule> alSchedules = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getScheduleList(ScheduleType.WeekDay, ModeID.HotWater);

            ArrayList<Schedule> alWeekEndSchedules = ScheduleController.getInstance(ScheduleConfirmActivity.this, getCallback()).getScheduleList(ScheduleType.WeekEnd, ModeID.HotWater);

            // A hot water schedule of either type, weekday or weekend, is enough.
            if ((alSchedules != null && alSchedules.size() > 0) || (alWeekEndSchedules != null && alWeekEndSchedules.size() > 0)) {
                // The step is needed only while no mode named "Hot Water" is stored; otherwise
                // maxModeCount stays 0.
                if (!Mode.isModeAvailable("Hot Water")) {
                    maxModeCount = 1;
                }
            }
        }
    }
}
