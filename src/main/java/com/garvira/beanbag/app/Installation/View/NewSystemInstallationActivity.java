/*
 * Asks whether the new system covers heating and hot water or heating only, records the answer
 * through NewSystemController, then opens SystemAddressActivity. The title comes from a stored
 * templateName, and the progress bar shows step 12.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.NewSystemController;

public class NewSystemInstallationActivity extends BaseActivity implements View.OnClickListener
{
	private static final String LOG_TAG=NewSystemInstallationActivity.class.getSimpleName();

	private TextView tvHeatingAndHotWater,tvHeatingOnly;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_new_system_installation);
		
		setupActionBar();
		
		setDefaultBehaviour();
	}
	
	private void setDefaultBehaviour() 
	{
		if(ActionContext.contains("templateName", this))
		{
			setTitle((String)ActionContext.getValue("templateName", this));
		}
		
		pbStatus = (ProgressBar) findViewById(R.id.pb_status);
		// pbStatus is assigned first so setProgressBar(12) has this layout's bar.
		setProgressBar(12);
		
		tvHeatingAndHotWater=(TextView)findViewById(R.id.tv_heating_and_hotWater);
		tvHeatingOnly=(TextView)findViewById(R.id.tv_heating_only);
		
		((TextView)findViewById(R.id.tv_small_kit_capabilities)).setTypeface(getBBApplication().getRobotoMedium());
		tvHeatingAndHotWater.setTypeface(getBBApplication().getRobotoRegular());
		tvHeatingOnly.setTypeface(getBBApplication().getRobotoRegular());
		
		tvHeatingAndHotWater.setOnClickListener(this);
		tvHeatingOnly.setOnClickListener(this);
		
		hideSoftKeypad();
	}
	
	@Override
	public void onClick(View view) 
	{
		// Compares view ids because one listener serves both options. Heating and hot water passes
		// false and heating only passes true.
		if(tvHeatingAndHotWater.getId()==view.getId())
		{
			// A new controller is built on each click; no controller is kept between taps.
			new NewSystemController(this).setCapabilitiesDetails(false);
		}
		else if(tvHeatingOnly.getId()==view.getId())
		{
			new NewSystemController(this).setCapabilitiesDetails(true);
		}
		
		// Runs after either branch, so SystemAddressActivity opens for both choices; this activity
		// stays on the back stack.
		startActivity(new Intent(NewSystemInstallationActivity.this,SystemAddressActivity.class));
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
