/*
 * Lets the user choose between a weekly and a one-time recurrence and returns it as
 * occurrence_type with RESULT_OK. The incoming occurrence_type pre-checks the matching radio
 * button; tapping either row, or its radio button, which forwards the click, sets the result and
 * finishes at once.
 */
package com.garvira.beanbag.app.Planning.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class SelectOccurrenceTypeActivity extends BaseActivity {

    private int recurrenceType;
    private String days = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_occurrence_type);
        setupActionBar();
        recurrenceType = getIntent().getExtras().getInt("occurrence_type",-1);
        setDefaultBehaviour();
    }
    private void setDefaultBehaviour() {
        if(getIntent().getExtras()!=null)
        {
            days = getIntent().getExtras().getString("occurrence_value");
        }
        // A type matching neither value leaves both radio buttons unchecked.
        if(recurrenceType == ScheduleRecurrenceType.Weekly.getValue())
        {
            ((RadioButton)findViewById(R.id.rb_weekday)).setChecked(true);
        }else if(recurrenceType == ScheduleRecurrenceType.OneTime.getValue()){
            ((RadioButton)findViewById(R.id.rb_never)).setChecked(true);
        }

        getIntent().getExtras().getInt("mode_id");
        // Each row returns only the chosen type; ScheduleOccurrenceSelectionActivity receives it
        // under request code 101 and redraws from it.
        findViewById(R.id.ll_weekday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent();
                intent.putExtra("occurrence_type",ScheduleRecurrenceType.Weekly.getValue());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        findViewById(R.id.ll_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("occurrence_type",ScheduleRecurrenceType.OneTime.getValue());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Forwarding to the row keeps one exit path for both controls.
        findViewById(R.id.rb_weekday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ll_weekday).performClick();
            }
        });
        findViewById(R.id.rb_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ll_never).performClick();
            }
        });
    }
}
