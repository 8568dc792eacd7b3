package com.garvira.beanbag.app.ZWCertification.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.ZWCertification.Business.HandlerIdHANCertification;
import com.garvira.beanbag.app.ZWCertification.Business.ZWCertificationError;

import org.json.JSONObject;

/**
 * Entry screen for Z-Wave certification. Continue sends StartCertification for Z-Wave to the
 * current gateway's MAC id. On success it opens the main certification screen and finishes itself,
 * so back can't return here; on failure it stays and shows the gateway's error message.
 */
public class ZWCertificationStartActivity extends BaseZWaveCertificationActivity { 

	private TextView btnContinue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zw_certification_start);
		setupActionBar();
		
		((TextView) findViewById(R.id.tv_info)).setTypeface(this
				.getBBApplication().getRobotoRegular());

		btnContinue = (TextView) findViewById(R.id.tv_done);
		// The layout may lack tv_done; in that case no button is styled and certification can't be
		// started from this screen.
		if(btnContinue!=null)
		{
			btnContinue.setTypeface(getBBApplication().getRobotoBold());
			btnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startCertification();
				}
			});
		}

		hideSoftKeypad();

	}
	
	@Override
	public void setThemeColor()
	{
		super.setThemeColor();
		// btnContinue is null until onCreate finds it, so this check lets the theme be applied
		// whether or not the button exists yet.
		if(btnContinue != null)
		{
			btnContinue.setBackgroundColor(getThemeColor().getColor());
		}
	}

	private void startCertification()
	{
		showProgress();
		Object[] params = new Object[]{ HANType.ZWave.getValue() };
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANCertification.StartCertification.getValue(), ServiceHeaderDTO.ServiceType.HANCertification, Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
			@Override
			public void onSuccess(long id, Object data)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();

						// Finishing after the start removes this screen from the back stack, and
						// certification is not started a second time by coming back here.
						startActivity(new Intent(ZWCertificationStartActivity.this, ZWCertificationActivity.class));
						finish();
					}
				});
			}

			@Override
			public void onFailure(long id, int errorCode, String errorReason, JSONObject errorDetails)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						showInfoAlert(new ZWCertificationError(errorCode, errorReason, errorDetails).getErrorMessage(), null);
					}
				});
			}
		});
	}

}
