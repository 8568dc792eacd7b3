/*
 * Edits a set of seven weekday flags, one switch per day, and hands the flags back to the caller.
 * Incoming flags from occurrence_value set the switches; on back or up, setWeekend copies the
 * switch states into the same array and returns it with RESULT_OK. Index 0 is Monday and index 6
 * is Sunday throughout.
 */
package com.garvira.beanbag.app.Planning.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.View.ParentAllActivity;

@SuppressWarnings("deprecation")
public class SelectWeekDays extends ParentAllActivity implements View.OnClickListener {

	private TextView tvWeekDayDesc, tvSunday, tvMonday, tvTuesday, tvWednesday, tvThursday,
	tvFriday, tvSaturday;

	/**
	 * This order fixes what each index of days means: 0 Monday through 6 Sunday.
	 */
	private Switch [] switchDay = new Switch[7];

	/**
	 * Replaced by the caller's array whenever extras exist; Bundle returns null for a missing key,
	 * and a null array skips both the switch setup and the result.
	 */
	private boolean [] days = new boolean[7];
	private ScheduleType scheduleType=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_week_days);
		setupActionBar();
		setTitle(getString(R.string.select_days));
		setDefaultBehaviour();
		if(getIntent().getExtras()!=null)
		{
			// A caller's array must have seven entries: setOccurrenceValue writes every switch
			// into it and setDaySelectionOnUI reads one switch per entry.
			days =getIntent().getExtras().getBooleanArray("occurrence_value");
		}
		setDaySelectionOnUI();
	}

	private void setDefaultBehaviour() {
		// Hides the header, description and card parts of the layout, leaving only the day
		// switches.
		findViewById(R.id.scroll_main).setBackground(null);
		findViewById(R.id.tv_name_select_week_day).setVisibility(View.GONE);
		findViewById(R.id.tv_weekday_desc).setVisibility(View.GONE);
		tvWeekDayDesc = (TextView) findViewById(R.id.tv_weekday_desc);
		tvSunday = (TextView) findViewById(R.id.tv_sunday);
		tvMonday = (TextView) findViewById(R.id.tv_monday);
		tvTuesday = (TextView) findViewById(R.id.tv_tuesday);
		tvWednesday = (TextView) findViewById(R.id.tv_wednesday);
		tvThursday = (TextView) findViewById(R.id.tv_thursday);
		tvFriday = (TextView) findViewById(R.id.tv_friday);
		tvSaturday = (TextView) findViewById(R.id.tv_saturday);
		findViewById(R.id.card_view).setVisibility(View.GONE);
		
		
		switchDay[0] = (Switch) findViewById(R.id.switch_monday);
		switchDay[1] = (Switch) findViewById(R.id.switch_tuesday);
		switchDay[2] = (Switch) findViewById(R.id.switch_wednesday);
		switchDay[3] = (Switch) findViewById(R.id.switch_thursday);
		switchDay[4] = (Switch) findViewById(R.id.switch_friday);
		switchDay[5] = (Switch) findViewById(R.id.switch_saturday);
		switchDay[6] = (Switch) findViewById(R.id.switch_sunday);

		tvWeekDayDesc.setTypeface(getBBApplication().getRobotoRegular());
		tvSunday.setTypeface(getBBApplication().getRobotoMedium());
		tvMonday.setTypeface(getBBApplication().getRobotoMedium());
		tvTuesday.setTypeface(getBBApplication().getRobotoMedium());
		tvWednesday.setTypeface(getBBApplication().getRobotoMedium());
		tvThursday.setTypeface(getBBApplication().getRobotoMedium());
		tvFriday.setTypeface(getBBApplication().getRobotoMedium());
		tvSaturday.setTypeface(getBBApplication().getRobotoMedium());

	}

	@Override
	public void onClick(View view) {
		// Stores the switch states into days without setting a result or finishing.
		if (view.getId() == R.id.tv_weekdays_continue) {
			setOccurrenceValue();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setWeekend();
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		setWeekend();
		super.onBackPressed();
	}

	/**
	 * With days null no result is set, so the caller sees RESULT_CANCELED; otherwise the latest
	 * switch states are returned.
	 */
	protected void setWeekend() {
		{
			if (days != null) {
				setOccurrenceValue();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("occurrence_value",days);
				setResult(RESULT_OK,returnIntent);
			}


		}
	}

	private void setOccurrenceValue()
	{
		for(int counter =0; counter<switchDay.length;counter++)
		{
			days[counter] = switchDay[counter].isChecked();
		}
	}
	
	private void setDaySelectionOnUI()
	{
		if(days!=null)
		{
			for(int counter=0;counter<days.length;counter++)
			{
				switchDay[counter].setChecked(days[counter]);
			}
		}
	}
	
	
}
