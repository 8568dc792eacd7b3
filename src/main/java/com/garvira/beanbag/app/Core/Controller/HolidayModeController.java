/*
 * Manages one hidden holiday mode and its single one-time schedule for the current gateway,
 * delegating the actual requests to the ModeController and ScheduleController singletons.
 * createHolidayMode requests the mode, with targets built from the local device list; addSchedule
 * then attaches a schedule to that mode, so it needs the mode already stored locally.
 * getHolidayMode reads the stored schedule back into the shared static view model and derives the
 * end date and time. deleteMode sends the schedule deletion before the mode deletion.
 */
package com.garvira.beanbag.app.Core.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.RecurrenceRange;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.ViewModel.HolidayModeViewModel;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class HolidayModeController extends BaseController {
    /**
     * Lazily created singleton, returned by getInstance.
     */
    private static HolidayModeController holidayModeController;
    /**
     * Static and replaced by each constructor call, so every instance reads and writes the same
     * view model.
     */
    private static HolidayModeViewModel holidayModeViewModel;
    private final static String DATE_FORMAT = "dd MMMM yyyy";

    /**
     * @param context
     * @param sessionExpireCallback
     */
    public HolidayModeController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
        holidayModeViewModel = new HolidayModeViewModel();
    }

    /***
     * Get Instance
     *
     * @param context
     * @param sessionExpireCallback
     * @return holidayModeController
     */
    public static HolidayModeController getInstance(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        // Only the first call's context and callback are kept; arguments passed to later calls are
        // ignored.
        if (holidayModeController != null) {
            return holidayModeController;
        } else {
            holidayModeController = new HolidayModeController(context, sessionExpireCallback);
        }
        return holidayModeController;
    }

    /***
     * Get View Model
     *
     * @return holidayModeViewModel
     */
    public HolidayModeViewModel getViewModel() {
        return holidayModeViewModel;
    }


    /**
     * Check mode for holiday period; creates the hidden holiday mode if it does not exist yet.
     *
     * @return true if the holiday mode already exists
     */
    public boolean createHolidayMode() {
        Mode mode = null;
        mode = Mode.getHolidayMode();
        // No locally stored holiday mode means creation is requested here and false is returned,
        // even though the request may still succeed later.
        if (mode == null) {
            ModeController modeController = ModeController.getInstance(mContext, mSessionExpireCallback);
            // alTargets belongs to the shared ModeController singleton, so it is cleared first to
            // keep targets left by earlier requests out of this one.
            modeController.alTargets.clear();
            for (BBDevice bbDevice : BBDevice.getBBDeviceList()) {
                // Thermostats get two TargetTemperature targets, one for Comfort and one for
                // Economy, with the same value; hot water devices get one HotWaterState target;
                // other device types add nothing.
                if (ServiceHeaderDTO.ServiceType.Thermostat.getValue() == bbDevice.deviceTypeId) {

                    ModeSettings comfortSetting = ModeSettings.Comfort;
                    modeController.addTarget(ServiceHeaderDTO.ServiceType.Thermostat, bbDevice.deviceId, DeviceCharacteristics.TargetTemperature, 5000, comfortSetting);
                    ModeSettings economySettings = ModeSettings.Economy;
                    modeController.addTarget(ServiceHeaderDTO.ServiceType.Thermostat, bbDevice.deviceId, DeviceCharacteristics.TargetTemperature, 5000, economySettings);

                } else if (ServiceHeaderDTO.ServiceType.HotWater.getValue() == bbDevice.deviceTypeId) {
                    modeController.addTarget(ServiceHeaderDTO.ServiceType.HotWater, bbDevice.deviceId, DeviceCharacteristics.HotWaterState, Constants.HOLIDAY_MODE_HOT_WATER_STATE.getValue(), ModeSettings.None);
                }
            }

            // The gateway MAC id in the name ties the mode to the current gateway, and the same
            // string is passed as both name arguments.
            String modeName = "Holiday_" + BBApplication.getCurrentGateway().gatewayMacId;
            modeController.addModeRequest(modeName, modeName, ModeType.Hidden, ModeState.InActive, BBColors.Red.getColorValue(), 60, false);
            return false;
        } else {
            return true;
        }
    }

    /***
     * This method used for add Schedule for Holiday Mode.
     *
     * @param startDate
     * @param startHour
     * @param startMin
     * @param duration
     */
    public void addSchedule(long startDate, int startHour, int startMin, int duration) {
        ScheduleController scheduleController = ScheduleController.getInstance(mContext, mSessionExpireCallback);
        Schedule schedule = Schedule.getHolidaySchedule();

        ArrayList<Schedule> listAddSchedule = new ArrayList<Schedule>();

        // With no stored holiday schedule a new one is built and sent as an add; otherwise the
        // stored object is edited in place and sent as an update.
        if (schedule == null) {  // Add
            schedule = new Schedule();
            schedule.duration = duration;
            schedule.hour = startHour;
            schedule.min = startMin;
            schedule.isDeleted = false;
            schedule.level = 100;
            RecurrenceRange recurrenceRange = new RecurrenceRange();
            recurrenceRange.occurrence = 0;
            // The caller passes milliseconds and the schedule stores seconds, e.g.
            // 1,700,000,000,000 ms becomes 1,700,000,000; getHolidayMode multiplies back by 1000.
            recurrenceRange.startDate = startDate / 1000;
            recurrenceRange.endDate = 0;
            schedule.recurrenceRange = recurrenceRange;
            schedule.recurrenceType = ScheduleRecurrenceType.OneTime.getValue();
            // Mode.getHolidayMode() must return a stored mode here, so createHolidayMode's mode
            // has to exist locally before a schedule is first added.
            schedule.listTarget = scheduleController.getScheduleTarget(Mode.getHolidayMode().modeId, ModeSettings.Comfort.getValue());
            schedule.scheduleName = "";
            listAddSchedule.add(schedule);

            ArrayList<Schedule> scheduleDummyUpdate = new ArrayList<Schedule>();
            ArrayList<Integer> deleteSchedules = new ArrayList<Integer>();
            boolean modeDeleted = false;
            // updateSchedule takes added schedules, updated schedules, deleted ids and a
            // mode-deleted flag; only the add list is filled here.
            scheduleController.updateSchedule(listAddSchedule, scheduleDummyUpdate, deleteSchedules, modeDeleted);
        } else {  //update
            schedule.duration = duration;
            schedule.hour = startHour;
            schedule.min = startMin;
            // Only the time fields and start date change; level, recurrence, targets and name keep
            // their stored values.
            schedule.recurrenceRange.startDate = startDate / 1000;
            listAddSchedule.add(schedule);
            ArrayList<Schedule> scheduleDummy = new ArrayList<Schedule>();
            ArrayList<Integer> deleteSchedules = new ArrayList<Integer>();
            boolean modeDeleted = false;
            // The same call as for adding, but with the schedule placed in the update list slot.
            scheduleController.updateSchedule(scheduleDummy, listAddSchedule, deleteSchedules, modeDeleted);
        }
    }

    /***
     * This method used for delete schedule.
     */
    public void deleteSchedule() {
        ScheduleController scheduleController = ScheduleController.getInstance(mContext, mSessionExpireCallback);
        Schedule schedule = scheduleController.getHolidaySchedule();
        // Without a holiday schedule no request is sent.
        if (schedule != null) {
            ArrayList<Schedule> scheduleDummyAdd = new ArrayList<Schedule>();
            ArrayList<Schedule> scheduleDummyUpdate = new ArrayList<Schedule>();
            ArrayList<Integer> deleteSchedules = new ArrayList<Integer>();
            // Deletion is requested by id alone, with both schedule lists left empty.
            deleteSchedules.add(schedule.scheduleId);
            boolean modeDeleted = false;
            scheduleController.updateSchedule(scheduleDummyAdd, scheduleDummyUpdate, deleteSchedules, modeDeleted);
        }
    }

    /***
     * This method used for delete Schedule and Mode.
     */
    public void deleteMode() {
        // The schedule deletion is issued first so that no schedule is left pointing at the mode
        // being deleted.
        deleteSchedule();
        Mode modelObj = Mode.getHolidayMode();
        // Without a stored holiday mode only the schedule deletion runs.
        if (modelObj != null) {
            ModeController modeController = ModeController.getInstance(mContext, mSessionExpireCallback);
            modeController.deleteMode(modelObj.modeId);
        }
    }


    /***
     * Get Holiday Mode
     *
     * @param context
     * @return status
     */
    public boolean getHolidayMode(Context context) {
        // Fills the view model from the stored schedule and returns whether one exists; with none,
        // only holidayModeActive is reset and the other fields keep their previous values.
        Schedule scheduleObj = Schedule.getHolidaySchedule();
        if (scheduleObj == null) {
            holidayModeViewModel.viewModel.holidayModeActive = false;
            return false;
        } else {
            holidayModeViewModel.viewModel.holidayModeActive = true;

            // Stored seconds are turned back into milliseconds; the 1000L literal keeps the
            // product in long arithmetic.
            long startDateLong = scheduleObj.recurrenceRange.startDate * 1000L;

            // GMT is used for both start and end calendars, so the dates shown follow GMT rather
            // than the device's zone.
            Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            startCal.setTimeInMillis(startDateLong);

            holidayModeViewModel.viewModel.startTimeInMills = startDateLong;

            String startDate = StringUtility.getDateToString(startCal,context);
            holidayModeViewModel.viewModel.startDate = startDate;
            holidayModeViewModel.viewModel.startHour = scheduleObj.hour;
            holidayModeViewModel.viewModel.startMin = scheduleObj.min;

            // start date plus start time of day and duration, all in minutes
            long endDateLong = startDateLong + ((scheduleObj.hour * 60) + scheduleObj.min + scheduleObj.duration) * 60L * 1000L;
            // The end instant is the start date plus the start time of day plus the duration, all
            // in minutes, so a holiday can run past several days.
            Calendar endcal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            endcal.setTimeInMillis(endDateLong);

            // EndDate
            holidayModeViewModel.viewModel.endTimeInMIlls = endDateLong;
            String endDate = StringUtility.getDateToString(endcal,context);
            holidayModeViewModel.viewModel.endDate = endDate;

            // The minute total wraps at 1440 to get a time of day: hour 22, min 30, duration 180
            // gives 1320 + 30 + 180 = 1530, 1530 % 1440 = 90, so endHour 1 and endMin 30, while
            // the end date moves on by a day.
            int endHour = (int) (((scheduleObj.hour * 60) + scheduleObj.min + scheduleObj.duration) % 1440L / 60L);

            int endMin = (int) (((scheduleObj.hour * 60) + scheduleObj.min + scheduleObj.duration) % 1440L % 60L);

            holidayModeViewModel.viewModel.endHour = endHour;
            holidayModeViewModel.viewModel.endMin = endMin;

            return true;
        }
    }


    /***
     * Is holiday Mode available.
     *
     * @return status
     */
    public boolean checkHolidayMode() {
        Schedule scheduleObj = null;
        // Only checks that a holiday schedule is stored locally; unlike getHolidayMode it leaves
        // the view model unchanged.
        scheduleObj = Schedule.getHolidaySchedule();
        if (scheduleObj == null)
            return false;
        else
            return true;
    }

    /***
     * check availability
     * @return true if the holiday schedule is among the active schedules
     */
    public boolean checkHolidayScheduleInActiveSchedules() {
        // Whether the schedule is running is decided by ActiveSchedule, not by the stored schedule
        // checked in checkHolidayMode.
        return ActiveSchedule.checkIfHolidayScheduleIsActive();
    }

    /**
     * Gateway errors reported to this controller are ignored.
     */
    @Override
    protected void onGatewayError(long gatewayId, int errorCode, JSONObject jsonObject, String message) {

    }
}
