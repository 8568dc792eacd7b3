/*
 * Shows and edits how a schedule repeats: the repeat type, weekly or one-time, and for weekly the
 * set of weekdays. It starts from the type, day flags and mode id in the launching intent, opens
 * SelectOccurrenceTypeActivity or SelectWeekDays for changes, and folds their results back into
 * recurrenceType and days before redrawing through setRecurrenceType. Leaving by back or up always
 * returns the current state with RESULT_OK.
 */
package com.garvira.beanbag.app.Planning.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

public class ScheduleOccurrenceSelectionActivity extends BaseActivity {

    /**
     * Day flags exchanged with SelectWeekDays under occurrence_value; null until set by the
     * intent, the weekly default or a result.
     */
    private boolean[] days = null;
    private int recurrenceType, modeId;
    private TextView tvRepeatValue=null, tvDays=null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_occurrence_selection);
        trackPageName("Event occurrence view");
        setupActionBar();
        setTitle(getString(R.string.repeat));
        // -1 marks a missing type, which setRecurrenceType leaves undrawn.
        recurrenceType = getIntent().getExtras().getInt("occurrence_type",-1);
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {
        tvRepeatValue =(TextView)findViewById(R.id.tv_repeat_value);
        tvDays = (TextView)findViewById(R.id.tv_days);

        if(getIntent().getExtras()!=null)
        {
            days = getIntent().getExtras().getBooleanArray("occurrence_value");
        }
        // Runs after days is read, so a supplied day set is not replaced by the default.
        setRecurrenceType();
        modeId = getIntent().getExtras().getInt("mode_id");
        findViewById(R.id.ll_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes up to id 3 only allow a weekly schedule
                if(modeId >3)
                {
                    // Request code 101 differs from the WeekDay ordinal, so onActivityResult
                    // treats its result as a new recurrence type.
                    startActivityForResult(new Intent(ScheduleOccurrenceSelectionActivity.this, SelectOccurrenceTypeActivity.class).putExtra("mode_id",modeId).putExtra("occurrence_type",recurrenceType),101);
                }else{
                    showInfoAlert(getString(R.string.only_weekly),null);
                }

            }
        });

        findViewById(R.id.ll_days).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(ScheduleOccurrenceSelectionActivity.this, SelectWeekDays.class);
                if(days!=null){
                    intent.putExtra("occurrence_value",days);
                }
                // Using the WeekDay ordinal as request code is how onActivityResult tells a
                // day-set result apart.
                startActivityForResult(intent,ScheduleType.WeekDay.ordinal());
            }
        });
    }


    /**
     * Weekly shows the days row and fills days from the controller when none is known; one-time
     * hides the row; any other value changes nothing.
     */
    private void setRecurrenceType() {
        if(recurrenceType == ScheduleRecurrenceType.Weekly.getValue())
        {
            if(days==null)
            {
                // Default to every day of the week
                days =ScheduleController.getInstance(this,getCallback()).getScheduleOccurrenceValueInBoolean(127);
            }

            tvDays.setText(getRepeatValue(days));
            tvRepeatValue.setText(getString(R.string.weekly));
            findViewById(R.id.ll_days).setVisibility(View.VISIBLE);
        } else if(recurrenceType == ScheduleRecurrenceType.OneTime.getValue()){
            tvRepeatValue.setText(getString(R.string.schedule_never));
            findViewById(R.id.ll_days).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the current state as it was.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == ScheduleType.WeekDay.ordinal())
            {
                //Set weekdays
                days = data.getExtras().getBooleanArray("occurrence_value");
            }
            else
                recurrenceType =data.getExtras().getInt("occurrence_type");
            // Redraws after either change; switching to weekly with no days yet picks up the
            // default here.
            setRecurrenceType();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setIntentData();
            finish();

        }
        return true;
    }
    @Override
    public void onBackPressed() {
        setIntentData();
        super.onBackPressed();
    }

    /**
     * The type is always returned, but day flags only for a weekly schedule that has them.
     */
    private void setIntentData()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("occurrence_type", recurrenceType);
        if(recurrenceType == ScheduleRecurrenceType.Weekly.getValue() && days!=null)
        {
            returnIntent.putExtra("occurrence_value",days);
        }
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
