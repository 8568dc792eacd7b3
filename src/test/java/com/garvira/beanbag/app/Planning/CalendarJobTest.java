package com.garvira.beanbag.app.Planning;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.Switch;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.ProgressDialogWithTimeout;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Planning.View.CreateEventActivity;
import com.garvira.beanbag.app.Planning.View.ModeListing;
import com.garvira.beanbag.app.Planning.View.ScheduleOccurrenceSelectionActivity;
import com.garvira.beanbag.app.Planning.View.SelectWeekDays;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import standin.PlanningServices;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Planning tab's week of events; an event added, opened, deleted; a conflicting one refused. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    /**
     * A fresh driver per test, since JUnit makes a new instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    /** This week's events as the calendar hands them to the week view. */
    private List<WeekViewEvent> week() {
        // Asks the view's own loader for this week rather than reading drawn cells, so the events
        // are exactly those the calendar hands over.
        WeekView weekView = (WeekView) app.current().findViewById(R.id.weekView);
        // Moves today to the Monday of its week; the loader turns that date into the period index
        // that onLoad expects.
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        int period = (int) weekView.getWeekViewLoader().toWeekViewPeriodIndex(monday);
        return new ArrayList<>(weekView.getWeekViewLoader().onLoad(period));
    }

    /**
     * Returns the first event with this name starting on this Calendar day, or null, so callers
     * can poll it in idleUntil until the event appears.
     */
    private WeekViewEvent event(String name, int dayOfWeek) {
        for (WeekViewEvent event : week())
            if (event.getName().equals(name) && event.getStartTime().get(Calendar.DAY_OF_WEEK) == dayOfWeek)
                return event;
        return null;
    }

    /**
     * Calls the click listener directly with an empty rectangle, as a tap on the drawn event
     * would.
     */
    private void open(WeekViewEvent event) {
        WeekView weekView = (WeekView) app.current().findViewById(R.id.weekView);
        weekView.getEventClickListener().onEventClick(event, new RectF());
        assertEquals(CreateEventActivity.class, app.step(5000).getClass());
    }

    /**
     * Precondition: tapping viewId must open a TimePickerDialog, or the cast fails; the minute is
     * always set to 0.
     */
    private void pickTime(int viewId, int hour) {
        app.tap(viewId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A new event of this mode from start to end hour, today only or on the days the mode allows. */
    private void newEvent(String mode, int startHour, int endHour) {
        // Leaves the create screen open and unsaved, so the caller can set a repeat before saving.
        app.tap(R.id.tv_add_event);
        assertEquals(CreateEventActivity.class, app.step(5000).getClass());
        app.tap(R.id.rl_add_event_mode);
        assertEquals(ModeListing.class, app.step(5000).getClass());
        app.tapText(mode);
        app.step(5000);
        pickTime(R.id.tv_start_time_value, startHour);
        pickTime(R.id.rl_add_event_end_date, endHour);
    }

    /** The stored schedules as "name hh:mm+minutes days". */
    private static TreeSet<String> stored() {
        // Equal strings collapse into one entry, and the set sorts them, so it can be compared as
        // a whole with an expected TreeSet in any order.
        TreeSet<String> schedules = new TreeSet<>();
        for (JsonElement element : PlanningServices.schedules(TestHost.standIn().gatewayMac())) {
            JsonObject s = element.getAsJsonObject();
            // A schedule without a WR object is shown as "once"; with one, its DW day mask is
            // shown.
            schedules.add(String.format("%s %02d:%02d+%d %s", s.get("SN").getAsString(), s.get("H").getAsInt(),
                    s.get("M").getAsInt(), s.get("D").getAsInt(),
                    s.has("WR") ? s.getAsJsonObject("WR").get("DW").getAsString() : "once"));
        }
        return schedules;
    }

    /** The seeded owner logged in, to the planning tab's week. */
    private void toPlanning() {
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        // Waits up to 30 s for the gateway data sync, without asserting that it finished.
        TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised);
        app.tap(R.id.bottomBarItemSecond);
        assertTrue(TestHost.idleUntil(5000, () -> app.current().findViewById(R.id.weekView) != null));
    }

    @Test
    public void eventsAreShownAddedOpenedDeletedAndCheckedForConflicts() {
        toPlanning();
        // It opens on this week, Monday to Sunday.
        WeekView weekView = (WeekView) app.current().findViewById(R.id.weekView);
        // Drawing once onto a bitmap of the view's own size lets the week view work out its
        // visible days before getFirstVisibleDay is read.
        weekView.draw(new Canvas(Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY),
                weekView.getFirstVisibleDay().getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        // Before any change, the seeded week shows one Relax event on each of its seven days.
        assertEquals(7, week().stream().filter(e -> e.getName().equals("Relax")).count());

        // Away on weekdays 09:00-17:00: the settings, occurrence and week-day screens.
        newEvent("Away", 9, 17);
        app.tap(R.id.rl_repeat);
        assertEquals(ScheduleOccurrenceSelectionActivity.class, app.step(5000).getClass());
        app.tap(R.id.ll_days);
        assertEquals(SelectWeekDays.class, app.step(5000).getClass());
        ((Switch) app.current().findViewById(R.id.switch_saturday)).setChecked(false);
        ((Switch) app.current().findViewById(R.id.switch_sunday)).setChecked(false);
        // Up twice: from the week days back to the occurrence screen, then back to the create
        // screen.
        app.menu(android.R.id.home);
        app.step(5000);
        app.menu(android.R.id.home);
        assertEquals(CreateEventActivity.class, app.step(5000).getClass());
        assertEquals("Weekdays", ((TextView) app.current().findViewById(R.id.tv_repeat_value)).getText().toString());
        app.menu(R.id.action_save);

        // The baseline is re-tiled around it on weekdays (UpdateScheduleData, 17_1, sync).
        assertEquals(DashboardActivity.class, app.step(10000).getClass());
        // Away 09:00 for 480 minutes ends at 17:00. So the weekday Relax 07:00 to 22:00 is cut
        // into 07:00+120 and 17:00+300 on mask 31, while the weekend days (127 − 31 = 96) keep the
        // whole 07:00+900.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Away 09:00+480 31", "Relax 07:00+120 31",
                "Relax 07:00+900 96", "Relax 17:00+300 31", "Sleep 00:00+420 127", "Sleep 22:00+120 127")), stored());
        assertTrue(TestHost.idleUntil(5000, () -> event("Away", Calendar.MONDAY) != null));
        // Sunday is not in mask 31, so no Away event is shown there.
        assertEquals(null, event("Away", Calendar.SUNDAY));

        // Deleting it gives its time back to Relax, merged into one weekday event again.
        open(event("Away", Calendar.WEDNESDAY));
        assertTrue(app.shows("Away"));
        app.tap(R.id.schedule_delete);
        AppDriver.alertOk();
        assertEquals(DashboardActivity.class, app.step(10000).getClass());
        // 120 + 480 + 300 = 900: once Away is gone, the three weekday pieces join into one 07:00
        // to 22:00 slot again.
        assertTrue(TestHost.idleUntil(10000, () -> stored().contains("Relax 07:00+900 31")));
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Relax 07:00+900 31", "Relax 07:00+900 96",
                "Sleep 00:00+420 127", "Sleep 22:00+120 127")), stored());

        // Hot water today 06:00-08:00; another at 07:00-09:00 the same day conflicts with it.
        newEvent("Hot Water", 6, 8);
        app.menu(R.id.action_save);
        assertEquals(DashboardActivity.class, app.step(10000).getClass());
        newEvent("Hot Water", 7, 9);
        app.menu(R.id.action_save);
        // 07:00 to 09:00 overlaps 06:00 to 08:00 by one hour on the same day, so the save is
        // refused with the conflict message.
        assertEquals(app.current().getString(R.string.ERROR_SCHEDULE_CONFLICTING, "Hot Water"), AppDriver.alertMessage());
        // Only the first hot water event is stored; the refused one never reaches the gateway.
        assertEquals(1, stored().stream().filter(s -> s.startsWith("Hot Water 06:00+120 once")).count());
    }

    @Test
    public void backLeavesAnEventWhoseDeleteGotNoAnswerInTime() {
        toPlanning();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        newEvent("Hot Water", 10, 11);
        app.menu(R.id.action_save);
        assertEquals(DashboardActivity.class, app.step(10000).getClass());
        assertTrue(TestHost.idleUntil(5000, () -> event("Hot Water", today) != null));
        open(event("Hot Water", today));
        app.tap(R.id.schedule_delete);
        // Yes to the delete; the progress times out before the answer is seen.
        TestHost.idleUntil(10000, () -> AppDriver.alert() != null);
        AppDriver.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time, at most 20, until the progress dialog is shown;
        // cancelling it then mimics its timeout firing before the answer.
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialogWithTimeout); i++)
            ShadowLooper.runMainLooperOneTask();
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(TestHost.idleUntil(10000, () -> stored().stream().noneMatch(s -> s.startsWith("Hot Water 10:00"))));
        // Back still leaves the event.
        app.current().onBackPressed();
        assertEquals(DashboardActivity.class, app.step(5000).getClass());
    }
}
