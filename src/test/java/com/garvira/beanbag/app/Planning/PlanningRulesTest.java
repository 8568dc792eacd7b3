/*
 * Tests the ScheduleController and holiday rules directly on the local database, without screens.
 * setUp must run first: it initialises ActiveAndroid, registers and selects a gateway, and only
 * then gets the controller whose getScheduleTarget the builders use. weekly and once build
 * schedules, and they save them through save, as the sync would, only when given an id above 0; id
 * 0 marks a candidate being checked. In the maps the controller returns, key 1 holds new pieces
 * with id 0, key 2 the saved schedules it changed, and key 3 the ids to delete, as each test's
 * assertions show. slots renders schedules as sorted strings so a result can be compared as a set.
 */
package com.garvira.beanbag.app.Planning;

import com.activeandroid.ActiveAndroid;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Calender.View.WeekViewEvent;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.Controller.HolidayModeController;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Core.Model.RecurrenceRange;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.Model.ScheduleTarget;
import com.garvira.beanbag.app.Core.Model.WeeklyOccurrence;
import com.garvira.beanbag.app.Core.ViewModel.HolidayModeViewModel;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the planning jobs rest on: baseline re-tiling and merging, conflicts, midnight, holiday. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class PlanningRulesTest {

    /** 2024-01-01, a Monday, in seconds. */
    private static final long MONDAY = 19723 * 86400L;
    /**
     * Day masks: 31 is the weekdays and 127 every day; 96 is 127 − 31, the days left over.
     */
    private static final int WEEKDAYS = 31;
    private static final int EVERY_DAY = 127;

    private ScheduleController controller;

    @Before
    public void setUp() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        GatewayMst.setGatewayMst(GatewayMst.addNewGateway(1, 1001L));
        // Obtained after the gateway is set, because weekly asks it for the mode's targets.
        controller = ScheduleController.getInstance(RuntimeEnvironment.getApplication(), null);
    }

    /** A weekly slot switching mode modeId (level 0 up to mode 3), saved when id > 0. */
    private Schedule weekly(int id, int modeId, int hour, int duration, int days) {
        Schedule schedule = new Schedule();
        schedule.scheduleId = id;
        schedule.scheduleName = "M" + modeId;
        // Modes above 3 are built at level 1, the rest at level 0.
        schedule.level = modeId > 3 ? 1 : 0;
        schedule.recurrenceType = ScheduleRecurrenceType.Weekly.getValue();
        schedule.hour = hour;
        schedule.duration = duration;
        schedule.recurrenceRange = new RecurrenceRange();
        schedule.recurrenceRange.startDate = MONDAY;
        schedule.weeklyOccurrence = new WeeklyOccurrence();
        schedule.weeklyOccurrence.dayOfWeek = days;
        schedule.weeklyOccurrence.everyNWeek = 1;
        schedule.listTarget = controller.getScheduleTarget(modeId, 1);
        // Id 0 stays out of the database, so the candidate is compared with the stored baseline
        // and not with itself.
        if (id > 0)
            save(schedule);
        return schedule;
    }

    /** Stores a schedule with its range, days and target, as the sync does. */
    private static void save(Schedule schedule) {
        // Deleting first lets a schedule be saved twice under one id, as the holiday test does
        // with id 7, without leaving two rows.
        Schedule.deleteById(schedule.scheduleId);
        schedule.saveToDB();
        // The range and weekly rows take the parent's id only after the parent is saved.
        schedule.recurrenceRange.scheduleId = schedule.scheduleId;
        schedule.recurrenceRange.saveToDB();
        // One-time schedules have no weekly occurrence and skip this row.
        if (schedule.weeklyOccurrence != null) {
            schedule.weeklyOccurrence.scheduleId = schedule.scheduleId;
            schedule.weeklyOccurrence.saveToDB();
        }
        ScheduleTarget target = schedule.listTarget.get(0);
        target.setScheduleId(schedule.scheduleId);
        // Only the first target is stored, with its first two parameters replaced by 0 and its
        // third kept.
        target.parameters = "[0,0," + target.getParameters()[2] + "]";
        target.saveToDB();
    }

    private Schedule once(int id, int hour, int duration, long date) {
        // Built as an unsaved weekly mode-4 slot and then turned into a one-time one on the given
        // date, so it is saved only once its id is set.
        Schedule schedule = weekly(0, 4, hour, duration, 0);
        schedule.scheduleId = id;
        schedule.recurrenceType = ScheduleRecurrenceType.OneTime.getValue();
        schedule.weeklyOccurrence = null;
        schedule.recurrenceRange.startDate = date;
        if (id > 0)
            save(schedule);
        return schedule;
    }

    /** Each schedule as "id mode hh:mm+minutes days". */
    private static TreeSet<String> slots(List<?> schedules) {
        TreeSet<String> slots = new TreeSet<>();
        for (Object o : schedules) {
            Schedule s = (Schedule) o;
            slots.add(s.scheduleId + " " + s.listTarget.get(0).getObjectId() + " "
                    + String.format("%02d:%02d+%d %d", s.hour, s.min, s.duration, s.weeklyOccurrence.dayOfWeek));
        }
        return slots;
    }

    private static TreeSet<String> set(String... slots) {
        return new TreeSet<>(Arrays.asList(slots));
    }

    /**
     * getOverLappedList picks the stored baseline slots that the new slot touches;
     * prepareScheduleList then re-tiles only those around it.
     */
    private HashMap<Integer, ArrayList<Schedule>> retile(Schedule added) {
        return controller.prepareScheduleList(controller.getOverLappedList(
                (ArrayList<Schedule>) Schedule.getBaseLineSchedule(), added), added);
    }

    @Test
    public void baselineIsRetiledAroundANewSlot() {
        weekly(1, 3, 7, 900, EVERY_DAY);   // Relax 07:00-22:00
        weekly(2, 1, 22, 120, EVERY_DAY);  // Sleep 22:00-24:00

        // On some days: the shared days are split off around it, the others keep the whole slot.
        HashMap<Integer, ArrayList<Schedule>> result = retile(weekly(0, 2, 9, 480, WEEKDAYS));
        // Relax 07:00 to 22:00 on every day, under Away 09:00 to 17:00 on weekdays, gives new
        // weekday pieces 07:00+120 and 17:00+300. Relax itself keeps the whole slot on the other
        // days (96), and nothing is deleted.
        assertEquals(set("0 3 07:00+120 31", "0 3 17:00+300 31"), slots(result.get(1)));
        assertEquals(set("1 3 07:00+900 96"), slots(result.get(2)));
        assertEquals(0, result.get(3).size());

        // On all the slot's days: cut in place, tail added.
        result = retile(weekly(0, 2, 9, 480, EVERY_DAY));
        // With every day shared, Relax is cut in place to 07:00+120 and only the 17:00 tail of 300
        // minutes is new.
        assertEquals(set("0 3 17:00+300 127"), slots(result.get(1)));
        assertEquals(set("1 3 07:00+120 127"), slots(result.get(2)));

        // Covering a whole slot deletes it; one overlapped at its start moves its start.
        result = retile(weekly(0, 2, 6, 17 * 60, EVERY_DAY)); // 06:00-23:00
        // 06:00 to 23:00 covers Relax 07:00 to 22:00, so it is deleted, and it overlaps Sleep
        // 22:00 to 24:00 at its start, which then starts at 23:00 with 60 minutes left.
        assertEquals(Arrays.asList(1), result.get(3));
        assertEquals(set("2 1 23:00+60 127"), slots(result.get(2)));
        assertEquals(0, result.get(1).size());
    }

    @Test
    public void touchingSlotsOfOneModeAndDaysAreMerged() {
        weekly(1, 3, 7, 120, WEEKDAYS);
        weekly(2, 3, 9, 480, WEEKDAYS);
        weekly(3, 3, 17, 300, WEEKDAYS);
        weekly(4, 3, 7, 900, 96);          // same mode, other days: kept apart
        weekly(5, 2, 22, 120, WEEKDAYS);   // touches, other mode: kept apart
        HashMap<Integer, ArrayList> result = controller.prepareContiguousSchedule();
        // 07:00+120, 09:00+480 and 17:00+300 meet end to start, so id 1 grows to 900 minutes and
        // ids 2 and 3 are deleted.
        assertEquals(set("1 3 07:00+900 31"), slots(result.get(2)));
        assertEquals("[2, 3]", result.get(3).toString());
        assertEquals(0, result.get(1).size());
    }

    @Test
    public void conflictsNeedSharedDaysAndTime() {
        weekly(1, 4, 6, 120, 1);           // hot water Mondays 06:00-08:00
        once(2, 12, 60, MONDAY + 86400L);  // hot water Tuesday 12:00-13:00
        ArrayList none = new ArrayList();
        // Bits 1 | 4 share day bit 1 with the Monday slot, and 07:00 to 09:00 overlaps 06:00 to
        // 08:00, so schedule 1 is returned.
        assertEquals(1, controller.getOverlappingSchedule(weekly(0, 5, 7, 120, 1 | 4), none).scheduleId);
        assertNull(controller.getOverlappingSchedule(weekly(0, 5, 7, 120, 4), none));   // other day
        // Starting at 08:00, when the Monday slot ends, is not a conflict.
        assertNull(controller.getOverlappingSchedule(weekly(0, 5, 8, 60, 1), none));    // touching
        // A one-time slot conflicts only on the same date: Tuesday 12:00 to 12:30 lies inside
        // 12:00 to 13:00.
        assertEquals(2, controller.getOverlappingSchedule(once(0, 12, 30, MONDAY + 86400L), none).scheduleId);
        assertNull(controller.getOverlappingSchedule(once(0, 12, 30, MONDAY), none));   // other date
    }

    @Test
    public void eventsOverMidnightArePiecedByDay() {
        // Monday 22:00 - Tuesday 06:00: Monday to midnight, then Tuesday from midnight.
        List<WeekViewEvent> pieces = event(1, 22, 2, 6).splitWeekViewEvents();
        assertEquals(2, pieces.size());
        // The first piece keeps the start day and is cut at midnight; the second starts at 00:00
        // on day 2.
        assertEquals(1, pieces.get(0).getEndTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(2, pieces.get(1).getStartTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(0, pieces.get(1).getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(2, pieces.get(1).getEndTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(6, pieces.get(1).getEndTime().get(Calendar.HOUR_OF_DAY));
        // Over two midnights a whole middle day; ending at midnight is one piece.
        pieces = event(1, 22, 3, 6).splitWeekViewEvents();
        assertEquals(3, pieces.size());
        assertEquals(3, pieces.get(2).getStartTime().get(Calendar.DAY_OF_MONTH));
        // Ending exactly at midnight adds no empty piece for the next day.
        assertEquals(1, event(1, 22, 2, 0).splitWeekViewEvents().size());
    }

    @Test
    public void holidayEndsAfterItsDurationFromItsStartTime() {
        // 2 × 1440 + 90 = 2970 minutes: Monday 10:00 plus two days is Wednesday 10:00, plus 90
        // minutes is 11:30.
        Schedule holiday = once(7, 10, 2 * 1440 + 90, MONDAY); // Monday 10:00 for two days and 90 minutes
        // Level 100 makes the one-time schedule the holiday; saved again under the same id, it
        // replaces the row saved by once.
        holiday.level = 100;
        save(holiday);
        HolidayModeController holidays = HolidayModeController.getInstance(RuntimeEnvironment.getApplication(), null);
        assertEquals(true, holidays.getHolidayMode(RuntimeEnvironment.getApplication()));
        HolidayModeViewModel.ModeDTO shown = holidays.getViewModel().viewModel;
        // The start shown is the schedule's date alone, without its 10:00 hour.
        assertEquals(MONDAY * 1000L, shown.startTimeInMills);
        assertEquals((MONDAY + 2 * 86400L + 11 * 3600L + 30 * 60L) * 1000L, shown.endTimeInMIlls); // Wednesday 11:30
        assertEquals(11, shown.endHour);
        assertEquals(30, shown.endMin);
        Schedule.deleteById(7);
        // With the row deleted, holiday mode reads off again.
        assertEquals(false, holidays.getHolidayMode(RuntimeEnvironment.getApplication()));
    }

    private static Calendar at(int day, int hour) {
        // Cleared first, so seconds, milliseconds and other fields left from now are zero.
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.JANUARY, day, hour, 0);
        return time;
    }

    private static WeekViewEvent event(int fromDay, int fromHour, int toDay, int toHour) {
        return new WeekViewEvent(null, 1, "E", null, at(fromDay, fromHour), at(toDay, toHour), false, 0, 0, 0);
    }
}
