/*
 * Registers a new account from an email and password form and, when the server returns a positive
 * user id, opens VerifyOTPActivity to confirm the registration. bindUIEvents wires the fields, a
 * show/hide password toggle, fonts and a tappable terms-and-conditions link. It also sets up the
 * sign-up button, which starts disabled and is handed to a TextChangeHandler on each field. signUp
 * checks both fields locally before calling RegistrationController. Back and the action bar's home
 * button both clear the task and return to MainActivity.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.Core.View.TextChangeHandler;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.User.Business.OTPVerificationType;
import com.garvira.beanbag.app.User.Controller.RegistrationController;

import java.util.ArrayList;

public class SignupActivity extends BaseActivity {

	/**
	 * Activity title captured in bindUIEvents and passed on to VerifyOTPActivity as its TITLE
	 * extra.
	 */
	String mTitle;
	private AutoCompleteTextView mEmailView;
	private TextView mSignUpButton;
	private EditText mPasswordView;
	private TextInputLayout tilEmail, tilPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		setupActionBar();
		bindUIEvents();

	}

	/*
	 * Bind all fields of layout to java object.
	 */
	private void bindUIEvents() {
		// Read here, after setContentView and setupActionBar, so it holds the title as the
		// activity currently shows it.
		mTitle = getTitle().toString();

		// Set up the sign-up form.
		mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
		tilEmail = (TextInputLayout) findViewById(R.id.tilEmail);

		mPasswordView = (EditText) findViewById(R.id.password);
		tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);

		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
						if (id == EditorInfo.IME_ACTION_DONE) {
							signUp();
							return true;
						}
						return false;
					}
				});

		// Password show/hide
		final TextView mShowPassword = (TextView) findViewById(R.id.tvShowPassword);
		mShowPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
				// Changing the transformation method resets the cursor, so it is moved back to the
				// end of the password.
				mPasswordView.setSelection(mPasswordView.length());
			}
		});

		mSignUpButton = (TextView) findViewById(R.id.btnSignup);
		mSignUpButton.setTypeface(getBBApplication().getRobotoBold());

		// Fonts for the password hint, show/hide toggle and title
		((TextView)findViewById(R.id.txtHintPassword)).setTypeface(getBBApplication().getRobotoRegular());
		((TextView)findViewById(R.id.tvShowPassword)).setTypeface(getBBApplication().getRobotoRegular());
		((TextView)findViewById(R.id.txtTitle)).setTypeface(getBBApplication().getRobotoMedium());

		TextView terms = (TextView) findViewById(R.id.tv_terms_conditions);
		// The whole sentence is shown, but only the part matching the link text becomes clickable.
		SpannableString span = new SpannableString(getString(R.string.accept_terms_and_conditions));
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {

				Intent webViewActivity = new Intent(SignupActivity.this,
						WebViewActivity.class);
				webViewActivity.putExtra("TITLE", getString(R.string.action_get_terms_and_conditions));
				webViewActivity.putExtra("WEB_VIEW_DATA_TYPE",
						WebViewDataType.pageUrl);
				webViewActivity.putExtra(
						"WEB_VIEW_URL",
						"https://terms.example/app/TermsConditions.html");
				startActivity(webViewActivity);

			}

			@Override
			public void updateDrawState(TextPaint ds) {// override updateDrawState
				super.updateDrawState(ds);
				// Keeps the link colour that super sets but drops the underline.
				ds.setUnderlineText(false); // set to false to remove underline
			}
		};
		// The link covers the first place where the link text appears in the sentence. For
		// example, a sentence "Accept Terms" with link text "Terms" gives position1 7 and a span
		// from 7 to 12. The sentence string therefore has to contain the link text.
		int position1 = getString(R.string.accept_terms_and_conditions).indexOf(getString(R.string.action_get_terms_and_conditions));
		span.setSpan(clickableSpan, position1,position1 +getString(R.string.action_get_terms_and_conditions).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		terms.setText(span);
		// A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
		// transparent highlight hides the tap highlight.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		terms.setHighlightColor(Color.TRANSPARENT);


		// The button starts disabled and is passed to both TextChangeHandlers as a validation
		// control.
		disableButton(mSignUpButton);
		mSignUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signUp();
			}
		});
		setTextChangeHandler();
	}

	/*
	 *   Bind text change event handler to controls.
	 */
	private void setTextChangeHandler() {

		// Both handlers get the same lists, so an edit in either field is handled with both
		// fields, both layouts and the button in view.
		final ArrayList<TextView> textControls = new ArrayList<TextView>();
		// Textboxes
		textControls.add(mEmailView);
		textControls.add(mPasswordView);
		final ArrayList<TextInputLayout> tilControls = new ArrayList<TextInputLayout>();
		//TextInputLayout
		tilControls.add(tilEmail);
		tilControls.add(tilPassword);
		final ArrayList<View> validationControls = new ArrayList<View>();
		// Buttons
		validationControls.add(mSignUpButton);

		// Now bind it with all controls
		mEmailView.addTextChangedListener(new TextChangeHandler(textControls, validationControls, getApplicationContext(), tilControls, getThemeColor().getColor()));
		mPasswordView.addTextChangedListener(new TextChangeHandler(textControls, validationControls, getApplicationContext(),tilControls, getThemeColor().getColor()));

	}

	/**
	 * Attempts to register the account specified by the sign-up form.
	 * If there are form errors (invalid email, missing fields, etc.), the
	 * errors are presented and no actual registration attempt is made.
	 */
	private void signUp() {
		hideSoftKeypad();
		showProgress();

		// Store values at the time of the sign-up attempt.
		final String email = mEmailView.getText().toString().trim().toLowerCase();
		String password = mPasswordView.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			focusView = mPasswordView;
			cancel = true;
			tilPassword.setError(getString(R.string.ERROR_FIELD_REQUIRED));
		} else if (!StringUtility.isPasswordValid(password)) {
			focusView = mPasswordView;
			cancel = true;
			tilPassword.setError(getString(R.string.ERROR_INCORRECT_PASSWORD));
		}
		else {
			tilPassword.setError(null);
			mPasswordView.setError(null);
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			focusView = mEmailView;
			cancel = true;
			tilEmail.setError(getString(R.string.ERROR_FIELD_REQUIRED));
		} else if (!StringUtility.isEmailValid(email)) {
			focusView = mEmailView;
			cancel = true;
			tilEmail.setError(getString(R.string.ERROR_INCORRECT_EMAILID));
		}else{
			tilEmail.setError(null);
			mEmailView.setError(null);
		}

		// cancel is only set together with focusView, so requestFocus never runs on null.
		if (cancel) {
			// There was an error; don't attempt registration and focus the first
			// form field with an error.
			focusView.requestFocus();
			hideProgress();
		} else {
			// Register the account on the server.
			RegistrationController controller = new RegistrationController(SignupActivity.this, getCallback());
			controller.register(email, password, new IActionCallback() {
				@Override
				public void onSuccess(Object data) {
					hideProgress();
					// The button is enabled again after either result so the user can retry.
					enableButton(mSignUpButton);
					// The registration result is expected to be an Integer user id; a value of 0
					// or below is reported as an unknown error instead of moving on.
					int appuserid = (Integer) data;
					if(appuserid > 0) {
						// VerifyOTPActivity gets the email, the new user id and the Registration
						// verification type so it knows which flow to confirm.
						Intent intent = new Intent(SignupActivity.this, VerifyOTPActivity.class)
								.putExtra("TITLE", mTitle)
								.putExtra("EMAIL_ID", email)
								.putExtra("USER_ID", appuserid)
								.putExtra("OTP_VERIFICATION_TYPE", OTPVerificationType.Registration);
						startActivity(intent);
					} else {
						SignupActivity.this.showInfoAlert(R.string.ERROR_UNKNOWN, null);
					}
				}

				@Override
				public void onFailure(int errorCode, String message) {
					hideProgress();
					enableButton(mSignUpButton);
					// 856 is not reported to the user with an alert
					if (errorCode != 856) {
						showInfoAlert(message, null);
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK empties the current task, so MainActivity starts as its only
		// activity and back cannot return to the sign-up form.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar's home button repeats the back behaviour; any other item goes to the base
		// class.
		if (id == android.R.id.home) {
			Intent intent = new Intent(SignupActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
