/*
 * Edits one start and until time pair inside CreateScheduleActivity and pushes every change back
 * to it. The initial minutes and a list position come from the arguments. Each initial or picked
 * time goes through updateTime, which writes the chosen field, refreshes its label and sends a new
 * Schedule to the host at this fragment's index in alFragment.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Core.View.CustomTimePickerDialog;

public class ScheduleFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = "ScheduleFragment";
    private TextView tvFromTime = null, tvUntilTime = null;
    /**
     * Tells updateTime which field to write; it is set just before a picker opens or an initial
     * value is applied.
     */
    private boolean isFromTime = false;
    private View ivClose, fromView, untilView;
    private int hour, minute;
    /**
     * Minutes from midnight, for example 1380 for 23:00.
     */
    private int startTimeInMin, endTimeMin;

    private Activity activity;
    private int position = 0;

    public static ScheduleFragment getInstance(int position, int startTime, int endTime) {
        Bundle args = new Bundle();
        args.putInt("startTime", startTime);
        args.putInt("endTime", endTime);
        args.putInt("position", position);
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a confirmed pick reaches updateTime, which writes the side chosen by isFromTime when
     * the dialog opened.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;
            updateTime(hour, minute);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View itemView = inflater.inflate(R.layout.schedule_fragment, container, false);

        setDefaultBehaviour(itemView);

        return itemView;
    }

    private void setDefaultBehaviour(View itemView) {
        fromView = itemView.findViewById(R.id.ll_from_time);
        untilView = itemView.findViewById(R.id.ll_until_time);
        tvFromTime = (TextView) itemView.findViewById(R.id.tv_from_time);
        tvUntilTime = (TextView) itemView.findViewById(R.id.tv_until_time);

        tvFromTime.setTypeface(getBBApplication().getRobotoBold());
        tvUntilTime.setTypeface(getBBApplication().getRobotoBold());

        ((TextView) itemView.findViewById(R.id.tv_from)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) itemView.findViewById(R.id.tv_until)).setTypeface(getBBApplication().getRobotoRegular());

        fromView.setOnClickListener(this);
        untilView.setOnClickListener(this);

        ivClose = itemView.findViewById(R.id.ll_close);

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            startTimeInMin = args.getInt("startTime");
            endTimeMin = args.getInt("endTime");
            isFromTime = true;
            // All three values are read before this first call, so the first save already carries
            // the end time from the arguments. The modulo folds values past one day: 1500 becomes
            // hour 1, minute 0.
            updateTime(((startTimeInMin % (24 * 60)) / 60), (startTimeInMin % 60));
            // updateTime has already cleared the flag; setting it here keeps the second call on
            // the until field.
            isFromTime = false;
            updateTime(((endTimeMin % (24 * 60)) / 60), (endTimeMin % 60));

            // The entry at position 0 gets no close button, so it cannot be removed from this
            // view.
            if (position != 0) {
                ivClose.setVisibility(View.VISIBLE);
                ivClose.setOnClickListener(this);
            }
        }
    }

    /**
     * The close branch passes the current position to removeSchedule; the post-decrement changes
     * the field only after the call has its value.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_from_time) {
            isFromTime = true;
            // The picker opens on the current start time split into hour and minute.
            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getActivity(), timePickerListener, startTimeInMin / 60, startTimeInMin % 60, false, 5);
            timePickerDialog.setTitle("");
            timePickerDialog.show();
        } else if (view.getId() == R.id.ll_until_time) {
            isFromTime = false;
            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getActivity(), timePickerListener, endTimeMin / 60, endTimeMin % 60, false, 5);
            timePickerDialog.setTitle("");
            timePickerDialog.show();
        } else if (view.getId() == R.id.ll_close) {
            ((CreateScheduleActivity) getActivity()).removeSchedule(this, position--);
        }
    }

    public int getStartTimeInMin() {
        return startTimeInMin;
    }

    public int getEndTimeMin() {
        return endTimeMin;
    }

    /**
     * Converts hours and minutes to minutes, so 7 and 30 give 450, then updates the label for the
     * chosen side. A fresh Schedule carries both current values to the host, found by indexOf,
     * which gives -1 if this fragment is not yet in alFragment.
     */
    private void updateTime(int hours, int mins) {
        if (isFromTime) {
            startTimeInMin = (hours * 60) + mins;
            // Clearing the flag sends the next call to the until time unless a picker sets it
            // again.
            isFromTime = false;
            tvFromTime.setText(StringUtility.getFormattedTimeString(getActivity(), startTimeInMin));
        } else {
            endTimeMin = (hours * 60) + mins;
            tvUntilTime.setText(StringUtility.getFormattedTimeString(getActivity(), endTimeMin));
        }

        Schedule schedule = new Schedule();
        schedule.setStartTimeInMin(getStartTimeInMin());
        schedule.setEndTimeInMin(getEndTimeMin());

        ((CreateScheduleActivity) activity).saveSchedule(schedule, ((CreateScheduleActivity) activity).alFragment.indexOf(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The labels are rebuilt from the stored minutes each time the fragment resumes.
        tvFromTime.setText(StringUtility.getFormattedTimeString(getActivity(), startTimeInMin));
        tvUntilTime.setText(StringUtility.getFormattedTimeString(getActivity(), endTimeMin));

    }
}
