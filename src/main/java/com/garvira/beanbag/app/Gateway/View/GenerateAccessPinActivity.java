/*
 * Requests an access PIN for the current gateway through the shared data provider, then shows the
 * PIN, its expiry time and a copy-to-clipboard button. One button does two jobs: while its caption
 * is the generate caption, a tap sends the request. After a valid response the caption becomes
 * continue, so the next tap closes the screen. Both request callbacks do their view work inside
 * runOnUiThread. The PIN details panel stays hidden until a response with a PIN above zero
 * arrives.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.HandlerIdCommsManager;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Business.PinInfo;

import org.json.JSONObject;

public class GenerateAccessPinActivity extends BaseActivity {
	CardView card_view_continue;
	Button btn_copy_access_pin;
	TextView btn_generate_access_pin;
	TextView tvHint;
	TextView tv_access_pin_validity_value;
	TextView txtAccessPin;
	LinearLayout ll_access_pin_details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generate_access_pin);
		setupActionBar();
		ll_access_pin_details = (LinearLayout) findViewById(R.id.ll_access_pin_details);
		// Hidden until a valid PIN comes back; the success handler makes it visible.
		ll_access_pin_details.setVisibility(View.GONE);
		txtAccessPin = (TextView) findViewById(R.id.txtAccessPin);
		tv_access_pin_validity_value = (TextView) findViewById(R.id.tv_access_pin_validity_value);
		tvHint = (TextView) findViewById(R.id.txtHint);
		btn_copy_access_pin = (Button) findViewById(R.id.btn_copy_access_pin);
		btn_copy_access_pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies only when the PIN view has non-blank text, so a tap before any PIN is
				// shown does nothing. The trimmed text goes onto the clipboard under the
				// copy-action label.
				if (!TextUtils.isEmpty(txtAccessPin.getText().toString().trim())) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(getString(R.string.action_copy_access_pin), txtAccessPin.getText().toString().trim());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(GenerateAccessPinActivity.this, R.string.access_pin_copied, Toast.LENGTH_SHORT).show();
				}
			}
		});
		card_view_continue = (CardView) findViewById(R.id.card_view_continue);
		btn_generate_access_pin = (TextView)findViewById(R.id.btn_generate_access_pin);
		btn_generate_access_pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The mode is chosen by comparing the current caption. Before success it equals
				// the generate caption and a tap sends the request. After the success handler sets
				// the continue caption, a tap finishes the activity. Changing either string or
				// that setText changes this behaviour.
				if (btn_generate_access_pin.getText().toString().equals(getString(R.string.generate_access_pin_caption))) {
					generateAccessPin();
				} else {
					finish();
				}
			}
		});
		tvHint.setTypeface(getBBApplication().getRobotoRegular());
		txtAccessPin.setTypeface(getBBApplication().getRobotoRegular());
		btn_copy_access_pin.setTypeface(getBBApplication().getRobotoBold());
		TextView tvLabel = (TextView) findViewById(R.id.tv_access_pin_validity_title);
		tvLabel.setTypeface(getBBApplication().getRobotoBold());
		tv_access_pin_validity_value.setTypeface(getBBApplication().getRobotoRegular());
		btn_generate_access_pin.setTypeface(getBBApplication().getRobotoBold());
		hideSoftKeypad();
	}

	@Override
    public void setThemeColor() {
        super.setThemeColor();
        // The null checks cover a call made before onCreate has looked up the buttons.
        if (btn_generate_access_pin != null) { btn_generate_access_pin.setBackgroundColor(getThemeColor().getColor()); }
        if (btn_copy_access_pin != null) { btn_copy_access_pin.setBackgroundColor(getThemeColor().getColor()); }
    }
    
	private void generateAccessPin() {
		showProgress();
		// The header carries the GetPinInfo handler id, the CommsManager service type and the
		// current gateway MAC id as a decimal string; the request body is null.
		BBApplication.dataProvider.request(
				new ServiceHeaderDTO(HandlerIdCommsManager.GetPinInfo.getValue(), ServiceHeaderDTO.ServiceType.CommsManager, Long.toString(BBApplication.get().getGatewayMacId())),
				null,
				new ICallback() {
					@Override
					public void onSuccess(long requestId, final Object object) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The response is turned into a string and parsed with Gson. A
								// null result or a PIN of zero or below falls through to the
								// unknown-error alert.
								PinInfo pinInfo = StringUtility.getGson().fromJson(object.toString(), PinInfo.class);
								if (pinInfo != null && pinInfo.getPin() > 0) {
									txtAccessPin.setText(Integer.toString(pinInfo.getPin()));
									tvHint.setText(getString(R.string.generate_access_pin_info));
									String accessPinValidityText;
									boolean is24HourFormat = DateFormat.is24HourFormat(GenerateAccessPinActivity.this);
									if (is24HourFormat) {
										// The expiry is multiplied by 1000 to pass milliseconds,
										// e.g. 3600 becomes 3,600,000. The long literal makes the
										// product a long, so it cannot overflow int. The format
										// string follows the device's 24-hour setting.
										accessPinValidityText = StringUtility.getDateTimeString(pinInfo.getExpirationTime() * 1000l, getString(R.string.access_pin_validity_format_24hrs));
									} else {
										accessPinValidityText = StringUtility.getDateTimeString(pinInfo.getExpirationTime() * 1000l, getString(R.string.access_pin_validity_format));
									}
									tv_access_pin_validity_value.setText(accessPinValidityText);
									ll_access_pin_details.setVisibility(View.VISIBLE);
									// This caption change switches the button into finish mode;
									// the separate continue card is hidden at the same time.
									btn_generate_access_pin.setText(R.string.action_continue);
									card_view_continue.setVisibility(View.GONE);
									hideProgress();
								} else {
									hideProgress();
									showInfoAlert(R.string.ERROR_UNKNOWN, null);
								}
							}
						});
					}
					
					@Override
					public void onFailure(final long requestId, int statusCode, final String errorDescription, JSONObject data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The spinner is dismissed before the alert shows the error
								// description from the failure callback.
								hideProgress();
								showInfoAlert(errorDescription, null);
							}
						});
					}
				}
		);
	}
}
