/*
 * Exercises Schedule and Mode storage and their time logic, each test first making gateway 1 (MAC
 * 1001) current. The weekly helper saves a schedule with its recurrence range, weekly occurrence
 * and target under one scheduleId, and the tests then check active windows and midnight crossings,
 * calendar events for a span of days, baseline and holiday lookups, deletes that take child rows
 * with them, and finders that see only the current gateway's rows.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.ActiveAndroid;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Calender.View.WeekViewEvent;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class ScheduleTest {

    /**
     * Both are milliseconds, so a time is MONDAY plus offsets: MONDAY + DAY + 5 * 60 * MIN is
     * Tuesday 05:00.
     */
    private static final long MIN = 60 * 1000L;
    private static final long DAY = 24 * 60 * MIN;
    /** 2024-01-01, a Monday, as gateway local millis. */
    private static final long MONDAY = 19723 * DAY;

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        // findersSeeOnlyTheCurrentGateway switches away from this gateway and back to show that
        // the finders filter by it.
        GatewayMst.setGatewayMst(GatewayMst.addNewGateway(1, 1001L));
    }

    /** Weekly schedule from hh:mm for duration minutes on the given day mask, saved with its children. */
    static Schedule weekly(int id, int level, int hour, int min, long duration, int dayMask, int modeId, int setting) {
        // Every child row below carries the same scheduleId, which is what lets deleteById remove
        // them along with the schedule.
        Schedule schedule = new Schedule();
        schedule.scheduleId = id;
        schedule.scheduleName = "S" + id;
        schedule.level = level;
        schedule.recurrenceType = ScheduleRecurrenceType.Weekly.getValue();
        schedule.hour = hour;
        schedule.min = min;
        schedule.duration = duration;
        schedule.saveToDB();
        RecurrenceRange range = new RecurrenceRange();
        range.scheduleId = id;
        // The range start is kept in seconds, hence MONDAY divided by 1000.
        range.startDate = MONDAY / 1000;
        range.saveToDB();
        WeeklyOccurrence weekly = new WeeklyOccurrence();
        weekly.scheduleId = id;
        // The mask has a bit per day with Monday as 1 and Sunday as 64, as getCurrentDayOfWeek
        // shows: 1 | 4 is Monday and Wednesday, 127 every day.
        weekly.dayOfWeek = dayMask;
        weekly.everyNWeek = 1;
        weekly.saveToDB();
        ScheduleTarget target = new ScheduleTarget(modeId, setting);
        target.setScheduleId(id);
        // The setting goes in as the third element, e.g. "[0,0,1]" for setting 1.
        target.parameters = "[0,0," + setting + "]";
        target.saveToDB();
        // Reads the schedule back so each test works on what the finder returns, not on the object
        // built here.
        return Schedule.getByScheduleId(id);
    }

    @Test
    public void activeTimeAndMidnightCrossing() {
        // Starting 22:00 and running 480 minutes, the run ends at 06:00 on Tuesday, past midnight.
        Schedule night = weekly(1, 0, 22, 0, 8 * 60, 1, 1, ModeSettings.Comfort.getValue()); // Mondays 22:00-06:00
        assertTrue(night.isActiveForGivenDateTimeStamp(MONDAY + 23 * 60 * MIN));
        assertTrue(night.isActiveForGivenDateTimeStamp(MONDAY + DAY + 5 * 60 * MIN)); // Tuesday 05:00
        // 22:00 + 8 h falls outside: the end instant itself is not active.
        assertFalse(night.isActiveForGivenDateTimeStamp(MONDAY + DAY + 6 * 60 * MIN)); // end excluded
        assertFalse(night.isActiveForGivenDateTimeStamp(MONDAY + 21 * 60 * MIN));
        assertFalse(night.isActiveForGivenDateTimeStamp(MONDAY + DAY + 23 * 60 * MIN)); // Tuesday not in mask
        // At 02:00 the run that began the evening before ends at 06:00 that day.
        assertEquals(MONDAY + DAY + 6 * 60 * MIN, night.getEndTimeInMillis(MONDAY + DAY + 2 * 60 * MIN));
        // Asked at Monday noon, the start is that day's 22:00, MONDAY + 1320 minutes.
        assertEquals(MONDAY + 22 * 60 * MIN, night.getStartTimeInMillis(MONDAY + 12 * 60 * MIN));
        assertEquals(1, night.getCurrentDayOfWeek(Calendar.MONDAY));
        // Sunday is 64 = 1 << 6, the top bit of the 127 all-days mask.
        assertEquals(64, night.getCurrentDayOfWeek(Calendar.SUNDAY));
    }

    @Test
    public void welcomeJourneySlotPastMidnight() {
        // These minute-of-day setters need no saved row.
        Schedule slot = new Schedule();
        slot.setStartTimeInMin(22 * 60);
        slot.setEndTimeInMin(6 * 60);
        assertTrue(slot.isDayCrossOver());
        // For a crossing slot the duration is 120, the minutes from 22:00 to midnight (1440 −
        // 1320), not the whole eight hours.
        assertEquals(120, slot.getDuration());
        slot.setEndTimeInMin(23 * 60);
        assertFalse(slot.isDayCrossOver());
        // Without a crossing it is the plain difference, 1380 − 1320 = 60.
        assertEquals(60, slot.getDuration());
    }

    @Test
    public void schedulesForGivenDaysFollowWeeklyMask() {
        weekly(1, 0, 8, 0, 60, 1 | 4, 1, ModeSettings.Comfort.getValue()); // Monday and Wednesday
        // Over seven days the Monday and Wednesday mask gives one event per masked day, in day
        // order.
        List<WeekViewEvent> events = Schedule.getSchedulesForGivenDays(1, 2024, 1, 0, 0, 7);
        assertEquals(2, events.size());
        assertEquals(Calendar.MONDAY, events.get(0).getStartTime().get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.WEDNESDAY, events.get(1).getStartTime().get(Calendar.DAY_OF_WEEK));
        // The 08:00 start plus 60 minutes ends at 09:00.
        assertEquals(9, events.get(1).getEndTime().get(Calendar.HOUR_OF_DAY));
        // From 10:00 on Monday the Monday run has ended.
        assertEquals(1, Schedule.getSchedulesForGivenDays(1, 2024, 1, 10, 0, 7).size());
    }

    @Test
    public void baselineOtherAndHolidayLookups() {
        // Schedules 1 and 2 are level 0 and cover 00:00-12:00 and 12:00-24:00 every day; 3 is
        // level 1 on mode 5; 4 is a one-time level 100 schedule lasting three days.
        weekly(1, 0, 0, 0, 12 * 60, 127, 1, ModeSettings.Comfort.getValue());
        weekly(2, 0, 12, 0, 12 * 60, 127, 1, ModeSettings.Comfort.getValue());
        weekly(3, 1, 9, 0, 60, 127, 5, ModeSettings.None.getValue());
        Schedule holiday = new Schedule();
        holiday.scheduleId = 4;
        holiday.level = 100;
        holiday.recurrenceType = ScheduleRecurrenceType.OneTime.getValue();
        holiday.duration = 3 * 24 * 60;
        holiday.saveToDB();

        assertTrue(Schedule.getBaseLineSchedule() instanceof ArrayList);
        // The level 0 schedules, 1 and 2, make the baseline.
        assertEquals(2, Schedule.getBaseLineSchedule().size());
        assertEquals(2, Schedule.getNonBaseLineSchedule().size());
        // Of the non-baseline 3 and 4, only 3 is weekly; 4 is one-time.
        assertEquals(1, Schedule.getNonBaseLineSchedule(ScheduleRecurrenceType.Weekly.getValue()).size());
        // The holiday lookup finds the level 100 one-time schedule.
        assertEquals(4, Schedule.getHolidaySchedule().scheduleId);
        // The baseline run at the 12:00 boundary is the second one; both switch the same mode.
        Schedule next = Schedule.getNextUnderlineSchedule(MONDAY + 12 * 60 * MIN);
        assertEquals(2, next.scheduleId);
        // 1 and 2 differ only in time, so compareTo looks past the times; 3, on mode 5 with
        // setting None, compares unequal.
        assertEquals(0, next.compareTo(Schedule.getByScheduleId(1)));
        assertTrue(next.compareTo(Schedule.getByScheduleId(3)) != 0);
        assertEquals(ModeSettings.Comfort, next.getModeSetting());

        // The hidden mode's label ends in the current gateway's MAC, 1001, and getHolidayMode
        // finds it.
        Mode holidayMode = new Mode();
        holidayMode.modeId = 9;
        holidayMode.modeLabel = "Holiday_1001";
        holidayMode.modeType = ModeType.Hidden.getValue();
        holidayMode.saveToDB();
        Mode relax = new Mode();
        relax.modeId = 3;
        relax.modeLabel = "Relax";
        relax.modeType = ModeType.SystemDefined.getValue();
        relax.saveToDB();
        assertEquals(9, Mode.getHolidayMode().modeId);
        assertEquals(1, Mode.getBaselineModeList().size());
        assertEquals(0, Mode.getNonBaselineModeList().size()); // the hidden mode is not listed
        assertTrue(Mode.isModeAvailable("Relax"));
    }

    @Test
    public void deletesTakeChildRows() {
        // Schedule 1 and mode 5 with a target for device 2 give both deletes child rows to remove.
        weekly(1, 1, 8, 0, 60, 1, 5, 0);
        Mode mode = new Mode();
        mode.modeId = 5;
        mode.saveToDB();
        ModeTarget target = new ModeTarget();
        target.modeId = 5;
        target.settingId = 0;
        target.bbDeviceId = 2;
        target.saveToDB();

        // Deleting by id also removes the range, weekly occurrence and targets.
        Schedule.deleteById(1);
        assertNull(Schedule.getByScheduleId(1));
        assertNull(RecurrenceRange.getByScheduleId(1));
        assertNull(WeeklyOccurrence.getByScheduleId(1));
        assertEquals(0, ScheduleTarget.getByScheduleId(1).size());

        // deleteMode likewise removes the mode's targets.
        Mode.deleteMode(5);
        assertNull(Mode.getMode(5));
        assertEquals(0, ModeTarget.getTarget(5, 0, 2).size());

        weekly(2, 1, 8, 0, 60, 1, 5, 0);
        // Deleting all schedules of the current gateway clears their targets too.
        Schedule.deleteAllScheduleByGatewayId();
        assertEquals(0, ScheduleTarget.getByScheduleId(2).size());
    }

    @Test
    public void findersSeeOnlyTheCurrentGateway() {
        // Schedule 1 and device 3's characteristic 4 are saved while gateway 1001 is current.
        weekly(1, 0, 8, 0, 60, 1, 1, 1);
        BBCharacteristics characteristic = new BBCharacteristics();
        characteristic.deviceId = 3;
        characteristic.characteristicId = 4;
        characteristic.characteristicValue = 2100;
        characteristic.saveToDB();

        // With gateway 2002 current the same finders return null, an empty list, and
        // Integer.MIN_VALUE for a characteristic not found.
        GatewayMst.setGatewayMst(GatewayMst.addNewGateway(2, 2002L));
        assertNull(Schedule.getByScheduleId(1));
        assertEquals(0, Schedule.getAll().size());
        assertEquals(Integer.MIN_VALUE, BBCharacteristics.getBBDeviceCharacteristicValue(3, 4));

        // Switching back shows the rows again: they were only filtered, not lost.
        GatewayMst.setGatewayMst(GatewayMst.getByGatewayMacId(1001L));
        assertNotNull(Schedule.getByScheduleId(1));
        assertEquals(2100, BBCharacteristics.getBBDeviceCharacteristicValue(3, 4));
    }
}
