/*
 * Entry screen for choosing how to install. Installers see only the new-system option; other users
 * also see continue-installation and ownership takeover. installNewSystem and continueInstallation
 * start the next activity, then turn off remote connection and clear gateway data on a background
 * thread. Back and the action-bar home button both call goToHome, which forgets an unsaved
 * gateway, turns remote connection back on and restarts DashboardActivity as a new task.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

public class NewInstallationActivity extends BaseActivity 
{
	/**
	 * Read once in onCreate; installNewSystem uses this copy, so a role change after creation is
	 * not seen.
	 */
	boolean isInstaller=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_installation);
		
		setupActionBar();  
		
		isInstaller=SessionInfo.isInstaller();
		
		LinearLayout llContinueInstallation=(LinearLayout)findViewById(R.id.ll_continue_installation);
		TextView tvNewInstallationGuide=(TextView)findViewById(R.id.tv_new_installation_guide);
		LinearLayout llOwnershipTakeOver=(LinearLayout)findViewById(R.id.ll_ownership_take_over);
		
		((TextView)findViewById(R.id.tv_continue_installation)).setTypeface(getBBApplication().getRobotoMedium());
		((TextView)findViewById(R.id.tv_continue_installation_guide)).setTypeface(getBBApplication().getRobotoRegular());
		((TextView)findViewById(R.id.tv_install_new_system)).setTypeface(getBBApplication().getRobotoMedium());
		((TextView)findViewById(R.id.tv_new_installation_guide)).setTypeface(getBBApplication().getRobotoRegular());
		((TextView)findViewById(R.id.tv_ownership_take_over)).setTypeface(getBBApplication().getRobotoMedium());
		((TextView)findViewById(R.id.tv_ownership_take_over_guide)).setTypeface(getBBApplication().getRobotoRegular());
		
		if(isInstaller)
		{
			llContinueInstallation.setVisibility(View.GONE);
			tvNewInstallationGuide.setVisibility(View.GONE);
			llOwnershipTakeOver.setVisibility(View.GONE);
		}
		else
		{
			llContinueInstallation.setVisibility(View.VISIBLE);
			tvNewInstallationGuide.setVisibility(View.VISIBLE);
			llOwnershipTakeOver.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Has the public void (View) form that a layout's android:onClick can bind to, as do
	 * continueInstallation and takeoverOwnership.
	 */
	public void installNewSystem(View view)
	{
		// Installers go to KitListActivity; everyone else goes to InstallationStartActivity.
		startActivity(isInstaller?new Intent(NewInstallationActivity.this,KitListActivity.class):new Intent(this,InstallationStartActivity.class));
		
		// Clearing runs on its own thread after startActivity, so the next screen may open before
		// the data is cleared; nothing waits for the thread.
		new Thread()
		{
			public void run()
			{
				super.run();
				BBApplication.get().setRemoteConnectionAllowed(false);
				clearGatewayDBData();
			};
		}.start();
	}
	
	public void continueInstallation(View view)
	{
		startActivity(new Intent(this,WelcomeJourneyStart.class));
		
		new Thread()
		{
			public void run()
			{
				super.run();
				BBApplication.get().setRemoteConnectionAllowed(false);
				clearGatewayDBData();
			};
		}.start();
	}
	
	public void takeoverOwnership(View view)
	{
		Intent intent=new Intent(NewInstallationActivity.this,AccessGatewayActivity.class);
		// The extra's value is the same string as its key.
		intent.putExtra("key_gateway_take_ownership_request", "key_gateway_take_ownership_request");
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goToHome();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed()
	{		
		// Does not call super; back always goes through goToHome to the dashboard.
		goToHome();	
	}
	
	private void goToHome()
	{
		// Drop a selected gateway that was never saved as one of the user's gateways
		if(BBApplication.get().getGatewayMacId()!= Long.MIN_VALUE && MyGateway.getByMacId(BBApplication.get().getGatewayMacId())==null)
		{
			// Long.MIN_VALUE is the no-gateway value tested above. Example: mac id 42 with no
			// MyGateway row is reset here, together with its serial number and access pin.
			BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
			BBApplication.get().setGatewaySerialNumber("");
			BBApplication.get().setGatewayAccessPin("");
		}
		
		// Turns remote connection back on, which both install paths turn off.
		BBApplication.get().setRemoteConnectionAllowed(true);

		Intent intent=new Intent(this, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
