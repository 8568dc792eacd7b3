package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Calender.View.WeekViewEvent;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.WelcomeJourney.Business.OverLappedState;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * One schedule of a gateway: from hour:min it runs duration minutes (past midnight when the sum
 * exceeds a day) on the days its recurrence gives. Times handed in and out as "gateway local
 * millis" hold the gateway's wall-clock time counted as if it were UTC, as ActiveSchedule does.
 * The level orders schedules: 0 baseline, 1 other events, 100 holiday.
 */
@Table(id = "_id", name = Schedule.TABLE_NAME)
public class Schedule extends Model implements Serializable, Cloneable, Comparable<Schedule> {

    private static final String LOG_TAG = Schedule.class.getSimpleName();

    public static final String TABLE_NAME = "Schedule";
    public static final String COL_SCHEDULE_ID = "ScheduleId";
    public static final String COL_SCHEDULE_NAME = "ScheduleName";
    public static final String COL_LEVEL = "Level";
    public static final String COL_RECURRENCE_TYPE = "RecurrenceType";
    public static final String COL_HOUR = "Hour";
    public static final String COL_MIN = "Min";
    public static final String COL_DURATION = "Duration";
    public static final String COL_UPDATED_ON = "LastUpdateTimeStamp";
    public static final String COL_GATEWAY_ID = "gatewayId";

    private static final long MINUTE_IN_MILLIS = 60 * 1000L;
    private static final long DAY_IN_MILLIS = 24 * 60 * MINUTE_IN_MILLIS;

    @Column(name = COL_SCHEDULE_ID)
    @Expose
    @SerializedName("SI")
    public int scheduleId;

    @Column(name = COL_SCHEDULE_NAME)
    @Expose
    @SerializedName("SN")
    public String scheduleName;

    @Column(name = COL_LEVEL)
    @Expose
    @SerializedName("L")
    public int level;

    @Column(name = COL_RECURRENCE_TYPE)
    @Expose
    @SerializedName("RT")
    public int recurrenceType;

    @Column(name = COL_HOUR)
    @Expose
    @SerializedName("H")
    public int hour;

    @Column(name = COL_MIN)
    @Expose
    @SerializedName("M")
    public int min;

    /**
     * In minutes.
     */
    @Column(name = COL_DURATION)
    @Expose
    @SerializedName("D")
    public long duration;

    /**
     * Not a column: a deleted schedule is never stored.
     */
    @Expose
    @SerializedName("ID")
    public boolean isDeleted;

    @Column(name = COL_UPDATED_ON)
    @Expose
    @SerializedName("LUT")
    public long lastUpdateTimestamp;

    @Column(name = COL_GATEWAY_ID)
    public int gatewayId;

    /**
     * Child rows, stored in their own tables by schedule id and attached by the finders.
     */
    @Expose
    @SerializedName("RR")
    public RecurrenceRange recurrenceRange;

    @Expose
    @SerializedName("WR")
    public WeeklyOccurrence weeklyOccurrence;

    @Expose
    @SerializedName("DR")
    public DailyOccurrence dailyOccurrence;

    /**
     * The app builds only weekly and one-time schedules, so no monthly or yearly occurrence
     * arrives; these stay null.
     */
    public DailyOccurrence monthlyOccurrence;
    public DailyOccurrence yearlyOccurrence;

    @Expose
    @SerializedName("T")
    public List<ScheduleTarget> listTarget;

    /**
     * Welcome-journey slot (minute of day; an end below the start runs past midnight). Not stored
     * and not sent.
     */
    private int startTimeInMin;
    private int endTimeInMin;
    private ModeID modeID;
    private ScheduleType scheduleType;
    private OverLappedState overLappedState;

    public Schedule() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 0 when both schedules switch the same mode with the same setting, so one simply continues
     * the other.
     */
    @Override
    public int compareTo(Schedule another) {
        int result = getTargetObjectId(this) - getTargetObjectId(another);
        if (result == 0) {
            result = getTargetSetting(this) - getTargetSetting(another);
        }
        return result;
    }

    private static int getTargetObjectId(Schedule schedule) {
        if (schedule.listTarget == null || schedule.listTarget.isEmpty()) {
            return -1;
        }
        return schedule.listTarget.get(0).getObjectId();
    }

    /**
     * Index 2 of the first target's parameters, from the array or else from its stored JSON text.
     */
    private static int getTargetSetting(Schedule schedule) {
        if (schedule.listTarget == null || schedule.listTarget.isEmpty()) {
            return ModeSettings.None.getValue();
        }
        ScheduleTarget target = schedule.listTarget.get(0);
        Object[] parameters = target.getParameters();
        if (parameters != null && parameters.length > 2) {
            return ((Number) parameters[2]).intValue();
        }
        if (target.parameters != null) {
            try {
                JSONArray array = new JSONArray(target.parameters);
                if (array.length() > 2) {
                    return array.getInt(2);
                }
            } catch (JSONException e) {
                BBLogger.error(LOG_TAG, "Unreadable target parameters " + target.parameters, e);
            }
        }
        return ModeSettings.None.getValue();
    }

    public void setStartTimeInMin(int startTimeInMin) {
        this.startTimeInMin = startTimeInMin;
    }

    public int getStartTimeInMin() {
        return startTimeInMin;
    }

    public void setEndTimeInMin(int endTimeInMin) {
        this.endTimeInMin = endTimeInMin;
    }

    public int getEndTimeInMin() {
        return endTimeInMin;
    }

    public void setModeID(ModeID modeID) {
        this.modeID = modeID;
    }

    public ModeID getModeID() {
        return modeID;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setOverLappedState(OverLappedState overLappedState) {
        this.overLappedState = overLappedState;
    }

    public OverLappedState getOverLappedState() {
        return overLappedState;
    }

    /**
     * True when the slot ends after midnight, for example 22:00 to 06:00. An end of 0 is midnight.
     */
    public boolean isDayCrossOver() {
        return endTimeInMin != 0 && endTimeInMin < startTimeInMin;
    }

    public int getHour(int minutes) {
        return minutes / 60;
    }

    public int getMin(int minutes) {
        return minutes % 60;
    }

    /**
     * Length of the slot up to midnight: 22:00 to 06:00 gives 120.
     */
    public long getDuration() {
        if (endTimeInMin == 0 || isDayCrossOver()) {
            return 24 * 60 - startTimeInMin;
        }
        return endTimeInMin - startTimeInMin;
    }

    public long getStartTimeInMinForDate() {
        return hour * 60 + min;
    }

    /**
     * May exceed 1440 for a schedule that runs past midnight.
     */
    public long getEndTimeInMinForDate() {
        return getStartTimeInMinForDate() + duration;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    /**
     * The mode of the first target, or null when there is none.
     */
    public Mode getMode() {
        if (listTarget == null || listTarget.isEmpty()) {
            return null;
        }
        return Mode.getMode(listTarget.get(0).getObjectId());
    }

    public ModeSettings getModeSetting() {
        return ModeSettings.getTypeFromValue(getTargetSetting(this));
    }

    /**
     * Week-mask bit of a Calendar day of week: Monday is 1, Sunday is 64.
     */
    public int getCurrentDayOfWeek(int calendarDayOfWeek) {
        return 1 << ((calendarDayOfWeek + 5) % 7);
    }

    /**
     * Start on the day of the given gateway local time.
     */
    public long getStartTimeInMillis(long gatewayLocalTimeInMillis) {
        return dayOf(gatewayLocalTimeInMillis) * DAY_IN_MILLIS + getStartTimeInMinForDate() * MINUTE_IN_MILLIS;
    }

    /**
     * End of the run that is going on at the given time (one that began the day before and runs
     * past midnight), else of the run that starts on that day.
     */
    public long getEndTimeInMillis(long gatewayLocalTimeInMillis) {
        long start = getStartTimeInMillis(gatewayLocalTimeInMillis);
        long length = duration * MINUTE_IN_MILLIS;
        if (gatewayLocalTimeInMillis < start && gatewayLocalTimeInMillis < start - DAY_IN_MILLIS + length) {
            start -= DAY_IN_MILLIS;
        }
        return start + length;
    }

    /**
     * True when a run of this schedule covers the given gateway local time (start included, end
     * excluded).
     */
    public boolean isActiveForGivenDateTimeStamp(long gatewayLocalTimeInMillis) {
        long day = dayOf(gatewayLocalTimeInMillis);
        long length = duration * MINUTE_IN_MILLIS;
        for (long runDay = day; runDay >= day - (length / DAY_IN_MILLIS) - 1; runDay--) {
            long start = runDay * DAY_IN_MILLIS + getStartTimeInMinForDate() * MINUTE_IN_MILLIS;
            if (gatewayLocalTimeInMillis >= start && gatewayLocalTimeInMillis < start + length
                    && isOccurringOnDay(runDay)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a run starts on the given day (days since 1970-01-01, a Thursday). Weekly runs need
     * the day's bit in the mask (bit 0 Monday); every recurrence stays inside its range.
     */
    private boolean isOccurringOnDay(long day) {
        long firstDay = (recurrenceRange != null) ? dayOf(recurrenceRange.startDate * 1000L) : Long.MIN_VALUE;
        long lastDay = (recurrenceRange != null && recurrenceRange.endDate > 0) ? dayOf(recurrenceRange.endDate * 1000L) : Long.MAX_VALUE;
        if (day < firstDay || day > lastDay) {
            return false;
        }
        switch (ScheduleRecurrenceType.getTypeFromValue(recurrenceType)) {
            case OneTime:
                return day == firstDay;
            case Daily:
                return true;
            case Weekly:
                int weekDayBit = 1 << (int) ((day + 3) % 7);
                return weeklyOccurrence != null && (weeklyOccurrence.dayOfWeek & weekDayBit) != 0;
            default:
                return false;
        }
    }

    private static long dayOf(long millis) {
        return Math.floorDiv(millis, DAY_IN_MILLIS);
    }

    public synchronized void saveToDB() {
        gatewayId = GatewayMst.getGatewayId();
        save();
    }

    /**
     * Attaches the child rows of the current gateway to each schedule.
     */
    private static <T extends List<Schedule>> T withChildren(T schedules) {
        for (Schedule schedule : schedules) {
            withChildren(schedule);
        }
        return schedules;
    }

    private static Schedule withChildren(Schedule schedule) {
        if (schedule != null) {
            schedule.recurrenceRange = RecurrenceRange.getByScheduleId(schedule.scheduleId);
            schedule.weeklyOccurrence = WeeklyOccurrence.getByScheduleId(schedule.scheduleId);
            schedule.dailyOccurrence = DailyOccurrence.getByScheduleId(schedule.scheduleId);
            schedule.listTarget = ScheduleTarget.getByScheduleId(schedule.scheduleId);
        }
        return schedule;
    }

    public static Schedule getByScheduleId(int scheduleId) {
        Schedule schedule = new Select().from(Schedule.class)
                .where(COL_SCHEDULE_ID + "=?", scheduleId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
        return withChildren(schedule);
    }

    public static List<Schedule> getAll() {
        List<Schedule> schedules = new Select().from(Schedule.class)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_SCHEDULE_ID)
                .execute();
        return withChildren(schedules);
    }

    public static Schedule getHolidaySchedule() {
        Schedule schedule = new Select().from(Schedule.class)
                .where(COL_LEVEL + "=?", 100)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .executeSingle();
        return withChildren(schedule);
    }

    /**
     * Level-0 schedules, as an ArrayList.
     */
    public static List<Schedule> getBaseLineSchedule() {
        List<Schedule> schedules = new Select().from(Schedule.class)
                .where(COL_LEVEL + "=?", 0)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_SCHEDULE_ID)
                .execute();
        return withChildren(schedules);
    }

    public static List<Schedule> getNonBaseLineSchedule() {
        List<Schedule> schedules = new Select().from(Schedule.class)
                .where(COL_LEVEL + "<>?", 0)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_SCHEDULE_ID)
                .execute();
        return withChildren(schedules);
    }

    public static List<Schedule> getNonBaseLineSchedule(int recurrenceType) {
        List<Schedule> schedules = new Select().from(Schedule.class)
                .where(COL_LEVEL + "<>?", 0)
                .where(COL_RECURRENCE_TYPE + "=?", recurrenceType)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .orderBy(COL_SCHEDULE_ID)
                .execute();
        return withChildren(schedules);
    }

    /**
     * The baseline schedule running at the given gateway local time, or null.
     */
    public static Schedule getNextUnderlineSchedule(long gatewayLocalTimeInMillis) {
        for (Schedule schedule : getBaseLineSchedule()) {
            if (schedule.isActiveForGivenDateTimeStamp(gatewayLocalTimeInMillis)) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Calendar events of every run of the gateway's schedules that starts on one of numberOfDays
     * days from the given date (month 1-12) and has not ended by hour:minute of that date. Runs past
     * midnight end on the next day.
     */
    public static List<WeekViewEvent> getSchedulesForGivenDays(int day, int year, int month,
                                                              int hour, int minute, int numberOfDays) {
        Calendar dayCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dayCalendar.clear();
        dayCalendar.set(year, month - 1, day);
        long firstDay = dayOf(dayCalendar.getTimeInMillis());

        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(year, month - 1, day, hour, minute);

        List<WeekViewEvent> events = new ArrayList<>();
        List<Schedule> schedules = getAll();
        for (long runDay = firstDay; runDay < firstDay + numberOfDays; runDay++) {
            for (Schedule schedule : schedules) {
                if (!schedule.isOccurringOnDay(runDay)) {
                    continue;
                }
                Calendar start = Calendar.getInstance();
                start.clear();
                start.set(year, month - 1, day, 0, 0);
                start.add(Calendar.DATE, (int) (runDay - firstDay));
                start.add(Calendar.MINUTE, (int) schedule.getStartTimeInMinForDate());
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.MINUTE, (int) schedule.duration);
                if (end.after(from)) {
                    events.add(new WeekViewEvent(schedule, schedule.scheduleId, schedule.scheduleName,
                            start, end, 0, 0, schedule.level));
                }
            }
        }
        return events;
    }

    /**
     * Deletes the schedule of the current gateway together with its child rows.
     */
    public static void deleteById(int scheduleId) {
        ScheduleTarget.deleteByScheduleId(scheduleId);
        RecurrenceRange.deleteById(scheduleId);
        WeeklyOccurrence.deleteById(scheduleId);
        DailyOccurrence.deleteById(scheduleId);
        new Delete().from(Schedule.class)
                .where(COL_SCHEDULE_ID + "=?", scheduleId)
                .where(COL_GATEWAY_ID + "=?", GatewayMst.getGatewayId())
                .execute();
    }

    public static void deleteAllScheduleByGatewayId() {
        deleteAllScheduleByGatewayId(GatewayMst.getGatewayId());
    }

    /**
     * Child rows go first, then the schedules, all of the given gateway.
     */
    public static void deleteAllScheduleByGatewayId(int gatewayId) {
        new Delete().from(ScheduleTarget.class).where(ScheduleTarget.COL_Gateway_ID + "=?", gatewayId).execute();
        new Delete().from(RecurrenceRange.class).where(RecurrenceRange.COL_Gateway_ID + "=?", gatewayId).execute();
        new Delete().from(WeeklyOccurrence.class).where(WeeklyOccurrence.COL_Gateway_ID + "=?", gatewayId).execute();
        new Delete().from(DailyOccurrence.class).where(DailyOccurrence.COL_Gateway_ID + "=?", gatewayId).execute();
        new Delete().from(Schedule.class).where(COL_GATEWAY_ID + "=?", gatewayId).execute();
    }
}
