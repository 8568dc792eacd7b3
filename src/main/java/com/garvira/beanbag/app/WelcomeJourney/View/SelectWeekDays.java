/*
 * Lets the user choose which days count as weekdays, and shows the weekend split on a second pass.
 * The schedule_type extra picks the pass: on the WeekDay pass, Continue writes two complementary
 * day arrays into ActionContext, while the other pass only shows the stored array. Continue then
 * opens another weekend pass or CreateScheduleActivity, depending on whether weekDays has any day
 * set. The intent must carry schedule_type, because every read goes through getExtras() without a
 * null check.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

public class SelectWeekDays extends BaseScheduleActivity implements View.OnClickListener {

    private TextView tvUserName, tvWeekDayDesc, tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday;
    private TextView tvWeekDaysContinue;
    /**
     * Index 0 is Monday through index 6 Sunday, the same order as the arrays kept in
     * ActionContext.
     */
    private Switch[] switchDay = new Switch[7];
    /**
     * On the WeekEnd pass this holds the loaded weekend array, not weekday flags.
     */
    private boolean[] weekDays = new boolean[7];
    private boolean[] weekEndDays = new boolean[7];
    private ScheduleType scheduleType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_week_days);
        setupActionBar();

        setDefaultBehaviour();
        // Runs after setDefaultBehaviour because it sets the state of the switches found there.
        setDaySelectionOnUI();

    }

    private void setDefaultBehaviour() {

        scheduleType = (ScheduleType) getIntent().getExtras().get("schedule_type");
        setTitle(R.string.schedule_listing_activity_title);
        tvUserName = (TextView) findViewById(R.id.tv_name_select_week_day);
        tvWeekDayDesc = (TextView) findViewById(R.id.tv_weekday_desc);

        tvSunday = (TextView) findViewById(R.id.tv_sunday);
        tvMonday = (TextView) findViewById(R.id.tv_monday);
        tvTuesday = (TextView) findViewById(R.id.tv_tuesday);
        tvWednesday = (TextView) findViewById(R.id.tv_wednesday);
        tvThursday = (TextView) findViewById(R.id.tv_thursday);
        tvFriday = (TextView) findViewById(R.id.tv_friday);
        tvSaturday = (TextView) findViewById(R.id.tv_saturday);

        tvWeekDaysContinue = (TextView) findViewById(R.id.tv_weekdays_continue);

        switchDay[0] = (Switch) findViewById(R.id.switch_monday);
        switchDay[1] = (Switch) findViewById(R.id.switch_tuesday);
        switchDay[2] = (Switch) findViewById(R.id.switch_wednesday);
        switchDay[3] = (Switch) findViewById(R.id.switch_thursday);
        switchDay[4] = (Switch) findViewById(R.id.switch_friday);
        switchDay[5] = (Switch) findViewById(R.id.switch_saturday);
        switchDay[6] = (Switch) findViewById(R.id.switch_sunday);

        tvUserName.setTypeface(getBBApplication().getRobotoMedium());
        tvWeekDayDesc.setTypeface(getBBApplication().getRobotoRegular());
        tvSunday.setTypeface(getBBApplication().getRobotoMedium());
        tvMonday.setTypeface(getBBApplication().getRobotoMedium());
        tvTuesday.setTypeface(getBBApplication().getRobotoMedium());
        tvWednesday.setTypeface(getBBApplication().getRobotoMedium());
        tvThursday.setTypeface(getBBApplication().getRobotoMedium());
        tvFriday.setTypeface(getBBApplication().getRobotoMedium());
        tvSaturday.setTypeface(getBBApplication().getRobotoMedium());

        switch ((ScheduleType) getIntent().getExtras().get("schedule_type")) {
            case WeekDay:
                tvUserName.setText(R.string.weekday_heading);
                break;

            case WeekEnd:
                tvUserName.setText(R.string.weekend_heading_1);
                tvWeekDayDesc.setText(R.string.weekend_desc);
                break;

            default:
                break;
        }
        tvWeekDaysContinue.setTypeface(getBBApplication().getRobotoMedium());
        tvWeekDaysContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_weekdays_continue) {
            saveData();
            // On the WeekEnd pass saveData stores nothing, so this test runs on the loaded array.
            // With no day on, the flow goes to a weekend pass instead of schedule creation.
            if (isAllWeekEnd()) {
                startActivity(new Intent(getApplicationContext(), SelectWeekDays.class).putExtra("schedule_type", ScheduleType.WeekEnd));
            } else {
                startActivity(new Intent(getApplicationContext(), CreateScheduleActivity.class).putExtra("mode", ModeID.Sleep).putExtra("schedule_type", scheduleType));
            }
        }
    }

    private void setScheduleType() {
        scheduleType = ScheduleController.getInstance(this, getCallback()).getNextScheduleType((ScheduleType) getIntent().getExtras().get("schedule_type"));
    }


    /**
     * Only the WeekDay pass writes. A switch that is on marks a weekday and one that is off marks
     * a weekend day, so Monday to Friday on gives weekDays true at 0 to 4 and weekEndDays true at
     * 5 and 6.
     */
    private void saveData() {
        switch ((ScheduleType) getIntent().getExtras().get("schedule_type")) {
            case WeekDay:

                // days not switched on as weekdays become weekend days
                for (int i = 0; i < switchDay.length; i++) {
                    weekDays[i] = switchDay[i].isChecked();
                    weekEndDays[i] = !switchDay[i].isChecked();
                }
                ActionContext.putValue(ScheduleType.WeekDay, weekDays, this);
                ActionContext.putValue(ScheduleType.WeekEnd, weekEndDays, this);
                break;

            default:
                break;
        }

    }

    private void setDaySelectionOnUI() {
        // When contains reports nothing for this type, the switches keep their layout state and
        // weekDays stays all false.
        if (ActionContext.contains(scheduleType, this)) {
            // The stored array replaces the field and its length bounds the loop, so it must not
            // be longer than the seven switches.
            weekDays = (boolean[]) ActionContext.getValue(scheduleType, this);

            for (int i = 0; i < weekDays.length; i++) {
                switchDay[i].setChecked(weekDays[i]);
                // The switches stay editable only when the current type's ordinal is 0.
                switchDay[i].setEnabled(scheduleType.ordinal() == 0);
            }
        }
    }

    /**
     * Returns true for an all-false array, including the initial one left when nothing was loaded
     * or saved.
     */
    private boolean isAllWeekEnd() {
        for (boolean isWeekDay : weekDays) {
            if (isWeekDay) {
                return false;
            }
        }

        return true;
    }

}
