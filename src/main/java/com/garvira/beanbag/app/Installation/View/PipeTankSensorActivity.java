/*
 * Lets the user pick the number of pipe or tank sensors, 1 to 4, from a selection dialog. Tapping
 * the done menu item returns the number to the caller as "sensorCount".
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class PipeTankSensorActivity extends BaseActivity
{
	private TextView tvSensorCount;

	/**
	 * The dialog shows these labels, and each label is parsed back into the stored count.
	 */
	private String countArray[] = {"1", "2", "3", "4"};

	/**
	 * Stays 0 until a valid choice is made, so done before any choice returns 0.
	 */
	private int countSensor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		isRequiredTheme = false;

		setContentView(R.layout.activity_pipe_tank_sensor);

		setTitle(getString(R.string.ses_pipe));

		setupActionBar();

		tvSensorCount	= (TextView) findViewById(R.id.tv_pipe_count_value);

		findViewById(R.id.rl_pipe_control).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAlertForItemSelection(R.string.total_sensor, countArray, new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Example: which 2 shows "3" and sets countSensor to 3. An index outside
						// the array shows the select prompt and keeps the previous count.
						if(which>=0 && which<countArray.length)
						{
							tvSensorCount.setText(countArray[which]);
							countSensor=Integer.parseInt(countArray[which]);
						}
						else
						{
							tvSensorCount.setText(R.string.select);
						}
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_choose_space, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==R.id.action_done)
		{
			
			// The result is set only for action_done; super still runs for every item, including
			// done.
			setResult(RESULT_OK, new Intent().putExtra("sensorCount", countSensor));

			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
