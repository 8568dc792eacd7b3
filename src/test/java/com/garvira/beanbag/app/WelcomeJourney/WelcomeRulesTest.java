/*
 * Tests the welcome journey's schedule rules, mostly through ScheduleController and the stored
 * schedule lists rather than by walking the whole journey. It covers the heating slider scaled
 * from the thermostat's set-point limits, edits and removals of time slots after an earlier slot
 * has gone, the Relax slots computed from the gaps Sleep and Away leave, and the day masks sent
 * when no weekday is picked. Slots are built with slot() and read back through stored(), which
 * formats each one as start-end in minutes after midnight. Several steps idle the main looper
 * briefly so that added or removed slot fragments settle before the next action.
 */
package com.garvira.beanbag.app.WelcomeJourney;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.View.CreateScheduleActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.HeatingFragment;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleFragment;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleMainActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.SelectWeekDays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The welcome journey's rules: the mode's heating steps, slot edits, the Relax gaps, the day masks sent. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeRulesTest {

    /**
     * The controller and the test both use the application context, so the lists the screens store
     * are the ones stored() reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ScheduleController controller = ScheduleController.getInstance(context, null);
    private final AppDriver app = new AppDriver();

    /**
     * Builds a week-day slot from whole hours; endHour 24 gives 1440, which is why a midnight end
     * is later set to 0 explicitly.
     */
    private static Schedule slot(ModeID mode, int startHour, int endHour) {
        Schedule schedule = new Schedule();
        schedule.setModeID(mode);
        schedule.setScheduleType(ScheduleType.WeekDay);
        schedule.setStartTimeInMin(startHour * 60);
        schedule.setEndTimeInMin(endHour * 60);
        return schedule;
    }

    /**
     * Returns an empty string when the controller has no list for the type and mode. Each slot is
     * written as start-end in minutes, for example 08:00 to 17:00 as "480-1020".
     */
    private String stored(ScheduleType type, ModeID mode) {
        List<String> times = new ArrayList<>();
        if (controller.getScheduleList(type, mode) != null)
            for (Schedule schedule : controller.getScheduleList(type, mode))
                times.add(schedule.getStartTimeInMin() + "-" + schedule.getEndTimeInMin());
        return String.join(" ", times);
    }

    /** A thermostat set in whole 2 °C steps (SetPointStep 20, in tenths): the mode's slider moves in those steps. */
    @Test
    public void heatingSliderFollowsASetPointStepAboveOneDegree() {
        // Makes a gateway current so that the definitions saved below for device 1 are the ones
        // that are read.
        GatewayMst.setGatewayMst(GatewayMst.addNewGateway(1, 1001L));
        for (int[] attribute : new int[][]{{5, 5000}, {4, 30000}, {18, 20}}) { // SetPointMin, SetPointMax, SetPointStep
            BBDefinitions definition = new BBDefinitions();
            definition.deviceId = 1;
            definition.attributeId = attribute[0];
            definition.attributeValue = attribute[1];
            definition.saveToDB();
        }
        // The schedule screen only serves as a FragmentActivity host for the fragment.
        FragmentActivity host = (FragmentActivity) app.launch(ScheduleMainActivity.class, new Intent());
        HeatingFragment heating = HeatingFragment.getInstance(21000, 1);
        // commitNow attaches the fragment synchronously, so getView() on the next line is not
        // null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, heating).commitNow();
        SeekBar seek = (SeekBar) heating.getView().findViewById(R.id.seek_mode_heating);
        // Twelve 2 °C steps up from 5 °C; progress 6 then gives 5 + 6 × 2 = 17 °C, which the mode
        // holds as 17000.
        assertEquals(12, seek.getMax()); // 5 to 30 °C
        seek.setProgress(6);
        assertEquals(17000, heating.getHeatingTemperature());
    }

    /** Away's week-day slots with two added after the first (08-17, 18-19, 20-21); the slots' fragments. */
    private List<Fragment> threeAwaySlots() {
        // The screen opens on Away's week-day list with its first slot, 08:00 to 17:00.
        app.launch(CreateScheduleActivity.class, new Intent().putExtra("mode", ModeID.Away)
                .putExtra("schedule_type", ScheduleType.WeekDay));
        app.tap(R.id.ll_add_time_slot);
        // The condition is never true, so this only runs the main looper for 300 ms so the new
        // slot's fragment is attached before the next tap.
        TestHost.idleUntil(300, () -> false);
        app.tap(R.id.ll_add_time_slot);
        TestHost.idleUntil(300, () -> false);
        // The list is taken once, so its indexes keep pointing at the fragments of the three slots
        // even after one of them is removed.
        return ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments();
    }

    /** Away slots 08-17, 18-19, 20-21; the middle one goes, then the last one is moved to 20:30. */
    @Test
    public void editingASlotAfterAMiddleOneWentReplacesIt() {
        List<Fragment> slots = threeAwaySlots();
        // The added slots follow the last one with a one-hour gap: 17:00 leads to 18-19, and 19:00
        // to 20-21.
        assertEquals("480-1020 1080-1140 1200-1260", stored(ScheduleType.WeekDay, ModeID.Away));
        assertTrue(slots.get(2) instanceof ScheduleFragment);
        // Removes the middle slot, 18-19, from the list of stored slots.
        slots.get(1).getView().findViewById(R.id.ll_close).performClick();
        TestHost.idleUntil(300, () -> false);
        // Index 2 is still the 20-21 fragment, and its start time is edited after the slot ahead
        // of it has gone.
        slots.get(2).getView().findViewById(R.id.ll_from_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 6); // the minutes move in fives: 30
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the 20-21 slot changes, to 20:30-21:00 (1230-1260); the removed middle slot does
        // not come back.
        assertEquals("480-1020 1230-1260", stored(ScheduleType.WeekDay, ModeID.Away));
    }

    /** Away slots 08-17, 18-19, 20-21; the middle one goes, 22-23 is added, then 20-21 goes too. */
    @Test
    public void removingASlotAfterAnotherWentRemovesThatSlot() {
        // Clears any Away week-day list stored under this key, so the slots start from the
        // screen's first one only.
        ActionContext.remove(ScheduleType.WeekDay + "_" + ModeID.Away, context);
        List<Fragment> slots = threeAwaySlots();
        slots.get(1).getView().findViewById(R.id.ll_close).performClick();
        TestHost.idleUntil(300, () -> false);
        app.tap(R.id.ll_add_time_slot);
        TestHost.idleUntil(300, () -> false);
        // After the middle slot goes, the new slot follows 20-21 with a one-hour gap and becomes
        // 22-23 (1320-1380).
        assertEquals("480-1020 1200-1260 1320-1380", stored(ScheduleType.WeekDay, ModeID.Away));
        // The captured index 2 is the 20-21 fragment, so the removal has to hit that slot and not
        // whichever slot is now third.
        slots.get(2).getView().findViewById(R.id.ll_close).performClick();
        TestHost.idleUntil(300, () -> false);
        assertEquals("480-1020 1320-1380", stored(ScheduleType.WeekDay, ModeID.Away));
    }

    /** Relax fills the gaps between Sleep and Away, round midnight; none when they meet, and a stale list goes. */
    @Test
    public void relaxFillsTheGapsLeftBySleepAndAway() {
        ArrayList<Schedule> sleep = new ArrayList<>(Arrays.asList(slot(ModeID.Sleep, 0, 7)));
        ArrayList<Schedule> away = new ArrayList<>(Arrays.asList(slot(ModeID.Away, 9, 17)));
        controller.calculateRelaxSchedules(ScheduleType.WeekDay, sleep, away);
        // Sleep 0-7 and Away 9-17 leave 07:00-09:00 and 17:00 to midnight; an end at midnight is
        // stored as 0.
        assertEquals("420-540 1020-0", stored(ScheduleType.WeekDay, ModeID.Relax));

        // A null Away list leaves one gap, from the end of Sleep at 07:00 to midnight.
        controller.calculateRelaxSchedules(ScheduleType.WeekDay, sleep, null);
        assertEquals("420-0", stored(ScheduleType.WeekDay, ModeID.Relax));

        away = new ArrayList<>(Arrays.asList(slot(ModeID.Away, 7, 24)));
        // Away ends at midnight, stored as 0 rather than 1440, so together with Sleep 0-7 the
        // whole day is covered.
        away.get(0).setEndTimeInMin(0);
        // With no gap left, the returned list is empty and the Relax list stored earlier is
        // removed.
        assertEquals(0, controller.calculateRelaxSchedules(ScheduleType.WeekDay, sleep, away).size());
        assertFalse(ActionContext.contains(ScheduleType.WeekDay + "_" + ModeID.Relax, context));
    }

    /**
     * No weekday picked: the user goes on to the weekend, which holds every day, and only its
     * schedules are sent, for all seven days (127); the split Sleep slot keeps the days.
     */
    @Test
    public void noWeekdayPickedSendsTheWeekendForEveryDay() {
        app.launch(SelectWeekDays.class, new Intent().putExtra("schedule_type", ScheduleType.WeekDay));
        app.tap(R.id.tv_weekdays_continue);
        // With no weekday switched on, continuing moves on to the weekend schedule type.
        assertEquals(ScheduleType.WeekEnd, app.next(3000).getIntent().getSerializableExtra("schedule_type"));
        assertFalse(controller.isScheduleTypeAvailable(ScheduleType.WeekDay));
        // A week-day Sleep slot is saved anyway; it must not be sent, because the week-day type is
        // not available.
        controller.saveScheduleList(new ArrayList<>(Arrays.asList(slot(ModeID.Sleep, 22, 6))), ScheduleType.WeekDay, ModeID.Sleep);
        Schedule weekendSleep = slot(ModeID.Sleep, 23, 7);
        weekendSleep.setScheduleType(ScheduleType.WeekEnd);
        // The weekend Sleep slot runs 23:00 to 07:00, across midnight.
        controller.saveScheduleList(new ArrayList<>(Arrays.asList(weekendSleep)), ScheduleType.WeekEnd, ModeID.Sleep);

        List<String> sent = new ArrayList<>();
        for (Schedule schedule : controller.getAllSchedulesListWithTarget())
            sent.add(schedule.scheduleName + " " + schedule.hour + "+" + schedule.duration + " " + schedule.weeklyOccurrence.dayOfWeek);
        // The slot is split at midnight into 23:00 for 60 minutes and 00:00 for 420 minutes, and
        // both halves keep the all-week mask 127.
        assertEquals(Arrays.asList("Sleep 23+60 127", "Sleep 0+420 127"), sent);
    }
}
