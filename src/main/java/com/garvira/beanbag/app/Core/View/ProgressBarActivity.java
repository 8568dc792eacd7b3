/*
 * Drives the last step of gateway setup behind a progress screen. It pushes every schedule to the
 * gateway, waits for the mode view model to report the result, assigns the owner role on the
 * gateway, fetches the owner's details and registers that owner with the back office. The activity
 * observes ModeViewModel and unregisters on each exit path (timeout, status update or back-office
 * reply), so a late notification cannot restart the chain. Success ends in complete(), which shows
 * a finished screen for five seconds before opening the dashboard. Failures either close the
 * screen or offer a retry of the owner-detail step.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.ErrorIdCommsManager;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.WLANController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class ProgressBarActivity extends BaseActivity implements Observer{
	
	private TextView tvProgress = null;
	private ImageView ivComplete = null;
	private String LOG_TAG = ProgressBarActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);
		hideActionBar();
		setDefaultBehaviour();
	}
	
	private void setDefaultBehaviour() {
		
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		ivComplete = (ImageView) findViewById(R.id.iv_complete);
		
		// Registration comes before the schedule push so that the status the push produces is not
		// missed.
		ScheduleController.getInstance(this, getCallback()).getModeViewModel().addObserver(this);
		 
		ArrayList<Schedule> schedules = ScheduleController.getInstance(this, getCallback()).getAllSchedulesListWithTarget();
		// Sends the full target list with two empty lists and a true flag; the outcome arrives
		// through update(), not as a return value.
		ScheduleController.getInstance(this, getCallback()).updateSchedule(schedules, new ArrayList<Schedule>(), new ArrayList(), true);
		
		// The cancel listener is treated as the gateway timeout. It drops the observer so that a
		// reply arriving after the error alert cannot continue the setup. It then shows the alert
		// on the UI thread and closes the screen when the alert is dismissed.
		showProgress(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				BBLogger.trace(LOG_TAG, "Time out no response from gateway");
				
				ScheduleController.getInstance(ProgressBarActivity.this, getCallback()).getModeViewModel().deleteObserver(ProgressBarActivity.this);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
				});
			}
		});
	}
	
	private void getOwnerDetail() {
		// AP mode is stopped before each owner lookup, including lookups repeated by the Retry
		// button in showErrorToRetry.
		WLANController.getInstance(this, getCallback()).stopAPMode();
		new GatewayUserController(this, getCallback()).getOwnerDetail(new ICallback() {
			
			@Override
			public void onSuccess(long requestId, Object responseObj) {
				setOwnerOnBackOffice(responseObj);				
			}
			
			@Override
			public void onFailure(long requestId, int errorCode, String errorMsg, JSONObject response) {
				
				showErrorToRetry(errorMsg);
			}
		});
	}

	private void setOwnerOnBackOffice(Object responseObj) {
		// The owner-detail response is cast to String, so getOwnerDetail's success callback must
		// deliver a String.
		new GatewayUserController(this, getCallback()).setOwner((String) responseObj, new IActionCallback() {
			@Override
			public void onSuccess(Object arg0) {
				BBLogger.debug(LOG_TAG, "Owner on success");
				ScheduleController.getInstance(ProgressBarActivity.this, getCallback()).getModeViewModel().deleteObserver(ProgressBarActivity.this);
				complete();
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// The observer is dropped on both outcomes before choosing between completing and
				// offering a retry.
				ScheduleController.getInstance(ProgressBarActivity.this, getCallback()).getModeViewModel().deleteObserver(ProgressBarActivity.this);
				BBLogger.debug(LOG_TAG, "Owner on error");
				// These back-office errors still count as a completed setup
				if (errorCode == 812 ||
						errorCode == 832 ||
							errorCode == 856) {
					complete();
				} else {
					showErrorToRetry(errorMsg);
				}
			}
		});
	}

	private void setOwnerOnGateWay() {
		// A duplicate-data reply is handled like success and moves on to getOwnerDetail; any other
		// error closes the screen through showAlert.
		new GatewayUserController(this, getCallback()).setUserRoleOnGateway(Role.Owner, new ICallback() {
			
			@Override
			public void onSuccess(long requestId, Object responseObj) {
				getOwnerDetail();				
			}
			
			@Override
			public void onFailure(long requestId, int errorCode, String errorMsg, JSONObject response) {
				if (errorCode == ErrorIdCommsManager.DuplicateDataError.getValue()) {
					getOwnerDetail();
				} else {
					showAlert(errorMsg);
				}
			}
		});
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		ScheduleController.getInstance(this, getCallback()).getModeViewModel().deleteObserver(this); // observe only once
		// Casts the Observable to ModeViewModel; only the Success and Error statuses lead to
		// further action.
		switch (((ModeViewModel) arg0).status) {
		case Success:
			// On Success, the schedules are first synced to devices and then the owner chain
			// starts. The label change is posted to the UI thread because update() is not assumed
			// to run there.
			ScheduleController.getInstance(this, getCallback()).syncSchedulesInDevices();
			setOwnerOnGateWay();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tvProgress.setText(getString(R.string.owner_text));
				}
			});
			break;
		case Error:
			// On Error, the notification argument is expected to be the message string.
			showAlert((String)arg1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the progress and shows a one-button alert whose dismissal finishes the activity;
	 * posting to the UI thread lets callbacks from other threads call it.
	 */
	private void showAlert(final String errorMessage) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
				showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		});
	}
	
	
	private void showAlertAndFinishWelcomeJourney(final String errorMessage) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
				showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ProgressBarActivity.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						BBApplication.currentGatewayAccessibleRemotely = false;
						finish();
					}
				});
			}
		});
	}
	
	/**
	 * Retry shows the progress again and repeats getOwnerDetail. Quit opens HomeActivity in a
	 * fresh task, clears the remote-access flag and finishes.
	 */
	private void showErrorToRetry(final String errorMessage) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
				showAlert(null, errorMessage, getString(R.string.action_retry), 
						getString(R.string.action_quit), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgress();
								getOwnerDetail();
							}
						}, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ProgressBarActivity.this, HomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								BBApplication.currentGatewayAccessibleRemotely = false;
								finish();
							}
						},
						null, false);
			}
		});
	}
	
	/**
	 * Gateway DB data is cleared and remote connections are allowed before the UI shows
	 * completion.
	 */
	private void complete() {
		clearGatewayDBData();
		
		BBApplication.get().setRemoteConnectionAllowed(true);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideProgress();
				ivComplete.setVisibility(View.VISIBLE);
				tvProgress.setText(getString(R.string.setup_complete));
				
				// The Handler is created inside the UI-thread runnable, so the dashboard launch
				// 5000 ms later also runs there. The flags clear the task so that the setup
				// screens are not left behind.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(ProgressBarActivity.this, DashboardActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						BBApplication.currentGatewayAccessibleRemotely = false;
						finish();
					}
				}, 5000L);
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	}
}
