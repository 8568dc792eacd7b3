/*
 * Builds a fixed default heating plan for either weekdays or the weekend, shows it as a list and
 * later saves it one mode at a time. The schedule type arrives in the fragment arguments.
 * onCreateView checks for a hot water device, then setDefaultBehaviour resets the day split, fills
 * the per-mode lists and the display list through one of two prepare methods, and binds the
 * adapter. saveSchedule only has data after the view is built, and the host activity must be a
 * ScheduleConfirmDefaultActivity.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.adapter.ScheduleAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleConfirmDefaultFragment extends BaseFragment {

    private ListView lvSchedule = null;
    /**
     * The four per-mode lists are what saveSchedule sends, one call per mode. alSchedule is the
     * display order shared with the adapter and the click listener, so a row index maps straight
     * to an entry here.
     */
    private ArrayList<Schedule> alSleepList = new ArrayList<Schedule>(), alAwayList = new ArrayList<Schedule>(), alRelaxList = new ArrayList<Schedule>(), alHotwaterList = new ArrayList<Schedule>(), alSchedule = new ArrayList<Schedule>();

    private String strStartTime, endTime, strEndTime, startTime;
    private Activity activity;

    private int scheduleType;
    /**
     * startTimeInMin and endTimeInMin are scratch values in minutes from midnight: each prepare
     * step writes them and then reads them back through the getters.
     */
    private int startTimeInMin, endTimeInMin, endTimeMin;
    private ScheduleAdapter scheduleAdapter;

    /**
     * Index 0 is Monday and index 6 is Sunday, the same switch order as in SelectWeekDays.
     */
    private boolean[] weekDays = new boolean[7], weekEndDays = new boolean[7];

    /**
     * Set on each view creation; it decides whether a hot water entry is built, shown and saved.
     */
    private boolean isHotWaterAvailable = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static ScheduleConfirmDefaultFragment newInstance(int scheduleType) {
        // Later code compares this int with ScheduleType.WeekDay.ordinal(), so callers pass an
        // ordinal rather than the enum.
        Bundle args = new Bundle();
        args.putInt("ScheduleType", scheduleType);
        ScheduleConfirmDefaultFragment fragment = new ScheduleConfirmDefaultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View itemView = inflater.inflate(R.layout.fragment_schedule_default, container, false);
        // Looks up devices by the hot water service type, given as its numeric value in string
        // form; a null or empty result means no hot water entries.
        List<BBDevice> bbDeviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        isHotWaterAvailable = bbDeviceList != null && bbDeviceList.size() > 0;
        lvSchedule = (ListView) itemView.findViewById(R.id.lv_schedule_default);
        // Must run after lvSchedule and isHotWaterAvailable are set, because it fills the list and
        // binds the adapter.
        setDefaultBehaviour();

        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on every resume; the null check covers a resume without a built list.
        if (scheduleAdapter != null) {
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    private void setDefaultBehaviour() {
        Bundle arguments = this.getArguments();
        // With no arguments scheduleType stays 0, and a missing key also reads as 0, so the
        // default case is whichever type has ordinal 0.
        if (arguments != null) {
            scheduleType = arguments.getInt("ScheduleType");
        }

        // Monday to Friday are weekdays, Saturday and Sunday the weekend
        for (int i = 0; i < 7; i++) {
            // Gives weekDays true at indexes 0 to 4 and weekEndDays true at 5 and 6, so the two
            // arrays never overlap.
            weekDays[i] = i < 5;
            weekEndDays[i] = i > 4;
        }
        // Writes the default split under the same keys SelectWeekDays uses, which replaces any
        // split chosen there.
        ActionContext.putValue(ScheduleType.WeekDay, weekDays, activity);
        ActionContext.putValue(ScheduleType.WeekEnd, weekEndDays, activity);

        // Clearing first stops rows from doubling when the view is built again for the same
        // fragment.
        alSchedule.clear();
        // Any value other than the WeekDay ordinal gets the weekend plan.
        if (scheduleType == ScheduleType.WeekDay.ordinal()) {
            prepareScheduleDataForWeekday();
        } else {
            prepareScheduleDataForWeekend();
        }

        scheduleAdapter = new ScheduleAdapter(activity, alSchedule, getBBApplication());
        lvSchedule.setAdapter(scheduleAdapter);
        lvSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes alSchedule directly, because the adapter was built over this
                // same list; the mode screen opens in view-only form.
                Schedule schedule = alSchedule.get(i);
                startActivity(new Intent(activity, ModeCreationActivity.class).putExtra("mode_id", schedule.getModeID()).putExtra("isViewOnly", true));
            }
        });

    }

    /**
     * Both getters return the scratch values the prepare methods have just set.
     */
    public int getStartTimeInMin() {
        return startTimeInMin;
    }

    public int getEndTimeMin() {
        return endTimeInMin;
    }

    /**
     * Builds five weekday entries, or four without hot water. Fresh per-mode lists replace the old
     * ones, so a second run does not add to what gets saved.
     */
    private void prepareScheduleDataForWeekday() {

        alSleepList = new ArrayList<Schedule>();
        alAwayList = new ArrayList<Schedule>();
        alRelaxList = new ArrayList<Schedule>();
        alHotwaterList = new ArrayList<Schedule>();

        // start and end time for sleep
        Schedule sleepSchedule = new Schedule();
        // 22 * 60 = 1320 and 6 * 60 = 360, so the sleep block starts later than it ends and runs
        // across midnight.
        startTimeInMin = (22 * 60);
        endTimeInMin = (6 * 60);
        sleepSchedule.setStartTimeInMin(getStartTimeInMin());
        sleepSchedule.setEndTimeInMin(getEndTimeMin());
        sleepSchedule.setScheduleType(ScheduleType.WeekDay);
        sleepSchedule.setModeID(ModeID.Sleep);
        alSleepList.add(sleepSchedule);

        // start and end time for relax1
        Schedule relaxSchedule1 = new Schedule();
        startTimeInMin = (6 * 60);
        endTimeInMin = (8 * 60);
        relaxSchedule1.setStartTimeInMin(getStartTimeInMin());
        relaxSchedule1.setEndTimeInMin(getEndTimeMin());
        relaxSchedule1.setScheduleType(ScheduleType.WeekDay);
        relaxSchedule1.setModeID(ModeID.Relax);
        alRelaxList.add(relaxSchedule1);

        // Start and end time for Hot water
        Schedule hotwaterSchedule = new Schedule();
        if (isHotWaterAvailable) {
            startTimeInMin = (6 * 60);
            endTimeInMin = (7 * 60);
            hotwaterSchedule.setStartTimeInMin(getStartTimeInMin());
            hotwaterSchedule.setEndTimeInMin(getEndTimeMin());
            hotwaterSchedule.setScheduleType(ScheduleType.WeekDay);
            hotwaterSchedule.setModeID(ModeID.HotWater);
            alHotwaterList.add(hotwaterSchedule);
        }

        //start and end time of away
        Schedule awaySchedule = new Schedule();
        startTimeInMin = (8 * 60);
        endTimeInMin = (17 * 60);
        awaySchedule.setStartTimeInMin(getStartTimeInMin());
        awaySchedule.setEndTimeInMin(getEndTimeMin());
        awaySchedule.setScheduleType(ScheduleType.WeekDay);
        awaySchedule.setModeID(ModeID.Away);
        alAwayList.add(awaySchedule);

        //start and end time for relax2
        Schedule relaxSchedule2 = new Schedule();
        // The second relax block, 1020 to 1320, joins the first in alRelaxList, so the relax save
        // sends two entries.
        startTimeInMin = (17 * 60);
        endTimeInMin = (22 * 60);
        relaxSchedule2.setStartTimeInMin(getStartTimeInMin());
        relaxSchedule2.setEndTimeInMin(getEndTimeMin());
        relaxSchedule2.setScheduleType(ScheduleType.WeekDay);
        relaxSchedule2.setModeID(ModeID.Relax);
        alRelaxList.add(relaxSchedule2);

        // The display runs through the day by start time, ending with sleep at 1320: relax 360,
        // hot water 360, away 480, relax 1020.
        alSchedule.add(relaxSchedule1);
        if (isHotWaterAvailable) {
            alSchedule.add(hotwaterSchedule);
        }
        alSchedule.add(awaySchedule);
        alSchedule.add(relaxSchedule2);
        alSchedule.add(sleepSchedule);

    }

    /**
     * The weekend plan has no away block, so alAwayList stays empty and saveSchedule does not send
     * it for this type.
     */
    private void prepareScheduleDataForWeekend() {

        alSleepList = new ArrayList<Schedule>();
        alAwayList = new ArrayList<Schedule>();
        alRelaxList = new ArrayList<Schedule>();
        alHotwaterList = new ArrayList<Schedule>();

        // start and end time for sleep
        Schedule weekendSleepSchedule = new Schedule();
        // 1380 to 420 is sleep from 23:00 to 07:00. Relax then fills 420 to 1380, so the two
        // blocks cover the whole day.
        startTimeInMin = (23 * 60);
        endTimeInMin = (7 * 60);
        weekendSleepSchedule.setStartTimeInMin(getStartTimeInMin());
        weekendSleepSchedule.setEndTimeInMin(getEndTimeMin());
        weekendSleepSchedule.setScheduleType(ScheduleType.WeekEnd);
        weekendSleepSchedule.setModeID(ModeID.Sleep);
        alSleepList.add(weekendSleepSchedule);

        // start and end time for relax1
        Schedule weekendRelaxSchedule = new Schedule();
        startTimeInMin = (7 * 60);
        endTimeInMin = (23 * 60);
        weekendRelaxSchedule.setStartTimeInMin(getStartTimeInMin());
        weekendRelaxSchedule.setEndTimeInMin(getEndTimeMin());
        weekendRelaxSchedule.setScheduleType(ScheduleType.WeekEnd);
        weekendRelaxSchedule.setModeID(ModeID.Relax);
        alRelaxList.add(weekendRelaxSchedule);

        // Start and end time for Hot water
        Schedule weekendHotwaterSchedule = new Schedule();
        if (isHotWaterAvailable) {
            startTimeInMin = (7 * 60);
            endTimeInMin = (8 * 60);
            weekendHotwaterSchedule.setStartTimeInMin(getStartTimeInMin());
            weekendHotwaterSchedule.setEndTimeInMin(getEndTimeMin());
            weekendHotwaterSchedule.setScheduleType(ScheduleType.WeekEnd);
            weekendHotwaterSchedule.setModeID(ModeID.HotWater);
            alHotwaterList.add(weekendHotwaterSchedule);
        }
        alSchedule.add(weekendRelaxSchedule);
        if (isHotWaterAvailable) {
            alSchedule.add(weekendHotwaterSchedule);
        }
        alSchedule.add(weekendSleepSchedule);

    }

    /**
     * Sends each per-mode list through ScheduleController with the host's callback. The cast
     * throws ClassCastException under any other host, and before the view exists the lists are the
     * empty initial ones.
     */
    public void saveSchedule() {
        // Uses the same type test as setDefaultBehaviour, so the saved lists match the plan that
        // was shown.
        if (scheduleType == ScheduleType.WeekDay.ordinal()) {
            ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alSleepList, ScheduleType.WeekDay, ModeID.Sleep);
            ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alRelaxList, ScheduleType.WeekDay, ModeID.Relax);
            ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alAwayList, ScheduleType.WeekDay, ModeID.Away);
            if (isHotWaterAvailable) {
                ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alHotwaterList, ScheduleType.WeekDay, ModeID.HotWater);
            }
        } else {
            ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alSleepList, ScheduleType.WeekEnd, ModeID.Sleep);
            ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alRelaxList, ScheduleType.WeekEnd, ModeID.Relax);
            if (isHotWaterAvailable) {
                ScheduleController.getInstance(activity, ((ScheduleConfirmDefaultActivity) activity).getCallback()).saveScheduleList(alHotwaterList, ScheduleType.WeekEnd, ModeID.HotWater);
            }
        }
    }

}
