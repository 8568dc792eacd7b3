/*
 * Sets up the introductory schedule screen with its layout, title, dot image and fonts. Either
 * clickable area leads to the weekday selection step.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ScheduleType;

public class ScheduleMainActivity extends BaseScheduleActivity implements
		View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_main);
		setupActionBar();

		setTitle(R.string.schedule_listing_activity_title);

		// Both views share one handler, and onClick does not check which one was tapped.
		findViewById(R.id.view_create).setOnClickListener(this);
		findViewById(R.id.view).setOnClickListener(this);

		((ImageView) findViewById(R.id.iv_time_enable)).setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));
		((TextView) findViewById(R.id.tv_schedule_def)).setTypeface(getBBApplication().getRobotoRegular());
		((TextView) findViewById(R.id.tv_relax_text)).setTypeface(getBBApplication().getRobotoMedium());
		((TextView) findViewById(R.id.tv_relax_desc)).setTypeface(getBBApplication().getRobotoRegular());
		((TextView) findViewById(R.id.tv_create)).setTypeface(getBBApplication().getRobotoBold());
		((TextView) findViewById(R.id.tv_mode_listing_continue)).setTypeface(getBBApplication().getRobotoBold());
	}

	@Override
	public void onClick(View v) {
		// Starts day selection with WeekDay as an enum extra, which SelectWeekDays casts back.
		startActivity(new Intent(this, SelectWeekDays.class).putExtra("schedule_type", ScheduleType.WeekDay));
	}
}
