/*
 * Shows a small dialog-like screen whose button asks StringUtility.emailLogs to send the logs with
 * the session's user id and email address, then returns RESULT_OK and closes.
 */
package com.garvira.beanbag.app.Core.View;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * This Activity is used to give user canvas to send email including logs
 *
 */
public class SendLogActivity extends BaseActivity {
	
	private static final String LOG_TAG = "SendLogActivity";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because window features cannot
        // be changed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not close it, so the button is the only way to produce
        // a result.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_send_log);

		Button bt = (Button) findViewById(R.id.btn_send_logs);
		
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showProgress();
						// Both callbacks only hide the progress indicator, on the UI thread.
						StringUtility.emailLogs(SendLogActivity.this, SessionInfo.getUserId(), SessionInfo.getUserEmailId(), new IActionCallback() {
							
							@Override
							public void onSuccess(Object object) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hideProgress();
									}
								});
							}
							
							@Override
							public void onFailure(int errorCode, String errorMessage) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hideProgress();
									}
								});
							}
						});
						// The result is set and the screen finishes as soon as the request is
						// issued, without waiting for either callback.
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}
}
