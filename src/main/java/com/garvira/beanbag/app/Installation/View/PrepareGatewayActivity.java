/*
 * Asks the user to position or prepare the gateway, then opens AccessGatewayActivity. Any launch
 * extras switch the screen to configure-gateway mode and hide the status view; with no extras it
 * shows progress step 16. On continue, it forwards one group of extras, chosen by which key is
 * present.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class PrepareGatewayActivity extends BaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		isRequiredTheme=false;
		
		setContentView(R.layout.activity_prepare_gateway);

		setupActionBar();  
		
		setDefaultBehaviour();
	}

	private void setDefaultBehaviour() 
	{
		TextView tvInfoPrepareGateway=(TextView)findViewById(R.id.tv_info_prepare_gateway);
		tvInfoPrepareGateway.setTypeface(getBBApplication().getRobotoMedium());
		
		// Any extras at all select configure mode, whatever keys they hold.
		if(getIntent().getExtras()!=null)
		{
			setTitle(R.string.configure_gateway);
			tvInfoPrepareGateway.setText(getString(R.string.ensure_prepare_gateway));
			findViewById(R.id.view_status).setVisibility(View.GONE);	
		}
		else
		{
			setTitle(getString(R.string.position_gateway));
			
			pbStatus = (ProgressBar) findViewById(R.id.pb_status);
			setProgressBar(16);
		}
		
		TextView tvStart=(TextView)findViewById(R.id.tv_start);
		tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));
		
		((TextView)findViewById(R.id.tv_prepare_gateway)).setTypeface(getBBApplication().getRobotoMedium());
		
		((TextView)findViewById(R.id.tv_prepare_gateway_continue)).setTypeface(getBBApplication().getRobotoBold());
		findViewById(R.id.tv_prepare_gateway_continue).setOnClickListener(this);	
		
		hideSoftKeypad();
	}

	@Override
	public void onClick(View view) 
	{
		Intent intent=new Intent(this, AccessGatewayActivity.class);
		
		if(getIntent().getExtras()!=null)
		{
			// Keys are checked in this order: welcome_journey, then access_system_pin_value, then
			// key_gateway_take_ownership. An intent holding both welcome_journey and a pin
			// forwards only welcome_journey and isFromCertification, which defaults to false.
			if(getIntent().getExtras().containsKey("welcome_journey"))
			{
				intent.putExtra("welcome_journey", getIntent().getExtras().getString("welcome_journey"));
				intent.putExtra("isFromCertification", getIntent().getExtras().getBoolean("isFromCertification", false));
			}
			else if(getIntent().getExtras().containsKey("access_system_pin_value"))
			{
				// Gas-safety data is forwarded only together with the pin value.
				if(getIntent().getExtras().containsKey(Constants.GAS_SAFETY))
				{
					intent.putExtra(Constants.GAS_SAFETY, getIntent().getExtras().getString(Constants.GAS_SAFETY));
				}
				
				intent.putExtra("access_system_pin_value", getIntent().getExtras().getString("access_system_pin_value"));
			}
			else if(getIntent().getExtras().containsKey("key_gateway_take_ownership"))			
			{
				intent.putExtra("key_gateway_take_ownership", getIntent().getExtras().getString("key_gateway_take_ownership"));
			}
		}
		
		// With no extras, AccessGatewayActivity starts with none, and this screen stays on the
		// back stack.
		startActivity(intent);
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
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Set to false again on every resume, as well as in onCreate before setContentView.
		isRequiredTheme=false;
	}
}
