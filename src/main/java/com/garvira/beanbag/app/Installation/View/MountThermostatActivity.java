/*
 * Last screen of mounting the thermostat, with back press turned off. For a non-installer,
 * Continue asks CommissioningController to put the gateway in commissioned mode. Both outcomes are
 * posted to the UI thread: success runs goToHome, failure shows the error. goToHome closes the
 * archive record, uploads archives when online, clears gateway data but keeps the serial number,
 * and opens HomeWiFiSettings as a fresh task. Installers skip commissioning and go straight to
 * DevicesDashBoardActivity with installation_in_progress set.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.User.Controller.InstallationArchiveController;
import com.garvira.beanbag.app.User.Model.GatewayInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;

import java.util.Date;

public class MountThermostatActivity extends BaseActivity
{
	private static final String LOG_TAG=MountThermostatActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mount_thermostat);
		
		backPressAllowed=false;
		
		// The title comes from templateName only when one is stored; otherwise the default title
		// stays.
		if(ActionContext.contains("templateName", this))
		{
			setTitle((String)ActionContext.getValue("templateName", this));
		}
		
		((TextView)findViewById(R.id.tv_mount_thermo)).setTypeface(getBBApplication().getRobotoMedium());
		((TextView)findViewById(R.id.tv_mount_thermo_desc)).setTypeface(getBBApplication().getRobotoRegular());
		
		TextView btnThermoContinue=(TextView)findViewById(R.id.btn_thermo_continnue);
		
		// If the layout has no such view, no continue listener is set.
		if(btnThermoContinue!=null)
		{
			btnThermoContinue.setTypeface(getBBApplication().getRobotoBold());
			btnThermoContinue.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(!SessionInfo.isInstaller())
					{
						 showProgress();
						 CommissioningController commissioningController=new CommissioningController(getApplicationContext(),getCallback());
						 commissioningController.setGatewayInCommissionedMode(new IActionCallback()
						{	
							@Override
							public void onSuccess(Object obj) 
							{
								// The callback may not run on the main thread, so progress and
								// navigation changes are posted with runOnUiThread.
								runOnUiThread(new Runnable() 
								{									
									@Override
									public void run() 
									{
										hideProgress();
										MountThermostatActivity.this.goToHome();
									}
								});
							}
							
							@Override
							public void onFailure(final int errorCode, final String description) 
							{
								runOnUiThread(new Runnable() 
								{								
									@Override
									public void run() 
									{
										hideProgress();
										// Only the description is shown and errorCode is ignored;
										// the user stays here and can press Continue again.
										showInfoAlert(description, null);
									}
								});									
							}
						 });						 
					}
					else
					{
						Intent intent=new Intent(MountThermostatActivity.this, DevicesDashBoardActivity.class);
						intent.putExtra("installation_in_progress", true);
						// These flags clear the back stack, so the installation screens cannot be
						// reached with back.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				}
			});
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{			
		getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
			
		return super.onCreateOptionsMenu(menu);
	}

	private void goToHome()
	{
		 // The archive record changes only when the key is present and its value is non-null;
		 // actionId is copied only if it was stored.
		 if(ActionContext.contains("installationArchiveDTO",this))
		 {
			 GatewayInfo installationArchiveDTO=(GatewayInfo)ActionContext.getValue("installationArchiveDTO",this);
			 
			 if(installationArchiveDTO!=null)
			 {
				 installationArchiveDTO.setStatusCode(0);
				 
				 if(ActionContext.contains("actionId",this))
				 {
					 installationArchiveDTO.setActionId((Integer)ActionContext.getValue("actionId",this));
				 }
				 
				 // Time is stored in seconds by integer division, e.g. 1700000000123 ms / 1000 =
				 // 1700000000.
				 installationArchiveDTO.setInstallationEndTime(new Date().getTime()/1000);
				 
				 installationArchiveDTO.setSyncStatus(0);
				 // The record is saved before the upload attempt below, so it stays in the
				 // database even when offline.
				 installationArchiveDTO.saveToDB();
			 }
		 }
		
		if(StringUtility.isConnectingToInternet(this))
		{
			InstallationArchiveController.addInstallationArchivesToBO(this,getCallback(),null);
		}
		
		// Both values are read before clearGatewayDBData. Only the serial number is written back
		// afterwards; macId is just logged.
		final long macId     =BBApplication.get().getGatewayMacId();
		final String serialNumber=BBApplication.get().getGatewaySerialNumber();
		
		// The static flag is false only while clearGatewayDBData runs and true from then on.
		BBApplication.macIdResetRequired=false;
		
		clearGatewayDBData();  

		BBApplication.macIdResetRequired=true;
		
		BBApplication.get().setRemoteConnectionAllowed(false);
		
		BBLogger.debug(LOG_TAG,"Setting gw mac id to "+macId);
		
		BBApplication.get().setGatewaySerialNumber(serialNumber);
		
		Intent intent=new Intent(this,HomeWiFiSettings.class);
		intent.putExtra("user_commissioning", "user_commissioning");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
