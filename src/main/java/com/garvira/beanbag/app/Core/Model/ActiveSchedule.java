/*
 * Stores, per gateway, the schedules the gateway reports as active, and works out how long each
 * stays in force on the gateway's clock. Gateway time is kept as a UTC reading plus the device
 * time at which it was taken, so the current gateway time is extrapolated from the device clock.
 * Time left comes from the reported end time when present. Otherwise it is built from the linked
 * schedule's boundaries, chained across the matching schedules that follow, and capped at a day.
 * The result is cached with its compute time, saveToDB refreshes it, and the static queries filter
 * and order rows by schedule level.
 */
package com.garvira.beanbag.app.Core.Model;

import android.support.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.StringUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Table(name = ActiveSchedule.TABLE_NAME, id = "_id")
public class ActiveSchedule extends Model implements Comparable<ActiveSchedule>, Serializable {
    private static final String LOG_TAG = ActiveSchedule.class.getSimpleName();

    public static final String TABLE_NAME = "ActiveSchedule";
    private static final String COL_ID = "ScheduleId";
    private static final String COL_OVERRIDE_TYPE = "IsOverridden";
    private static final String COL_OVERRIDE_TRIGGER_TYPE = "OverrideTriggerType";
    private static final String COL_START_TIME = "StartTime";
    private static final String COL_END_TIME = "EndTime";
    private static final String COL_TIME_LEFT_IN_MILLIS = "TimeLeftInMillis";
    private static final String COL_GW_TIME = "GatewayTime";
    private static final String COL_APP_TIME = "AppTime";
    private static final String COL_TIME_LEFT_UPDATED_ON = "TimeLeftUpdatedOn";
    private static final String COL_GATEWAY_ID = "gatewayId";
    private static final String COL_SCHEDULE_FAILED_BUSINESS_OBJECT = "FailedBusinessObject";
    private static final String mDateFormat = "yyyy-MM-dd HH:mm:ss";

    @Column(name = COL_ID, notNull = true) // ID
    @Expose
    @SerializedName("SI")
    private int scheduleId;
    @Column(name = COL_GATEWAY_ID) // Gateway ID
    private int gatewayId;
    @Column(name = COL_OVERRIDE_TYPE) // Is Overridden
    @Expose
    @SerializedName("IO")
    private boolean isOverridden;

    @Column(name = COL_OVERRIDE_TRIGGER_TYPE, notNull = true)
    @Expose
    @SerializedName("OT")
    private int overrideTriggerType;

    @Column(name = COL_START_TIME)
    @Expose
    @SerializedName("ST")
    private long startTime;

    @Column(name = COL_END_TIME)
    @Expose
    @SerializedName("ET")
    private long endTime;

    /**
     * Time left as last computed by updateTimeLeftInMillis. Together with timeLeftUpdatedOn it
     * forms the cache read by getTimeLeftInMillis, and both are zero when no value applies.
     */
    @Column(name = COL_TIME_LEFT_IN_MILLIS)
    private long timeLeftInMillis;

    @Column(name = COL_TIME_LEFT_UPDATED_ON)
    private long timeLeftUpdatedOn;

    /**
     * setGatewayUTCTimeInMillis updates this field and appTimeInMillis together, so extrapolation
     * always starts from the newest reading.
     */
    @Column(name = COL_GW_TIME)
    private long gatewayUTCTimeInMillis;            // Gateway UTC time

    /**
     * Example: the gateway reported 1,000,000 and this field is 5,000,000. At device time
     * 5,030,000 the current gateway UTC time is then 1,030,000.
     */
    @Column(name = COL_APP_TIME)
    private long appTimeInMillis = System.currentTimeMillis(); // Application Time corresponding to the gateway time

    //Failed business object Ids
    @Column(name = COL_SCHEDULE_FAILED_BUSINESS_OBJECT)
    @Expose
    private String strFailedBusinessObjectIDs = "";

    @Expose
    @SerializedName("FBO")
    private List<String> failedBusinessObjectIDs = new ArrayList<String>();

    /**
     * Loaded lazily by getSchedule and cached here. saveToDB clears it so that the next
     * getSchedule call reads it again.
     */
    private Schedule schedule = null;

    public ActiveSchedule() {

    }

    public ActiveSchedule(int scheduleId, boolean isOverridden, long gatewayTimeInMillis) {
        super();
        this.scheduleId = scheduleId;
        this.isOverridden = isOverridden;
        this.gatewayUTCTimeInMillis = gatewayTimeInMillis;
        this.appTimeInMillis = System.currentTimeMillis();
        this.gatewayId = GatewayMst.getGatewayId();
    }

    public int getScheduleId() {
        return this.scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public boolean getIsOverridden() {
        return this.isOverridden;
    }

    public int getOverrideTriggerType() {
        return this.overrideTriggerType;
    }

    public void setIsOverridden(boolean isOverridden) {
        this.isOverridden = isOverridden;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns schedule. Always check for NULL.
     *
     * @return Schedule
     */
    public Schedule getSchedule() {
        // Only a null cache triggers the lookup, so while the schedule is missing it is looked up
        // again on every call.
        if (schedule == null) {
            schedule = Schedule.getByScheduleId(this.scheduleId);
        }

        return schedule;
    }

    public String getScheduleName() {
        getSchedule();

        if (this.schedule != null) {
            return this.schedule.getScheduleName();
        }

        return "";
    }

    public int getLevel() {
        getSchedule();

        if (this.schedule != null) {
            return this.schedule.level;
        }

        // A value of -1 marks a missing schedule; getAll and updateTimeLeftInMillis both treat
        // negative levels that way.
        return -1;
    }

    public long getGatewayCurrentLocalTimeInMillis() {
        // Converts the stored UTC reading to gateway local time through StringUtility, then adds
        // the device time elapsed since the reading.
        final long result = StringUtility.adjustTimeForGatewayTimeZone(gatewayUTCTimeInMillis, true);
        return (result + (System.currentTimeMillis() - this.appTimeInMillis));
    }

    public long getGatewayCurrentUTCTimeInMillis() {
        return (gatewayUTCTimeInMillis + (System.currentTimeMillis() - this.appTimeInMillis));
    }

    public long getGatewayUTCTimeInMillis() {
        return gatewayUTCTimeInMillis;
    }

    public void setGatewayUTCTimeInMillis(long gatewayUTCTimeInMillis) {
        this.gatewayUTCTimeInMillis = gatewayUTCTimeInMillis;
        this.appTimeInMillis = System.currentTimeMillis();
    }

    /**
     * This method should be called periodically to adjust time left.
     *
     * @return time left in milliseconds
     */
    public long getTimeLeftInMillis() {
        if (this.endTime > 0) {

            // endTime is scaled by 1000 before use. Example: endTime 2,000 gives 2,000,000 ms, and
            // with a current gateway UTC of 1,400,000 this returns 600,000. The result goes
            // negative once the end has passed.
            return (this.endTime * 1000) - getGatewayCurrentUTCTimeInMillis();

        } else if (timeLeftInMillis > 0 && timeLeftUpdatedOn > 0) {
            // 86,400,000 is the 24-hour cap that updateTimeLeftInMillis applies when the real span
            // is longer. A capped value older than 30 seconds is recomputed and the fresh value
            // returned, rather than counted down from the cap.
            if (timeLeftInMillis == 86400000) {
                long mDiff = System.currentTimeMillis() - timeLeftUpdatedOn;
                long mMaxDiff = TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
                if (mDiff > mMaxDiff) {
                    updateTimeLeftInMillis();
                    return timeLeftInMillis;
                }
            }

            // Otherwise the cache counts down by elapsed device time. Example: a cached 600,000
            // updated 120,000 ms ago returns 480,000.
            long timeElapsed = System.currentTimeMillis() - timeLeftUpdatedOn;
            long timeLeft = timeLeftInMillis - timeElapsed;

            // If time left falls less than zero, or if the time elapsed is more than 5 minutes simply recompute the time lapsed.
            if (timeLeft <= 0 || timeElapsed >= TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)) {
                // The recompute only refreshes the cache for later calls. This call still returns
                // the counted-down value, which may be zero or negative.
                updateTimeLeftInMillis();
            }

            return timeLeft;
        } else if (timeLeftInMillis == 0 && timeLeftUpdatedOn == 0) {
            // Both fields are zero when the value was never computed. A missing or full-day
            // schedule also resets both to zero, so such records recompute on every call and
            // return 0.
            updateTimeLeftInMillis();
        }

        return timeLeftInMillis;
    }

    /**
     * Calculates the time left for this schedule. Uses the end time sent by the gateway when present,
     * otherwise computes it from the schedule and the following matching schedules.
     */
    private void updateTimeLeftInMillis() {
        long diff = 0;

        // This local shadows the field and only times the calculation for the trace log.
        long startTime = System.currentTimeMillis();
        getSchedule();

        // If schedule is not present, do not perform time left calculations.
        if (this.getLevel() < 0) {
            BBLogger.debug(LOG_TAG, "Time left for schedule ID " + this.scheduleId + " could not be calculated, as schedule do not exists.");
            timeLeftInMillis = 0;
            timeLeftUpdatedOn = 0;
            // Before returning, passes 0 as the Schedule service's value to
            // BeanbagMaster.updateLUT.
            BeanbagMaster.updateLUT(ServiceHeaderDTO.ServiceType.Schedule.getValue(), 0L);
            return;
        }

        // A full day schedule has no time left calculation.
        if (this.getLevel() == 100) {
            timeLeftInMillis = 0;
            timeLeftUpdatedOn = 0;
            return;
        } else {
            if (this.schedule != null) {
                if (this.endTime > 0) {
                    // Measured against the stored gateway reading, not the extrapolated current
                    // time, so diff is the time left as of the gateway's report.
                    diff = (this.endTime * 1000) - gatewayUTCTimeInMillis;
                    BBLogger.debug(LOG_TAG, "Gateway does time left calculations");
                }

                // This branch is also taken when no end time was reported, because diff starts at
                // 0.
                if (diff <= 0) {
                    BBLogger.debug(LOG_TAG, "Gateway does not do time left calculations");
                    final long currGatewayLocalTime = getGatewayCurrentLocalTimeInMillis();
                    long adjustedLocalTime = currGatewayLocalTime;

                    if (isOverridden == true) {
                        final long schStartTime = this.schedule.getStartTimeInMillis(currGatewayLocalTime);
                        // For an overridden schedule, timing starts from its next start: today's
                        // start if still ahead, otherwise the same start 24 hours later. Example:
                        // at 15:00 with a 09:00 start, tomorrow's 09:00 is used.
                        final long overrideTime = (schStartTime < currGatewayLocalTime) ? schStartTime + (24 * 60 * 60 * 1000) : schStartTime;
                        adjustedLocalTime = overrideTime;
                    }

                    long end = this.schedule.getEndTimeInMillis(adjustedLocalTime); // EndTime boundary for THIS schedule.

                    // Example: it is 10:00 and this schedule ends at 18:00, giving 8 h. A match
                    // active just after 18:00 that ends at 02:00 gives 16 h. A further match
                    // ending at 12:00 gives 26 h, which is capped at 86,400,000.
                    while (true) {
                        diff = end - currGatewayLocalTime;

                        // If time difference is more than 24 hours, consider the time difference to be 24 hours. Break.
                        if (diff > (24 * 60 * 60 * 1000)) {
                            diff = (24 * 60 * 60 * 1000);
                            break;
                        }

                        final Schedule nextSchedule = getNextMatchingSchedule(end);

                        if (null != nextSchedule) {
                            end = nextSchedule.getEndTimeInMillis(end);
                        }

                        // Chaining stops at the first boundary with no matching schedule, and diff
                        // keeps the last computed span.
                        if (null == nextSchedule) {
                            break;
                        }
                    }
                }
            }
        }

        timeLeftInMillis = diff;
        timeLeftUpdatedOn = System.currentTimeMillis();
        long duration = System.currentTimeMillis() - startTime;
        BBLogger.trace(LOG_TAG, "Time left calculation for schedule ID " + this.scheduleId + " took " + duration + " millis. Time left: " + timeLeftInMillis);
    }

    /**
     * Requires this.schedule to be non-null; it is only called inside the null check of
     * updateTimeLeftInMillis. It scans all schedules and returns the first that is active 5
     * seconds after the given boundary and compares equal to this record's schedule.
     */
    private Schedule getNextMatchingSchedule(long inputTimeInMillis) {
        final List<Schedule> all = Schedule.getAll();
        inputTimeInMillis = inputTimeInMillis + TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);

        for (Schedule schedule : all) {
            if (schedule.isActiveForGivenDateTimeStamp(inputTimeInMillis)) {
                if (this.schedule.compareTo(schedule) == 0) {
                    return schedule;
                }
            }
        }

        return null;
    }

    public static ActiveSchedule getUnderlineSchedule() {
        // getAll(1) yields only the last entry of the sorted list: the lowest level, and within it
        // the lowest scheduleId. That entry is returned only when its level is 0.
        final List<ActiveSchedule> all = ActiveSchedule.getAll(1);

        for (ActiveSchedule activeSchedule : all) {
            if (activeSchedule.getLevel() == 0) {
                return activeSchedule;
            }
        }

        return null;
    }

    public static List<ActiveSchedule> getAll() {
        return getAll(0);
    }

    /**
     * A limit of 0 or less returns every valid record.
     */
    public static List<ActiveSchedule> getAll(int limit) {
        List<ActiveSchedule> activeSchedules = new Select().from(ActiveSchedule.class).where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId()).execute();

        // Records whose schedule is missing or is a full day schedule are ignored.
        List<ActiveSchedule> validSchedules = new ArrayList<>();

        if (activeSchedules != null) {
            for (ActiveSchedule activeSchedule : activeSchedules) {
                activeSchedule.getSchedule();

                if (activeSchedule.getLevel() >= 0 && activeSchedule.getLevel() != 100) {
                    validSchedules.add(activeSchedule);
                }
            }
        }

        if (validSchedules.size() > 0) {
            // Orders by level descending, then scheduleId descending. Example: (level 2, ID 5),
            // (0, 3) and (0, 8) sort as (2,5), (0,8), (0,3).
            Collections.sort(validSchedules, new Comparator<ActiveSchedule>() {
                @Override
                public int compare(ActiveSchedule lhs, ActiveSchedule rhs) {
                    if (lhs.getLevel() > rhs.getLevel()) {
                        return -1;
                    } else if (lhs.getLevel() == rhs.getLevel()) {
                        return rhs.getScheduleId() - lhs.getScheduleId();
                    } else {
                        return 1;
                    }
                }
            });
        }

        if (limit > 0 && validSchedules.size() > limit) {
            // Keeps the last limit entries, which are the lowest levels; with limit 1, the example
            // above returns (0,3).
            return validSchedules.subList(validSchedules.size() - limit, validSchedules.size());
        }

        return validSchedules;
    }

    public static void deleteAll() {
        // Unlike deleteAllByGatewayId, this removes rows for every gateway.
        new Delete().from(ActiveSchedule.class).execute();
    }

    public static void deleteAllByGatewayId() {
        new Delete().from(ActiveSchedule.class).where("gatewayId=?", GatewayMst.getGatewayId()).execute();
    }

    @Override
    public int compareTo(ActiveSchedule another) {
        // A level-0 record always sorts after the other record, even against another level-0
        // record. Otherwise the higher scheduleId comes first.
        if (this.getLevel() == 0) {
            return 1;
        }

        int result = 0;

        if (scheduleId > another.scheduleId) {
            result = -1;
        } else if (scheduleId == another.scheduleId) {
            result = 0;
        } else if (scheduleId < another.scheduleId) {
            result = 1;
        }

        return result;
    }

    public static long getGatewayLocalTimeInMillis() {
        // Uses the level-0 record's gateway clock when there is one, otherwise the device clock.
        ActiveSchedule activeSchedule = getUnderlineSchedule();

        if (activeSchedule != null) {
            return activeSchedule.getGatewayCurrentLocalTimeInMillis();
        } else {
            return new Date().getTime();
        }
    }

    //Get failedBusinessObjectIDs
    public synchronized String getFailedBusinessObjectIDs() {
        // List.toString joins with ", " inside brackets, which are stripped. Example: ["3","7"]
        // becomes "3, 7", and an empty list gives "".
        return failedBusinessObjectIDs.toString().replace("[", "").replace("]", "");
    }

    public synchronized void saveToDB() {
        // Cleared so that updateTimeLeftInMillis reloads the schedule through getSchedule.
        schedule = null;
        this.gatewayId = GatewayMst.getGatewayId();
        updateTimeLeftInMillis();
        // The stored string is synced from the list before saving when the list holds IDs; rows
        // loaded from the database keep their stored string.
        if (!failedBusinessObjectIDs.isEmpty()) {
            strFailedBusinessObjectIDs = getFailedBusinessObjectIDs();
        }
        this.save();
    }

    public static ActiveSchedule getMatchingActiveSchedule(final ActiveSchedule inputSchedule) {

        // Matches on schedule ID, override flag, start time and end time within the current
        // gateway.
        ActiveSchedule saveSchedule = (ActiveSchedule) new Select().from(ActiveSchedule.class)
                .where(ActiveSchedule.COL_ID + "=?", inputSchedule.getScheduleId())
                .where(ActiveSchedule.COL_OVERRIDE_TYPE + "=?", inputSchedule.getIsOverridden())
                .where(ActiveSchedule.COL_START_TIME + "=?", inputSchedule.getStartTime())
                .where(ActiveSchedule.COL_END_TIME + "=?", inputSchedule.getEndTime())
                .where(ActiveSchedule.COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();

        // The failed IDs must also agree: the stored string is compared with the input's joined
        // list, so "3, 7" matches ["3","7"]. A stored row with IDs does not match an input whose
        // list is empty.
        if (saveSchedule != null && saveSchedule.strFailedBusinessObjectIDs.equals(inputSchedule.getFailedBusinessObjectIDs())) {
            saveSchedule.getSchedule();
            return saveSchedule;
        }
        return null;

    }

    public static ActiveSchedule getByScheduleId(final int sID) {
        ActiveSchedule forcedSchedule = (ActiveSchedule) new Select()
                .from(ActiveSchedule.class)
                .where(COL_ID + " = ?", sID)
                .where(COL_GATEWAY_ID + " = ?", GatewayMst.getGatewayId())
                .executeSingle();

        if (forcedSchedule != null) {
            forcedSchedule.getSchedule();
        }

        return forcedSchedule;
    }

    public static void refreshTimeLeftForAllActiveSchedules() {
        // Each saveToDB recomputes and persists the time left. Only records returned by getAll are
        // refreshed, so missing and full-day schedules are skipped.
        List<ActiveSchedule> activeSchedules = getAll();

        for (ActiveSchedule activeSchedule : activeSchedules) {
            activeSchedule.saveToDB();
        }
    }

    public static boolean checkIfHolidayScheduleIsActive() {
        Schedule holidaySchedule = Schedule.getHolidaySchedule();

        if (null != holidaySchedule) {
            ActiveSchedule activeSchedule = ActiveSchedule.getByScheduleId(holidaySchedule.scheduleId);
            // True when the holiday schedule has an active record for the current gateway.
            return null != activeSchedule;
        }

        return false;
    }

    public static boolean isHolidayScheduleHasFailedBODevices() {
        Schedule holidaySchedule = Schedule.getHolidaySchedule();

        if (null != holidaySchedule) {
            ActiveSchedule activeSchedule = ActiveSchedule.getByScheduleId(holidaySchedule.scheduleId);

            // Failed devices are judged from the stored string, so the list field plays no part
            // here.
            if (null != activeSchedule && null != activeSchedule.strFailedBusinessObjectIDs &&
                    activeSchedule.strFailedBusinessObjectIDs.length() > 0) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    public static ActiveSchedule getHolidayActiveSchedule() {
        Schedule holidaySchedule = Schedule.getHolidaySchedule();

        if (null != holidaySchedule) {
            return ActiveSchedule.getByScheduleId(holidaySchedule.scheduleId);
        }

        return null;
    }
}
