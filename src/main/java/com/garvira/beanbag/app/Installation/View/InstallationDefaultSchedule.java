/*
 * Runs the last installation step, which gives a newly set up gateway its default modes and
 * weekday and weekend schedules while only a progress screen is shown. It fetches and caches the
 * gateway's logical devices, builds fixed schedules and hands them to ScheduleController, then
 * refreshes the stored modes from ModeController. Mode creation then runs as a chain through
 * update(): each request registers this activity as an observer, each notification unregisters it
 * and starts the next step, and modeCount records how far the chain has got. After the last mode
 * the schedules are pushed and synced to devices, the gateway is put in commissioned mode, and a
 * success dialog leads home. Any failure shows a Retry/Quit dialog, and Retry restarts from the
 * device fetch.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.EventIdSchedule;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceController;
import com.garvira.beanbag.app.User.Controller.InstallationArchiveController;
import com.garvira.beanbag.app.User.Model.GatewayInfo;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements Observer so the ModeController and ScheduleController view models can report each
 * finished asynchronous request back to update().
 */
public class InstallationDefaultSchedule extends BaseActivity implements Observer {

    private static final String LOG_TAG = InstallationDefaultSchedule.class.getSimpleName();

    /**
     * Scratch start of the schedule block being built, in minutes after midnight. Each block in
     * the prepare methods assigns this and then reads it back through the getter, so the value
     * matters only between those two steps.
     */
    private int startTimeInMin;

    /**
     * Scratch end of the schedule block being built, set and read back in the same way as
     * startTimeInMin.
     */
    private int endTimeInMin;

    /**
     * Thermostat devices loaded in createSleepMode and reused by createAwayMode and
     * createRelaxMode, so the sleep step must run before them.
     */
    private List<BBDevice> alHeatingDevices;

    /**
     * Hot-water devices read from the DB in setUpDefaultData. Only the first one gets a target in
     * createHotWaterMode.
     */
    private List<BBDevice> alHotWaterDevice;

    private boolean isHotWaterAvailable = false;

    /**
     * Number of modes to create: 4 when hot water exists (sleep, away, relax, hot water),
     * otherwise 3. update() compares modeCount against it to decide when mode creation is
     * finished.
     */
    private int maxModeCount;

    /**
     * Day flags indexed 0 to 6. setUpDefaultData marks indices 0–4 here and 5–6 in weekEndDays, so
     * the two arrays never overlap.
     */
    private boolean[] weekDays = new boolean[7];

    private boolean[] weekEndDays = new boolean[7];

    /**
     * Every default Schedule built by the prepare methods, appended with the weekday blocks first
     * and then the weekend blocks.
     */
    private ArrayList<Schedule> alSchedule = new ArrayList<>();

    /**
     * Per-mode schedule lists handed to saveScheduleList. The prepare methods replace them with
     * new lists on each run, so a retry starts them empty again. There is no weekend away list.
     */
    ArrayList alSleepListWeekday = new ArrayList();
    ArrayList alAwayListWeekday = new ArrayList();
    ArrayList alRelaxListWeekday = new ArrayList();
    ArrayList alHotwaterListWeekday = new ArrayList();
    ArrayList alSleepListWeekend = new ArrayList();
    ArrayList alRelaxListWeekend = new ArrayList();
    ArrayList alHotwaterListWeekend = new ArrayList();

    /**
     * Progress of the mode chain. -1 means not started, and 1 to maxModeCount is the mode last
     * requested (1 sleep, 2 away, 3 relax, 4 hot water). Anything higher means the modes are done
     * and schedules are being pushed. An error or a cancel resets it to -1, so Retry begins again
     * with sleep.
     */
    private int modeCount = -1;

    private boolean scheduleSyncRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the generic progress layout, restyled with a white background, heading-coloured
        // text and an orange tick image. The flow starts at once with the device fetch.
        setContentView(R.layout.activity_progress);
        findViewById(R.id.ll_main).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.tv_progress)).setTextColor(getResources().getColor(R.color.text_color_heading));
        ((ImageView) findViewById(R.id.iv_complete)).setImageDrawable(getResources().getDrawable(R.drawable.tick_in_round_orange));
        hideActionBar();
        getAllBBDevices();
    }

    private void showErrorToRetry(final String errorMessage) {
        // Posted to the UI thread so network callbacks can call it directly. Progress and its text
        // are hidden while the dialog is shown, and the final false is passed to showAlert with
        // the two buttons.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                findViewById(R.id.tv_progress).setVisibility(View.GONE);
                showAlert(null, errorMessage, getString(R.string.action_retry), getString(R.string.action_quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry restores the progress text and restarts the whole flow from the
                        // device fetch. The schedules and modes are then rebuilt.
                        findViewById(R.id.tv_progress).setVisibility(View.VISIBLE);
                        getAllBBDevices();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit opens HomeActivity as a fresh task and marks the gateway as not
                        // reachable remotely before finishing.
                        Intent intent = new Intent(InstallationDefaultSchedule.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        BBApplication.currentGatewayAccessibleRemotely = false;
                        finish();
                    }
                }, null, false);
            }
        });
    }

    /**
     * First network step. It fetches all logical devices with identifier 0, caches each one in the
     * DB and continues to setUpDefaultData, which reads those cached devices back by type.
     */
    private void getAllBBDevices() {
        showProgress();
        CreateBeanbagDeviceController.getInstance(this, getCallback()).fetchAllLogicalDevices(0L, new ICallback() {
            @Override
            public void onSuccess(long identifier, Object object) {

                // Gson round trip that turns the untyped response object into a typed BBDevice
                // array.
                Gson gsonObject = StringUtility.getGson();
                String jsonString = gsonObject.toJson(object);
                BBDevice[] bbDevice = gsonObject.fromJson(jsonString, BBDevice[].class);
                ArrayList<BBDevice> alBBDevice = new ArrayList<>(Arrays.asList(bbDevice));
                // Devices are saved only when the response identifier equals the current gateway's
                // MAC id. A response carrying any other identifier shows the not-working retry
                // dialog instead.
                if (alBBDevice.size() >= 0 && identifier == BBApplication.get().getGatewayMacId()) {
                    for (BBDevice obj : alBBDevice) {
                        BBDevice.saveBBDeviceInDB(identifier, obj);
                    }
                    setUpDefaultData();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorToRetry(getString(R.string.dear_not_working));
                        }
                    });
                }
            }

            @Override
            public void onFailure(long identifier, int errorCode, final String errorMessage, JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorToRetry(errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Hot-water availability decides both maxModeCount and whether hot-water schedules are built,
     * so it is computed before the prepare methods run. The schedules are handed over first, and
     * saveModes then starts the asynchronous mode chain.
     */
    private void setUpDefaultData() {
        alHotWaterDevice = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        isHotWaterAvailable = alHotWaterDevice != null && alHotWaterDevice.size() > 0;
        maxModeCount = isHotWaterAvailable ? 4 : 3;
        // For i = 0..4, weekDays gets true and weekEndDays gets false. For i = 5 and 6 it is the
        // reverse.
        for (int i = 0; i < 7; i++) {
            weekDays[i] = i < 5;
            weekEndDays[i] = i > 4;
        }
        // The flag arrays are stored in ActionContext under their ScheduleType keys.
        ActionContext.putValue(ScheduleType.WeekDay, weekDays, this);
        ActionContext.putValue(ScheduleType.WeekEnd, weekEndDays, this);
        prepareScheduleDataForWeekday();
        prepareScheduleDataForWeekend();
        saveSchedule();
        saveModes();
    }

    private void saveModes() {

        // Replaces the stored modes with the controller's current list. It then asks
        // ScheduleController for schedules while this activity observes its mode view model. That
        // notification enters update() with modeCount -1 and starts sleep-mode creation.
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getAllModes(0, new ICallback() {
            @Override
            public void onSuccess(long identifier, Object object) {
                Gson gsonObject = StringUtility.getGson();
                String jsonString = gsonObject.toJson(object);
                Mode[] modes = gsonObject.fromJson(jsonString, Mode[].class);
                ArrayList<Mode> alModes = new ArrayList<>(Arrays.asList(modes));
                // Stored modes are wiped first, so the Mode.getMode lookups in the create methods
                // see only what this response returned.
                Mode.deleteAllModesByGatewayId();
                for (Mode modeObject : alModes) {
                    modeObject.saveToDB();
                    for (ModeTarget mt : modeObject.targets) {
                        // Each target is linked to its parent mode, and its characteristic object
                        // is stored as a JSON string before saving.
                        mt.modeId = modeObject.modeId;
                        mt.parameters = gsonObject.toJson(mt.objectBBCharacteristic);
                        mt.saveToDB();
                    }
                }
                // Registered before getSchedules is called, so the completion notification reaches
                // update().
                ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(InstallationDefaultSchedule.this);
                ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).getSchedules(true);
            }

            @Override
            public void onFailure(long identifier, int errorType, final String errorMessage, JSONObject errorDetails) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorToRetry(errorMessage);
                    }
                });

            }
        });
    }

    @Override
    public void update(final Observable observable, final Object errorMessage) {
        // Removed from both view models because the previous step may have registered on either
        // one. Each next step re-registers, so only the step just requested can advance the chain.
        ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().deleteObserver(InstallationDefaultSchedule.this);
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().deleteObserver(InstallationDefaultSchedule.this);
        ModeViewModel modeViewModel = (ModeViewModel) observable;
        switch (modeViewModel.status) {
            case Success:
                BBLogger.debug(LOG_TAG, "Mode count: " + modeCount + ", max mode count: " + maxModeCount);
                if (modeCount == -1) {
                    modeCount = 1;
                    BBLogger.debug(LOG_TAG, "Creating sleep mode");
                    createSleepMode();
                } else {
                    modeCount++;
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
                        // Past the last mode, a String equal to the Schedule service type value,
                        // "_", and the OnUpdateScheduleData value means the schedules were
                        // applied. They are then synced to the devices and the gateway is
                        // commissioned. Any other String takes neither branch.
                        if (errorMessage instanceof String) {
                            if (((String) errorMessage).equals(ServiceHeaderDTO.ServiceType.Schedule.getValue() +
                                    "_" + EventIdSchedule.OnUpdateScheduleData.getValue())) {
                                ScheduleController.getInstance(this, getCallback()).syncSchedulesInDevices();
                                setGatewayInCommissionedMode();
                            }
                        } else {
                            // A non-String argument leads to pushing every stored schedule with
                            // its targets as updates. The activity re-observes the schedule view
                            // model first, so the next notification returns here with modeCount
                            // one higher.
                            ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(this);
                            ArrayList<Schedule> alScheduleList = ScheduleController.getInstance(this, getCallback()).getAllSchedulesListWithTarget();
                            ScheduleController.getInstance(this, getCallback()).updateSchedule(alScheduleList, new ArrayList<Schedule>(), new ArrayList(), true);
                        }
                    }
                }
                break;
            case Error:
                // Runs on the UI thread. modeCount is reset so Retry rebuilds every mode from
                // sleep, and the argument is cast to String for the message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        modeCount = -1;
                        showErrorToRetry(((String) errorMessage));
                    }
                });
                break;
        }
    }

    private void setGatewayInCommissionedMode() {
        // Final step, which asks the gateway to enter commissioned mode. Success swaps the
        // progress text for the tick image and shows the installed dialog, whose OK leads to
        // goToHome. Failure shows the retry dialog.
        IActionCallback mCallback = new IActionCallback() {
            @Override
            public void onSuccess(Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        findViewById(R.id.iv_complete).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_progress).setVisibility(View.GONE);
                        showAlert(getString(R.string.beanbag_successfully_installed), Html.fromHtml(getString(R.string.beanbag_successfully_msg)).toString(),
                                getString(R.string.action_ok), "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goToHome();
                                    }
                                }, null, null, false);
                    }
                });
            }

            @Override
            public void onFailure(int actionStatus, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showErrorToRetry(errorMessage);
                    }
                });
            }
        };
        new CommissioningController(getApplicationContext(), getCallback()).setGatewayInCommissionedMode(
                mCallback);
    }

    private void goToHome() {
        // Closes the installation archive record if ActionContext holds one. Status and sync
        // status are set to 0, the action id is copied if present, and the end time is stored as
        // milliseconds divided by 1000, i.e. epoch seconds.
        if (ActionContext.contains("installationArchiveDTO", this)) {
            GatewayInfo archiveDBObj = (GatewayInfo) ActionContext.getValue("installationArchiveDTO", this);
            if (archiveDBObj != null) {
                archiveDBObj.setStatusCode(0);
                if (ActionContext.contains("actionId", this)) {
                    archiveDBObj.setActionId((Integer) ActionContext.getValue("actionId", this));
                }
                archiveDBObj.setInstallationEndTime((new Date()).getTime() / 1000);
                archiveDBObj.setSyncStatus(0);
                archiveDBObj.saveToDB();
            }
        }

        // Archives are uploaded only when a connection is available. Otherwise the saved record
        // keeps sync status 0.
        if (StringUtility.isConnectingToInternet(this)) {
            InstallationArchiveController.addInstallationArchivesToBO(this, getCallback(), null);
        }

        // Gateway data held for installation is cleared, and remote connection is allowed again,
        // before home opens.
        clearGatewayDBData();

        BBApplication.get()
                .setRemoteConnectionAllowed(true);

        Intent intent = new Intent(this, HomeActivity.class);
        // These flags clear the task, so Back cannot return into installation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void createSleepMode() {
        // First mode of the chain. If the progress dialog is cancelled, this activity unregisters
        // from the mode view model, resets modeCount and shows the gateway-not-responding retry
        // dialog.
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().deleteObserver(InstallationDefaultSchedule.this);
                modeCount = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorToRetry(getString(R.string.ERROR_GW_NOT_RESPONDING));
                    }
                });
            }
        });
        // Thermostats are loaded here, and the away and relax steps reuse this list.
        alHeatingDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
        // ModeController is a shared instance whose target list persists between requests. It is
        // cleared so the previous mode's targets are not sent with this one.
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).alTargets.clear();

        for (BBDevice tDevice : alHeatingDevices) {
            // Each thermostat gets a Comfort and an Economy target temperature. The raw values
            // 14000 and 12000 are passed as given.
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.Thermostat, tDevice.deviceId, DeviceCharacteristics.TargetTemperature, 14000, ModeSettings.Comfort);
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.Thermostat, tDevice.deviceId, DeviceCharacteristics.TargetTemperature, 12000, ModeSettings.Economy);
        }

        // Registered before the request, so the controller's completion reaches update().
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(this);
        // The mode is updated if saveModes stored a Sleep mode from the gateway, and added
        // otherwise. The away and relax steps follow the same pattern.
        if (Mode.getMode(ModeID.Sleep.getValue()) != null) {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).updateModeRequest(ModeID.Sleep.getValue(), ModeID.Sleep.toString(),
                    getString(R.string.sleep_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.SkyBlue.getColorValue(),
                    60, true);
        } else {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addModeRequest(ModeID.Sleep.getValue(), ModeID.Sleep.toString(),
                    getString(R.string.sleep_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.SkyBlue.getColorValue(),
                    60, true);
        }
    }

    private void createAwayMode() {
        // Second mode (modeCount 2). It uses Away, targets of 10000 and 8000 and the Mustard
        // colour, and relies on alHeatingDevices from createSleepMode.
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).alTargets.clear();

        for (BBDevice tDevice : alHeatingDevices) {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.Thermostat, tDevice.deviceId, DeviceCharacteristics.TargetTemperature, 10000, ModeSettings.Comfort);
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.Thermostat, tDevice.deviceId, DeviceCharacteristics.TargetTemperature, 8000, ModeSettings.Economy);
        }

        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(this);
        if (Mode.getMode(ModeID.Away.getValue()) != null) {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).updateModeRequest(ModeID.Away.getValue(), ModeID.Away.toString(),
                    getString(R.string.away_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Mustard.getColorValue(), 60, true);
        } else {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addModeRequest(ModeID.Away.getValue(), ModeID.Away.toString(),
                    getString(R.string.away_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Mustard.getColorValue(), 60, true);
        }
    }

    private void createRelaxMode() {
        // Third mode (modeCount 3). It uses Relax, targets of 21000 and 17000 and the Orange
        // colour, and follows the same add-or-update pattern.
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).alTargets.clear();

        for (BBDevice tDevice : alHeatingDevices) {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.Thermostat, tDevice.deviceId, DeviceCharacteristics.TargetTemperature, 21000, ModeSettings.Comfort);
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.Thermostat, tDevice.deviceId, DeviceCharacteristics.TargetTemperature, 17000, ModeSettings.Economy);
        }

        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(this);
        if (Mode.getMode(ModeID.Relax.getValue()) != null) {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).updateModeRequest(ModeID.Relax.getValue(), ModeID.Relax.toString(),
                    getString(R.string.relax_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Orange.getColorValue(), 60, true);
        } else {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addModeRequest(ModeID.Relax.getValue(), ModeID.Relax.toString(),
                    getString(R.string.relax_mode_desc), ModeType.SystemDefined, ModeState.InActive, BBColors.Orange.getColorValue(), 60, true);
        }
    }

    private void createHotWaterMode() {
        // Fourth mode, reached only when maxModeCount is 4, which requires a non-empty hot-water
        // list, so get(0) has an element. Only the first hot-water device gets a target, set to
        // On.
        ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).alTargets.clear();
        // The mode is looked up by the name "Hot Water", which is also passed as its id. If it
        // already exists, no mode request is made. The schedule push starts here instead, observed
        // on ScheduleController, and the next notification takes update()'s past-the-last-mode
        // branch.
        if (!Mode.isModeAvailable("Hot Water")) {
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addTarget(ServiceHeaderDTO.ServiceType.HotWater, alHotWaterDevice.get(0).deviceId, DeviceCharacteristics.HotWaterState, DeviceState.On.getValue(), ModeSettings.None);
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(this);
            ModeController.getInstance(InstallationDefaultSchedule.this, getCallback()).addModeRequest("Hot Water", "Hot Water",
                    ModeType.UserDefined, ModeState.InActive, BBColors.Red.getColorValue(), 60, true);
        } else {
            ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).getModeViewModel().addObserver(this);
            ArrayList<Schedule> alScheduleList = ScheduleController.getInstance(this, getCallback()).getAllSchedulesListWithTarget();
            ScheduleController.getInstance(this, getCallback()).updateSchedule(alScheduleList, new ArrayList<Schedule>(), new ArrayList(), true);
        }
    }

    public int getStartTimeInMin() {
        // Read back by the prepare methods right after each assignment of startTimeInMin.
        return startTimeInMin;
    }

    /**
     * Weekday default, in minutes after midnight. Sleep runs 1320→360 (22:00 to 06:00, crossing
     * midnight, so start > end), relax 360→480, away 480→1020, and relax 1020→1320. Together these
     * cover the whole day with no gaps. Hot water, when available, runs 360→420 inside the first
     * relax block.
     */
    private void prepareScheduleDataForWeekday() {
        // Setting Schedule For Week Day
        alSleepListWeekday = new ArrayList();
        alAwayListWeekday = new ArrayList();
        alRelaxListWeekday = new ArrayList();
        alHotwaterListWeekday = new ArrayList();

        // sleep mode at night
        Schedule sleepScheduleForWeekdays = new Schedule();
        startTimeInMin = 1320;
        endTimeInMin = 360;
        sleepScheduleForWeekdays.setStartTimeInMin(getStartTimeInMin());
        sleepScheduleForWeekdays.setEndTimeInMin(getEndTimeMin());
        sleepScheduleForWeekdays.setScheduleType(ScheduleType.WeekDay);
        sleepScheduleForWeekdays.setModeID(ModeID.Sleep);
        alSleepListWeekday.add(sleepScheduleForWeekdays);

        // Relax Mode from sleep to away
        Schedule relaxScheduleForWeekdays1 = new Schedule();
        startTimeInMin = 360;
        endTimeInMin = 480;
        relaxScheduleForWeekdays1.setStartTimeInMin(getStartTimeInMin());
        relaxScheduleForWeekdays1.setEndTimeInMin(getEndTimeMin());
        relaxScheduleForWeekdays1.setScheduleType(ScheduleType.WeekDay);
        relaxScheduleForWeekdays1.setModeID(ModeID.Relax);
        alRelaxListWeekday.add(relaxScheduleForWeekdays1);

        // Hot water Mode from sleep to away
        Schedule hotWaterScheduleForWeekdays1 = new Schedule();
        // The Schedule object is always created, but it is filled and listed only when hot water
        // exists.
        if (isHotWaterAvailable) {
            startTimeInMin = 360;
            endTimeInMin = 420;
            hotWaterScheduleForWeekdays1.setStartTimeInMin(getStartTimeInMin());
            hotWaterScheduleForWeekdays1.setEndTimeInMin(getEndTimeMin());
            hotWaterScheduleForWeekdays1.setScheduleType(ScheduleType.WeekDay);
            hotWaterScheduleForWeekdays1.setModeID(ModeID.HotWater);
            alHotwaterListWeekday.add(hotWaterScheduleForWeekdays1);
        }

        // away mode at daytime
        Schedule awayScheduleForWeekdays = new Schedule();
        startTimeInMin = 480;
        endTimeInMin = 1020;
        awayScheduleForWeekdays.setStartTimeInMin(getStartTimeInMin());
        awayScheduleForWeekdays.setEndTimeInMin(getEndTimeMin());
        awayScheduleForWeekdays.setScheduleType(ScheduleType.WeekDay);
        awayScheduleForWeekdays.setModeID(ModeID.Away);
        alAwayListWeekday.add(awayScheduleForWeekdays);

        // Relax Mode from day to sleep
        Schedule relaxScheduleForWeekdays2 = new Schedule();
        startTimeInMin = 1020;
        endTimeInMin = 1320;
        relaxScheduleForWeekdays2.setStartTimeInMin(getStartTimeInMin());
        relaxScheduleForWeekdays2.setEndTimeInMin(getEndTimeMin());
        relaxScheduleForWeekdays2.setScheduleType(ScheduleType.WeekDay);
        relaxScheduleForWeekdays2.setModeID(ModeID.Relax);
        alRelaxListWeekday.add(relaxScheduleForWeekdays2);

        // The combined list runs in start-time order from 06:00, with the overnight sleep block
        // last.
        alSchedule.add(relaxScheduleForWeekdays1);
        if (isHotWaterAvailable) {
            alSchedule.add(hotWaterScheduleForWeekdays1);
        }
        alSchedule.add(awayScheduleForWeekdays);
        alSchedule.add(relaxScheduleForWeekdays2);
        alSchedule.add(sleepScheduleForWeekdays);
    }

    /**
     * Weekend default. Sleep runs 1380→420 (23:00 to 07:00, across midnight), and relax covers the
     * rest of the day, 420→1380. Hot water, when available, runs 420→480 at the start of that
     * relax block. There is no away block on weekends.
     */
    private void prepareScheduleDataForWeekend() {
        // Setting Schedule For Week End
        alSleepListWeekend = new ArrayList();
        alRelaxListWeekend = new ArrayList();
        alHotwaterListWeekend = new ArrayList();

        // sleep mode at night
        Schedule sleepScheduleForWeekend = new Schedule();

        // Start is greater than end because this block spans midnight, like the weekday sleep
        // block.
        startTimeInMin = 1380;
        endTimeInMin = 420;
        sleepScheduleForWeekend.setStartTimeInMin(getStartTimeInMin());
        sleepScheduleForWeekend.setEndTimeInMin(getEndTimeMin());

        sleepScheduleForWeekend.setScheduleType(ScheduleType.WeekEnd);
        sleepScheduleForWeekend.setModeID(ModeID.Sleep);
        alSleepListWeekend.add(sleepScheduleForWeekend);

        // Relax Mode for the whole day between sleeps
        Schedule relaxScheduleForWeekend1 = new Schedule();
        startTimeInMin = 420;
        endTimeInMin = 1380;
        relaxScheduleForWeekend1.setStartTimeInMin(getStartTimeInMin());
        relaxScheduleForWeekend1.setEndTimeInMin(getEndTimeMin());
        relaxScheduleForWeekend1.setScheduleType(ScheduleType.WeekEnd);
        relaxScheduleForWeekend1.setModeID(ModeID.Relax);
        alRelaxListWeekend.add(relaxScheduleForWeekend1);

        // Hot Water Mode right after sleep
        Schedule hotWaterScheduleForWeekend = new Schedule();
        if (isHotWaterAvailable) {
            startTimeInMin = 420;
            endTimeInMin = 480;
            hotWaterScheduleForWeekend.setStartTimeInMin(getStartTimeInMin());
            hotWaterScheduleForWeekend.setEndTimeInMin(getEndTimeMin());
            hotWaterScheduleForWeekend.setScheduleType(ScheduleType.WeekEnd);
            hotWaterScheduleForWeekend.setModeID(ModeID.HotWater);
            alHotwaterListWeekend.add(hotWaterScheduleForWeekend);
        }

        alSchedule.add(relaxScheduleForWeekend1);
        if (isHotWaterAvailable) {
            alSchedule.add(hotWaterScheduleForWeekend);
        }
        alSchedule.add(sleepScheduleForWeekend);
    }

    /**
     * Hands each mode list to ScheduleController under its day type and mode. Hot-water lists are
     * skipped when there is no hot water. It is called before saveModes, so the schedules are in
     * place before the mode chain and the later getAllSchedulesListWithTarget reads.
     */
    public void saveSchedule() {
        ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alSleepListWeekday, ScheduleType.WeekDay, ModeID.Sleep);
        ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alRelaxListWeekday, ScheduleType.WeekDay, ModeID.Relax);
        ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alAwayListWeekday, ScheduleType.WeekDay, ModeID.Away);
        if (isHotWaterAvailable) {
            ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alHotwaterListWeekday, ScheduleType.WeekDay, ModeID.HotWater);
        }
        ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alSleepListWeekend, ScheduleType.WeekEnd, ModeID.Sleep);
        ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alRelaxListWeekend, ScheduleType.WeekEnd, ModeID.Relax);
        if (isHotWaterAvailable) {
            ScheduleController.getInstance(InstallationDefaultSchedule.this, getCallback()).saveScheduleList(alHotwaterListWeekend, ScheduleType.WeekEnd, ModeID.HotWater);
        }
    }

    public int getEndTimeMin() {
        // Read back by the prepare methods right after each assignment of endTimeInMin.
        return endTimeInMin;
    }
}
