package com.garvira.beanbag.app.Calender;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alamkanak.weekview.WeekView;
import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Calender.View.DateTimeInterpreter;
import com.garvira.beanbag.app.Calender.View.WeekViewEvent;
import com.garvira.beanbag.app.Calender.View.WeekViewLoader;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Gateway.Business.DashboardBottomBarFragment;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Planning.View.CreateEventActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Planning tab: the week's events (schedules) drawn by the week view, loaded a week at a time from
 * Schedule.getSchedulesForGivenDays. Tapping an event opens it in CreateEventActivity for editing;
 * "Add event" opens CreateEventActivity with no extras for a new one. Schedule and mode changes
 * reload the events.
 */
public class CalendarFragment extends BaseFragment implements DashboardBottomBarFragment, Observer {

    private WeekView weekView;
    private DashboardController dashboardController;

    /**
     * The app's event behind each event piece handed to the week view, so a tap finds its schedule.
     */
    private final Map<com.alamkanak.weekview.WeekViewEvent, WeekViewEvent> shownEvents = new IdentityHashMap<>();

    public CalendarFragment() {
        // Required empty public constructor
    }

    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashboardController = DashboardController.getInstance(getActivity(), getCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        weekView = (WeekView) view.findViewById(R.id.weekView);

        final WeekViewLoader scheduleLoader = new ScheduleWeekLoader();
        weekView.setWeekViewLoader(new com.alamkanak.weekview.WeekViewLoader() {
            @Override
            public double toWeekViewPeriodIndex(Calendar date) {
                return scheduleLoader.toWeekViewPeriodIndex(date);
            }

            @Override
            public List<? extends com.alamkanak.weekview.WeekViewEvent> onLoad(int periodIndex) {
                List<com.alamkanak.weekview.WeekViewEvent> events = new ArrayList<>();
                for (WeekViewEvent event : scheduleLoader.onLoad(periodIndex)) {
                    com.alamkanak.weekview.WeekViewEvent shown = new com.alamkanak.weekview.WeekViewEvent(
                            event.getId(), event.getName(), event.getStartTime(), event.getEndTime());
                    shown.setColor(event.getColor());
                    shownEvents.put(shown, event);
                    events.add(shown);
                }
                return events;
            }
        });

        final DateTimeInterpreter dateTimeInterpreter = new ScheduleDateTimeInterpreter();
        weekView.setDateTimeInterpreter(new com.alamkanak.weekview.DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                return dateTimeInterpreter.interpretDate(date);
            }

            @Override
            public String interpretTime(int hour) {
                return dateTimeInterpreter.interpretTime(hour);
            }
        });

        weekView.setOnEventClickListener(new WeekView.EventClickListener() {
            @Override
            public void onEventClick(com.alamkanak.weekview.WeekViewEvent shown, RectF eventRect) {
                WeekViewEvent event = shownEvents.get(shown);
                if (event != null && event.getSchedule() != null) {
                    Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                    intent.putExtra(Constants.EDITED_SCHEDULE, event.getSchedule());
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.tv_add_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new event is opened with no extras at all.
                startActivity(new Intent(getActivity(), CreateEventActivity.class));
            }
        });

        weekView.goToHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // The week view's first draw goes back from the day shown to its first day of the week
        // (Monday), a week too far from Tuesday on: it starts a week ahead then, to open on this week.
        Calendar start = Calendar.getInstance();
        if (start.get(Calendar.DAY_OF_WEEK) > weekView.getFirstDayOfWeek())
            start.add(Calendar.DATE, 7);
        weekView.goToDate(start);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        dashboardController.getDashboardViewModel().addObserver(this);
        reloadEvents();
    }

    @Override
    public void onPause() {
        dashboardController.getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }

    /**
     * Drops the loaded weeks, so the week view loads its events again from the schedules.
     */
    private void reloadEvents() {
        if (weekView != null) {
            shownEvents.clear();
            weekView.notifyDatasetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof String && getActivity() != null && isAdded()) {
            String key = data.toString();
            if (DashboardController.onUpdateScheduleDataSubscriptionKey.equals(key) ||
                    DashboardController.onActiveScheduleChangeSubscriptionKey.equals(key) ||
                    DashboardController.onAddModeSubscriptionKey.equals(key) ||
                    DashboardController.onUpdateModeSubscriptionKey.equals(key) ||
                    DashboardController.onRemoveModeSubscriptionKey.equals(key)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadEvents();
                    }
                });
            }
        }
    }

    @Override
    public void onClockMinuteChanged() {
        // Redraws the now line.
        if (weekView != null) {
            weekView.invalidate();
        }
    }

    @Override
    public void refreshFragment() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadEvents();
                }
            });
        }
    }

    /**
     * Loads the events a week at a time, weeks counted from Monday 29 December 1969.
     */
    private static class ScheduleWeekLoader implements WeekViewLoader {

        private static final int DAYS_IN_WEEK = 7;
        /** 1 January 1970 was a Thursday, three days after a Monday. */
        private static final int DAYS_FROM_MONDAY_TO_EPOCH = 3;

        @Override
        public double toWeekViewPeriodIndex(Calendar date) {
            long localMillis = date.getTimeInMillis() + date.get(Calendar.ZONE_OFFSET) + date.get(Calendar.DST_OFFSET);
            long day = (long) Math.floor(localMillis / (double) TimeUnit.DAYS.toMillis(1));
            return (day + DAYS_FROM_MONDAY_TO_EPOCH) / (double) DAYS_IN_WEEK;
        }

        @Override
        public List<? extends WeekViewEvent> onLoad(int periodIndex) {
            Calendar monday = new GregorianCalendar(1970, Calendar.JANUARY, 1);
            monday.add(Calendar.DAY_OF_YEAR, periodIndex * DAYS_IN_WEEK - DAYS_FROM_MONDAY_TO_EPOCH);
            List<WeekViewEvent> events = new ArrayList<>();
            for (WeekViewEvent event : Schedule.getSchedulesForGivenDays(monday.get(Calendar.DAY_OF_MONTH),
                    monday.get(Calendar.YEAR), monday.get(Calendar.MONTH) + 1, 0, 0, DAYS_IN_WEEK)) {
                // The week view draws one day per column, so an event crossing midnight is drawn
                // as one piece per day.
                events.addAll(event.splitWeekViewEvents());
            }
            return events;
        }
    }

    /**
     * Day headers such as "Mon 7/4" and hours in the phone's 12 or 24 hour format.
     */
    private class ScheduleDateTimeInterpreter implements DateTimeInterpreter {

        @Override
        public String interpretDate(Calendar date) {
            return new SimpleDateFormat("EEE d/M", Locale.getDefault()).format(date.getTime());
        }

        @Override
        public String interpretTime(int hour) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, 0);
            boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());
            return new SimpleDateFormat(is24HourFormat ? "HH:mm" : "h a", Locale.getDefault()).format(time.getTime());
        }
    }
}
