/*
 * Collects a new password for an account whose email and one-time code arrive in the launching
 * intent's extras, and submits all three through ChangePasswordController. onCreate inflates the
 * layout and hands over to bindUIEvents. That method reads the extras, falling back to the copy
 * saved by onSaveInstanceState. If the email and code pass its checks, it wires the form; if not,
 * it shows an alert that leads back to LoginActivity. The reset button, or the keyboard's done
 * action, runs resetPassword, and a successful reset moves on to SuccessActivity with a target of
 * LoginActivity.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.SuccessActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.User.Controller.ChangePasswordController;

import java.util.ArrayList;

public class ResetPasswordActivity extends BaseActivity {
	/**
	 * Key under which onSaveInstanceState stores the extras bundle and bindUIEvents reads it back
	 * after the activity is recreated.
	 */
	private static final String STATE_INTENT_EXTRAS = "extras";

	/**
	 * Intent extras, or the restored copy of them, kept in a field so onSaveInstanceState can save
	 * them again.
	 */
	private Bundle extras;
	private String mEmail;
	private String mOTP;
	// UI references.
	private EditText mPasswordView;
	private Button mResetPasswordButton;
	private TextView mShowPassword;
	private TextInputLayout tilPassword;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		bindUIEvents(savedInstanceState);

	}

	/*
	 * Bind all fields of layout to java object.
	 */
	private void bindUIEvents(Bundle savedInstanceState){
		// Set up the reset password form.
		mPasswordView = (EditText) findViewById(R.id.password);
		tilPassword =(TextInputLayout) findViewById(R.id.tilPassword);

		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
												  KeyEvent keyEvent) {
						if (id == EditorInfo.IME_ACTION_DONE) {
							resetPassword();
							return true;
						}
						return false;
					}
				});
		// Prefer the intent's extras and use the saved bundle only when the intent carries none.
		extras = getIntent().getExtras();
		if (extras == null && savedInstanceState != null) {
			extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
		}
		// An empty message means every check passed. Later checks overwrite earlier ones, so an
		// invalid email together with a 4-character code ends up showing the code error.
		String validationMsg = "";
		if (extras == null) {
			validationMsg = getString(R.string.ERROR_UNKNOWN);
		} else {
			if(extras.containsKey("EMAIL_ID")) {
				mEmail = extras.getString("EMAIL_ID");
			}
			// A missing EMAIL_ID key leaves mEmail null, and TextUtils.isEmpty treats null as
			// empty, so that case also reports the email error.
			if (TextUtils.isEmpty(mEmail) || !StringUtility.isEmailValid(mEmail)) {
				validationMsg = getString(R.string.ERROR_INCORRECT_EMAILID);
			}
			if(extras.containsKey("OTP")) {
				mOTP = extras.getString("OTP");
			}
			// The code must have at least 6 characters: "12345" fails and "123456" passes, and
			// longer codes are not rejected here.
			if (TextUtils.isEmpty(mOTP) || mOTP.length() < 6) {
				validationMsg = getString(R.string.ERROR_OTP_INVALID);
			}
		}
		// The show/hide toggle and the reset button are looked up only on this path, so after a
		// validation error mShowPassword and mResetPasswordButton stay null.
		if (TextUtils.isEmpty(validationMsg)) {
			// Password show/hide
			mShowPassword = (TextView) findViewById(R.id.tvShowPassword);
			mShowPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The toggle's own label holds the state: a label reading "hide" means the
					// password is shown in clear, so it is masked again and the label flips.
					if (mShowPassword.getText().toString()
							.equals(getString(R.string.action_hide_password))) {
						mPasswordView
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						mShowPassword
								.setText(getString(R.string.action_show_password));
					} else {
						mPasswordView
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
						mShowPassword
								.setText(getString(R.string.action_hide_password));
					}
					// Changing the transformation method resets the cursor, so it is moved back to
					// the end of the text.
					mPasswordView.setSelection(mPasswordView.length());
				}
			});
			mResetPasswordButton = (Button) findViewById(R.id.btnResetPassword);
			// The button starts disabled and is passed to TextChangeHandler as a validation
			// control in setTextChangedHandler.
			disableButton(mResetPasswordButton);
			mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					resetPassword();
				}
			});
			setTextChangedHandler();
		} else {
			// Dismissing the alert opens LoginActivity and finishes this screen, because a reset
			// cannot go ahead without a valid email and code.
			showInfoAlert(validationMsg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	@Override
	public void setThemeColor(){
		super.setThemeColor();
		// mShowPassword is null until bindUIEvents has taken the valid-extras path.
		if(mShowPassword != null)
			mShowPassword.setTextColor(getThemeColor().getColor());
	}

	/*
	 *   Bind text change event handler to controls.
	 */
	private void setTextChangedHandler() {

		// The three lists tell the handler which text field, which layout for error display and
		// which button belong to the password form.
		final ArrayList<TextView> textControls = new ArrayList<TextView>();
		// Textbox
		textControls.add(mPasswordView);

		final ArrayList<TextInputLayout> tilControls = new ArrayList<TextInputLayout>();
		// TextInputLayout
		tilControls.add(tilPassword);

		final ArrayList<View> validationControls = new ArrayList<View>();
		// Buttons
		validationControls.add(mResetPasswordButton);

		// Now bind it with all controls
		mPasswordView.addTextChangedListener(new TextChangeHandler(textControls, validationControls, getApplicationContext(),tilControls, getThemeColor().getColor()));

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// saving the extras so that global state can be recovered.
		outState.putBundle(STATE_INTENT_EXTRAS, extras);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Validates the new password and, if it is valid, asks the server to
	 * reset the password for the given email and OTP. If there are form
	 * errors, the errors are presented and no reset attempt is made.
	 */
	private void resetPassword() {
		// Progress is shown first and then hidden on every exit: validation failure, server
		// success and server failure.
		hideSoftKeypad();
		showProgress();

		// Store the value at the time of the reset attempt.
		String password = mPasswordView.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			focusView = mPasswordView;
			tilPassword.setError(getString(R.string.ERROR_FIELD_REQUIRED));
			cancel = true;
		} else if (!StringUtility.isPasswordValid(password)) {
			focusView = mPasswordView;
			tilPassword.setError(getString(R.string.ERROR_INCORRECT_PASSWORD));
			cancel = true;
		} else {
			mPasswordView.setError(null);
			tilPassword.setError(null);
		}

		// focusView is set in every branch that sets cancel, so it is non-null here.
		if (cancel) {
			// There was an error; don't attempt the reset and focus the
			// form field with an error.
			focusView.requestFocus();
			hideProgress();
		} else {
			// Ask the server to reset the password.
			ChangePasswordController controller = new ChangePasswordController(ResetPasswordActivity.this, getCallback());
			// The email and code validated in bindUIEvents are sent along with the trimmed
			// password; the result arrives through the callback below.
			controller.resetPassword(mEmail, mOTP, password, new IActionCallback() {
				@Override
				public void onSuccess(Object data) {
					hideProgress();
					// SuccessActivity receives its texts as extras and, in TARGET_CLASS, the class
					// name to open from its action.
					Intent intent = new Intent(ResetPasswordActivity.this, SuccessActivity.class)
										.putExtra("TITLE", getString(R.string.title_activity_reset_password))
										.putExtra("TITLE_TEXT", getString(R.string.title_message_activity_reset_password_success))
										.putExtra("HINT_TEXT", getString(R.string.hint_message_activity_reset_password_success))
										.putExtra("ACTION_TEXT", getString(R.string.action_sign_in))
										.putExtra("TARGET_CLASS", LoginActivity.class.getName());
					startActivity(intent);
					// Finishing removes the reset screen from the back stack once the password has
					// changed.
					finish();
				}

				@Override
				public void onFailure(int errorCode, String message) {
					hideProgress();
					// 856 is not reported to the user with an alert
					if (errorCode != 856) {
						showInfoAlert(message, null);
					}
				}
			});

		}
	}
}
